/*
 * Maps one row of a link table joining a meal task to a food option value and a user. Each foreign
 * column holds only the referenced id and is loaded in full on read, and the mealTask field is the
 * back link that fills MealTaskE.links.
 */
package com.quabetro.izdorov.model.entity.programs.nutritions;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;

@DatabaseTable(tableName = TaskAndOptionValueLink.TABLE_NAME)
public class TaskAndOptionValueLink {
    public static final String TABLE_NAME = "mealTaskAndFoodOptionValueLink";
    public static final String FIELD_ID = "id";
    public static final String FIELD_MEAL_TASK_ID = "mealTaskId";
    public static final String FIELD_FOOD_OPTION_VALUE_ID = "foodOptionValueId";
    public static final String FIELD_USER = "userId";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;
    /**
     * Only the task's id is written to mealTaskId; rows whose value matches a task's id are what
     * that task's links collection returns.
     */
    @DatabaseField(columnName = FIELD_MEAL_TASK_ID, foreign = true, foreignAutoRefresh = true)
    private MealTaskE mealTask;
    @DatabaseField(columnName = FIELD_FOOD_OPTION_VALUE_ID, foreign = true, foreignAutoRefresh = true)
    private FoodOptionValueE foodOptionValue;
    @DatabaseField(columnName = FIELD_USER, foreign = true, foreignAutoRefresh = true)
    private UserE user;

    /**
     * Copies the three references but not id, so the row key is kept.
     */
    public void update(TaskAndOptionValueLink newLink) {
        setMealTask(newLink.getMealTask());
        setFoodOptionValue(newLink.getFoodOptionValue());
        setUser(newLink.getUser());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public MealTaskE getMealTask() {
        return mealTask;
    }

    public void setMealTask(MealTaskE mealTask) {
        this.mealTask = mealTask;
    }

    public FoodOptionValueE getFoodOptionValue() {
        return foodOptionValue;
    }

    public void setFoodOptionValue(FoodOptionValueE foodOptionValue) {
        this.foodOptionValue = foodOptionValue;
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }
}
