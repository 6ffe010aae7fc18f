/*
 * Abstract base for the tab fragments hosted by a BaseMenuActivity. It gives typed access to the
 * host and refreshes the host menu on attach and in initHeader. Header and date-panel calls are
 * forwarded to the host only while an activity is attached. It declares empty hooks that
 * subclasses override, and requires each subclass to supply getMenuId, refreshData and
 * checkCallback.
 */
package com.quabetro.izdorov.fragment.tab;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.DateType;

public abstract class MBaseFragment extends Fragment {

    /**
     * Defaults to showing the date panel; subclasses can change the field or override
     * isShowDatePanel.
     */
    protected boolean isShowDatePanel = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view; subclasses call this and then inflate their own layout.
        return null;
    }

    public BaseActivity getBaseActivity() {
        // Returns null when detached, and the cast fails if the host is not a BaseActivity.
        return (BaseActivity) getActivity();
    }

    public BaseMenuActivity getBaseMenuActivity() {
        return (BaseMenuActivity) getActivity();
    }

    //========================================================
    // ALL MENU SECTION
    //========================================================

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void updateMenu() {
        // 100 is used only when getMenuId returns zero or less; MAllProgramsFragment, for example,
        // passes 200.
        int menu = 100;
        if (getMenuId() > 0)
            menu = getMenuId();
        // The null check skips the update while detached; the cast assumes the host is a
        // BaseMenuActivity.
        if (getBaseActivity() != null)
            ((BaseMenuActivity) getBaseActivity()).updateMenu(menu);
    }

    public abstract int getMenuId();

    public void menuMedCallback(int id) {
        //for override
    }

    public void isUpdateNeeded(int id) {
        //for override
    }

    public void syncAction() {
        //for override
    }

    public void addAction() {
        //for override
    }

    public void editAction() {
        //for override
    }

    public void deleteAction() {
        //for override
    }

    public void greenButtonAction() {
        //for override
    }

    public void signOutAction() {
        //for override
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs after super.onAttach so that getActivity already returns the host and the menu
        // update goes through.
        updateMenu();
    }

    //========================================================
    // HEADER SECTION
    //========================================================
    public void initHeader() {
        // Shows the date panel first, then the right button, then refreshes the menu.
        showDatePanel();
        setVisibleRightButton(true);
        updateMenu();
    }

    //========================================================
    // DATE PANEL SECTION
    //========================================================
    public DatePickerDialog getDatePickerDialog() {
        // Null means this fragment offers no date picker; MCalendarFragment overrides it.
        return null;
    }

    public void notifyDateUpdate() {
        // With no argument, the date panel uses the DayOfWeekDateMonthYear format.
        notifyDateUpdate(DateType.DayOfWeekDateMonthYear);
    }

    public void notifyDateUpdate(DateType type) {
        if (getBaseActivity() != null)
            ((BaseMenuActivity) getBaseActivity()).datePanelUpdate(type);
    }

    public void showDatePanel() {
        if (getBaseActivity() != null)
            ((BaseMenuActivity) getBaseActivity()).showDatePanel(isShowDatePanel());
    }

    public void setVisibleRightButton(boolean show) {
        if (getBaseActivity() != null)
            ((BaseMenuActivity) getBaseActivity()).setVisibleRightButton(show);
    }

    public boolean isShowDatePanel() {
        return isShowDatePanel;
    }

    public void leftButtonDatePanelAction() {
        //to override
    }

    public void rightButtonDatePanelAction() {
        //to override
    }

    public void selectMonthButton() {
        if (getBaseActivity() != null)
            ((BaseMenuActivity) getBaseActivity()).selectMonthButton();
    }

    public void selectDayButton() {
        if (getBaseActivity() != null)
            ((BaseMenuActivity) getBaseActivity()).selectDayButton();
    }

    public boolean processBack() {
        // Returns false, meaning back presses are not consumed unless a subclass overrides this.
        return false;
    }

    /**
     * Subclasses reload their displayed data here.
     */
    public abstract void refreshData();

    /**
     * Tells whether a callback of the given kind concerns this fragment.
     */
    public abstract boolean checkCallback(CallbackEnum ce);

}
