/*
 * Maps one ORMLite row that stores a client value and an expert value, both nullable doubles, for
 * a single action parameter inside a single user action. The public column-name constants let
 * queries name columns without repeating string literals. Both links are foreign and
 * auto-refreshed, so reading a value row also loads its parameter row and its user-action row.
 * update copies state from another instance onto this one and leaves the row identity alone.
 */
package com.quabetro.izdorov.model.entity.programs.actions;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = UserActionValueE.TABLE_NAME)
public class UserActionValueE {

    public static final String TABLE_NAME = "userActionValue";

    public static final String FIELD_ID = "id";
    public static final String FIELD_CLIENT_VALUE = "clientValue";
    public static final String FIELD_EXPERT_VALUE = "expertValue";
    public static final String FIELD_ACTION_PARAMETER = "actionParameter";
    public static final String FIELD_USER_ACTION = "userAction";

    /**
     * Filled by the database on insert; it stays null until the row is created, and update never
     * touches it.
     */
    @DatabaseField(generatedId = true, columnName = FIELD_ID)
    private Long id;

    @DatabaseField(columnName = FIELD_CLIENT_VALUE)
    private Double clientValue;

    @DatabaseField(columnName = FIELD_EXPERT_VALUE)
    private Double expertValue;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = FIELD_ACTION_PARAMETER)
    private ActionCategoryParameterE actionParameter;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = FIELD_USER_ACTION)
    private UserActionE userAction;

    /**
     * Copies the four persisted fields other than id and assigns the same parameter and
     * user-action objects rather than copies of them; a null argument throws NullPointerException
     * at the first getter.
     */
    public void update(UserActionValueE newUserActionValue) {
        setClientValue(newUserActionValue.getClientValue());
        setExpertValue(newUserActionValue.getExpertValue());
        setActionParameter(newUserActionValue.getActionParameter());
        setUserAction(newUserActionValue.getUserAction());
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getClientValue() {
        return clientValue;
    }

    public void setClientValue(Double clientValue) {
        this.clientValue = clientValue;
    }

    public Double getExpertValue() {
        return expertValue;
    }

    public void setExpertValue(Double expertValue) {
        this.expertValue = expertValue;
    }

    public ActionCategoryParameterE getActionParameter() {
        return actionParameter;
    }

    public void setActionParameter(ActionCategoryParameterE actionParameter) {
        this.actionParameter = actionParameter;
    }

    public UserActionE getUserAction() {
        return userAction;
    }

    public void setUserAction(UserActionE userAction) {
        this.userAction = userAction;
    }
}
