/*
 * Drives a shared custom action bar for the activities built on it. onCreateOptionsMenu inflates
 * the bar's view, looks up its progress bar, spinner and buttons, and wires each button click to
 * activityCallback with an action number from 1 to 8. After 150 ms on the application handler,
 * that number is dispatched to an overridable hook such as addAction or syncAction, while spinner
 * choices reach menuActionCallback through menuCallback. updateMenu(int) stores a menu id, refills
 * the spinner adapter, hides every button and then shows the set that belongs to the id. A timer
 * started in onCreate polls the model's sync flag every 100 ms, and the progress bar is shown or
 * hidden on the handler to match.
 */
package com.quabetro.izdorov.activity.base;

import android.app.ActionBar;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.adapter.MenuAdapter;
import com.quabetro.izdorov.utils.DateUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses pick their button set by overriding getMenuId or calling updateMenu(int), and react
 * to clicks by overriding the empty action hooks; the view fields stay null until
 * onCreateOptionsMenu has run, which is why every visibility setter checks for null.
 */
public abstract class BaseMenuActivity extends BaseActivity {

    /**
     * Assigned in onCreateOptionsMenu and read by the runnable that showSyncProgress posts, so
     * progress updates that arrive before the menu exists change nothing.
     */
    private ProgressBar progress;
    private TextView updateTitle;
    private ImageView syncButton;
    private ImageView editButton;
    private ImageView deleteButton;
    private ImageView profileButton;
    private ImageView addListButton;
    private ImageView addButton;
    private Spinner menuSpinner;
    private MenuAdapter menuAdapter;
    private Button saveOrUpdateButton;
    private ImageView sendMsgButton;
    private ImageView sendMsgActionButton;
    /**
     * The month and day controls are LinearLayouts used as a two-way toggle, and their selected
     * state is shown only by swapping backgrounds in selectMonthButton and selectDayButton.
     */
    private LinearLayout monthButton;
    private LinearLayout dayButton;
    private Button signOutButton;

    private boolean isShowUpdatePanel = false;

    private Timer progressTimer;
    /**
     * -1 means no id has been set yet, in which case updateMenu() falls back to getMenuId().
     */
    private int menuId = -1;

