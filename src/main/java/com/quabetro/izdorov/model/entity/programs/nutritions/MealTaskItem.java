/*
 * Plain wrapper, not mapped to any table, pairing a MealTaskE with flags marking it as a comment
 * and as periodical; isPeriodical starts false unless set, while isComment may be null if passed
 * so.
 */
package com.quabetro.izdorov.model.entity.programs.nutritions;

public class MealTaskItem {
    private MealTaskE mealTask;
    private Boolean isComment;
    private Boolean isPeriodical = false;

    public MealTaskItem(MealTaskE mealTask, Boolean isComment) {
        this.mealTask = mealTask;
        this.isComment = isComment;
    }

    public MealTaskE getMealTask() {
        return mealTask;
    }

    public void setMealTask(MealTaskE mealTask) {
        this.mealTask = mealTask;
    }

    public Boolean IsComment() {
        return isComment;
    }

    public void setIsComment(Boolean isComment) {
        this.isComment = isComment;
    }

    public Boolean getIsPeriodical() {
        return isPeriodical;
    }

    public void setIsPeriodical(Boolean periodical) {
        isPeriodical = periodical;
    }
}
