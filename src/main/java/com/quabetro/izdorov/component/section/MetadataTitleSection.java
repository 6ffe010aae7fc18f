/*
 * Header row with a title, an optional subtitle, an arrow, a delimiter and an "about" button that
 * has its own callback. It carries no data, since getData returns null. Visibility of the
 * delimiter, arrow and about button is switched by setters after construction.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;

public class MetadataTitleSection extends Section {

    private String titleText;
    private String subTitleText;
    private TextView title;
    private TextView subTitle;
    private LinearLayout delimiter;
    private LinearLayout arrow;
    private LinearLayout about;
    private SCallback clickAction;
    private SCallback aboutClickAction;

    public MetadataTitleSection(final Context context, final String titleText, final String subTitleText, final SCallback clickAction) {
        super(context);
        this.titleText = titleText;
        this.subTitleText = subTitleText;
        this.clickAction = clickAction;
        initTiles();
        initSection(clickAction, null, null);
    }

    /**
     * Adds aboutClickAction; with the first constructor it stays null, so the about button does
     * nothing even when visible.
     */
    public MetadataTitleSection(final Context context, final String titleText, final String subTitleText, final SCallback clickAction, final SCallback aboutClickAction) {
        super(context);
        this.titleText = titleText;
        this.subTitleText = subTitleText;
        this.clickAction = clickAction;
        this.aboutClickAction = aboutClickAction;
        initTiles();
        initSection(clickAction, null, null);
    }

    protected void initDefaultLayout() {
        inflateXml(R.layout.section_param_title);
        delimiter = (LinearLayout) findViewById(R.id.delimiter);
        arrow = (LinearLayout) findViewById(R.id.arrow);
        about = (LinearLayout) findViewById(R.id.about);
        title = (TextView) findViewById(R.id.title);
        subTitle = (TextView) findViewById(R.id.sub_title);
        // The listener is attached in every case, and the null check happens at tap time.
        about.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (aboutClickAction != null)
                    aboutClickAction.run(null);
            }
        });
        updateData();
    }

    private void initTiles() {

    }

    public Object getData() {
        return null;
    }

    public void setData(Object data) {

    }

    /**
     * A null subtitle hides its view. This method never makes it visible again, and subTitleText
     * is not changed after construction.
     */
    public void updateData() {
        title.setText(titleText);
        if (subTitleText != null) {
            subTitle.setText(subTitleText);
        } else
            subTitle.setVisibility(View.GONE);
    }

    /**
     * This and the next two setters use views found in initDefaultLayout, so they only work once
     * the layout has been built.
     */
    public void setDelimiterVisible(boolean visible) {
        delimiter.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setArrowVisible(boolean visible) {
        arrow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAboutButtonVisible(boolean visible) {
        about.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
