/*
 * Carries one nutrition item to be added to a meal: meal and item ids, an amount, a periodical
 * flag, the date and parameter values. Every field is a wrapper, so any of them may be null when
 * the sender leaves it out.
 */
package com.quabetro.izdorov.model.dto.client;

import com.quabetro.izdorov.model.ext.DateEx;

import java.util.List;

public class ClientNutritionItemForPostTO {
    private Long nutritionMealId;
    private Long nutritionItemId;
    private Double amount;
    private Boolean isPeriodical;
    private DateEx date;
    private List<ClientNutritionParameterListItem> parameterList;

    public Long getNutritionMealId() {
        return nutritionMealId;
    }

    public void setNutritionMealId(Long nutritionMealId) {
        this.nutritionMealId = nutritionMealId;
    }

    public Long getNutritionItemId() {
        return nutritionItemId;
    }

    public void setNutritionItemId(Long nutritionItemId) {
        this.nutritionItemId = nutritionItemId;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * The getter and setter both use IsPeriodical, so the bean property is isPeriodical, matching
     * the field, rather than periodical.
     */
    public Boolean getIsPeriodical() {
        return isPeriodical;
    }

    public void setIsPeriodical(Boolean periodical) {
        // The parameter is named periodical, so the field can be assigned without this.
        isPeriodical = periodical;
    }

    public List<ClientNutritionParameterListItem> getParameterList() {
        return parameterList;
    }

    public void setParameterList(List<ClientNutritionParameterListItem> parameterList) {
        this.parameterList = parameterList;
    }

    public DateEx getDate() {
        return date;
    }

    public void setDate(DateEx date) {
        this.date = date;
    }
}
