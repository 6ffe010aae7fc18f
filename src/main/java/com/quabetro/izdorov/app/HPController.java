/*
 * Static entry points that tie together login, the local database, the background sync queue and
 * medication reminders. A login path (online, offline or a locally created user) fills the shared
 * HPModel session state, prepares user modules and devices, then queues sync jobs on SyncManager.
 * Screen actions for actions, medications, nutrition, self-measurements, lab tests and other
 * examinations read the current selection and period settings from HPRuntimeModel. They write
 * entities through the DAOs, queue the matching upload job and raise refresh flags that the UI
 * reads. The remaining helpers cover preferences, server URLs, push registration, alarm time
 * maths, unit conversion, Base64 text and locale.
 */
package com.quabetro.izdorov.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gcm.GCMRegistrar;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ImageManager;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.businesscard.BusinessCardClientTO;
import com.quabetro.izdorov.model.dto.businesscard.BusinessCardExpertTO;
import com.quabetro.izdorov.model.dto.token.TokenAuthenticationRequestTO;
import com.quabetro.izdorov.model.dto.token.TokenAuthenticationTO;
import com.quabetro.izdorov.model.dto.user.UserIdShortTO;
import com.quabetro.izdorov.model.entity.ext.ModuleE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisValueE;
import com.quabetro.izdorov.model.entity.labanalysis.LabTestDataForAddOrEdit;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.other.DeviceE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationBitmap;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionValueE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.model.enums.DayTimeReminderType;
import com.quabetro.izdorov.model.enums.DialogType;
import com.quabetro.izdorov.model.enums.Gender;
import com.quabetro.izdorov.model.enums.GenderType;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.model.enums.LabAnalysisType;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.enums.PeriodUnit;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.enums.WeekDay;
import com.quabetro.izdorov.persistence.dao.DeviceEDao;
import com.quabetro.izdorov.persistence.dao.ModuleEDao;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.SyncInfoEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.actions.UserActionEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisGroupEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.MealTaskEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationFileEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMParameterEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMUserParameterEDao;
import com.quabetro.izdorov.service.FileManagerService;
import com.quabetro.izdorov.service.MedicamentNotificationBrodcastReciver;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.delete.other.DeleteUnsyncOtherEaminationDataJob;
import com.quabetro.izdorov.sync.job.delete.other.DeleteUnsyncOtherExaminationFilesJob;
import com.quabetro.izdorov.sync.job.post.UploadImageJob;
import com.quabetro.izdorov.sync.job.post.analysis.PostCreateOrUpdateUnsyncUserLabAnalysisJob;
import com.quabetro.izdorov.sync.job.post.medicaments.PostCreateUnsyncMedicamentEntryJob;
import com.quabetro.izdorov.sync.job.post.medicaments.PostCreateUnsyncMedicamentJob;
import com.quabetro.izdorov.sync.job.post.nutritions.PostCreateUnsyncMealTasksJob;
import com.quabetro.izdorov.sync.job.post.other.PostCreateOrUpdateUnsyncOtherExaminationDataJob;
import com.quabetro.izdorov.sync.job.post.selfmeasurement.PostCreateOrUpdateUnsyncSMUserParametersJob;
import com.quabetro.izdorov.sync.job.post.selfmeasurement.PostCreateOrUpdateUnsyncSMValuesAndCommentsJob;
import com.quabetro.izdorov.sync.job.sync.GetSystemConfigurationJob;
import com.quabetro.izdorov.sync.job.sync.changes.GetChangesJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncLabAnalysisDataJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncMedicamentDataJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncOtherExaminationsDataJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncSelfMeasurementDataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncLabAnalysisMetadataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncMedicamentMetaDataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncMedicamentShopIdDataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncOtherExaminationsMetadataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncSelfMeasurementMeatadataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncSelfMeasurementParamMetadataJob;
import com.quabetro.izdorov.utils.AppUtils;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DeviceUtils;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.ModuleUtils;
import com.quabetro.izdorov.utils.file.ClassUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.acra.ErrorReporter;
import org.json.JSONException;

public class HPController {

    /**
     * Runs the online login and is synchronized on the class, so it never overlaps createUser. The
     * session is set offline first and switched online only after the server returns a token, so a
     * failure before that point leaves offline mode in place. The user id, modules and preferences
     * are stored before any sync job is queued.
     */
    public static synchronized void authenticate(String username, String password) throws InternetMissingConnectionException, ServerConnectionException,
            HttpResponceException, DatabaseException {
        // The generated session token is stored twice. updateCGCMTokenOnServer later generates a
        // new one and compares it with this stored copy to decide whether to re-authenticate.
        String sessionToken = DeviceUtils.getUniqDeviceUserSessionToker();
        HPModel.getInstance().setSessionToken(sessionToken);
        HPModel.getInstance().setFakeSessionToken(sessionToken);
        HPModel.getInstance().setIsOnlineMode(false);

        try{
            TokenAuthenticationTO token = ServerServiceManager.getInstance().getAuthorizationService().authenticate(username, password,
                    TokenAuthenticationRequestTO.getDefault());

            // A null response is reported as a connection failure, so callers handle an
            // unreachable server and an empty reply through one exception type.
            if (token == null) {
                throw new ServerConnectionException();
            }

            // The username returned by the server, not the one typed in, becomes the stored
            // username; the typed password is kept as entered.
            String _username = token.getUsername();

            UserE _user = new UserE(_username, password);

            HPModel.getInstance().setUsername(_username);
            HPModel.getInstance().setPassword(password);

            // A newly built user has no changes start date yet, so it is stamped with the current
            // moment before the merge below writes the full record.
            if (_user.getFromChangesDate() == null) {
                _user.setFromChangesDate(new Date());
                UserEDao.update(_user);
            }

            HPModel.getInstance().setIsOnlineMode(true);
            HPModel.getInstance().setToken(token.getToken());
            HPModel.getInstance().setStaticContentUrl(token.getStaticDataBaseUrl());
            // Token fields and both business card strings are set before the merge, so one write
            // stores them. Either card may be null, because getUserInfo and getExpertInfo return
            // null instead of throwing.
            _user.initFromToken(token);
            _user.setClientCardData(getUserInfo(_user.getUid()));
            _user.setExpertCardData(getExpertInfo(_user.getExpertId()));

            // merge returns the stored row, and that row's local id becomes the session's user id.
            _user = UserEDao.merge(_user);

            HPModel.getInstance().setUserId(_user.getId());

            // The changes window is reset: the start is cleared and the end becomes a new Date
            // built from the user's last actual update moment, so later edits through the model do
            // not touch the entity's own Date object.
            HPModel.getInstance().setChangesDateFrom(null);
            if (_user.getLastActualUpdateMoment() != null) {
                HPModel.getInstance().setChangesDateTo(new Date(_user.getLastActualUpdateMoment().getTime()));
            }

            // User modules are rebuilt when none exist for this user or when the restart flag
            // preference is not true. After one rebuild the flag is true, so later logins skip it
            // as long as modules exist.
            if (!ModuleEDao.isUserModulesCreate(_user) || !HPController.getPreferenceBoolean(Context.MODE_PRIVATE, Constants.KEY_RESTART_MODULES)) {
                ModuleEDao.createUserModules(_user);
                HPController.savePreference(Context.MODE_PRIVATE, Constants.KEY_RESTART_MODULES, true);
            }

            HPController.initModules();

            HPController.savePreference(Context.MODE_PRIVATE, "userUID", _user.getUid());
            HPController.savePreference(Context.MODE_PRIVATE, "userID", _user.getId());

            // Device rows are seeded only when the DAO returns null or an empty list, so repeated
            // logins do not add them again.
            List<DeviceE> devices = DeviceEDao.getAllSMDevices();
            if(devices == null || (devices != null && devices.size() == 0)){
                createAllDevices();
            }

            // Upload and delete jobs for local edits go in at HIGH priority, ahead of the metadata
            // and data pulls, which are queued at LOW priority.
            initStartUpJobs();
            syncAllMetadata();
            syncAllData();

            if (needSyncronizeMedication()) {
                SyncManager.getInstance().addJob(new SyncMedicamentDataJob(), Priority.LOW);
            }

            // Reminders are scheduled once the login state is in place; the session flags below
            // then mark the session as live with one activity counted.
            initMedicamentNotifications(HPApplication.getInstance().getApplicationContext());

            HPModel.getInstance().setIsUserLoginInOnlineMode(true);
            HPModel.getInstance().setIsInterruptSession(false);
            HPModel.getInstance().setActivitiesCount(1);

        }catch (ServerConnectionException e) {
            throw e;
        } catch (HttpResponceException e) {
            DialogUtils.createErrorDialog(HPModel.getInstance().getCurrentActivity(),
                    HPApplication.getInstance().getResources().getString(R.string.dialog_er_title_error), e.getMessage());
            throw e;
        }catch (SQLException ex){
            throw new DatabaseException(ex);
        }
    }

    /**
     * Creates a local user without contacting the server, using fixed credentials and uid 1, and
     * sets online mode directly. Unlike authenticate, it queues only the system configuration job
     * and the metadata pulls: no startup upload jobs, no data sync and no device seeding.
     */
    public static synchronized void createUser() throws DatabaseException{
        String username = "111";
        String password = "111";

        String sessionToken = DeviceUtils.getUniqDeviceUserSessionToker();
        HPModel.getInstance().setSessionToken(sessionToken);
        HPModel.getInstance().setFakeSessionToken(sessionToken);
        try {
            UserE _user = new UserE(username, password);
            _user.setUid(1L);
            _user = UserEDao.merge(_user);

            HPModel.getInstance().setUsername(username);
            HPModel.getInstance().setPassword(password);
            HPModel.getInstance().setIsOnlineMode(true);
            HPModel.getInstance().setUserId(_user.getId());
            HPModel.getInstance().setChangesDateFrom(null);

            // Uses the same module rebuild rule as authenticate.
            if (!ModuleEDao.isUserModulesCreate(_user) || !HPController.getPreferenceBoolean(Context.MODE_PRIVATE, Constants.KEY_RESTART_MODULES)) {
                ModuleEDao.createUserModules(_user);
                HPController.savePreference(Context.MODE_PRIVATE, Constants.KEY_RESTART_MODULES, true);
            }

            HPController.initModules();

            HPController.savePreference(Context.MODE_PRIVATE, "userUID", _user.getUid());
            HPController.savePreference(Context.MODE_PRIVATE, "userID", _user.getId());
            HPModel.getInstance().setIsUserLoginInOnlineMode(true);
            SyncManager.getInstance().addJob(new GetSystemConfigurationJob(), Priority.HIGH);
            syncAllMetadata();
            initMedicamentNotifications(HPApplication.getInstance().getApplicationContext());
            HPModel.getInstance().setIsInterruptSession(false);
            HPModel.getInstance().setActivitiesCount(1);

        } catch (SQLException e) {
            e.printStackTrace();
            throw new DatabaseException(e);
        }
    }

    /**
     * Wraps one medicament into a list, so both overloads share the four-hour throttle and the
     * single batched job.
     */
    public static void checkShopProduts(final MedicamentLocE medicamentLoc, SCallback updateCallback){
        List<MedicamentLocE> medicaments = new ArrayList<MedicamentLocE>();
        medicaments.add(medicamentLoc);

        HPController.checkShopProduts(medicaments, updateCallback);
    }

