/*
 * Maps a recommendation row in the recommendations table with ORMLite: a recommendation id, a
 * name, text, a client comment, an executed flag, a date and a due date, a sync status, the owning
 * user and a lazily loaded collection of list items. The FIELD_ constants serve as column names.
 * update refreshes an existing object from another instance, copying its content fields while
 * keeping this row's own id, user and sync status.
 */
package com.quabetro.izdorov.model.entity.recommendations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.SyncStatus;

import java.util.Collection;
import java.util.Date;

@DatabaseTable(tableName = RecommendationsE.TABLE_NAME)
public class RecommendationsE {

    public final static String TABLE_NAME = "recommendations";

    public final static String FIELD_ID = "id";
    public final static String FIELD_NAME = "name";
    public final static String FIELD_USER = "user";
    public final static String FIELD_DATE = "date";
    public final static String FIELD_TEXT = "text";
    public final static String FIELD_CLIENT_COMMENT = "clientComment";
    public final static String FIELD_EXECUTED = "executed";
    public final static String FIELD_RECOMMENDATION_ID = "recommendationID";
    public final static String FIELD_DUE_DATE = "dueDate";
    public final static String FIELD_SYNC_STATUS = "syncStatus";
 

    /**
     * Generated by the database on insert, and null until the row is created.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    @DatabaseField(columnName = FIELD_NAME)
    private String name;

    /**
     * Separate from the generated id; update copies this value, but not id.
     */
    @DatabaseField(columnName = FIELD_RECOMMENDATION_ID)
    private Long recommendationID;

    /**
     * A Boolean object, so it may be null as well as true or false, and unboxing a null value
     * throws.
     */
    @DatabaseField(columnName = FIELD_EXECUTED)
    private Boolean executed;

    @DatabaseField(columnName = FIELD_CLIENT_COMMENT)
    private String clientComment;

    /**
     * No dataType is set, so ORMLite's default date mapping applies here and to dueDate, unlike
     * the DATE_STRING text columns used for schedules and comments.
     */
    @DatabaseField(columnName = FIELD_DATE)
    private Date date;

    @DatabaseField(columnName = FIELD_TEXT)
    private String text;

    @DatabaseField(columnName = FIELD_DUE_DATE)
    private Date dueDate;

    /**
     * No ENUM_STRING type is declared, so the enum uses ORMLite's default enum mapping; update
     * leaves this field as it is.
     */
    @DatabaseField(columnName = FIELD_SYNC_STATUS)
    private SyncStatus syncStatus;

    /**
     * Not loaded with the row: ORMLite fills it from recommendationListItem rows whose
     * recommenradion column holds this id, and queries them when the collection is iterated.
     */
    @ForeignCollectionField(eager = false)
    private Collection<RecommendationListItemE> listItems;

    @DatabaseField(columnName = FIELD_USER, foreign = true, foreignAutoRefresh = true)
    private UserE user;

    /**
     * ORMLite needs a no-argument constructor to build instances from rows.
     */
    public RecommendationsE() {}

    /**
     * Copies the recommendation id, name, client comment, text, executed flag, both dates and the
     * list-item collection reference. Afterwards both objects hold the same collection instance. A
     * null argument throws NullPointerException.
     */
    public void update(RecommendationsE newRecommendation){
        setRecommendationID(newRecommendation.getRecommendationID());
        setName(newRecommendation.getName());
        setClientComment(newRecommendation.getClientComment());
        setText(newRecommendation.getText());
        setExecuted(newRecommendation.getExecuted());
        setDate(newRecommendation.getDate());
        setDueDate(newRecommendation.getDueDate());
        setListItems(newRecommendation.getListItems());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }

    public Boolean getExecuted() {
        return executed;
    }

    public void setExecuted(Boolean executed) {
        this.executed = executed;
    }

    public Long getRecommendationID() {
        return recommendationID;
    }

    public void setRecommendationID(Long recommendationID) {
        this.recommendationID = recommendationID;
    }


    public String getClientComment() {
        return clientComment;
    }

    public void setClientComment(String clientComment) {
        this.clientComment = clientComment;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Collection<RecommendationListItemE> getListItems() {
        return listItems;
    }

    public void setListItems(Collection<RecommendationListItemE> listItems) {
        this.listItems = listItems;
    }
}
