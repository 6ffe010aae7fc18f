/*
 * Maps one row of the mealTask table: an entry tying a food and an amount to a meal, a user and a
 * schedule, with its dates, execution and deletion flags and sync status. The four foreign fields
 * store only the referenced rows' ids and are reloaded whenever a task is read, while links lazily
 * lists the TaskAndOptionValueLink rows pointing back at this task. update overwrites one instance
 * from another so the object holding the generated id is the one written back.
 */
package com.quabetro.izdorov.model.entity.programs.nutritions;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.model.enums.SyncStatusEx;

import java.util.Collection;
import java.util.Date;

@DatabaseTable(tableName = MealTaskE.TABLE_NAME)
public class MealTaskE {

    /**
     * Column names are constants so the annotations and query code share one spelling; the
     * template column is spelled templateId here but templateID in MealE.
     */
    public static final String TABLE_NAME = "mealTask";
    public static final String FIELD_ID = "id";
    public static final String FIELD_TEMPLATE_ID = "templateId";
    public static final String FIELD_TASK_ID = "taskID";
    public static final String FIELD_CREATION_DATE = "creationDate";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_AMOUNT = "amount";
    public static final String FIELD_CREATOR_ID = "creatorID";
    public static final String FIELD_REFLECTION_TYPE = "reflectionType";
    public static final String FIELD_EXECUTED = "executed";
    public static final String FIELD_DELETE_FLAG = "deleteFlag";
    public static final String FIELD_SYNC_STATUS = "syncStatus";
    public static final String FIELD_FOOD = "food";
    public static final String FIELD_MEAL = "meal";
    public static final String FIELD_USER = "user";
    public static final String FIELD_SCHEDULE = "schedule";
    public static final String FIELD_COLOR = "color";

    /**
     * Assigned by the database on create; update never touches it.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;
    @DatabaseField(columnName = FIELD_CREATOR_ID)
    private Long creatorId;
    /**
     * Boxed, so null means no amount stored rather than zero.
     */
    @DatabaseField(columnName = FIELD_AMOUNT)
    private Double amount;
    @DatabaseField(columnName = FIELD_TASK_ID)
    private Long taskId;
    /**
     * Nullable Boolean: callers must handle null before unboxing, as a missing value is not the
     * same as false.
     */
    @DatabaseField(columnName = FIELD_DELETE_FLAG)
    private Boolean deleteFlag;
    /**
     * Written as a formatted date string rather than a number, so the column compares as text in
     * SQL.
     */
    @DatabaseField(columnName = FIELD_DATE, dataType = DataType.DATE_STRING)
    private Date date;
    /**
     * Stored as the constant's name, like syncStatus below.
     */
    @DatabaseField(columnName = FIELD_REFLECTION_TYPE, dataType = DataType.ENUM_STRING)
    private ReflectionType reflectionType;
    @DatabaseField(columnName = FIELD_EXECUTED)
    private Boolean executed;
    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatusEx syncStatus;
    /**
     * Only the food id is stored; foreignAutoRefresh issues an extra query per loaded task to fill
     * the whole FoodE, and the same holds for meal, user and schedule.
     */
    @DatabaseField(columnName = FIELD_FOOD, foreign = true, foreignAutoRefresh = true)
    private FoodE food;
    @DatabaseField(columnName = FIELD_MEAL, foreign = true, foreignAutoRefresh = true)
    private MealE meal;
    @DatabaseField(columnName = FIELD_USER, foreign = true, foreignAutoRefresh = true)
    private UserE user;
    @DatabaseField(columnName = FIELD_SCHEDULE, foreign = true, foreignAutoRefresh = true)
    private ProgramScheduleE schedule;
    @DatabaseField(columnName = FIELD_TEMPLATE_ID)
    private Long templateId;
    @DatabaseField(columnName = FIELD_CREATION_DATE, dataType = DataType.DATE_STRING)
    private Date creationDate;
    /**
     * Lazy collection of the link rows whose mealTask field points at this task, loaded on
     * iteration.
     */
    @ForeignCollectionField(eager = false)
    private Collection<TaskAndOptionValueLink> links;
    /**
     * Not copied by update, so a task refreshed from another keeps its existing color.
     */
    @DatabaseField(columnName = FIELD_COLOR)
    private Integer color;

    /**
     * Copies each field but id and color from newTask; the four foreign objects and links are
     * taken by reference, so both tasks afterwards share them. Example: updating a task with id 12
     * from a copy whose id is null keeps 12, so the row keeps its key.
     */
    public void update(MealTaskE newTask) {
        setCreatorId(newTask.getCreatorId());
        setTaskId(newTask.getTaskId());
        setTemplateId(newTask.getTemplateId());
        setDate(newTask.getDate());
        setCreationDate(newTask.getCreationDate());
        setAmount(newTask.getAmount());
        setExecuted(newTask.getExecuted());
        setReflectionType(newTask.getReflectionType());
        setSyncStatus(newTask.getSyncStatus());
        setDeleteFlag(newTask.getDeleteFlag());
        setFood(newTask.getFood());
        setMeal(newTask.getMeal());
        setUser(newTask.getUser());
        setSchedule(newTask.getSchedule());
        setLinks(newTask.getLinks());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Boolean getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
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

    public SyncStatusEx getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatusEx syncStatus) {
        this.syncStatus = syncStatus;
    }

    public FoodE getFood() {
        return food;
    }

    public void setFood(FoodE food) {
        this.food = food;
    }

    public MealE getMeal() {
        return meal;
    }

    public void setMeal(MealE meal) {
        this.meal = meal;
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }

    public ProgramScheduleE getSchedule() {
        return schedule;
    }

    public void setSchedule(ProgramScheduleE schedule) {
        this.schedule = schedule;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Collection<TaskAndOptionValueLink> getLinks() {
        return links;
    }

    public void setLinks(Collection<TaskAndOptionValueLink> links) {
        this.links = links;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }
}
