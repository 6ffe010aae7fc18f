/*
 * Shows a given layout resource with no data of its own, so its callbacks receive null.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;

import com.quabetro.izdorov.component.container.SCallback;

public class VarSection extends Section {

    ExpandableListAdapter listAdapter;
    ListView listView;
    int res;

    public VarSection(Context context, int res, SCallback clickAction, SCallback longClickAction, SCallback dataUpdated) {
        super(context);
        this.res = res;
        // The layout is inflated here, before initSection, because initDefaultLayout is empty for
        // this class.
        inflateXml(res);
        initSection(clickAction, longClickAction, dataUpdated);
    }

    @Override protected void initDefaultLayout() {
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setData(Object o) {
    }
}
