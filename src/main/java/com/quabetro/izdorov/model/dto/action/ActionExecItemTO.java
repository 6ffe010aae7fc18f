/*
 * Carries one action item as a plain mutable bean: ids for the item, its category and its task,
 * the nested category type and group objects, the item name, separate expert and client comments,
 * an executed flag and a position. Every field starts as null and changes only through its setter,
 * so readers must handle any value that was never set.
 */
package com.quabetro.izdorov.model.dto.action;

public class ActionExecItemTO {
    private Long id;
    private Long actionItemId;
    private Long categoryId;
    /**
     * Held as a nested object, separate from categoryId above, so both can be present at once;
     * nothing here checks that they agree.
     */
    private ActionCategoryTypeTO categoryType;
    private ActionGroupTO group;
    private String itemName;
    private String expertComment;
    private String clientComment;
    private Long actionTaskId;
    /**
     * Wrapper Boolean, so it has three states: true, false, and null when the flag was never set.
     */
    private Boolean executed;
    /**
     * Integer position that stays null until set, so code that sorts by it must place or skip
     * nulls itself.
     */
    private Integer order;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getActionItemId() {
        return actionItemId;
    }

    public void setActionItemId(Long actionItemId) {
        this.actionItemId = actionItemId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public ActionCategoryTypeTO getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(ActionCategoryTypeTO categoryType) {
        this.categoryType = categoryType;
    }

    public ActionGroupTO getGroup() {
        return group;
    }

    public void setGroup(ActionGroupTO group) {
        this.group = group;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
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

    public Long getActionTaskId() {
        return actionTaskId;
    }

    public void setActionTaskId(Long actionTaskId) {
        this.actionTaskId = actionTaskId;
    }

    /**
     * Named get rather than is because the type is the Boolean wrapper; the bean property is still
     * executed.
     */
    public Boolean getExecuted() {
        return executed;
    }

    public void setExecuted(Boolean executed) {
        this.executed = executed;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
