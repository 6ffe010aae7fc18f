/*
 * Carries one meal-level update: the meal it targets by nutritionMealId, both comment texts and a
 * delete flag. Unlike the task-level update, it has no executed flag, amount or parameters.
 */
package com.quabetro.izdorov.model.dto.client;

public class ClientMealUpdatesItemTO {

    private Long nutritionMealId;
    private String expertComment;
    private String clientComment;
    /**
     * Boolean wrapper, so null, false and true are three distinct states.
     */
    private Boolean deleteFlag;

    public Long getNutritionMealId() {
        return nutritionMealId;
    }

    public void setNutritionMealId(Long nutritionMealId) {
        this.nutritionMealId = nutritionMealId;
    }

    public String getExpertComment() {
        return expertComment;
    }

    public void setExpertComment(String expertComment) {
        this.expertComment = expertComment;
    }

    public String getClientComment() {
        return clientComment;
    }

    public void setClientComment(String clientComment) {
        this.clientComment = clientComment;
    }

    public Boolean getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }
}
