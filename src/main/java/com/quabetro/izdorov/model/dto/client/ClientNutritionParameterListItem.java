package com.quabetro.izdorov.model.dto.client;

/**
 * A chosen option value of a food parameter.
 */
public class ClientNutritionParameterListItem {

    private Long paramId;
    private Long optionId;

    public void setParamId(Long paramId) {
        this.paramId = paramId;
    }

    public Long getOptionId() {
        return optionId;
    }

    public void setOptionId(Long optionId) {
        this.optionId = optionId;
    }
}
