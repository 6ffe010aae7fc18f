/*
 * Maps one schedule row of the programSchedule table through ORMLite annotations: recurrence
 * settings (type, period, weekdays, begin and end dates), a task type, a sync status, an execution
 * count and a link to the owning user. The FIELD_ constants serve as column names, so queries can
 * reuse them instead of repeating string literals. update refreshes this object's schedule
 * settings from another instance while keeping its identity and ownership fields, so a stored row
 * can be changed in place and saved again.
 */
package com.quabetro.izdorov.model.entity.programs.schedule;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.TaskType;

import java.util.Date;

@DatabaseTable(tableName = ProgramScheduleE.TABLE_NAME)
public class ProgramScheduleE {

    public static final String TABLE_NAME = "programSchedule";

    public static final String FIELD_ID ="id";
    public static final String FIELD_SCHEDULE_ID = "scheduleID";
    public static final String FIELD_TASKS_TYPE = "tasksType";
    public static final String FIELD_SYNC_STATUS = "syncStatus";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_PERIOD = "period";
    public static final String FIELD_WEEKDAYS = "weekdays";
    public static final String FIELD_BEGIN_DATE = "beginDate";
    public static final String FIELD_END_DATE = "endDate";
    public static final String FIELD_USER = "user";
    public static final String FIELD_EXECUTION_COUNT = "executionCount";

    /**
     * The database assigns this on insert, so it is null on a new instance until the row is
     * created.
     */
    @DatabaseField(generatedId = true, columnName = FIELD_ID)
    private Long id;

    /**
     * Kept apart from the generated id, and update never copies it.
     */
    @DatabaseField(columnName = FIELD_SCHEDULE_ID)
    private Long scheduleID;

    /**
     * No dataType is given, so this enum uses ORMLite's default enum mapping, while syncStatus and
     * type name ENUM_STRING explicitly.
     */
    @DatabaseField(columnName = FIELD_TASKS_TYPE)
    private TaskType tasksType;

    /**
     * Stored as the constant's name, so renaming a SyncStatus constant stops it matching values
     * already written.
     */
    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatus syncStatus;

    @DatabaseField(columnName = FIELD_TYPE, dataType = DataType.ENUM_STRING)
    private ScheduleType type;

    @DatabaseField(columnName = FIELD_PERIOD)
    private Long period;

    @DatabaseField(columnName = FIELD_WEEKDAYS)
    private Long weekdays;

    /**
     * DATE_STRING writes the date as formatted text rather than as a numeric timestamp; endDate is
     * stored the same way.
     */
    @DatabaseField(columnName = FIELD_BEGIN_DATE, dataType = DataType.DATE_STRING)
    private Date beginDate;

    @DatabaseField(columnName = FIELD_END_DATE, dataType = DataType.DATE_STRING)
    private Date endDate;

    /**
     * The column holds only the user's id; foreignAutoRefresh loads the full UserE each time a
     * schedule is read.
     */
    @DatabaseField(columnName = FIELD_USER, foreign = true, foreignAutoRefresh = true)
    private UserE user;

    @DatabaseField(columnName = FIELD_EXECUTION_COUNT)
    private Long executionCount;


    /**
     * Copies type, weekdays, task type, sync status, period and both dates from newSchedule, while
     * id, scheduleID, user and executionCount keep their values. The dates are assigned by
     * reference, so both schedules then share the same Date objects. A null argument throws
     * NullPointerException on the first getter call.
     */
    public void update(ProgramScheduleE newSchedule){
        setType(newSchedule.getType());
        setWeekdays(newSchedule.getWeekdays());
        setTasksType(newSchedule.getTasksType());
        setSyncStatus(newSchedule.getSyncStatus());
        setPeriod(newSchedule.getPeriod());
        setBeginDate(newSchedule.getBeginDate());
        setEndDate(newSchedule.getEndDate());
    }


    //***************** GETTERS AND SETTERS ************************

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPeriod() {
        return period;
    }

    public void setPeriod(Long period) {
        this.period = period;
    }

    public Long getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(Long weekdays) {
        this.weekdays = weekdays;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public ScheduleType getType() {
        return type;
    }

    public void setType(ScheduleType type) {
        this.type = type;
    }

    public Long getScheduleID() {
        return scheduleID;
    }

    public void setScheduleID(Long scheduleID) {
        this.scheduleID = scheduleID;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public TaskType getTasksType() {
        return tasksType;
    }

    public void setTasksType(TaskType tasksType) {
        this.tasksType = tasksType;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }

    public Long getExecutionCount() {
        return executionCount;
    }

    public void setExecutionCount(Long executionCount) {
        this.executionCount = executionCount;
    }
}
