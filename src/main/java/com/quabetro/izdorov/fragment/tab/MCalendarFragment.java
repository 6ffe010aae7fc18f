/*
 * Base for calendar screens. It inflates the calendar layout, binds the progress bars, the status
 * text and the subtitle, and records in HPModel whether the stored user has an expert. It then
 * posts a task that has the subclass build the calendar section in initSections, wraps that
 * section in a SectionContainer, and calls refreshData. Subclasses must assign calendar in
 * initSections, because the posted task, the date picker and invalidateCalendar all use it.
 */
package com.quabetro.izdorov.fragment.tab;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.ext.CalendarProgressEx;
import com.quabetro.izdorov.component.section.CalendarSection;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;

public abstract class MCalendarFragment extends MBaseFragment {

    protected LinearLayout mCalendar;
    protected CalendarProgressEx doneProgress;
    protected CalendarProgressEx undoneProgress;
    protected TextView status;
    protected CalendarSection calendar;
    protected TextView subTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = null;
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            v = inflater.inflate(R.layout.fr_m_calendar, container, false);
            initComponents(v);
            try {
                // An SQLException is printed and ignored, and a missing user leaves the expert
                // flag unchanged.
                UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
                if (user != null) {
                    HPModel.getInstance().setIsHaveExpert(user.getExpertId() != null);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // initSections and refreshData are posted to the handler rather than run inline; they
            // touch mCalendar, which initComponents has already bound.
            HPApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    initSections();
                    // Uses SContainerView.NONE, unlike the BOTH_INC style the programs screen
                    // uses.
                    SectionContainer sc = new SectionContainer(SContainerView.NONE, SContainerType.List, getActivity());
                    sc.addSection(calendar);
                    mCalendar.addView(sc.getFullLayout(true));
                    // Called only after the calendar section is added, so subclass refreshes can
                    // rely on it.
                    refreshData();
                }
            });
        }
        return v;
    }

    protected void initComponents(View v) {
        doneProgress = (CalendarProgressEx) v.findViewById(R.id.done_progress);
        undoneProgress = (CalendarProgressEx) v.findViewById(R.id.undone_progress);
        mCalendar = (LinearLayout) v.findViewById(R.id.content);
        // The status text is bound to the layout's title view.
        status = (TextView) v.findViewById(R.id.title);
        subTitle = (TextView) v.findViewById(R.id.sub_title);
    }

    protected abstract void initSections();

    /**
     * Declared for subclasses but not called from this class.
     */
    protected abstract void initProgressData();

    protected void setSubTitleText(int id) {
        // Takes a string resource id, not literal text.
        subTitle.setText(id);
    }

    @Override
    public DatePickerDialog getDatePickerDialog() {
        // The picker opens on the calendar's current year, month and day.
        return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based. Picking the third month gives monthOfYear 2,
                // which DateUtil.initDate receives as 3 while updatePeriod receives 2.
                HPModel.getInstance().setCurrentDate(DateUtil.initDate(year, monthOfYear + 1, dayOfMonth));
                calendar.updatePeriod(year, monthOfYear, dayOfMonth);
                refreshData();
            }
        }, calendar.getCurrentYear(), calendar.getCurrentMonth(), calendar.getCurrentDay());
    }

    protected void invalidateCalendar() {
        // Delegates redrawing to the calendar section.
        calendar.invalidateCalendar();
    }

}
