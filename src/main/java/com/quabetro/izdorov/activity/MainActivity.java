/*
 * Hosts the main screen: a header with a date label and arrow buttons above a TabFragment, whose
 * current fragment receives most user actions. onCreate adds the TabFragment and starts two
 * timers. One polls every 100 ms to run pending UI refreshes through CallbackManager, and it
 * cancels itself once HPModel no longer flags the screen as needed. The other checks for that
 * cancellation every 500 ms, then clears the back stack and logs out. Actions overridden from the
 * base activity become numeric codes and reach the current tab fragment after a short delay on the
 * application handler, while message and change counts from the stored user feed the badges on
 * tabs 2 and 1.
 */
package com.quabetro.izdorov.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.fragment.complex.TabFragment;
import com.quabetro.izdorov.fragment.tab.MMedicamentCalendarFragment;
import com.quabetro.izdorov.fragment.tab.MMedicationFragment;
import com.quabetro.izdorov.fragment.tab.MSelfMCalendarFragment;
import com.quabetro.izdorov.fragment.tab.MSelfMFragment;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.DateType;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.sync.job.sync.messages.SyncMessagesJob;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the sync job's badge callback so the message sync can ask for the messages badge to
 * be refreshed through updateBadge.
 */
public class MainActivity extends BaseMenuActivity implements SyncMessagesJob.UpdateMessagesBadgeCallback {

    //Header
    private TextView dateTextView;
    private LinearLayout arrowLeft;
    private LinearLayout arrowRight;
    private LinearLayout datePanel;
    /**
     * Made visible when fadeIn starts and hidden 400 ms after fadeOut ends.
     */
    private LinearLayout updatePanel;

    //Animation
    private Animation fadeOut;
    private Animation fadeIn;

    /**
     * Set in onCreate; getTabFragment treats a null value as a reason to restart through
     * restartPrepareActivity.
     */
    private TabFragment tabFragment;

