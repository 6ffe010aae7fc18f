/*
 * Clickable section showing a single title taken from a string resource, with no data of its own:
 * getData returns null, so click callbacks receive null.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.ResourceManager;

public class SyncAllSection extends Section {

    private TextView title;

    private int textResource;

    public SyncAllSection(int textResource, Context context, SCallback clickAction, SCallback longClickAction,
            SCallback dataUpdated) {
        super(context);
        // Stored before initSection because initDefaultLayout reads it to set the title.
        this.textResource = textResource;
        initSection(clickAction, longClickAction, dataUpdated);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_sync_all);

        this.title = (TextView) this.findViewById(R.id.title);
        this.title.setText(textResource);

    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setData(Object o) {
    }

    public void updateData(Long moduleUid) {
        // Re-reads the same resource through ResourceManager; the moduleUid argument is not used.
        title.setText(ResourceManager.getStringValue(textResource));
    }

}
