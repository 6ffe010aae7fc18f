/*
 * Groups user actions under one action category in memory, with a flag for whether the group is
 * expanded; it has no ORMLite annotations, so it is never stored as a table.
 */
package com.quabetro.izdorov.model.entity.programs.actions;

import java.util.ArrayList;
import java.util.List;

public class UserActions {

    private ActionCategoryE actionCategoryE;

    private List<UserActionE> userActionList = new ArrayList<UserActionE>();

    private Boolean isGroupExpand = false;

    public ActionCategoryE getActionCategoryE() {
        return actionCategoryE;
    }

    public void setActionCategoryE(ActionCategoryE actionCategoryE) {
        this.actionCategoryE = actionCategoryE;
    }

    public List<UserActionE> getUserActionList() {
        return userActionList;
    }

    public void setUserActionList(List<UserActionE> userActionList) {
        this.userActionList = userActionList;
    }

    /**
     * Appends to the current list instead of replacing it; after setUserActionList has been
     * called, the item goes into the caller's own list object.
     */
    public void setUserActionItem(UserActionE userActionItem) {
        this.userActionList.add(userActionItem);
    }

    public Boolean getIsGroupExpand() {
        return isGroupExpand;
    }

    public void setIsGroupExpand(Boolean isGroupExpand) {
        this.isGroupExpand = isGroupExpand;
    }

}