    /**
     * Handed to MenuAdapter in the constructor; the value is cast to Integer, so the adapter must
     * pass an Integer or the delayed runnable throws ClassCastException.
     */
    private SCallback menuCallback = new SCallback() {
        @Override
        public void run(final Object value) {
            // postDelayed returns at once, and the action runs 150 ms later on the handler's
            // thread, after the current event has finished.
            HPApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    menuActionCallback((Integer) value);
                }
            }, 150);
        }
    };

    /**
     * Maps action numbers to hooks: 1 add, 2 edit, 3 delete, 4 sync, 5 send message, 6
     * send-message action, 7 save or update, 8 sign out. A null value is ignored, and any number
     * outside 1 to 8 matches no case, so nothing runs.
     */
    private SCallback activityCallback = new SCallback() {
        @Override
        public void run(final Object value) {
            if (value != null) {
                HPApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch ((Integer) value) {
                            case 1: {
                                addAction();
                                break;
                            }
                            case 2: {
                                editAction();
                                break;
                            }
                            case 3: {
                                deleteAction();
                                break;
                            }
                            case 4: {
                                syncAction();
                                break;
                            }
                            case 5: {
                                sendMsgAction();
                                break;
                            }
                            case 6: {
                                sendMsgActionAction();
                                break;
                            }
                            case 7: {
                                saveOrUpdateButtonAction();
                                break;
                            }
                            case 8: {
                                signOutAction();
                                break;
                            }
                        }
                    }
                }, 150);

            }
        }
    };


    /**
     * The default id 100 matches no case in updateMenu(int), so with this default the adapter gets
     * data for 100 and every action bar button stays hidden.
     */
    public int getMenuId() {
        return 100;
    }

    /**
     * Empty hook that receives the Integer passed from the spinner adapter through menuCallback,
     * 150 ms after the choice.
     */
    public void menuActionCallback(int actionId) {
    }


    /**
     * The adapter is built here, before onCreate, so it already exists when onCreateOptionsMenu
     * attaches it to the spinner and when updateMenu(int) refills it.
     */
    public BaseMenuActivity() {
        menuAdapter = new MenuAdapter(this, menuCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setIcon(getResources().getDrawable(R.drawable.ab_logo));
        }
        // The polling timer is only set up while the application has not been terminated, and
        // onStop checks the same flag before cancelling it.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            progressTimer = new Timer();
            try {
                // poll the sync state every 100 ms
                progressTimer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer's own background thread, not the UI thread,
                                // which is why showSyncProgress posts its view change to the
                                // handler instead of touching the view here.
                                showSyncProgress(HPModel.getInstance().getIsSyncNow());
                            }
                        },
                        0, 100
                );
            } catch (Exception e) {
                // If scheduling throws, the error is only printed, and the activity carries on
                // without sync progress polling.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { //обработчик меню item - это то что нажали
        switch (item.getItemId()) {
            // The up or home button leaves this screen for MainActivity through
            // startActivityAfterCleanup and consumes the event.
            case android.R.id.home: {
                startActivityAfterCleanup(MainActivity.class);
                return true;
            }
        }
        return super.onOptionsItemSelected(item); // в других случаях обрабатываем по дефолту
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        final ActionBar bar = getActionBar();
        // Inflated with no parent, so the view's size and placement come only from the
        // ActionBar.LayoutParams passed on the next line: content width, full bar height, right
        // gravity.
        View actionCustomView = getLayoutInflater().inflate(R.layout.action_bar_layout, null);
        bar.setCustomView(actionCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        // OR sets only the DISPLAY_SHOW_CUSTOM bit of the current options. The mask on the next
        // line limits the change to that flag and DISPLAY_USE_LOGO, so the logo flag keeps its
        // current value. For example, if custom view is off, it gets turned on.
        int option = bar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM;
        bar.setDisplayOptions(option, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_USE_LOGO);
        // Each of these ids must exist in action_bar_layout; a missing one leaves a null field,
        // and the setOnClickListener calls below would then throw NullPointerException.
        progress = (ProgressBar) actionCustomView.findViewById(R.id.progress);
        updateTitle = (TextView) actionCustomView.findViewById(R.id.update_title);
        menuSpinner = (Spinner) actionCustomView.findViewById(R.id.spinner);
        menuSpinner.setAdapter(menuAdapter);
        // With state saving off, the spinner does not restore its old selection on recreation, so
        // what it shows comes from the adapter data set by updateMenu.
        menuSpinner.setSaveEnabled(false);
        syncButton = (ImageView) actionCustomView.findViewById(R.id.sync_button);
        addButton = (ImageView) actionCustomView.findViewById(R.id.add_button);
        addListButton = (ImageView) actionCustomView.findViewById(R.id.add_list_button);
        sendMsgButton = (ImageView) actionCustomView.findViewById(R.id.send_msg_button);
        sendMsgActionButton = (ImageView) actionCustomView.findViewById(R.id.send_msg_action_button);
        editButton = (ImageView) actionCustomView.findViewById(R.id.edit_button);
        deleteButton = (ImageView) actionCustomView.findViewById(R.id.delete_button);
        monthButton = (LinearLayout) actionCustomView.findViewById(R.id.month_button);
        dayButton = (LinearLayout) actionCustomView.findViewById(R.id.day_button);
        saveOrUpdateButton = (Button) actionCustomView.findViewById(R.id.green_button);
        signOutButton = (Button) actionCustomView.findViewById(R.id.sign_out_btn);
        // Clicks go through activityCallback instead of calling the hooks directly, so every
        // button action gets the same null check and the same 150 ms delay.
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityCallback.run(4);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityCallback.run(1);
            }
        });
        // The list-style add button sends the same number 1 as addButton, so both end in
        // addAction.
        addListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityCallback.run(1);
            }
        });
        sendMsgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityCallback.run(5);
            }
        });
        sendMsgActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityCallback.run(6);
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityCallback.run(2);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityCallback.run(3);
            }
        });
        saveOrUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityCallback.run(7);
            }
        });
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityCallback.run(8);
            }
        });
        // Highlights the month toggle first; then, only inside MainActivity, switches medications
        // to the medicament calendar or self measurement to its calendar, and leaves any other
        // module as it is.
        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonthButton();
                if (BaseMenuActivity.this instanceof MainActivity) {
                    if (Constants.MODULE_MEDICATIONS.equals(((MainActivity) BaseMenuActivity.this).getCurrentTabFragment().getCurrentModuleId())) {
                        ((MainActivity) BaseMenuActivity.this).getTabFragment().selectModule(Constants.MODULE_MEDICAMENT_CALENDAR);
                    } else if (Constants.MODULE_SELF_MEASUREMENT.equals(((MainActivity) BaseMenuActivity.this).getCurrentTabFragment().getCurrentModuleId())) {
                        ((MainActivity) BaseMenuActivity.this).getTabFragment().selectModule(Constants.MODULE_SELFM_CALENDAR);
                    }
                }
            }
        });
        // Inside MainActivity this reverses the month switch. From the self measurement calendar
        // the switch back is refused when the model's current date is after dateNext, which is
        // DateUtil.initDate of now plus one day by DateUtil.addDays.
        dayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseMenuActivity.this instanceof MainActivity) {
                    if (Constants.MODULE_MEDICAMENT_CALENDAR.equals(((MainActivity) BaseMenuActivity.this).getCurrentTabFragment().getCurrentModuleId())) {
                        ((MainActivity) BaseMenuActivity.this).getTabFragment().selectModule(Constants.MODULE_MEDICATIONS);
                    } else if (Constants.MODULE_SELFM_CALENDAR.equals(((MainActivity) BaseMenuActivity.this).getCurrentTabFragment().getCurrentModuleId())) {
                        Date date = HPModel.getInstance().getCurrentDate();
                        Date dateNext = DateUtil.addDays(DateUtil.initDate(new Date()), 1);
                        if (date.after(dateNext)) {
                            // This early return also skips selectDayButton, so the month toggle
                            // stays highlighted and the calendar module stays selected.
                            return;
                        }
                        ((MainActivity) BaseMenuActivity.this).getTabFragment().selectModule(Constants.MODULE_SELF_MEASUREMENT);
                    }
                }
                // Reached in every other case, including activities that are not MainActivity,
                // where only the highlight changes.
                selectDayButton();
            }
        });
        // Runs after all views are found and wired, so the visibility chosen for the current menu
        // id applies to the newly inflated buttons; returning true makes the menu show.
        updateMenu();
        return true;
    }

    @Override
    public void updateMenu() {
        // The default id from getMenuId() is applied only while no id has been set. Once
        // updateMenu(int) has run, recreating the options menu keeps the id that was set
        // explicitly, and applies it to the new buttons.
        updateMenu(menuId == -1 ? getMenuId() : menuId);
    }

    /**
     * Order matters: the id is stored, the adapter refilled, every button hidden, and then only
     * this id's set is shown. For example, 410 with isDayViewAndCalendarAsOneTab false shows add
     * and delete, and with it true shows month, day, spinner and add but not delete.
     */
    public void updateMenu(int id) {
        menuId = id;
        menuAdapter.setDataArray(id);
        setDefaultVisibleActionBarButton();
        switch (id) {
            case 200: {
                setSyncButtonVisible(true);
                break;
            }
            case 310:
            case 320: {
                setSpinnerVisible(true);
                break;
            }
            case 410: {
                setMedicamentVisibleActionBarButton();
                // The delete button is only added for 410 when day view and calendar are separate
                // tabs.
                if (!getResources().getBoolean(R.bool.isDayViewAndCalendarAsOneTab)) {
                    setDeleteButtonVisible(true);
                }
                break;
            }
            case 420: {
                setMedicamentVisibleActionBarButton();
                break;
            }
            case 430: {
                setAddListButtonVisible(true);
                break;
            }
            case 510:
            case 520:
            case 530: {
                setSpinnerVisible(true);
                break;
            }
            case 600: {
                setSendMsgButtonVisible(true);
                break;
            }
            case 650: {
                setSendMsgActionButtonVisible(true);
                break;
            }
            case 800:
            case 1100: {
                setSpinnerVisible(true);
                break;
            }
            case 930: {
                setAddButtonVisible(true);
                setSpinnerVisible(true);
                break;
            }
            case 940: {
                setAddButtonVisible(true);
                setSpinnerVisible(true);
                break;
            }
            case 1010: {
                setAddButtonVisible(true);
                setSpinnerVisible(true);
                break;
            }
            case 1200: {
                setAddButtonVisible(true);
                break;
            }
            case 1300: {
                setAddButtonVisible(true);
                setSpinnerVisible(true);
                break;
            }
            case 1400: {
                setEditButtonVisible(true);
                break;
            }
            case 1500: {
                setProfileButtonVisible(true);
                break;
            }
            case 1600: {
                // Ids 1600 and 1700 share one green button and differ only in its label; either
                // way a click sends action 7 to saveOrUpdateButtonAction.
                saveOrUpdateButton.setText(R.string.save);
                setSaveOrUpdateButtonVisible(true);
                break;
            }
            case 1700: {
                saveOrUpdateButton.setText(R.string.add);
                setSaveOrUpdateButtonVisible(true);
                break;
            }
            case 1800: {
                setMedicamentVisibleActionBarButton();
                break;
            }
            case 1900: {
                setSelfVisibleActionBarButton();
                break;
            }
            case 2000: {
                setSelfVisibleActionBarButton();
                break;
            }
            case 2100: {
                setSelfVisibleActionBarButton();
                break;
            }
            case 2200: {
                setSignOutButtonVisible(true);
                break;
            }
        }
    }

    /**
     * When day view and calendar share one tab, adds the month and day toggles and the spinner;
     * the add button is shown in both layouts.
     */
    private void setSelfVisibleActionBarButton() {
        if (getResources().getBoolean(R.bool.isDayViewAndCalendarAsOneTab)) {
            setMonthButtonVisible(true);
            setDayButtonVisible(true);
            setSpinnerVisible(true);
        }
        setAddButtonVisible(true);
    }

    /**
     * Same rule as the self measurement set: the toggles and spinner depend on the resource flag,
     * and add is always shown.
     */
    private void setMedicamentVisibleActionBarButton() {
        if (getResources().getBoolean(R.bool.isDayViewAndCalendarAsOneTab)) {
            setMonthButtonVisible(true);
            setDayButtonVisible(true);
            setSpinnerVisible(true);
        }
        setAddButtonVisible(true);
    }

    /**
     * Hides all thirteen controls, so buttons from the previous menu id never stay visible after a
     * switch.
     */
    private void setDefaultVisibleActionBarButton() {
        setSyncButtonVisible(false);
        setAddButtonVisible(false);
        setAddListButtonVisible(false);
        setEditButtonVisible(false);
        setDeleteButtonVisible(false);
        setSpinnerVisible(false);
        setSendMsgActionButtonVisible(false);
        setSendMsgButtonVisible(false);
        setProfileButtonVisible(false);
        setSaveOrUpdateButtonVisible(false);
        setMonthButtonVisible(false);
        setDayButtonVisible(false);
        setSignOutButtonVisible(false);
    }

    /**
     * Can be called from any thread, since the view change is posted to the application handler;
     * if the menu has not been inflated, progress is null and the post does nothing.
     */
    @Override
    public void showSyncProgress(final boolean isShow) {
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (progress != null) {
                    if (isShow) {
                        progress.setVisibility(View.VISIBLE);
                    } else {
                        progress.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Class.forName initialises the AsyncTask class on the thread that runs onStart;
            // failure is only printed.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Starts the Flurry analytics session with the key from the flurry_agent string; onStop
        // ends it only while the application has not been terminated.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_agent));
        progressTimer = new Timer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            FlurryAgent.onEndSession(this);
            // cancel stops whatever Timer progressTimer refers to at this moment and drops its
            // pending tasks; the field is then cleared.
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressTimer = new Timer();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Callback contract for showing or hiding an update panel; implementers receive the requested
     * visibility as a boolean.
     */
    public interface IUpdateCallBack {
        public void showUpdatePanel(boolean value);
    }

    /**
     * Empty by default, like the other action hooks below; a subclass overrides only the actions
     * its buttons need, and the others do nothing.
     */
    public void syncAction() {

    }

    public void addAction() {

    }

    public void editAction() {

    }

    public void deleteAction() {

    }

    public void sendMsgAction() {

    }

    public void sendMsgActionAction() {

    }

    public void saveOrUpdateButtonAction() {

    }

    /**
     * Unlike the other hooks, the default sign-out action does something: it calls logout from
     * BaseActivity.
     */
    public void signOutAction() {
        logout();
    }

    /**
     * All visibility setters use GONE rather than INVISIBLE, so hidden buttons take no space in
     * the bar, and they do nothing while the view is still null.
     */
    public void setSignOutButtonVisible(boolean isVisible) {
        if (signOutButton != null) {
            signOutButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setSyncButtonVisible(boolean isVisible) {
        if (syncButton != null) {
            syncButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setAddButtonVisible(boolean isVisible) {
        if (addButton != null) {
            addButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setSendMsgButtonVisible(boolean isVisible) {
        if (sendMsgButton != null) {
            sendMsgButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setSendMsgActionButtonVisible(boolean isVisible) {
        if (sendMsgActionButton != null) {
            sendMsgActionButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setSpinnerVisible(boolean isVisible) {
        if (menuSpinner != null) {
            menuSpinner.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns the spinner's top-left in window coordinates, shifted by 3 dp right and 7 dp down
     * and truncated to whole pixels. For example, at (200, 40) with offsets of 6 and 14 px the
     * result is (206, 54). The spinner must exist, so this is only valid after
     * onCreateOptionsMenu.
     */
    public Point getSpinerPoint() {
        int[] location = new int[2];
        menuSpinner.getLocationInWindow(location);
        return new Point((int) (location[0] + HPController.convertDpToPixel(3)), (int) (location[1] + HPController.convertDpToPixel(7)));
    }

    public void setEditButtonVisible(boolean isVisible) {
        if (editButton != null) {
            editButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setDeleteButtonVisible(boolean isVisible) {
        if (deleteButton != null) {
            deleteButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setProfileButtonVisible(boolean isVisible) {
        if (profileButton != null) {
            profileButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setSaveOrUpdateButtonVisible(boolean isVisible) {
        if (saveOrUpdateButton != null) {
            saveOrUpdateButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setAddListButtonVisible(boolean isVisible) {
        if (addListButton != null) {
            addListButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMonthButtonVisible(boolean isVisible) {
        if (monthButton != null) {
            monthButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setDayButtonVisible(boolean isVisible) {
        if (dayButton != null) {
            dayButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Acts only when both toggles exist, and gives the month toggle the selected background and
     * the day toggle the plain bar background.
     */
    public void selectMonthButton() {
        if (monthButton != null && dayButton != null) {
            monthButton.setBackgroundResource(R.drawable.mb_selected_bg);
            dayButton.setBackgroundResource(R.drawable.ab_bg);
        }
    }

    /**
     * Mirror of selectMonthButton: day gets the selected background and month the plain one, under
     * the same null check.
     */
    public void selectDayButton() {
        if (monthButton != null && dayButton != null) {
            dayButton.setBackgroundResource(R.drawable.mb_selected_bg);
            monthButton.setBackgroundResource(R.drawable.ab_bg);
        }
    }


}
