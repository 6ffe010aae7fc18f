/*
 * Keeps one shared model of app session, login and sync state, created lazily by getInstance and
 * handed to the application object. Many values follow one pattern: the setter writes the volatile
 * field and also saves it to preferences through HPController under a KEY_MODEL_ constant, and the
 * getter reloads the value from preferences when the field is null, logging a REINIT MODEL line.
 * Other values live only in memory: activity tracking, the timer, the notification receivers and
 * flags such as isNeeded. They are lost when restart or cleanUp drops the instance. init fills the
 * locale, server type, date, session token and receivers when the object is built, and
 * initDefaultValues resets the session and change-tracking values when asked.
 */
package com.quabetro.izdorov.app;

import android.content.Context;
import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.service.MedicamentNotificationBrodcastReciver;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DeviceUtils;

import java.util.Date;
import java.util.Locale;
import java.util.Timer;

/**
 * Класс, хранящий, общедоступные данные для последующего использования. Может существовать в единственном экземпляре.
 *
 */
@SuppressWarnings("static-access")
public class HPModel {

    /**
     * The string values, not the constant names, are the preference keys, so editing a value cuts
     * the app off from data already saved under the old key.
     */
    private static final String KEY_MODEL_USER_ID = "KEY_MODEL_USER_ID";
    private static final String KEY_MODEL_IS_HAVE_EXPERT = "KEY_MODEL_IS_HAVE_EXPERT";

    private static final String KEY_MODEL_TOKEN = "KEY_MODEL_TOKEN";
    private static final String KEY_MODEL_STATIC_CONTENT_URL = "KEY_MODEL_STATIC_CONTENT_URL";
    private static final String KEY_MODEL_SESSION_TOKEN = "KEY_MODEL_SESSION_TOKEN";
    private static final String KEY_MODEL_CHANGES_DATE_FROM = "KEY_MODEL_CHANGES_DATE_FROM";
    private static final String KEY_MODEL_CHANGES_DATE_TO = "KEY_MODEL_CHANGES_DATE_TO";
    private static final String KEY_MODEL_LAST_CHANGES_DATE_FROM = "KEY_MODEL_LAST_CHANGES_DATE_FROM";
    private static final String KEY_MODEL_IS_REMINDERS_READY = "KEY_MODEL_IS_REMINDERS_READY";
    private static final String KEY_MODEL_CURRENT_DATE = "KEY_MODEL_CURRENT_DATE";
    private static final String KEY_MODEL_IS_SHOW_NEW_CHANGES = "KEY_MODEL_IS_SHOW_NEW_CHANGES";
    private static final String KEY_MODEL_IS_NEW_CHANGES = "KEY_MODEL_IS_NEW_CHANGES";
    private static final String KEY_MODEL_IS_NEW_MESSAGES = "KEY_MODEL_IS_NEW_MESSAGES";
    private static final String KEY_MODEL_NEW_CHANGES_COUNT = "KEY_MODEL_NEW_CHANGES_COUNT";
    private static final String KEY_MODEL_NEW_MESSAGES_COUNT = "KEY_MODEL_NEW_MESSAGES_COUNT";
    private static final String KEY_MODEL_PASSWORD = "KEY_MODEL_PASSWORD";
    /**
     * Its stored key is KEY_USERNAME, without the MODEL_ part. Keep that value as it is, or
     * usernames saved earlier will no longer be found by getUsername.
     */
    private static final String KEY_MODEL_USERNAME = "KEY_USERNAME";
    private static final String KEY_MODEL_IS_USER_LOGIN_IN_ONLINE_MODE = "KEY_MODEL_IS_USER_LOGIN_IN_ONLINE_MODE";
    private static final String KEY_MODEL_IS_ONLINE_MODE = "KEY_MODEL_IS_ONLINE_MODE";
    private static final String KEY_MODEL_IS_SYNC_NOW = "KEY_MODEL_IS_SYNC_NOW";
    private static final String KEY_MODEL_UPDATE_SUCCESSFULL = "KEY_MODEL_UPDATE_SUCCESSFULL";
    private static final String KEY_MODEL_CHANGES_READ_DATE = "KEY_MODEL_CHANGES_READ_DATE";