    public static void checkShopProduts(final List<MedicamentLocE> medicaments, SCallback updateCallback){
        // Nothing is checked unless the system configuration flag is set in the multi-process
        // preferences; in that case no job is queued and the callback is never run.
        if(HPController.getPreferenceBoolean(Context.MODE_MULTI_PROCESS,
                Constants.KEY_SYSTEM_CONFIGURATION)){
            // The TreeSet drops repeated shop ids, so the job asks about each product once, in
            // ascending id order.
            Set<Long> ids = new TreeSet<Long>();

            final Calendar cal = Calendar.getInstance();
            for(MedicamentLocE medicamentLoc : medicaments){
                if(medicamentLoc.getMedicament() != null
                        && medicamentLoc.getMedicament().getShopId() != null){
                    // Products checked less than four hours ago are skipped. A check at 10:00
                    // gives a threshold of 14:00, and at 13:00 that threshold is still after now,
                    // so that id is left out. A medicament with no previous check is always
                    // requested.
                    if(medicamentLoc.getMedicament().getDateOfLastShopCheck() != null){
                        cal.setTime(medicamentLoc.getMedicament().getDateOfLastShopCheck());
                        cal.add(Calendar.HOUR_OF_DAY, 4);
                        if(cal.getTime().after(new Date())){
                            continue;
                        }
                    }
                    ids.add(medicamentLoc.getMedicament().getShopId());
                }
            }

            // No job is queued when every candidate was throttled or had no shop id.
            if(ids.size() > 0){
                SyncManager.getInstance().addJob(new SyncMedicamentShopIdDataJob(new ArrayList<Long>(ids),
                        updateCallback), Priority.LOW);
            }
        }
    }

    /**
     * Builds the tab order. Modules are keyed by uid in a TreeMap, so values come back in
     * ascending uid order, and a later put with the same uid replaces the earlier entry. The fixed
     * pseudo-modules added below take their place in that order by their constant uids.
     */
    public static Collection<ModuleE> sortModules(List<ModuleE> modules){
        // упорядочиваем по uid
        Map<Long, ModuleE> moduleMap = new TreeMap<Long, ModuleE>();
        for(ModuleE module : modules){
           moduleMap.put(module.getUid(), module);
        }

        // The "more" entry is added only when more than one module is already present; settings is
        // added after this check, so it does not count toward it.
        if(moduleMap.size() > 1){
            moduleMap.put(Constants.MODULE_MORE, new ModuleE(Constants.MODULE_MORE, true, -1, true));
        }
        moduleMap.put(Constants.MODULE_SETTINGS, new ModuleE(Constants.MODULE_SETTINGS, true, 3, true));

        // The sync entry appears when at least one content module is present; the changes, profile
        // and feedback entries are added in every case.
        if(moduleMap.containsKey(Constants.MODULE_ACTIONS) ||
                moduleMap.containsKey(Constants.MODULE_MEDICATIONS) ||
                moduleMap.containsKey(Constants.MODULE_NUTRITIONS) ||
                moduleMap.containsKey(Constants.MODULE_LAB_TESTS) ||
                moduleMap.containsKey(Constants.MODULE_OTHER_TESTS) ||
                moduleMap.containsKey(Constants.MODULE_MESSAGES) ||
                moduleMap.containsKey(Constants.MODULE_SELF_MEASUREMENT) ||
                moduleMap.containsKey(Constants.MODULE_RECOMMENDATION)){
            moduleMap.put(Constants.MODULE_SYNC, new ModuleE(Constants.MODULE_SYNC, false, -1, true));
        }
        moduleMap.put(Constants.MODULE_CHANGES, new ModuleE(Constants.MODULE_CHANGES, false, -1, true));
        moduleMap.put(Constants.MODULE_PROFILE, new ModuleE(Constants.MODULE_PROFILE, false, -1, true));
        moduleMap.put(Constants.MODULE_FEEDBACK, new ModuleE(Constants.MODULE_FEEDBACK, false, -1, true));
        // The health card entry needs at least two of these three modules: lab tests, other tests
        // and self-measurement.
        if((moduleMap.containsKey(Constants.MODULE_LAB_TESTS) && moduleMap.containsKey(Constants.MODULE_OTHER_TESTS)) ||
                (moduleMap.containsKey(Constants.MODULE_LAB_TESTS) && moduleMap.containsKey(Constants.MODULE_SELF_MEASUREMENT)) ||
                (moduleMap.containsKey(Constants.MODULE_OTHER_TESTS) && moduleMap.containsKey(Constants.MODULE_SELF_MEASUREMENT))){
            moduleMap.put(Constants.MODULE_HEALTH_CARD, new ModuleE(Constants.MODULE_HEALTH_CARD, false, 2, true));
        }

        // The maximum tab count is written on every call. A database error here is only logged,
        // and the sorted modules are still returned.
        try{
            UserEDao.setMaxTabCount(Constants.MAX_TAB_COUNT);
        }catch (SQLException ex){
            ex.printStackTrace();
        }

        return moduleMap.values();
    }

    /**
     * Refreshes the server token. A new session token is generated and compared with the copy
     * recorded at login. Only when they differ and the session is online does it re-authenticate
     * with the stored username and password. The new session token stays in HPModel even when no
     * call is made.
     */
    public static void updateCGCMTokenOnServer() throws InternetMissingConnectionException, ServerConnectionException,
            HttpResponceException, DatabaseException {
        HPModel.getInstance().setSessionToken(DeviceUtils.getUniqDeviceUserSessionToker());
        if (!HPModel.getInstance().getSessionToken().equals(HPModel.getInstance().getFakeSessionToken())) {
            String username = HPModel.getInstance().getUsername();
            String password = HPModel.getInstance().getPassword();
            try {
                if (HPModel.getInstance().getIsOnlineMode()) {
                    TokenAuthenticationTO token = ServerServiceManager.getInstance().getAuthorizationService().authenticate(username, password,
                            TokenAuthenticationRequestTO.getDefault());

                    // As in authenticate, a null token counts as a connection failure, and the
                    // previous token is kept.
                    if (token == null) {
                        throw new ServerConnectionException();
                    }
                    HPModel.getInstance().setToken(token.getToken());
                }
            } catch (ServerConnectionException e) {
                throw e;
            } catch (HttpResponceException e) {
                throw e;
            }
        }
    }

