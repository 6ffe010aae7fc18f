/*
 * Carries a comment on a category for one date, with separate slots for client, expert and general
 * comments. The three-argument constructor fills only categoryId, date and comment, and
 * clientComment and expertComment stay null until their setters are called.
 */
package com.quabetro.izdorov.model.dto;

import com.quabetro.izdorov.model.ext.DateEx;

public class CategoryCommentTO {

    private Long categoryId;
    private DateEx date;
    private String clientComment;
    private String expertComment;
    private String comment;

    /**
     * Leaves every field null, so an instance can be built field by field through the setters.
     */
    public CategoryCommentTO() {
    }

    public CategoryCommentTO(Long categoryId, DateEx date, String comment) {
        this.categoryId = categoryId;
        this.date = date;
        this.comment = comment;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public DateEx getDate() {
        return date;
    }

    public void setDate(DateEx date) {
        this.date = date;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
