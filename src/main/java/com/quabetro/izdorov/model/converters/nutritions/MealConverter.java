/*
 * Builds meal entities from client menu items. All meals of one menu item get the schedule found
 * by that item's schedule id, and every meal gets the current user's server uid as owner.
 * Nutrition entries are converted by MealTaskConverter, which receives the schedule and the new
 * meal. Database and metadata exceptions propagate and abort the whole list.
 */
package com.quabetro.izdorov.model.converters.nutritions;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.model.dto.client.ClientMealItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMenuItemTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Конвертер приёмов пищи.
 * 
 * @see MealE
 */
public class MealConverter {

	/**
	 * Получает список приёмов пищи.
	 * 
	 * @param fromList
	 * @return 
	 */
	public static List<MealE> getMealList(List<ClientMenuItemTO> fromList) throws SQLException, DatabaseException,
			MetaExpiredException {
		List<MealE> result = new ArrayList<MealE>();
		// The user is looked up once, and the same entity is shared by all meals.
		UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());

		for (ClientMenuItemTO from : fromList) {
			for (ClientMealItemTO innerFrom : from.getMealsList()) {
				// The lookup runs once per meal, not once per menu item. For example, 2 menu items
				// with 3 meals each make 6 lookups and 6 meals. A menu item with no meals is never
				// looked up. A missing schedule throws DatabaseException, which discards every
				// meal converted so far.
				ProgramScheduleE schedule = ProgramScheduleEDao.getScheduleByScheduleId(from.getScheduleId());
				if (schedule == null) {
					throw new DatabaseException();
				}
				MealE item = MealConverter.getMeal(innerFrom, schedule, user);
				result.add(item);
			}
		}

		return result;
	}

	/**
	 * Получает значение приёма пищи.
	 * 
	 * @param from
	 * @return 
	 */
	public static MealE getMeal(ClientMealItemTO from, ProgramScheduleE schedule, UserE user) throws SQLException,
			DatabaseException, MetaExpiredException {
		MealE result = new MealE();
		result.setMealId(from.getId());
		// The owner is the user's server uid, not the internal id held by HPModel.
		result.setOwnerId(user.getUid());
		result.setTemplateId(from.getMealTemplateTaskId());
		result.setDetails(from.getTime());
		result.setName(from.getName());
		result.setClientComment(from.getClientComment());
		result.setExpertComment(from.getExpertComment());
		// Meals built from server data start as synchronized.
		result.setSyncStatus(SyncStatusEx.SYNC);

		// A null nutrition list leaves the tasks unset, with no MealTaskConverter call.
		if (from.getNutritionList() != null) {
			List<MealTaskE> mealTaskList = MealTaskConverter.getMealTaskList(from.getNutritionList(), schedule, result);
			result.setTasks(mealTaskList);
		}

		return result;
	}
}