    /**
     * Queues jobs that push local uploads, edits and deletes at HIGH priority, then the changes
     * pull at LOW priority, and records in preferences that changes loading has begun.
     */
    public static void initStartUpJobs(){
        SyncManager.getInstance().addJob(new GetSystemConfigurationJob(), Priority.HIGH);
        SyncManager.getInstance().addJob(new UploadImageJob(ImageType.IMAGE_OTHER_TESTS), Priority.HIGH);
        SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncOtherExaminationDataJob(), Priority.HIGH);
        SyncManager.getInstance().addJob(new DeleteUnsyncOtherExaminationFilesJob(), Priority.HIGH);
        SyncManager.getInstance().addJob(new DeleteUnsyncOtherEaminationDataJob(), Priority.HIGH);
        SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncUserLabAnalysisJob(), Priority.HIGH);
        SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncSMValuesAndCommentsJob(), Priority.HIGH);
        SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncSMUserParametersJob(), Priority.HIGH);
        SyncManager.getInstance().addJob(new PostCreateUnsyncMedicamentEntryJob(), Priority.HIGH);
        SyncManager.getInstance().addJob(new PostCreateUnsyncMedicamentJob(), Priority.HIGH);
        SyncManager.getInstance().addJob(new GetChangesJob(), Priority.LOW);
        HPController.savePreference(Context.MODE_PRIVATE, "isChangesLoad", true);
    }

    /**
     * Picks metadata pulls from the updateMetadataValue resource integer. The ifs are independent
     * rather than else-if, so several can fire. Value 0 always queues medicament and
     * other-examination metadata, and queues self-measurement parameter, user parameter and lab
     * analysis metadata only where the local table is empty. Value 1 queues medicament metadata
     * only; 2 other examinations only; 3 both self-measurement jobs; 4 lab analysis only. A
     * database error during an emptiness test stops the remaining checks, but jobs already queued
     * stay queued.
     */
    private static void syncAllMetadata(){
        try {
            int updateMetadataValue = HPApplication.getInstance().getResources().getInteger(R.integer.updateMetadataValue);
            if(updateMetadataValue == 0 || updateMetadataValue == 1){
                SyncManager.getInstance().addJob(new SyncMedicamentMetaDataJob(), Priority.LOW);
            }if((SMParameterEDao.isEmpty() && updateMetadataValue == 0) || updateMetadataValue == 3){
                SyncManager.getInstance().addJob(new SyncSelfMeasurementParamMetadataJob(), Priority.LOW);
            }if((SMUserParameterEDao.isEmpty() && updateMetadataValue == 0) || updateMetadataValue == 3){
                SyncManager.getInstance().addJob(new SyncSelfMeasurementMeatadataJob(), Priority.LOW);
            }if((LabAnalysisEDao.isEmpty() && updateMetadataValue == 0) || updateMetadataValue == 4){
                SyncManager.getInstance().addJob(new SyncLabAnalysisMetadataJob(), Priority.LOW);
            }if(updateMetadataValue == 0 || updateMetadataValue == 2){
                SyncManager.getInstance().addJob(new SyncOtherExaminationsMetadataJob(), Priority.LOW);
            }
        }catch(SQLException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Queues data pulls for medication, self-measurement and lab tests only for types the current
     * user has never synced, and queues the other examinations pull unconditionally. A
     * DatabaseException from one check skips the later ones and is only logged.
     */
    private static void syncAllData(){
        try {
            if(needSyncronizeMedication()){
                SyncManager.getInstance().addJob(new SyncMedicamentDataJob(), Priority.LOW);
            }
            if (needSyncronizeSelfMeasurement()) {
                SyncManager.getInstance().addJob(new SyncSelfMeasurementDataJob(), Priority.LOW);
            }
            if(needSyncronizeLabTests()){
                SyncManager.getInstance().addJob(new SyncLabAnalysisDataJob(), Priority.LOW);
            }

            SyncManager.getInstance().addJob(new SyncOtherExaminationsDataJob(), Priority.LOW);
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline login: the typed credentials go through merge, and a null result is reported with a
     * localized "no user" message. No token or sync job is involved. Crash reports get the user
     * uid and an offline marker, and the session is flagged as an offline login.
     */
    public static void authenticateOffline (String userName, String password) throws DatabaseException{
        UserE _user = new UserE(userName, password);
        try {
            _user = UserEDao.merge(_user);
        } catch (SQLException ex) {
            throw new DatabaseException(ex);
        }
        if(_user == null){
            throw new DatabaseException(ResourceManager.getStringValue(R.string.offline_no_user_exception));
        }
        HPModel.getInstance().setUserId(_user.getId());
        HPModel.getInstance().setIsHaveExpert(_user.getExpertId() != null);

        ErrorReporter.getInstance().putCustomData("USER_ID", String.valueOf(_user.getUid()));
        ErrorReporter.getInstance().putCustomData("IS_OFLINE_MODE", String.valueOf(true));

        initModules();
        HPModel.getInstance().setIsUserLoginInOnlineMode(false);
    }

    /**
     * Fetches the client business card and returns it as a serialized string. It returns null when
     * the card is missing or when any of the listed connection, offline, state, JSON, IO or HTTP
     * errors occurs, so login can continue without it.
     */
    public static String getUserInfo(Long userId){
        BusinessCardClientTO cardClient;
        String cardClientStr = null;
        UserIdShortTO user = new UserIdShortTO("" + userId);
        try {
            cardClient = ServerServiceManager.getInstance().getUserService().getBusinessCardClientInfo(user);

            if(cardClient != null){
                cardClientStr = ClassUtils.serialize(cardClient);
                BusinessCardClientTO to = (BusinessCardClientTO)ClassUtils.deserialize(cardClientStr);
            }
        } catch (ServerConnectionException e) {
            e.printStackTrace();
        }catch (InternetMissingConnectionException e) {
        } catch (OfflineModeException e) {
        }catch (IllegalStateException e) {
        } catch (JSONException e) {
        } catch (IOException e) {
        } catch (HttpResponceException e) {
        }
        return cardClientStr;
    }

    /**
     * Returns null without a server call when there is no expert id. Otherwise it follows the same
     * contract as getUserInfo, using the expert card.
     */
    public static String getExpertInfo(Long expertId){
        BusinessCardExpertTO cardExpert;
        String cardExpertStr = null;
        if(expertId!= null){
            UserIdShortTO user = new UserIdShortTO("" + expertId);
            try {
                cardExpert = ServerServiceManager.getInstance().getUserService().getBusinessCardExpertInfo(user);
                if(cardExpert != null){
                    cardExpertStr = ClassUtils.serialize(cardExpert);
                }
            } catch (ServerConnectionException e) {
                e.printStackTrace();
            }catch (InternetMissingConnectionException e) {
            } catch (OfflineModeException e) {
            }
        }
        return cardExpertStr;
    }

    /**
     * These preference helpers pass straight through to HPSPController, so storage and default
     * values are decided there; mode is an Android Context mode such as MODE_PRIVATE or
     * MODE_MULTI_PROCESS.
     */
    public static void savePreference(int mode, String key, Object object) {
        HPSPController.savePreference(mode, key, object);
    }

    public static String getPreferenceString(int mode, String key) {
        return HPSPController.getPreferenceString(mode, key);
    }

    public static boolean preferenceExists(int mode, String key) {
        return HPSPController.preferenceExists(mode, key);
    }

    public static int getPreferenceInt(int mode, String key) {
        return HPSPController.getPreferenceInt(mode, key);
    }

    public static boolean getPreferenceBoolean(int mode, String key) {
        return HPSPController.getPreferenceBoolean(mode, key);
    }

    public static boolean getPreferenceBoolean(int mode, String key, boolean defValue) {
        return HPSPController.getPreferenceBoolean(mode, key, defValue);
    }

    public static float getPreferenceFloat(int mode, String key) {
        return HPSPController.getPreferenceFloat(mode, key);
    }

    public static long getPreferenceLong(int mode, String key) {
        return HPSPController.getPreferenceLong(mode, key);
    }

    // region MODULES

    public static void initModules() {
        // Rebuilds the runtime module list and a parallel list of fragments, one per module in the
        // same order, so position i in both lists refers to the same module. Both lists are
        // cleared first, so a database error leaves them empty rather than stale.
        try {
            HPRuntimeModel.getInstance().getModuleFragments().clear();
            HPRuntimeModel.getInstance().getModules().clear();

            HPRuntimeModel.getInstance().setModules(ModuleEDao.getModules());

            for (ModuleE _module : HPRuntimeModel.getInstance().getModules()) {
                HPRuntimeModel.getInstance().getModuleFragments().add(ModuleUtils.getFragmentByModule(_module.getUid()));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // endregion MODULES

    // region ACTIONS

    public static boolean createUserAction(ActionE action, Date currentDate){
        // Builds a new user action for the given day from the action template. The expert comment
        // and value list are copied from the action currently selected in HPRuntimeModel.
        UserActionE _ua = new UserActionE();
        _ua.setAction(action);
        _ua.setDeleteFlag(false);
        _ua.setReflectionType(ReflectionType.Client);
        if(HPRuntimeModel.getInstance().getSelectUserAction() != null){
            _ua.setExpertComment(HPRuntimeModel.getInstance().getSelectUserAction().getExpertComment());
        }
        if(HPRuntimeModel.getInstance().getSelectUserActionValueList() != null){
            List<UserActionValueE> list = HPRuntimeModel.getInstance().getSelectUserActionValueList();
            _ua.setValues(list);
            // Each value is pointed back at the new action, so the list and its items refer to the
            // same owner.
            for(UserActionValueE item : list){
                item.setUserAction(_ua);
            }
        }
        // Actions created by a user who has an expert start as executed; without an expert they
        // start as not executed.
        if (HPModel.getInstance().isHaveExpert()){
            _ua.setExecuted(true);
        }
        else{
            _ua.setExecuted(false);
        }
        // Places the action after the day's last one: if the last action has sort index 5, the new
        // one gets 6. An empty day gives 2, because getLastActionSortIndex returns 1 for an empty
        // list.
        _ua.setSortIndex(getLastActionSortIndex(currentDate) + 1);
        _ua.setDate(DateUtil.initDate(currentDate));
        boolean result = true;
        try {
            // A periodic action becomes Expert reflection and the DAO expands it up to the runtime
            // end date, using the weekday set for WEEKLY and the day interval for any other type.
            // A one-off action is stored alone with Client reflection.
            if(HPRuntimeModel.getInstance().isPeriodic()){
                _ua.setReflectionType(ReflectionType.Expert);
                if(HPRuntimeModel.getInstance().getPeriodType() == ScheduleType.WEEKLY){
                    UserActionEDao.addPeriodicWeeklyUserAction(_ua, currentDate, HPRuntimeModel.getInstance().getEndDate(),
                            HPRuntimeModel.getInstance().getWeeklyNumber());
                }else{
                    UserActionEDao.addPeriodicDailyUserAction(_ua, currentDate, HPRuntimeModel.getInstance().getEndDate(),
                            HPRuntimeModel.getInstance().getDailyNumber());
                }
            }
            else{
                UserActionEDao.addNonPeriodicUserAction(_ua);
            }
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
        }
        HPRuntimeModel.getInstance().setRefreshActions(true);

        return result;
    }

    // endregion ACTIONS

    // region SELF MEASUREMENTS

    public static void createSelfUserParam(){
        // Adds the parameter selected in HPRuntimeModel to the current user's tracked
        // self-measurement parameters, not as a target. It then renumbers the whole list and
        // queues the upload at HIGH priority. A database error is only logged and skips the
        // renumbering and the job.
        SMParameterLocE parameterLoc = HPRuntimeModel.getInstance().getSelectSelfParameterLoc();
        SMUserParameterE userParameter = new SMUserParameterE();
        userParameter.setParameter(parameterLoc.getParameter());
        userParameter.setIsTarget(false);
        userParameter.setDeleteFlag(false);
        try {
            userParameter.setUser(UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()));
            // The id comes from getMinUserParameterID and the starting sort index from the current
            // maximum order; sortSelfUserParameters below then assigns the final sequential
            // indices.
            userParameter.setUserParameterId(SMUserParameterEDao.getMinUserParameterID());
            userParameter.setSortIndex(SMUserParameterEDao.getMaxUserParameterOrder());
            SMUserParameterEDao.addParameter(userParameter);
            // The cached localized metadata list is cleared, so screens rebuild it with the new
            // parameter included.
            HPRuntimeModel.getInstance().setSelfMetadataLocList(null);
            sortSelfUserParameters(null);
            SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncSMUserParametersJob(), Priority.HIGH);
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Renumbers self-measurement parameters so each category forms one contiguous block. The first
     * pass sorts by category id and then by sort index. The second pass gives every parameter in a
     * run with the same categoryId the sort index of the run's first parameter as its section
     * index. The third pass sorts by section index and writes 1, 2, 3 onward. A null list loads
     * all not-deleted parameters of the user.
     */
    public static void sortSelfUserParameters(List<SMUserParameterE> userParameterList) throws SQLException {

        Comparator sortByGroup = new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                if((o instanceof SMUserParameterE) && (o1 instanceof SMUserParameterE)){
                    // When both have a category, this compares category ids and falls back to sort
                    // index within one category. When the first parameter has no category it
                    // returns -1, placing category-less parameters ahead.
                    if(((((SMUserParameterE) o).getParameter().getCategory()) != null) && ((((SMUserParameterE) o1).getParameter().getCategory()) != null)){
                        if (((SMUserParameterE) o).getParameter().getCategory().getId().equals(((SMUserParameterE) o1).getParameter().getCategory().getId())) {
                            return ((SMUserParameterE) o).getSortIndex().compareTo(((SMUserParameterE) o1).getSortIndex());
                        } else {
                            return (((SMUserParameterE) o).getParameter().getCategory().getId().compareTo(((SMUserParameterE) o1).getParameter().getCategory().getId()));
                        }

                    } else if (((SMUserParameterE) o).getParameter().getCategory() == null) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
                return 0;
            }
        };

        Comparator sortBySectionIndex = new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                // A parameter missing a section index compares equal to any other, so the stable
                // sort leaves it where it was.
                if ((o instanceof SMUserParameterE) && (o1 instanceof SMUserParameterE) && (((SMUserParameterE) o).getSectionIndex() != null) && (((SMUserParameterE) o1).getSectionIndex() != null)) {
                    return ((SMUserParameterE) o).getSectionIndex().compareTo(((SMUserParameterE) o1).getSectionIndex());
                }
                return 0;
            }
        };

        if (userParameterList == null) {
            userParameterList = SMUserParameterEDao.getAllNotDeletedSMUserParamsByUser();
        }

        Collections.sort(userParameterList, sortByGroup);

        // Trackers start at -1. Example: X's parameters with sort 4 and 5 and Y's with 1 and 2, X
        // having the lower category id, sort to X4, X5, Y1, Y2. X gets section 4 and Y section 1.
        // Sorting by section gives Y, Y, X, X, renumbered 1 to 4.
        long sectionIndex = -1, categoryId = -1;

        for (SMUserParameterE userParameter : userParameterList) {

            if ((userParameter.getParameter() != null) && (userParameter.getParameter().getCategory() != null) && (userParameter.getParameter().getCategory().getCategoryId() != null) && (categoryId == userParameter.getParameter().getCategory().getCategoryId())) {
                userParameter.setSectionIndex(sectionIndex);
            } else {

                // Parameters without a category id use -1 as their key, so consecutive ones of
                // that kind share a section.
                categoryId = ((userParameter.getParameter() != null) && (userParameter.getParameter().getCategory() != null) && (userParameter.getParameter().getCategory().getCategoryId() != null)) ? userParameter.getParameter().getCategory().getCategoryId() : -1;
                sectionIndex = userParameter.getSortIndex();
                userParameter.setSectionIndex(sectionIndex);
            }
        }

        // Collections.sort is stable, so parameters of one section keep the order from the first
        // sort, and blocks follow the sort index of their first member.
        Collections.sort(userParameterList, sortBySectionIndex);
        long sortIndex = 1;
        for (SMUserParameterE userParameter : userParameterList) {
            userParameter.setSortIndex(sortIndex++);

            // Every parameter is saved, including those whose index did not change.
            SMUserParameterEDao.update(userParameter, false);
        }

    }

    /* Меняем по sectionIndex - перемещаем группу параметров.
     * Знак index задает направление: вниз (> 0) или вверх.
     */
    public static void reorderBySectionIndex(long sectionIndex, long index) throws SQLException{
        // Swaps a whole section with its neighbour. It first counts the parameters per section
        // index, keeping the keys in ascending section order.
        List<SMUserParameterE> userParameterList = SMUserParameterEDao.getAllNotDeletedSMUserParamsByUser();
        TreeMap<Long, Long> userParameterMapForChangeIndex = new TreeMap<Long, Long>();

        for(SMUserParameterE userParameter : userParameterList){
            if(!userParameterMapForChangeIndex.containsKey(userParameter.getSectionIndex())){
                userParameterMapForChangeIndex.put(userParameter.getSectionIndex(), 1L);
            }else{
                long count = userParameterMapForChangeIndex.get(userParameter.getSectionIndex()) + 1;
                userParameterMapForChangeIndex.remove(userParameter.getSectionIndex());
                userParameterMapForChangeIndex.put(userParameter.getSectionIndex(), count);
            }
        }

        long sectionIndexForChange = sectionIndex;
        ArrayList<Long> indexes = new ArrayList<Long>(userParameterMapForChangeIndex.keySet());
        // Finds the next section index when moving down (index > 0) or the previous one when
        // moving up. The section passed in must have a neighbour in that direction, since position
        // i+1 or i-1 is read directly.
        for(int i  = 0; i < indexes.size(); i++){
            if(index > 0){
                if(indexes.get(i) == sectionIndex){
                    sectionIndexForChange = indexes.get(i+1);
                    break;
                }
            }else{
                if(indexes.get(i) == sectionIndex){
                    sectionIndexForChange = indexes.get(i-1);
                    break;
                }

            }
        }

        long categorySize1 = userParameterMapForChangeIndex.get(sectionIndex);
        long categorySize2 = userParameterMapForChangeIndex.get(sectionIndexForChange);
        // Shifts each block by the size of the other. Example moving down: section 1 holds sort
        // indices 1 and 2, and section 3 holds 3, 4 and 5. The first block gains 3 and becomes 4
        // and 5; the second loses 2 and becomes 1, 2 and 3. Moving up mirrors this.
        for(SMUserParameterE userParameter : userParameterList){
            if(index > 0){
                if(userParameter.getSectionIndex() == sectionIndex){
                    userParameter.setSortIndex(userParameter.getSortIndex() + categorySize2);
                }else{
                    if(userParameter.getSectionIndex() == sectionIndexForChange){
                        userParameter.setSortIndex(userParameter.getSortIndex() - categorySize1);
                    }
                }
            }else{
                if(userParameter.getSectionIndex() == sectionIndex){
                    userParameter.setSortIndex(userParameter.getSortIndex() - categorySize2);
                }else{
                    if(userParameter.getSectionIndex() == sectionIndexForChange){
                        userParameter.setSortIndex(userParameter.getSortIndex() + categorySize1);
                    }
                }
            }
        }

        // The shifted list is renumbered and saved. Section indices are recomputed from the new
        // sort indices, so the swapped block order is kept.
        sortSelfUserParameters(userParameterList);
    }

    /**
     * Swaps one parameter with the one index positions away. The parameter at sortIndex moves to
     * sortIndex + index, and the one already there moves back by index; for example, sortIndex 3
     * with index -1 swaps positions 3 and 2. The loop stops once two parameters are saved; if only
     * one exists, only that one moves.
     */
    public static void reorderBySortIndex(long sortIndex, long index) throws SQLException{
        List<SMUserParameterE> userParameterList = SMUserParameterEDao.getAllNotDeletedSMUserParamsByUser();

        int flag = 0;
        for(SMUserParameterE userParemeter : userParameterList){
            if(userParemeter.getSortIndex() == sortIndex){
                userParemeter.setSortIndex(userParemeter.getSortIndex() + index);
                SMUserParameterEDao.update(userParemeter, false);
                flag++;
            }else if(userParemeter.getSortIndex() == sortIndex + index){
                userParemeter.setSortIndex(userParemeter.getSortIndex() - index);
                SMUserParameterEDao.update(userParemeter, false);
                flag++;
            }
            if(flag == 2){
                break;
            }
        }
    }

    // endregion SELF MEASUREMENT

    // region MEDICATION

    public static boolean createMedicationEntry(List<MedicamentEntryE> medicamentEntryList, Date currentDate){
        // Stores one batch of medication entries for a day. Every entry in the batch shares a
        // single sort index, one past the last entry already on that day.
        boolean result = true;

        long sortIndex = getLastMedicamentSortIndex(currentDate) + 1;

        for(MedicamentEntryE item : medicamentEntryList){
            item.setDate(DateUtil.initDate(currentDate));
            item.setDeleteFlag(false);
            // Periodic entries get Expert reflection and one-off entries Client. The executed
            // state follows whether the user has an expert, as it does for actions.
            if(HPRuntimeModel.getInstance().isPeriodic()){
                item.setReflectionType(ReflectionType.Expert);
            }
            else{
                item.setReflectionType(ReflectionType.Client);
            }
            item.setSortIndex(sortIndex);
            if (HPModel.getInstance().isHaveExpert()){
                item.setExecuted(true);
            }
            else{
                item.setExecuted(false);
            }
        }

        // Each branch stores the batch and then queues the medication entry upload at LOW
        // priority. A database error skips the job and returns false, while both refresh flags are
        // still raised.
        try {
            if(HPRuntimeModel.getInstance().isPeriodic()){
                if(HPRuntimeModel.getInstance().getPeriodType() == ScheduleType.WEEKLY){
                    MedicamentEntryEDao.addPeriodicWeeklyMedicamentEntriesForDay(medicamentEntryList, currentDate,
                            HPRuntimeModel.getInstance().getEndDate(), HPRuntimeModel.getInstance().getWeeklyNumber());
                    SyncManager.getInstance().addJob(new PostCreateUnsyncMedicamentEntryJob(), Priority.LOW);
                }else{
                    MedicamentEntryEDao.addPeriodicDailyMedicamentEntriesForDay(medicamentEntryList, currentDate,
                            HPRuntimeModel.getInstance().getEndDate(), HPRuntimeModel.getInstance().getDailyNumber());
                    SyncManager.getInstance().addJob(new PostCreateUnsyncMedicamentEntryJob(), Priority.LOW);
                }
            }
            else{
                MedicamentEntryEDao.addNonPeriodicMedicamentEntryListForDay(medicamentEntryList);
                SyncManager.getInstance().addJob(new PostCreateUnsyncMedicamentEntryJob(), Priority.LOW);
            }
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
        }
        HPRuntimeModel.getInstance().setRefreshMedicaments(true);
        HPRuntimeModel.getInstance().setRefreshMedicamentCalendar(true);

        return result;
    }

    // endregion MEDICATION

    // region NUTRITION

    public static boolean createNutritionMealTask(MealTaskE mealTask, Date currentDate){
        // Prepares a single meal task for a day. It is marked executed only when the user has an
        // expert and the day lies before now, so tasks for later days start open.
        boolean result = false;
        mealTask.setDeleteFlag(false);
        mealTask.setReflectionType(ReflectionType.Client);
        mealTask.setDate(DateUtil.initDate(currentDate));
        if (HPModel.getInstance().isHaveExpert() && currentDate != null && currentDate.before(new Date())){
            mealTask.setExecuted(true);
        }
        else{
            mealTask.setExecuted(false);
        }

        // The option-value links chosen on screen are taken from HPRuntimeModel and stored with
        // the task.
        mealTask.setLinks(HPRuntimeModel.getInstance().getSelectTaskAndOptionValueLinkList());
        try {
            mealTask.setUser(UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()));
            MealTaskEDao.add(mealTask);
            SyncManager.getInstance().addJob(new PostCreateUnsyncMealTasksJob(), Priority.HIGH);
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
        }
        HPRuntimeModel.getInstance().setRefreshNutritions(true);

        return result;
    }

    public static void createPeriodicalNutritionProgram(List<MealTaskE> mealTaskList, Date currentDate,
                                                        boolean isNewSchedule) {
        // Does nothing unless the runtime settings are periodic and a schedule type is set. A null
        // task list loads the tasks of currentDate. Tasks are sorted so each meal's tasks are
        // adjacent before they are expanded into the schedule. The upload job and refresh flag
        // follow only when there are tasks to expand.
        try {
            if(HPRuntimeModel.getInstance().isPeriodic()){
                if(mealTaskList == null){
                    mealTaskList = MealTaskEDao.getAllItems(currentDate, false, true);
                }
                if(mealTaskList != null && mealTaskList.size() > 0){
                    mealTaskList = sortMealTaskCollection(mealTaskList);
                    ScheduleType type = HPRuntimeModel.getInstance().getPeriodType();
                    if (type != null){
                        createNutritionMealTaskProgram(mealTaskList, currentDate, type, isNewSchedule);
                        SyncManager.getInstance().addJob(new PostCreateUnsyncMealTasksJob(), Priority.HIGH);
                        HPRuntimeModel.getInstance().setRefreshNutritions(true);
                    }
                }
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sorts in place and returns the same list: by meal, and by template id within one meal. Tasks
     * lacking a meal compare equal to everything.
     */
    private static List<MealTaskE> sortMealTaskCollection(List<MealTaskE> list){

        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                if((o instanceof MealTaskE) && (o1 instanceof MealTaskE) &&
                        ((MealTaskE) o).getMeal() != null && ((MealTaskE) o1).getMeal() != null){
                    if(((MealTaskE) o).getMeal().equals(((MealTaskE) o1).getMeal()) &&
                            ((MealTaskE) o).getTemplateId() != null && ((MealTaskE) o1).getTemplateId() != null){
                        return ((MealTaskE) o).getTemplateId().compareTo(((MealTaskE) o1).getTemplateId());
                    }else
                        return ((MealTaskE) o).getMeal().compareTo(((MealTaskE) o1).getMeal());
                }
                return 0;
            }
        };

        Collections.sort(list, comparator);

        return list;
    }

    /**
     * Returns the schedule of the first task whose schedule has a type, refreshed from the
     * database without its child collections. Returns null when no task has one.
     */
    public static ProgramScheduleE getPeriodicScheduleFromList(List<MealTaskE> mealTaskList) throws SQLException{
        ProgramScheduleE schedule = null;
        for(MealTaskE mealTask : mealTaskList){
            if(mealTask != null && mealTask.getSchedule() != null &&
                    mealTask.getSchedule().getType() != null){
                schedule = mealTask.getSchedule();
                ProgramScheduleEDao.refreshWithoutSubcollections(schedule);
                break;
            }
        }
        return schedule;
    }


    /**
     * Expands the sorted meal tasks into a schedule. With isNewSchedule, any schedule already
     * attached is closed and a new one is built from the runtime period settings; otherwise the
     * existing schedule is saved and reused.
     */
    private static boolean createNutritionMealTaskProgram (List<MealTaskE> mealTaskList, Date createDate, ScheduleType type,
                                                           boolean isNewSchedule) throws SQLException {


        boolean result = false;
        Date date = DateUtil.initDate(createDate);
        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        ProgramScheduleE schedule = getPeriodicScheduleFromList(mealTaskList);
        if(isNewSchedule){
            // The old schedule ends the day before the new start if it began before that day;
            // otherwise it ends on the new start day itself. A schedule begun on day 1 and
            // restarted on day 10 ends on day 9; one begun on day 10 ends on day 10.
            if(schedule != null){
                schedule.setEndDate(schedule.getBeginDate().before(DateUtil.addDays(date, -1)) ?
                        DateUtil.addDays(date, -1) : date);
                ProgramScheduleEDao.update(schedule, true);
            }
            schedule = new ProgramScheduleE();
            schedule.setBeginDate(date);
            schedule.setEndDate(HPRuntimeModel.getInstance().getEndDate());
            schedule.setUser(user);
            schedule.setTasksType(TaskType.kTaskTypeNutrition);
            schedule.setType(type);
            // A WEEKLY schedule keeps the weekday set with period 1; any other type stores the day
            // interval as its period.
            if( type == ScheduleType.WEEKLY){
                schedule.setWeekdays(HPRuntimeModel.getInstance().getWeeklyNumber());
                schedule.setPeriod(1L);
            }else{
                schedule.setPeriod(HPRuntimeModel.getInstance().getDailyNumber());
            }
            ProgramScheduleEDao.add(schedule);
            // Tasks already on the new schedule's matching days after its first day are cleared
            // before the new tasks are generated.
            deleteMealTasksForPeriodicalProgram(schedule);
        }else{
            if(schedule != null){
                ProgramScheduleEDao.update(schedule, false);
            }
        }

        // Because the list is sorted by meal, each meal is passed to the DAO only with its first
        // task, and later tasks of that meal pass null. The last argument is true when an existing
        // schedule is being updated.
        MealE meal = null;
        for(MealTaskE mealTaskE : mealTaskList){
            boolean isNewMeal = false;
            if(meal == null || !meal.equals(mealTaskE.getMeal())){
                meal = mealTaskE.getMeal();
                isNewMeal = true;
            }
            mealTaskE.setSchedule(schedule);
            if(type == ScheduleType.WEEKLY){
                MealTaskEDao.addPeriodicWeeklyMealTask(mealTaskE, isNewMeal ? meal : null, meal.getTemplateId(),
                        date, schedule.getEndDate(), schedule.getBeginDate(),
                        schedule.getWeekdays(), !isNewSchedule);
            }else{
                MealTaskEDao.addPeriodicDailyMealTask(mealTaskE, isNewMeal ? meal : null, meal.getTemplateId(), date,
                        schedule.getEndDate(), schedule.getBeginDate(), schedule.getPeriod(),
                        !isNewSchedule);
            }
        }
        return result;
    }

    /**
     * Asks whether the new meal task joins the periodic schedule. Joining runs in the background.
     * With no schedule, a new program is built from the current day's tasks. With one, its weekday
     * set or day interval is restored into HPRuntimeModel and its tasks are expanded again without
     * creating a new schedule. Declining stores just the single task. In each path, a given
     * callback runs from onPostExecute.
     */
    public static void createDialogForNutrition(final BaseActivity activity, final List<MealTaskE> mealTaskList,
                                                final ProgramScheduleE schedule, final SCallback refreshCallback) {
        Runnable addToSchedule = new Runnable() {
            @Override
            public void run() {
                new HPAsyncTask(activity, true) {

                    @Override
                    protected Object doInBackground(Object... params) {
                        if(schedule == null){
                            createPeriodicalNutritionProgram(null, HPModel.getInstance().getCurrentDate(), true);
                        }else{
                            if(schedule.getType() != null){
                                if(schedule.getType().equals(ScheduleType.WEEKLY)){
                                    HPRuntimeModel.getInstance().setWeeklyNumber(schedule.getWeekdays());
                                }else{
                                    HPRuntimeModel.getInstance().setDailyNumber(schedule.getPeriod());
                                }
                                // If loading the schedule's tasks fails, tasks stays null and
                                // createPeriodicalNutritionProgram falls back to loading the
                                // current day's tasks.
                                List<MealTaskE> tasks = null;
                                try {
                                    tasks = MealTaskEDao.getAllItems(schedule, true);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                createPeriodicalNutritionProgram(tasks, HPModel.getInstance().getCurrentDate(), false);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if(refreshCallback != null){
                            refreshCallback.run(null);
                        }
                    }
                }.execute();
            }
        };

        Runnable notAddToSchedule = new Runnable() {
            @Override
            public void run() {
                createMealTask(activity, refreshCallback);
            }
        };

        AlertDialog dialog = DialogUtils.PeriodicalDialog(activity, addToSchedule, notAddToSchedule, DialogType.CREATE);
        dialog.show();
    }

    public static void createMealTask(BaseActivity activity, final SCallback refreshCallback){
        // Stores the task held in HPRuntimeModel for the current day on a background task, then
        // runs the callback, if any, from onPostExecute.
        new HPAsyncTask(activity, true) {

            @Override
            protected Object doInBackground(Object... params) {
                createNutritionMealTask(HPRuntimeModel.getInstance().getMealTaskForCreate(), HPModel
                        .getInstance().getCurrentDate());
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if(refreshCallback != null){
                    refreshCallback.run(null);
                }
            }
        }.execute();
    }

    /**
     * Walks day by day from the day after the schedule begins, deleting meal tasks on days the
     * schedule covers. The do-while body runs at least once and stops after the first day that is
     * not before the end date. For WEEKLY, the weekday set decides. Otherwise, i counts days after
     * the beginning, and (i + period) % period == 0 holds when i is a multiple of period: with
     * period 3 and an end 7 days after the beginning, days 3 and 6 are cleared.
     */
    private static void deleteMealTasksForPeriodicalProgram(ProgramScheduleE schedule){
        Date tempDate = DateUtil.addDays(schedule.getBeginDate(), 1);
        Date to = schedule.getEndDate();
        boolean stopFlag;
        int i = 1;
        Set<WeekDay> weekDaySet = null;
        Long period = null;
        if(schedule.getType() == ScheduleType.WEEKLY){
            weekDaySet = WeekDay.convertFromLongToSet(schedule.getWeekdays());
        }else{
            period = schedule.getPeriod();
        }
        do{
            if(!tempDate.after(to) && ((weekDaySet != null && DateUtil.checkIfDateInWeekDaySet(tempDate, weekDaySet)) || (period != null && (i + period)%period == 0))){
                MealTaskEDao.deleteMealTaskListForDate(tempDate);
            }

            stopFlag = !tempDate.before(to);
            tempDate = DateUtil.addDays(tempDate, 1);
            i++;

        }while(!stopFlag);
    }

    // endregion NUTRITION

    // region METHODS

    private static long getLastActionSortIndex(Date currentDate){
        // Returns the sort index of the last action in the list for that day, or 1 when there is
        // none. Database errors are ignored and also give 1.
        long sortIndex = 1;
        try{
            List<UserActionE> userActionList = UserActionEDao.getAllUserActions(currentDate, false, false, false);
            sortIndex = userActionList.size() == 0 ? 1 : userActionList.get(userActionList.size() - 1).getSortIndex();
        }catch (SQLException ex){}
        return sortIndex;
    }

    /**
     * Applies the same rule to the day's medication entries: the last entry's sort index, or 1
     * when the list is empty or the query fails.
     */
    private static long getLastMedicamentSortIndex(Date currentDate){
        long sortIndex = 1;
        try{
            List<MedicamentEntryE> medicamentEntryList = MedicamentEntryEDao.getAllMedicamentEntries(currentDate, false, false);
            sortIndex = medicamentEntryList.size() == 0 ? 1 : medicamentEntryList.get(medicamentEntryList.size() - 1).getSortIndex();
        }catch (SQLException ex){}
        return sortIndex;
    }

    /*
    Check if sync info for the date is stored in local database
    @return true - if no sync info exists for the date
    */
    public static boolean needSyncronizeAction(Date date) throws DatabaseException{
        // Single-day check for actions: true when no sync info is stored for that day.
        try{
            return needSyncronize(date, TaskType.kTaskTypeAction);
        }catch(SQLException ex){
            throw new DatabaseException(ex);
        }
    }

    /**
     * Range check for actions. Once the user has a last sync date for actions, it returns false
     * without looking at any day. Otherwise it walks each day from the start day to finishDate
     * inclusive and returns true at the first day without sync info.
     */
    public static boolean needSyncronizeAction(Date startDate, Date finishDate) throws DatabaseException{
        boolean needSync = false;
        try{
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            if(user == null || user.getLastSyncDate(TaskType.kTaskTypeAction) == null){
                Date tmpDate = DateUtil.initDate(startDate);
                while(tmpDate.getTime() <= finishDate.getTime()){
                    if(needSyncronize(tmpDate, TaskType.kTaskTypeAction)){
                        return true;
                    }
                    tmpDate = DateUtil.addDays(tmpDate, 1);
                }
            }
        }catch(SQLException ex){
            throw new DatabaseException(ex);
        }
        return needSync;
    }

    /**
     * Core check behind every per-type helper: sync is needed when SyncInfoEDao holds no record
     * for that date and task type.
     */
    public static boolean needSyncronize(Date currentDate, TaskType type) throws SQLException{
        return !SyncInfoEDao.isSyncInfoExists(currentDate, type);
    }

    /**
     * Single-day check for medication, with SQL errors wrapped as DatabaseException.
     */
    public static boolean needSyncronizeMedication(Date date) throws DatabaseException{
        try{
            return needSyncronize(date, TaskType.kTaskTypeMedication);
        }catch(SQLException ex){
            throw new DatabaseException(ex);
        }
    }

    /**
     * Range check for medication, using the same rule as the action range check.
     */
    public static boolean needSyncronizeMedication(Date startDate, Date finishDate) throws DatabaseException{
        boolean needSync = false;
        try{
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            if(user == null || user.getLastSyncDate(TaskType.kTaskTypeMedication) == null){
                Date tmpDate = DateUtil.initDate(startDate);
                while(tmpDate.getTime() <= finishDate.getTime()){
                    if(needSyncronize(tmpDate, TaskType.kTaskTypeMedication)){
                        return true;
                    }
                    tmpDate = DateUtil.addDays(tmpDate, 1);
                }
            }
        }catch(SQLException ex){
            throw new DatabaseException(ex);
        }
        return needSync;
    }

    /**
     * True when the current user is not found or has never synced medication; per-day sync info is
     * not consulted.
     */
    public static boolean needSyncronizeMedication() throws DatabaseException{
        try{
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            if(user == null || user.getLastSyncDate(TaskType.kTaskTypeMedication) == null){
                return true;
            }else{
                return false;
            }
        }catch(SQLException ex){
            throw new DatabaseException(ex);
        }
    }

    /**
     * Single-day check for nutrition.
     */
    public static boolean needSyncronizeNutrition(Date date) throws DatabaseException{
        try{
            return needSyncronize(date, TaskType.kTaskTypeNutrition);
        }catch(SQLException ex){
            throw new DatabaseException(ex);
        }
    }

    /**
     * Range check for nutrition, using the same rule as the action range check.
     */
    public static boolean needSyncronizeNutrition(Date startDate, Date finishDate) throws DatabaseException{
        boolean needSync = false;
        try{
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            if(user == null || user.getLastSyncDate(TaskType.kTaskTypeNutrition) == null){
                Date tmpDate = DateUtil.initDate(startDate);
                while(tmpDate.getTime() <= finishDate.getTime()){
                    if(needSyncronize(tmpDate, TaskType.kTaskTypeNutrition)){
                        return true;
                    }
                    tmpDate = DateUtil.addDays(tmpDate, 1);
                }
            }
        }catch(SQLException ex){
            throw new DatabaseException(ex);
        }
        return needSync;
    }

    /**
     * Single-day check for self-measurements.
     */
    public static boolean needSyncronizeSelfMeasurement(Date date) throws DatabaseException{
        try{
            return needSyncronize(date, TaskType.kTaskTypeSelfMeasurements);
        }catch(SQLException ex){
            throw new DatabaseException(ex);
        }
    }

    /**
     * Range check for self-measurements, using the same rule as the action range check.
     */
    public static boolean needSyncronizeSelfMeasurement(Date startDate, Date finishDate) throws DatabaseException{
        boolean needSync = false;
        try{
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            if(user == null || user.getLastSyncDate(TaskType.kTaskTypeSelfMeasurements) == null){
                Date tmpDate = DateUtil.initDate(startDate);
                while(tmpDate.getTime() <= finishDate.getTime()){
                    if(needSyncronize(tmpDate, TaskType.kTaskTypeSelfMeasurements)){
                        return true;
                    }
                    tmpDate = DateUtil.addDays(tmpDate, 1);
                }
            }
        }catch(SQLException ex){
            throw new DatabaseException(ex);
        }
        return needSync;
    }

    /**
     * True when the user is missing or has never synced self-measurements.
     */
    public static boolean needSyncronizeSelfMeasurement() throws DatabaseException{
        try{
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            if(user == null || user.getLastSyncDate(TaskType.kTaskTypeSelfMeasurements) == null){
                return true;
            }else{
                return false;
            }
        }catch(SQLException ex){
            throw new DatabaseException(ex);
        }
    }


    /**
     * True when the user is missing or has never synced other examinations.
     */
    public static boolean needSyncronizeOtherExaminations() throws DatabaseException{
        try{
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            if(user == null || user.getLastSyncDate(TaskType.kTaskTypeLabOtherTests) == null){
                return true;
            }else{
                return false;
            }
        }catch(SQLException ex){
            throw new DatabaseException(ex);
        }
    }

    /**
     * True when the user is missing or has never synced recommendations.
     */
    public static boolean needSyncronizeRecomendation() throws DatabaseException{
        try{
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            if(user == null || user.getLastSyncDate(TaskType.kTaskTypeRecommendation) == null){
                return true;
            }else{
                return false;
            }
        }catch(SQLException ex){
            throw new DatabaseException(ex);
        }
    }

    /**
     * True when the user is missing or has never synced lab analyses.
     */
    public static boolean needSyncronizeLabTests() throws DatabaseException{
        try{
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            if(user == null || user.getLastSyncDate(TaskType.kTaskTypeLabAnalysis) == null){
                return true;
            }else{
                return false;
            }
        }catch(SQLException ex){
            throw new DatabaseException(ex);
        }
    }

    /**
     * These URL and type getters read string arrays indexed by the app server type index, so each
     * of these arrays needs an entry at every index that type can take.
     */
    public static String getServerUrl() {
        return HPApplication.getContext().getResources().getStringArray(R.array.server_url)[AppUtils.getAppServerType().getIndex()];
    }

    public static String getShopUrl() {
        return HPApplication.getContext().getResources().getStringArray(R.array.shop_url)[AppUtils.getAppServerType().getIndex()];
    }

    public static String getShopCheckProductUrl() {
        return HPApplication.getContext().getResources().getStringArray(R.array.shop_url_check_product)[AppUtils.getAppServerType().getIndex()];
    }

    public static String getShopProductInfoUrl() {
        return HPApplication.getContext().getResources().getStringArray(R.array.shop_url_get_product_info)[AppUtils.getAppServerType().getIndex()];
    }

    public static String getServerType() {
        return HPApplication.getContext().getResources().getStringArray(R.array.server_type)[AppUtils.getAppServerType().getIndex()];
    }

    /**
     * Cancels a posted notification by its id through the system NotificationManager.
     */
    public static void CancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(notifyId);
    }

    /**
     * Unregisters this device from GCM push messages.
     */
    public static void unregForPush(){
        GCMRegistrar.unregister(HPApplication.getContext());
    }

    public static void regForPush(){
        // checkDevice and checkManifest throw unchecked exceptions when the device or manifest
        // lacks GCM support. An empty registration id starts registration with the app's sender
        // id; otherwise the id is saved and the server token refreshed, with any failure only
        // logged.
        GCMRegistrar.checkDevice(HPApplication.getContext());
        GCMRegistrar.checkManifest(HPApplication.getContext());
        final String regId = GCMRegistrar.getRegistrationId(HPApplication.getContext());
        if (regId.equals("")) {
            GCMRegistrar.register(HPApplication.getContext(), HPApplication.getContext().getString(R.string.sender_id));
        } else {
            HPController.savePreference(Context.MODE_PRIVATE, "regID", regId);
            try {
                HPController.updateCGCMTokenOnServer();
            } catch (InternetMissingConnectionException e) {
                e.printStackTrace();
            } catch (ServerConnectionException e) {
                e.printStackTrace();
            } catch (HttpResponceException e) {
                e.printStackTrace();
            } catch (DatabaseException e) {
                e.printStackTrace();
            }
        }
    }

    public static void createAllDevices(){
        // Seeds the five measurement device types with localized names in one DAO call; a database
        // error is only logged.
        List<DeviceE> list = new ArrayList<DeviceE>();
        list.add(new DeviceE(Constants.DEVICE_TYPE_BLOOD_PRESSURE_HR_ID,
                HPApplication.getInstance().getResources().getString(R.string.blood_pressure_hr)));
        list.add(new DeviceE(Constants.DEVICE_TYPE_WEIGHT_SCALE_ID,
                HPApplication.getInstance().getResources().getString(R.string.weight_scale)));
        list.add(new DeviceE(Constants.DEVICE_TYPE_HEARTRATE_ID,
                HPApplication.getInstance().getResources().getString(R.string.heartrate)));
        list.add(new DeviceE(Constants.DEVICE_TYPE_BLOOD_PRESSURE_LP_ID,
                HPApplication.getInstance().getResources().getString(R.string.blood_pressure_lp)));
        list.add(new DeviceE(Constants.DEVICE_TYPE_BLOOD_PRESSURE_HP_ID,
                HPApplication.getInstance().getResources().getString(R.string.blood_pressure_hp)));
        try {
            DeviceEDao.createAllDevices(list);
        }catch(SQLException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds a readable period. DAILY intervals 1 to 4 read the period string array at the
     * interval minus one, so interval 2 reads entry 1. Larger intervals join the "every" text, the
     * number and the day text as is. WEEKLY lists the sorted day values after a leading space,
     * separated by ", ", so days A and B give " A, B". An empty weekday set or a missing type
     * gives null.
     */
    public static String getPeriodTitle(){
        ScheduleType type = HPRuntimeModel.getInstance().getPeriodType();
        if(type != null){
            switch(type){
                case DAILY:
                    if(HPRuntimeModel.getInstance().getDailyNumber() < 5){
                        return HPApplication.getInstance().getResources().getStringArray(R.array.period)[(int)HPRuntimeModel.getInstance().getDailyNumber() - 1];
                    }else{
                        String everyText = HPApplication.getInstance().getResources().getString(R.string.ps_every);
                        return (new StringBuilder(String.valueOf(everyText))).append(
                                HPRuntimeModel.getInstance().getDailyNumber()).append(
                                HPApplication.getInstance().getResources().getString(R.string.day)).toString();
                    }
                case WEEKLY:
                    String days = " ";
                    List<WeekDay> list = WeekDay.convertFromLongToList(HPRuntimeModel.getInstance().getWeeklyNumber());
                    HPController.sortWeeklyList(list);
                    for(WeekDay item : list){
                        days = (new StringBuilder(String.valueOf(days))).append(item.getValue()).append(", ").toString();
                    }
                    if(days.trim().length() == 0)
                        break;
                    // Cuts the trailing ", " added after the last day.
                    return days.substring(0, days.length() - 2);
            }
        }
        return null;
    }

    /**
     * Copies a schedule into HPRuntimeModel. The end date is always copied, then the interval or
     * weekday set is set along with the periodic flag for DAILY or WEEKLY. A schedule without a
     * type clears the periodic settings, and a null schedule leaves the model untouched.
     */
    public static void initPeriodicalParams(ProgramScheduleE schedule){
        if(schedule != null){
            HPRuntimeModel.getInstance().setEndDate(schedule.getEndDate());
            if(schedule.getType() != null){
                switch (schedule.getType()){
                    case DAILY:
                        HPRuntimeModel.getInstance().setDailyNumber(schedule.getPeriod());
                        HPRuntimeModel.getInstance().setPeriodic(true);
                        HPRuntimeModel.getInstance().setPeriodType(ScheduleType.DAILY);
                        break;
                    case WEEKLY:
                        HPRuntimeModel.getInstance().setWeeklyNumber(schedule.getWeekdays());
                        HPRuntimeModel.getInstance().setPeriodic(true);
                        HPRuntimeModel.getInstance().setPeriodType(ScheduleType.WEEKLY);
                        break;
                }
            }
            else{
                HPRuntimeModel.getInstance().setWeeklyNumber(0);
                HPRuntimeModel.getInstance().setDailyNumber(0);
                HPRuntimeModel.getInstance().setPeriodic(false);
                HPRuntimeModel.getInstance().setPeriodType(null);
            }
        }
    }

    /**
     * Orders weekdays in place by ascending getDayOfWeek.
     */
    private static void sortWeeklyList(List<WeekDay> list){
        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                if((o instanceof WeekDay) && (o1 instanceof WeekDay)){
                    if(((WeekDay) o).getDayOfWeek() < ((WeekDay) o1).getDayOfWeek()){
                        return -1;
                    }else if(((WeekDay) o).getDayOfWeek() > ((WeekDay) o1).getDayOfWeek()){
                        return 1;
                    }
                }
                return 0;
            }
        };

        Collections.sort(list, comparator);
    }

    /**
     * Touch helper that mirrors a gesture into the view's pressed state through the application
     * handler. Returning true on ACTION_DOWN keeps the rest of the gesture coming to this
     * listener. UP and CANCEL clear the state and return false, as does any other action.
     */
    public static boolean onViewClick(final View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            HPApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    v.setPressed(true);
                }
            });
            return true;
        }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            HPApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    v.setPressed(false);
                }
            });
        }
        return false;
    }

    /**
     * Scales by densityDpi / 160: on a 480 dpi screen the factor is 3, so 30 px become 10 dp, and
     * convertDpToPixel turns 10 dp back into 30 px.
     */
    public static float convertPixelsToDp(float px){
        Resources resources = HPApplication.getInstance().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static float convertDpToPixel(float dp){
        Resources resources = HPApplication.getInstance().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static void initDefaultMedicamentNotifications(){
        // Default reminder times are 9:00, 14:00 and 19:00, with minutes and seconds zeroed, saved
        // as strings in the type4 time format. Only the hour and minute are read back by
        // initDateForNotify.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        cal.set(Calendar.HOUR_OF_DAY, 9);
        HPController.savePreference(Context.MODE_PRIVATE, Constants.KEY_DAY_TIME_MORNING,
                DateUtil.formatDate(cal.getTime(), R.string.format_time_type4));

        cal.set(Calendar.HOUR_OF_DAY, 14);
        HPController.savePreference(Context.MODE_PRIVATE, Constants.KEY_DAY_TIME_AFTERNOON,
                DateUtil.formatDate(cal.getTime(), R.string.format_time_type4));

        cal.set(Calendar.HOUR_OF_DAY, 19);
        HPController.savePreference(Context.MODE_PRIVATE, Constants.KEY_DAY_TIME_EVENING,
                DateUtil.formatDate(cal.getTime(), R.string.format_time_type4));
    }

    public static void initMedicamentNotifications(Context context) {
        // Defaults are written only when the morning time preference reads null. When the
        // notification preference is false, the three alarms are cleared and set again from the
        // stored times; when it is true, they are only cleared, leaving no medication alarm set.
        if(HPController.getPreferenceString(Context.MODE_PRIVATE, Constants.KEY_DAY_TIME_MORNING) == null){
            initDefaultMedicamentNotifications();
        }

        if(!HPController.getPreferenceBoolean(Context.MODE_MULTI_PROCESS,
                Constants.KEY_DAY_TIME_NOTIFICATION)){
            HPModel.getInstance().getMorningNotify().CancelAlarm(context, DayTime.M);
            HPModel.getInstance().getAfternoonNotify().CancelAlarm(context, DayTime.N);
            HPModel.getInstance().getEveningNotify().CancelAlarm(context, DayTime.E);
            initMedicamentMorningNotification(context);
            initMedicamentAfternoonNotification(context);
            initMedicamentEveningNotification(context);
        }
        else{
            HPModel.getInstance().getMorningNotify().CancelAlarm(context, DayTime.M);
            HPModel.getInstance().getAfternoonNotify().CancelAlarm(context, DayTime.N);
            HPModel.getInstance().getEveningNotify().CancelAlarm(context, DayTime.E);
        }
    }

    public static void initMedicamentMorningNotification(Context context) {
        // Sets the morning alarm from the stored time, the reminder lead and the repeat settings;
        // nothing happens when the receiver or the stored time is missing.
        MedicamentNotificationBrodcastReciver morningNotify = HPModel.getInstance().getMorningNotify();
        String morningTimeS = HPController.getPreferenceString(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_MORNING);
        Log.i("init medicament notify", String.valueOf(morningTimeS));
        if(morningNotify != null && morningTimeS != null){
            Date morningTime = DateUtil.getDate(morningTimeS, R.string.format_time_type4);
            int reminderTime = initMedicamentReminderTime(context, Constants.KEY_DAY_TIME_REMINDER);
            int repeatCount = HPController.getPreferenceInt(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_REMINDER_COUNT);
            int repeatTime = initMedicamentReminderTime(context, Constants.KEY_DAY_TIME_REMINDER_REPEAT);
            Calendar cal = initDateForNotify(morningTime, reminderTime, repeatCount, repeatTime);
            morningNotify.SetAlarm(context, cal, DayTime.M);
        }
    }

    public static void initMedicamentAfternoonNotification(Context context) {
        // Same steps as the morning alarm, using the afternoon receiver, key and slot.
        MedicamentNotificationBrodcastReciver afternoonNotify = HPModel.getInstance().getAfternoonNotify();
        String afternoonTimeS = HPController.getPreferenceString(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_AFTERNOON);
        Log.i("init medicament notify", String.valueOf(afternoonTimeS));
        if(afternoonNotify != null && afternoonTimeS != null){
            Date afternoonTime = DateUtil.getDate(afternoonTimeS, R.string.format_time_type4);
            int reminderTime = initMedicamentReminderTime(context, Constants.KEY_DAY_TIME_REMINDER);
            int repeatCount = HPController.getPreferenceInt(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_REMINDER_COUNT);
            int repeatTime = initMedicamentReminderTime(context, Constants.KEY_DAY_TIME_REMINDER_REPEAT);
            Calendar cal = initDateForNotify(afternoonTime, reminderTime, repeatCount, repeatTime);
            afternoonNotify.SetAlarm(context, cal, DayTime.N);
        }
    }

    public static void initMedicamentEveningNotification(Context context) {
        // Same steps as the morning alarm, using the evening receiver, key and slot.
        MedicamentNotificationBrodcastReciver eveningNotify = HPModel.getInstance().getEveningNotify();
        String eveningTimeS = HPController.getPreferenceString(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_EVENING);
        Log.i("init medicament notify", String.valueOf(eveningTimeS));
        if(eveningNotify != null && eveningTimeS != null){
            Date eveningTime = DateUtil.getDate(eveningTimeS, R.string.format_time_type4);
            int reminderTime = initMedicamentReminderTime(context, Constants.KEY_DAY_TIME_REMINDER);
            int repeatCount = HPController.getPreferenceInt(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_REMINDER_COUNT);
            int repeatTime = initMedicamentReminderTime(context, Constants.KEY_DAY_TIME_REMINDER_REPEAT);
            Calendar cal = initDateForNotify(eveningTime, reminderTime, repeatCount, repeatTime);
            eveningNotify.SetAlarm(context, cal, DayTime.E);
        }
    }

    public static int initMedicamentReminderTime(Context context, String key){
        // Maps the stored reminder choice through DayTimeReminderType and returns its value, which
        // initDateForNotify splits into hours and minutes as seconds.
        int reminder = HPController.getPreferenceInt(Context.MODE_MULTI_PROCESS, key);
        return DayTimeReminderType.getDayTimeReminderType(reminder).getValue();
    }

    /**
     * Computes the next alarm from the notification time's hour and minute, minus the reminder
     * lead. Lead and repeat times are seconds split into hours and minutes, so 1800 gives 0 h 30
     * min. If that lead-adjusted time has not passed today, the alarm is today: with 9:00, a lead
     * of 1800 and now 7:00, it is 8:30 today.
     */
    public static Calendar initDateForNotify(Date _date, int reminderTime, int repeatCount, int repeatTime){
        int reminderHours = reminderTime / 3600;
        int reminderMinutes = (reminderTime - (reminderHours * 3600)) / 60;

        int repeatHours = repeatTime / 3600;
        int repeatMinutes = (repeatTime - (repeatHours * 3600)) / 60;

        Calendar date = Calendar.getInstance();
        date.setTime(_date);

        Calendar cal = Calendar.getInstance();
        int addDay = 0;
        // When that time has passed, repeats are tried. With 9:00, a lead of 1800, two repeats of
        // 3600 and now 10:00, notifyDate steps to 10:00 and then 11:00. Since now is before 10:30,
        // the alarm is today at 10:30. With no repeats, or when every repeat has passed, the alarm
        // moves to the next day.
        if(cal.get(Calendar.HOUR_OF_DAY) > (date.get(Calendar.HOUR_OF_DAY) - reminderHours) ||
                (cal.get(Calendar.HOUR_OF_DAY) == (date.get(Calendar.HOUR_OF_DAY) - reminderHours) &&
                        cal.get(Calendar.MINUTE) >= (date.get(Calendar.MINUTE) - reminderMinutes))){
            if(repeatCount > 0){
                int count = 0;
                Calendar notifyDate = Calendar.getInstance();
                notifyDate.setTime(_date);
                // The loop advances at most repeatCount steps while the lead-adjusted repeat time
                // is at or before now.
                while(count < repeatCount &&
                        (cal.get(Calendar.HOUR_OF_DAY) > (notifyDate.get(Calendar.HOUR_OF_DAY) - reminderHours) ||
                                (cal.get(Calendar.HOUR_OF_DAY) == (notifyDate.get(Calendar.HOUR_OF_DAY) - reminderHours) &&
                                        cal.get(Calendar.MINUTE) >= (notifyDate.get(Calendar.MINUTE) - reminderMinutes)))){
                    count++;
                    notifyDate.add(Calendar.HOUR_OF_DAY, repeatHours);
                    notifyDate.add(Calendar.MINUTE, repeatMinutes);
                }
                if(cal.get(Calendar.HOUR_OF_DAY) > (notifyDate.get(Calendar.HOUR_OF_DAY) - reminderHours) ||
                        (cal.get(Calendar.HOUR_OF_DAY) == (notifyDate.get(Calendar.HOUR_OF_DAY) - reminderHours) &&
                                cal.get(Calendar.MINUTE) >= (notifyDate.get(Calendar.MINUTE) - reminderMinutes))){
                    addDay = 1;
                }else{
                    date = notifyDate;
                }
            }
            else{
                addDay = 1;
            }
        }

        // The day offset is applied to now, the chosen hour and minute are set, and then the lead
        // is subtracted. Calendar carries hours and minutes across day borders, and seconds are
        // zeroed.
        cal.add(Calendar.DAY_OF_MONTH, addDay);
        cal.set(Calendar.HOUR_OF_DAY, date.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, date.get(Calendar.MINUTE));
        cal.add(Calendar.HOUR_OF_DAY, -reminderHours);
        cal.add(Calendar.MINUTE, -reminderMinutes);
        cal.set(Calendar.SECOND, 0);
        Log.i("set Notification time", (new StringBuilder(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))))
                .append(" ").append(cal.get(Calendar.HOUR_OF_DAY)).append(" ").append(cal.get(Calendar.MINUTE)).
                append(" ").append(cal.get(Calendar.SECOND)).toString());
        return cal;
    }

    public static String correctNumberValue(String value){
        // Trims a trailing ".0" or "." from a number string: "5.0" gives "5" and "7." gives "7".
        // Other strings are returned unchanged.
        if(value.endsWith(".0")){
            value = value.replace(".0", "");
        }else if(value.endsWith(".")){
            value = value.replace(".", "");
        }
        return value;
    }

    // endregion METHODS

    // region LAB ANALISYS

    public static void createOrUpdateUserLabAnalysis(List<LabTestDataForAddOrEdit> labTests, Date selectDate) {
        // Turns edited lab test rows into entities and saves them all with NOT_SYNC status. For an
        // enabled row, a non-empty value builds a new record, and an empty string loads the stored
        // record for that analysis and day and flags it deleted. A null value with a qualitative
        // choice builds a record from that choice. A disabled row adds the stored record looked up
        // by the localized analysis uId.
        List<UserLabAnalysisE> userLabAnalysisList = new ArrayList<UserLabAnalysisE>();
        UserLabAnalysisE userLabAnalysis;

        for(LabTestDataForAddOrEdit test : labTests){
            if(test.isEnable()) {
                if(test.getValue() != null && test.getValue().length() > 0){
                    userLabAnalysisList.add(createOrUpdateUserLabAnalysis(test.getAnalysisLoc().getAnalysis(),
                            test.getValue(), null, test.isNumeric(), test.getDeleteFlag()));
                }
                else if(test.getValue() != null && test.getValue().length() == 0) {
                    try {
                        userLabAnalysis = UserLabAnalysisEDao.getULAByAnalysisAndUserAndDate(
                                test.getAnalysisLoc().getAnalysis().getAnalysisId(), selectDate);
                        if(userLabAnalysis != null) {
                            userLabAnalysis.setDeleteFlag(true);
                            userLabAnalysisList.add(userLabAnalysis);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                else if (test.getValueQL() != null) {
                    userLabAnalysisList.add(createOrUpdateUserLabAnalysis(test.getAnalysisLoc().getAnalysis(), null,
                            test.getValueQL(), test.isNumeric(), test.getDeleteFlag()));
                }
            } else {
                try {
                    userLabAnalysisList.add(UserLabAnalysisEDao.getULAByAnalysisAndUserAndDate(
                            test.getAnalysisLoc().getuId(), selectDate));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            UserLabAnalysisEDao.addOrUpdateUserLabAnalysisList(userLabAnalysisList, SyncStatus.NOT_SYNC);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private static UserLabAnalysisE createOrUpdateUserLabAnalysis(LabAnalysisE analysis, String value,
                                                                  LabAnalysisValueE analysisValue, boolean isNumeric, boolean deleteFlag) {
        // Builds a fresh record whose date comes from the lab date selected in HPRuntimeModel, not
        // from the caller's date. A deleted record keeps only the analysis, date, user and delete
        // flag.
        UserLabAnalysisE userLabAnalysis = new UserLabAnalysisE();

        UserE user = null;
        try {
            user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        userLabAnalysis.setAnalysis(analysis);
        userLabAnalysis.setDate(HPRuntimeModel.getInstance().getSelectLabAnalysisDate());
        userLabAnalysis.setUser(user);
        userLabAnalysis.setDeleteFlag(deleteFlag);

        if(!deleteFlag){
            if(value != null){
                // Numeric values go through Double.parseDouble, which throws NumberFormatException
                // for text such as "1,5"; other values are stored as text.
                if(isNumeric){
                    userLabAnalysis.setNumValue(Double.parseDouble(value));
                } else {
                    userLabAnalysis.setStrValue(value);
                }
            }else if(analysisValue != null){
                userLabAnalysis.setMarker(analysisValue.getMarker());
                userLabAnalysis.setStrValue(analysisValue.getAlias());
            }

            // Only quantitative analyses get a reference group, chosen from the user's gender and
            // age.
            if(analysis.getAnalysisType().equals(LabAnalysisType.QN)) {
                userLabAnalysis.setGroup(selectGroup(user, userLabAnalysis));
            }
        }
        return userLabAnalysis;
    }


    private static LabAnalysisGroupE selectGroup(UserE user, UserLabAnalysisE userLabAnalysis){
        // Picks the reference group by walking the analysis groups in DAO order and returning the
        // first match. A match is a BOTH group whose age range fits, a group for the user's gender
        // without age limits, or a group for the user's gender whose age range fits. A user gender
        // of F matches Gender.F; any other value matches Gender.M.
        GenderType userGender = user.getGender();

        LabAnalysisGroupE defGroup = null;
        List<LabAnalysisGroupE> groups = null;
        try {
            groups = LabAnalysisGroupEDao.getLAGByAnalysis(userLabAnalysis.getAnalysis());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(groups != null && userGender != null){

            for(LabAnalysisGroupE group : groups){

                Gender gender = group.getGender();
                // The group with no gender and id -1 is remembered as the loop passes it and is
                // returned only if nothing matches. With no user gender or no groups, the result
                // is null.
                if(group.getGender() == null && group.getGroupId() == -1L){
                    defGroup = group;
                }

                if(gender != null){
                    if(gender.equals(Gender.BOTH)){
                        LabAnalysisGroupE groupResult = getGroupIdByAge(group, user, userLabAnalysis.getDate());
                        if(groupResult != null){
                            return groupResult;
                        }
                    } else if((userGender.equals(GenderType.F) ? Gender.F.equals(gender) : Gender.M.equals(gender)) &&
                            group.getLowAgeLimit() == null && group.getHighAgeLimit() == null){
                        return group;
                    } else if((userGender.equals(GenderType.F) ? Gender.F.equals(gender) : Gender.M.equals(gender)) &&
                            group.getLowAgeLimit() != null && group.getHighAgeLimit() != null){
                        LabAnalysisGroupE groupResult = getGroupIdByAge(group, user, userLabAnalysis.getDate());
                        if(groupResult != null){
                            return groupResult;
                        }
                    }
                }
            }
        }

        return defGroup;
    }

    private static LabAnalysisGroupE getGroupIdByAge(LabAnalysisGroupE group, UserE user, Date selectedDate) {
        // Checks the user's age on the record date against the group's limits. For YEAR units, the
        // age in whole years must lie within the limits. For MONTH units, a user under one year is
        // measured in months. Older users compare years with the limits divided by 12 using
        // integer division, so limits of 24 to 60 months accept ages 2 to 5.
        int clientAge = getAge(user.getBirthdate(), selectedDate);
        PeriodUnit unit = group.getPeriodUnit();
        Integer lowAgeLimit = group.getLowAgeLimit();
        Integer highAgeLimit = group.getHighAgeLimit();

        switch (unit){
            case YEAR:
                if(clientAge >= lowAgeLimit && clientAge <= highAgeLimit){
                    return group;
                }
                break;
            case MONTH:
                if(clientAge == 0){
                    Calendar calBirthday =  Calendar.getInstance();
                    calBirthday.setTime(user.getBirthdate());
                    Calendar calToday =  Calendar.getInstance();

                    // The month count is taken from the millisecond difference to now, not to the
                    // record date, read as a date after the epoch. A difference of 100 days gives
                    // a Calendar month field of 3.
                    Calendar result = Calendar.getInstance();
                    result.setTimeInMillis(calToday.getTimeInMillis() - calBirthday.getTimeInMillis());
                    int monthCount = result.get(Calendar.MONTH);

                    if(monthCount >= lowAgeLimit && monthCount <= highAgeLimit){
                        return group;
                    }
                } else {
                    if(clientAge >= lowAgeLimit/12 && clientAge <= highAgeLimit/12){
                        return group;
                    }
                }
                break;
        }
        return null;
    }

    public static int getAge(Date dateOfBirth, Date selectedDate) {
        // Counts whole years between birth and the selected date; a birth date after the selected
        // date measures up to now instead. Starting from the year difference, one year is
        // subtracted when the birth day of year exceeds the selected one by more than 3, when the
        // birth month is later, or when the months match but the birth day is later. Born on day
        // 75 and measured on day 70 twenty years later gives 20 - 1 = 19.
        Calendar selected = Calendar.getInstance();
        selected.setTime(selectedDate);
        Calendar birthDate = Calendar.getInstance();
        birthDate.setTime(dateOfBirth);
        if (birthDate.after(selected)) {
            selected = Calendar.getInstance();
        }
        int age = selected.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
        if (birthDate.get(Calendar.DAY_OF_YEAR) - selected.get(Calendar.DAY_OF_YEAR) > 3
                || birthDate.get(Calendar.MONTH) > selected.get(Calendar.MONTH)){
            age--;
        } else if (birthDate.get(Calendar.MONTH) == selected.get(Calendar.MONTH)
                && birthDate.get(Calendar.DAY_OF_MONTH) > selected.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    // endregion LAB ANALISYS

    //Hide keyboard
    public static void hiddenKeyboard(Activity activity) {
        // Hides the soft keyboard. The activity must have a focused view, since that view's window
        // token is used.
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // region OTHER EXAMINATION METHOD

    public static void createOteherExamination(OtherExaminationEntryE OTEntry, List<OtherExaminationBitmap> images) {
        // The entry is inserted first so it exists before its files refer to it; the created files
        // are then attached and the entry is saved again. A database error stops the sequence and
        // is only logged.
        OTEntry.setIsActive(true);
        try {
            // insert  OtherExaminationEntryE
            OtherExaminationEntryEDao.addOtherExaminationEntry(OTEntry);
            // insert List<OtherExaminationFileE>
            OTEntry.setFiles(createOteherExaminationFiles(OTEntry, images, false));
            OtherExaminationEntryEDao.update(OTEntry, false);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static List<OtherExaminationFileE> createOteherExaminationFiles(OtherExaminationEntryE OTEntry, List<OtherExaminationBitmap> images, boolean isUpdate){
        // Brings file rows in line with the image list. An active image without an id is new: the
        // name after the last "/" is stored as a new active row, so "/x/a.jpg" gives "a.jpg".
        // Paths with no "/" after position 0, or ending in "/", are skipped. An inactive image
        // with an id loses its row when the row never got a server file id; otherwise the row is
        // marked inactive.
        List<OtherExaminationFileE> files = new ArrayList<OtherExaminationFileE>();
        OtherExaminationFileE file;
        try {
            for (OtherExaminationBitmap bitmap : images) {
                if(bitmap.isActive()){
                    if(bitmap.getImagePath() != null && bitmap.getId() == null){
                        int index = bitmap.getImagePath().lastIndexOf("/");
                        if((index > 0) && (bitmap.getImagePath().length() > index + 1)){
                            file = new OtherExaminationFileE();
                            file.setName(bitmap.getImagePath().substring(index + 1));
                            file.setEntry(OTEntry);
                            file.setIsActive(true);
                            OtherExaminationFileEDao.addOtherExaminationFile(file);
                            files.add(file);
                        }
                    }
                }else{
                    if(bitmap.getId() != null){
                        file = OtherExaminationFileEDao.getOtherExaminationFileById(bitmap.getId());
                        if(file != null && file.getFileId() == null){
                            OtherExaminationFileEDao.delete(file);
                        }else if(file != null){
                            file.setIsActive(false);
                            OtherExaminationFileEDao.update(file);
                        }
                    }
                    // The image file on disk is removed only when no file row still refers to that
                    // name.
                    if(bitmap.getFileName() != null && !OtherExaminationFileEDao.isExistFilesFindByFileName(bitmap.getFileName())){
                        ImageManager.getInstance().deleteFile(FileManagerService.getInstance().getAbsolutePathToImages() +
                                File.separator + ImageType.IMAGE_OTHER_TESTS.getName() + File.separator + bitmap.getFileName());
                    }
                }
            }
            // Returns only the newly created rows. On a database error it returns null, and rows
            // written before the error stay in place.
            return files;
        }catch(SQLException ex){
            ex.printStackTrace();
            return null;
        }
    }

    // endregion OTHER EXAMINATION METHOD

    // region BASE64 ENCODE DECODE

    public static String decode (String data) {
        // Decodes the Base64 text to bytes and reads them as UTF-16, the inverse of encode.
        // Base64.decode throws IllegalArgumentException on malformed input.
        String decodeData = null;
        try {
            byte[] byteArray = Base64.decode(data, Base64.DEFAULT);
            decodeData =    new String (byteArray, "UTF-16");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return decodeData;
    }

    /**
     * Encodes the UTF-16 bytes of the text, which begin with a big-endian byte order mark: "A"
     * becomes FE FF 00 41 and then "/v8AQQ==". Base64.DEFAULT wraps the output and ends it with a
     * line break.
     */
    public static String encode (String data){
        String encodeData = null;
        try {
            byte[] byteArray = data.getBytes("UTF-16");
            encodeData =    new String (Base64.encode(byteArray,Base64.DEFAULT));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return encodeData;
    }

    // endregion BASE64 ENCODE DECODE

    // region LANGUAGE

    /** определяем язык приложения
     * 1. определяем язык телефона
     * 2. сохраняем язык в настройках
     * 3. меняем язык на сохраненный*/
    public static Locale getLocale(){
        // A stored language position above 0 selects that LocaleType. It becomes the JVM default
        // and is applied to the app resources, so strings load in that language. Otherwise the
        // device default locale is returned and saved as the chosen language.
        int position = HPController.getPreferenceInt(Context.MODE_PRIVATE, Constants.KEY_SETTINGS_LANGUAGE);
        Locale locale;
        if(position > 0){
            LocaleType localeType = LocaleType.getLocaleType(position);
            locale = new Locale(localeType.getLanguage());
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            HPApplication.getContext().getResources().updateConfiguration(config,
                    HPApplication.getContext().getResources().getDisplayMetrics());
        }else{
            locale = Locale.getDefault();
            saveLocalePreferences(locale);
        }
        return locale;
    }

    /** сохраняем язык в настройках */
    private static void saveLocalePreferences(Locale locale){
        // Saves the number of the LocaleType that matches the locale's language code.
        LocaleType localeType = LocaleType.getLocaleType(locale.getLanguage());
        HPController.savePreference(Context.MODE_PRIVATE, Constants.KEY_SETTINGS_LANGUAGE, localeType.getNum());
    }

    // endregion LANGUAGE

}
