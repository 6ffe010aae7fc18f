/*
 * Lists the subcategories of the category selected in the runtime model as tappable sections
 * sorted by name. A tap stores the chosen subcategory as the selected category, turns off
 * all-actions mode and opens the action list. An OK result from that list finishes this screen
 * with OK, so the result passes back to its own caller.
 */
package com.quabetro.izdorov.activity.action;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.MetaDataSection;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActionMetadataSubCatActivity extends BaseMenuActivity {
    private static final int R_CODE = 1004;
    private ScrollView mContent;
    private List<ActionCategoryE> actionCategoryList = null;
    private ArrayList<MetaDataSection> sections = new ArrayList<MetaDataSection>();
    private SectionContainer sc;
    /**
     * Receives the tapped section's category id, boxed as Long, and resolves it against
     * actionCategoryList, which initSection must already have filled.
     */
    public SCallback clickCallback = new SCallback() {
        @Override
        public void run(Object value) {

            Intent metadataLFIntent = new Intent(getApplicationContext(), ActionMetadataListFilterActivity.class);
            HPRuntimeModel.getInstance().setIsAllMetadata(false);
            HPRuntimeModel.getInstance().setSelectedActionCategory(getActionCategoryById((Long) value));
            startActivityForResult(metadataLFIntent, R_CODE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.action_sub_cat_metadata);
        super.onCreate(savedInstanceState);

        if (!HPApplication.getInstance().isHasBeenTerminated()) {

            initTitle(HPRuntimeModel.getInstance().getSelectedActionCategory().getName());

            // Building the sections is posted to the application handler, so it runs after
            // onCreate has returned.
            HPApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    initSection();
                    mContent = (ScrollView) findViewById(R.id.content);
                    sc = new SectionContainer(SContainerView.BOTH_INC, SContainerType.List, getApplicationContext());
                    addAllSection(sc);
                    mContent.addView(sc.getFullLayout(true));

                }
            });

        }
    }

    private void initSection() {
        sections.clear();

        // The list is the model's own subcategory list object, so the sort below reorders it in
        // place for every other reader too.
        actionCategoryList = (List<ActionCategoryE>) HPRuntimeModel.getInstance().getSelectedActionCategory().getSubCategories();
        if (actionCategoryList != null) {
            Collections.sort(actionCategoryList, new Comparator() {
                public int compare(Object o1, Object o2) {

                    // Pairs that are not both ActionCategoryE compare as 0; names compare ignoring
                    // case, so "Run" and "run" tie.
                    int rezult = 0;
                    if (o1 instanceof ActionCategoryE && o2 instanceof ActionCategoryE) {
                        rezult = ((ActionCategoryE) o1).getName().compareToIgnoreCase(((ActionCategoryE) o2).getName());
                    }
                    return rezult;
                }
            });
            for (ActionCategoryE item : actionCategoryList) {

                // Each section carries its category id, which comes back as the callback value on
                // a tap.
                sections.add(new MetaDataSection(item.getCategoryId(), item.getName(), getApplicationContext(), clickCallback, null, null));
            }
        }


    }

    private void addAllSection(SectionContainer sc) {
        for (MetaDataSection actionSection : sections) {
            sc.addSection(actionSection);
        }
    }

    @Override
    public void initComponents() {

    }

    @Override
    public void initListeners() {

    }


    /**
     * Linear search by id over the sorted subcategories; returns null when none has that id.
     */
    public ActionCategoryE getActionCategoryById(long categoryId) {
        for (ActionCategoryE item : actionCategoryList) {
            if (item.getCategoryId() == categoryId) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the action list is passed on; a cancel keeps this screen open for
        // another choice.
        if (requestCode == R_CODE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back reports a cancel without clearing the selected category in the runtime model.
        setResult(RESULT_CANCELED);
        finish();
    }


}
