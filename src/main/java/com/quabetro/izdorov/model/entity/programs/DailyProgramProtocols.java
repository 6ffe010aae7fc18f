/*
 * Maps one row of the dailyProgramProtocols table through ORMLite. The row holds a numeric value
 * with its name and unit, a date, an execution count, diary and editable flags, and two free-text
 * fields for a client comment and a clarification. Apart from the generated key, every field is
 * set only through its plain setter, and no method here derives one field from another.
 */
package com.quabetro.izdorov.model.entity.programs;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.ext.DateEx;

@DatabaseTable(tableName = DailyProgramProtocols.TABLE_NAME)
public class DailyProgramProtocols {

    public static final String TABLE_NAME = "dailyProgramProtocols";

    public static final String FIELD_ID = "id";
    public static final String FIELD_VALUE = "value";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_UNIT = "unit";
    public static final String FIELD_EXECUTED = "executed";
    public static final String FIELD_IS_DIARY_ITEM = "isDiaryItem";
    public static final String FIELD_CAN_EDIT = "canEdit";
    public static final String FIELD_ITEM_NAME = "itemName";
    public static final String FIELD_CLIENT_COMMENT = "clientComment";
    public static final String FIELD_CLARIFICATION = "clarification";

    /**
     * Local key that the database generates on insert.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    /**
     * Stored as a Long, not as a flag like isDiaryItem and canEdit, so it can hold any count. Null
     * is possible because the field is boxed.
     */
    @DatabaseField(columnName = FIELD_EXECUTED)
    private Long executed;

    /**
     * Declared with an explicit BOOLEAN dataType. The field is a boxed Boolean, so a null stored
     * here reaches callers unchanged.
     */
    @DatabaseField(columnName = FIELD_IS_DIARY_ITEM, dataType = DataType.BOOLEAN)
    private Boolean isDiaryItem;

    @DatabaseField(columnName = FIELD_CAN_EDIT, dataType = DataType.BOOLEAN)
    private Boolean canEdit;

    /**
     * A text column separate from name; each is set only through its own setter.
     */
    @DatabaseField(columnName = FIELD_ITEM_NAME)
    private String itemName;

    /**
     * Free text; the plain setter stores whatever it is given, including null.
     */
    @DatabaseField(columnName = FIELD_CLIENT_COMMENT)
    private String clientComment;

    @DatabaseField(columnName = FIELD_CLARIFICATION)
    private String clarification;

    /**
     * A whole-number reading paired with the unit column. Values with fractions cannot be held
     * here without changing the field type and the stored column.
     */
    @DatabaseField(columnName = FIELD_VALUE)
    private Long value;

    /**
     * The column uses ORMLite's DATE_TIME type, while examination entries use DATE_STRING, so the
     * two tables store their dates in different forms and cannot be compared column to column.
     */
    @DatabaseField(columnName = FIELD_DATE, dataType = DataType.DATE_TIME)
    private DateEx date;

    @DatabaseField(columnName = FIELD_NAME)
    private String name;

    /**
     * Text label for value, kept as its own column and set only through setUnit.
     */
    @DatabaseField(columnName = FIELD_UNIT)
    private String unit;

    public Boolean hasTasksInFuture() {
        return null;
    }

    public Boolean hasSameTasksInFuture() {
        return null;
    }

    public String groupName() {
        return null;
    }

    public void setClientCommentByUser(String newComment) {
    }

    public void setClarificationByUser(String newClarification, Boolean isLast) {
    }

    public void setExecutedByUser(Boolean doLast) {
    }

    public void setDeletedByUserWithFuture(Boolean hasFuture) {
    }

    public void setValueByUser(Long newValue) {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getExecuted() {
        return executed;
    }

    public void setExecuted(Long executed) {
        this.executed = executed;
    }

    public Boolean getIsDiaryItem() {
        return isDiaryItem;
    }

    public void setIsDiaryItem(Boolean isDiaryItem) {
        this.isDiaryItem = isDiaryItem;
    }

    public Boolean getCanEdit() {
        return canEdit;
    }

    public void setCanEdit(Boolean canEdit) {
        this.canEdit = canEdit;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getClientComment() {
        return clientComment;
    }

    public void setClientComment(String clientComment) {
        this.clientComment = clientComment;
    }

    public String getClarification() {
        return clarification;
    }

    public void setClarification(String clarification) {
        this.clarification = clarification;
    }

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }

    public DateEx getDate() {
        return date;
    }

    public void setDate(DateEx date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
