package com.quabetro.izdorov.model.converters.nutritions;

import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramParameterOptionTO;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodOptionE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodOptionValueE;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Конвертер значения параметров продуктов питания.
 * 
 * @see FoodOptionValueE
 */
public class FoodOptionValueConverter {

	/**
	 * Получает список значений параметра в формате JSON и преобразует их в объекты БД.
	 * 
	 * @param fromList
	 * @return 
	 */
	public static List<FoodOptionValueE> getFoodOptionValueList(List<HealthProgramParameterOptionTO> fromList,
			FoodOptionE parent) throws SQLException {
		List<FoodOptionValueE> result = new ArrayList<FoodOptionValueE>();

		// Each value is linked back to its option, so the hierarchy stays navigable from the value
		// side.
		for (HealthProgramParameterOptionTO from : fromList) {
			FoodOptionValueE item = FoodOptionValueConverter.getFoodOptionValue(from, parent);
			result.add(item);
		}

		return result;
	}

	/**
	 * Получает значение параметра из JSON и преобразует его к объекту БД.
	 * 
	 * @param from
	 * @return 
	 */
	public static FoodOptionValueE getFoodOptionValue(HealthProgramParameterOptionTO from, FoodOptionE parent)
			throws SQLException {
		FoodOptionValueE result = new FoodOptionValueE();
		result.setValueId(from.getId());
		// The value text comes from the name field of the transfer object.
		result.setValue(from.getName());
		result.setOption(parent);
		return result;
	}
}
