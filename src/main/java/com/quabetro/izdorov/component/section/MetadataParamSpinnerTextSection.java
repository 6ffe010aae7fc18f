/*
 * Row with a title, a subtitle, an optional delete button and a delimiter line. Two constructors
 * are available; the shorter one leaves moduleUid at 0 and passes no long-click or update
 * callbacks. The delete action is attached after construction through setDeleteAction and read at
 * tap time, so it can be set or replaced at any point. Without a click action the text area gets a
 * plain white background.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;

public class MetadataParamSpinnerTextSection extends Section {

    private long moduleUid;
    private String titleText;
    private String subTitleText;
    private TextView title;
    private TextView subTitle;
    private ImageView deleteButton;
    private LinearLayout textLayout;
    private LinearLayout delimiter;
    private SCallback clickAction;
    private SCallback deleteAction;

    /**
     * moduleUid is left at its default 0, so getData returns 0 for rows built here.
     */
    public MetadataParamSpinnerTextSection(Context context, String subTitleText, String titleText, final SCallback clickAction) {
        super(context);
        this.subTitleText = subTitleText;
        this.titleText = titleText;
        this.clickAction = clickAction;
        initSection(clickAction, null, null);
    }

    public MetadataParamSpinnerTextSection(final long moduleUid, final String subTitleText, final String titleText, final Context context, final SCallback clickAction,
                                           final SCallback longClickAction, final SCallback dataUpdated) {
        super(context);
        this.moduleUid = moduleUid;
        this.subTitleText = subTitleText;
        this.titleText = titleText;
        this.clickAction = clickAction;
        initSection(clickAction, longClickAction, dataUpdated);
    }

    protected void initDefaultLayout() {
        inflateXml(R.layout.section_spinner_param_text);
        title = (TextView) findViewById(R.id.title);
        subTitle = (TextView) findViewById(R.id.sub_title);
        textLayout = (LinearLayout) findViewById(R.id.param_spinner_text_layout);
        delimiter = (LinearLayout) findViewById(R.id.delimiter);
        deleteButton = (ImageView) findViewById(R.id.delete_btn);
        initTiles();
        initListeners();
        // With no click action, the text area's background is replaced by plain white.
        if (clickAction == null)
            textLayout.setBackgroundResource(R.color.white);
    }

    private void initListeners() {
        deleteButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Read when the button is tapped; while it is null the tap does nothing.
                if (deleteAction != null)
                    deleteAction.run(null);
            }
        });
    }

    private void initTiles() {
        title.setText(titleText);
        subTitle.setText(subTitleText);
    }

    public Object getData() {
        return moduleUid;
    }

    public void setData(Object data) {

    }

    /**
     * Null becomes an empty string and surrounding spaces are trimmed, so " Aspirin " shows as
     * "Aspirin". The subtitle is reapplied from the stored text in the same way.
     */
    public void updateData(String text) {

        title.setText(text != null ? text.trim() : "");
        subTitle.setText(subTitleText != null ? subTitleText.trim() : "");
    }

    public void setDelimiterVisible(boolean visible) {
        delimiter.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the title's color changes; the subtitle keeps its own.
     */
    public void setGrayTextColor() {
        title.setTextColor(Color.LTGRAY);
    }

    public void setBlackTextColor() {
        title.setTextColor(Color.BLACK);
    }

    public void setDeleteAction(SCallback deleteAction) {
        this.deleteAction = deleteAction;
    }

    public void setDeleteButtonVisible(boolean visible) {
        deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
