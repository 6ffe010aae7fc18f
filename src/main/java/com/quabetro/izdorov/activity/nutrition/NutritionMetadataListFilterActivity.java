/*
 * Lets the user pick a food from a scrollable, letter-indexed list. The list holds either every
 * food across all categories or only the entries of the category held in HPRuntimeModel.
 * initFoodNames turns the foods into a sorted name-to-food map, with extra header keys for leading
 * letters, and builds the list rows and the fast-scroll section string from it. The filter box's
 * watcher rebuilds the rows and sections from that same map. Picking a food stores it in
 * HPRuntimeModel and opens NutritionParamActivity, whose OK result closes this screen with OK;
 * adding a food reloads the categories, rebuilds the list and then opens the same parameter
 * screen.
 */
package com.quabetro.izdorov.activity.nutrition;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.ext.ClearableEditText;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodCategoryE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodE;
import com.quabetro.izdorov.model.enums.ListSectionType;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodCategoryEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodEDao;
import com.quabetro.izdorov.utils.ListUtils.IndexableListView;
import com.quabetro.izdorov.utils.ListUtils.MetadataListFilterAdapter;
import com.quabetro.izdorov.utils.ListUtils.MetadataListItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;

public class NutritionMetadataListFilterActivity extends BaseMenuActivity {

    private ClearableEditText listFilter;
    private LinearLayout addButton;
    private IndexableListView listView;

