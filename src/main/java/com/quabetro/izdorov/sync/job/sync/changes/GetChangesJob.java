/*
 * Polls the server for changes made since the user's last recorded sync moment, records the
 * changed dates locally and queues follow-up sync jobs for the affected categories. execute()
 * builds a key in seconds from the stored update moment, fetches the change set and updates the
 * shared HPModel date range. It then runs the six category checks, which also queue metadata jobs.
 * When any category changed, addChangesToDB() stores each changed date through ChangeEDao and
 * counts the newly shown ones, and those counts are added to the user's stored total. The checkKey
 * field turns a later execute() on the same instance into a confirmation step that reads HPModel
 * instead of calling the server.
 */
package com.quabetro.izdorov.sync.job.sync.changes;

import android.util.Log;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.ChangesFromTimeMomentTO;
import com.quabetro.izdorov.model.dto.DateTO;
import com.quabetro.izdorov.model.dto.DatesTO;
import com.quabetro.izdorov.model.entity.changes.ChangeE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.changes.ChangeEDao;
import com.quabetro.izdorov.service.backend.ChangesService;
import com.quabetro.izdorov.sync.job.Job;
import com.quabetro.izdorov.sync.job.sync.data.SyncLabAnalysisDataJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncMedicamentDataJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncSelfMeasurementDataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncLabAnalysisMetadataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncMedicamentMetaDataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncSelfMeasurementMeatadataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncSelfMeasurementParamMetadataJob;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class GetChangesJob extends Job {

    /**
     * Count of shown change dates added by the latest execute(); it is reset to 0 before each
     * recount.
     */
    private Long newChangesCount = 0l;
    /**
     * -1 means no change set has been stored yet. Once it is set to a positive toTimeMoment,
     * execute() takes the confirmation branch.
     */
    private Long checkKey = -1l;
    /**
     * Set only through the one-argument constructor; true by default.
     */
    private boolean isChangesScreenShouldBeShown = true;

    public GetChangesJob(boolean isChangesScreenShouldBeShown) {
        this.isChangesScreenShouldBeShown = isChangesScreenShouldBeShown;
    }


    public GetChangesJob() {
    }

    @Override
    public int execute() {

        ChangesService chService = ServerServiceManager.getInstance().getChangesService();
        // 0 also covers the case with no current user, which returns before any request is made.
        int resultCode = 0;
        try {
            UserE userE = UserEDao.findCurrent();

            if(userE == null) {
                return resultCode;
            }
            Long key = 0l;
            // Confirmation branch: it runs only after an earlier execute() on this instance set
            // checkKey, and it makes no server call.
            if(checkKey > 0 ) {
                // A successful update only clears the count. Otherwise the end of the change range
                // is moved to now and a CHANGES callback is queued.
                if(HPModel.getInstance().getUpdateSuccessfull())
                {
                    Log.v("SYNC", "GOOD CONFIRMATION = " + checkKey);
                    newChangesCount=0l;

                } else {
                    Log.v("SYNC", "BAD CONFIRMATION = " + checkKey);
                    HPModel.getInstance().setChangesDateTo(new Date());
                    newChangesCount=0l;
                    CallbackManager.getInstance().addCallback(CallbackEnum.CHANGES);
                }

            } else {
                if (userE != null && userE.getLastActualUpdateMoment() != null) {
                    // The stored moment is in milliseconds and the key is in seconds; for example,
                    // 90,500 ms becomes key 90 through integer division.
                    key = userE.getLastActualUpdateMoment().getTime() / 1000l;
                    //if last sync date not today
                    if( !DateUtil.initDate(userE.getLastActualUpdateMoment()).equals(DateUtil.initDate(new Date()))){
                       // The cleared value is persisted only by the UserEDao.update calls further
                       // down.
                       userE.setChangesCount(0l);
                   }
                }
                Log.v("SYNC", "FIRST CHECK WITH key= " + key);
                System.out.println("KEY=> "+key);
                ChangesFromTimeMomentTO changesFromTimeMoment = chService.getChangesFromTimeMoment(key, HPModel.getInstance().getSessionToken());

                // With no stored moment the key is 0, so the first response only supplies a
                // starting fromTimeMoment. The request is then repeated from that moment to get
                // the actual changes.
                if(key == 0) {
                    changesFromTimeMoment = chService.getChangesFromTimeMoment(changesFromTimeMoment.getFromTimeMoment(), HPModel.getInstance().getSessionToken());
                }
                Boolean isChangesNeeds = false;

                // Each conversion has its own NumberFormatException catch, so a failure on the
                // from side still lets the to side be set.
                try {
                    Date dateFrom = DateUtil.getDateFromSyncLongToken(new Date(changesFromTimeMoment.getFromTimeMoment()));
                    // changesDateFrom only moves forward: it is replaced when unset or when its
                    // initDate is before that of the new from date. lastChangesDateFrom below is
                    // always overwritten.
                    if (HPModel.getInstance().getChangesDateFrom() == null ||
                            DateUtil.initDate(HPModel.getInstance().getChangesDateFrom()).before(DateUtil.initDate(dateFrom))) {
                        HPModel.getInstance().setChangesDateFrom(dateFrom);
                    }
                    HPModel.getInstance().setLastChangesDateFrom(DateUtil.getDateFromSyncLongToken(new Date(changesFromTimeMoment.getFromTimeMoment())));

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    HPModel.getInstance().setChangesDateTo(DateUtil.getDateFromSyncLongToken(new Date(changesFromTimeMoment.getToTimeMoment())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (changesFromTimeMoment != null && changesFromTimeMoment.getChanges() != null) {
                    // A later confirmation pass on the same instance reads this flag through
                    // getUpdateSuccessfull().
                    HPModel.getInstance().setUpdateSuccessfull(true);
                    // The non-short-circuit | makes all six checks run even after one returns
                    // true, so each one still queues its metadata jobs and sets its refresh flags.
                    isChangesNeeds = isActionChanged(changesFromTimeMoment) |
                            isMedicationChanged(changesFromTimeMoment) |
                            isNutritionChanged(changesFromTimeMoment) |
                            isRecommendationChanged(changesFromTimeMoment) |
                            isLabAnalysisChanged(changesFromTimeMoment) |
                            isSMeasurementChanged(changesFromTimeMoment);
                }


                // This toTimeMoment becomes the next key, so the following poll starts where this
                // one ended.
                userE.setLastActualUpdateMoment(DateUtil.getDateFromSyncLongToken(new Date(changesFromTimeMoment.getToTimeMoment())));

                // fromChangesDate is reset to the new update moment whenever it is unset or its
                // initDate differs from that of the new moment.
                if(userE.getFromChangesDate() == null || !DateUtil.initDate(userE.getFromChangesDate()).equals(DateUtil.initDate(userE.getLastActualUpdateMoment()))) {
                    userE.setFromChangesDate(userE.getLastActualUpdateMoment());
                }

                UserEDao.update(userE);
                ChangeEDao.deleteOldData();
                // With no changes, both the job's count and HPModel's count are zeroed and the
                // new-changes flag is cleared.
                if (!isChangesNeeds) {
                    Log.v("SYNC", "isChangesNeeds = false");
                    newChangesCount = 0l;
                    HPModel.getInstance().setNewChangesCount(newChangesCount);
                    HPModel.getInstance().setIsNewChanges(false);
                } else {
                    newChangesCount = 0l;
                    //add changes to DB
                    checkKey = changesFromTimeMoment.getToTimeMoment();
                    Date syncDate = userE.getLastActualUpdateMoment();
                    // Each call returns only the shown dates that were not already recorded for
                    // that type on the sync day. For example, three shown action dates with one
                    // already stored add 2.
                    newChangesCount += addChangesToDB(changesFromTimeMoment.getChanges().getActions(), TaskType.kTaskTypeAction, syncDate);
                    newChangesCount += addChangesToDB(changesFromTimeMoment.getChanges().getMedications(), TaskType.kTaskTypeMedication, syncDate);
                    newChangesCount += addChangesToDB(changesFromTimeMoment.getChanges().getNutritions(), TaskType.kTaskTypeNutrition, syncDate);
                    newChangesCount += addChangesToDB(changesFromTimeMoment.getChanges().getRecommendations(), TaskType.kTaskTypeRecommendation, syncDate);
                    newChangesCount += addChangesToDB(changesFromTimeMoment.getChanges().getLabAnalysis(), TaskType.kTaskTypeLabAnalysis, syncDate);
                    newChangesCount += addChangesToDB(changesFromTimeMoment.getChanges().getMeasurements(), TaskType.kTaskTypeSelfMeasurements, syncDate);

                    //add new changes to count
                    if (userE.getChangesCount() != null) {
                        // Counts accumulate on the user's stored total; for example, 4 earlier
                        // plus 2 new gives 6. A null total starts from the new count.
                        userE.setChangesCount(userE.getChangesCount() + newChangesCount);
                    } else {
                        userE.setChangesCount(newChangesCount);
                    }
                    UserEDao.update(userE);

                    // The new-changes flag is raised only when HPModel reports zero activities;
                    // otherwise it keeps its previous value.
                    if(HPModel.getInstance().getActivitiesCount() == 0)
                    {
                        Log.i(getClass().getSimpleName(), "setIsNewChanges = true");
                        HPModel.getInstance().setIsNewChanges(true);

                    }
                }



            }

        } catch (SQLException e) {
            e.printStackTrace();
            // Database failures map to 400 and server connection failures to 200; no other
            // exception is caught here.
            resultCode = 400;
        } catch (ServerConnectionException e) {
            e.printStackTrace();
            resultCode = 200;
        }
        return resultCode;
    }

    /**
     * Records every date in datesTO as a change of taskType for syncDate and raises HPModel's
     * new-changes count for each shown one. It returns how many shown dates were not among the
     * dates already stored for that type on the sync day. It also sets refresh flags and queues
     * data jobs: one per date for lab analysis, and one job for medications or self measurements.
     * A null datesTO or date list returns 0 and queues nothing.
     */
    private int addChangesToDB(DatesTO datesTO, TaskType taskType, Date syncDate) throws SQLException {
        int count = 0;
        LinkedList<DateEx> dates = new LinkedList<>();
        if (datesTO != null && datesTO.getDateList() != null) {
            // A TreeSet of the existing dates makes each membership check O(log n). It is filled
            // before the loop and is not updated inside it.
            Set<Date> listDates = new TreeSet<>();
            try {
                List<ChangeE> changes = ChangeEDao.getAllChangesByDateAndType(taskType, DateUtil.initDate(syncDate), true);
                if (changes != null) {
                    for (ChangeE ch : changes) {
                        listDates.add(ch.getDate());
                    }
                }
            } catch (SQLException e) {
                // A failed lookup is only logged; listDates then stays empty and every shown date
                // counts as new.
                e.printStackTrace();
            }

            for (DateTO d : datesTO.getDateList()) {
                // dates keeps the raw values for the batch jobs below, while ch_date is the
                // initDate form used for storage and for the per-date lab job.
                dates.add(d.getDate());
                Date ch_date = DateUtil.initDate(d.getDate());
                ChangeEDao.add(ch_date, syncDate, taskType, d.getShow());
                if (d.getShow()) {
                	// HPModel's count rises for every shown date, even one already stored, so it
                	// can exceed the returned count.
                	HPModel.getInstance().setNewChangesCount(HPModel.getInstance().getNewChangesCount()+1l);
                    if (!listDates.contains(ch_date))
                        count++;
                }
                // Only lab analysis gets one job per date here; every other type falls through to
                // default.
                switch (taskType) {


                    case kTaskTypeLabAnalysis:
                        HPRuntimeModel.getInstance().setRefreshLabAnalysis(true);
                        SyncManager.getInstance().addJob(new SyncLabAnalysisDataJob(ch_date), Priority.LOW);
                        break;
                    default:
                        break;
                }
            }
            if (taskType.equals(TaskType.kTaskTypeMedication)) {
                HPRuntimeModel.getInstance().setRefreshMedicaments(true);
                HPRuntimeModel.getInstance().setRefreshMedicamentCalendar(true);
                // Several dates are sorted and sent as one list job; a single date is passed on
                // its own in its initDate form.
                if (dates.size() > 0) {
                    if (dates.size() > 1) {
                        sortCollection(dates);
                        SyncManager.getInstance().addJob(new SyncMedicamentDataJob(dates), Priority.LOW);
                    } else {
                        SyncManager.getInstance().addJob(new SyncMedicamentDataJob(DateUtil.initDate(dates.getFirst())), Priority.LOW);
                    }
                }
            }
            // Self measurements follow the same single-date-or-list rule as medications.
            if (taskType.equals(TaskType.kTaskTypeSelfMeasurements)) {
                HPRuntimeModel.getInstance().setRefreshMeasurements(true);
                HPRuntimeModel.getInstance().setRefreshSelfCalendar(true);
                if (dates.size() > 0) {
                    if (dates.size() > 1) {
                        sortCollection(dates);
                        SyncManager.getInstance().addJob(new SyncSelfMeasurementDataJob(dates), Priority.LOW);
                    } else {
                        SyncManager.getInstance().addJob(new SyncSelfMeasurementDataJob(DateUtil.initDate(dates.getFirst())), Priority.LOW);
                    }
                }
            }

        }
        return count;
    }


    /**
     * Returns true only when none of the six categories has an entry with show set; the first
     * shown entry returns false. Every category and its date list must be non-null.
     */
    public boolean onlyNotShownChangesArePresent(ChangesFromTimeMomentTO changesFromTimeMoment) {

        for(DateTO d : changesFromTimeMoment.getChanges().getActions().getDateList()){
            if(d.getShow()) {
                return false;
            }
        }
        for(DateTO d : changesFromTimeMoment.getChanges().getMedications().getDateList()){
            if(d.getShow()) {
                return false;
            }
        }
        for(DateTO d : changesFromTimeMoment.getChanges().getNutritions().getDateList()){
            if(d.getShow()) {
                return false;
            }
        }
        for(DateTO d : changesFromTimeMoment.getChanges().getMeasurements().getDateList()){
            if(d.getShow()) {
                return false;
            }
        }
        for(DateTO d : changesFromTimeMoment.getChanges().getLabAnalysis().getDateList()){
            if(d.getShow()) {
                return false;
            }
        }
        for(DateTO d : changesFromTimeMoment.getChanges().getRecommendations().getDateList()){
            if(d.getShow()) {
                return false;
            }
        }
        return true;
    }
    /**
     * A category counts as changed when it is present and either its meta flag is TRUE or its date
     * list is non-empty; a null flag counts as false. The other category checks apply the same
     * rule.
     */
    public boolean isActionChanged(ChangesFromTimeMomentTO changesFromTimeMoment) {
        if (changesFromTimeMoment.getChanges().getActions() != null &&
                (
                        (changesFromTimeMoment.getChanges().getActions().getIsMetaChangesPresent() != null && changesFromTimeMoment.getChanges().getActions().getIsMetaChangesPresent())
                                || (changesFromTimeMoment.getChanges().getActions().getDateList() != null && changesFromTimeMoment.getChanges().getActions().getDateList().size() > 0))) {
            return true;
        } else return false;
    }

    /**
     * Queues the medication metadata job at HIGH priority when the meta flag is TRUE, then
     * computes the same presence rule as isActionChanged.
     */
    public boolean isMedicationChanged(ChangesFromTimeMomentTO changesFromTimeMoment) {

        // The metadata job is queued here as a side effect when the category is present.
        if (changesFromTimeMoment.getChanges().getMedications() != null && changesFromTimeMoment.getChanges().getMedications().getIsMetaChangesPresent() != null && changesFromTimeMoment.getChanges().getMedications().getIsMetaChangesPresent()) {
            SyncManager.getInstance().addJob(new SyncMedicamentMetaDataJob(), Priority.HIGH);
        }
        return changesFromTimeMoment.getChanges().getMedications() != null &&
                ((changesFromTimeMoment.getChanges().getMedications().getIsMetaChangesPresent() != null && changesFromTimeMoment.getChanges().getMedications().getIsMetaChangesPresent())
                        || (changesFromTimeMoment.getChanges().getMedications().getDateList() != null && changesFromTimeMoment.getChanges().getMedications().getDateList().size() > 0));
    }

    public boolean isNutritionChanged(ChangesFromTimeMomentTO changesFromTimeMoment) {
        return changesFromTimeMoment.getChanges().getNutritions() != null
                && ((changesFromTimeMoment.getChanges().getNutritions().getIsMetaChangesPresent() != null && changesFromTimeMoment.getChanges().getNutritions().getIsMetaChangesPresent())
                || (changesFromTimeMoment.getChanges().getNutritions().getDateList() != null && changesFromTimeMoment.getChanges().getNutritions().getDateList().size() > 0));
    }

    public boolean isRecommendationChanged(ChangesFromTimeMomentTO changesFromTimeMoment) {
        return changesFromTimeMoment.getChanges().getRecommendations() != null
                && ((changesFromTimeMoment.getChanges().getRecommendations().getIsMetaChangesPresent() != null && changesFromTimeMoment.getChanges().getRecommendations().getIsMetaChangesPresent())
                || (changesFromTimeMoment.getChanges().getRecommendations().getDateList() != null && changesFromTimeMoment.getChanges().getRecommendations().getDateList().size() > 0));
    }

    public boolean isLabAnalysisChanged(ChangesFromTimeMomentTO changesFromTimeMoment) {
        // As with medications, this queues a metadata sync as a side effect when the category is
        // present.
        if (changesFromTimeMoment.getChanges().getLabAnalysis() != null && changesFromTimeMoment.getChanges().getLabAnalysis().getIsMetaChangesPresent() != null && changesFromTimeMoment.getChanges().getLabAnalysis().getIsMetaChangesPresent()) {
            SyncManager.getInstance().addJob(new SyncLabAnalysisMetadataJob(), Priority.HIGH);
        }
        return changesFromTimeMoment.getChanges().getLabAnalysis() != null
                && ((changesFromTimeMoment.getChanges().getLabAnalysis().getIsMetaChangesPresent() != null && changesFromTimeMoment.getChanges().getLabAnalysis().getIsMetaChangesPresent())
                || (changesFromTimeMoment.getChanges().getLabAnalysis().getDateList() != null && changesFromTimeMoment.getChanges().getLabAnalysis().getDateList().size() > 0));
    }


    /**
     * The program-changes flag sets both measurement refresh flags and queues one metadata job,
     * and the meta flag queues the parameter metadata job. The return value ignores the program
     * flag, so a change flagged only as a program change yields false.
     */
    public boolean isSMeasurementChanged(ChangesFromTimeMomentTO changesFromTimeMoment) {

        if (changesFromTimeMoment.getChanges().getMeasurements() != null && changesFromTimeMoment.getChanges().getMeasurements().getIsProgramChangesPresent() != null && changesFromTimeMoment.getChanges().getMeasurements().getIsProgramChangesPresent()) {
            HPRuntimeModel.getInstance().setRefreshMeasurements(true);
            HPRuntimeModel.getInstance().setRefreshSelfCalendar(true);
            SyncManager.getInstance().addJob(new SyncSelfMeasurementMeatadataJob(), Priority.HIGH);
        }
        if (changesFromTimeMoment.getChanges().getMeasurements() != null && changesFromTimeMoment.getChanges().getMeasurements().getIsMetaChangesPresent() != null && changesFromTimeMoment.getChanges().getMeasurements().getIsMetaChangesPresent()) {
            SyncManager.getInstance().addJob(new SyncSelfMeasurementParamMetadataJob(), Priority.HIGH);
        }

        return changesFromTimeMoment.getChanges().getMeasurements() != null
                && ((changesFromTimeMoment.getChanges().getMeasurements().getIsMetaChangesPresent() != null && changesFromTimeMoment.getChanges().getMeasurements().getIsMetaChangesPresent())
                || (changesFromTimeMoment.getChanges().getMeasurements().getDateList() != null && changesFromTimeMoment.getChanges().getMeasurements().getDateList().size() > 0));

    }

    @Override
    public void notifyUI() {
        // Queues the CHANGES callback, so the UI is reached through CallbackManager rather than a
        // direct call.
        CallbackManager.getInstance().addCallback(CallbackEnum.CHANGES);

    }

    /**
     * Sorts in place using the DateEx ordering. Any pair where either element is not a DateEx
     * compares as equal and keeps its relative order, because Collections.sort is stable.
     */
    public void sortCollection(List<DateEx> list) {

        // Инициализация
        Comparator<Object> c = new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                if (lhs instanceof DateEx && rhs instanceof DateEx) {
                    DateEx i1 = (DateEx) lhs;
                    DateEx i2 = (DateEx) rhs;
                    return i1.compareTo(i2);
                }
                return 0;
            }
        };

        // Сортировка
        Collections.sort(list, c);
    }

}
