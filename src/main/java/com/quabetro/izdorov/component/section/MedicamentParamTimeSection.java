/*
 * Lets the user enter a dose amount for one time of day of a medicament entry, and pick how that
 * dose is taken relative to food. The entry comes from the shared HPRuntimeModel by moduleUid and
 * is edited in place. Typing a number writes the amount, choosing in a single-choice dialog writes
 * the take type, and tapping the comment row hands the entry to a callback. initList must run
 * before the layout is built, because initDialog binds the adapter it creates. The label list and
 * the dialog's switch rely on one shared index order.
 */
package com.quabetro.izdorov.component.section;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.model.enums.TakeType;
import com.quabetro.izdorov.utils.InputDataFilter;

import java.util.ArrayList;
import java.util.List;

public class MedicamentParamTimeSection extends Section {
    private ArrayAdapter<String> timeOfDayAdapter;

    private Dialog dialog;
    private ListView dialogList;
    private LinearLayout cancelButton;

    private LinearLayout commentLayout;
    private LinearLayout timeOfDayLayout;
    private TextView title;
    private TextView timeOfDay;
    private EditText inputField;
    private ImageView commentImage;
    private LinearLayout additionalFields;

    /**
     * The object returned by the runtime model's list, so every setter call below changes that
     * same object.
     */
    private MedicamentEntryE mEntry;
    private int moduleUid;
    private String titleText;
    private List<String> timeOfDayList;
    /**
     * True only while the input holds a non-empty amount; it gates whether tapping the take-type
     * row opens the dialog.
     */
    private boolean isShowSpinner = false;
    /**
     * Position in timeOfDayList; 3 is the fourth label added in initList, TakeType.N, which agrees
     * with the take type the constructor sets.
     */
    private int timeOfDayIndex = 3;
    private SCallback commentCallback;
    private SCallback changeText;
    private Activity activity;

    public MedicamentParamTimeSection(final int moduleUid, final String titleText, Activity activity, final SCallback clickAction,
                                      final SCallback longClickAction, final SCallback dataUpdated,  SCallback commentCallback, SCallback changeText) {
        super(activity);
        this.moduleUid = moduleUid;
        this.titleText = titleText;
        this.commentCallback = commentCallback;
        this.changeText = changeText;
        this.activity = activity;
        // The cast assumes the element stored for moduleUid is a MedicamentEntryE. Day time is
        // derived from the title text, and take type is reset to N so it matches timeOfDayIndex 3.
        mEntry = (MedicamentEntryE) HPRuntimeModel.getInstance().getMedicamentEntryList().get(moduleUid);
        mEntry.setDayTime(DayTime.getDayTimeByString(titleText));
        mEntry.setTakeType(TakeType.N);

        initList();
        initSection(clickAction, longClickAction, dataUpdated);
    }

