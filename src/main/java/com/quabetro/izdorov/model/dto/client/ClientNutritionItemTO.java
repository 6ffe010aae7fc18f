/*
 * Extends ClientItemTO with one client nutrition entry: item and template task ids, amount, an
 * executed flag, a type string, a periodical flag and parameter values. It also carries two update
 * lists, task-level records as ClientMealTaskUpdatesItemTO and meal-level records as
 * ClientMealUpdatesItemTO, so one object can hold both kinds of update record alongside the entry.
 * reflectionType starts as RoleDiscriminators.CLIENT, and every other field is null until set.
 */
package com.quabetro.izdorov.model.dto.client;

import com.quabetro.izdorov.model.enums.RoleDiscriminators;

import java.util.List;

public class ClientNutritionItemTO extends ClientItemTO {

    private Long nutritionItemId;
    private Long nutritionTemplateTaskId;
    private Double amount;
    private Boolean executed;
    /**
     * Free-text String; no set of allowed values is checked here.
     */
    private String type;
    private Boolean isPeriodical;
    private List<ClientNutritionParameterListItem> parameterList;
    private RoleDiscriminators reflectionType = RoleDiscriminators.CLIENT;
    /**
     * Each element carries its own nutrition and meal ids, and nothing here checks them against
     * this entry's ids.
     */
    private List<ClientMealTaskUpdatesItemTO> updatesList;
    private List<ClientMealUpdatesItemTO> mealUpdatesList;
    /**
     * Both update record types carry this id as well, so the same meal id can appear at several
     * levels of one object.
     */
    private Long nutritionMealId;

    public Long getNutritionItemId() {
        return nutritionItemId;
    }

    public void setNutritionItemId(Long nutritionItemId) {
        this.nutritionItemId = nutritionItemId;
    }

    public Long getNutritionTemplateTaskId() {
        return nutritionTemplateTaskId;
    }

    public void setNutritionTemplateTaskId(Long nutritionTemplateTaskId) {
        this.nutritionTemplateTaskId = nutritionTemplateTaskId;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Boolean getExecuted() {
        return executed;
    }

    public void setExecuted(Boolean executed) {
        this.executed = executed;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Named with Is, so the bean property is isPeriodical, the same as in
     * ClientNutritionItemForPostTO.
     */
    public Boolean getIsPeriodical() {
        return isPeriodical;
    }

    public void setIsPeriodical(Boolean isPeriodical) {
        this.isPeriodical = isPeriodical;
    }

    public List<ClientNutritionParameterListItem> getParameterList() {
        return parameterList;
    }

    public void setParameterList(List<ClientNutritionParameterListItem> parameterList) {
        this.parameterList = parameterList;
    }

    public RoleDiscriminators getReflectionType() {
        return reflectionType;
    }

    public void setReflectionType(RoleDiscriminators reflectionType) {
        this.reflectionType = reflectionType;
    }

    public List<ClientMealTaskUpdatesItemTO> getUpdatesList() {
        return updatesList;
    }

    public void setUpdatesList(List<ClientMealTaskUpdatesItemTO> updatesList) {
        this.updatesList = updatesList;
    }

    public List<ClientMealUpdatesItemTO> getMealUpdatesList() {
        return mealUpdatesList;
    }

    public void setMealUpdatesList(List<ClientMealUpdatesItemTO> mealUpdatesList) {
        this.mealUpdatesList = mealUpdatesList;
    }

    public Long getNutritionMealId() {
        return nutritionMealId;
    }

    public void setNutritionMealId(Long nutritionMealId) {
        this.nutritionMealId = nutritionMealId;
    }
}
