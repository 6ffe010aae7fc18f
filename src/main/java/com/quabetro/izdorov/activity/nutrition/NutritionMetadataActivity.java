/*
 * Lists food categories sorted by name, after a leading "all products" entry and a gray spacer.
 * Tapping an entry opens the metadata filter list, either for that one category or for all food.
 * Categories come from the database the first time and are then cached in the runtime model's food
 * metadata list. Each section keeps the click callback given when it is built, so initListeners
 * has to set clickCallback before initSection runs. Any RESULT_OK from the filter list finishes
 * this screen with RESULT_OK as well.
 */
package com.quabetro.izdorov.activity.nutrition;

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
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodCategoryE;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodCategoryEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NutritionMetadataActivity extends BaseMenuActivity{
    /**
     * Id given to the "all products" section; it marks that section apart from real category ids
     * in the click callback.
     */
    private static final Long ALL_NUTRITIONS_SECTION_CODE = -1L;
    private LinearLayout mContent;
    private SectionContainer sc;

    private ArrayList<MetaDataSection> sections = new ArrayList<MetaDataSection>();

    private static final int R_CODE_FOR_CAT = 1009;
    private static final int R_CODE_ALL_NUTRITIONS = 1011;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_metadata);
        super.onCreate(savedInstanceState);
        if(!HPApplication.getInstance().isHasBeenTerminated()) {
            initTitle(R.string.select_category);
            // Clearing the selected category means a stale one from an earlier visit is not passed
            // on when "all products" is chosen.
            HPRuntimeModel.getInstance().setSelectFoodCategory(null);
            new HPAsyncTask(this) {

                @Override
                protected Object doInBackground(Object... params) {
                    initSection();
                    sc = new SectionContainer(SContainerView.BOTH_INC, SContainerType.List, getApplicationContext());
                    // Sections are built in doInBackground, but they are added to the container
                    // and to mContent through the application handler.
                    HPApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            addAllSection(sc);
                            mContent.addView(sc.getFullLayout(true));
                        }
                    });
                    return null;
                }
            }.execute();
        }
    }

    @Override
    public void initComponents() {
        mContent = (LinearLayout) findViewById(R.id.content);

    }

    @Override
    public void initListeners() {
        clickCallback = new SCallback() {
            @Override
            public void run(Object value) {
                // The Long is unboxed, so this is a numeric check for the "all products" id.
                if (((Long) value) != -1L) {
                    FoodCategoryE foodCategory = getFoodCategoryById((Long)value);
                    HPRuntimeModel.getInstance().setSelectFoodCategory(foodCategory);
                    Intent metadataLFIntent = new Intent(getApplicationContext(), NutritionMetadataListFilterActivity.class);
                    HPRuntimeModel.getInstance().setIsAllMetadata(false);
                    startActivityForResult(metadataLFIntent, R_CODE_FOR_CAT);
                } else {
                    Intent allFoodIntent = new Intent(getApplicationContext(), NutritionMetadataListFilterActivity.class);
                    HPRuntimeModel.getInstance().setIsAllMetadata(true);
                    startActivityForResult(allFoodIntent, R_CODE_ALL_NUTRITIONS);
                }
            }
        };
    }

    public SCallback clickCallback;

    /**
     * Sections are rebuilt from scratch on each call, so repeated calls do not add duplicates.
     */
    private void initSection() {
        sections.clear();

        List<FoodCategoryE> nutritionCategoryList = null;
        try {
            if (HPRuntimeModel.getInstance().getFoodMetadataList() == null) {
                nutritionCategoryList = FoodCategoryEDao.getAllFoodCategories();
                if (nutritionCategoryList != null) {
                    // Sorting works in place, so a cached list is also left sorted.
                    sortCollection(nutritionCategoryList);
                }
            } else {
                nutritionCategoryList = HPRuntimeModel.getInstance().getFoodMetadataList();
                sortCollection(nutritionCategoryList);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (nutritionCategoryList != null) {
            for (FoodCategoryE item: nutritionCategoryList) {

                sections.add(new MetaDataSection(item.getCategoryId(), item.getName(),
                        getApplicationContext(), clickCallback, null, null));
                // This call is inside the loop, so an empty result is never cached and the
                // database is queried again next time.
                HPRuntimeModel.getInstance().setFoodMetadataList(nutritionCategoryList);
            }
        }
    }

    private void addAllSection(SectionContainer sc) {

        sc.addSection(new MetaDataSection(ALL_NUTRITIONS_SECTION_CODE, HPApplication.getInstance().getResources().getString(R.string.all_products),
                getApplicationContext(), clickCallback, null, null));
        sc.addSection(new EmptySection(this, R.color.gray));
        for (MetaDataSection asec : sections) {
            sc.addSection(asec);
        }
    }

    /**
     * Scans the cached list one entry at a time and returns the first category whose id matches,
     * or null if none does.
     */
    public FoodCategoryE getFoodCategoryById(long categoryId) {
        FoodCategoryE r = null;
        List <FoodCategoryE> listFoodCategories = HPRuntimeModel.getInstance().getFoodMetadataList();
        for (FoodCategoryE a: listFoodCategories) {
            if (a.getCategoryId().equals(categoryId)) {
                r = a;
                break;
            }
        }
        return r;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes end the same way: a successful pick closes this screen as well.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Sorts in place by name, ignoring case; e.g. "apple", "Banana", "cherry" keeps that order.
     * Items that are not FoodCategoryE compare as equal, and since the sort is stable they stay in
     * their original order.
     */
    public void sortCollection(List<FoodCategoryE> list) {
        Comparator comparator = new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                if (o1 instanceof FoodCategoryE && o2 instanceof FoodCategoryE) {
                    return ((FoodCategoryE)o1).getName().compareToIgnoreCase(((FoodCategoryE)o2).getName());
                } else {
                    return 0;
                }
            }
        };
        Collections.sort(list, comparator);
    }
}
