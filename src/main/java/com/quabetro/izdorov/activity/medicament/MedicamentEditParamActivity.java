/*
 * Edits the amounts, unit and take type of one medication's group of day-time entries, along with
 * their repeat schedule. It writes changes through MedicamentEntryEDao and queues sync jobs on
 * SyncManager. The entry list, the selected entry and the period values all live in the
 * HPRuntimeModel singleton: onCreate reads them, PeriodActivity reports back through
 * onActivityResult, and saveData writes the list and selection back before finishing with
 * RESULT_OK. Unit and take-type picks are saved from their list dialogs, while amounts and
 * schedule changes wait for saveOrUpdateButtonAction. For periodic entries, a second dialog
 * applies an edit either to the series from the current date or only to the shown entries, and the
 * index field tells that dialog which edit is pending.
 */
package com.quabetro.izdorov.activity.medicament;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.PeriodActivity;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.activity.other.ClarificationActivity;
import com.quabetro.izdorov.activity.other.CommentActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.component.section.MetadataParamTextSection;
import com.quabetro.izdorov.component.section.MetadataTitleSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentUnitLocE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.model.enums.DialogType;
import com.quabetro.izdorov.model.enums.MedicamentEntryUpdateType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.model.enums.TakeType;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentUnitLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.post.medicaments.PostCreateUnsyncMedicamentEntryJob;
import com.quabetro.izdorov.sync.job.post.medicaments.PostUpdateMedicamentEntryListJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.InputDataFilter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MedicamentEditParamActivity extends BaseMenuActivity {
    /**
     * Request codes for startActivityForResult. onActivityResult acts on R_CODE (PeriodActivity)
     * and R_CODE_CLARIFIC; results for R_CODE_COMMENT reach no case and are ignored.
     */
    private static final int R_CODE = 1007;
    private static final int R_CODE_CLARIFIC = 1008;
    private static final int R_CODE_COMMENT = 1009;
    private LinearLayout grayButtonImageClarification;
    private TextView periodTitle;
    private LinearLayout periodButton;
    private LinearLayout clarification;
    /**
     * Amount inputs per DayTime: M maps to morning, N to noon, E to evening and U to any. initData
     * fills them from the entries, and checkInputData and updateData read them back with the same
     * mapping.
     */
    private EditText morning, noon, evening, any;
    /**
     * The selected entry, plus its localized medication and localized unit; medicamentUnitLoc
     * stays null when no localized unit matches the entry's unit.
     */
    private MedicamentEntryE medicamentEntry;
    private MedicamentLocE medicamentLoc;
    private MedicamentUnitLocE medicamentUnitLoc;
    private String manufacturer;
    private TakeType takeType;
    /**
     * Edited as a group: unit, take type, amounts and schedule changes are applied to every entry
     * in this list.
     */
    private List<MedicamentEntryE> medicamentEntryList;
    private MetadataTitleSection paramTitleSection;
    private MetadataParamTextSection paramManufactSection;
    private MetadataParamSpinnerTextSection paramUnitSection;
    private MetadataParamSpinnerTextSection takeTypeSection;
    /**
     * Unit names in the same sorted order as the medicamentUnitLocMap keys, so one list position
     * in the unit dialog indexes both; filled once by initArrays.
     */
    private ArrayList<String> unitTitle = new ArrayList<String>();
    /**
     * Keyed by trimmed localized unit name. The TreeMap keeps names in ascending order, and a
     * later unit with the same trimmed name replaces an earlier one.
     */
    private Map<String, MedicamentUnitLocE> medicamentUnitLocMap = new TreeMap<String, MedicamentUnitLocE>();
    private List<String> takeTypeList;
    private LinearLayout mContent;
    /**
     * Position of the entry's unit in unitTitle. It stays 0 when no localized unit matches and is
     * updated whenever a unit is picked.
     */
    private int unitPosition = 0;
    /**
     * Position in takeTypeList of the current take type, used to check the current row in the
     * take-type dialog.
     */
    private int takeTypePosition = 0;
    private SectionContainer sc1;
    /**
     * Selects which edit the series-or-current dialog from createDialog() applies: 1 after a
     * take-type pick on periodic entries, 2 when saving amounts. The initial 0 falls into the same
     * checks as 2.
     */
    private int index = 0;
    /**
     * Set only when PeriodActivity returns RESULT_OK; only then does saving a periodic entry run
     * changePeriod before asking the series question.
     */
    private boolean isChangePeriod = false;

    /**
     * Handles clicks on the spinner sections. The Long value is the section ID passed to the
     * section's constructor (2 for the unit section, 5 for the take-type section) and opens the
     * matching list dialog. Values other than 1, 2 and 5 do nothing.
     */
    public SCallback clickCallback = new SCallback() {
        @Override
        public void run(Object value) {
            if (1 == ((Long) value)) {
                MedicamentEditParamActivity.this.createDialog(1L);
            } else if (2 == ((Long) value)) {
                MedicamentEditParamActivity.this.createDialog(2L);
            } else if (5 == ((Long) value)) {
                MedicamentEditParamActivity.this.createDialog(5L);
            }
        }
    };

    /**
     * Marks the clicked entry as selected and sets the medications module ID before opening
     * CommentActivity; the value must be a MedicamentEntryE.
     */
    public SCallback commentCallback = new SCallback() {
        @Override
        public void run(Object value) {
            HPRuntimeModel.getInstance().setSelectMedicamentEntry((MedicamentEntryE) value);
            Intent commentIntent = new Intent(getApplicationContext(), CommentActivity.class);
            HPRuntimeModel.getInstance().setCommentModuleID(Constants.MODULE_MEDICATIONS);
            startActivityForResult(commentIntent, R_CODE_COMMENT);
        }
    };

    public SCallback updateData = new SCallback() {
        @Override
        public void run(Object value) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_medicament_param_data);
        super.onCreate(savedInstanceState);
        // After the application has been terminated, no field is initialized and no section is
        // built.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            // The order below matters. initMedicamentsParam fills the amount EditTexts, which only
            // initComponents assigns, and sets medicamentLoc, which initArrays and initSections
            // read. initArrays must precede initSections because it sets manufacturer,
            // medicamentUnitLoc and unitPosition.
            removeLinks();
            initTakeTypeList();
            initMedicamentsParam();
            sortCollection();
            initTitle(getResources().getString(R.string.edit));
            initArrays();
            initPeriodTitle();
            initClarificationButton();
            initSections();
        }
    }

    /**
     * инициализируем содержимое экрана
     */
    private void initSections() {
        // Sections are created before the container, since addAllSectionGroup1 adds only those
        // that are non-null.
        initsectionGroup1();
        mContent = (LinearLayout) findViewById(R.id.content_title);
        sc1 = new SectionContainer(SContainerView.NONE, SContainerType.List,
                getApplicationContext());
        addAllSectionGroup1(sc1);
        mContent.addView(sc1.getFullLayout(true));
    }

    /**
     * полученеие данных
     */
    private void initMedicamentsParam() {
        medicamentEntryList = HPRuntimeModel.getInstance().getMedicamentEntryList();
        medicamentEntry = HPRuntimeModel.getInstance().getSelectMedicamentEntry();
        try {
            // refresh reloads the entry from the database before its localized medication is read.
            // On SQLException the trace is printed and medicamentLoc keeps its prior value (null
            // on a first create), which the runtime model then receives.
            MedicamentEntryEDao.refresh(medicamentEntry);
            medicamentLoc = medicamentEntry.getLocalizedMedicament();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        HPRuntimeModel.getInstance().setSelectMedicamentLoc(medicamentLoc);

        ProgramScheduleE schedule = medicamentEntry.getSchedule();
        // Passes the entry's stored schedule to HPController; initPeriodTitle and changePeriod
        // later read the period values from HPRuntimeModel.
        HPController.initPeriodicalParams(schedule);

        initData();

    }

    /**
     * получение данных для инициализации объектов экрана
     */
    private void initData() {

        takeType = medicamentEntry.getTakeType();
        // Converted through TakeType's index mapping so it lines up with the rows built in
        // initTakeTypeList.
        takeTypePosition = TakeType.getIndexByTakeType(takeType);

        // Each entry with an amount enables and fills the field for its DayTime. Entries with a
        // null amount leave their field untouched, and DayTime values other than M, N and E all go
        // to the any field.
        for (MedicamentEntryE item : medicamentEntryList) {
            if (item.getAmount() != null) {
                switch (item.getDayTime()) {
                    case M:
                        morning.setEnabled(true);
                        morning.setText(HPController.correctNumberValue(item.getAmount().toString()));
                        break;
                    case N:
                        noon.setEnabled(true);
                        noon.setText(HPController.correctNumberValue(item.getAmount().toString()));
                        break;
                    case E:
                        evening.setEnabled(true);
                        evening.setText(HPController.correctNumberValue(item.getAmount().toString()));
                        break;
                    default:
                        any.setEnabled(true);
                        any.setText(HPController.correctNumberValue(item.getAmount().toString()));
                        break;
                }
            }
        }
    }

    /**
     * инициализируем масиивы
     */
    private void initArrays() {

        // A null or empty manufacturer becomes the not_specified text, which initsectionGroup1
        // recognizes in order to leave out the manufacturer section.
        if (medicamentLoc.getManufacturer() == null || medicamentLoc.getManufacturer().equals("")) {
            manufacturer = getResources().getString(R.string.not_specified);
        } else {
            manufacturer = medicamentLoc.getManufacturer();
        }

        try {
            // Units for the current locale; blank names are skipped. On SQLException the map stays
            // empty, unitTitle ends up empty and no unit section is built.
            List<MedicamentUnitLocE> unitLocList = MedicamentUnitLocEDao.getAllData(HPModel.getInstance().getLocaleType());
            if (unitLocList != null) {
                for (MedicamentUnitLocE item : unitLocList) {
                    if (item.getName() != null && item.getName().trim().length() > 0) {
                        medicamentUnitLocMap.put(item.getName().trim(), item);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Walks the map in key order to find the entry's unit by ID. Example: names caps, ml and
        // tab, with the entry on the ml unit, give unitPosition 1 and the ml record as
        // medicamentUnitLoc. With no match, or no unit on the entry, unitPosition stays 0 and
        // medicamentUnitLoc stays null.
        int i = 0;
        for (MedicamentUnitLocE item : medicamentUnitLocMap.values()) {
            if (medicamentEntry.getMedicamentUnit() != null && item.getUnit().getId().equals(medicamentEntry.getMedicamentUnit().getId())) {
                unitPosition = i;
                medicamentUnitLoc = item;
                break;
            }
            i++;
        }

        // keySet iterates in the same order as values, so unitTitle.get(unitPosition) is the name
        // of medicamentUnitLoc.
        unitTitle.addAll(medicamentUnitLocMap.keySet());
    }

    /**
     * обнуляем ссылки
     */
    private void removeLinks() {
        // Clears the selected localized medication and the comment module ID. initMedicamentsParam
        // sets the first again; the comment and clarification actions set the second.
        HPRuntimeModel.getInstance().setSelectMedicamentLoc(null);
        HPRuntimeModel.getInstance().setCommentModuleID(null);
    }

    /**
     * инициализация полей секции
     */
    private void initsectionGroup1() {
        paramTitleSection = new MetadataTitleSection(getApplicationContext(),
                medicamentLoc.getName(), getResources().getString(R.string.name_), null);

        // Compared with the placeholder set in initArrays, so an unknown manufacturer yields no
        // section instead of a row reading not specified.
        if ((manufacturer != null) && (manufacturer.length() > 0) &&
                (!manufacturer.equals(getResources().getString(R.string.not_specified)))) {
            paramManufactSection = new MetadataParamTextSection(1, getResources().getString(R.string.manufacturer),
                    manufacturer, getApplicationContext(), null, null, null);
        }

        // Without a unit on the entry, or without a localized unit matching it, the unit section
        // is not created, and addAllSectionGroup1 leaves it out.
        if (medicamentEntry.getMedicamentUnit() != null && medicamentUnitLoc != null) {
            // When an expert is available and the entry's reflection type is Expert, the unit
            // section gets no click callback, so the unit dialog cannot be opened from it.
            paramUnitSection = new MetadataParamSpinnerTextSection(2, getResources().getString(R.string.Unit),
                    medicamentUnitLoc.getName(), getApplicationContext(),
                    HPModel.getInstance().isHaveExpert() && (medicamentEntry.getReflectionType() == ReflectionType.Expert) ?
                            null : clickCallback, null, null);
        }

        // ID 5 is the value clickCallback receives to open the take-type dialog, just as ID 2
        // above opens the unit dialog.
        takeTypeSection = new MetadataParamSpinnerTextSection(5, getResources().getString(R.string.food),
                takeType.getValue(), getApplicationContext(), clickCallback, null, null);

        takeTypeSection.setDelimiterVisible(false);

    }

    /**
     * изменяем параметры при редактировании расписания
     * @param meEntry - запись
     */
    private void updateSchedule(MedicamentEntryE meEntry) {
        // Copies the period held in HPRuntimeModel into the entry's schedule object. The end date
        // is always copied; DAILY sets the period to the daily number; WEEKLY sets period 1 and
        // the weekday value; other types change neither. A null period type skips the switch and
        // sets the schedule type to null. Nothing is written to the database here, and a null
        // schedule leaves the entry unchanged.
        ProgramScheduleE schedule = meEntry.getSchedule();
        if (schedule != null) {
            ScheduleType type = HPRuntimeModel.getInstance().getPeriodType();
            schedule.setEndDate(HPRuntimeModel.getInstance().getEndDate());
            if (type != null) {
                switch (type) {
                    case DAILY:
                        schedule.setPeriod(HPRuntimeModel.getInstance().getDailyNumber());
                        break;
                    case WEEKLY:
                        schedule.setPeriod(1L);
                        schedule.setWeekdays(HPRuntimeModel.getInstance().getWeeklyNumber());
                        break;
                }

            }
            schedule.setType(type);
            meEntry.setSchedule(schedule);
        }
    }

    /**
     * добавляем расписание
     * @param date - дата актуации
     */
    private void editPeriod(final Date date) {
        // Reached only from changePeriod branches that have already checked that the runtime
        // period type is non-null. Types other than DAILY and WEEKLY add nothing and post nothing.
        switch (HPRuntimeModel.getInstance().getPeriodType()) {
            case DAILY:
                try {
                    // Adds daily entries for the list from date up to the runtime end date;
                    // updateData(true) then writes the current amounts and take type across the
                    // series.
                    MedicamentEntryEDao.addPeriodicDailyMedicamentEntriesForDay(
                            medicamentEntryList,
                            date,
                            HPRuntimeModel.getInstance().getEndDate(),
                            HPRuntimeModel.getInstance().getDailyNumber());
                    updateData(true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // editPeriod runs inside doInBackground when saving after a period change. The
                // sync job and saveData (which finishes the activity) are therefore posted to the
                // application handler, and they are posted even if the DAO call failed.
                HPApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        SyncManager.getInstance().addJob(new PostCreateUnsyncMedicamentEntryJob(), Priority.LOW);
                        saveData();
                    }

                });
                break;
            case WEEKLY: {
                try {
                    MedicamentEntryEDao.addPeriodicWeeklyMedicamentEntriesForDay(
                            medicamentEntryList,
                            date,
                            HPRuntimeModel.getInstance().getEndDate(),
                            HPRuntimeModel.getInstance().getWeeklyNumber());
                    updateData(true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                HPApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        SyncManager.getInstance().addJob(new PostCreateUnsyncMedicamentEntryJob(), Priority.LOW);
                        saveData();
                    }
                });
                break;
            }
        }
    }

    /**
     * добаляем секции
     * @param sc - контейнер секций
     */
    private void addAllSectionGroup1(SectionContainer sc) {
        // Title first, then manufacturer and unit when they exist, then take type.
        sc.addSection(paramTitleSection);
        if (paramManufactSection != null)
            sc.addSection(paramManufactSection);
        if (paramUnitSection != null)
            sc.addSection(paramUnitSection);
        sc.addSection(takeTypeSection);
    }

    /**
     * выводим диалоги
     */
    private void createDialog(final long constant) {

        // Builds a single-choice list dialog for section ID 2 (units) or 5 (take types). A pick is
        // applied at once and closes the dialog; the cancel button closes it with no change.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_list_single_choice);
        ListView list = (ListView) dialog.findViewById(R.id.list);
        LinearLayout cancelButton = (LinearLayout) dialog.findViewById(R.id.cancel_button);
        cancelButton.setVisibility(View.VISIBLE);

        if (constant == 2) {
            dialog.setTitle(getResources().getString(R.string.Unit));
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, unitTitle);
            list.setAdapter(adapter);
            // setItemChecked is skipped for an empty unit list, where position 0 has no row.
            if (unitTitle.size() != 0) {
                list.setItemChecked(unitPosition, true);
            }

        } else if (constant == 5) {
            dialog.setTitle(getResources().getString(R.string.food));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, takeTypeList);
            list.setAdapter(adapter);
            list.setItemChecked(takeTypePosition, true);
        }

        AdapterView.OnItemClickListener menuActionClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                if (constant == 2) {
                    // A typed schedule also opens the series-or-current dialog. It is shown in
                    // addition to, not instead of, the direct update below.
                    if (medicamentEntry.getSchedule().getType() != null) {
                        createDialogPeriodEditUnits(position);
                    }
                    // Picking the unit already shown writes nothing. Otherwise every entry takes
                    // the unit found under the picked name, and one HIGH priority update job is
                    // queued after the loop.
                    if (unitPosition != position) {
                        for (MedicamentEntryE item : medicamentEntryList) {
                            item.setMedicamentUnit(medicamentUnitLocMap.get(unitTitle.get(position)).getUnit());

                            try {
                                MedicamentEntryEDao.update(item, false);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
                    }

                    // The section text and unitPosition follow the pick even when nothing was
                    // saved.
                    unitPosition = position;
                    paramUnitSection.updateData(unitTitle.get(unitPosition));

                } else if (constant == 5) {
                    takeTypePosition = position;
                    takeType = TakeType.getTakeTypeByIndex(takeTypePosition);
                    takeTypeSection.updateData(takeType.getValue());
                    // Non-periodic entries are saved at once. Periodic ones go to the
                    // series-or-current dialog, with index 1 telling it to apply the take type
                    // instead of amounts.
                    if (!HPRuntimeModel.getInstance().isPeriodic()) {
                        for (MedicamentEntryE item : medicamentEntryList) {
                            item.setTakeType(takeType);

                            try {
                                MedicamentEntryEDao.update(item, false);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
                    } else {
                        index = 1;
                        MedicamentEditParamActivity.this.createDialog();
                    }

                }
                // Closes the list whatever was picked; a dialog opened above stays up on its own.
                dialog.cancel();
            }
        };
        list.setOnItemClickListener(menuActionClickListener);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }


    /**
     * Asks whether a unit pick on a periodic entry applies to the series or only to the shown
     * entries; position is the picked row in unitTitle.
     */
    private void createDialogPeriodEditUnits(final int position) {

        // Writes the unit into each entry and saves it through updatePeriodicMedicamentEntries
        // with the UNIT update type from the current date.
        Runnable changeAllAction = new Runnable() {
            @Override
            public void run() {
                for (MedicamentEntryE item : medicamentEntryList) {
                    item.setMedicamentUnit(medicamentUnitLocMap.get(unitTitle.get(position)).getUnit());

                    try {
                        MedicamentEntryEDao.updatePeriodicMedicamentEntries(
                                item,
                                HPModel.getInstance().getCurrentDate(),
                                MedicamentEntryUpdateType.UNIT);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                unitPosition = position;
                paramUnitSection.updateData(unitTitle.get(unitPosition));

            }
        };

        // Updates only the shown entries and queues a HIGH priority update job after each write
        // that succeeds.
        Runnable changeCurrentAction = new Runnable() {
            @Override
            public void run() {
                for (MedicamentEntryE item : medicamentEntryList) {
                    item.setMedicamentUnit(medicamentUnitLocMap.get(unitTitle.get(position)).getUnit());

                    try {
                        MedicamentEntryEDao.update(item, false);
                        SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                unitPosition = position;
                paramUnitSection.updateData(unitTitle.get(unitPosition));
            }
        };

        AlertDialog dialog = DialogUtils.PeriodicalDialog(this, changeAllAction, changeCurrentAction, DialogType.CHANGE);
        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave the period flag, the title and the clarification icon
        // as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case R_CODE:
                    // Marks the period as changed so that saving runs changePeriod, then shows the
                    // newly chosen type.
                    isChangePeriod = true;
                    initPeriodTitle();
                    break;
                case R_CODE_CLARIFIC:
                    initClarificationButton();
                    break;
            }
        }
    }

    private void initClarificationButton() {
        // Looks only at the first entry of the runtime list; a null or empty list leaves the icon
        // background untouched.
        if (HPRuntimeModel.getInstance().getMedicamentEntryList() != null && HPRuntimeModel.getInstance().getMedicamentEntryList().size() > 0) {
            // This local variable hides the medicamentEntry field within this method.
            MedicamentEntryE medicamentEntry = HPRuntimeModel.getInstance().getMedicamentEntryList().get(0);
            if (medicamentEntry != null && medicamentEntry.getExpertComment() != null && medicamentEntry.getExpertComment().length() > 0) {
                grayButtonImageClarification.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_comment_filled));
            } else {
                grayButtonImageClarification.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_comment_empty));
            }
        }
    }

    private void initPeriodTitle() {
        HPController.getPeriodTitle();
        ScheduleType type = HPRuntimeModel.getInstance().getPeriodType();
        // A null period type means the entry does not repeat.
        if (type != null) {
            periodTitle.setText(type.getValue());
        } else {
            periodTitle.setText(R.string.dont_repeat);
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK without running updateData, so edited amounts are not written;
        // unit and take-type picks were already saved from their dialogs.
        HPRuntimeModel.getInstance().setSelectMedicamentEntry(medicamentEntry);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * инициализируем массив
     */
    private void initTakeTypeList() {
        // The row order here is what takeTypePosition and TakeType.getTakeTypeByIndex index, so it
        // must stay in step with TakeType's index mapping.
        takeTypeList = new ArrayList<String>();
        takeTypeList.add(TakeType.B.getValue());
        takeTypeList.add(TakeType.D.getValue());
        takeTypeList.add(TakeType.A.getValue());
        takeTypeList.add(TakeType.N.getValue());
    }

    @Override
    public void initListeners() {
        // Opens PeriodActivity; its RESULT_OK comes back under R_CODE and sets isChangePeriod.
        periodButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent periodIntent = new Intent(getApplicationContext(), PeriodActivity.class);
                startActivityForResult(periodIntent, R_CODE);
            }
        });

        // Touch handling is delegated to HPController.onViewClick, whose return value decides
        // whether the event is consumed.
        periodButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return HPController.onViewClick(v, event);
            }
        });

        clarification.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent clarificationIntent = new Intent(getApplicationContext(), ClarificationActivity.class);
                HPRuntimeModel.getInstance().setCommentModuleID(Constants.MODULE_MEDICATIONS);
                startActivityForResult(clarificationIntent, R_CODE_CLARIFIC);

            }
        });

        clarification.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return HPController.onViewClick(v, event);
            }
        });

        // Shows the cursor in whichever amount field is touched; returning false lets the EditText
        // still handle the touch itself.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                EditText editText = (EditText) view;
                editText.setCursorVisible(true);
                return false;
            }
        };
        morning.setOnTouchListener(onTouchListener);
        noon.setOnTouchListener(onTouchListener);
        evening.setOnTouchListener(onTouchListener);
        any.setOnTouchListener(onTouchListener);

        // IME_ACTION_DONE hides the cursor again; returning false keeps the default editor action
        // handling.
        morning.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    morning.setCursorVisible(false);
                }
                return false;
            }
        });

        noon.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    noon.setCursorVisible(false);
                }
                return false;
            }
        });

        evening.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    evening.setCursorVisible(false);
                }
                return false;
            }
        });

        any.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    any.setCursorVisible(false);
                }
                return false;
            }
        });
    }

    @Override
    public void initComponents() {
        periodButton = (LinearLayout) findViewById(R.id.period_button);
        clarification = (LinearLayout) findViewById(R.id.clarification);
        grayButtonImageClarification = (LinearLayout) findViewById(R.id.gray_button_image_clarification);
        periodTitle = (TextView) findViewById(R.id.period_title);
        morning = (EditText) findViewById(R.id.morning);
        noon = (EditText) findViewById(R.id.noon);
        evening = (EditText) findViewById(R.id.evening);
        any = (EditText) findViewById(R.id.any);

        morning.setFilters(new InputFilter[]{new InputDataFilter(3, 1)});
        noon.setFilters(new InputFilter[]{new InputDataFilter(3, 1)});
        evening.setFilters(new InputFilter[]{new InputDataFilter(3, 1)});
        any.setFilters(new InputFilter[]{new InputDataFilter(3, 1)});

        // Cursors start hidden and appear only after a touch on the field.
        morning.setCursorVisible(false);
        noon.setCursorVisible(false);
        evening.setCursorVisible(false);
        any.setCursorVisible(false);
    }

    /**
     * сортировка списка записей
     */
    public void sortCollection() {
        // Orders entries by ascending DayTime.getNum. A pair that is not two MedicamentEntryE, or
        // that has equal numbers, compares as 0.
        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {

                if (o1 instanceof MedicamentEntryE &&
                        o2 instanceof MedicamentEntryE) {
                    if (((MedicamentEntryE) o1).getDayTime().getNum() < ((MedicamentEntryE) o2).getDayTime().getNum()) {
                        return -1;
                    } else if (((MedicamentEntryE) o1).getDayTime().getNum() > ((MedicamentEntryE) o2).getDayTime().getNum()) {
                        return 1;
                    }
                }
                return 0;
            }
        };
        // Collections.sort is stable, so entries sharing a day time keep their previous order.
        Collections.sort(medicamentEntryList, comparator);
    }

    @Override
    public int getMenuId() {
        return 1600;
    }

    private void updateData(boolean isPeriodic) {
        // Writes the take type and the typed amount into every entry, then saves each one.
        // isPeriodic true applies the AMOUNT update across the series from the current date; false
        // updates only that entry. Double.parseDouble throws NumberFormatException on an empty
        // field, and checkInputData rejects empty fields before saving. An entry whose DayTime is
        // not M, N, E or U keeps its amount.
        for (MedicamentEntryE item : medicamentEntryList) {
            item.setTakeType(takeType);

            switch (item.getDayTime()) {
                case M:
                    item.setAmount(Double.parseDouble(morning.getText().toString()));
                    break;
                case N:
                    item.setAmount(Double.parseDouble(noon.getText().toString()));
                    break;
                case E:
                    item.setAmount(Double.parseDouble(evening.getText().toString()));
                    break;
                case U:
                    item.setAmount(Double.parseDouble(any.getText().toString()));
                    break;
            }

            try {
                if (isPeriodic) {
                    MedicamentEntryEDao.updatePeriodicMedicamentEntries(
                            item,
                            HPModel.getInstance().getCurrentDate(),
                            MedicamentEntryUpdateType.AMOUNT);
                } else {
                    MedicamentEntryEDao.update(item, false);
                }
            } catch (SQLException e) {
                // A failed write is printed and the loop continues with the next entry.
                e.printStackTrace();
            }
        }
    }

    private boolean checkInputData() {
        // Checks only the fields whose DayTime occurs in the list. The first empty one shows an
        // error dialog and stops the check; an empty list passes.
        boolean result = true;
        String value = "";
        for (MedicamentEntryE item : medicamentEntryList) {
            switch (item.getDayTime()) {
                case M:
                    value = morning.getText().toString();
                    break;
                case N:
                    value = noon.getText().toString();
                    break;
                case E:
                    value = evening.getText().toString();
                    break;
                case U:
                    value = any.getText().toString();
                    break;
            }

            if (value.length() == 0) {
                DialogUtils.createErrorDialog(this, R.string.dialog_er_medicament_enter_amount);
                result = false;
                break;
            }
        }

        return result;
    }

    @Override
    public void saveOrUpdateButtonAction() {
        // Invalid input ends the save here, with the error dialog already shown.
        if (checkInputData()) {
            FlurryAgent.logEvent(getString(R.string.flurry_medicament_edit));
            // Periodic entries take one of two paths. After a period change, the work runs in the
            // background and the series question appears only when changePeriod reports no change.
            // Without a period change, the question is asked straight away. Non-periodic entries
            // are written directly.
            if (HPRuntimeModel.getInstance().isPeriodic()) {
                // index 2 makes createDialog() apply amounts rather than take type.
                index = 2;
                if (isChangePeriod) {
                    new HPAsyncTask(this, true) {
                        @Override
                        protected Object doInBackground(Object... objects) {
                            // When the repeat was switched off, the amounts are written to the
                            // shown entries first, before changePeriod passes the list to
                            // addNonPeriodicMedicamentEntryListForDay.
                            if (HPRuntimeModel.getInstance().getPeriodType() == null) {
                                updateData(false);
                            }
                            return changePeriod();
                        }

                        @Override
                        protected void onPostExecute(Object objects) {
                            super.onPostExecute(objects);
                            // A null period type means changePeriod took its non-repeating branch,
                            // and saveData finishes here. Otherwise TRUE means editPeriod has
                            // already posted saveData, and any other result (for example an
                            // unchanged period) asks the series question for the amounts.
                            if (HPRuntimeModel.getInstance().getPeriodType() == null) {
                                saveData();
                            } else if (!Boolean.TRUE.equals(objects)) {
                                createDialog();
                            }
                        }
                    }.execute();
                } else {
                    createDialog();
                }
            } else {
                // changePeriod may turn a one-off entry into a series here before saveData closes
                // the screen.
                updateData(false);
                changePeriod();
                saveData();
            }


        }
    }

    private boolean changePeriod() {
        // Compares the entry's stored schedule with the period held in HPRuntimeModel and rebuilds
        // entries from the current date. An existing series with different settings is cut and
        // restarted, a one-off entry becomes a series, and a series that was switched off becomes
        // one-off entries. Returns true when one of these branches ran to the end; a SQLException
        // in the first or third branch returns false with the trace printed.
        boolean isChange = false;
        Date date = HPModel.getInstance().getCurrentDate();
        // Both types must be set and differ in type, daily number, weekly number or end date; zero
        // runtime numbers and null stored values are not compared. Example: a stored DAILY
        // schedule with a runtime WEEKLY choice takes this branch. With the same type and equal
        // values, neither later branch matches either, so false is returned.
        if ((medicamentEntry.getSchedule().getType() != null) && (HPRuntimeModel.getInstance().getPeriodType() != null) &&
                (
                        (medicamentEntry.getSchedule().getType() != HPRuntimeModel.getInstance().getPeriodType()) ||
                                (((HPRuntimeModel.getInstance().getDailyNumber() != 0) && (medicamentEntry.getSchedule().getPeriod() != null && medicamentEntry.getSchedule().getPeriod() != HPRuntimeModel.getInstance().getDailyNumber()))) ||
                                (((HPRuntimeModel.getInstance().getWeeklyNumber() != 0) && (medicamentEntry.getSchedule().getWeekdays() != null && medicamentEntry.getSchedule().getWeekdays() != HPRuntimeModel.getInstance().getWeeklyNumber()))) ||
                                ((HPRuntimeModel.getInstance().getEndDate() != null && medicamentEntry.getSchedule().getEndDate() != null && !medicamentEntry.getSchedule().getEndDate().equals(HPRuntimeModel.getInstance().getEndDate())))
                )) {
            try {
                for (MedicamentEntryE item : medicamentEntryList) {
                    // For each entry, its series is removed from date on, and the old schedule
                    // ends on the previous day and is saved. updateSchedule then overwrites the
                    // in-memory schedule, end date included, with the new settings. Example: with
                    // the current date on the 10th, the stored schedule is saved ending on the
                    // 9th.
                    MedicamentEntryEDao.deletePeriodicMedicamentEntries(item, date, false);
                    item.getSchedule().setEndDate(DateUtil.addDays(date, -1));
                    ProgramScheduleEDao.update(item.getSchedule(), false);
                    updateSchedule(item);
                }

                HPApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
                    }
                });

                isChange = true;
                // Creates the new series from date and posts saveData.
                editPeriod(date);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if ((medicamentEntry.getSchedule().getType() == null) && (HPRuntimeModel.getInstance().getPeriodType() != null)) {
            for (MedicamentEntryE item : medicamentEntryList) {
                try {
                    MedicamentEntryEDao.markAsDeleted(item);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            HPApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
                }
            });
            isChange = true;
            editPeriod(date);

        } else if ((HPRuntimeModel.getInstance().getPeriodType() == null) && (medicamentEntry.getSchedule().getType() != HPRuntimeModel.getInstance().getPeriodType())) {
            try {
                for (MedicamentEntryE item : medicamentEntryList) {
                    MedicamentEntryEDao.deletePeriodicMedicamentEntries(item, date, false);
                    item.setDate(date);
                    // A schedule that began on date keeps its end date; any other schedule is
                    // ended on the previous day and saved.
                    if (!date.equals(item.getSchedule().getBeginDate())) {
                        item.getSchedule().setEndDate(DateUtil.addDays(date, -1));
                        ProgramScheduleEDao.update(item.getSchedule(), false);
                    }
                }

                HPApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.LOW);
                    }
                });

                // The list, now dated on the current date, is stored as one-off entries, and a
                // create job is posted after the update job.
                MedicamentEntryEDao.addNonPeriodicMedicamentEntryListForDay(medicamentEntryList);

                HPApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        SyncManager.getInstance().addJob(new PostCreateUnsyncMedicamentEntryJob(), Priority.LOW);
                    }
                });

                return true;

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return isChange;
    }

    private void saveData() {
        // Hands the edited list and entry back through HPRuntimeModel and sets both refresh flags
        // before closing with RESULT_OK.
        HPRuntimeModel.getInstance().setMedicamentEntryList(medicamentEntryList);
        HPRuntimeModel.getInstance().setRefreshMedicaments(true);
        HPRuntimeModel.getInstance().setRefreshMedicamentCalendar(true);
        HPRuntimeModel.getInstance().setSelectMedicamentEntry(medicamentEntry);
        HPController.hiddenKeyboard(MedicamentEditParamActivity.this);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Asks whether the pending edit applies to the whole series or only to the shown entries.
     * index 1 means a take-type change; any other value means amounts. Both choices do their
     * writes in an HPAsyncTask.
     */
    private void createDialog() {

        Runnable changeAllAction = new Runnable() {
            @Override
            public void run() {
                new HPAsyncTask(MedicamentEditParamActivity.this) {
                    @Override
                    protected Object doInBackground(Object... objects) {
                        // The series path updates take type with TIME_OF_DAY from the current
                        // date. One try covers the whole loop, so a failure skips the remaining
                        // entries.
                        if (index == 1) {
                            try {
                                for (MedicamentEntryE item : medicamentEntryList) {
                                    item.setTakeType(takeType);
                                    MedicamentEntryEDao.updatePeriodicMedicamentEntries(
                                            item,
                                            HPModel.getInstance().getCurrentDate(),
                                            MedicamentEntryUpdateType.TIME_OF_DAY);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        } else {
                            updateData(true);
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object objects) {
                        super.onPostExecute(objects);
                        // Only the amount path finishes the screen; after a take-type change the
                        // screen stays open for further edits.
                        if (index != 1) {
                            saveData();
                        }
                    }
                }.execute();

            }
        };

        Runnable changeCurrentAction = new Runnable() {
            @Override
            public void run() {
                new HPAsyncTask(MedicamentEditParamActivity.this) {
                    @Override
                    protected Object doInBackground(Object... objects) {
                        // Each entry has its own try, so one failed write does not stop the
                        // others, and a HIGH priority job is queued after each successful write.
                        if (index == 1) {

                            for (MedicamentEntryE item : medicamentEntryList) {
                                try {
                                    item.setTakeType(takeType);
                                    MedicamentEntryEDao.update(item, false);
                                    SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            updateData(false);
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object objects) {
                        super.onPostExecute(objects);
                        if (index != 1) {
                            saveData();
                        }
                    }
                }.execute();
            }
        };

        AlertDialog dialog = DialogUtils.PeriodicalDialog(this, changeAllAction, changeCurrentAction, DialogType.CHANGE);
        dialog.show();


    }

}