    /**
     * Built in initListeners; passes a menu resource id to the current fragment 100 ms after it is
     * called.
     */
    private SCallback menuCallback;
    /**
     * Built in initListeners; turns action codes 1, 2, 3, 4, 7 and 8 into calls on the current
     * fragment.
     */
    private SCallback fragmentCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set and the animations are built before super.onCreate, so the views and
        // animations already exist when the base setup runs.
        setContentView(R.layout.activity_main);
        initAnimation();
        super.onCreate(savedInstanceState);
        // After the application has been terminated, none of the tab setup or timers start,
        // leaving only the layout.
        if(!HPApplication.getInstance().isHasBeenTerminated()) {
            // Marks the screen as needed; clearing this flag elsewhere is what later stops the
            // timers and triggers logout.
            HPModel.getInstance().setIsNeeded(true);
            timer = new Timer();
            stopTimer = new Timer();
            try {
                createTabFragment();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The flag check and cancellation run under the activity's lock, and
                        // setting timer to null is the signal the stopTimer task waits for.
                        synchronized (MainActivity.this) {
                            if (!HPModel.getInstance().getIsNeeded()) {
                                Log.i(MainActivity.this.getClass().getSimpleName(), "timers are stopping");
                                timer.cancel();
                                timer = null;
                            }
                        }
                        // The refresh is posted to the handler rather than run on the timer
                        // thread, because it touches fragments and views; it is posted even on the
                        // tick that cancels the timer.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                checkCallbacksForUpdateUI();
                            }
                        });
                    }
                }, 0, 100);
                try {
                    UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                    }
                }, 0, 60000);
                // Polls every 500 ms for the first timer having been nulled, so logout follows
                // within roughly 100 to 600 ms after the needed flag is cleared, for example a
                // tick at 100 ms nulls timer and the next 500 ms tick logs out.
                stopTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (timer == null) {
                            Log.i(MainActivity.class.getSimpleName(), "timer == null");
                            stopTimer.cancel();
                            stopTimer = null;
                            // Back-stack clearing and logout are posted to the application handler
                            // because this TimerTask runs on the timer's own thread.
                            HPApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    tabFragment.clearBackStack();
                                    HPModel.getInstance().getCurrentActivity().logout();
                                }
                            });
                        }
                    }
                }, 0, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built by the base class only while the application is not terminated, yet
        // true is returned in both cases.
        if(!HPApplication.getInstance().isHasBeenTerminated())
            super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateMessagesCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels the notifications whose ids are the numbers of the three DayTime values M, N and
        // E.
        HPController.CancelNotification(this, DayTime.M.getNum());
        HPController.CancelNotification(this, DayTime.N.getNum());
        HPController.CancelNotification(this, DayTime.E.getNum());

        // Only the two calendar fragments and the medication and self-measurement fragments
        // rebuild their header on resume.
        if(getTabFragment() != null && (getTabFragment().getCurrentFragment() instanceof MMedicamentCalendarFragment || getTabFragment().getCurrentFragment() instanceof MSelfMCalendarFragment
                || getTabFragment().getCurrentFragment() instanceof MMedicationFragment || getTabFragment().getCurrentFragment() instanceof MSelfMFragment))
            getTabFragment().getCurrentFragment().initHeader();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void selectTab(int pos) {
        // The tab is switched only when a current fragment already exists inside the tab fragment.
        if(getTabFragment() != null && getTabFragment().getCurrentFragment() != null) {
            getTabFragment().selectTabById(pos);
        }
    }

    public int getFragmentContainerResource() {
        return R.id.fragment_container;
    }

    private void createTabFragment() {
        tabFragment = new TabFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.tab_fragment_layout, tabFragment);
        ft.commit();
    }

    public TabFragment getTabFragment() {
        // A missing tab fragment triggers restartPrepareActivity, but the field is still returned
        // as it is, so callers check for null.
        if (tabFragment == null) {
            Log.i(MainActivity.class.getSimpleName(),"tabFragment was recreated!!!");
            restartPrepareActivity();
        }
        return tabFragment;
    }

    public void setTabFragment(TabFragment tabFragment) {
        this.tabFragment = tabFragment;
    }

    /**
     * The current fragment is reloaded only when it is attached and the CallbackManager reports a
     * pending update for it.
     */
    private void checkCallbacksForUpdateUI() {
        if(getTabFragment().getCurrentFragment().isAdded() && CallbackManager.getInstance().checkCallbacksForUpdateUI(getTabFragment().getCurrentFragment())) {
            getTabFragment().getCurrentFragment().refreshData();
        }
    }

    @Override
    public void refreshData() {
        // The messages badge is refreshed first, then the current fragment reloads its own data.
        updateMessagesCount();
        getTabFragment().getCurrentFragment().refreshData();
    }

    /**
     * Reads the stored user's message count; a missing user or a null count counts as 0, and 0
     * clears badge 2 while, for example, 3 shows "3".
     */
    public void updateMessagesCount() {
        try {
            UserE userE = UserEDao.findByPK(HPModel.getInstance().getUserId());
            int newMessagesCount = 0;
            if (userE != null && userE.getMessagesCount() != null) {
                newMessagesCount = userE.getMessagesCount().intValue();
            }
            Log.i(getClass().getSimpleName(),"newMessagesCount=" + newMessagesCount);
            // Tests the field rather than calling getTabFragment, so a badge update before the
            // fragment exists does not start a restart.
            if (tabFragment != null) {
                if (newMessagesCount == 0) {
                    getTabFragment().setBadgeText(2, "");
                } else {
                    getTabFragment().setBadgeText(2, "" + newMessagesCount);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as updateMessagesCount but for the changes count, shown on badge 1.
     */
    public void updateChangesCount() {
        try {
            UserE userE = UserEDao.findByPK(HPModel.getInstance().getUserId());
            int newChangesCount = 0;
            if (userE != null && userE.getChangesCount() != null) {
                newChangesCount = userE.getChangesCount().intValue();
            }
            Log.i(getClass().getSimpleName(),"newChangesCount=" + newChangesCount);
            if (tabFragment != null) {
                if (newChangesCount == 0) {
                    getTabFragment().setBadgeText(1, "");
                } else {
                    getTabFragment().setBadgeText(1, "" + newChangesCount);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a given count on badge 1 without reading the database; 0 clears the badge text.
     */
    public void setChangesCount(int newChangesCount) {
        if (newChangesCount == 0) {
            getTabFragment().setBadgeText(1, "");
        } else {
            getTabFragment().setBadgeText(1, "" + newChangesCount);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Handles only request code 1100: the "module" extra 1 to 4 selects actions,
            // medications, nutritions or recommendation, and any other value is ignored.
            if(requestCode == 1100) {
                // The result Intent and its extras are read directly whenever the result is
                // RESULT_OK.
                Bundle bundle = data.getExtras();
                int module = bundle.getInt("module");
                switch (module) {
                    case 1:
                        getTabFragment().selectModule(Constants.MODULE_ACTIONS);
                        break;
                    case 2:
                        getTabFragment().selectModule(Constants.MODULE_MEDICATIONS);
                        break;
                    case 3:
                        getTabFragment().selectModule(Constants.MODULE_NUTRITIONS);
                        break;
                    case 4:
                        getTabFragment().selectModule(Constants.MODULE_RECOMMENDATION);
                        break;
                }
            }
        }
    }

    @Override
    public void initComponents() {
        dateTextView = findViewById(R.id.date);
        arrowLeft = findViewById(R.id.arrow_left);
        arrowRight = findViewById(R.id.arrow_right);
        datePanel = findViewById(R.id.date_chooser);
        updatePanel = findViewById(R.id.update_panel);
    }

    @Override
    public void initListeners() {
        // The current fragment's own date picker wins; the activity's picker, which edits the
        // shared current date, is the fallback when the fragment returns null.
        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getTabFragment() != null && getTabFragment().getCurrentFragment() != null) {
                    DatePickerDialog dateDialog = getTabFragment().getCurrentFragment().getDatePickerDialog();
                    if(dateDialog != null) {
                        dateDialog.show();
                    } else {
                        MainActivity.this.getDatePickerDialog().show();
                    }
                }
            }
        });
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftButtonDatePanelAction();
            }
        });
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightButtonDatePanelAction();
            }
        });
        // Touch handling goes to HPController.onViewClick, and if it returns true for an event the
        // View does not process that touch itself, so the click listener above is not reached
        // through it.
        arrowRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return HPController.onViewClick(view,event);
            }
        });
        arrowLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return HPController.onViewClick(view,event);
            }
        });
        menuCallback = new SCallback() {
            @Override
            public void run(final Object value) {
                // The value is cast to Integer inside the delayed runnable, and the fragment is
                // looked up again after the 100 ms delay.
                HPApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getTabFragment() != null && getTabFragment().getCurrentFragment() != null) {
                            getTabFragment().getCurrentFragment().menuMedCallback((Integer) value);
                        }
                    }
                }, 100);
            }
        };
        fragmentCallback = new SCallback() {
            @Override
            public void run(final Object value) {
                // A null code or a missing fragment drops the action before anything is posted;
                // codes not listed in the switch are ignored after the 150 ms delay.
                if (value != null && getTabFragment() != null && getTabFragment().getCurrentFragment() != null) {
                    HPApplication.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switch((Integer)value){
                                case 1:
                                    getTabFragment().getCurrentFragment().addAction();
                                    break;
                                case 2:
                                    getTabFragment().getCurrentFragment().editAction();
                                    break;
                                case 3:
                                    getTabFragment().getCurrentFragment().deleteAction();
                                    break;
                                case 4:
                                    getTabFragment().getCurrentFragment().syncAction();
                                    break;
                                case 7:
                                    getTabFragment().getCurrentFragment().greenButtonAction();
                                    break;
                                case 8:
                                    getTabFragment().getCurrentFragment().signOutAction();
                                    break;
                            }
                        }
                    }, 150);
                }
            }
        };
    }

    @Override
    public void syncAction(){
        // Code 4 maps to the fragment's syncAction; the other overrides below use 1 add, 2 edit, 3
        // delete, 7 greenButtonAction and 8 signOutAction.
        fragmentCallback.run(4);
    }

    @Override
    public void addAction(){
        fragmentCallback.run(1);
    }

    @Override
    public void editAction(){
        fragmentCallback.run(2);
    }

    @Override
    public void deleteAction(){
        fragmentCallback.run(3);
    }

    @Override
    public void saveOrUpdateButtonAction(){
        fragmentCallback.run(7);
    }

    @Override
    public void menuActionCallback(int menuResource){
        menuCallback.run(menuResource);
    }

    @Override
    public void signOutAction() {
        // The base sign-out runs immediately, and the fragment's signOutAction follows 150 ms
        // later.
        super.signOutAction();
        fragmentCallback.run(8);
    }

    @Override
    protected void checkDateInModuleForUpdate() {
        Date currentDate = HPModel.getInstance().getLastChangesDate();
        // When there is no last-changes date, or DateUtil.initDate gives equal values for it and
        // for now, only the base check runs.
        if ((currentDate == null) || DateUtil.initDate(currentDate).equals(DateUtil.initDate(new Date()))) {
            super.checkDateInModuleForUpdate();
        } else {
            if (getTabFragment() != null && getTabFragment().getCurrentFragment() != null) {
                super.checkDateInModuleForUpdate();
                // For the list fragments the header date is redrawn and a runtime refresh flag is
                // raised, medicaments for medication and measurements for self-measurement.
                if(getTabFragment().getCurrentFragment() instanceof MMedicationFragment) {
                    datePanelUpdate(DateType.DayOfWeekDateMonthYear);
                    HPRuntimeModel.getInstance().setRefreshMedicaments(true);
                }
                if(getTabFragment().getCurrentFragment() instanceof MSelfMFragment) {
                    datePanelUpdate(DateType.DayOfWeekDateMonthYear);
                    HPRuntimeModel.getInstance().setRefreshMeasurements(true);
                }
                if(getTabFragment().getCurrentFragment() instanceof MMedicamentCalendarFragment || getTabFragment().getCurrentFragment() instanceof MSelfMCalendarFragment)
                    getTabFragment().getCurrentFragment().initHeader();
            }
        }
    }

    public TabFragment getCurrentTabFragment(){
        return getTabFragment();
    }

    @Override
    public void updateBadge() {
        // Posted through the application handler instead of being run inline, so the badge update
        // runs on that handler's thread whatever thread calls this.
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                updateMessagesCount();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (getTabFragment() != null && getTabFragment().getCurrentFragment() != null) {
            // While the edit flag is set, Back only ends edit mode, and only the medication
            // fragment has an edit mode to end.
            if (HPModel.getInstance().getEditFlag() != null && HPModel.getInstance().getEditFlag()) {
                if(getTabFragment().getCurrentFragment() instanceof MMedicationFragment)
                    ((MMedicationFragment)getTabFragment().getCurrentFragment()).endEditMode();
            } else {
                // When the fragment does not consume Back itself, the last entry of the tab stack
                // is selected and removed; for a stack [A, B], B is selected and the stack becomes
                // [A].
                if(!getTabFragment().getCurrentFragment().processBack()) {
                    if(getTabFragment().getTabStackList().size() > 0) {
                        int index = getTabFragment().getTabStackList().size() - 1;
                        getTabFragment().selectModule(getTabFragment().getTabStackList().get(index));
                        getTabFragment().getTabStackList().remove(index);
                    }
                }
            }
        }
        // The framework's Back handling runs after every branch above, including the edit-mode
        // one.
        super.onBackPressed();
    }

    public DatePickerDialog getDatePickerDialog() {
        // DateUtil months run from 1 while DatePicker months run from 0, hence the -1 here and the
        // +1 when a date is set: March is 3 in DateUtil and 2 in the picker.
        return new DatePickerDialog(
                this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        HPModel.getInstance().setCurrentDate(DateUtil.initDate(year, monthOfYear + 1, dayOfMonth));
                        // The label is blanked first and then rewritten with the full date for the
                        // new current date by notifyDateUpdate.
                        dateTextView.setText(" ");
                        notifyDateUpdate();
                        refreshData();
                    }
                },
                DateUtil.getYearFromDate(HPModel.getInstance().getCurrentDate()), DateUtil.getMonthFromDate(HPModel.getInstance().getCurrentDate()) - 1, DateUtil.getDayFromDate(HPModel.getInstance().getCurrentDate()));
    }

    public void notifyDateUpdate(DateType dateType) {
        datePanelUpdate(dateType);
    }

    public void notifyDateUpdate() {
        datePanelUpdate(DateType.DayOfWeekDateMonthYear);
    }

    @Override
    public void showDatePanel(boolean isShow) {
        // GONE removes the date panel from the layout, so the space it used is freed.
        datePanel.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void datePanelUpdate(DateType dateType) {
        // Only the two listed DateType values change the label; any other value leaves the text as
        // it was.
        switch (dateType) {
            case DayOfWeekDateMonthYear:
                dateTextView.setText(DateUtil.getFullDateOrToday(this, HPModel.getInstance().getCurrentDate()));
                break;
            case MonthYear:
                dateTextView.setText(DateUtil.getMonthAndYearOrToday(HPModel.getInstance().getCurrentDate()));
                break;
        }
    }

    public void leftButtonDatePanelAction() {
        if(getTabFragment() != null && getTabFragment().getCurrentFragment() != null){
            getTabFragment().getCurrentFragment().leftButtonDatePanelAction();
        }
    }

    public void rightButtonDatePanelAction() {
        if(getTabFragment() != null && getTabFragment().getCurrentFragment() != null){
            getTabFragment().getCurrentFragment().rightButtonDatePanelAction();
        }
    }

    @Override
    public void setVisibleRightButton(boolean visible) {
        // INVISIBLE keeps the arrow's space in the layout, so the rest of the header does not
        // shift when it is hidden.
        arrowRight.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Both fades last 1000 ms: fadeIn makes the update panel visible as it starts, and fadeOut
     * hides it 400 ms after it ends.
     */
    private void initAnimation() {
        fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1000);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                HPApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        updatePanel.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(1000);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                HPApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updatePanel.setVisibility(View.GONE);
                    }
                },400);
            }
        });
    }

}
