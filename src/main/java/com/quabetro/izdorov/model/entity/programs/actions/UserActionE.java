/*
 * Maps one row of the userAction table through ORMLite. It links an ActionE, a UserE and a
 * ProgramScheduleE by foreign key and owns a lazily loaded collection of UserActionValueE rows.
 * Enums are stored by constant name, flags as nullable Boolean objects, and date as formatted text
 * in an indexed column. update pulls every persisted field and the value collection from another
 * instance while keeping the local id. The long constructor fills every field except schedule.
 */
package com.quabetro.izdorov.model.entity.programs.actions;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.model.ext.DateEx;

import java.util.Collection;
import java.util.Date;
import java.util.Set;

@DatabaseTable(tableName = UserActionE.TABLE_NAME)
public class UserActionE {

    public static final String TABLE_NAME = "userAction";

    /**
     * Column names referenced by the annotations below. Code that queries this table should use
     * these constants so the spelling stays in one place.
     */
    public static final String FIELD_SCHEDULE = "schedule";
    public static final String FIELD_ID = "id";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_SYNC_STATUS = "syncStatus";
    public static final String FIELD_CREATOR_ID = "creatorID";
    public static final String FIELD_SORT_INDEX = "sortIndex";
    public static final String FIELD_DELETE_FLAG = "deleteFlag";
    public static final String FIELD_CLIENT_COMMENT = "clientComment";
    public static final String FIELD_EXPERT_COMMENT = "expertComment";
    public static final String FIELD_REFLECTION_TYPE = "reflectionType";
    public static final String FIELD_EXECUTED = "executed";
    public static final String FIELD_IS_DATE_MARK = "isDateMark";
    public static final String FIELD_IS_GHOST = "isGhost";
    public static final String FIELD_CHANGED_FIELDS = "changedFields";
    public static final String FIELD_ACTION = "action";
    public static final String FIELD_USER = "user";

    /**
     * Assigned by the database on create, and null for an instance that has not been saved.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    @DatabaseField(columnName = FIELD_CREATOR_ID)
    private Long creatorID;

    @DatabaseField(columnName = FIELD_CLIENT_COMMENT)
    private String clientComment;

    @DatabaseField(columnName = FIELD_EXPERT_COMMENT)
    private String expertComment;

    @DatabaseField(columnName = FIELD_SORT_INDEX)
    private Long sortIndex;

    /**
     * Uses SyncStatusEx rather than the SyncStatus used by ActionE, and stores the constant's name
     * as text.
     */
    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatusEx syncStatus;

    @DatabaseField(columnName = FIELD_REFLECTION_TYPE, dataType = DataType.ENUM_STRING)
    private ReflectionType reflectionType;

    /**
     * BOOLEAN_OBJ keeps the column nullable, so this and the other flag getters can return null.
     * Unboxing any of them to boolean without a check throws NullPointerException.
     */
    @DatabaseField(columnName = FIELD_EXECUTED, dataType = DataType.BOOLEAN_OBJ)
    private Boolean executed;

    @DatabaseField(columnName = FIELD_CHANGED_FIELDS)
    private Long changedFields;

    @DatabaseField(columnName = FIELD_DELETE_FLAG, dataType = DataType.BOOLEAN_OBJ)
    private Boolean deleteFlag;

    @DatabaseField(columnName = FIELD_IS_DATE_MARK, dataType = DataType.BOOLEAN_OBJ)
    private Boolean isDateMark;

    @DatabaseField(columnName = FIELD_IS_GHOST, dataType = DataType.BOOLEAN_OBJ)
    private Boolean isGhost;

    /**
     * Each foreign field stores only the referenced row's id. With foreignAutoRefresh, each
     * non-null reference costs one extra query when this row is loaded, so reading one UserActionE
     * can run up to three more queries.
     */
    @DatabaseField(columnName = FIELD_ACTION, foreign = true, foreignAutoRefresh = true)
    private ActionE action;

    @DatabaseField(columnName = FIELD_USER, foreign = true, foreignAutoRefresh = true)
    private UserE user;

    @DatabaseField(columnName = FIELD_SCHEDULE, foreign = true, foreignAutoRefresh = true)
    private ProgramScheduleE schedule;

    /**
     * DATE_STRING writes the date as formatted text rather than a number. index = true creates a
     * database index on the column so lookups and ordering by date can use it.
     */
    @DatabaseField(columnName =  FIELD_DATE, dataType = DataType.DATE_STRING, index = true)
    private Date date;

    /**
     * eager = false makes ORMLite supply a lazy collection for rows read through a DAO, and that
     * collection queries the UserActionValueE table each time it is iterated. On a freshly
     * constructed object this field holds only what was set.
     */
    @ForeignCollectionField(eager = false)
    private Collection<UserActionValueE> values;

