/*
 * Runs as a background worker that loops forever on its own thread, pulling the next Job from
 * SyncManager, executing it and turning its integer result into follow-up work. Each pass first
 * sleeps for currentDelay. A processed job sets the delay to zero; otherwise the delay becomes one
 * or ten seconds depending on connectivity. HPModel's sync flag is raised around each execution,
 * and isOnline also updates HPModel's online mode and may authenticate or queue startup jobs. The
 * static isWait flag, set through setWait, pauses processing without ending the loop.
 */
package com.quabetro.izdorov.androidservice;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.sync.job.Job;
import com.quabetro.izdorov.sync.job.post.action.PostCreateUnsyncActionsJob;
import com.quabetro.izdorov.sync.job.post.medicaments.PostCreateUnsyncMedicamentJob;
import com.quabetro.izdorov.sync.job.post.nutritions.PostCreateUnsyncFoodsJob;
import com.quabetro.izdorov.sync.job.sync.GetSystemConfigurationJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncActionMetaDataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncLabAnalysisMetadataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncMedicamentMetaDataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncMedicamentShopIdDataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncMedicamentShopInfoDataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncNutritionMetaDataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncOtherExaminationsMetadataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncSelfMeasurementMeatadataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncSelfMeasurementParamMetadataJob;
import com.quabetro.izdorov.utils.DialogUtils;

import java.util.ArrayList;

public class JobSyncService extends IntentService {

    /**
     * Delays in milliseconds between loop passes: none after a processed job, one second when
     * online but idle, ten seconds when offline. They are public static and not final, so other
     * code can reassign them.
     */
    public static Long DELAY_NONE = 0L;
    public static Long DELAY_ONLINE = 1000L;
    public static Long DELAY_OFFLINE = 10000L;
    /**
     * Application resources are read once when the class loads; checkIsNeedUpdateMetadata takes
     * its online flag and metadata mode from them.
     */
    private static Resources res;
    /**
     * When true, the loop keeps waking at its last delay but takes no jobs; being static, setWait
     * can pause it from outside the service.
     */
    private static volatile Boolean isWait = false;
    private Long currentDelay;

    static {
        res = HPApplication.getInstance().getResources();
    }

