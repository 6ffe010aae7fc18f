/*
 * Serves as the shared base for the app's activities. It guards startup after the process was
 * terminated, counts started activities so it can tell when the app returns to the foreground, and
 * queues sync work at that moment. onCreate either sends the user back through PrepareActivity (or
 * an app restart), or runs the subclass hooks in the order initTitle, initComponents,
 * initListeners. onStart and onStop raise and lower a counter kept in HPModel. A zero count on
 * start marks a foreground return, which triggers change checks, notification cancelling, sync
 * jobs and a day-change refresh. It also provides helpers for dialogs, reminders, logout and
 * restart navigation.
 */
package com.quabetro.izdorov.activity.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.LoginActivity;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.PrepareActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPFrontManager;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.controller.ScreenManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.DateType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.sync.job.ReminderJob;
import com.quabetro.izdorov.sync.job.sync.changes.GetChangesJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncOtherExaminationsDataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncMedicamentMetaDataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncOtherExaminationsMetadataJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Static, so every subclass instance posts to this one Handler; checkForNewChanges and
     * startReminderActivity use it.
     */
    public static Handler handler = new Handler();
    public HPFrontManager controller = HPFrontManager.getInstance();
    public HPModel model = HPModel.getInstance();
    protected Menu menu;
    protected Timer timer;
    protected Timer stopTimer;
    Display dispaly;
    DisplayMetrics dm;
    protected Locale locale;
    protected Object lock;
    /**
     * Null means no progress dialog is showing; showProgressDialog and hideProgressDialog keep
     * this true so repeated show calls never stack dialogs.
     */
    ProgressDialog progressDlg = null;
    boolean showDlg = true;
    Boolean bInited = false;

    protected Handler getHander() {
        return handler;
    }

    /**
     * Called from onCreate after initTitle("") and before initListeners, and skipped when onCreate
     * returns early after a termination.
     */
    public abstract void initComponents();

    public abstract void initListeners();

    public void refreshData() {

    }

    public void showSyncProgress(boolean show) {

    }

    public void showExceptionAsDialog(final Exception ex) {
        showExeptionDialog(R.string.dialog_title_error, ex);
    }

    public void showExceptionAsDialog(int titleId, final Exception ex) {
        showExeptionDialog(titleId, ex);
    }

    /**
     * Dialog creation is posted to the application's handler, so callers may report from any
     * thread; the text is ex.getMessage(), which can be null.
     */
    private void showExeptionDialog(final int titleId, final Exception ex) {
        ex.printStackTrace();

        HPApplication.getInstance().getHandler().post(new Runnable() {

            public void run() {
                DialogUtils.createOkDialog(BaseActivity.this,
                        ResourceManager.getStringValue(titleId),
                        ex.getMessage(), null);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a termination, every activity except PrepareActivity skips its own initialization
        // and either restarts the app or relaunches PrepareActivity. PrepareActivity instead sets
        // a fresh termination indicator and goes on to initialize normally.
        if (HPApplication.getInstance().isHasBeenTerminated()) {
            if (!(this instanceof PrepareActivity)) {
                if (HPApplication.getInstance().getIsRestartApp())
                    HPApplication.getInstance().restartApp();
                else
                    restartPrepareActivity();
                return;
            } else {
                HPApplication.getInstance().setTerminationIndicator(new Object());
            }
        }

        initTitle("");
        initComponents();
        initListeners();
        // Runs only after this activity's components and listeners are set up.
        ScreenManager.getInstance().cleanPreviousActivity();
    }

    @Override
    public void onBackPressed() {
        // avoid any press to back button in the android menu
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.i(this.getClass().getSimpleName(), "onResume");

        super.onResume();

        // Only for builds whose isOnlineApp resource is true: if the model's locale language no
        // longer matches the device default, for example model "en" while the device now uses
        // "de", the whole app restarts.
        if (!HPApplication.getInstance().isHasBeenTerminated() && HPApplication.getInstance().getResources().getBoolean(R.bool.isOnlineApp) &&
                !HPModel.getInstance().getLocale().getLanguage().equals(Locale.getDefault().getLanguage())) {
            HPApplication.getInstance().restartApp();
        }
    }

    @Override
    protected void onStart() {
        Log.i(this.getClass().getSimpleName(), "onStart()");
        super.onStart();
        // While terminated, the activity neither registers itself nor touches the counter, which
        // is why onStop guards against going below zero.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            HPModel.getInstance().setCurrentActivity(this);
            Log.i("activities count", String.valueOf(HPModel.getInstance().getActivitiesCount()));
            // A count of zero means no other activity is started, so this start is the app coming
            // to the foreground, unless the session is marked as interrupted.
            if (HPModel.getInstance().getActivitiesCount() == 0 && !HPModel.getInstance().getIsInterruptSession()) {
                Log.i(this.getClass().getSimpleName(), "Application goes foreground");

                if (HPModel.getInstance().getIsNewChanges()) {
                    // With false, the UI update is posted to the handler rather than counts being
                    // reset directly.
                    checkForNewChanges(false);
                }

                HPController.CancelNotification(this, Constants.PUSH_NOTIFICATION_ID);
                HPController.CancelNotification(this, Constants.PUSH_NOTIFICATION_REMINDER_ID);

                // Four jobs are queued at HIGH priority in this order: changes, examination
                // metadata, medicament metadata, examination data.
                if (!HPModel.getInstance().getIsInterruptSession()) {
                    SyncManager.getInstance().addJob(new GetChangesJob(), Priority.HIGH);
                    SyncManager.getInstance().addJob(new SyncOtherExaminationsMetadataJob(), Priority.HIGH);
                    SyncManager.getInstance().addJob(new SyncMedicamentMetaDataJob(), Priority.HIGH);
                    SyncManager.getInstance().addJob(new SyncOtherExaminationsDataJob(), Priority.HIGH);
                }
                checkDateInModuleForUpdate();
            }
            // Incremented after the foreground check so that the first started activity sees zero.
            HPModel.getInstance().setActivitiesCount(HPModel.getInstance().getActivitiesCount() + 1);
        }
    }

    protected void checkDateInModuleForUpdate() {
        Date lastDate = HPModel.getInstance().getLastChangesDate();
        // Both dates go through DateUtil.initDate before comparison, and the four refresh flags
        // are set only when the results differ. A null last date, such as on first use, flags
        // nothing.
        if (lastDate != null && !DateUtil.initDate(lastDate).equals(DateUtil.initDate(new Date()))) {
            HPRuntimeModel.getInstance().setRefreshMedicamentCalendar(true);
            HPRuntimeModel.getInstance().setRefreshSelfCalendar(true);
            HPRuntimeModel.getInstance().setRefreshMedicaments(true);
            HPRuntimeModel.getInstance().setRefreshMeasurements(true);

        }
        // Always overwritten with now, so the next foreground return compares against this call.
        HPModel.getInstance().setLastChangesDate(new Date());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The guard keeps the shared counter from going negative.
        if (HPModel.getInstance().getActivitiesCount() > 0) {
            HPModel.getInstance().setActivitiesCount(HPModel.getInstance().getActivitiesCount() - 1);
        }

    }

    public void showProgressDialog() {
        if (progressDlg == null) {
            // Indeterminate and not cancelable, so only hideProgressDialog removes it.
            progressDlg = ProgressDialog.show(this, null, getResources()
                    .getString(R.string.please_wait), true, false);
        }
    }

    public void hideProgressDialog() {
        if (progressDlg != null) {
            try {
                // Failures from dismiss are printed and ignored, and the field is cleared either
                // way so a later show creates a new dialog.
                progressDlg.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDlg = null;
        }
    }

    public void updateMenu() {

    }

    public void initTitle(int titleId) {
        this.setTitle(titleId);
    }

    public void initTitle(String title) {
        this.setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Relies on a subclass having assigned menu. The logout item only clears the isNeeded
        // flag; any other item starts the Intent attached to it, and every item reports handled.
        if (item.equals(menu.findItem(R.id.menu_item_logout))) {
            HPModel.getInstance().setIsNeeded(false);
        } else
            startActivity(item.getIntent());
        return true;
    }

    public void checkForNewChanges(boolean showChangesAnyway) {
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            Log.i(this.getClass().getSimpleName(), "checkForNewChanges()");
            // With no pending changes, only a MainActivity whose current tab shows the changes
            // module refreshes that fragment.
            if (HPModel.getInstance().getNewChangesCount() == 0) {
                Log.i(this.getClass().getSimpleName(), "newChangesCount == 0");
                if (this instanceof MainActivity && Constants.MODULE_CHANGES.equals(((MainActivity) this).getCurrentTabFragment().getCurrentModuleId()))
                    ((MainActivity) this).getCurrentTabFragment().getCurrentFragment().refreshData();
            } else {
                // true resets the count and the new-changes flag without touching the UI.
                if (showChangesAnyway) {
                    HPModel.getInstance().setNewChangesCount(0L);
                    HPModel.getInstance().setIsNewChanges(false);
                } else {
                    // Posted to the handler: in MainActivity, if the changes module is showing,
                    // the count is zeroed and the fragment refreshed; otherwise only the badge is
                    // updated. Other activities do nothing here.
                    handler.post(new Runnable() {

                        public void run() {
                            if (BaseActivity.this instanceof MainActivity) {
                                if (Constants.MODULE_CHANGES.equals(((MainActivity) BaseActivity.this).getCurrentTabFragment().getCurrentModuleId())) {
                                    HPModel.getInstance().setNewChangesCount(0L);
                                    ((MainActivity) BaseActivity.this).getCurrentTabFragment().getCurrentFragment().refreshData();
                                } else {
                                    ((MainActivity) BaseActivity.this).updateChangesCount();
                                }
                            }

                        }
                    });
                }
            }
        }
    }

    public void uploadRemindersIfNeeded() {
        try {
            Log.i(this.getClass().getSimpleName(), "uploadRemindersIfNeeded");
            // Looks up the record for the user id held in HPModel; if no record matches, nothing
            // is queued.
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            if (user != null) {
                Date lastReminderDate = user.getLastReminderDate();
                Date today = DateUtil.initDate(new Date());

                // Reminders are fetched when none were ever recorded or the stored time is earlier
                // than the value DateUtil.initDate gives for now; a stored value equal to that
                // value queues nothing.
                if (lastReminderDate == null || lastReminderDate.getTime() < today.getTime()) {
                    Log.i(this.getClass().getSimpleName(), "uploadRemindersIfNeeded -- NEED!!!");
                    if (lastReminderDate != null)
                        Log.i(this.getClass().getSimpleName(), "last reminders date = " + DateUtil.formatDate(lastReminderDate, R.string.format_time_type1));
                    Log.i(this.getClass().getSimpleName(), "today = " + DateUtil.formatDate(today, R.string.format_time_type1));

                    startRemindersJob();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also callable directly to queue the reminder job without the date check.
     */
    public void startRemindersJob() {
        SyncManager.getInstance().addJob(new ReminderJob(), Priority.HIGH);
    }

    public void startReminderActivity() {
        handler.post(new Runnable() {

            public void run() {
                Date today = DateUtil.initDate(new Date());
                try {
                    UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
                    Date date = user.getLastReminderDate();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void restartPrepareActivity() {
        Log.i(this.getClass().getSimpleName(), "Restarting PrepareActivity");
        // The three flags make PrepareActivity the root of a fresh task, and the extra tells it to
        // log in automatically; this activity then finishes.
        Intent intent = new Intent(BaseActivity.this, PrepareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("AUTO_LOGIN_ON_RESTART", true);

        startActivity(intent);
        finish();
    }

    public void logout() {
        Log.i(this.getClass().getSimpleName(), "logout()");
        // Front-end components are reset before the application-level logout, and then
        // LoginActivity replaces the whole task.
        HPFrontManager.getInstance().restartComponents();
        HPApplication.getInstance().logout();

        Intent i = new Intent(this, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    public void startChangesActivity() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    public void datePanelUpdate(DateType type) {

    }

    public void showDatePanel(boolean isVisible) {

    }

    public void setVisibleRightButton(boolean isVisible) {

    }

    /**
     * Uses the application context and only CLEAR_TOP, so activities above an existing instance of
     * cls are removed; this activity is not finished here.
     */
    public void startActivityAfterCleanup(Class<?> cls) {
        Intent i = new Intent(getApplicationContext(), cls);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
