/*
 * Maps one row of the local ORMLite "user" table, holding the account's identity and credentials,
 * profile data, a last-sync date per task category, counters, flags and a lazily loaded collection
 * of ModuleE rows. Values arrive in three ways: the constructors, initFromToken copying from a
 * TokenAuthenticationTO, and update copying profile fields from another UserE. getLastSyncDate
 * picks the sync-date field that matches a TaskType. The public column-name constants are the
 * names the annotations use, so queries that use them stay in line with the schema.
 */
package com.quabetro.izdorov.model.entity.other;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.dto.token.TokenAuthenticationTO;
import com.quabetro.izdorov.model.entity.ext.ModuleE;
import com.quabetro.izdorov.model.enums.GenderType;
import com.quabetro.izdorov.model.enums.SportActivityType;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.enums.UserType;
import com.quabetro.izdorov.utils.DateUtil;

import java.util.Collection;
import java.util.Date;

/**
 * The table name comes from TABLE_NAME, so queries built from that constant and the mapping cannot
 * drift apart.
 */
@DatabaseTable(tableName = UserE.TABLE_NAME)
public class UserE {

    public static final String TABLE_NAME = "user";
    public static final String FIELD_ID = "id";
    public static final String FIELD_LAST_ACTUAL_UPDATE_MOMENT = "lastActualUpdateMoment";
    public static final String FIELD_LAST_SMART_LOADING_DATE = "lastSmartLoadingDate";
    public static final String FIELD_LAST_REMINDER_DATE = "lastReminderDate";
    /**
     * Some column strings differ from the Java field names, such as isSMMetadataLoaded for
     * isSelfMeasurementMetadataLoaded and allSMSyncDate for allSelfMeasurementsSyncDate, so raw
     * queries must use these constants and not the field names.
     */
    public static final String FIELD_IS_PROFILE_SENDED = "isProfileSended";
    public static final String FIELD_IS_SELF_MEASUREMENT_METADATA_LOADED = "isSMMetadataLoaded";
    public static final String FIELD_MAX_TABS = "maxTabCount";
    public static final String FIELD_CHANGES_COUNT = "changesCount";
    public static final String FIELD_MESSAGES_COUNT = "messagesCount";
    public static final String FIELD_FROM_CHANGES_DATE = "fromChangesDate";

    public static final String FIELD_UID = "uid";
    public static final String FIELD_EXPERT_ID = "expertId";
    public static final String FIELD_USERNAME = "username";
    public static final String FIELD_PASSWORD = "password";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_EMAIL = "email";
    public static final String FIELD_ALL_ACTIONS_SYNC_DATE = "allActionsSyncDate";
    /**
     * The stored column is the string value, allMedicamentsSyncDate; the constant's name plays no
     * part in the schema.
     */
    public static final String FIELD_ALL_MEDICAMENTS_SYNC_UPDATE = "allMedicamentsSyncDate";
    public static final String FIELD_ALL_NUTRITIONS_SYNC_UPDATE = "allNutritionsSyncDate";
    public static final String FIELD_ALL_MEAL_TASKS_SYNC_DATE = "allMealTasksSyncDate";
    public static final String FIELD_ALL_RECOMMENDATIONS_SYNC_DATE = "allRecommendationsSyncDate";
    public static final String FIELD_ALL_LAB_ANALYSIS_SYNC_DATE = "allLabAnalysisSyncDate";
    public static final String FIELD_ALL_OTHER_EXAMINATIONS_SYNC_DATE = "allOtherExaminationsSyncDate";
    public static final String FIELD_ALL_SELF_MEASUREMENTS_SYNC_DATE = "allSMSyncDate";
    public static final String FIELD_USER_VOICE_SSO = "uservoiceSSO";
    public static final String FIELD_WORK_WITH_EXPERT = "workWithExpert";
    public static final String FIELD_CLIENT_CARD_DATA = "clientCardData";
    public static final String FIELD_EXPERT_CARD_DATA = "expertCardData";
    public static final String FIELD_GENDER = "gender";
    public static final String FIELD_BIRTHDATE= "birthdate";
    public static final String FIELD_WEIGHT = "weight";
    public static final String FIELD_HEIGHT = "height";
    public static final String FIELD_SPORT_ACTIVITY = "sportActivity";

