package com.quabetro.izdorov.model.dto.nutrition;

/**
 * Nutrition menu of one day in the calendar program.
 */
public class NutritionMenuBean {
}
