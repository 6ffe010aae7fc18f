/*
 * Maps one row of the meal table through ORMLite and links it to its tasks. The column-name
 * constants feed the annotations and can be reused in queries, so renaming a constant renames the
 * column. The database fills id on insert, and update copies every other value from a newer copy
 * onto this object before it is written back. Equality, hashing and ordering all key on that local
 * id, and tasks is read from mealTask rows whose meal column points at this id.
 */
package com.quabetro.izdorov.model.entity.programs.nutritions;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.enums.SyncStatusEx;

import java.util.Collection;

@DatabaseTable(tableName = MealE.TABLE_NAME)
public class MealE implements Comparable<MealE> {
    public static final String TABLE_NAME = "meal";

    public static final String FIELD_ID = "id";
    public static final String FIELD_DETAILS = "details";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_CLIENT_COMMENT = "clientComment";
    public static final String FIELD_SYNC_STATUS = "syncStatus";
    public static final String FIELD_EXPERT_COMMENT = "expertComment";
    public static final String FIELD_OWNER_ID = "ownerID";
    public static final String FIELD_MEAL_ID = "mealID";
    public static final String FIELD_TEMPLATE_ID = "templateID";

    /**
     * Null until the row is first created, after which ORMLite writes the generated key back here;
     * equals, hashCode and compareTo all depend on it.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;
    /**
     * Kept in its own mealID column apart from the generated id, and not used by equals or
     * ordering.
     */
    @DatabaseField(columnName = FIELD_MEAL_ID)
    private Long mealId;
    @DatabaseField(columnName = FIELD_DETAILS)
    private String details;
    @DatabaseField(columnName = FIELD_NAME)
    private String name;
    @DatabaseField(columnName = FIELD_CLIENT_COMMENT)
    private String clientComment;
    @DatabaseField(columnName = FIELD_EXPERT_COMMENT)
    private String expertComment;
    /**
     * Stored as the enum constant's name, so renaming a SyncStatusEx constant leaves it no longer
     * matching rows already stored.
     */
    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatusEx syncStatus;
    @DatabaseField(columnName = FIELD_OWNER_ID)
    private Long ownerId;
    @DatabaseField(columnName = FIELD_TEMPLATE_ID)
    private Long templateId;
    /**
     * Lazy: rows are fetched only when the collection is iterated, using the meal foreign field in
     * MealTaskE as the back link.
     */
    @ForeignCollectionField(eager = false)
    private Collection<MealTaskE> tasks;

    /**
     * Copies every field except id from newMeal, so this object keeps its own row identity; tasks
     * is taken by reference, leaving both meals sharing one collection instance. A null newMeal
     * throws NullPointerException.
     */
    public void update(MealE newMeal) {
        setMealId(newMeal.getMealId());
        setOwnerId(newMeal.getOwnerId());
        setTemplateId(newMeal.getTemplateId());
        setDetails(newMeal.getDetails());
        setName(newMeal.getName());
        setSyncStatus(newMeal.getSyncStatus());
        setClientComment(newMeal.getClientComment());
        setExpertComment(newMeal.getExpertComment());
        setTasks(newMeal.getTasks());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMealId() {
        return mealId;
    }

    public void setMealId(Long mealId) {
        this.mealId = mealId;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getClientComment() {
        return clientComment;
    }

    public void setClientComment(String clientComment) {
        this.clientComment = clientComment;
    }


    public SyncStatusEx getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatusEx syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExpertComment() {
        return expertComment;
    }

    public void setExpertComment(String expertComment) {
        this.expertComment = expertComment;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public Collection<MealTaskE> getTasks() {
        return tasks;
    }

    public void setTasks(Collection<MealTaskE> tasks) {
        this.tasks = tasks;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    /**
     * Orders saved meals by id, e.g. ids 3 and 7 give a negative result; if either id is null the
     * result is 0.
     */
    public int compareTo(MealE another) {
        if (id != null && another.id != null)
            return id.compareTo(another.id);
        return 0;
    }

    @Override
    public boolean equals(Object meal) {
        // Saved meals are equal when their local ids match. An unsaved meal equals only itself,
        // and null or a non-MealE argument is never equal.
        if (this == meal)
            return true;
        if (!(meal instanceof MealE))
            return false;
        return id != null && id.equals(((MealE) meal).getId());
    }

    /**
     * Uses the id hash once saved and identity otherwise, matching equals; since the hash changes
     * when the id is set, add a meal to hash-based collections only after it has been created.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
