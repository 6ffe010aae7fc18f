/*
 * Shows a month calendar of medication doses. Header setup and month navigation update the shared
 * current date in HPModel and call refreshData. refreshData loads the displayed month's entries on
 * a background task, tallies per-day done and not-done marks into HPRuntimeModel's calendar data
 * and into this fragment's counters, then redraws the calendar, progress bars and status text on
 * completion. Results are dropped if the displayed month changed while loading. addAction opens a
 * picker whose result is saved in the background, and a menu action queues a sync job for the
 * displayed month and flags the calendar for reload.
 */
package com.quabetro.izdorov.fragment.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentMetadataListFilterActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.section.CalendarSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryLiteE;
import com.quabetro.izdorov.model.enums.CalendarType;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.DateType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.sync.data.SyncMedicamentDataJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MMedicamentCalendarFragment extends MCalendarFragment {

    /**
     * Shared current date as last seen by this fragment; initHeader compares it with HPModel's
     * date to decide whether a reload is needed.
     */
    private Date selectDate;
    /**
     * These counters are written by the background task in refreshData and read on the main thread
     * by initProgressData after the task completes.
     */
    private int doneMedicaments;
    private int undoneMedicaments;
    private int allMedicamentsCount;
    private int medicamentsCountForMonth;
    /**
     * Links the picker started in addAction with its handling in onActivityResult.
     */
    private static final int R_CODE_MEDICATION = 1002;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = super.onCreateView(inflater, container, savedInstanceState);

        // Runs after the base view is built, because it reads the calendar section and header
        // views.
        initHeader();

        return res;
    }

    @Override
    public void initHeader() {
        super.initHeader();

        getBaseActivity().initTitle("");
        // Reloads when the fragment has no recorded date yet, when the shared date was changed
        // elsewhere, or when the refresh flag (set by updateData) is on; otherwise the existing
        // data is only redrawn.
        if (selectDate == null ||
                (selectDate != null
                        && (!selectDate.equals(HPModel.getInstance().getCurrentDate())
                        || HPRuntimeModel.getInstance().isRefreshMedicamentCalendar())))
            refreshData();
        calendar.invalidate();
        notifyDateUpdate(DateType.MonthYear);
        // Recording the date here makes the next initHeader skip the reload if nothing changed
        // meanwhile.
        selectDate = HPModel.getInstance().getCurrentDate();

        selectMonthButton();
    }

    @Override
    public void initComponents(View parent) {
        super.initComponents(parent);
        // Whether both bars stay visible is decided later by initStatus, depending on the counts.
        doneProgress.setText(getString(R.string.f_calendar_status_done));
        doneProgress.setBacground(R.drawable.calendar_progres_bar_green);
        doneProgress.setImage(R.drawable.ic_white_checkmark);
        doneProgress.setVisibility(View.VISIBLE);

        undoneProgress.setText(getString(R.string.f_calendar_status_undone));
        undoneProgress.setBacground(R.drawable.calendar_progres_bar_red);
        undoneProgress.setImage(R.drawable.ic_white_cross);
    }

    @Override
    public void leftButtonDatePanelAction() {
        // Shifts the shared date by -1 month and reloads; selectDate is updated too so initHeader
        // does not reload the same month again.
        HPModel.getInstance().setCurrentDate(DateUtil.addMonth(HPModel.getInstance().getCurrentDate(), -1));
        selectDate = HPModel.getInstance().getCurrentDate();
        refreshData();
    }

    @Override
    public void rightButtonDatePanelAction() {
        HPModel.getInstance().setCurrentDate(DateUtil.addMonth(HPModel.getInstance().getCurrentDate(), 1));
        selectDate = HPModel.getInstance().getCurrentDate();
        refreshData();
    }

    @Override
    public void refreshData() {
        // Creates the section lazily if refreshData runs before initSections.
        if (calendar == null)
            initSections();

        notifyDateUpdate(DateType.MonthYear);

        Calendar cal = Calendar.getInstance();
        cal.setTime(HPModel.getInstance().getCurrentDate());
        // Calendar.MONTH is zero-based, so callers add 1 to get the 1-based month used with
        // DateUtil.initDate; for April get returns 3 and month becomes 4.
        calendar.updatePeriod(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        // Captured before the task starts so the background and completion steps can detect that
        // the user moved to another month.
        final int year = calendar.getCurrentYear();
        final int month = calendar.getCurrentMonth() + 1;

        if (HPModel.getInstance().getCurrentDate() == null) {
            HPModel.getInstance().setCurrentDate(DateUtil.initDate(
                    calendar.getCurrentYear(),
                    calendar.getCurrentMonth() + 1,
                    calendar.getCurrentDay()));
        }

        new HPAsyncTask((BaseActivity) getActivity(), false) {
            @Override
            protected Object doInBackground(Object... params) {
                // Query range covers the displayed month from day 1 to the section's last day,
                // e.g. 1 to 30 for April.
                Date dateFrom = DateUtil.initDate(calendar.getCurrentYear(),
                        (calendar.getCurrentMonth() + 1),
                        1);
                Date dateTo = DateUtil.initDate(calendar.getCurrentYear(),
                        (calendar.getCurrentMonth() + 1),
                        calendar.getLastDay());

                List<MedicamentEntryLiteE> medicamentsList = null;

                try {
                    // When the module is unavailable or the query throws, the list stays null: the
                    // calendar data is still cleared below, but the four counters keep their
                    // previous values.
                    if (ModuleUtils.isAvailable(Constants.MODULE_MEDICATIONS))
                        medicamentsList = MedicamentEntryEDao.getAllMedicamentEntriesLite(
                                dateFrom,
                                dateTo,
                                false,
                                false
                        );
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // Skip the result if the user has switched to another month meanwhile
                if (year == calendar.getCurrentYear()
                        && month == (calendar.getCurrentMonth() + 1)) {
                    // Clears the shared per-day data before the new tallies are added.
                    HPRuntimeModel.getInstance().clearCalendarStruct();
                    int lastDay = -1;
                    if (medicamentsList != null) {

                        doneMedicaments = 0;
                        undoneMedicaments = 0;
                        allMedicamentsCount = 0;
                        medicamentsCountForMonth = 0;

                        for (MedicamentEntryLiteE medicaEntryE : medicamentsList) {

                            // Entries without a date are neither counted nor marked.
                            if (medicaEntryE.getDate() == null)
                                continue;

                            medicamentsCountForMonth++;
                            // Date.getDate returns the day of month from 1 to 31, so subtracting 1
                            // gives the array index; an entry on the 7th goes to index 6.
                            int day = medicaEntryE.getDate().getDate() - 1;
                            // Entries before today go into the fragment totals and the per-day
                            // marks; today's entries only into the per-day marks; later entries
                            // are marked as not done.
                            if (medicaEntryE.getDate().before(DateUtil.initDate(new Date()))) {
                                if (medicaEntryE.getExecuted()) {
                                    doneMedicaments++;
                                    HPRuntimeModel.getInstance().getCalendarData()[day].incDoneMedicition();
                                } else {
                                    undoneMedicaments++;
                                    HPRuntimeModel.getInstance().getCalendarData()[day].incNotDoneMedicition();
                                }
                            } else if (medicaEntryE.getDate().equals(DateUtil.initDate(new Date()))) {
                                if (medicaEntryE.getExecuted()) {
                                    HPRuntimeModel.getInstance().getCalendarData()[day].incDoneMedicition();
                                } else {
                                    HPRuntimeModel.getInstance().getCalendarData()[day].incNotDoneMedicition();
                                }
                            } else if (lastDay != day) {
                                HPRuntimeModel.getInstance().getCalendarData()[day].incNotDoneMedicition();
                            } else if (lastDay != day) {
                                HPRuntimeModel.getInstance().getCalendarData()[day].incNotDoneMedicition();
                            } else if (lastDay != day) {
                                HPRuntimeModel.getInstance().getCalendarData()[day].incNotDoneMedicition();
                            }
                            // Updated for every dated entry, including past and today entries, so
                            // it also affects the next entry's check.
                            lastDay = day;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Same month check as in the background step; a stale result neither redraws nor
                // clears the refresh flag.
                if (year == calendar.getCurrentYear()
                        && month == (calendar.getCurrentMonth() + 1)) {
                    invalidateCalendar();
                    initProgressData();
                    // Clearing the flag stops initHeader from forcing another reload of the same
                    // data.
                    HPRuntimeModel.getInstance().setRefreshMedicamentCalendar(false);
                }
            }
        }.execute();

    }

    @Override
    protected void initProgressData() {
        // The total covers only entries before today; with 3 done and 1 undone both bars get
        // maximum 4, with progress 3 and 1.
        allMedicamentsCount = doneMedicaments + undoneMedicaments;
        doneProgress.setMaxValue(allMedicamentsCount);
        doneProgress.setProgress(doneMedicaments);
        doneProgress.setCountText(String.valueOf(doneMedicaments));
        undoneProgress.setMaxValue(allMedicamentsCount);
        undoneProgress.setProgress(undoneMedicaments);
        undoneProgress.setCountText(String.valueOf(undoneMedicaments));

        initStatus();
    }

    private void initStatus() {
        // Past entries exist, so a status text is chosen from the done share and both bars are
        // shown.
        if (allMedicamentsCount > 0) {
            // Example: 3 done of 4 gives 75.0, which falls into the over 50 and up to 75 band and
            // shows cal_title_med_3; exactly 100 falls through to cal_title_med_5.
            double percent =
                    ((double) doneMedicaments
                            / allMedicamentsCount) * 100;

            if (percent == 0) {
                status.setText(R.string.cal_title_med_1);
            } else if (percent > 0 && percent <= 50) {
                status.setText(R.string.cal_title_med_2);
            } else if (percent > 50 && percent <= 75) {
                status.setText(R.string.cal_title_med_3);
            } else if (percent > 75 && percent < 100) {
                status.setText(R.string.cal_title_med_4);
            } else {
                status.setText(R.string.cal_title_med_5);
            }
            doneProgress.setVisibility(View.VISIBLE);
            undoneProgress.setVisibility(View.VISIBLE);
            subTitle.setVisibility(View.VISIBLE);
        } else {
            // Without past entries: a displayed month equal to today's month with no dated entries
            // at all gets the no-month text. Otherwise, since the count is never negative, the
            // text depends only on whether the shared date lies after today (next-month text) or
            // not (no-entries text).
            if (medicamentsCountForMonth == 0
                    && DateUtil.initDate(new Date()).getMonth() == HPModel.getInstance().getCurrentDate().getMonth()
                    && DateUtil.initDate(new Date()).getYear() == HPModel.getInstance().getCurrentDate().getYear()) {
                status.setText(R.string.cal_title_med_no_month);
            } else if (!(medicamentsCountForMonth >= 0
                    && HPModel.getInstance().getCurrentDate().getTime() > DateUtil.initDate(new Date()).getTime())) {
                status.setText(R.string.cal_title_med_no);
            } else {
                status.setText(R.string.cal_title_med_next_mont);
            }
            // With no past entries the bars and subtitle are hidden.
            doneProgress.setVisibility(View.GONE);
            undoneProgress.setVisibility(View.GONE);
            subTitle.setVisibility(View.GONE);
        }
        setSubTitleText(R.string.cal_title_med);
    }

    @Override
    protected void initSections() {
        // Of the callbacks passed in, the first takes a tapped Date, the two null slots pass no
        // handler, the next reloads data and the last records the shared date into selectDate.
        calendar = new CalendarSection(
                getActivity(),
                new SCallback() {
                    @Override
                    public void run(Object value) {
                        // The tapped value is only checked for null; the shared date is built from
                        // the section's own current year, month and day.
                        Date date = (Date) value;

                        if (date != null) {
                            HPModel.getInstance().setCurrentDate(DateUtil.initDate(
                                    calendar.getCurrentYear(),
                                    calendar.getCurrentMonth() + 1,
                                    calendar.getCurrentDay())
                            );

                            if (((MainActivity) getBaseActivity()).getTabFragment() != null) {
                                // The switch to the medications tab is posted on the application's
                                // handler and runs after 100 ms.
                                HPApplication.getInstance().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((MainActivity) getBaseActivity()).getTabFragment().selectModule(Constants.MODULE_MEDICATIONS);
                                    }
                                }, 100);
                            }
                        }
                    }
                },
                null,
                null,
                new SCallback() {
                    @Override
                    public void run(Object value) {
                        refreshData();
                    }
                }, new SCallback() {
                    @Override
                    public void run(Object value) {
                        selectDate = HPModel.getInstance().getCurrentDate();
                    }
                },
                CalendarType.MEDICAMENT
        );
        // Aligns the new section with the shared current date.
        calendar.updatePeriod(HPModel.getInstance().getCurrentDate());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is handled unless the main activity has a tab fragment; only RESULT_OK with
        // R_CODE_MEDICATION leads to saving.
        if (((MainActivity) getBaseActivity()).getTabFragment() != null) {
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    switch (requestCode) {
                        case R_CODE_MEDICATION:
                            // The picker leaves its chosen entries in HPRuntimeModel; a null list
                            // means nothing is saved and the tab is not switched.
                            final List<MedicamentEntryE> medicamentEntryList = HPRuntimeModel.getInstance().getMedicamentEntryList();
                            if (medicamentEntryList != null) {
                                new HPAsyncTask(getBaseActivity(), true) {
                                    @Override
                                    protected Object doInBackground(Object... params) {
                                        try {
                                            // Entries are created for the shared current date;
                                            // only on success are the runtime selections cleared.
                                            // Exceptions are printed, and onPostExecute still
                                            // switches to the medications tab.
                                            if (HPController.createMedicationEntry(medicamentEntryList, HPModel.getInstance().getCurrentDate()))
                                                removeLinks();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Object result) {
                                        ((MainActivity) getBaseActivity()).getTabFragment().selectModule(Constants.MODULE_MEDICATIONS);
                                    }
                                }.execute();
                            }
                            break;
                    }
                }
            }
        }
    }

    private void removeLinks() {
        // Resets every picker selection kept in HPRuntimeModel, including the entry list read in
        // onActivityResult.
        HPRuntimeModel.getInstance().setSelectMedicamentLoc(null);
        HPRuntimeModel.getInstance().setSelectMedicamentCategory(null);
        HPRuntimeModel.getInstance().setSelectMedicamentEntry(null);
        HPRuntimeModel.getInstance().setMedicamentEntryList(null);
    }

    // Callbacks
    @Override
    public boolean checkCallback(CallbackEnum value) {
        // Only MEDICATION returns true; every other value returns false.
        boolean res = false;
        switch (value) {
            case MEDICATION:
                res = true;
                break;
        }
        return res;
    }

    @Override
    public int getMenuId() {
        return 1800;
    }

    // Callbacks
    @Override
    public void menuMedCallback(int actionId) {
        // Action id 0 starts a data update; other ids do nothing.
        switch (actionId) {
            case 0:
                updateData();
                break;
        }
    }

    public void updateData() {
        // Same month range as the query in refreshData, taken from the section's displayed year
        // and month.
        Date dateFrom = DateUtil.initDate(calendar.getCurrentYear(),
                (calendar.getCurrentMonth() + 1),
                1);

        Date dateTo = DateUtil.initDate(calendar.getCurrentYear(),
                (calendar.getCurrentMonth() + 1),
                calendar.getLastDay()
        );
        // In offline mode nothing happens and the refresh flag is left as is.
        if (HPModel.getInstance().getIsOnlineMode()) {
            if (ModuleUtils.isAvailable(Constants.MODULE_MEDICATIONS)) {
                // Marks medicament data for refresh and queues a low-priority sync for the
                // displayed month's range.
                HPRuntimeModel.getInstance().setRefreshMedicaments(true);
                SyncManager.getInstance().addJob(new SyncMedicamentDataJob(
                        DateUtil.initDate(dateFrom),
                        DateUtil.initDate(dateTo)), Priority.LOW);
            }
            // Set whenever online, even with the module unavailable, so the next initHeader
            // reloads the calendar.
            HPRuntimeModel.getInstance().setRefreshMedicamentCalendar(true);
        }
    }

    @Override
    public void addAction() {
        Intent metadataIntent = new Intent(getActivity(),
                MedicamentMetadataListFilterActivity.class);
        // The result comes back through onActivityResult under R_CODE_MEDICATION.
        startActivityForResult(metadataIntent, R_CODE_MEDICATION);
    }
}
