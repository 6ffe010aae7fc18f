/*
 * Shows a list of WheelData entries in a drop-down spinner and reports the id of each chosen entry
 * to the onSelect callback. The list is stored before initSection so that initDefaultLayout can
 * build the adapter from it. Selection can then be set or read by position or by entry id.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.adapter.SelfMSpinnerAdapter;
import com.quabetro.izdorov.utils.WheelData;

import java.util.ArrayList;

public class SelfMSpinnerSection extends Section {
    private Spinner spinner = null;
    private SCallback onSelect = null;
    private ArrayList<WheelData> items;
    private SelfMSpinnerAdapter spinnerAdapter;

    public SelfMSpinnerSection(Context context, ArrayList<WheelData> items, SCallback onSelect) {
        super(context);
        this.onSelect = onSelect;
        this.items = items;
        // The inherited callback fields are still null at this point, so no click, long-click or
        // data-changed callback is installed.
        initSection(clickAction, longClickAction, dataUpdated);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_self_m_spinner);
        spinnerAdapter = new SelfMSpinnerAdapter(getContext(), android.R.layout.simple_spinner_item, items);
        spinner = (Spinner) findViewById(R.id.section_spinner_element);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The callback receives the entry's id, not its position or the WheelData itself.
                if (onSelect != null)
                    onSelect.run(((WheelData) spinner.getSelectedItem()).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Reports the current id again if the spinner still holds an item.
                if (onSelect != null && spinner.getSelectedItem() != null)
                    onSelect.run(((WheelData) spinner.getSelectedItem()).getId());
            }
        });

    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setData(Object o) {
    }

    public void setPositionById(long id) {
        long buff;
        // Linear search for the first entry with the given id; if none matches, the selection is
        // left unchanged.
        for (int i = 0; i < items.size(); i++) {
            buff = items.get(i).getId();
            if (buff == id) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    public void setPosition(int pos) {
        spinner.setSelection(pos);
    }

    public long getSelectedId() {
        // Casts and dereferences the selected item, so it needs a non-empty list with a selection.
        return ((WheelData) spinner.getSelectedItem()).getId();
    }

    public int getSelectedItemPosition() {
        return spinner.getSelectedItemPosition();
    }

    public WheelData getSelection() {
        return (WheelData) spinner.getSelectedItem();
    }

}
