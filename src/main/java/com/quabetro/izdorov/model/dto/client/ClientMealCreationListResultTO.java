/*
 * Read-only part of the answer: one meal id and its task ids, both with getters only.
 */
package com.quabetro.izdorov.model.dto.client;

import java.util.List;

/**
 * Ids given to one created meal and to its nutrition tasks.
 */
public class ClientMealCreationListResultTO {

    private Long mealId;
    /**
     * In the order the tasks were sent.
     */
    private List<Long> nutritionTaskIdsList;

    public Long getMealId() {
        return mealId;
    }

    /**
     * The i-th id belongs to the i-th task of the meal as sent.
     */
    public List<Long> getNutritionTaskIdsList() {
        return nutritionTaskIdsList;
    }
}
