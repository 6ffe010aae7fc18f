/*
 * Opens an existing meal task from the runtime model so its amount and option values can be
 * edited, then writes the changes back to the database. onCreate reads the task with its food and
 * meal, then builds the rows in a posted Runnable from the task's option links after reloading
 * them. Option rows open the option list screen, and the returned value is applied in
 * onActivityResult. The links travel through the runtime model's link list, which save puts back
 * on the task before updating it and queueing a sync job. Expert-type tasks are shown without a
 * save button and with option rows that have no callback.
 */
package com.quabetro.izdorov.activity.nutrition;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.MetadataParamTextSection;
import com.quabetro.izdorov.component.section.MetadataTitleSection;
import com.quabetro.izdorov.component.section.NutritionOptionSection;
import com.quabetro.izdorov.component.section.NutritionParammSection;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodOptionE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskE;
import com.quabetro.izdorov.model.entity.programs.nutritions.TaskAndOptionValueLink;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.persistence.dao.nutritions.MealTaskEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.TaskAndOptionValueLinkDao;
import com.quabetro.izdorov.sync.job.post.nutritions.PostChangeUnsyncMealTaskJob;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NutritionParamEditActivity extends BaseMenuActivity {
    private List<NutritionOptionSection> optionSections = new ArrayList<>();
    private Map<String, FoodOptionE> optionMap = new TreeMap<>();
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
     * The task being edited; the food, meal and links shown on this screen all come from it.
     */
    private MealTaskE mealTask;

    private MealE meal;
    private FoodE food;

    private static final int R_CODE_MEAL = 100;
    private static final int R_CODE_OPTION = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_nutrition_param_data);
        super.onCreate(savedInstanceState);

        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initParameters();

            HPApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    initSections();

                    sc1 = new SectionContainer(SContainerView.NONE, SContainerType.List, getApplicationContext());
                    sc2 = new SectionContainer(SContainerView.NONE, SContainerType.List, getApplicationContext());
                    addAllSection(sc1, sc2);

                    contentTitle.addView(sc1.getFullLayout(true));
                    contentParam.addView(sc2.getFullLayout(true));
                }
            });
        }
    }

    /**
     * A meal task with a food must be selected, and the food's options list must be non-null; the
     * meal may be null, in which case the meal row shows an empty label.
     */
    private void initParameters() {
        mealTask = HPRuntimeModel.getInstance().getSelectMealTask();

        food = mealTask.getFood();
        meal = mealTask.getMeal();

        for (FoodOptionE option : food.getOptions()) {
            optionMap.put(option.getName(), option);
        }

        // expert-assigned tasks are read-only
        if (mealTask.getReflectionType() != null && mealTask.getReflectionType() == ReflectionType.Expert) {
            // This uses saveButton, so initComponents must have assigned it before onCreate
            // reaches initParameters.
            saveButton.setVisibility(View.GONE);
        }
    }

    /**
     * The meal row gets no callback, so the meal cannot be changed on this screen, and the amount
     * row is given the task itself.
     */
    private void initSections() {
        titleSection = new MetadataTitleSection(getApplicationContext(), food.getName(), food.getCategory().getName(), null);
        mealSection = new MetadataParamTextSection(1L, getResources().getString(R.string.meal),
                meal != null && meal.getName() != null ? meal.getName() : "", getApplicationContext(), null, null, null);
        paramSection = new NutritionParammSection(NutritionParamEditActivity.this, 3L, mealTask, food.getUnit());

        try {
            // Links are reloaded from the database first so the rows show stored values; after a
            // database error the task keeps the links it already had.
            mealTask.setLinks(TaskAndOptionValueLinkDao.refresh(mealTask.getLinks()));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The raw cast requires getLinks to return an ArrayList or null. This list becomes the
        // runtime model's link list, which onActivityResult reads and save puts back on the task.
        List<TaskAndOptionValueLink> mealLinkList = (ArrayList) mealTask.getLinks();
        HPRuntimeModel.getInstance().setSelectTaskAndOptionValueLinkList(mealLinkList);

        if (mealLinkList != null) {
            for (TaskAndOptionValueLink link : mealLinkList) {
                // Unlike the add screen, sections come from the task's links, not from the food's
                // options. An option without a link, or a link without an option value, gets no
                // section.
                if (link == null || link.getFoodOptionValue() == null)
                    continue;
                optionSections.add(new NutritionOptionSection(getApplicationContext(), link.getFoodOptionValue().getOption(),
                        link != null && link.getFoodOptionValue() != null && link.getFoodOptionValue().getValue() != null?
                                link.getFoodOptionValue().getValue() : "",
                        mealTask.getReflectionType() == ReflectionType.Expert ? null : optionAction));
            }
        }
    }

    private void addAllSection(SectionContainer sc1, SectionContainer sc2) {
        sc1.addSection(titleSection);
        sc1.addSection(mealSection);
        sc2.addSection(paramSection);
        for (NutritionOptionSection os : optionSections) {
            sc2.addSection(os);
        }
    }

    @Override
    public void initListeners() {
        optionAction = new SCallback() {
            @Override
            public void run(Object data) {
                if (data != null) {
                    HPRuntimeModel.getInstance().setSelectFoodOption((FoodOptionE) data);
                    Intent intent = new Intent(NutritionParamEditActivity.this, NutritionOptionListActivity.class);
                    startActivityForResult(intent, R_CODE_OPTION);
                }
            }
        };
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null amount from the row keeps the task's current amount.
                if (paramSection.getAmountValue() != null) {
                    mealTask.setAmount(paramSection.getAmountValue());
                }

                // The links are taken from the runtime model's list, the same one onActivityResult
                // reads when an option changes.
                mealTask.setLinks(HPRuntimeModel.getInstance().getSelectTaskAndOptionValueLinkList());
                try {
                    MealTaskEDao.update(mealTask, false);
                    // The sync job is queued only if the update succeeds. After a database error
                    // nothing is queued, but the screen still asks for a nutrition refresh and
                    // returns RESULT_OK.
                    SyncManager.getInstance().addJob(new PostChangeUnsyncMealTaskJob(), Priority.HIGH);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                HPRuntimeModel.getInstance().setRefreshNutritions(true);
                setResult(RESULT_OK);
                finish();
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
     * Only the option picker is handled here, since the meal row opens no picker. The value lookup
     * and row retitling work as on the add screen: links are matched by option id, the last
     * matching link gives the value, and the title is empty when none matches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == R_CODE_OPTION) {
                FoodOptionE selectedOption = HPRuntimeModel.getInstance().getSelectFoodOption();

                String optionValue = "";
                List<TaskAndOptionValueLink> links = HPRuntimeModel.getInstance().getSelectTaskAndOptionValueLinkList();
                for (TaskAndOptionValueLink item : links) {
                    if (item.getFoodOptionValue() != null
                            && selectedOption.getOptionId().equals(item.getFoodOptionValue().getOption().getOptionId())) {
                        optionValue = item.getFoodOptionValue().getValue();
                    }
                }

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
