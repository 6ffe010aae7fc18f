/*
 * Presents WheelData entries on a NumberPicker whose positions 0 to size-1 map to the list, with
 * each entry's value shown as text. The list is stored before initSection so that
 * initDefaultLayout can fill the wheel. Selection is then set and read by position or by entry id.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.widget.NumberPicker;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.utils.WheelData;

import java.util.ArrayList;

public class WheelSection extends Section {
    private NumberPicker wheel = null;
    private ArrayList<WheelData> items;
    Context context;
    SCallback onSelect;

    @Override public Object getData() {
        return null;
    }

    @Override public void setData(Object o) {
    }

    public WheelSection(Context context, ArrayList<WheelData> items, SCallback onSelect) {
        super(context);

        this.context = context;
        this.onSelect = onSelect;
        this.items = items;
        initSection(clickAction, longClickAction, dataUpdated);
    }

    @Override protected void initDefaultLayout() {
        inflateXml(R.layout.section_self_m_wheel);
        wheel = (NumberPicker) findViewById(R.id.day);
        // Blocks focus on the picker's inner text field, so values are chosen by scrolling rather
        // than typed.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        setItems();
    }

    private void setItems() {
        String[] valueNames = new String[items.size()];
        for (int i = 0; i <= items.size() - 1; i++) {
            valueNames[i] = items.get(i).getValue();
        }
        wheel.setDisplayedValues(valueNames);
        wheel.setMinValue(0);
        wheel.setMaxValue(valueNames.length - 1);
        // Wrapping is off, so scrolling stops at the first and last entries.
        wheel.setWrapSelectorWheel(false);
    }

    public void setPositionById(long id) {
        long buff;
        for (int i = 0; i < items.size(); i++) {
            buff = items.get(i).getId();
            if (buff == id) {
                wheel.setValue(i);
                break;
            }
        }
    }

    public void setSelection(int pos) {
        wheel.setValue(pos);
    }

    public long getSelectedId() {
        // The wheel value is an index into items: a value of 2 returns the id of the third entry.
        return items.get(wheel.getValue()).getId();
    }

    public int getSelectedItemPosition() {
        return wheel.getValue();
    }

    public WheelData getSelection() {
        return items.get(wheel.getValue());
    }

}
