/*
 * Editable name field prefilled with medicamentName; getData returns the current text, so callers
 * read the name as edited.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.quabetro.izdorov.R;

public class MetadataEditTextSection extends Section {


    private EditText name;
    private String medicamentName;

    public MetadataEditTextSection(final Context context, final String medicamentName) {
        super(context);
        this.medicamentName = medicamentName;
        initSection(null, null, null);
    }

    protected void initDefaultLayout() {
        inflateXml(R.layout.section_metadata_edit);
        name = (EditText) findViewById(R.id.name);
        initData();
        initListeners();
    }

    /**
     * Puts the initial name into the field; it runs after initData has attached the focus
     * listener.
     */
    private void initListeners() {



        name.setText(medicamentName);

    }


    /**
     * Registers the focus listener: gaining focus moves the cursor to the end of the text, so
     * typing appends to the name.
     */
    private void initData() {


        name.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    name.setSelection(name.getText().length());
                }
            }
        });

    }


    public Object getData() {
        return name.getText().toString();
    }

    public void setData(Object data) {
        // The value is cast to String, so passing any other type throws ClassCastException.
        name.setText((String) data);
    }

}
