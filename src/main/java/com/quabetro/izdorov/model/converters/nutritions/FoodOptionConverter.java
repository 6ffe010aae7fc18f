package com.quabetro.izdorov.model.converters.nutritions;

import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramParameterTO;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodOptionE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodOptionValueE;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Конвертер параметров продуктов питания.
 * 
 * @see FoodOptionE
 */
public class FoodOptionConverter {

	/**
	 * Получает список параметров продуктов из объекта JSON
	 * 
	 * @param fromList
	 * @param parent
	 * @return 
	 */
	public static List<FoodOptionE> getFoodOptionList(List<HealthProgramParameterTO> fromList, FoodE parent)
			throws SQLException {
		List<FoodOptionE> result = new ArrayList<FoodOptionE>();

		// The result keeps the server order; each option is linked to the parent food.
		for (HealthProgramParameterTO from : fromList) {
			FoodOptionE item = FoodOptionConverter.getFoodOption(from, parent);
			result.add(item);
		}

		return result;
	}

	/**
	 * Получает параметр продукта из объекта JSON
	 * 
	 * @param from
	 * @param parent
	 * @return 
	 */
	public static FoodOptionE getFoodOption(HealthProgramParameterTO from, FoodE parent) throws SQLException {
		FoodOptionE result = new FoodOptionE();
		result.setOptionId(from.getId());
		result.setName(from.getName());
		result.setFood(parent);

		// An option without values keeps null values, not an empty list.
		if (from.getOptions() != null) {
			List<FoodOptionValueE> values = FoodOptionValueConverter.getFoodOptionValueList(from.getOptions(), result);
			result.setValues(values);
		}

		return result;
	}
}