    /**
     * The database assigns this key on insert, so it stays null on objects built in code until
     * they are saved; it is separate from uid, which comes from the server token.
     */
    @DatabaseField(generatedId = true, columnName = FIELD_ID)
    private Long id;

    /**
     * Holds the user id taken from TokenAuthenticationTO.getUserId in both token paths.
     */
    @DatabaseField(columnName = FIELD_UID)
    private Long uid;

    @DatabaseField(columnName = FIELD_EXPERT_ID)
    private Long expertId;

    @DatabaseField(canBeNull = true, columnName = FIELD_USERNAME)
    private String username;

    @DatabaseField(canBeNull = true, columnName = FIELD_PASSWORD)
    private String password;

    /**
     * ENUM_STRING stores the constant's name as text, so renaming a UserType constant leaves
     * existing rows unreadable as that value.
     */
    @DatabaseField(columnName = FIELD_TYPE, dataType = DataType.ENUM_STRING)
    private UserType type;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME)
    private String name;

    @DatabaseField(canBeNull = true, columnName = FIELD_EMAIL)
    private String email;

    /**
     * DATE_STRING saves the date as formatted text, not as a number, and every sync-date field
     * below uses the same format.
     */
    @DatabaseField(columnName = FIELD_ALL_ACTIONS_SYNC_DATE, dataType = DataType.DATE_STRING)
    private java.util.Date allActionsSyncDate;

    @DatabaseField(columnName = FIELD_ALL_MEDICAMENTS_SYNC_UPDATE, dataType = DataType.DATE_STRING)
    private java.util.Date allMedicamentsSyncDate;

    @DatabaseField(columnName = FIELD_ALL_MEAL_TASKS_SYNC_DATE, dataType = DataType.DATE_STRING)
    private Date allMealTasksSyncDate;

    @DatabaseField(columnName = FIELD_ALL_NUTRITIONS_SYNC_UPDATE, dataType = DataType.DATE_STRING)
    private Date allNutritionsSyncDate;

    @DatabaseField(columnName = FIELD_ALL_RECOMMENDATIONS_SYNC_DATE, dataType = DataType.DATE_STRING)
    private Date allRecommendationsSyncDate;

    @DatabaseField(columnName = FIELD_ALL_SELF_MEASUREMENTS_SYNC_DATE, dataType = DataType.DATE_STRING)
    private Date allSelfMeasurementsSyncDate;

    @DatabaseField(columnName = FIELD_ALL_OTHER_EXAMINATIONS_SYNC_DATE, dataType = DataType.DATE_STRING)
    private Date allOtherExaminationsSyncDate;

    @DatabaseField(columnName = FIELD_ALL_LAB_ANALYSIS_SYNC_DATE, dataType = DataType.DATE_STRING)
    private Date allLabAnalysisSyncDate;

    @DatabaseField(columnName = FIELD_USER_VOICE_SSO)
    private String uservoiceSSO;

    @DatabaseField(columnName = FIELD_CLIENT_CARD_DATA)
    private String clientCardData;

    @DatabaseField(columnName = FIELD_EXPERT_CARD_DATA)
    private String expertCardData;

    @DatabaseField(dataType = DataType.DATE_STRING, columnName = FIELD_LAST_ACTUAL_UPDATE_MOMENT)
    private Date lastActualUpdateMoment;

    @DatabaseField(dataType = DataType.DATE_STRING, columnName = FIELD_LAST_REMINDER_DATE)
    private Date lastReminderDate;

    /**
     * A primitive boolean starts false on new objects and is never null, unlike the boxed Long and
     * Double fields.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, columnName = FIELD_IS_PROFILE_SENDED)
    private boolean isProfileSended;

    @DatabaseField(dataType = DataType.BOOLEAN, columnName = FIELD_IS_SELF_MEASUREMENT_METADATA_LOADED)
    private boolean isSelfMeasurementMetadataLoaded;

    @DatabaseField(dataType = DataType.BOOLEAN, columnName = FIELD_WORK_WITH_EXPERT)
    private boolean workWithExpert;

    /**
     * The counters are boxed Long, so an unset value reads back as null, not 0; unboxing one
     * without a check throws NullPointerException.
     */
    @DatabaseField(columnName = FIELD_MAX_TABS)
    private Long maxTabCount;

    @DatabaseField(columnName = FIELD_CHANGES_COUNT)
    private Long changesCount;

    @DatabaseField(columnName = FIELD_MESSAGES_COUNT)
    private Long messagesCount;

    @DatabaseField(columnName = FIELD_FROM_CHANGES_DATE, dataType = DataType.DATE_STRING)
    private Date fromChangesDate;

    /**
     * No dataType is given, so the enum is stored with ORMLite's default handling for enum fields.
     */
    @DatabaseField(columnName = FIELD_GENDER)
    private GenderType gender;

    @DatabaseField(columnName = FIELD_BIRTHDATE, dataType = DataType.DATE_STRING)
    private Date birthdate;

    @DatabaseField(columnName = FIELD_WEIGHT)
    private Double weight;

    @DatabaseField(columnName = FIELD_HEIGHT)
    private Double height;

    @DatabaseField(columnName = FIELD_SPORT_ACTIVITY)
    private SportActivityType sportActivity;

    /**
     * With eager false, ORMLite fills this with a lazy collection that queries ModuleE rows as it
     * is iterated; ModuleE must carry a foreign field back to UserE for ORMLite to build it.
     */
    @ForeignCollectionField(eager = false)
    private Collection<ModuleE> modules;

    /**
     * ORMLite needs this no-argument constructor to create instances when it reads rows.
     */
    public UserE()
    {
    }

    /**
     * Sets only uid and name; every other field keeps its default, and id stays null until the
     * object is saved.
     */
    public UserE(Long uid, String name)
    {
        this.uid = uid;
        this.name = name;
    }

    /**
     * Builds a user that holds only login credentials; everything else is left unset.
     */
    public UserE(String username, String password)
    {
        this();
        this.username = username;
        this.password = password;
    }

    /**
     * Copies six identity fields from the token; a null token yields an object with only defaults.
     * Profile fields such as gender, height, weight, email, username, activity and birthdate are
     * not copied here; initFromToken fills those as well.
     */
    public UserE(TokenAuthenticationTO token)
    {
        this();
        if (token != null) {
            this.setUid(token.getUserId());
            this.setExpertId(token.getExpertId());
            this.setType(token.getUserType());
            this.setName(token.getDisplayName());
            this.setUservoiceSSO(token.getUvSso());
            this.setWorkWithExpert(token.isWorkWithExpert());
        }
    }

    /**
     * Overwrites the identity and profile fields of an existing instance from the token, including
     * with nulls the token returns. It leaves id, sync dates, counters, flags and modules
     * untouched, so a stored row keeps its sync bookkeeping. A null token does nothing.
     */
    public void initFromToken(TokenAuthenticationTO token)
    {
            if (token != null) {
                this.setUid(token.getUserId());
                this.setExpertId(token.getExpertId());
                this.setType(token.getUserType());
                this.setName(token.getDisplayName());
                this.setUservoiceSSO(token.getUvSso());
                this.setWorkWithExpert(token.isWorkWithExpert());
                this.setGender(token.getGender());
                this.setHeight(token.getHeight());
                this.setWeight(token.getWeight());
                this.setEmail(token.getEmail());
                this.setUsername(token.getUsername());
                // A null activity is passed on as code 0, so the SportActivityType chosen then is
                // whatever getSportActivityType returns for 0.
                this.setSportActivity(SportActivityType.getSportActivityType(token.getActivity() != null ? token.getActivity().intValue() : 0));
                // The raw birth date goes through DateUtil.initDate only when present; otherwise
                // birthdate becomes null and any earlier value is cleared.
                this.setBirthdate(token.getBirthDate() != null ? DateUtil.initDate(token.getBirthDate()) : null);
            }
    }

    /**
     * Copies profile, credential and expert fields from another instance, with nulls included, so
     * an empty source clears them here. id, uid, sync dates, counters, reminder and update
     * moments, the two loaded flags and modules stay as they are. A null argument throws
     * NullPointerException.
     */
    public void update(UserE user)
    {
        this.setEmail(user.getEmail());
        this.setGender(user.getGender());
        this.setSportActivity(user.getSportActivity());
        this.setHeight(user.getHeight());
        this.setWeight(user.getWeight());
        this.setBirthdate(user.getBirthdate());
        this.setExpertId(user.getExpertId());
        this.setType(user.getType());
        this.setName(user.getName());
        this.setUsername(user.getUsername());
        this.setPassword(user.getPassword());
        this.setUservoiceSSO(user.getUservoiceSSO());
        this.setWorkWithExpert(user.getWorkWithExpert());
        this.setClientCardData(user.getClientCardData());
        this.setExpertCardData(user.getExpertCardData());
    }

    /**
     * Returns the stored sync date for the category, or null when that field has never been set or
     * taskType has no case below. A null taskType throws NullPointerException, since Java's switch
     * on an enum dereferences its value. For example, kTaskTypeLabAnalysis returns
     * allLabAnalysisSyncDate.
     */
    public Date getLastSyncDate(TaskType taskType)
    {
        Date lastSyncDate = null;
        switch (taskType)
        {
            case kTaskTypeAction:
                lastSyncDate = this.allActionsSyncDate;
                break;
            case kTaskTypeMedication:
                lastSyncDate = this.allMedicamentsSyncDate;
                break;
            case kTaskTypeNutrition:
                lastSyncDate = this.allNutritionsSyncDate;
                break;
            case kTaskTypeRecommendation:
                lastSyncDate = this.allRecommendationsSyncDate;
                break;
            case kTaskTypeLabAnalysis:
                lastSyncDate = this.allLabAnalysisSyncDate;
                break;
            case kTaskTypeLabOtherTests:
                lastSyncDate = this.allOtherExaminationsSyncDate;
                break;
            case kTaskTypeSelfMeasurements:
                lastSyncDate = this.allSelfMeasurementsSyncDate;
                break;
        }
        return lastSyncDate;
    }

    /**
     * GETTERS & SETTERS
     */

    public Long getUid() {
        // Returns null until a constructor, initFromToken or setUid has set a value.
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getExpertId() {
        // Filled from the token's expert id and copied across by update.
        return expertId;
    }

    public void setExpertId(Long expertId) {
        this.expertId = expertId;
    }

    public UserType getType() {
        return type;
    }

    public void setType(UserType type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        // Set from the token in initFromToken and copied by update, but the token constructor
        // leaves it null.
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getExpertCardData() {
        return expertCardData;
    }

    public void setExpertCardData(String expertCardData) {
        this.expertCardData = expertCardData;
    }

    public Date getLastReminderDate() {
        return lastReminderDate;
    }

    public void setLastReminderDate(Date lastReminderDate) {
        this.lastReminderDate = lastReminderDate;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        // Returned just as stored, in the same text form the password constructor or update set.
        this.password = password;
    }

    public String getClientCardData() {
        return clientCardData;
    }

    public void setClientCardData(String clientCardData) {
        this.clientCardData = clientCardData;
    }

    public String getUservoiceSSO() {
        return uservoiceSSO;
    }

    public void setUservoiceSSO(String uservoiceSSO) {
        this.uservoiceSSO = uservoiceSSO;
    }

    public Date getLastActualUpdateMoment() {
        return lastActualUpdateMoment;
    }

    public void setLastActualUpdateMoment(Date lastActualUpdateMoment) {
        this.lastActualUpdateMoment = lastActualUpdateMoment;
    }

    public Long getId() {
        // Null before the first insert, since the database generates the key.
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The getter uses the get prefix, not is, and update reads it through this name.
     */
    public boolean getWorkWithExpert() {
        return workWithExpert;
    }

    public void setWorkWithExpert(boolean workWithExpert) {
        this.workWithExpert = workWithExpert;
    }

    public boolean getIsProfileSended() {
        // Starts false and no method in this class sets it except the setter.
        return isProfileSended;
    }

    public void setIsProfileSended(boolean isProfileSended) {
        this.isProfileSended = isProfileSended;
    }

    public Collection<ModuleE> getModules() {
        // Null on objects built in code until setModules is called; on rows read through ORMLite
        // it is the lazy collection, which touches the database when iterated.
        return modules;
    }

    public void setModules(Collection<ModuleE> modules) {
        this.modules = modules;
    }

    public boolean isSelfMeasurementMetadataLoaded() {
        // Backed by the isSMMetadataLoaded column and not changed by update or initFromToken.
        return isSelfMeasurementMetadataLoaded;
    }

    public void setSelfMeasurementMetadataLoaded(boolean selfMeasurementMetadataLoaded) {
        isSelfMeasurementMetadataLoaded = selfMeasurementMetadataLoaded;
    }

    public Date getAllActionsSyncDate() {
        return allActionsSyncDate;
    }

    public void setAllActionsSyncDate(Date allActionsSyncDate) {
        this.allActionsSyncDate = allActionsSyncDate;
    }

    public Date getAllMedicamentsSyncDate() {
        return allMedicamentsSyncDate;
    }

    public void setAllMedicamentsSyncDate(Date allMedicamentsSyncDate) {
        this.allMedicamentsSyncDate = allMedicamentsSyncDate;
    }

    public Date getAllMealTasksSyncDate() {
        return allMealTasksSyncDate;
    }

    public void setAllMealTasksSyncDate(Date allMealTasksSyncDate) {
        this.allMealTasksSyncDate = allMealTasksSyncDate;
    }

    public Date getAllRecommendationsSyncDate() {
        return allRecommendationsSyncDate;
    }

    public void setAllRecommendationsSyncDate(Date allRecommendationsSyncDate) {
        this.allRecommendationsSyncDate = allRecommendationsSyncDate;
    }

    public Date getAllSelfMeasurementsSyncDate() {
        return allSelfMeasurementsSyncDate;
    }

    public void setAllSelfMeasurementsSyncDate(Date allSelfMeasurementsSyncDate) {
        this.allSelfMeasurementsSyncDate = allSelfMeasurementsSyncDate;
    }

    public Date getAllOtherExaminationsSyncDate() {
        return allOtherExaminationsSyncDate;
    }

    public void setAllOtherExaminationsSyncDate(Date allOtherExaminationsSyncDate) {
        this.allOtherExaminationsSyncDate = allOtherExaminationsSyncDate;
    }

    public Date getAllLabAnalysisSyncDate() {
        return allLabAnalysisSyncDate;
    }

    public void setAllLabAnalysisSyncDate(Date allLabAnalysisSyncDate) {
        this.allLabAnalysisSyncDate = allLabAnalysisSyncDate;
    }

    public Date getAllNutritionsSyncDate() {
        return allNutritionsSyncDate;
    }

    public void setAllNutritionsSyncDate(Date allNutritionsSyncDate) {
        this.allNutritionsSyncDate = allNutritionsSyncDate;
    }

    public Long getMaxTabCount() {
        return maxTabCount;
    }

    public void setMaxTabCount(Long maxTabCount) {
        this.maxTabCount = maxTabCount;
    }

    public Long getChangesCount() {
        // Nullable, so read through a null check before doing arithmetic with it.
        return changesCount;
    }

    public void setChangesCount(Long changesCount) {
        this.changesCount = changesCount;
    }

    public Long getMessagesCount() {
        return messagesCount;
    }

    public void setMessagesCount(Long messagesCount) {
        this.messagesCount = messagesCount;
    }

    public Date getFromChangesDate() {
        return fromChangesDate;
    }

    public void setFromChangesDate(Date fromChangesDate) {
        this.fromChangesDate = fromChangesDate;
    }

    public GenderType getGender() {
        return gender;
    }

    public void setGender(GenderType gender) {
        this.gender = gender;
    }

    public Date getBirthdate() {
        // Parsed through DateUtil.initDate in initFromToken and stored as a date string.
        return birthdate;
    }

    public void setBirthdate(Date birthdate) {
        this.birthdate = birthdate;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public SportActivityType getSportActivity() {
        // Derived in initFromToken from the token's numeric activity code through
        // SportActivityType.getSportActivityType.
        return sportActivity;
    }

    public void setSportActivity(SportActivityType sportActivity) {
        this.sportActivity = sportActivity;
    }
}
