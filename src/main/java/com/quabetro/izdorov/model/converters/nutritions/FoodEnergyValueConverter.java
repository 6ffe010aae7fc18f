package com.quabetro.izdorov.model.converters.nutritions;

import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramEnergyValueTO;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodEnergyValueE;

import java.util.ArrayList;
import java.util.List;

/**
 * Конвертер пищевых результатов БЖУ.
 * 
 * @see FoodEnergyValueE
 */
public class FoodEnergyValueConverter {

	/**
	 * Получает список результатов БЖУ из объекта JSON
	 * 
	 * @param fromList
	 * @return 
	 */
	public static List<FoodEnergyValueE> getFoodEnergyValueList(List<HealthProgramEnergyValueTO> fromList) {
		List<FoodEnergyValueE> result = new ArrayList<FoodEnergyValueE>();

		// A null list throws; each item is converted independently, in order.
		for (HealthProgramEnergyValueTO from : fromList) {
			FoodEnergyValueE item = FoodEnergyValueConverter.getFoodEnergyValue(from);
			result.add(item);
		}

		return result;
	}

	/**
	 * Получает результат БЖУ из объекта JSON
	 * 
	 * @param from
	 * @return 
	 */
	public static FoodEnergyValueE getFoodEnergyValue(HealthProgramEnergyValueTO from) {
		FoodEnergyValueE result = new FoodEnergyValueE();
		result.setCarbohydrate(from.getCarbohydrate());
		// The calorie value goes into a setter spelled "Colories".
		result.setColories(from.getCalories());
		result.setFats(from.getFats());
		// The options chain is copied as is, without parsing or validation.
		result.setOptionsChain(from.getOptionsChain());
		result.setProteins(from.getProteins());
		return result;
	}
}
