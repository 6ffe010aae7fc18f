/*
 * Lists lab test entries for adding or editing and binds each one to one of two row layouts.
 * Quantitative rows take a typed value in a text field, while qualitative and binary rows show the
 * chosen option and open a single-choice dialog to change it. getType picks the layout, and
 * getView reuses or inflates a row and binds it; listeners read the current item from a view tag
 * and write edits straight into that item. The adapter keeps its own copy of the items, which
 * getItem, getCount and getPosition read. A one-time help hint reports where the first visible
 * description icon sits, through a callback, and saves a preference.
 */
package com.quabetro.izdorov.controller.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisValueE;
import com.quabetro.izdorov.model.entity.labanalysis.LabTestDataForAddOrEdit;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.enums.LabAnalysisType;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.InputDataFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LabTestAddAdapter extends ArrayAdapter<LabTestDataForAddOrEdit> {

    /**
     * Loaded from the saved preference in the constructor; while it is false, newly created
     * quantitative rows watch for layout so they can report the help hint position.
     */
    private boolean isHelpShown = false;
    private ArrayList<LabTestDataForAddOrEdit> analisysList;
    private Activity activity;
    /**
     * Window coordinates of the description icon used for the hint; it stays null until the first
     * report, and once set it stops any later report.
     */
    private int[] location;
    private SCallback helpCallback;

    public LabTestAddAdapter(Activity activity, List<LabTestDataForAddOrEdit> analysis) {
        super(activity, 0, analysis);
        this.activity = activity;
        // A separate copy: setDataList clears and refills this list, not the list the caller
        // passed in, and the overrides below read only this copy.
        analisysList = new ArrayList<LabTestDataForAddOrEdit>();
        isHelpShown = HPController.getPreferenceBoolean(0, Constants.KEY_HELP_QUESTION);

        if (analysis != null) {
            analisysList.addAll(analysis);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        QNHolder qnHolder = null;
        BN_QLHolder bnQLholder = null;
        LabAnalysisType type = getType(position);
        LabTestDataForAddOrEdit itemData = getItem(position);

        // Reuse the recycled view unless its holder belongs to the other layout type
        if (view != null
                && (view.getTag(R.id.holder) == null
                || !(view.getTag(R.id.holder) instanceof QNHolder && (type.equals(LabAnalysisType.QL) || type.equals(LabAnalysisType.BN)))
                && !(view.getTag(R.id.holder) instanceof BN_QLHolder && type.equals(LabAnalysisType.QN)))) {

            switch (type) {
                case QN:
                    qnHolder = (QNHolder)view.getTag(R.id.holder);
                    // The input mode is reset because the recycled field may have been set up for
                    // the other kind of value.
                    initInputFieldType(qnHolder, itemData.isNumeric());
                    // The tag is rebound to the current item on every bind because the listeners
                    // look up their item through it when an event fires; otherwise a recycled row
                    // would edit the item it showed before.
                    qnHolder.value.setTag(R.id.data, itemData);
                    break;
                default:
                    // BN and QL rows share this layout and holder.
                    bnQLholder = (BN_QLHolder) view.getTag(R.id.holder);
                    bnQLholder.section.setTag(R.id.data, itemData);
                    break;
            }

        } else {

            switch (type) {
                case QN:
                    // A fresh row gets its listeners once here; a recycled row keeps the ones it
                    // already has.
                    view = View.inflate(getContext(), R.layout.section_lab_test_qn, null);
                    qnHolder = initQNComponents(view);
                    initQNListeners(qnHolder);
                    initInputFieldType(qnHolder, itemData.isNumeric());
                    view.setTag(R.id.holder, qnHolder);
                    qnHolder.value.setTag(R.id.data, itemData);
                    break;
                default:
                    view = View.inflate(getContext(), R.layout.section_lab_test_ql_bn, null);
                    bnQLholder = initBN_QLComponents(view);
                    initBN_QLListeners(bnQLholder);
                    view.setTag(R.id.holder, bnQLholder);
                    bnQLholder.section.setTag(R.id.data, itemData);
                    break;
            }
        }

        switch (type) {
            case QN:
                // initQNData sets the field text after the tag was rebound, and setText fires the
                // text watcher, so binding writes the shown value into the current item and sets
                // the delete flag on an item with an empty value.
                initQNData(position, qnHolder);
                break;
            default:
                initBN_QLData(position, bnQLholder);
                break;
        }

        return view;
    }

    private BN_QLHolder initBN_QLComponents(View view) {
        BN_QLHolder holder = new BN_QLHolder();
        holder.title = (TextView)view.findViewById(R.id.title);
        holder.subTitle = (TextView)view.findViewById(R.id.sub_title);
        holder.section = (LinearLayout)view.findViewById(R.id.section);
        holder.description = (ImageView)view.findViewById(R.id.description);

        return holder;
    }

    private QNHolder initQNComponents(View view) {
        QNHolder holder = new QNHolder();
        holder.title = (TextView)view.findViewById(R.id.title);
        holder.unit = (TextView)view.findViewById(R.id.unit);
        holder.value = (EditText)view.findViewById(R.id.value);
        holder.description = (ImageView)view.findViewById(R.id.description);

        return holder;
    }

    /**
     * Numeric fields accept signed decimals limited by InputDataFilter(4, 2); text fields accept
     * up to 24 characters. setFilters replaces the whole filter array, so switching modes leaves
     * no old limit behind.
     */
    private void initInputFieldType(final QNHolder holder, boolean isNumeric) {
        if (holder == null || holder.value == null)
            return;

        if (isNumeric) {
            holder.value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            holder.value.setFilters(new InputFilter[] {new InputDataFilter(4, 2)});
        } else {
            holder.value.setInputType(InputType.TYPE_CLASS_TEXT);
            holder.value.setFilters(new InputFilter[] {new InputFilter.LengthFilter(24)});
        }
    }

    private void initBN_QLListeners(final BN_QLHolder holder) {
        // The clicked item is read from the section's tag rather than from holder state, so it
        // matches whatever row the view shows at that moment.
        holder.section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LabTestDataForAddOrEdit data = (LabTestDataForAddOrEdit) v.getTag(R.id.data);
                showDialog(data);
            }
        });

        holder.section.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // HPController.onViewClick decides whether the touch is consumed.
                return HPController.onViewClick(v, event);
            }
        });
    }

    private void initQNListeners(final QNHolder holder) {
        holder.value.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field clears the value and sets the delete flag; any text is stored and
                // the flag is cleared. This also runs when initQNData calls setText during
                // binding.
                LabTestDataForAddOrEdit data = (LabTestDataForAddOrEdit) holder.value.getTag(R.id.data);

                EditText v = holder.value;
                String value = v.getText().toString();
                if(value != null && value.length() > 0){
                    data.setValue(value);
                    data.setDeleteFlag(false);
                }else{
                    data.setDeleteFlag(true);
                    data.setValue("");
                }
            }
        });

        // Checked when the row is created, so rows made after the hint was reported don't register
        // the layout listener.
        if (!isHelpShown) {
            ViewTreeObserver vto = holder.description.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed on its first call, so each row checks at most once.
                    holder.description.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int visibility = holder.description.getVisibility();
                    // Only the first row whose icon is not INVISIBLE, meaning its item has a
                    // description, reports the hint; setting location blocks every later row.
                    if (visibility != View.INVISIBLE && location == null) {
                        isHelpShown = true;
                        location = new int[2];
                        holder.description.getLocationInWindow(location);
                        HPController.savePreference(0, Constants.KEY_HELP_QUESTION, isHelpShown);
                        if (helpCallback != null) {
                            // The point is the icon's window position moved up and left by half
                            // its size, then back by 2 dp: an icon at (300, 500) that is 40 px
                            // square, with 2 dp converted to 4 px, gives (284, 484).
                            helpCallback.run(new Point((int) (location[0] - (holder.description.getWidth()/2) + HPController.convertDpToPixel(2.0f)),
                                    (int) (location[1] - (holder.description.getHeight() / 2) + HPController.convertDpToPixel(2.0f))));
                        }
                    }
                }
            });
        }

        holder.value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor action to the default handling.
                return false;
            }
        });

        holder.description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item comes from the value field's tag, so it matches the row currently
                // shown.
                LabTestDataForAddOrEdit data = (LabTestDataForAddOrEdit) holder.value.getTag(R.id.data);
                DialogUtils.createErrorDialog(activity, data.getAnalysisLoc().getName(),
                        data.getAnalysisLoc().getDescription().trim(), -1);
            }
        });
    }

    private void initBN_QLData(int position, BN_QLHolder holder) {
        LabAnalysisLocE locModel = getItem(position).getAnalysisLoc();
        // BN rows also read the alias of the chosen option here, because both kinds store their
        // choice as a value option.
        String value = getValue(position, LabAnalysisType.QL);

        // When no option is chosen, or the option has no alias, the title shows the not-selected
        // text.
        holder.title.setText(value != null ? value : HPApplication.getInstance().getString(R.string.not_selected));
        holder.subTitle.setText(locModel.getName());
        // Unlike initQNData, this check does not trim the description, so a description made only
        // of spaces still shows the icon.
        holder.description.setVisibility(locModel.getDescription() != null && locModel.getDescription().length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private void initQNData(int position, QNHolder holder) {
        LabAnalysisLocE locModel = getItem(position).getAnalysisLoc();
        String value = getValue(position, LabAnalysisType.QN);

        holder.title.setText(locModel.getName());
        holder.unit.setText(locModel.getUnit());
        // The stored value passes through correctNumberValue before display, and a null value
        // shows as an empty field.
        holder.value.setText(value != null ? HPController.correctNumberValue(value) : "");
        holder.description.setVisibility(locModel.getDescription() != null && locModel.getDescription().trim().length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private LabAnalysisType getType(int position) {
        LabAnalysisType analysisType;
        LabTestDataForAddOrEdit model = getItem(position);

        // An item with no analysis data falls back to the quantitative layout.
        if (model == null || model.getAnalysisLoc() == null) {
            analysisType = LabAnalysisType.QN;
        } else {
            analysisType = getItem(position).getAnalysisLoc().getAnalysis().getAnalysisType();

            // A QL test whose item is not numeric is shown as a quantitative row, so its value is
            // typed as text instead of chosen from a list.
            if (analysisType.equals(LabAnalysisType.QL) && !model.isNumeric()) {
                analysisType = LabAnalysisType.QN;
            }
        }

        return analysisType;
    }

    @Override
    public LabTestDataForAddOrEdit getItem(int position) {
        return analisysList.get(position);
    }

    @Override
    public int getCount() {
        return analisysList != null ? analisysList.size() : 0;
    }

    @Override
    public int getPosition(LabTestDataForAddOrEdit item) {
        return analisysList.indexOf(item);
    }

    public List<LabTestDataForAddOrEdit> getAnalysisList() {
        return analisysList;
    }

    public void setDataList(List<LabTestDataForAddOrEdit> analysisList) {
        this.analisysList.clear();
        // This doesn't notify; the list shows the new items only after notifyDataSetChanged.
        this.analisysList.addAll(analysisList);
    }

    private String getValue(int position, LabAnalysisType type) {
            // For QL the value is the alias of the chosen option, or null if none is chosen; for
            // any other type it is the raw stored value.
            return type.equals(LabAnalysisType.QL) ? (getItem(position).getValueQL() != null ? getItem(position).getValueQL()
                    .getAlias() : null) : (getItem(position).getValue());
    }

    public SCallback getHelpCallback() {
        return helpCallback;
    }

    public void setHelpCallback(SCallback helpCallback) {
        this.helpCallback = helpCallback;
    }

    private void showDialog(final LabTestDataForAddOrEdit data) {
        // The TreeMap sorts the options by alias and keeps only the last option for a repeated
        // alias; the not-selected text is one of the keys and is sorted along with the rest.
        final Map<String, LabAnalysisValueE> map = new TreeMap<String, LabAnalysisValueE>();
        final List<String> list = new ArrayList<String>();
        int selected = 0;
        int i = 0;
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_list_single_choice);
        dialog.setCancelable(true);
        dialog.setTitle(R.string.settings_day_time_check_time);

        LinearLayout view = (LinearLayout) dialog.findViewById(R.id.cancel_button);
        final ListView listView = (ListView) dialog.findViewById(R.id.list);

        view.setVisibility(View.VISIBLE);
        String hint = HPApplication.getInstance().getResources().getString(R.string.not_selected);
        // The not-selected entry maps to an empty value object rather than null, so choosing it
        // still stores a value object, and the delete flag records that nothing was chosen.
        map.put(hint, new LabAnalysisValueE());

        if (data != null && data.getAnalysisLoc() != null && data.getAnalysisLoc().getAnalysis() != null
                && data.getAnalysisLoc().getAnalysis().getAnalysisValues() != null) {

            for (LabAnalysisValueE model : data.getAnalysisLoc().getAnalysis().getAnalysisValues()) {
                if (model.getAlias() != null) {
                    map.put(model.getAlias(), model);
                }
            }

            // The list, including the not-selected entry, is filled only when the item has
            // analysis values; otherwise the dialog list is empty.
            list.addAll(map.keySet());

            // The checked row is the one matching the current alias, or the not-selected entry
            // when no option is chosen. With aliases B and D and a not-selected text that sorts
            // between them, the list is B, entry, D, and an item with no value starts at index 1.
            // With no match, index 0 stays checked.
            for (String item : list) {
                if ((data.getValueQL() != null && data.getValueQL().getAlias() != null && item.equals(data.getValueQL().getAlias()))
                        || (data.getValueQL() == null && item.equals(HPApplication.getInstance().getResources().getString(R.string.not_selected)))) {
                    selected = i;
                }
                i++;
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, list);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(selected, true);
        dialog.show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Choosing the not-selected entry sets the delete flag and stores its empty value
                // object, and any other entry clears the flag. notifyDataSetChanged then rebinds
                // the rows so the title shows the new choice.
                data.setDeleteFlag(HPApplication.getInstance().getResources().getString(R.string.not_selected).equals(list.get(position)));
                data.setValueQL(map.get(list.get(position)));

                notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and leaves the item unchanged.
                dialog.cancel();
            }
        });
    }

    /**
     * Cached child views of a QL or BN row, kept in the row's tag so a recycled row needs no new
     * lookups.
     */
    private static class BN_QLHolder {
        TextView title;
        TextView subTitle;
        ImageView description;
        LinearLayout section;
    }

    /**
     * Cached child views of a quantitative row; the tag of the value field holds the item
     * currently bound to the row.
     */
    private static class QNHolder {
        TextView title;
        TextView unit;
        EditText value;
        ImageView description;
    }
}