    /**
     * Holds the single model. getInstance fills it, and restart and cleanUp clear it, after which
     * the next getInstance builds and initializes a fresh object.
     */
    private static HPModel instance = null;

    /**
     * These three receivers are built in init and can be replaced through their setters. They live
     * only in memory and are never written to preferences.
     */
    private volatile MedicamentNotificationBrodcastReciver morningNotify;
    private volatile MedicamentNotificationBrodcastReciver afternoonNotify;
    private volatile MedicamentNotificationBrodcastReciver eveningNotify;
    /**
     * locale and localeType are cached lookups that reInitLocale clears together.
     */
    private volatile LocaleType localeType;
    private volatile Locale locale;
    /**
     * Server type, read from HPController in init and read again by getEnv whenever the field is
     * null.
     */
    private volatile String env;
    private volatile Date currentDate;
    private volatile String staticContentUrl;
    private volatile String token;
    private volatile String sessionToken;
    private volatile String password;
    private volatile String username;
    /**
     * Kept only in memory, unlike sessionToken, which setSessionToken also saves.
     */
    private volatile String fakeSessionToken;
    private volatile Long userId;
    /**
     * Because this starts at false, isHaveExpert reads the preference only after
     * setIsHaveExpert(null) has cleared the field.
     */
    private volatile Boolean isHaveExpert = false;
    private volatile Boolean isOnlineMode;
    private volatile Boolean isSyncNow;
    /**
     * Starts at false, and setEditFlag turns null into false, so getEditFlag never returns null.
     * The flag is never saved to preferences.
     */
    private volatile Boolean editFlag = false;
    private volatile Boolean updateSuccessfull;
    private volatile Date changesDateFrom;
    private volatile Date changesDateTo;
    private volatile Date changesReadDate;
    private volatile Date lastChangesDateFrom;
    /**
     * Memory-only timestamp, taken when the model object is constructed and changed only through
     * setLastChangesDate.
     */
    private volatile Date lastChangesDate = new Date();
    private volatile Long newChangesCount;
    private volatile Long newMessagesCount;
    private volatile Boolean isShowNewChanges;
    private volatile Boolean isNewChanges;
    private volatile Boolean isNewMessages;
    private volatile Boolean isRemindersReady;
    /**
     * Memory-only counter. getLoggerRowCount returns null until setLoggerRowCount or
     * initDefaultValues has run, because init does not set it.
     */
    private volatile Long LoggerRowCount;
    /**
     * Null until the first read, when getIsNeeded sets it to true without touching preferences.
     */
    private volatile Boolean isNeeded;
    private volatile Boolean isUserLoginInOnlineMode;
    /**
     * Memory-only. getActivitiesCount reports 0 while this is null but leaves the field null.
     */
    private volatile Integer activitiesCount;
    /**
     * Holds whatever activity was last passed to setCurrentActivity. Nothing in this class clears
     * it.
     */
    private volatile BaseActivity currentActivity;
    private volatile Timer remindersMidnightTimer;
    /**
     * Defaults to true and is kept only in memory.
     */
    private volatile Boolean isInterruptSession = true;

    /**
     * Private, so instances come only from getInstance, which also runs init on them.
     */
    private HPModel() {
    }

    /**
     * Метод в единственном экземпляре инициализации объекта.
     *
     * @return - единственный объект класса HPModel.
     */
    public static HPModel getInstance() {
        // Runs on the first call, or on the first call after restart or cleanUp. It builds the
        // object, runs init so the locale, env, date, session token and receivers are set, and
        // then hands the object to the application.
        if (instance == null) {
            instance = new HPModel();
            instance.init();
            // Registration comes after init, so the application object receives a model that is
            // already initialized.
            HPApplication.getInstance().setModel(instance);
        }
        return instance;
    }

    /**
     * Сбрасывает единственный экземпляр модели.
     */
    public static HPModel restart() {
        // Only the static holder is cleared, so objects that callers already fetched keep their
        // old state. The cleared field is then returned, so the result is always null, and callers
        // must call getInstance to get a new model.
        instance = null;
        return instance;
    }

