/*
 * Holds the fields a medication entry shares with its subclass ClientMedicationItemTO: an expert
 * comment, an amount, and the time of day and the way of taking as free text.
 */
package com.quabetro.izdorov.model.dto.client;

public class ClientMedicationItemBaseTO {
    private String expertComment;
    private Double amount;
    /**
     * dayTime and takeType are plain Strings, so no set of allowed values is enforced here.
     */
    private String dayTime;
    private String takeType;

    public String getExpertComment() {
        return expertComment;
    }

    public void setExpertComment(String expertComment) {
        this.expertComment = expertComment;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getDayTime() {
        return dayTime;
    }

    public void setDayTime(String dayTime) {
        this.dayTime = dayTime;
    }

    public String getTakeType() {
        return takeType;
    }

    public void setTakeType(String takeType) {
        this.takeType = takeType;
    }
}