    public JobSyncService() {
        super("JobSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        System.out.println("Server Started");
        // Starting at zero makes the first pass check for a job without waiting.
        currentDelay = 0L;
        boolean processed;
        // The loop has no exit, so onHandleIntent never returns for this intent; any exception is
        // printed and the next pass keeps the same delay.
        while (true) {
            try {
                Thread.sleep(currentDelay);
                // While paused, currentDelay is left unchanged, so the flag is polled at the last
                // chosen interval, for example every ten seconds after an offline pass.
                if (!isWait) {
                    processed = processJob();
                    if (processed) {
                        currentDelay = DELAY_NONE;
                    } else {
                        updateDelayDependsOnConnectivity();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calling isOnline here also refreshes HPModel's online mode as a side effect.
     */
    public void updateDelayDependsOnConnectivity() {
        if (isOnline()) {
            currentDelay = DELAY_ONLINE;
        } else {
            currentDelay = DELAY_OFFLINE;
        }
    }

    /**
     * Returns true only when a job ran and finallyBlockForJob allows the next pass to start at
     * once; a null job or one rejected by the metadata filter yields false.
     */
    public boolean processJob() {
        boolean processed = false;
        Job job = SyncManager.getInstance().getNextJob();
        if (job != null && checkIsNeedUpdateMetadata(job)) {
            // The result is ignored; the call is made for its side effects, which may authenticate
            // the user, queue startup jobs and set HPModel's online mode before the job runs.
            isOnline();
            job.startLog();
            // HPModel's sync flag is true only while execute runs.
            HPModel.getInstance().setIsSyncNow(true);
            int result = job.execute();
            job.finishLog();
            HPModel.getInstance().setIsSyncNow(false);
            processed = finallyBlockForJob(result, job);
        }
        return processed;
    }

    /**
     * Decides whether a job may run under the build's metadata configuration. Online apps and
     * GetSystemConfigurationJob always pass; otherwise the integer resource picks the allowed
     * metadata job classes, and every other job returns false. For example, with value 2 only
     * SyncOtherExaminationsMetadataJob passes, and a value outside 0 to 4 lets everything pass.
     */
    public boolean checkIsNeedUpdateMetadata(Job job) {
        boolean needUpdate = true;
        if (!res.getBoolean(R.bool.isOnlineApp) && !(job instanceof GetSystemConfigurationJob)) {
            switch (res.getInteger(R.integer.updateMetadataValue)) {
                case 0:
                    // Mode 0 allows the medicament, other-examination, both self-measurement and
                    // lab-analysis metadata jobs.
                    if (!(job instanceof SyncMedicamentMetaDataJob)
                            && !(job instanceof SyncOtherExaminationsMetadataJob)
                            && !(job instanceof SyncSelfMeasurementMeatadataJob)
                            && !(job instanceof SyncSelfMeasurementParamMetadataJob)
                            && !(job instanceof SyncLabAnalysisMetadataJob)) {
                        needUpdate = false;
                    }
                    break;
                case 1:
                    if (!(job instanceof SyncMedicamentMetaDataJob)
                            && !(job instanceof SyncMedicamentShopIdDataJob)
                            && !(job instanceof SyncMedicamentShopInfoDataJob)) {
                        needUpdate = false;
                    }
                    break;
                case 2:
                    if (!(job instanceof SyncOtherExaminationsMetadataJob)) {
                        needUpdate = false;
                    }
                    break;
                case 3:
                    if (job instanceof SyncSelfMeasurementMeatadataJob
                            || job instanceof SyncSelfMeasurementParamMetadataJob) {
                            // Mode 3 allows only the two self-measurement metadata jobs; this
                            // break leaves the switch with needUpdate still true.
                            break;
                    }
                    needUpdate = false;
                    break;
                case 4:
                    if (!(job instanceof SyncLabAnalysisMetadataJob)) {
                        needUpdate = false;
                    }
                    break;
                default:
                    break;
            }
        }
        return needUpdate;
    }

    // Handles the result code returned by Job.execute(); returns true if the next job may start immediately
    private boolean finallyBlockForJob(int result, Job job) {
        boolean success = true;
        // Codes 10 to 17 and 20 to 22 queue a prerequisite job, then requeue the same job, both at
        // low priority, and return true so the loop continues without delay.
        switch (result) {
            case 0:
                job.notifyUI();
                break;
            case 10:
                SyncManager.getInstance().addJob(new SyncActionMetaDataJob(), Priority.LOW);
                SyncManager.getInstance().addJob(job, Priority.LOW);
                break;
            case 11:
                SyncManager.getInstance().addJob(new SyncMedicamentMetaDataJob(), Priority.LOW);
                SyncManager.getInstance().addJob(job, Priority.LOW);
                break;
            case 12:
                SyncManager.getInstance().addJob(new SyncNutritionMetaDataJob(), Priority.LOW);
                SyncManager.getInstance().addJob(job, Priority.LOW);
                break;
            // Code 13 queues two prerequisites, the parameter metadata job before the measurement
            // metadata job.
            case 13:
                SyncManager.getInstance().addJob(new SyncSelfMeasurementParamMetadataJob(), Priority.LOW);
                SyncManager.getInstance().addJob(new SyncSelfMeasurementMeatadataJob(), Priority.LOW);
                SyncManager.getInstance().addJob(job, Priority.LOW);
                break;
            case 14:
                SyncManager.getInstance().addJob(new SyncOtherExaminationsMetadataJob(), Priority.LOW);
                SyncManager.getInstance().addJob(job, Priority.LOW);
                break;
            case 15:
                SyncManager.getInstance().addJob(new SyncLabAnalysisMetadataJob(), Priority.LOW);
                SyncManager.getInstance().addJob(job, Priority.LOW);
                break;
            case 16:
                SyncManager.getInstance().addJob(new SyncSelfMeasurementParamMetadataJob(), Priority.LOW);
                SyncManager.getInstance().addJob(job, Priority.LOW);
                break;
            // The medicament ids are copied into a new list, so later changes to HPRuntimeModel's
            // collection do not alter this job's ids.
            case 17:
                SyncManager.getInstance().addJob(new SyncMedicamentMetaDataJob(
                        new ArrayList(HPRuntimeModel.getInstance().getMedicamentIds())
                ), Priority.LOW);
                SyncManager.getInstance().addJob(job, Priority.LOW);
                break;
            case 20:
                SyncManager.getInstance().addJob(new PostCreateUnsyncActionsJob(), Priority.LOW);
                SyncManager.getInstance().addJob(job, Priority.LOW);
                break;
            case 21:
                SyncManager.getInstance().addJob(new PostCreateUnsyncMedicamentJob(), Priority.LOW);
                SyncManager.getInstance().addJob(job, Priority.LOW);
                break;
            case 22:
                SyncManager.getInstance().addJob(new PostCreateUnsyncFoodsJob(), Priority.LOW);
                SyncManager.getInstance().addJob(job, Priority.LOW);
                break;
            // Codes 100, 101, 200 and 201 requeue the job unless HPModel reports an interrupted
            // session, then fall through to default and return false. The loop then backs off by
            // the connectivity delay before the next try.
            case 100:
            case 101:
            case 200:
            case 201:
                if (!HPModel.getInstance().getIsInterruptSession()) {
                    SyncManager.getInstance().addJob(job, Priority.LOW);
                }
            default:
                success = false;
                break;
            // Code 202 shows a network error dialog on the current activity and drops the job.
            case 202:
                DialogUtils.createErrorDialog(HPModel.getInstance().getCurrentActivity(), R.string.error_http_network);
                success = false;
                break;
        }
        return success;
    }

    /**
     * Pauses or resumes job processing in onHandleIntent; the loop sees the change when it next
     * wakes.
     */
    public static void setWait(Boolean wait) {
        synchronized (isWait) {
            isWait = wait;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        stopSelf();
        super.onDestroy();
    }

    /**
     * Returns whether an active network is connected, and on the way sets HPModel's online mode to
     * match.
     */
    public boolean isOnline() {
        boolean online = true;
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        if (nInfo != null && nInfo.isConnected()) {
            // If the config requires login and the user is not yet logged in online, this
            // re-authenticates with the stored username and password; failures are only printed
            // and do not change the returned value.
            if (!HPModel.getInstance().getIsUserLoginInOnlineMode()
                    && HPApplication.getInstance().getResources().getBoolean(R.bool.isContainsLoginForUser)) {
                try {
                    HPController.authenticate(HPModel.getInstance().getUsername(), HPModel.getInstance().getPassword());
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
            // Startup jobs are queued only on a switch from offline to online mode, because the
            // flag is set true right after.
            if (!HPModel.getInstance().getIsOnlineMode()) {
                HPController.initStartUpJobs();
            }
            HPModel.getInstance().setIsOnlineMode(true);
        } else {
            HPModel.getInstance().setIsOnlineMode(false);
            online = false;
        }
        return online;
    }
}
