/*
 * Carries one update to a nutrition entry within a meal: executed and delete flags, the nutrition
 * and meal ids, an amount and its parameter values. Every field is an object wrapper, so a null
 * can mark a value that was left unsent, separate from false or zero.
 */
package com.quabetro.izdorov.model.dto.client;

import java.util.List;

public class ClientMealTaskUpdatesItemTO {

    private Boolean executed;
    private Boolean deleteFlag;
    private Long nutritionId;
    private Long nutritionMealId;
    private Double amount;
    private List<ClientNutritionParameterListItem> parameterList;

    public Boolean getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public Boolean getExecuted() {
        return executed;
    }

    public void setExecuted(Boolean executed) {
        this.executed = executed;
    }

    public Long getNutritionId() {
        return nutritionId;
    }

    public void setNutritionId(Long nutritionId) {
        this.nutritionId = nutritionId;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * The accessors use parametersList, with an s, while the field is parameterList, so the bean
     * property is parametersList.
     */
    public List<ClientNutritionParameterListItem> getParametersList() {
        return parameterList;
    }

    public void setParametersList(List<ClientNutritionParameterListItem> parameters) {
        this.parameterList = parameters;
    }

    public Long getNutritionMealId() {
        return nutritionMealId;
    }

    public void setNutritionMealId(Long nutritionMealId) {
        this.nutritionMealId = nutritionMealId;
    }
}
