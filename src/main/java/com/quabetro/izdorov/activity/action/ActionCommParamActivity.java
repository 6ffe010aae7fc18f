/*
 * Shows the parameters of the selected action's category as input sections, lets the user choose a
 * repeat period and add a clarification, and on save passes the entered values back through the
 * shared runtime model. onCreate reads the selected action and category from HPRuntimeModel,
 * clears leftover runtime state and sets the titles. It also queues the building of sections on
 * the application handler. Parameters of type C become plain sections, and the rest are grouped
 * into one ActionAdditionalDDSection. Results from the period and clarification screens arrive in
 * onActivityResult, and saving pairs each parameter with its section by list index.
 */
package com.quabetro.izdorov.activity.action;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.PeriodActivity;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.activity.other.ClarificationActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.ActionAdditionalDDSection;
import com.quabetro.izdorov.component.section.ActionCommonParamSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryParameterE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionValueE;
import com.quabetro.izdorov.model.enums.ActionParamType;
import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.persistence.dao.actions.ActionCategoryParameterEDao;
import com.quabetro.izdorov.persistence.dao.actions.ActionEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ActionCommParamActivity extends BaseMenuActivity {
    /**
     * Request code for the period screen, so onActivityResult can tell its result apart from the
     * clarification screen's.
     */
    private static final int R_CODE = 1007;
    private static final int R_CODE_CLARIFIC = 1008;

    private SectionContainer sc;
    private LinearLayout mContent;
    private LinearLayout commonParamLayout;
    private LinearLayout clarification;
    private LinearLayout save;

    private LinearLayout periodicityLayout;
    private TextView periodTitle;
    private TextView periodSubTitle;
    private LinearLayout periodButton;

    private LinearLayout grayButtonImageClarification;

    private ActionCategoryE actionCategory;
    private ActionE action;

    /**
     * Parameters shown on screen, in the same order as the ids used as keys in sectionMap; the
     * save handler relies on that matching order.
     */
    List<ActionCategoryParameterE> actionCategParamList = null;

    private List<ActionCategoryE> actionCategoryList = null;

    private ArrayList<ActionCommonParamSection> sections = new ArrayList<ActionCommonParamSection>();
    private ArrayList<ActionCommonParamSection> sectionsDD = new ArrayList<ActionCommonParamSection>();

    /**
     * Maps each parameter's index in actionCategParamList to its section, whichever list the
     * section was put in.
     */
    private TreeMap<Integer, ActionCommonParamSection> sectionMap = new TreeMap<Integer, ActionCommonParamSection>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.action_common_param_data);
        super.onCreate(savedInstanceState);

        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initTitle(R.string.add_action);

            // Handler.post queues this work instead of running it here. On the main looper it
            // therefore runs after initParameters has set actionCategory and action, which
            // initSection and the later view code read.
            HPApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    initSection();
                    mContent = (LinearLayout)findViewById(R.id.content);
                    sc = new SectionContainer(SContainerView.NONE, SContainerType.List, getApplicationContext());
                    addAllSection(sc);
                    // The grouped section is added only when at least one parameter is not of type
                    // C.
                    if (sectionsDD != null && sectionsDD.size() > 0){
                        sc.addSection(new ActionAdditionalDDSection(ActionCommParamActivity.this, sectionsDD));
                    }

                    mContent.addView(sc.getFullLayout(true));
                }
            });

            initParameters();
            removeLinks();
            initTitles();
        }
    }

    /**
     * If no category was selected, it falls back to the action's own category and stores that back
     * as the selection. This assumes a selected action exists.
     */
    private void initParameters() {
        actionCategory = HPRuntimeModel.getInstance().getSelectedActionCategory();
        action = HPRuntimeModel.getInstance().getSelectAction();
        if (actionCategory == null) {
            actionCategory = action.getCategory();
            HPRuntimeModel.getInstance().setSelectedActionCategory(actionCategory);
        }
        if (actionCategory != null) {
            try {
                // Reloads the category's actions and parameters through the DAOs. On SQLException
                // the trace is printed and the collections that were already loaded stay in place.
                actionCategory.setActions(ActionEDao.refresh(actionCategory.getActions()));
                actionCategory.setParameters(ActionCategoryParameterEDao.refresh(actionCategory.getParameters()));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears runtime values left by earlier screens, so period and clarification results read
     * later in onActivityResult start from empty state.
     */
    private void removeLinks() {
        HPRuntimeModel.getInstance().setCommentModuleID(null);
        HPRuntimeModel.getInstance().setSelectUserAction(null);
        HPRuntimeModel.getInstance().setEndDate(null);
        HPRuntimeModel.getInstance().setPeriodic(false);
        HPRuntimeModel.getInstance().setDailyNumber(0L);
        HPRuntimeModel.getInstance().setWeeklyNumber(0L);
        HPRuntimeModel.getInstance().setPeriodType(null);
    }

    private void initTitles() {
        TextView txMenuTitle = (TextView) findViewById(R.id.title);
        TextView txSubTitle = (TextView)findViewById(R.id.sub_title);

        txMenuTitle.setText(action.getName());
        // A top-level category shows only its own name; a subcategory shows "Parent => Child".
        if (actionCategory.getParentCategory() == null) {
            txSubTitle.setText(actionCategory.getName());
        } else {
            String subTitleText = actionCategory.getParentCategory().getName()+" => "+actionCategory.getName();
            txSubTitle.setText(subTitleText);
        }
    }

    private void initSection(){
        sections.clear();

        // For a top-level category its own parameters are used. For a subcategory the parent
        // category of the action's category is refreshed from the database and its parameters are
        // used instead.
        if (actionCategory.getParentCategory() == null)
            actionCategParamList = (List<ActionCategoryParameterE>) actionCategory.getParameters();
        else
            try {
                actionCategParamList = ActionCategoryParameterEDao.refresh(action.getCategory().getParentCategory().getParameters());
            } catch (SQLException e) {
                e.printStackTrace();
            }

        // With no parameters the common parameter area is hidden and no sections are made, so
        // sectionMap stays empty and the save loop adds nothing.
        if (actionCategParamList == null || actionCategParamList.size() == 0) {
            commonParamLayout.setVisibility(View.GONE);
            return;
        }

        // Ids follow list order, for example parameters [C, X, C] get ids 0, 1, 2. Sections 0 and
        // 2 go to sections and section 1 goes to sectionsDD, while sectionMap holds all three.
        int id = 0;
        for (ActionCategoryParameterE param : actionCategParamList) {
            ActionCommonParamSection paramSection = new ActionCommonParamSection(id, param, null, this, null,
                    null, null, null);
            sectionMap.put(id, paramSection);

            if (param.getParamType().equals(ActionParamType.C))
                sections.add(paramSection);
            else
                sectionsDD.add(paramSection);
            id++;
        }
    }

    private void addAllSection(SectionContainer sc){
        for (ActionCommonParamSection section : sections) {
            sc.addSection(section);
        }
    }

    /**
     * Linear scan returning the first category with a matching id, or null when none matches.
     */
    public ActionCategoryE getActionCategoryById(long id) {
        for(ActionCategoryE act : actionCategoryList) {
            if(act.getCategoryId() == id) {
                return act;
            }
        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are acted on only when the launched screen returns RESULT_OK; a cancelled screen
        // leaves the rows as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == R_CODE) {
                // Shows the chosen schedule type's value, or "don't repeat" when none was set. The
                // subtitle is shown only when the controller gives a period title.
                String subTitle = HPController.getPeriodTitle();

                ScheduleType type = HPRuntimeModel.getInstance().getPeriodType();
                if (type != null) {
                    periodTitle.setText(type.getValue());
                } else {
                    periodTitle.setText(R.string.dont_repeat);
                }

                if (subTitle == null) {
                    periodSubTitle.setVisibility(View.GONE);
                } else {
                    periodSubTitle.setText(subTitle);
                    periodSubTitle.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == R_CODE_CLARIFIC) {
                UserActionE selectUs = HPRuntimeModel.getInstance().getSelectUserAction();
                // The filled icon is used only when the selected user action has a non-empty
                // expert comment; otherwise the empty icon is shown.
                if (selectUs != null && selectUs.getExpertComment() != null && selectUs.getExpertComment().length() > 0) {
                    grayButtonImageClarification.setBackgroundDrawable(getResources().
                            getDrawable(R.drawable.selector_comment_filled));
                } else {
                    grayButtonImageClarification.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_comment_empty));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reports a cancel to the caller, so no values list is taken from this screen.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void initListeners() {
        periodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PeriodActivity.class);
                startActivityForResult(intent, R_CODE);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<UserActionValueE> actionValueList = new ArrayList<UserActionValueE>();
                // save parameters
                for (int i = 0; actionCategParamList != null && i < actionCategParamList.size(); i++) {
                    UserActionValueE userActionValue = new UserActionValueE();
                    userActionValue.setActionParameter(actionCategParamList.get(i));

                    // Section i belongs to parameter i because both were numbered in the same loop
                    // in initSection.
                    String value = sectionMap.get(i).getDataValue();
                    // Blank text and text starting with "." (such as ".5") are skipped, so no
                    // value entry is made for that parameter. Text such as "12.5" is stored as
                    // 12.5.
                    if (value.length() != 0 && !value.startsWith(".")) {
                        // Without an expert the number is stored as the expert value; with an
                        // expert it is stored as the client value.
                        if (!HPModel.getInstance().isHaveExpert()) {
                            userActionValue.setExpertValue(Double.parseDouble(value));
                        } else {
                            userActionValue.setClientValue(Double.parseDouble(value));
                        }
                        actionValueList.add(userActionValue);
                    }
                }
                HPRuntimeModel.getInstance().setSelectUserActionValueList(actionValueList);

                setResult(RESULT_OK);
                finish();
            }
        });

        clarification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ClarificationActivity.class);
                // Marks the comment as belonging to the actions module before opening the
                // clarification screen; removeLinks cleared this on create.
                HPRuntimeModel.getInstance().setCommentModuleID(Constants.MODULE_ACTIONS);
                startActivityForResult(intent, R_CODE_CLARIFIC);
            }
        });

        clarification.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The returned boolean tells Android whether the touch is consumed. If
                // HPController.onViewClick returns true, the click listener on the same view does
                // not receive the event.
                return HPController.onViewClick(view, motionEvent);
            }
        });

        periodButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return HPController.onViewClick(view, motionEvent);
            }
        });
    }

    @Override
    public void initComponents() {
        periodButton = (LinearLayout) findViewById(R.id.period_button);
        commonParamLayout = (LinearLayout)findViewById(R.id.common_param_layout);
        clarification = (LinearLayout) findViewById(R.id.clarification);
        save = (LinearLayout) findViewById(R.id.save);
        periodicityLayout = (LinearLayout) findViewById(R.id.period_layout);
        grayButtonImageClarification = (LinearLayout) findViewById(R.id.gray_button_image_clarification);
        periodTitle = (TextView) findViewById(R.id.period_title);
        periodSubTitle = (TextView) findViewById(R.id.period_sub_title);

        // Save is always shown. When an expert is present, the period and clarification rows are
        // hidden, so their listeners cannot be reached.
        save.setVisibility(View.VISIBLE);

        if (HPModel.getInstance().isHaveExpert()) {
            periodicityLayout.setVisibility(View.GONE);
            clarification.setVisibility(View.GONE);
        }
    }
}