    /**
     * Copies every persisted field, the three references and the values collection from
     * newUserAction, keeping only this object's id. A null argument throws NullPointerException on
     * the first getter.
     */
    public void update(UserActionE newUserAction)
    {
        setCreatorID(newUserAction.getCreatorID());
        setClientComment(newUserAction.getClientComment());
        setExpertComment(newUserAction.getExpertComment());
        setSortIndex(newUserAction.getSortIndex());
        setSyncStatus(newUserAction.getSyncStatus());
        setReflectionType(newUserAction.getReflectionType());
        setExecuted(newUserAction.getExecuted());
        setChangedFields(newUserAction.getChangedFields());
        setDeleteFlag(newUserAction.getDeleteFlag());
        setIsDateMark(newUserAction.getIsDateMark());
        setIsGhost(newUserAction.getIsGhost());
        setDate(newUserAction.getDate());
        setUser(newUserAction.getUser());
        setAction(newUserAction.getAction());
        setSchedule(newUserAction.getSchedule());

        // Assigns the reference, so afterwards both objects share one collection instance instead
        // of holding separate copies.
        setValues(newUserAction.getValues());
    }

    public void addValuesObject(UserActionValueE value) {
    }

    public void removeValuesObject(UserActionValueE value){
    }

    public void addValues(Collection<Object> values) {
    }

    public void removeValues(Collection<Object> values){
    }

    /**
     * Required by ORMLite, which creates the instance by reflection and then fills fields from the
     * row.
     */
    public UserActionE(){
    }

    /**
     * The date argument is a DateEx stored in a Date field, which compiles only because DateEx is
     * a Date subtype. schedule has no parameter, so it stays null until setSchedule is called. The
     * values set is kept by reference.
     */
    public UserActionE(Long id, Long creatorID, String clientComment, String expertComment, Long sortIndex, SyncStatusEx syncStatus, ReflectionType reflectionType, Boolean executed, Long changedFields, Boolean deleteFlag, Boolean isDateMark, Boolean isGhost, ActionE action, UserE user, DateEx date, Set<UserActionValueE> values) {
        this.id = id;
        this.creatorID = creatorID;
        this.clientComment = clientComment;
        this.expertComment = expertComment;
        this.sortIndex = sortIndex;
        this.syncStatus = syncStatus;
        this.reflectionType = reflectionType;
        this.executed = executed;
        this.changedFields = changedFields;
        this.deleteFlag = deleteFlag;
        this.isDateMark = isDateMark;
        this.isGhost = isGhost;
        this.action = action;
        this.user = user;
        this.date = date;
        this.values = values;
    }



    public Long getId()
    {
        return id;
    }

    public void setId(final Long id)
    {
        this.id = id;
    }

    public SyncStatusEx getSyncStatus()
    {
        return syncStatus;
    }

    public void setSyncStatus(final SyncStatusEx syncStatus)
    {
        this.syncStatus = syncStatus;
    }

    public Long getCreatorID()
    {
        return creatorID;
    }

    public void setCreatorID(final Long creatorID)
    {
        this.creatorID = creatorID;
    }

    public Long getSortIndex()
    {
        return sortIndex;
    }

    public void setSortIndex(final Long sortIndex)
    {
        this.sortIndex = sortIndex;
    }

    public Boolean getDeleteFlag()
    {
        return deleteFlag;
    }

    public void setDeleteFlag(final Boolean deleteFlag)
    {
        this.deleteFlag = deleteFlag;
    }

    public String getClientComment()
    {
        return clientComment;
    }

    public void setClientComment(final String clientComment)
    {
        this.clientComment = clientComment;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate(final Date date)
    {
        this.date = date;
    }

    public String getExpertComment()
    {
        return expertComment;
    }

    public void setExpertComment(final String expertComment)
    {
        this.expertComment = expertComment;
    }

    public ReflectionType getReflectionType()
    {
        return reflectionType;
    }

    public void setReflectionType(ReflectionType reflectionType)
    {
        this.reflectionType = reflectionType;
    }

    public Boolean getExecuted()
    {
        return executed;
    }

    public void setExecuted(final Boolean executed)
    {
        this.executed = executed;
    }

    public Boolean getIsDateMark()
    {
        return isDateMark;
    }

    public void setIsDateMark(final Boolean isDateMark)
    {
        this.isDateMark = isDateMark;
    }

    public Boolean getIsGhost()
    {
        return isGhost;
    }

    public void setIsGhost(final Boolean isGhost)
    {
        this.isGhost = isGhost;
    }

    public Long getChangedFields()
    {
        return changedFields;
    }

    public void setChangedFields(final Long changedFields)
    {
        this.changedFields = changedFields;
    }

    /**
     * For a row loaded through a DAO this is the lazy collection, so each iteration goes back to
     * the database.
     */
    public Collection<UserActionValueE> getValues()
    {
        return values;
    }

    public void setValues(final Collection<UserActionValueE> values)
    {
        this.values = values;
    }

    public ActionE getAction()
    {
        return action;
    }

    public void setAction(final ActionE action)
    {
        this.action = action;
    }

    public UserE getUser()
    {
        return user;
    }

    public void setUser(final UserE user)
    {
        this.user = user;
    }


    /**
     * Prints only id and executed, so building the string never touches the foreign references or
     * iterates the lazy values collection.
     */
    @Override
    public String toString()
    {
        return "UserActionE [id=" + id + ", executed=" + executed + "]";
    }

    /**
     * The long constructor does not set this field, so it is null unless a DAO load, update or
     * setSchedule filled it.
     */
    public ProgramScheduleE getSchedule() {
        return schedule;
    }

    public void setSchedule(ProgramScheduleE schedule) { this.schedule = schedule;}
}
