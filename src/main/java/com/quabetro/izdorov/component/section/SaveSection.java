/*
 * Shows a single save button that runs the click callback with true when tapped. The same click
 * callback is also passed to initSection, together with the long-click and data-updated callbacks.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;

public class SaveSection extends Section {

    private LinearLayout saveButton;

    private SCallback    saveButtonAction;

    public SaveSection(Context context, SCallback clickAction, SCallback longClickAction,
            SCallback dataUpdated) {
        super(context);
        saveButtonAction = clickAction;
        initSection(clickAction, longClickAction, dataUpdated);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_save_button);

        saveButton = (LinearLayout) findViewById(R.id.save);
        initListeners();
    }

    private void initListeners() {
        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (saveButtonAction != null) {
                    // true is the only value this section sends, and a null callback makes the
                    // button do nothing.
                    saveButtonAction.run(true);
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

}
