/*
 * Lets the user set up a new meal entry for the food selected in the runtime model by choosing a
 * meal, an amount and one value per food option, then hands back a new, unsaved MealTaskE.
 * onCreate resolves the food and a default meal right away, then builds the rows in a Runnable
 * posted to the application handler. The meal row and the option rows open picker screens, and
 * their choices come back through the runtime model and are applied in onActivityResult. The
 * option links are kept in a runtime-model list that initSections fills and onActivityResult reads
 * back.
 */
package com.quabetro.izdorov.activity.nutrition;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.MetadataParamTextSection;
import com.quabetro.izdorov.component.section.MetadataTitleSection;
import com.quabetro.izdorov.component.section.NutritionOptionSection;
import com.quabetro.izdorov.component.section.NutritionParammSection;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodOptionE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodOptionValueE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskE;
import com.quabetro.izdorov.model.entity.programs.nutritions.TaskAndOptionValueLink;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodOptionValueEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.MealEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.MealTaskEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NutritionParamActivity extends BaseMenuActivity {
    /**
     * One row per food option, in the same alphabetical order as optionMap; onActivityResult
     * searches it to retitle the row whose option was just changed.
     */
    private List<NutritionOptionSection> optionSections = new ArrayList<>();
    /**
     * Food options keyed by name; the TreeMap gives the rows an alphabetical order, and if two
     * options share a name only the later one is kept.
     */
    private Map<String, FoodOptionE> optionMap = new TreeMap<>();
    private SCallback mealAction;
    private SCallback optionAction;
    private LinearLayout contentTitle;
    private MetadataTitleSection titleSection;
    private LinearLayout contentParam;
    private MetadataParamTextSection mealSection;
    private NutritionParammSection paramSection;
    private SectionContainer sc1;
    private SectionContainer sc2;
    private LinearLayout saveButton;

    /**
     * Stays null until a default is found or the user picks a meal, and save is refused while it
     * is null.
     */
    private MealE meal;
    private FoodE food;

    /**
     * The two request codes let onActivityResult tell the meal picker's result from the option
     * picker's.
     */
    private static final int R_CODE_MEAL = 100;
    private static final int R_CODE_OPTION = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_nutrition_param_data);
        super.onCreate(savedInstanceState);

        // When the application reports it has been terminated, nothing is loaded and no rows are
        // built, so all these fields stay null.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            // Clearing the selection makes initParameters always compute a fresh default meal
            // instead of reusing one left over from an earlier screen.
            HPRuntimeModel.getInstance().setSelectMeal(null);

            initParameters();

            // The rows are built in a posted Runnable rather than inline, and they take mealAction
            // and optionAction, so initListeners must have created those by then or the rows get
            // null callbacks.
            HPApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    initSections();

                    sc1 = new SectionContainer(SContainerView.NONE, SContainerType.List, getApplicationContext());
                    sc2 = new SectionContainer(SContainerView.NONE, SContainerType.List, getApplicationContext());
                    addAllSection(sc1, sc2);

                    // sc1 holds the title and meal rows; sc2 holds the amount row followed by the
                    // option rows.
                    contentTitle.addView(sc1.getFullLayout(true));
                    contentParam.addView(sc2.getFullLayout(true));
                }
            });
        }
    }

    /**
     * The selected food must be non-null. A default meal is taken from the current date's meal
     * tasks: the first meal seen for each name goes into mealMap, and among those the highest id
     * wins. For example, tasks with meals A id 3, B id 7 and A id 9 give a mealMap of A and B and
     * select B, because A id 9 is skipped by its name.
     */
    private void initParameters() {
        food = HPRuntimeModel.getInstance().getSelectFood();

        if (food.getOptions() != null) {
            for (FoodOptionE option : food.getOptions()) {
                optionMap.put(option.getName(), option);
            }
        }

        meal = HPRuntimeModel.getInstance().getSelectMeal();
        if (meal == null) {
            TreeMap<String, MealE> mealMap = new TreeMap<>();
            try {
                List<MealTaskE> tmpList = MealTaskEDao.getAllItems(HPModel.getInstance().getCurrentDate(), false, true);

                if (tmpList != null) {
                    for (MealTaskE item : tmpList) {
                        if (item.getMeal() != null && item.getMeal().getName() != null
                                && !mealMap.containsKey(item.getMeal().getName().trim())) {
                            mealMap.put(item.getMeal().getName(), item.getMeal());
                            // default to the meal with the highest id
                            if (meal == null || meal != null && meal.getId() < item.getMeal().getId()) {
                                meal = item.getMeal();
                            }
                        }
                    }
                }

                // Both values are stored even when no task was found; in that case the selected
                // meal is null and the map is empty.
                HPRuntimeModel.getInstance().setSelectMeal(meal);
                HPRuntimeModel.getInstance().setMealMap(mealMap);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the title, meal and amount rows plus one option row per food option, each defaulting
     * to its alphabetically first value. A TaskAndOptionValueLink is made for every option in the
     * same order, and that list replaces the runtime model's link list.
     */
    private void initSections() {
        // The food's category must be non-null here.
        titleSection = new MetadataTitleSection(getApplicationContext(), food.getName(), food.getCategory().getName(), null);
        mealSection = new MetadataParamTextSection(1L, getResources().getString(R.string.meal),
                meal != null && meal.getName() != null ? meal.getName() : "", getApplicationContext(), mealAction, null, null);
        // No meal task exists yet on this screen, so the amount row gets null in place of a task.
        paramSection = new NutritionParammSection(NutritionParamActivity.this, 3L, null, food.getUnit());

        HPRuntimeModel.getInstance().getSelectTaskAndOptionValueLinkList();

        List<TaskAndOptionValueLink> newMealLinkList = new ArrayList<>();
        for (String key : optionMap.keySet()) {
            TaskAndOptionValueLink link = new TaskAndOptionValueLink();

            FoodOptionE option = optionMap.get(key);
            TreeMap<String, FoodOptionValueE> valueMap = new TreeMap<>();
            if (option.getValues() != null) {
                List<FoodOptionValueE> valueList = new ArrayList<>();
                try {
                    // Values are reloaded from the database only when the option already has a
                    // non-null values list; after a database error the list stays empty, so the
                    // option ends up with no values.
                    valueList = FoodOptionValueEDao.getByOptionId(option);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                option.setValues(valueList);

                for (FoodOptionValueE value : option.getValues()) {
                    valueMap.put(value.getValue(), value);
                }
            }

            // The default is the smallest value string: values Raw, Boiled and Fried give Boiled.
            // With no values the link keeps a null value and the row shows an empty title.
            if (valueMap.size() > 0 && valueMap.firstEntry().getValue() != null) {
                link.setFoodOptionValue(valueMap.firstEntry().getValue());
            }

            optionSections.add(new NutritionOptionSection(getApplicationContext(), option,
                    link != null && link.getFoodOptionValue() != null  && link.getFoodOptionValue().getValue() != null ?
                            link.getFoodOptionValue().getValue() : "", optionAction));

            // A link is added even when it has no value, so the list holds exactly one link per
            // option, in row order.
            newMealLinkList.add(link);
        }

        HPRuntimeModel.getInstance().setSelectTaskAndOptionValueLinkList(newMealLinkList);
    }

    private void addAllSection(SectionContainer sc1, SectionContainer sc2) {
        sc1.addSection(titleSection);
        sc1.addSection(mealSection);
        sc2.addSection(paramSection);
        for (NutritionOptionSection os : optionSections) {
            sc2.addSection(os);
        }
    }

    /**
     * saveButton must already have been assigned by initComponents. The two callbacks are handed
     * to the rows later in initSections.
     */
    @Override
    public void initListeners() {
        mealAction = new SCallback() {
            @Override
            public void run(Object data) {
                Intent intent = new Intent(NutritionParamActivity.this, NutritionMealListActivity.class);
                startActivityForResult(intent, R_CODE_MEAL);
            }
        };
        optionAction = new SCallback() {
            @Override
            public void run(Object data) {
                if (data != null) {
                    // The tapped row's option is stored first so that onActivityResult can match
                    // the returned choice to that row.
                    HPRuntimeModel.getInstance().setSelectFoodOption((FoodOptionE) data);
                    Intent intent = new Intent(NutritionParamActivity.this, NutritionOptionListActivity.class);
                    startActivityForResult(intent, R_CODE_OPTION);
                }
            }
        };

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (meal == null) {
                    Toast.makeText(NutritionParamActivity.this, R.string.please_set_meal, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The meal is refreshed from the database before it is attached; if that
                        // fails, the in-memory meal is used as it is.
                        MealEDao.refreshWithoutSubCollections(meal);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    // The task is only built here, not saved: it goes onto the runtime model as
                    // the non-periodic task to create, while the option links stay in the runtime
                    // model's link list rather than on the task.
                    MealTaskE nmtE = new MealTaskE();
                    nmtE.setAmount(paramSection.getAmountValue());
                    nmtE.setMeal(meal);
                    nmtE.setFood(HPRuntimeModel.getInstance().getSelectFood());

                    HPRuntimeModel.getInstance().setPeriodic(false);
                    HPRuntimeModel.getInstance().setMealTaskForCreate(nmtE);

                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    public void initComponents() {
        this.contentTitle = (LinearLayout) findViewById(R.id.content_title);
        this.contentParam = (LinearLayout) findViewById(R.id.content_param);
        this.saveButton = (LinearLayout) findViewById(R.id.save);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * A picker's choice is applied only when it returns RESULT_OK; any other result leaves the
     * screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == R_CODE_MEAL) {
                // The meal picker reports through the runtime model, not through the Intent; if it
                // leaves the meal null, the label keeps its old text but save will refuse.
                meal = HPRuntimeModel.getInstance().getSelectMeal();
                if (meal != null && meal.getName() != null) {
                    mealSection.updateData(meal.getName());
                }
            } else if (requestCode == R_CODE_OPTION) {
                // Both the selected option and the link list must be non-null. The new value comes
                // from the link whose option id matches the selected option; if several links
                // match, the last one wins.
                FoodOptionE selectedOption = HPRuntimeModel.getInstance().getSelectFoodOption();

                String optionValue = "";
                List<TaskAndOptionValueLink> links = HPRuntimeModel.getInstance().getSelectTaskAndOptionValueLinkList();
                for (TaskAndOptionValueLink item : links) {
                    // A link left without a default for an option that has no values is skipped
                    // here.
                    if (item.getFoodOptionValue() != null
                            && selectedOption.getOptionId().equals(item.getFoodOptionValue().getOption().getOptionId())) {
                        optionValue = item.getFoodOptionValue().getValue();
                    }
                }

                // Rows are matched by option id rather than by object; the matching row gets the
                // returned option object and the new value as its title, which is empty when no
                // link matched.
                for (NutritionOptionSection section : optionSections) {
                    if (section.getData() != null && selectedOption.getOptionId().equals(((FoodOptionE) section.getData()).getOptionId())) {
                        section.setData(selectedOption);
                        section.setTitle(optionValue);
                    }
                }
            }
        }
    }
}
