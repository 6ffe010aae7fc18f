/*
 * Represents one client meal: its id, its name, its time as free text, both comments, the
 * nutrition items it contains and the id of the meal template task it comes from. The time is kept
 * as a String, so no format or range is enforced here.
 */
package com.quabetro.izdorov.model.dto.client;

import java.util.List;

public class ClientMealItemTO {
    private Long id;
    private String name;
    /**
     * Plain String with no parsing, so an empty or malformed time passes through unchanged.
     */
    private String time;
    private String clientComment;
    private String expertComment;
    /**
     * Child items are kept by reference and stay null until set.
     */
    private List<ClientNutritionItemTO> nutritionList;
    private Long mealTemplateTaskId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getClientComment() {
        return clientComment;
    }

    public void setClientComment(String clientComment) {
        this.clientComment = clientComment;
    }

    public String getExpertComment() {
        return expertComment;
    }

    public void setExpertComment(String expertComment) {
        this.expertComment = expertComment;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getMealTemplateTaskId() {
        return mealTemplateTaskId;
    }

    public void setMealTemplateTaskId(Long mealTemplateTaskId) {
        this.mealTemplateTaskId = mealTemplateTaskId;
    }

    public List<ClientNutritionItemTO> getNutritionList() {
        return nutritionList;
    }

    public void setNutritionList(List<ClientNutritionItemTO> nutritionList) {
        this.nutritionList = nutritionList;
    }
}
