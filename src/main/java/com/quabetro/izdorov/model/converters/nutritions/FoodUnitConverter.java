package com.quabetro.izdorov.model.converters.nutritions;

import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramUnitTO;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodUnitE;

import java.util.ArrayList;
import java.util.List;

/**
 * Конвертер единиц измеренений для продуктов питания.
 * 
 * @see FoodUnitE
 */
public class FoodUnitConverter {

	/**
	 * Получает список единиц измерения из объекта JSON.
	 * 
	 * @param fromList
	 * @return 
	 */
	public static List<FoodUnitE> getFoodUnitList(List<HealthProgramUnitTO> fromList) {
		List<FoodUnitE> result = new ArrayList<FoodUnitE>();

		// Units carry no parent link, so they can be converted before any food. FoodConverter
		// requires the units to be stored already.
		for (HealthProgramUnitTO from : fromList) {
			FoodUnitE item = FoodUnitConverter.getFoodUnit(from);
			result.add(item);
		}

		return result;
	}

	/**
	 * Получает единицу измерения из объекта JSON.
	 * 
	 * @param from
	 * @return 
	 */
	public static FoodUnitE getFoodUnit(HealthProgramUnitTO from) {
		FoodUnitE result = new FoodUnitE();
		result.setUnitId(from.getId());
		result.setUnitValue(from.getName());
		// The energy coefficient is copied unchanged.
		result.setEnergyCoeff(from.getEnergyCoeff());
		return result;
	}
}
