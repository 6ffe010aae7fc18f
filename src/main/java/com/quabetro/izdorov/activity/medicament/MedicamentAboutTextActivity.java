/*
 * Displays a medicament description that the runtime model holds as HTML, in a single TextView,
 * under a title also taken from the runtime model; text is assigned in initComponents and is used
 * right after super.onCreate returns.
 */
package com.quabetro.izdorov.activity.medicament;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPRuntimeModel;

public class MedicamentAboutTextActivity extends BaseMenuActivity {

    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_medicament_about_text);
        super.onCreate(savedInstanceState);

        // Html.fromHtml turns the markup into styled text instead of showing the raw tags.
        text.setText(Html.fromHtml(HPRuntimeModel.getInstance().getMedicamentAboutText()));
        initTitle(HPRuntimeModel.getInstance().getMedicamentAboutTextTitle());
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initComponents() {
        text = (TextView) findViewById(R.id.text);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