    /**
     * The order B, D, A, N fixes positions 0 to 3, which timeOfDayIndex and the switch in
     * onItemClick both rely on; reordering here means changing both.
     */
    private void initList() {
        timeOfDayList = new ArrayList<>();
        timeOfDayList.add(TakeType.B.getValue());
        timeOfDayList.add(TakeType.D.getValue());
        timeOfDayList.add(TakeType.A.getValue());
        timeOfDayList.add(TakeType.N.getValue());
        timeOfDayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, timeOfDayList);
    }








    /**
     * Needs timeOfDayAdapter from initList; the dialog is built once per layout and reused by
     * showDialog.
     */
    private void initDialog() {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_list_single_choice);
        cancelButton = (LinearLayout) dialog.findViewById(R.id.cancel_button);
        dialogList = (ListView) dialog.findViewById(R.id.list);
        dialogList.setAdapter(timeOfDayAdapter);

        cancelButton.setVisibility(View.VISIBLE);
        dialog.setTitle(getResources().getString(R.string.food));
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_medicament_edit_time);
        title = (TextView) findViewById(R.id.title);
        timeOfDay = (TextView) findViewById(R.id.time_of_day);
        inputField = (EditText) findViewById(R.id.input_field);
        commentImage = (ImageView) findViewById(R.id.comment_image);
        timeOfDayLayout = (LinearLayout) findViewById(R.id.time_of_day_layout);
        additionalFields = (LinearLayout) findViewById(R.id.additional_fields_layout);
        commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
        // initDialog runs before initListners because the listeners attach to dialogList and
        // cancelButton, and updateData needs the views found above.
        initDialog();
        updateData();
        initListners();
    }

    @Override
    public Object getData() {
        return moduleUid;
    }

    /**
     * Raw text, possibly empty; the parsed number lives in the entry's amount instead.
     */
    public Object getDataValue() {
        return inputField.getText().toString();
    }

    public String getTitle() {
        return titleText;
    }

    @Override
    public void setData(Object data) {
    }

    /**
     * For example, timeOfDayIndex 1 shows the TakeType.D label. The icon is filled only for a
     * non-null, non-empty client comment, and the cursor stays hidden until the field is touched.
     */
    public void updateData() {
        title.setText(titleText);
        timeOfDay.setText(timeOfDayList.get(timeOfDayIndex));

        if ((mEntry.getClientComment() != null) && (mEntry.getClientComment().length() > 0)) {
            commentImage.setBackgroundResource(R.drawable.selector_comment_filled);
        } else {
            commentImage.setBackgroundResource(R.drawable.selector_comment_empty);
        }
        inputField.setCursorVisible(false);
    }

    private void initListners() {
        timeOfDayLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Ignored while no amount is entered, so a take type can only be picked after
                // typing a dose.
                if (isShowSpinner)
                    showDialog();
            }
        });
        commentLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (commentCallback != null)
                    commentCallback.run(mEntry);
            }
        });
        // The filter acts on typed input before the watcher below sees the new text.
        inputField.setFilters(new InputFilter[]{new InputDataFilter(4, 2)});
        inputField.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newValue = s.toString();
                // oldValue is the constant " ", so the comparison below only excludes text that is
                // exactly one space.
                String oldValue = " ";

                if (newValue == null)
                    newValue = "";
                else if (newValue.startsWith(".")) {
                    newValue = "0" + newValue;
                    inputField.setText(newValue);
                    inputField.setSelection(inputField.getText().length());
                }
                // A non-empty value shows the extra fields and comment row, enables the dialog,
                // stores the parsed amount, and reports true; changeText is called without a null
                // check, so it must be supplied.
                if (!oldValue.equals(newValue) && newValue != null && newValue.length() != 0 && !newValue.startsWith(".")) {
                    double valueD = Double.parseDouble(newValue);
                    additionalFields.setVisibility(View.VISIBLE);
                    commentLayout.setVisibility(View.VISIBLE);
                    timeOfDayLayout.setBackgroundResource(R.drawable.selector_spinner);
                    isShowSpinner = true;
                    mEntry.setAmount(valueD);
                    changeText.run(true);
                } else {
                    // Emptying the field clears the amount to null and hides the extras, but
                    // leaves the chosen take type and timeOfDayIndex as they were.
                    additionalFields.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.INVISIBLE);
                    timeOfDayLayout.setBackgroundResource(R.color.white);
                    isShowSpinner = false;
                    mEntry.setAmount(null);
                    changeText.run(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            public void afterTextChanged(Editable s) {

            }
        });

        inputField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputField.setCursorVisible(true);
                // Returning false leaves the EditText's normal touch handling in place, such as
                // focus and the keyboard.
                return false;
            }
        });


        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {


            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning false lets the default handling of the action run after the cursor is
                // hidden.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    inputField.setCursorVisible(false);
                return false;
            }
        });
        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // The index is stored before updateData so the label refreshes. The switch mirrors
                // the initList order, and any position above 2 falls to N.
                timeOfDayIndex = position;
                updateData();
                switch (position) {
                    case 0:
                        mEntry.setTakeType(TakeType.B);
                        break;
                    case 1:
                        mEntry.setTakeType(TakeType.D);
                        break;
                    case 2:
                        mEntry.setTakeType(TakeType.A);
                        break;
                    default:
                        mEntry.setTakeType(TakeType.N);
                        break;
                }

                dialog.cancel();
            }
        });
        // When HPController.onViewClick returns true, the view's own touch handling is skipped,
        // and with it the click listener set on commentLayout above.
        commentLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return HPController.onViewClick(v, event);
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Checking the current index makes the radio mark show the take type already chosen.
     */
    private void showDialog() {
        dialogList.setItemChecked(timeOfDayIndex, true);
        dialog.show();
    }
}
