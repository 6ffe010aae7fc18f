/*
 * Maps one row of the action table through ORMLite, with its category stored as a foreign key that
 * is loaded along with the row. It also carries an in-memory collection of UserActionE objects
 * that ORMLite neither reads nor writes, because the field has no annotation. That collection
 * therefore holds only what a caller passes to the constructor or setUserActions. update refreshes
 * an existing instance from another one while keeping the local key. Equality and hashing rest on
 * id alone.
 */
package com.quabetro.izdorov.model.entity.programs.actions;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.other.IGraphParam;

import java.util.Collection;
import java.util.Set;

@DatabaseTable(tableName = ActionE.TABLE_NAME)
public class ActionE implements IGraphParam {

    public static final String TABLE_NAME = "action";

    public static final String FIELD_ID = "id";
    public static final String FIELD_ACTION_ID = "actionID";
    public static final String FIELD_SHOW_FOR_All = "showForAll";
    public static final String FIELD_SYNC_STATUS = "syncStatus";
    public static final String FIELD_OWNER_ID = "ownerID";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_CATEGORY = "category";

    /**
     * The database fills this on create, and equals and hashCode depend on it.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    /**
     * update never touches actionID, so it keeps whatever the constructor or setActionID gave it.
     */
    @DatabaseField(columnName = FIELD_ACTION_ID)
    private Long actionID;

    @DatabaseField(columnName = FIELD_SHOW_FOR_All)
    private Boolean showForAll;

    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatus syncStatus;

    @DatabaseField(columnName = FIELD_OWNER_ID)
    private Long ownerID;

    @DatabaseField(columnName = FIELD_NAME)
    private String name;

    /**
     * Only the category id is written to this column, and the related ActionCategoryE is queried
     * again whenever this row is loaded.
     */
    @DatabaseField(columnName = FIELD_CATEGORY, foreign = true, foreignAutoRefresh = true)
    private ActionCategoryE category;

    // UserAction нельзя добавить здесь через @ForeignCollectionField(eager = false)
    // она используется через UserAction -> fk -> Action
    private Collection<UserActionE> userActions;

    /**
     * Copies ownerID, showForAll, name, syncStatus and category from newAction. id, actionID and
     * userActions stay as they were, so the row keeps its identity.
     */
    public void update(ActionE newAction)
    {
        setOwnerID(newAction.getOwnerID());
        setShowForAll(newAction.getShowForAll());
        setName(newAction.getName());
        setSyncStatus(newAction.getSyncStatus());
        setCategory(newAction.getCategory());
    }

    /**
     * ORMLite needs a no-argument constructor because it builds the object by reflection before
     * filling fields from a row.
     */
    public ActionE(){
    }

    /**
     * Sets every field directly, including id, so passing a non-null id yields an object that
     * already compares equal to the saved row with that id. The userActions set is kept by
     * reference.
     */
    public ActionE(Long id, Long actionID, Long ownerID, Boolean showForAll, String name, SyncStatus syncStatus, ActionCategoryE category, Set<UserActionE> userActions) {
        this.id = id;
        this.actionID = actionID;
        this.ownerID = ownerID;
        this.showForAll = showForAll;
        this.name = name;
        this.syncStatus = syncStatus;
        this.category = category;
        this.userActions = userActions;
    }

    @Override
    public Long getId()
    {
        return id;
    }

    public void setId(final Long id)
    {
        this.id = id;
    }

    public Long getActionID()
    {
        return actionID;
    }

    public void setActionID(final Long actionID)
    {
        this.actionID = actionID;
    }

    public Boolean getShowForAll()
    {
        return showForAll;
    }

    public void setShowForAll(final Boolean showForAll)
    {
        this.showForAll = showForAll;
    }

    public SyncStatus getSyncStatus()
    {
        return syncStatus;
    }

    public void setSyncStatus(final SyncStatus syncStatus)
    {
        this.syncStatus = syncStatus;
    }

    public Long getOwnerID()
    {
        return ownerID;
    }

    public void setOwnerID(final Long ownerID)
    {
        this.ownerID = ownerID;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public Collection<UserActionE> getUserActions()
    {
        return userActions;
    }

    public void setUserActions(final Collection<UserActionE> userActions)
    {
        this.userActions =  userActions;
    }

     public ActionCategoryE getCategory()
    {
        return category;
    }

    public void setCategory(final ActionCategoryE category)
    {
        this.category = category;
    }

    /**
     * The hash depends only on id. For id 5 the result is 31*1+5 = 36, and a null id gives 31.
     * Because create fills id, an instance put into a HashSet before saving is filed under 31 and
     * cannot be found there once its id is set.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Two ActionE objects are equal when their ids match or both ids are null, whatever their
     * names or categories. Using getClass() instead of instanceof means a subclass instance never
     * equals a plain ActionE.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ActionE other = (ActionE) obj;
        if (id == null)
        {
            if (other.id != null)
                return false;
        }
        else if (!id.equals(other.id))
            return false;
        return true;
    }

}
