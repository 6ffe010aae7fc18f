/*
 * Groups a meal with its task items and a flag for whether the group is expanded.
 */
package com.quabetro.izdorov.model.dto.nutrition;

import com.quabetro.izdorov.model.entity.programs.nutritions.MealE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskItem;

import java.util.ArrayList;
import java.util.List;

public class Nutritions {
    private MealE meal;

    /**
     * Starts as false, not null, though the boxed type still lets setIsGroupExpand store null.
     */
    private Boolean isGroupExpand = false;

    /**
     * Starts as an empty ArrayList, so getMealTaskItemList returns a list a caller can add to at
     * once. setMealTaskItemList replaces it and can also set it to null.
     */
    private List<MealTaskItem> mealTaskItemList = new ArrayList<>();

    public List<MealTaskItem> getMealTaskItemList() {
        return mealTaskItemList;
    }

    public void setMealTaskItemList(List<MealTaskItem> mealTaskItemList) {
        this.mealTaskItemList = mealTaskItemList;
    }

    public MealE getMeal() {
        return meal;
    }

    public void setMeal(MealE meal) {
        this.meal = meal;
    }

    public Boolean getIsGroupExpand() {
        return isGroupExpand;
    }

    public void setIsGroupExpand(Boolean isGroupExpand) {
        this.isGroupExpand = isGroupExpand;
    }
}
