/*
 * Read-only row showing a title and subtitle, with the arrow shown only when a click action is
 * given. The moduleUid is returned as data, and the short constructor leaves it at 0.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;

public class MetadataParamTextSection extends Section {

    private long moduleUid;
    private String titleText;
    private String subTitleText;
    private TextView title;
    private TextView subTitle;
    private LinearLayout arrow;
    private SCallback clickAction;

    public MetadataParamTextSection(final String subTitleText, final String titleText, final Context context) {
        super(context);
        this.subTitleText = subTitleText;
        this.titleText = titleText;
        initTiles();
        initSection(null, null, null);
    }

    public MetadataParamTextSection(final long moduleUid, final String subTitleText, final String titleText, final Context context, final SCallback clickAction,
                                    final SCallback longClickAction, final SCallback dataUpdated) {
        super(context);
        this.moduleUid = moduleUid;
        this.subTitleText = subTitleText;
        this.titleText = titleText;
        this.clickAction = clickAction;
        initTiles();
        initSection(clickAction, longClickAction, dataUpdated);
    }

    protected void initDefaultLayout() {
        inflateXml(R.layout.section_param_text);
        title = (TextView) findViewById(R.id.title);
        subTitle = (TextView) findViewById(R.id.sub_title);
        arrow = (LinearLayout) findViewById(R.id.arrow);
        title.setText(titleText);
        subTitle.setText(subTitleText);
        // Rows built with the three-argument constructor never have a click action, so their arrow
        // is always hidden.
        if(clickAction==null)
            arrow.setVisibility(View.GONE);
    }

    private void initTiles() {

    }

    public Object getData() {
        return moduleUid;
    }

    public void setData(Object data) {

    }

    /**
     * Replaces the title with the new text and resets the subtitle to the value given at
     * construction.
     */
    public void updateData(String newData) {
        title.setText(newData);
        subTitle.setText(subTitleText);
    }
}
