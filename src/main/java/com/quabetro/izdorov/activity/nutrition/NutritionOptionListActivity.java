/*
 * Shows the values of the food option selected in HPRuntimeModel as a single-choice list and
 * checks the value that the matching task link currently holds. Tapping a value stores it into
 * that link and closes the screen with OK. The click handler relies on the value map, the adapter
 * and the link that initList sets up.
 */
package com.quabetro.izdorov.activity.nutrition;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodOptionE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodOptionValueE;
import com.quabetro.izdorov.model.entity.programs.nutritions.TaskAndOptionValueLink;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodOptionValueEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NutritionOptionListActivity extends BaseMenuActivity {

    private ListView list;
    private ArrayAdapter<String> foodOptionValueAdapter;
    private FoodOptionE foodOption;
    private TaskAndOptionValueLink link;

    /**
     * Maps each trimmed value text to its value, sorted by the TreeMap. The keys are the list rows
     * in order, and a later value with the same trimmed text replaces an earlier one.
     */
    private Map<String, FoodOptionValueE> foodOptionValueMap = new TreeMap<String, FoodOptionValueE>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_nutrition_option_list);
        super.onCreate(savedInstanceState);

        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initList();
        }
    }

    private void initList() {
        foodOption = HPRuntimeModel.getInstance().getSelectFoodOption();

        List<TaskAndOptionValueLink> linkList = HPRuntimeModel.getInstance().getSelectTaskAndOptionValueLinkList();

        // Picks the first link whose option value belongs to the selected option, compared by
        // option id; links without an option value are skipped.
        if (linkList != null) {
            for (TaskAndOptionValueLink item : linkList) {
                if (item.getFoodOptionValue() != null
                        && foodOption.getOptionId().equals(item.getFoodOptionValue().getOption().getOptionId())) {
                    link = item;
                    break;
                }
            }
        }

        if (foodOption != null) {
            // Values are reloaded from the database only when the option already has a value list;
            // on a database error the option gets an empty list.
            if (foodOption.getValues() != null) {
                List<FoodOptionValueE> optionValueList = new ArrayList<FoodOptionValueE>();

                try {
                    optionValueList = FoodOptionValueEDao.getByOptionId(foodOption);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                foodOption.setValues(optionValueList);

                for (FoodOptionValueE item : foodOption.getValues()) {
                    foodOptionValueMap.put(item.getValue().trim(), item);
                }
            }
        }

        // Finds the position of the linked value among the sorted keys, comparing against the
        // untrimmed link value. For example, keys Boiled, Fried, Raw with link value Fried give 1;
        // with no match the first row is checked.
        int selectItem = 0;
        int i = 0;

        for (String item : foodOptionValueMap.keySet()) {
            if (item.equals(link.getFoodOptionValue().getValue())) {
                selectItem = i;
                break;
            }
            i++;
        }

        // When there are no values, no adapter is set and the list stays empty.
        if (foodOptionValueMap.size() > 0) {
            foodOptionValueAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<String>(foodOptionValueMap.keySet()));
            list.setAdapter(foodOptionValueAdapter);
            list.setItemChecked(selectItem, true);
        }
    }

    @Override
    public void initListeners() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                String foodOptionValueName = foodOptionValueAdapter.getItem(position);

                // The tapped value replaces the one on the link found in initList; OK is returned
                // either way.
                if (foodOptionValueName != null && foodOptionValueMap.containsKey(foodOptionValueName)) {
                    link.setFoodOptionValue(foodOptionValueMap.get(foodOptionValueName));
                }

                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void initComponents() {
        list = (ListView) findViewById(R.id.option_list);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
