/*
 * Shows a help screen whose title and text are chosen by the help button id held in the shared
 * runtime model. The text is loaded only when the application does not report that it has been
 * terminated.
 */
package com.quabetro.izdorov.activity.help;

import android.os.Bundle;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;

public class HelpDescriptionActivity extends BaseMenuActivity {

    private TextView description;
    private int buttonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_help_description);
        super.onCreate(savedInstanceState);
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initData();
        }
    }

    private void initData() {
        buttonId = HPRuntimeModel.getInstance().getHelpButtonId();
        // Id 1 shows the program-creation help and id 2 the badges help. Any other id leaves the
        // title and the text as the layout defines them.
        switch (buttonId) {
            case 1:
                initTitle(R.string.creating_programs);
                description.setText(R.string.creating_programs_text);
                break;
            case 2:
                initTitle(R.string.badges_in_more_section);
                description.setText(R.string.badges_in_more_section_text);
                break;
            default:
                break;
        }
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initComponents() {
        description = (TextView) findViewById(R.id.description);
    }

    @Override
    public void onBackPressed() {
        // Back always ends the screen with RESULT_CANCELED, so the caller never gets a success
        // result from this screen.
        setResult(RESULT_CANCELED);
        finish();
    }
}
