/*
 * Holds one chosen parameter and option pair by id, with equality and hashing built on the ids'
 * text. Hash sets and maps therefore hold each pair only once.
 */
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

    /** The same parameter with the same option (NutritionCaloriesActivity counts each pair once). */
    @Override
    public boolean equals(Object other) {
        // Compares the ids by their text, so two null ids count as equal; an item with paramId 5
        // and optionId 12 matches only another with 5 and 12.
        return other instanceof ClientNutritionParameterListItem
                && String.valueOf(paramId).equals(String.valueOf(((ClientNutritionParameterListItem) other).paramId))
                && String.valueOf(optionId).equals(String.valueOf(((ClientNutritionParameterListItem) other).optionId));
    }

    @Override
    public int hashCode() {
        // Hashes the same text that equals compares, for example "5|12", so equal items always
        // share a hash, and a null id hashes as "null".
        return (paramId + "|" + optionId).hashCode();
    }
}
