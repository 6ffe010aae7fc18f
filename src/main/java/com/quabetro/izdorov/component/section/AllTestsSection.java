/*
 * Builds a tappable row with a title and an optional delimiter line. A tap on the row runs the
 * click callback with true. The same callback is also handed to initSection. setTitle and
 * setDelimiterVisible use views bound in initDefaultLayout.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;

public class AllTestsSection extends Section {
    private LinearLayout section;
    private TextView title;
    private LinearLayout delimiter;
    /**
     * Kept here so the row's own listener can run it; it is also passed to initSection.
     */
    private SCallback clickAction;

    public AllTestsSection(Context context, SCallback clickAction, SCallback longClickAction, SCallback dataUpdated) {
        super(context);
        this.clickAction = clickAction;
        initSection(clickAction, longClickAction, dataUpdated);
    }

    protected void initDefaultLayout() {
        inflateXml(R.layout.section_ot_all_tests);
        section = (LinearLayout) findViewById(R.id.section);
        delimiter = (LinearLayout) findViewById(R.id.delimiter);
        title = (TextView) findViewById(R.id.title);
        initListeners();
    }

    private void initListeners() {
        section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickAction != null) {
                    // The callback always receives true, not the section's data, which is null.
                    clickAction.run(true);
                }
            }
        });
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setData(Object data) {

    }

    public void setTitle(String _title) {
        title.setText(_title);
    }

    /**
     * GONE removes the delimiter from the layout rather than leaving an empty gap.
     */
    public void setDelimiterVisible(boolean visible) {
        delimiter.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