    /**
     * Request code for NutritionParamActivity; an OK result for it makes this screen finish with
     * OK as well.
     */
    private static final int R_CODE = 1006;
    /**
     * Request code for NutritionAddFoodActivity; an OK result for it reloads the categories and
     * the list.
     */
    private static final int R_CODE_ADD_FOOD = 1007;
    private ArrayList<FoodE> data = new ArrayList<FoodE>();
    /**
     * Rows handed to the adapter, rebuilt from foodMap by initFoodNames and by the filter watcher.
     */
    private Set<MetadataListItem> foodNames = new TreeSet<MetadataListItem>();
    /**
     * Maps each trimmed food name to its food, kept in key order by the TreeMap; header keys such
     * as "A!!!" map to null. A later food with the same trimmed name replaces an earlier one.
     */
    private Map<String, FoodE> foodMap = new TreeMap<String, FoodE>();
    /**
     * Distinct section labels in sorted order, joined into scrollSections for the fast-scroll
     * index; for example {"#", "A", "B"} gives "#AB", because '#' sorts before letters.
     */
    private Set<String> scrollSet = new TreeSet<String>();
    private String scrollSections = "";
    private MetadataListFilterAdapter dataAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.metadata_list_filter);
        super.onCreate(savedInstanceState);

        // Data is loaded only when the application has not been flagged as terminated.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initData();
        }
    }

    private void initData() {
        // In all-food mode the foods of every category are gathered; otherwise the selected
        // category's entries are used directly as the list data.
        if (HPRuntimeModel.getInstance().getIsAllMetadata()) {
            getAllFood();
            initTitle(R.string.all_products);
        } else {
            data = (ArrayList) HPRuntimeModel.getInstance().getSelectFoodCategory().getEntries();
            initTitle(HPRuntimeModel.getInstance().getSelectFoodCategory().getName());
        }

        initFoodNames(data);

        // The adapter gets the row set copied into a list, in the set's iteration order, together
        // with the section letters.
        dataAdapter = new MetadataListFilterAdapter(getApplicationContext(), R.layout.section_list_filter, new ArrayList<MetadataListItem>(foodNames));
        dataAdapter.setSections(scrollSections);
        listView.setAdapter(dataAdapter);
        listView.setFastScrollEnabled(true);
    }

    private void initFoodNames(ArrayList<FoodE> data) {
        scrollSet.clear();
        scrollSections = "";
        for (FoodE item : data) {
            if (item.getName() != null) {
                String name = new String();

                // Blank names are skipped, and the first character is upper-cased, so "apple"
                // becomes "Apple" for the header test.
                if (item.getName().trim().length() > 0) {
                    name += item.getName().trim().substring(0, 1).toUpperCase();
                    name += item.getName().trim().substring(1);

                    // Only the first character is tested against PATTERN_TYPE_2. A match adds a
                    // header key and the upper-cased letter as a section; otherwise the food falls
                    // under the "#" section.
                    Matcher m = Constants.PATTERN_TYPE_2.matcher(name.substring(0, 1));
                    if (m.find()) {
                        // a key ending in "!!!" with no food stands for a section header
                        foodMap.put(name.substring(0, 1) + "!!!", null);
                        scrollSet.add(name.substring(0, 1).toUpperCase());
                    } else {
                        scrollSet.add("#");
                    }

                    // The key is the trimmed original name, not the capitalized copy, so a
                    // lower-case name keeps its case in the row text. A header key like "A!!!"
                    // sorts ahead of any name starting with "A" whose second character sorts after
                    // '!', such as any letter.
                    foodMap.put(item.getName().trim(), item);
                }
            }
        }

        // Keys are walked in sorted order. A null value marks a header key and becomes a Separator
        // row; any other value becomes an Item row carrying its category name, or null when the
        // food has no category.
        for (String item : foodMap.keySet()) {
            FoodE food = foodMap.get(item);
            if (food != null) {
                foodNames.add(new MetadataListItem(item, food.getCategory() != null ? food.getCategory().getName() : null, ListSectionType.Item));
            } else {
                foodNames.add(new MetadataListItem(item, null, ListSectionType.Separator));
            }
        }

        for (String item : scrollSet) {
            scrollSections += item;
        }
    }

    @Override
    public void initComponents() {
        listView = (IndexableListView) findViewById(R.id.list);
        addButton = (LinearLayout) findViewById(R.id.add_button);
        listFilter = (ClearableEditText) findViewById(R.id.list_filter);
        listFilter.setImg(getResources().getDrawable(R.drawable.ic_cancel));
    }

    @Override
    public void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The soft keyboard is closed on every tap, before any row check.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(listFilter.getWindowToken(), 0);

                // Rows whose name matches PATTERN_TYPE_1 are not opened. For any other row, the
                // displayed name is the key into foodMap that finds the food to store as the
                // selected food.
                Matcher m = Constants.PATTERN_TYPE_1.matcher(dataAdapter.getItem(position).getName());
                if (!m.find()) {
                    HPRuntimeModel.getInstance().setSelectFood(foodMap.get(dataAdapter.getItem(position).getName()));
                    Intent nutritionParamIntent = new Intent(getApplicationContext(), NutritionParamActivity.class);
                    startActivityForResult(nutritionParamIntent, R_CODE);
                }
            }
        });

        listFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each of the three callbacks triggers a full rebuild. beforeTextChanged reads the
                // text as it was before the edit, while the last rebuild, in afterTextChanged,
                // reflects the new text.
                updateText();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                updateText();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateText();
            }

            // Rebuilds rows and section letters from the foodMap keys that contain the filter
            // text, ignoring case, so an empty filter matches every key and shows the whole list.
            // For each match whose first character matches PATTERN_TYPE_2, a header row for that
            // character is also added.
            private void updateText() {
                foodNames.clear();
                scrollSet.clear();
                scrollSections = "";
                for (String item : foodMap.keySet()) {
                    if (item.toLowerCase().contains(listFilter.getText().toString().toLowerCase())) {
                        FoodE food = foodMap.get(item.trim());
                        if (food != null) {
                            foodNames.add(new MetadataListItem(item, food.getCategory() != null ? food.getCategory().getName() : null, ListSectionType.Item));
                        }
                        if (item.length() > 0) {
                            Matcher m = Constants.PATTERN_TYPE_2.matcher(item.substring(0, 1));

                            if (m.find()) {
                                foodNames.add(new MetadataListItem(item.substring(0, 1) + "!!!", null, ListSectionType.Separator));
                                scrollSet.add(item.substring(0, 1).toUpperCase());
                            } else {
                                scrollSet.add("#");
                            }
                        }
                    }
                }

                for (String item : scrollSet) {
                    scrollSections += item;
                }

                // A new adapter is created on every rebuild and replaces the field that the item
                // click listener reads rows from.
                dataAdapter = new MetadataListFilterAdapter(getApplicationContext(), R.layout.section_list_filter, new ArrayList<MetadataListItem>(foodNames));
                dataAdapter.setSections(scrollSections);
                listView.setAdapter(dataAdapter);
                listView.setFastScrollEnabled(true);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addFoodIntent = new Intent(NutritionMetadataListFilterActivity.this, NutritionAddFoodActivity.class);
                // The current filter text is passed on as the suggested name for the new food.
                HPRuntimeModel.getInstance().setFoodName(listFilter.getText().toString());
                startActivityForResult(addFoodIntent, R_CODE_ADD_FOOD);
            }
        });
    }

    private void getAllFood() {
        List<FoodCategoryE> foodCategoryList = null;

        try {
            // A category list already cached in HPRuntimeModel is reused; the database is read
            // only when nothing is cached.
            if (HPRuntimeModel.getInstance().getFoodMetadataList() == null) {
                foodCategoryList = FoodCategoryEDao.getAllFoodCategories();
            } else {
                foodCategoryList = HPRuntimeModel.getInstance().getFoodMetadataList();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (foodCategoryList != null) {
            for (FoodCategoryE item : foodCategoryList) {
                // The entries of every category are appended to data in category order.
                data.addAll(item.getEntries());
            }
        }
        // Clearing the selected category means a later add-food result skips the category refresh
        // in onActivityResult.
        HPRuntimeModel.getInstance().setSelectFoodCategory(null);
    }


    @Override
    public int getMenuId() {
        return 1200;
    }

    @Override
    public void addAction() {
        super.addAction();
        // Clearing the stored name opens the add screen with no prefilled name, unlike the add
        // button, which passes the filter text.
        HPRuntimeModel.getInstance().setFoodName("");

        Intent addFoodIntent = new Intent(this, NutritionAddFoodActivity.class);
        startActivityForResult(addFoodIntent, R_CODE_ADD_FOOD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than OK are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == R_CODE) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (requestCode == R_CODE_ADD_FOOD) {
                try {
                    // After a food is added, the categories are reloaded from the database into
                    // the HPRuntimeModel cache, which getAllFood then reads.
                    HPRuntimeModel.getInstance().setFoodMetadataList(FoodCategoryEDao.getAllFoodCategories());

                    if (HPRuntimeModel.getInstance().getSelectFoodCategory() != null) {
                        // The selected category is fetched again by its id and its entries are
                        // refreshed, so initData reads the current entries.
                        FoodCategoryE category = HPRuntimeModel.getInstance().getSelectFoodCategory();
                        category = FoodCategoryEDao.getByUID(category.getCategoryId());
                        category.setEntries(FoodEDao.refreshWithSubCollections(category.getEntries()));
                        HPRuntimeModel.getInstance().setSelectFoodCategory(category);
                    }

                    initData();

                    // The parameter screen opens next under R_CODE, so its OK result also finishes
                    // this screen.
                    Intent nutritionParamIntent = new Intent(getApplicationContext(), NutritionParamActivity.class);
                    startActivityForResult(nutritionParamIntent, R_CODE);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The selected category is cleared and CANCELED is returned without calling super.
        HPRuntimeModel.getInstance().setSelectFoodCategory(null);

        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            // Clearing the filter fires the text watcher, which rebuilds the full list.
            listFilter.setText("");
        }
    }

}
