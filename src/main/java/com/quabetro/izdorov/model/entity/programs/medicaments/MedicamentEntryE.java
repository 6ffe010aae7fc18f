/*
 * Maps one dated medicament entry for a user in ORMLite: amount and unit, take type, day time and
 * date, whether it was executed, comments from the client and the expert, and flags for deletion
 * and ghost entries. Four foreign links (user, localized medicament, schedule and unit) are
 * auto-refreshed on every read. update copies every persisted field except id, and clone builds on
 * update to produce an unsaved copy.
 */
package com.quabetro.izdorov.model.entity.programs.medicaments;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.TakeType;

import java.util.Date;

@DatabaseTable(tableName = MedicamentEntryE.TABLE_NAME)
public class MedicamentEntryE {

    public static final String TABLE_NAME = "medicamentEntry";

    public static final String FIELD_ID = "id";
    public static final String FIELD_AMOUNT = "amount";
    public static final String FIELD_TAKE_TYPE = "takeType";
    public static final String FIELD_SYNC_STATUS = "syncStatus";
    public static final String FIELD_SORT_INDEX = "sortIndex";
    public static final String FIELD_CLIENT_COMMENT = "clientComment";
    public static final String FIELD_EXPERT_COMMENT = "expertComment";
    public static final String FIELD_DELETE_FLAG = "deleteFlag";
    public static final String FIELD_IS_GHOST = "isGhost";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_DAY_TIME = "dayTime";
    public static final String FIELD_REFLECTION_TYPE = "reflectionType";
    public static final String FIELD_EXECUTED = "executed";
    public static final String FIELD_CREATOR_ID = "creatorID";
    public static final String FIELD_SCHEDULE = "schedule";
    public static final String FIELD_USER = "user";
    public static final String FIELD_LOCALIZED_MEDICAMENT = "localizedMedicament";
    public static final String FIELD_MEDICAMENT_UNIT = "medicamentUnit";

    /**
     * Null on a fresh or cloned instance, and set by the database when the row is created.
     */
    @DatabaseField(generatedId = true, columnName = FIELD_ID)
    private Long id;

    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatus syncStatus;

    /**
     * No dataType is given, so ORMLite's default enum mapping applies, while syncStatus and
     * reflectionType name ENUM_STRING explicitly; dayTime is mapped the same way as takeType.
     */
    @DatabaseField(columnName = FIELD_TAKE_TYPE)
    private TakeType takeType;

    @DatabaseField(columnName = FIELD_AMOUNT)
    private Double amount;

    /**
     * Copied as is by clone, so a clone has the same sortIndex as its source until a caller
     * changes it.
     */
    @DatabaseField(columnName = FIELD_SORT_INDEX)
    private Long sortIndex;

    /**
     * isGhost and deleteFlag are nullable Booleans, so null is a third state beside true and
     * false; update copies a null over an existing value.
     */
    @DatabaseField(columnName = FIELD_IS_GHOST)
    private Boolean isGhost;

    @DatabaseField(columnName = FIELD_DELETE_FLAG)
    private Boolean deleteFlag;

    @DatabaseField(columnName = FIELD_CLIENT_COMMENT)
    private String clientComment;

    @DatabaseField(columnName = FIELD_EXPERT_COMMENT)
    private String expertComment;

    /**
     * Indexed for lookups by date and stored as formatted text, so ordering and range queries on
     * this column compare the stored text.
     */
    @DatabaseField(columnName = FIELD_DATE, dataType = DataType.DATE_STRING, index = true)
    private Date date;

    @DatabaseField(columnName = FIELD_REFLECTION_TYPE, dataType = DataType.ENUM_STRING)
    private ReflectionType reflectionType;

    /**
     * A per-entry done flag held as a nullable Boolean, so an entry can be unmarked as well as
     * true or false.
     */
    @DatabaseField(columnName = FIELD_EXECUTED)
    private Boolean executed;

    @DatabaseField(columnName = FIELD_DAY_TIME)
    private DayTime dayTime;

