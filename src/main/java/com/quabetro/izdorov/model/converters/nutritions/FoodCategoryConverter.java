/*
 * Builds food category entities from server category data, marking each as synchronized. Each
 * category's items go through FoodConverter, which resolves units from the local database. So one
 * unknown unit raises MetaExpiredException and aborts the whole conversion.
 */
package com.quabetro.izdorov.model.converters.nutritions;

import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramCategoryTO;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodCategoryE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodE;
import com.quabetro.izdorov.model.enums.SyncStatus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Конвертер категорий продуктов питания.
 * 
 * @see FoodCategoryE
 */
public class FoodCategoryConverter {

	/**
	 * Получает список категорий из набора данных в формате JSON.
	 * 
	 * @param fromList
	 * @return 
	 */
	public static List<FoodCategoryE> getFoodCategoryList(List<HealthProgramCategoryTO> fromList)
			throws MetaExpiredException, SQLException {
		List<FoodCategoryE> result = new ArrayList<FoodCategoryE>();

		// The conversion is all or nothing. An exception for any food ends the loop, and no
		// partial list is returned.
		for (HealthProgramCategoryTO from : fromList) {
			FoodCategoryE item = FoodCategoryConverter.getFoodCategory(from);
			result.add(item);
		}

		return result;
	}

	/**
	 * Получает категорию из набора данных в формате JSON.
	 * 
	 * @param from
	 * @return 
	 */
	public static FoodCategoryE getFoodCategory(HealthProgramCategoryTO from) throws MetaExpiredException, SQLException {
		FoodCategoryE result = new FoodCategoryE();
		result.setCategoryId(from.getId());
		result.setName(from.getName());
		result.setSyncStatus(SyncStatus.SYNC);

		// The new category is passed as the parent, so every food refers back to it. A null item
		// list leaves the entries unset.
		if (from.getItemList() != null) {
			List<FoodE> foodList = FoodConverter.getFoodList(from.getItemList(), result);
			result.setEntries(foodList);
		}

		return result;
	}

}
