/*
 * Shows a fixed title for a module and reports the moduleUid as its data; setData does nothing.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;

public class MetaDataSection extends Section {
    private Long moduleUid;
    private String titleText;
    private TextView title;

    public MetaDataSection(final Long moduleUid, final String titleText, final Context context, final SCallback clickAction,
                           final SCallback longClickAction, final SCallback dataUpdated) {
        super(context);
        this.moduleUid = moduleUid;
        this.titleText = titleText;
        // initTiles has an empty body, so only initSection does work here.
        initTiles();
        initSection(clickAction,longClickAction, dataUpdated);
    }


    protected void initDefaultLayout() {
        inflateXml(R.layout.section_metadata);
        title = (TextView) findViewById(R.id.title);
        updateData(moduleUid);
    }

    private void initTiles() {

    }

    public Object getData() {
        return moduleUid;
    }

    public void setData(Object data) {

    }

    /**
     * The parameter is ignored: the title set in the constructor is applied again, and the stored
     * moduleUid does not change.
     */
    public void updateData(final Long moduleUid) {
    	title.setText(titleText);
    }
}
