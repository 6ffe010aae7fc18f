/*
 * Shows a one-screen summary of today's reminders, grouped by module numbers 1, 2 and 3, which the
 * click handler maps to actions, medications and nutritions. When the app is online, initHeader
 * queues a low-priority ProgrForTodayJob. refreshData takes the reminders snapshot from
 * HPRuntimeModel and, on an HPAsyncTask background thread, rebuilds the four section lists in
 * initSection. It then posts two tasks to the application handler: addAllSection fills a fresh
 * SectionContainer from those lists, and a second task swaps the container's layout into the
 * content view. The lists and the sc field are shared between the background build and those
 * posted tasks.
 */
package com.quabetro.izdorov.fragment.tab;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.PFTContent;
import com.quabetro.izdorov.component.section.PFTDelimiter;
import com.quabetro.izdorov.component.section.PFTMainTitle;
import com.quabetro.izdorov.component.section.PFTMoveToProgr;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.dto.reminders.RemindersDayTO;
import com.quabetro.izdorov.model.dto.reminders.RemindersItemTO;
import com.quabetro.izdorov.model.dto.reminders.RemindersSectionTO;
import com.quabetro.izdorov.model.dto.reminders.RemindersSubSectionTO;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.ProgrForTodayJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MAllProgramsFragment extends MBaseFragment {

    /**
     * Host for the built container layout; refreshData clears and refills it on each pass.
     */
    private LinearLayout mContent;
    /**
     * Last snapshot from HPRuntimeModel; stays null until refreshData finds data, and initSection
     * dereferences it without a check.
     */
    private RemindersDayTO reminders = null;
    /**
     * Replaced with a new container on every refresh, so sections from earlier passes are never
     * reused.
     */
    private SectionContainer sc;
    /**
     * One title per visible reminder section, in the order the reminder list gives; addAllSection
     * walks this list to decide the output order.
     */
    private List<PFTMainTitle> mainTitleSections = new ArrayList<PFTMainTitle>();
    /**
     * Item rows for module 1; filled only when a visible type-1 section exists.
     */
    private List<PFTContent> actionSections = new ArrayList<PFTContent>();
    private List<PFTContent> medicamentSections = new ArrayList<PFTContent>();
    private List<PFTContent> nutritionSections = new ArrayList<PFTContent>();
    /**
     * Shows the reminder date, or is hidden when the snapshot has none.
     */
    private TextView date;

    @Override
    public int getMenuId() {
        // updateMenu in the base class uses this value; its fallback of 100 applies only to
        // non-positive ids.
        return 200;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = null;
        // After termination no view is inflated and null is returned, so the controls stay unbound
        // and initHeader is not called.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            // The under-construction layout serves as the shell; only its content, date and
            // button_ok views are used.
            v = inflater.inflate(R.layout.fr_m_under_construction, container, false);
            initControls(v);
            initHeader();
        }
        return v;
    }

    @Override
    public void initHeader() {
        super.initHeader();
        getBaseActivity().initTitle(ModuleUtils.getModuleStringID(Constants.MODULE_ALL_PROGRAM));
        // Only in online mode is a fetch queued here; offline, the screen shows whatever
        // refreshData later finds in HPRuntimeModel.
        if (HPModel.getInstance().getIsOnlineMode())
            uploadData();
    }

    //========================================================
    // INIT SECTION
    //========================================================
    private void initControls(View v) {
        mContent = (LinearLayout) v.findViewById(R.id.content);
        date = (TextView) v.findViewById(R.id.date);
        View buttonOkView = v.findViewById(R.id.button_ok);
        // The OK button from the shared layout is hidden, because nothing on this screen handles
        // it.
        buttonOkView.setVisibility(View.GONE);
    }

    /**
     * Receives the module number that each PFTMoveToProgr row was built with. For example, data 2
     * selects MODULE_MEDICATIONS on the tab fragment. Null data or a missing tab fragment does
     * nothing.
     */
    public SCallback clickAction = new SCallback() {
        public void run(Object data) {
            if (data != null && ((MainActivity) getBaseActivity()).getTabFragment() != null) {
                // The shared current date is reset to today before the switch, and this happens
                // even when the number matches no case.
                HPModel.getInstance().setCurrentDate(DateUtil.initDate(new Date()));
                int module = (Integer) data;
                switch (module) {
                    case 1:
                        ((MainActivity) getBaseActivity()).getTabFragment().selectModule(Constants.MODULE_ACTIONS);
                        break;
                    case 2:
                        ((MainActivity) getBaseActivity()).getTabFragment().selectModule(Constants.MODULE_MEDICATIONS);
                        break;
                    case 3:
                        ((MainActivity) getBaseActivity()).getTabFragment().selectModule(Constants.MODULE_NUTRITIONS);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Posted to the handler, so it reads the lists when the task runs rather than when it is
     * called. For each title it adds the title, that module's item rows, a move-to-program row
     * carrying the same number, and a delimiter. A title with any other module id gets only the
     * title row.
     */
    private void addAllSection(final SectionContainer sc) {
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (PFTMainTitle mainTitle : mainTitleSections) {
                    sc.addSection(mainTitle);
                    switch (mainTitle.getModuleId()) {
                        case 1:
                            for (PFTContent action : actionSections) {
                                sc.addSection(action);
                            }
                            sc.addSection(new PFTMoveToProgr(getActivity(), 1, clickAction));
                            sc.addSection(new PFTDelimiter(getActivity()));
                            break;
                        case 2:
                            for (PFTContent medication : medicamentSections) {
                                sc.addSection(medication);
                            }
                            sc.addSection(new PFTMoveToProgr(getActivity(), 2, clickAction));
                            sc.addSection(new PFTDelimiter(getActivity()));
                            break;
                        case 3:
                            for (PFTContent nutrition : nutritionSections) {
                                sc.addSection(nutrition);
                            }
                            sc.addSection(new PFTMoveToProgr(getActivity(), 3, clickAction));
                            sc.addSection(new PFTDelimiter(getActivity()));
                            break;
                    }

                }
            }
        });
    }

    /**
     * Requires reminders to be non-null, which refreshData checks first. Clearing first keeps
     * repeated refreshes from doubling the rows. Sections whose visibility is false contribute
     * nothing, and types other than 1 to 3 are skipped.
     */
    private void initSection() {
        mainTitleSections.clear();
        actionSections.clear();
        medicamentSections.clear();
        nutritionSections.clear();
        if (reminders.getReminderList() != null) {
            for (RemindersSectionTO section : reminders.getReminderList()) {
                int count = 0;
                // Items are summed only when the first subsection's list is non-null. Subsections
                // holding 2, null and 3 items give a count of 5, but if the first list is null the
                // count stays 0 even when later lists have items.
                if (section.getReminderSubSectionList() != null && !section.getReminderSubSectionList().isEmpty() && section.getReminderSubSectionList().get(0).getItemList() != null) {
                    for (RemindersSubSectionTO subSection : section.getReminderSubSectionList()) {
                        if (subSection.getItemList() != null)
                            count = count + subSection.getItemList().size();
                    }

                }
                // The count shown on a title is the item total worked out above, not the number of
                // rows added below.
                switch (section.getType()) {
                    case 1:
                        if (section.isVisibility()) {
                            mainTitleSections.add(new PFTMainTitle(getActivity(), 1, count, null, null, null));
                            if (section.getReminderSubSectionList() != null) {
                                for (RemindersSubSectionTO subSection : section.getReminderSubSectionList()) {
                                    // Subsections without an item list are skipped rather than
                                    // ending the section.
                                    if (subSection.getItemList() == null)
                                        continue;
                                    for (RemindersItemTO item : subSection.getItemList()) {
                                        // Action rows carry only the item name; unlike medications
                                        // and nutritions, they get no description or category.
                                        actionSections.add(new PFTContent(getActivity(), 1, item.getName(), null, null));
                                    }
                                }
                            }
                        }
                        break;
                    case 2:
                        if (section.isVisibility()) {
                            mainTitleSections.add(new PFTMainTitle(getActivity(), 2, count, null, null, null));
                            if (section.getReminderSubSectionList() != null) {
                                for (RemindersSubSectionTO subSection : section.getReminderSubSectionList()) {
                                    if (subSection.getItemList() == null)
                                        continue;
                                    for (int i = 0; i < subSection.getItemList().size(); i++) {
                                        RemindersItemTO item = subSection.getItemList().get(i);
                                        // The final flag is true only for the first item of each
                                        // subsection. For example, items A and B in one subsection
                                        // give A true and B false, and the next subsection starts
                                        // again at true.
                                        medicamentSections.add(new PFTContent(getActivity(), 2, item.getName(), item.getDescription(), subSection.getCategory(), i == 0 ? true : false));
                                    }
                                }
                            }
                        }
                        break;
                    case 3:
                        if (section.isVisibility()) {
                            mainTitleSections.add(new PFTMainTitle(getActivity(), 3, count, null, null, null));
                            if (section.getReminderSubSectionList() != null) {
                                for (RemindersSubSectionTO subSection : section.getReminderSubSectionList()) {
                                    if (subSection.getItemList() == null)
                                        continue;
                                    for (int i = 0; i < subSection.getItemList().size(); i++) {
                                        RemindersItemTO item = subSection.getItemList().get(i);
                                        nutritionSections.add(new PFTContent(getActivity(), 3, item.getName(), item.getDescription(), subSection.getCategory(), i == 0 ? true : false));
                                    }
                                }
                            }
                        }
                        break;
                }

            }
        }
    }

    @Override
    public void refreshData() {
        // The snapshot is read on the calling thread; when it is null nothing is scheduled and the
        // old content stays on screen.
        reminders = HPRuntimeModel.getInstance().getReminders();
        if (reminders != null) {
            new HPAsyncTask(getBaseActivity()) {

                @Override
                protected Object doInBackground(Object... params) {
                    // The lists are rebuilt on the background thread; the posted tasks read them
                    // afterwards.
                    initSection();

                    sc = new SectionContainer(SContainerView.BOTH_INC, SContainerType.List, getActivity());
                    addAllSection(sc);

                    // This task is posted after the one addAllSection queues, so the container's
                    // sections are added before its layout is requested here.
                    HPApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing first makes each refresh replace the previous layout
                            // instead of stacking a second copy.
                            mContent.removeAllViews();
                            mContent.addView(sc.getFullLayout(true));
                            // The date uses the device's long date format from the application
                            // context.
                            if (reminders.getDate() != null)
                                date.setText(DateFormat
                                        .getLongDateFormat(HPApplication.getContext()).
                                                format(reminders.getDate()));
                            else
                                date.setVisibility(View.GONE);
                        }
                    });
                    // The task's result is not used.
                    return null;
                }
            }.execute();
        }
    }

    @Override
    public boolean checkCallback(CallbackEnum ce) {
        // PROGRAM_FOR_TODAY is the only callback kind this screen reports as relevant.
        return ce == CallbackEnum.PROGRAM_FOR_TODAY;
    }

    private void uploadData() {
        // Low priority; the job's result reaches the screen only through HPRuntimeModel and a
        // later refreshData call.
        SyncManager.getInstance().addJob(new ProgrForTodayJob(), Priority.LOW);
    }

    @Override
    public void syncAction() {
        super.syncAction();
        // The base syncAction does nothing, so a sync here just queues the same fetch again.
        uploadData();
    }

}
