/*
 * Lists action categories as tappable sections, headed by an "all actions" entry and a gray
 * spacer, and opens the next filter screen for the entry the user taps. Categories are read from
 * the database and sorted by name on the first build only, then cached in HPRuntimeModel and
 * reused on every later build. The list is built inside an HPAsyncTask, and the views are attached
 * on the application handler. Each section holds the clickCallback reference it receives at build
 * time, so the callback has to exist before initSection runs. A child screen finishing with
 * RESULT_OK closes this screen with the same result, and RESULT_CANCELED rebuilds the list.
 */
package com.quabetro.izdorov.activity.action;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.EmptySection;
import com.quabetro.izdorov.component.section.MetaDataSection;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryE;
import com.quabetro.izdorov.persistence.dao.actions.ActionCategoryEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActionMetadataActivity extends BaseMenuActivity {

    public SCallback clickCallback;
    /**
     * Sentinel id for the "all actions" entry; the click callback tests for -1 to tell it apart
     * from a real category id.
     */
    private static final Long ALL_ACTIONS_SECTION_CODE = -1L;

    /**
     * Distinct request codes per target screen, although onActivityResult reacts only to the
     * result code.
     */
    private static final int R_CODE_FOR_CAT = 1000;
    private static final int R_CODE_FOR_SUB_CAT = 1003;
    private static final int R_CODE_ALL_ACTIONS = 1008;

    private List<ActionCategoryE> actionCategoryList = null;
    private ArrayList<MetaDataSection> sections = new ArrayList<MetaDataSection>();
    private SectionContainer sc;
    private LinearLayout mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_metadata);
        super.onCreate(savedInstanceState);

        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initTitle(R.string.select_category);
            // Clears any earlier choice so the next screens start with no category selected.
            HPRuntimeModel.getInstance().setSelectedActionCategory(null);
            initCategoriesView();
        }
    }

    private void initCategoriesView() {
        new HPAsyncTask(ActionMetadataActivity.this) {
            @Override
            protected Object doInBackground(Object... params) {
                initSection();
                sc = new SectionContainer(SContainerView.BOTH_INC, SContainerType.List, getApplicationContext());
                HPApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        addAllSection(sc);
                        // Old views are removed first, so a rebuild after a cancelled child screen
                        // does not show the list twice.
                        mContent.removeAllViews();
                        mContent.addView(sc.getFullLayout(true));
                    }
                });
                return null;
            }

        }.execute();
    }

    @Override
    public void initListeners() {
        clickCallback = new SCallback() {
            @Override
            public void run(Object value) {
                // The value is the tapped section's code: -1 for "all actions", otherwise a
                // category id.
                if ((Long) value != -1) {
                    ActionCategoryE actionCategory = getActionCategoryById((Long) value);
                    HPRuntimeModel.getInstance().setSelectedActionCategory(actionCategory);
                    // A category with no subcategories goes straight to the list filter limited to
                    // that category; otherwise the subcategory screen opens first.
                    if (actionCategory.getSubCategories().size() == 0) {
                        Intent metadataLFIntent = new Intent(getApplicationContext(), ActionMetadataListFilterActivity.class);
                        HPRuntimeModel.getInstance().setIsAllMetadata(false);
                        startActivityForResult(metadataLFIntent, R_CODE_FOR_CAT);
                    } else {
                        Intent metadataLFIntent = new Intent(getApplicationContext(), ActionMetadataSubCatActivity.class);
                        startActivityForResult(metadataLFIntent, R_CODE_FOR_SUB_CAT);
                    }
                } else {
                    Intent allActionsIntent = new Intent(getApplicationContext(), ActionMetadataListFilterActivity.class);
                    // The all-metadata flag tells the shared list filter screen to cover every
                    // action instead of the selected category.
                    HPRuntimeModel.getInstance().setIsAllMetadata(true);
                    startActivityForResult(allActionsIntent, R_CODE_ALL_ACTIONS);
                }
            }
        };

    }

    @Override
    public void initComponents() {
        mContent = (LinearLayout) findViewById(R.id.content);
    }

    private void initSection() {
        // Cleared before filling, so repeated builds replace the sections instead of appending
        // duplicates.
        sections.clear();
        try {
            // Sorting happens only on a fresh database load; the cached list was already sorted
            // when it was stored.
            if (HPRuntimeModel.getInstance().getActionMetadataList() == null) {
                actionCategoryList = ActionCategoryEDao.getAllItems();
                if (actionCategoryList != null)
                    sortCollection(actionCategoryList);
            } else actionCategoryList = HPRuntimeModel.getInstance().getActionMetadataList();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (actionCategoryList != null) {
            for (ActionCategoryE item : actionCategoryList) {
                sections.add(new MetaDataSection(item.getCategoryId(), item.getName(), getApplicationContext(),
                        clickCallback, null, null));
            }
            // Caching the list lets later rebuilds, such as after a cancelled child screen, skip
            // the database query.
            HPRuntimeModel.getInstance().setActionMetadataList(actionCategoryList);
        }
    }

    private void addAllSection(SectionContainer sc) {
        sc.addSection(new MetaDataSection(ALL_ACTIONS_SECTION_CODE, HPApplication.getInstance().getResources()
                .getString(R.string.all_actions), getApplicationContext(), clickCallback, null, null));
        // Gray spacer separating the "all actions" entry from the category entries.
        sc.addSection(new EmptySection(this, R.color.gray));
        for (MetaDataSection actionSection : sections) {
            sc.addSection(actionSection);
        }

    }

    public ActionCategoryE getActionCategoryById(long categoryId) {
        // Linear search by id; returns null when nothing matches.
        for (ActionCategoryE item : actionCategoryList) {
            if (item.getCategoryId().equals(categoryId))
                return item;
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is passed up and this screen closes, so a finished selection unwinds the whole
        // chain of screens.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (resultCode == RESULT_CANCELED) {
            initCategoriesView();
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED, unlike the graph screen, which reports RESULT_OK on back.
        super.setResult(RESULT_CANCELED);
        finish();
    }

    public void sortCollection(List<ActionCategoryE> list) {
        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                // Names compare case-insensitively, so "apple" sorts before "Banana"; non-category
                // elements compare as equal and keep their relative order.
                if (o1 instanceof ActionCategoryE && o2 instanceof ActionCategoryE) {
                    return ((ActionCategoryE) o1).getName().compareToIgnoreCase(((ActionCategoryE) o2).getName());
                }
                return 0;
            }
        };
        Collections.sort(list, comparator);
    }

}
