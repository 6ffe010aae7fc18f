/*
 * Inflates an expandable list layout and attaches mAdapter in the constructor, while
 * initDefaultLayout stays empty. It carries no data: getData returns null and setData ignores its
 * argument.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.widget.ExpandableListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.adapter.ActionExpAdapter;

public class DDSSection extends Section {
    
    ActionExpAdapter mAdapter;
    int res;
    ExpandableListView list;
    
    public DDSSection(Context context, int res, SCallback clickAction, SCallback longClickAction, SCallback dataUpdated) {
        super(context);
        inflateXml(R.layout.section_dds);
        list = (ExpandableListView) findViewById(R.id.list);
        list.setAdapter(mAdapter);
    }

    @Override
    protected void initDefaultLayout() {  
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setData(Object data) {  
    }

}
