/*
 * Turns server item data into food entities attached to a given category. Each unit is looked up
 * in the local database by server id, and parameters are converted into options through
 * FoodOptionConverter, which gets the new food as its parent. getTO goes the other way and
 * produces a minimal transfer object from a stored food.
 */
package com.quabetro.izdorov.model.converters.nutritions;

import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.model.dto.MetaItemTO;
import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramMetaItemTO;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodCategoryE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodUnitE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodUnitEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Конвертер продуктов питания.
 * 
 * @see FoodE
 */
public class FoodConverter {

	/**
	 * Получает список продуктов из объекта JSON
	 * 
	 * @param fromList
	 * @param parent 
	 */
	public static List<FoodE> getFoodList(List<HealthProgramMetaItemTO> fromList, FoodCategoryE parent)
			throws MetaExpiredException, SQLException {
		List<FoodE> result = new ArrayList<FoodE>();

		for (HealthProgramMetaItemTO from : fromList) {
			FoodE item = FoodConverter.getFood(from, parent);
			result.add(item);
		}

		return result;
	}

	/**
	 * Получает продукт из объекта JSON
	 * 
	 * @param from
	 * @param parent
	 * @return 
	 */
	public static FoodE getFood(HealthProgramMetaItemTO from, FoodCategoryE parent) throws MetaExpiredException,
			SQLException {
		FoodE result = new FoodE();

		result.setFoodId(from.getId());
		result.setOwnerId(from.getOwnerId());
		result.setShowForAll(from.getShowForAll());
		result.setName(from.getName());
		result.setCategory(parent);
		result.setSyncStatus(SyncStatus.SYNC);

		// The unit has to exist locally already. If the lookup returns null, MetaExpiredException
		// is thrown and the calling category and list conversions stop with it.
		FoodUnitE unit = FoodUnitEDao.getByUID(from.getUnitId());
		if (unit == null) {
			throw new MetaExpiredException();
		}
		result.setUnit(unit);

		if (from.getParameterList() != null) {
			// A null parameter list leaves the options unset.
			result.setOptions(FoodOptionConverter.getFoodOptionList(from.getParameterList(), result));
		}

		return result;
	}
	
	/**
	 * Получает продукт в формате JSON из формата продукта в БД.
	 * 
	 * @param from
	 * @return 
	 */
	public static MetaItemTO getTO(FoodE from) {
		// Only the name, unit id and category id are sent. Both the unit and the category must be
		// set, as getFood ensures.
		MetaItemTO result = new MetaItemTO();
		result.setName(from.getName());
		result.setUnitId(from.getUnit().getUnitId());
		result.setCategoryId(from.getCategory().getCategoryId());
		return result;
	}
}