    /**
     * Resets the session and change-tracking values and saves each one through its setter. The
     * token, username, password and static content URL are not touched, so the stored credentials
     * survive this reset.
     */
    public synchronized void initDefaultValues() {
        // Uses an empty string rather than null, so getSessionToken returns it directly instead of
        // reloading the token stored in preferences.
        setSessionToken("");
        setIsSyncNow(false);
        setUpdateSuccessfull(true);
        setIsOnlineMode(false);
        setUserId(0L);
        setIsHaveExpert(false);
        setEditFlag(false);
        setCurrentDate(new Date());
        // Each of these date setters saves the moment of the call in milliseconds.
        setChangesDateFrom(new Date());
        setChangesDateTo(new Date());
        setLastChangesDateFrom(new Date());
        setNewChangesCount(0L);
        setNewMessagesCount(0L);
        setIsShowNewChanges(true);
        setIsNewChanges(false);
        setIsNewMessages(false);
        setIsRemindersReady(false);
        setIsUserLoginInOnlineMode(true);
        setLoggerRowCount(0L);
        setActivitiesCount(0);
        // Runs after setChangesDateFrom and overwrites the value it just saved with 0. The field
        // still holds the current time, but once the field is null again getChangesDateFrom finds
        // 0 and returns null. If this line ran before setChangesDateFrom, that effect would be
        // lost.
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_CHANGES_DATE_FROM, 0L);
    }

    /**
     * An instance method that clears only the static holder. This object's fields are left
     * untouched, and the next getInstance builds a new model.
     */
    public void cleanUp() {
        instance = null;
    }

    /**
     * Assigns fields directly rather than through setters, so nothing here is saved to
     * preferences. In particular, the device-derived session token replaces, in memory only, any
     * token stored under KEY_MODEL_SESSION_TOKEN until setSessionToken is called.
     */
    public synchronized void init() {
        // getLocale fills the field itself when it is null, so this assignment stores the value
        // that is already cached.
        this.locale = getLocale();
        this.env = HPController.getServerType();
        this.currentDate = new Date();
        this.sessionToken = DeviceUtils.getUniqDeviceUserSessionToker();
        this.morningNotify = new MedicamentNotificationBrodcastReciver();
        this.afternoonNotify = new MedicamentNotificationBrodcastReciver();
        this.eveningNotify = new MedicamentNotificationBrodcastReciver();
    }

    /**
     * @return the userId
     */
    public synchronized Long getUserId() {
        // The lazy reload shared by most getters works like this: a null field means the value was
        // not set in this instance, so it is read from preferences and cached, and the REINIT log
        // line marks that reload.
        if (this.userId == null) {
            this.userId = HPController.getPreferenceLong(Context.MODE_PRIVATE, KEY_MODEL_USER_ID);
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! userId=" + this.userId);
        }
        return this.userId;
    }

    /**
     * @param userId the userId to set
     */
    public synchronized void setUserId(Long userId) {
        this.userId = userId;
        // Every write also goes to preferences, so the value outlives restart and is what
        // getUserId loads into a fresh instance.
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_USER_ID, userId);
    }

    /**
     * @return the isHaveExpert
     */
    public synchronized Boolean isHaveExpert() {
        if (this.isHaveExpert == null) {
            this.isHaveExpert = HPController.getPreferenceBoolean(Context.MODE_PRIVATE, KEY_MODEL_IS_HAVE_EXPERT);
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! isHaveExpert=" + this.isHaveExpert);
        }
        return this.isHaveExpert;
    }

    /**
     * @param isHaveExpert the isHaveExpert to set
     */
    public synchronized void setIsHaveExpert(Boolean isHaveExpert) {
        this.isHaveExpert = isHaveExpert;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_IS_HAVE_EXPERT, isHaveExpert);
    }

    /**
     * @return the token
     */
    public synchronized String getToken() {
        if (this.token == null) {
            this.token = HPController.getPreferenceString(Context.MODE_PRIVATE, KEY_MODEL_TOKEN);
            // Token, session token and password reloads log only *** instead of the loaded text.
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! token=***");
        }
        return this.token;
    }

    /**
     * @param token the token to set
     */
    public synchronized void setToken(String token) {
        this.token = token;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_TOKEN, token);
    }

    /**
     * Caches HPController's locale on first use. reInitLocale clears it to force a fresh lookup.
     */
    public synchronized Locale getLocale() {
        if (this.locale == null) {
            this.locale = HPController.getLocale();
        }
        return this.locale;
    }

    public synchronized LocaleType getLocaleType() {
        // getLanguage has already passed the locale through LocaleType, so the type is looked up
        // from a language that LocaleType itself produced.
        if (this.localeType == null) {
            // The locale type is cached on first use and cleared by reInitLocale, so it follows
            // the locale that is current when it is next requested.
            this.localeType = LocaleType.getLocaleType(getLanguage());
        }
        return this.localeType;
    }

    /**
     * Clears both locale caches. The locale is fetched again at once, while localeType waits until
     * the next getLocaleType call.
     */
    public synchronized void reInitLocale() {
        this.locale = null;
        this.localeType = null;
        this.getLocale();
    }

    /**
     * @return the language
     */
    public synchronized String getLanguage() {
        // Returns the language of the LocaleType matched for the raw locale language, not the raw
        // language code itself.
        LocaleType lt = LocaleType.getLocaleType(getLocale().getLanguage());
        return lt.getLanguage();
    }

    /**
     * @return the env
     */
    public synchronized String getEnv() {
        // init normally sets env, so this reload runs only if the server type came back null at
        // that time.
        if (this.env == null) {
            this.env = HPController.getServerType();
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! env=" + this.env);
        }
        return env;
    }

    /**
     * @return the currentDate
     */
    public synchronized Date getCurrentDate() {
        // Unlike the other getters, this one does not read KEY_MODEL_CURRENT_DATE back. It
        // rebuilds the date from the present moment through DateUtil.initDate.
        if (this.currentDate == null) {
            this.currentDate = DateUtil.initDate(new Date());
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! currentDate=" + DateUtil.formatDate(this.currentDate, R.string.format_time_type1));
        }
        return this.currentDate;
    }

    /**
     * @param currentDate the currentDate to set
     */
    public synchronized void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
        // A null date clears the field but leaves the stored value unchanged. The other date
        // setters behave the same way.
        if (currentDate != null) {
            HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_CURRENT_DATE, currentDate.getTime());
        }
    }

    public synchronized String getStaticContentUrl() {
        if (this.staticContentUrl == null) {
            this.staticContentUrl = HPController.getPreferenceString(Context.MODE_PRIVATE, KEY_MODEL_STATIC_CONTENT_URL);
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! staticContentUrl=" + this.staticContentUrl);
        }
        return staticContentUrl;
    }

    public synchronized void setStaticContentUrl(String staticContentUrl) {
        this.staticContentUrl = staticContentUrl;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_STATIC_CONTENT_URL, staticContentUrl);
    }

    /**
     * @return the isOnlineMode
     */
    public synchronized Boolean getIsOnlineMode() {
        // Reloaded from preferences only when the field is null, for example after
        // setIsOnlineMode(null). initDefaultValues sets it to false.
        if (this.isOnlineMode == null) {
            this.isOnlineMode = HPController.getPreferenceBoolean(Context.MODE_PRIVATE, KEY_MODEL_IS_ONLINE_MODE);
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! isOnlineMode=" + this.isOnlineMode);
        }
        return this.isOnlineMode;
    }

    /**
     * @param isOnlineMode the isOnlineMode to set
     */
    public synchronized void setIsOnlineMode(Boolean isOnlineMode) {
        this.isOnlineMode = isOnlineMode;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_IS_ONLINE_MODE, isOnlineMode);
    }

    /**
     * @return the isSyncNow
     */
    public synchronized Boolean getIsSyncNow() {
        if (this.isSyncNow == null) {
            this.isSyncNow = HPController.getPreferenceBoolean(Context.MODE_PRIVATE, KEY_MODEL_IS_SYNC_NOW);
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! isSyncNow=" + this.isSyncNow);
        }
        return this.isSyncNow;
    }

    /**
     * @param isSyncNow the isSyncNow to set
     */
    public synchronized void setIsSyncNow(Boolean isSyncNow) {
        this.isSyncNow = isSyncNow;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_IS_SYNC_NOW, isSyncNow);
    }

    /**
     * @return the editFlag
     */
    public synchronized Boolean getEditFlag() {
        return editFlag;
    }

    /**
     * @param editFlag the editFlag to set
     */
    public synchronized void setEditFlag(Boolean editFlag) {
        // Null is turned into false before it is stored, which keeps getEditFlag free of nulls.
        // This flag is not saved.
        if (editFlag == null) {
            editFlag = false;
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! editFlag=" + editFlag);
        }
        this.editFlag = editFlag;
    }

    /**
     * @return the newChangesCount
     */
    public synchronized Long getNewChangesCount() {
        // The count is reloaded from preferences after setNewChangesCount(null). initDefaultValues
        // resets it to 0.
        if (this.newChangesCount == null) {
            this.newChangesCount = HPController.getPreferenceLong(Context.MODE_PRIVATE, KEY_MODEL_NEW_CHANGES_COUNT);
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! newChangesCount=" + this.newChangesCount);
        }
        return newChangesCount;
    }

    /**
     * @param newChangesCount the newChangesCount to set
     */
    public synchronized void setNewChangesCount(Long newChangesCount) {
        this.newChangesCount = newChangesCount;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_NEW_CHANGES_COUNT, newChangesCount);
    }

    /**
     * @return the newMessagesCount
     */
    public synchronized Long getNewMessagesCount() {
        if (this.newMessagesCount == null) {
            this.newMessagesCount = HPController.getPreferenceLong(Context.MODE_PRIVATE, KEY_MODEL_NEW_MESSAGES_COUNT);
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! newMessagesCount=" + this.newMessagesCount);
        }
        return newMessagesCount;
    }

    /**
     * @param newMessagesCount the newMessagesCount to set
     */
    public synchronized void setNewMessagesCount(Long newMessagesCount) {
        this.newMessagesCount = newMessagesCount;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_NEW_MESSAGES_COUNT, newMessagesCount);
    }

    /**
     * @return the isNewChanges
     */
    public synchronized Boolean getIsNewChanges() {
        if (this.isNewChanges == null) {
            this.isNewChanges = HPController.getPreferenceBoolean(Context.MODE_PRIVATE, KEY_MODEL_IS_NEW_CHANGES);
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! isNewChanges=" + this.isNewChanges);
        }
        return isNewChanges;
    }

    /**
     * @param isNewChanges the isNewChanges to set
     */
    public synchronized void setIsNewChanges(Boolean isNewChanges) {
        this.isNewChanges = isNewChanges;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_IS_NEW_CHANGES, isNewChanges);
    }

    /**
     * @return the isNewMessages
     */
    public synchronized Boolean getIsNewMessages() {
        if (this.isNewMessages == null) {
            this.isNewMessages = HPController.getPreferenceBoolean(Context.MODE_PRIVATE, KEY_MODEL_IS_NEW_MESSAGES);
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! isNewMessages=" + this.isNewMessages);
        }
        return isNewMessages;
    }

    /**
     * @param isNewMessages the isNewMessages to set
     */
    public synchronized void setIsNewMessages(Boolean isNewMessages) {
        this.isNewMessages = isNewMessages;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_IS_NEW_MESSAGES, isNewMessages);
    }

    /**
     * @return the sessionToken
     */
    public synchronized String getSessionToken() {
        // init usually fills the session token from DeviceUtils, so this reload runs only after
        // setSessionToken(null), or if DeviceUtils returned null.
        if (this.sessionToken == null) {
            this.sessionToken = HPController.getPreferenceString(Context.MODE_PRIVATE, KEY_MODEL_SESSION_TOKEN);
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! sessionToken=***");
        }
        return this.sessionToken;
    }

    /**
     * @param sessionToken the sessionToken to set
     */
    public synchronized void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_SESSION_TOKEN, sessionToken);
    }

    /**
     * @return the changesDateFrom
     */
    public synchronized Date getChangesDateFrom() {
        // A stored 0 means there is no start date. The method then returns null and leaves the
        // field null, so every later call reads preferences again until a date is set.
        // initDefaultValues stores that 0.
        if (this.changesDateFrom == null) {
            long timeMoment = HPController.getPreferenceLong(Context.MODE_PRIVATE, KEY_MODEL_CHANGES_DATE_FROM);
            if (timeMoment == 0) {
                return null;
            }
            this.changesDateFrom = new Date(timeMoment);
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! changesDateFrom=" + DateUtil.formatDate(this.changesDateFrom, R.string.format_time_type1));
        }
        return changesDateFrom;
    }

    /**
     * @param changesDateFrom the changesDateFrom to set
     */
    public synchronized void setChangesDateFrom(Date changesDateFrom) {
        // Null clears the field without touching the stored milliseconds, so the next get reloads
        // the previous date, or returns null if 0 is stored.
        this.changesDateFrom = changesDateFrom;
        if (changesDateFrom != null) {
            HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_CHANGES_DATE_FROM, changesDateFrom.getTime());
        }
    }

    /**
     * @return the updateSuccessfull
     */
    public synchronized Boolean getUpdateSuccessfull() {
        if (this.updateSuccessfull == null) {
            this.updateSuccessfull = HPController.getPreferenceBoolean(Context.MODE_PRIVATE, KEY_MODEL_UPDATE_SUCCESSFULL);
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! updateSuccessfull=" + this.updateSuccessfull);
        }
        return updateSuccessfull;
    }

    /**
     * @param updateSuccessfull the updateSuccessfull to set
     */
    public synchronized void setUpdateSuccessfull(Boolean updateSuccessfull) {
        this.updateSuccessfull = updateSuccessfull;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_UPDATE_SUCCESSFULL, updateSuccessfull);
    }

    /**
     * @return the changesDateTo
     */
    public synchronized Date getChangesDateTo() {
        if (this.changesDateTo == null) {
            // Unlike changesDateFrom, a stored 0 here becomes new Date(0), the epoch, and is
            // cached.
            this.changesDateTo = new Date(HPController.getPreferenceLong(Context.MODE_PRIVATE, KEY_MODEL_CHANGES_DATE_TO));
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! changesDateTo=" + DateUtil.formatDate(this.changesDateTo, R.string.format_time_type1));
        }
        return changesDateTo;
    }

    /**
     * @param changesDateTo the changesDateTo to set
     */
    public synchronized void setChangesDateTo(Date changesDateTo) {
        this.changesDateTo = changesDateTo;
        if (changesDateTo != null) {
            HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_CHANGES_DATE_TO, changesDateTo.getTime());
        }
    }

    /**
     * @return the lastChangesDateFrom
     */
    public Date getLastChangesDateFrom() {
        // Reloads the same way as changesDateTo: a stored 0 becomes new Date(0) and is cached in
        // the field.
        if (this.lastChangesDateFrom == null) {
            this.lastChangesDateFrom = new Date(HPController.getPreferenceLong(Context.MODE_PRIVATE, KEY_MODEL_LAST_CHANGES_DATE_FROM));
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! lastChangesDateFrom=" + DateUtil.formatDate(this.lastChangesDateFrom, R.string.format_time_type1));
        }
        return this.lastChangesDateFrom;
    }

    /**
     * @param lastChangesDateFrom the lastChangesDateFrom to set
     */
    public void setLastChangesDateFrom(Date lastChangesDateFrom) {
        this.lastChangesDateFrom = lastChangesDateFrom;
        if (lastChangesDateFrom != null) {
            HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_LAST_CHANGES_DATE_FROM, lastChangesDateFrom.getTime());
        }
    }

    /**
     * @return the isRemindersReady
     */
    public synchronized Boolean getIsRemindersReady() {
        // Reloaded from preferences when the field is null. initDefaultValues sets it to false.
        if (this.isRemindersReady == null) {
            this.isRemindersReady = HPController.getPreferenceBoolean(Context.MODE_PRIVATE, KEY_MODEL_IS_REMINDERS_READY);
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! isRemindersReady=" + this.isRemindersReady);
        }
        return isRemindersReady;
    }

    /**
     * @param isRemindersReady the isRemindersReady to set
     */
    public synchronized void setIsRemindersReady(Boolean isRemindersReady) {
        this.isRemindersReady = isRemindersReady;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_IS_REMINDERS_READY, isRemindersReady);
    }

    /**
     * @return the LoggerRowCount
     */
    public synchronized Long getLoggerRowCount() {
        // Returns the memory-only counter as it is, including null before any setter has run.
        return LoggerRowCount;
    }

    /**
     * @param logRowCount the LoggerRowCount to set
     */
    public synchronized void setLoggerRowCount(Long logRowCount) {
        LoggerRowCount = logRowCount;
    }

    /**
     * @return the username
     */
    public String getUsername() {
        // Reloads the saved username when the field is null. Until that happens,
        // isUserNameOrPasswordEmpty still treats the username as missing.
        if (this.username == null) {
            this.username = HPController.getPreferenceString(Context.MODE_PRIVATE, KEY_MODEL_USERNAME);
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! username=" + this.username);
        }
        return username;
    }

    /**
     * @param username the username to set
     */
    public void setUsername(String username) {
        this.username = username;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_USERNAME, username);
    }

    /**
     * @return the password
     */
    public String getPassword() {
        // The saved password is reloaded like the other values and is logged only as ***.
        if (this.password == null) {
            this.password = HPController.getPreferenceString(Context.MODE_PRIVATE, KEY_MODEL_PASSWORD);
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! password=***");
        }
        return password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_PASSWORD, password);
    }

    /**
     * @return the showNewChanges
     */
    public Boolean getIsShowNewChanges() {
        if (this.isShowNewChanges == null) {
            this.isShowNewChanges = HPController.getPreferenceBoolean(Context.MODE_PRIVATE, KEY_MODEL_IS_SHOW_NEW_CHANGES);
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! isShowNewChanges=" + this.isShowNewChanges);
        }
        return isShowNewChanges;
    }

    /**
     * @param showNewChanges the showNewChanges to set
     */
    public void setIsShowNewChanges(Boolean showNewChanges) {
        this.isShowNewChanges = showNewChanges;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_IS_SHOW_NEW_CHANGES, showNewChanges);
    }

    /**
     * @return the isNeeded
     */
    public synchronized Boolean getIsNeeded() {
        // Defaults to true on the first read. Nothing is read from or written to preferences for
        // this flag.
        if (this.isNeeded == null) {
            this.isNeeded = true;
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! isNeeded=" + this.isNeeded);
        }
        return isNeeded;
    }

    /**
     * @param isNeeded the isNeeded to set
     */
    public synchronized void setIsNeeded(Boolean isNeeded) {
        this.isNeeded = isNeeded;
    }

    /**
     * @return the isUserLoginInOnlineMode
     */
    public synchronized Boolean getIsUserLoginInOnlineMode() {
        if (this.isUserLoginInOnlineMode == null) {
            this.isUserLoginInOnlineMode = HPController.getPreferenceBoolean(Context.MODE_PRIVATE, KEY_MODEL_IS_USER_LOGIN_IN_ONLINE_MODE);
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! isUserLoginInOnlineMode=" + this.isUserLoginInOnlineMode);
        }
        return isUserLoginInOnlineMode;
    }

    /**
     * @param isUserLoginInOnlineMode the isUserLoginInOnlineMode to set
     */
    public synchronized void setIsUserLoginInOnlineMode(Boolean isUserLoginInOnlineMode) {
        this.isUserLoginInOnlineMode = isUserLoginInOnlineMode;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_IS_USER_LOGIN_IN_ONLINE_MODE, isUserLoginInOnlineMode);
    }

    /**
     * @return the activitiesCount
     */
    public synchronized Integer getActivitiesCount() {
        // Returns 0 without storing it, so the field stays null and this log line repeats on each
        // call until setActivitiesCount runs.
        if (this.activitiesCount == null) {
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! activitiesCount=0");
            return 0;
        }
        return activitiesCount;
    }

    /**
     * @param activitiesCount the activitiesCount to set
     */
    public synchronized void setActivitiesCount(Integer activitiesCount) {
        this.activitiesCount = activitiesCount;
    }

    /**
     * @return the currentActivity
     */
    public BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * @param currentActivity the currentActivity to set
     */
    public void setCurrentActivity(BaseActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * @return the changesReadDate
     */
    public Date getChangesReadDate() {
        // If the stored value is 0, the result is new Date(0), and it is cached from then on.
        if (this.changesReadDate == null) {
            this.changesReadDate = new Date(HPController.getPreferenceLong(Context.MODE_PRIVATE, KEY_MODEL_CHANGES_READ_DATE));
            Log.i(getClass().getSimpleName(), "REINIT MODEL!!! changesReadDate=" + DateUtil.formatDate(this.changesReadDate, R.string.format_time_type1));
        }
        return this.changesReadDate;
    }

    /**
     * @param changesReadDate the changesReadDate to set
     */
    public void setChangesReadDate(Date changesReadDate) {
        this.changesReadDate = changesReadDate;
        if (changesReadDate != null) {
            HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_CHANGES_READ_DATE, changesReadDate.getTime());
        }
    }

    /**
     * @return the remindersMidnightTimer
     */
    public Timer getRemindersMidnightTimer() {
        // A plain holder. This class neither creates nor cancels the timer.
        return remindersMidnightTimer;
    }

    /**
     * @param remindersMidnightTimer the remindersMidnightTimer to set
     */
    public void setRemindersMidnightTimer(Timer remindersMidnightTimer) {
        this.remindersMidnightTimer = remindersMidnightTimer;
    }

    /**
     * @return the fakeSessionToken
     */
    public synchronized String getFakeSessionToken() {
        // Memory-only, and null until setFakeSessionToken is called. restart loses it.
        return fakeSessionToken;
    }

    /**
     * @param fakeSessionToken the fakeSessionToken to set
     */
    public synchronized void setFakeSessionToken(String fakeSessionToken) {
        this.fakeSessionToken = fakeSessionToken;
    }

    public boolean isUserNameOrPasswordEmpty() {
        // Reads the fields directly rather than through the getters, so a value saved in
        // preferences but not yet loaded into this instance counts as missing. Call getUsername
        // and getPassword first if stored credentials should count. Empty strings count as
        // present, because only null is checked.
        return username == null || password == null;
    }

    /**
     * @return the morningNotify
     */
    public synchronized MedicamentNotificationBrodcastReciver getMorningNotify() {
        // Returns the receiver made in init unless a setter has replaced it.
        return morningNotify;
    }

    /**
     * @param morningNotify the morningNotify to set
     */
    public synchronized void setMorningNotify(MedicamentNotificationBrodcastReciver morningNotify) {
        this.morningNotify = morningNotify;
    }

    /**
     * @return the afternoonNotify
     */
    public synchronized MedicamentNotificationBrodcastReciver getAfternoonNotify() {
        return afternoonNotify;
    }

    /**
     * @param afternoonNotify the afternoonNotify to set
     */
    public synchronized void setAfternoonNotify(MedicamentNotificationBrodcastReciver afternoonNotify) {
        this.afternoonNotify = afternoonNotify;
    }

    /**
     * @return the eveningNotify
     */
    public synchronized MedicamentNotificationBrodcastReciver getEveningNotify() {
        return eveningNotify;
    }

    /**
     * @param eveningNotify the eveningNotify to set
     */
    public synchronized void setEveningNotify(MedicamentNotificationBrodcastReciver eveningNotify) {
        this.eveningNotify = eveningNotify;
    }

    /**
     * @return the lastChangesDate
     */
    public synchronized Date getLastChangesDate() {
        // Returns the timestamp taken when the model was constructed, unless setLastChangesDate
        // has changed it.
        return lastChangesDate;
    }

    /**
     * @param lastChangesDate the lastChangesDate to set
     */
    public synchronized void setLastChangesDate(Date lastChangesDate) {
        this.lastChangesDate = lastChangesDate;
    }

    /**
     * @return the isInterruptSession
     */
    public synchronized Boolean getIsInterruptSession() {
        // Returns true until a setter changes it, and returns null if null was set.
        return isInterruptSession;
    }

    /**
     * @param isInterruptSession the isInterruptSession to set
     */
    public synchronized void setIsInterruptSession(Boolean isInterruptSession) {
        this.isInterruptSession = isInterruptSession;
    }
}