    /**
     * A plain number rather than a foreign link, so no user row is loaded for the creator.
     */
    @DatabaseField(columnName = FIELD_CREATOR_ID)
    private Long creatorID;

    /**
     * Each of the four auto-refreshed links costs an extra query for every loaded entry; ORMLite
     * stops nested auto-refresh after a fixed depth, so links inside these objects may hold only
     * ids.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = FIELD_USER)
    private UserE user;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = FIELD_LOCALIZED_MEDICAMENT)
    private MedicamentLocE localizedMedicament;

    /**
     * Links the entry to a ProgramScheduleE row; clone keeps the same schedule object.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = FIELD_SCHEDULE)
    private ProgramScheduleE schedule;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = FIELD_MEDICAMENT_UNIT)
    private MedicamentUnitE medicamentUnit;

    /**
     * Copies all seventeen persisted fields other than id. Objects are assigned, not copied: the
     * Date and the four linked entities become shared, so changing the source's Date later also
     * changes this entry's date. A null argument throws NullPointerException at the first getter.
     */
    public void update(MedicamentEntryE newEntry) {
        this.setCreatorID(newEntry.getCreatorID());
        this.setAmount(newEntry.getAmount());
        this.setExecuted(newEntry.getExecuted());
        this.setSortIndex(newEntry.getSortIndex());
        this.setTakeType(newEntry.getTakeType());
        this.setSyncStatus(newEntry.getSyncStatus());
        this.setReflectionType(newEntry.getReflectionType());
        this.setClientComment(newEntry.getClientComment());
        this.setExpertComment(newEntry.getExpertComment());
        this.setDeleteFlag(newEntry.getDeleteFlag());
        this.setIsGhost(newEntry.getIsGhost());
        this.setSchedule(newEntry.getSchedule());
        this.setUser(newEntry.getUser());
        this.setDate(newEntry.getDate());
        this.setDayTime(newEntry.getDayTime());
        this.setLocalizedMedicament(newEntry.getLocalizedMedicament());
        this.setMedicamentUnit(newEntry.getMedicamentUnit());
    }

    /**
     * Makes a shallow copy through update into a new instance with a null id, so saving it through
     * the DAO inserts a new row. For example, cloning the entry with id 42 gives an entry with the
     * same date, amount and links but no id until it is created.
     */
    public static MedicamentEntryE clone(MedicamentEntryE medicamentEntryE) {
        MedicamentEntryE med = new MedicamentEntryE();
        med.update(medicamentEntryE);
        return med;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public TakeType getTakeType() {
        return takeType;
    }

    public void setTakeType(TakeType takeType) {
        this.takeType = takeType;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Long getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Long sortIndex) {
        this.sortIndex = sortIndex;
    }

    public Boolean getIsGhost() {
        return isGhost;
    }

    public void setIsGhost(Boolean isGhost) {
        this.isGhost = isGhost;
    }

    public Boolean getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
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

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public ReflectionType getReflectionType() {
        return reflectionType;
    }

    public void setReflectionType(ReflectionType reflectionType) {
        this.reflectionType = reflectionType;
    }

    public Boolean getExecuted() {
        return executed;
    }

    public void setExecuted(Boolean executed) {
        this.executed = executed;
    }

    public DayTime getDayTime() {
        return dayTime;
    }

    public void setDayTime(DayTime dayTime) {
        this.dayTime = dayTime;
    }

    public Long getCreatorID() {
        return creatorID;
    }

    public void setCreatorID(Long creatorID) {
        this.creatorID = creatorID;
    }

    public ProgramScheduleE getSchedule() {
        return schedule;
    }

    public void setSchedule(ProgramScheduleE schedule) {
        this.schedule = schedule;
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }

    public MedicamentLocE getLocalizedMedicament() {
        return localizedMedicament;
    }

    public void setLocalizedMedicament(MedicamentLocE localizedMedicament) {
        this.localizedMedicament = localizedMedicament;
    }

    public void setMedicamentUnit(MedicamentUnitE medicamentUnit) {
        this.medicamentUnit = medicamentUnit;
    }


    public MedicamentUnitE getMedicamentUnit() {
        return medicamentUnit;
    }
}
