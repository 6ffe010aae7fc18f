/*
 * Drives an expandable list where each group is one meal from a Nutritions entry and each child is
 * one of that meal's task items. setData copies the caller's list and redraws. getGroupView and
 * getChildView then bind views through holder objects kept in view tags. The child layout is
 * chosen from the task's reflection type and HPModel's expert flag. User actions go out through
 * three SCallback hooks: a row tap, a check box toggle and a comment tap. In edit mode a row tap
 * instead toggles one selection, held in selectMealTaskId and selectedMealTask, which the next
 * bind paints with a highlight.
 */
package com.quabetro.izdorov.controller.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.model.dto.nutrition.Nutritions;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskItem;
import com.quabetro.izdorov.model.enums.ReflectionType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NutritionExpAdapter extends BaseExpandableListAdapter {

    Activity activity;

    /**
     * The adapter's own copy of the groups. setData replaces its contents rather than keeping the
     * caller's list, so later changes to that list are not seen until setData runs again.
     */
    private List<Nutritions> nutritions = new ArrayList<Nutritions>();

    private SCallback clickCallback;
    private SCallback chCheckedCallback;
    private SCallback commentCallback;
    /**
     * Id of the selected meal task, compared with getChildId during binding. -1 means nothing is
     * selected. The row click listener keeps it in step with selectedMealTask.
     */
    private Long selectMealTaskId = -1L;
    private MealTaskE selectedMealTask;

    public NutritionExpAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null argument leaves the list empty instead of failing. notifyDataSetChanged makes the
     * list rebind every visible row.
     */
    public void setData(List<Nutritions> nutritions) {
        this.nutritions.clear();
        if (nutritions != null) {
            this.nutritions.addAll(nutritions);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;

        // A recycled view already carries its holder in the tag, so findViewById runs only once
        // per inflated view.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.section_exp_group, null);
            groupHolder = initGroupComponents(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        initGroupData(groupPosition, groupHolder);
        return convertView;
    }

    /**
     * Every field is set on each call, including hiding views, because a recycled view may still
     * show another meal's state.
     */
    private void initGroupData(final int groupPosition, GroupHolder groupHolder) {

        final MealE meal = getMeal(groupPosition);

        // The filled comment background is set for a meal with a comment. Otherwise the original
        // background is restored, so a recycled group view does not keep it.
        if (meal.getClientComment() != null && meal.getClientComment().trim().length() > 0) {
            groupHolder.comment.setBackgroundResource(R.drawable.selector_comment_filled);
        } else {
            groupHolder.comment.setBackgroundDrawable(groupHolder.commentBackground);
        }

        // The listener is replaced on each bind so it captures the meal now shown, not the one the
        // view was first built for.
        groupHolder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentCallback != null) {
                    commentCallback.run(meal);
                }
            }
        });

        // The result is a color resource id. Green means all tasks are done, and only then is the
        // check mark shown. The id is resolved to an actual color afterwards.
        int textColor = getTextColorForGroup(groupPosition);

        groupHolder.checkMark.setBackgroundResource(R.drawable.ic_checkmark);
        if (textColor == R.color.green) {
            groupHolder.checkMark.setVisibility(View.VISIBLE);
        } else {
            groupHolder.checkMark.setVisibility(View.GONE);
        }
        int color = activity.getResources().getColor(textColor);
        groupHolder.groupTitle.setTextColor(color);

        // Details are hidden when they are null or empty, so an old text from a recycled view is
        // never left visible.
        final String detailsText = getMealDetails(groupPosition);
        if (detailsText != null && detailsText.length() > 0) {
            groupHolder.details.setVisibility(View.VISIBLE);
            groupHolder.details.setText(detailsText);
        } else {
            groupHolder.details.setVisibility(View.GONE);
        }

        groupHolder.groupTitle.setText(getMealName(groupPosition));
    }

    private GroupHolder initGroupComponents(View view) {
        GroupHolder groupHolder = new GroupHolder();
        groupHolder.groupTitle = (TextView) view.findViewById(R.id.title);
        groupHolder.details = (TextView) view.findViewById(R.id.details);
        groupHolder.checkMark = (ImageView) view.findViewById(R.id.image);
        groupHolder.comment = (LinearLayout) view.findViewById(R.id.comment);
        // The background is saved before any bind changes it, so initGroupData can restore it for
        // meals without a comment.
        groupHolder.commentBackground = groupHolder.comment.getBackground();
        groupHolder.comment.setVisibility(View.VISIBLE);

        return groupHolder;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final MealTaskItem mealTaskItem = (MealTaskItem) getChild(groupPosition, childPosition);
        final MealTaskE mealTask = mealTaskItem.getMealTask();
        // HPModel flags are read on every bind, so a change of edit mode or expert state shows
        // after the next redraw.
        boolean editFlag = HPModel.getInstance().getEditFlag();
        boolean isExpert = mealTask.getReflectionType() == ReflectionType.Expert;
        boolean isHaveExpert = HPModel.getInstance().isHaveExpert();

        ChildClientHolder childClientHolder = null;
        ChildExpertHolder childExpertHolder = null;
        // Expert tasks, and Client tasks when there is no expert, get the layout with a check box;
        // all others get the plain client layout. For example, a Client task uses the client
        // layout when isHaveExpert is true and the expert layout when it is false.
        if (!isExpert && (mealTask.getReflectionType() != ReflectionType.Client || isHaveExpert)) {
            // A recycled view built for the other layout has the other holder type in its tag. A
            // fresh view is inflated here instead of casting the wrong holder.
            if (convertView == null || (convertView.getTag() != null && convertView.getTag() instanceof ChildExpertHolder)) {
                convertView = View.inflate(activity, R.layout.section_nutrition_exp_list_client_child, null);
                childClientHolder = initClientComponents(convertView);
                convertView.setTag(childClientHolder);
            } else {
                childClientHolder = (ChildClientHolder) convertView.getTag();
            }

            initClientViewData(childClientHolder, mealTask);
            initViewListeners(convertView, mealTask, groupPosition, childPosition, childClientHolder, childExpertHolder);
            // The row whose meal task id equals the selection is highlighted only while editing.
            // Otherwise the normal selector is set again, so a recycled row does not keep an old
            // highlight.
            if (editFlag && selectMealTaskId.equals(getChildId(groupPosition, childPosition))) {
                initAnimation(convertView);
            } else {
                convertView.setBackgroundResource(R.drawable.section_selector_child);
            }
        } else {
            // The same holder-type check as the client branch, mirrored for the expert layout.
            if (convertView == null || (convertView.getTag() != null && convertView.getTag() instanceof ChildClientHolder)) {
                convertView = View.inflate(activity, R.layout.section_nutrition_exp_list_expert_child, null);
                childExpertHolder = initExpertComponents(convertView);
                convertView.setTag(childExpertHolder);
            } else {
                childExpertHolder = (ChildExpertHolder) convertView.getTag();
            }
            initExpertViewData(childExpertHolder, mealTask);
            initExpertViewListeners(childExpertHolder, convertView, mealTask);
            initViewListeners(convertView, mealTask, groupPosition, childPosition, childClientHolder, childExpertHolder);
            if (editFlag && selectMealTaskId.equals(getChildId(groupPosition, childPosition))) {
                initAnimation(convertView);
            } else {
                convertView.setBackgroundResource(R.drawable.section_selector_child);
            }
        }
        return convertView;
    }

    private void initClientViewData(ChildClientHolder childHolder, MealTaskE mealTask) {
        // The title and its color are set only when the food has a name. The task color is a color
        // resource id, resolved through the activity's resources.
        if (mealTask.getFood() != null && mealTask.getFood().getName() != null) {
            childHolder.childTitle.setText(mealTask.getFood().getName().trim());
            if (mealTask.getColor() != null) {
                childHolder.childTitle.setTextColor(activity.getResources().getColor(mealTask.getColor().intValue()));
            }
        }

        if (mealTask.getAmount() != null) {
            String amount = mealTask.getAmount().toString();
            // Drops a trailing .0 so whole amounts read as integers. For example, 150.0 becomes
            // 150, while 2.5 stays 2.5.
            if (amount.endsWith(".0")) {
                amount = amount.replace(".0", "");
            }
            childHolder.amountTitle.setVisibility(View.VISIBLE);
            childHolder.amountTitle.setText(amount);

            // The unit is shown only together with an amount, and only when the food has a unit.
            if (mealTask.getFood() != null && mealTask.getFood().getUnit() != null) {
                childHolder.unitTitle.setVisibility(View.VISIBLE);
                childHolder.unitTitle.setText(mealTask.getFood().getUnit().getUnitValue());
            } else {
                childHolder.unitTitle.setVisibility(View.GONE);
            }
        } else {
            childHolder.amountTitle.setVisibility(View.GONE);
            childHolder.unitTitle.setVisibility(View.GONE);
        }
    }

    private ChildClientHolder initClientComponents(View convertView) {
        ChildClientHolder childHolder = new ChildClientHolder();
        childHolder.childTitle = (TextView) convertView.findViewById(R.id.title);
        childHolder.unitTitle = (TextView) convertView.findViewById(R.id.unit_title);
        childHolder.amountTitle = (TextView) convertView.findViewById(R.id.amount_title);

        return childHolder;
    }

    /**
     * The edit flag is read at click time, not bind time. Outside edit mode the tap goes to
     * clickCallback. In edit mode only Client tasks, or any task when there is no expert, can be
     * selected. Tapping the selected row clears both selection fields, and tapping another row
     * moves the selection, so at most one task is selected.
     */
    private void initViewListeners(View convertView, final MealTaskE mealTask, final int groupPosition, final int childPosition,
                                   final ChildClientHolder child, final ChildExpertHolder childExpert) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean editFlag = HPModel.getInstance().getEditFlag();
                if (!editFlag) {
                    if (clickCallback != null) {
                        clickCallback.run(mealTask);
                    }
                } else {
                    if (mealTask.getReflectionType() == ReflectionType.Client || !HPModel.getInstance().isHaveExpert()) {
                        if (selectMealTaskId.equals(getChildId(groupPosition, childPosition))) {
                            selectMealTaskId = -1L;
                            selectedMealTask = null;
                        } else {
                            selectMealTaskId = getChildId(groupPosition, childPosition);
                            selectedMealTask = mealTask;
                        }
                        // Rebinds the rows so getChildView clears the old highlight and paints the
                        // new one.
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void initExpertViewListeners(final ChildExpertHolder childHolder, View convertView, final MealTaskE mealTask) {
        childHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chCheckedCallback != null) {
                    // The task's executed flag is flipped on the task itself, and only when a
                    // callback is set. The changed task is then passed to the callback.
                    mealTask.setExecuted(!mealTask.getExecuted());
                    chCheckedCallback.run(mealTask);
                }
            }
        });
    }

    private void initExpertViewData(ChildExpertHolder childHolder, MealTaskE mealTask) {
        if (mealTask.getFood() != null && mealTask.getFood().getName() != null) {
            childHolder.childTitle.setText(mealTask.getFood().getName().trim());
            if (mealTask.getColor() != null) {
                childHolder.childTitle.setTextColor(activity.getResources().getColor(mealTask.getColor().intValue()));
            }
        }

        if (mealTask.getAmount() != null) {
            String amount = mealTask.getAmount().toString();
            // Same trailing .0 trimming as the client layout: 80.0 is shown as 80.
            if (amount.endsWith(".0")) {
                amount = amount.replace(".0", "");
            }
            childHolder.amountTitle.setVisibility(View.VISIBLE);
            childHolder.amountTitle.setText(amount);

            if (mealTask.getFood() != null && mealTask.getFood().getUnit() != null) {
                childHolder.unitTitle.setVisibility(View.VISIBLE);
                childHolder.unitTitle.setText(mealTask.getFood().getUnit().getUnitValue());
            } else {
                childHolder.unitTitle.setVisibility(View.GONE);
            }
        } else {
            childHolder.amountTitle.setVisibility(View.GONE);
            childHolder.unitTitle.setVisibility(View.GONE);
        }

        // The check box is enabled only when the model's current date is not after this moment. A
        // date one day after now gives enable false, so tasks of a future day cannot be marked.
        Date currentDate = HPModel.getInstance().getCurrentDate();
        boolean enable = !currentDate.after(new Date());

        childHolder.checkBox.setEnabled(enable);
        // The checked state comes from the task on every bind, overriding whatever a recycled view
        // showed.
        childHolder.checkBox.setChecked(mealTask.getExecuted());
    }

    private ChildExpertHolder initExpertComponents(View view) {
        ChildExpertHolder childHolder = new ChildExpertHolder();
        childHolder.childTitle = (TextView) view.findViewById(R.id.title);
        childHolder.unitTitle = (TextView) view.findViewById(R.id.unit_title);
        childHolder.amountTitle = (TextView) view.findViewById(R.id.amount_title);
        childHolder.checkBox = (CheckBox) view.findViewById(R.id.check_box);

        return childHolder;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With no groups it returns 0 without indexing the list.
        return nutritions != null && nutritions.size() > 0 ? nutritions.get(groupPosition).getMealTaskItemList().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return nutritions.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return nutritions.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are plain positions, while child ids come from meal task ids.
        return groupPosition;
    }

    /**
     * Starts from green and switches to blue_mixed at the first item whose task is not executed
     * and that is not a comment item. Comment items never affect the color, and a group with no
     * items stays green.
     */
    public int getTextColorForGroup(int groupPosition) {
        int result = R.color.green;
        List<MealTaskItem> childs = nutritions.get(groupPosition).getMealTaskItemList();
        for (MealTaskItem mealTaskItem : childs) {
            if (!mealTaskItem.getMealTask().getExecuted() && !mealTaskItem.IsComment()) {
                result = R.color.blue_mixed;
                break;
            }
        }
        return result;
    }

    private String getMealName(int groupPosition) {
        return nutritions.get(groupPosition).getMeal().getName();
    }

    private String getMealDetails(int groupPosition) {
        return nutritions.get(groupPosition).getMeal().getDetails();
    }

    private MealE getMeal(int groupPosition) {
        return nutritions.get(groupPosition).getMeal();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return nutritions.get(groupPosition).getMealTaskItemList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The meal task's id serves as the child id. The selection logic compares it with
        // selectMealTaskId, boxing it to Long for equals.
        return nutritions.get(groupPosition).getMealTaskItemList().get(childPosition).getMealTask().getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Expansion state is stored on the Nutritions object, so it travels with the data that setData
     * replaces.
     */
    public boolean isGroupExpand(int groupPosition) {
        return nutritions.get(groupPosition).getIsGroupExpand();
    }

    public void setIsGroupExpand(int groupPosition, boolean flag) {
        nutritions.get(groupPosition).setIsGroupExpand(flag);
    }

    public void setClickCallback(SCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setChCheckedCallback(SCallback chCheckedCallback) {
        this.chCheckedCallback = chCheckedCallback;
    }

    public void setCommentCallback(SCallback commentCallback) {
        this.commentCallback = commentCallback;
    }

    /**
     * Changes only the id; it does not touch selectedMealTask or trigger a redraw.
     */
    public void setSelectMealTaskId(Long selectMealTaskId) {
        this.selectMealTaskId = selectMealTaskId;
    }

    public Long getSelectMealTaskId() {
        return selectMealTaskId;
    }

    public MealTaskE getSelectedMealTask() {
        return selectedMealTask;
    }

    public void setSelectedMealTask(MealTaskE selectedMealTask) {
        this.selectedMealTask = selectedMealTask;
    }

    /**
     * The selection highlight is a plain background color.
     */
    private void initAnimation(View convertView) {
        convertView.setBackgroundResource(android.R.color.holo_blue_light);
    }

    /**
     * Caches the group views found once at inflation; it is stored as the view's tag.
     */
    private static class GroupHolder {
        TextView groupTitle;
        ImageView checkMark;
        TextView details;
        LinearLayout comment;
        Drawable commentBackground;
    }

    private static class ChildClientHolder {
        TextView childTitle;
        TextView unitTitle;
        TextView amountTitle;
    }

    /**
     * Same fields as the client holder plus the check box. The holder class itself tells
     * getChildView which layout a recycled view was built from.
     */
    private static class ChildExpertHolder {
        TextView childTitle;
        TextView unitTitle;
        TextView amountTitle;
        CheckBox checkBox;
    }
}
