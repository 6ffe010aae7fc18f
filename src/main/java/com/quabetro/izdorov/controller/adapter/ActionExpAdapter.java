/*
 * Binds a list of UserActions to an expandable list, with each entry's action category as a group
 * and its UserActionE items as children. A group row turns green with a check mark once all of its
 * children are executed. A child gets the layout with an execution CheckBox when it is reflected
 * as Expert, or as Client while no expert is assigned, and a plain layout otherwise. Outside edit
 * mode, row clicks go to clickCallback; in edit mode they toggle a single selection tracked by id.
 * Checkbox clicks flip the executed flag and go to chCheckedCallback.
 */
package com.quabetro.izdorov.controller.adapter;

import android.app.Activity;
import android.view.MotionEvent;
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
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActions;
import com.quabetro.izdorov.model.enums.ReflectionType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * адаптер для подгрузки данных о назначениях в ELV
 */
public class ActionExpAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    /**
     * Group and child positions index straight into this list, so every position passed in must be
     * valid for its current contents.
     */
    private List<UserActions> userActions = new ArrayList<>();

    /**
     * Holds -1 when nothing is selected. It is compared with equals against the boxed child id, so
     * the ids match by value.
     */
    private Long selectUserActionId = -1L;
    private UserActionE selectedUserAction;

    /**
     * Both callbacks are optional. With clickCallback unset, row clicks outside edit mode do
     * nothing. With chCheckedCallback unset, a checkbox click leaves the entity's executed flag
     * unchanged.
     */
    private SCallback clickCallback;
    private SCallback chCheckedCallback;

    /**
     * The field then refers to the caller's list itself, so later setData calls clear and refill
     * that same list. The data must not be null, because getGroupCount and setData call methods on
     * it.
     */
    public ActionExpAdapter(final Activity activity, List<UserActions> data) {
        this.activity = activity;
        userActions = data;
    }

    /**
     * Replaces the contents in place instead of swapping the reference; a null argument leaves the
     * adapter empty.
     */
    public void setData(List<UserActions> actions) {
        userActions.clear();
        if (actions != null) {
            userActions.addAll(actions);
        }
        notifyDataSetChanged();
    }

    /**
     * Reuses the row and its GroupHolder when the list hands back a recycled view, so findViewById
     * runs only once per inflated row while the data is rebound on every call.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.section_exp_group, null);
            holder = initGroupComponents(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        initGroupData(groupPosition, holder);
        return convertView;
    }

    private GroupHolder initGroupComponents(View convertView) {
        GroupHolder holder = new GroupHolder();
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.checkMark = (ImageView) convertView.findViewById(R.id.image);
        return holder;
    }

    /**
     * The check mark shows only for green, which getTextColorForGroup returns when no child is
     * left unexecuted.
     */
    private void initGroupData(int groupPosition, GroupHolder holder) {
        int textColor = getTextColorForGroup(groupPosition);
        holder.checkMark.setBackgroundResource(R.drawable.ic_checkmark);
        if (textColor == R.color.green) {
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.checkMark.setVisibility(View.GONE);
        }
        holder.title.setTextColor(activity.getResources().getColor(textColor));
        ActionCategoryE actionCategory = (ActionCategoryE) getGroup(groupPosition);
        holder.title.setText(actionCategory.getName().trim());
    }

    /**
     * The layout is picked for each child from its reflection type and from whether an expert is
     * assigned. A recycled view is reused only when its tag holds the holder type that layout
     * needs; a view tagged with the other holder is replaced by a freshly inflated one.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        UserActionE userAction = getChild(groupPosition, childPosition);
        boolean editFlag = HPModel.getInstance().getEditFlag();
        boolean isHaveExpert = HPModel.getInstance().isHaveExpert();
        ChildClientHolder holderClient = null;
        ChildExpertHolder holderExpert = null;

        // For example, an Expert action always takes this branch. A Client action takes it only
        // when isHaveExpert is false; with an expert assigned it falls to the client layout below.
        if (userAction.getReflectionType() == ReflectionType.Expert || (userAction.getReflectionType() == ReflectionType.Client && !isHaveExpert)) {
            if (convertView == null || (convertView.getTag() != null && (convertView.getTag() instanceof ChildClientHolder))) {
                convertView = View.inflate(activity, R.layout.section_action_exp_list_expert_child, null);
                holderExpert = initExpertComponents(convertView);
                convertView.setTag(holderExpert);
            } else {
                holderExpert = (ChildExpertHolder) convertView.getTag();
            }
            initExpertViewData(holderExpert, userAction);
            initExpertViewListeners(holderExpert, convertView, userAction);
            //init common listeners
            initViewListeners(convertView, userAction, groupPosition, childPosition, holderClient, holderExpert);
            //set selection if it's need
            if (editFlag && selectUserActionId.equals(getChildId(groupPosition, childPosition))) {
                // The highlight needs both edit mode and a matching id, so a stored selection
                // stays hidden while edit mode is off. The else branch resets the background so
                // that a recycled row does not keep an earlier highlight.
                initAnimation(convertView);
            } else {
                convertView.setBackgroundResource(R.drawable.section_selector_child);
            }
        } else {
            // Reached for Client actions while an expert is assigned, and for any other reflection
            // type. The client layout has no CheckBox, so the executed state is neither shown nor
            // editable here.
            if (convertView == null || (convertView.getTag() != null && (convertView.getTag() instanceof ChildExpertHolder))) {
                convertView = View.inflate(activity, R.layout.section_action_exp_list_client_child, null);
                holderClient = initClientComponents(convertView);
                convertView.setTag(holderClient);
            } else {
                holderClient = (ChildClientHolder) convertView.getTag();
            }
            initClientViewData(holderClient, userAction);
            //init common listeners
            initViewListeners(convertView, userAction, groupPosition, childPosition, holderClient, holderExpert);
            //set selection if it's need
            if (editFlag && selectUserActionId.equals(getChildId(groupPosition, childPosition))) {
                initAnimation(convertView);
            } else {
                convertView.setBackgroundResource(R.drawable.section_selector_child);
            }
        }
        return convertView;
    }

    /**
     * An empty backing list gives 0 for any position; otherwise groupPosition must be in range.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return (userActions != null && userActions.size() > 0 ? userActions.get(groupPosition).getUserActionList().size() : 0);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return userActions.get(groupPosition).getActionCategoryE();
    }

    @Override
    public int getGroupCount() {
        return userActions.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return userActions.get(groupPosition).getActionCategoryE().getId();
    }

    public boolean isGroupExpand(int groupPosition) {
        return userActions.get(groupPosition).getIsGroupExpand();
    }

    public void setIsGroupExpand(int groupPosition, boolean flag) {
        userActions.get(groupPosition).setIsGroupExpand(flag);
    }

    /**
     * Starts at green and switches to blue_mixed on the first unexecuted child, so a group with no
     * children counts as green. For example, children executed true and then false give
     * blue_mixed.
     */
    public int getTextColorForGroup(int groupPosition) {
        int iTextColor = R.color.green;
        List<UserActionE> childs = userActions.get(groupPosition).getUserActionList();
        for (UserActionE _ua : childs) {
            if (!_ua.getExecuted()) {
                iTextColor = R.color.blue_mixed;
                break;
            }
        }
        return iTextColor;
    }

    @Override
    public UserActionE getChild(int groupPosition, int childPosition) {
        return userActions.get(groupPosition).getUserActionList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return userActions.get(groupPosition).getUserActionList().get(childPosition).getId();
    }

    public String getCategoryName(int groupPosition) {
        return userActions.get(groupPosition).getActionCategoryE().getName();
    }


    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public SCallback getClickCallback() {
        return clickCallback;
    }

    public void setClickCallback(SCallback callback) {
        this.clickCallback = callback;
    }

    public SCallback getChCheckedCallback() {
        return chCheckedCallback;
    }

    public void setChCheckedCallback(SCallback callback) {
        this.chCheckedCallback = callback;
    }

    /**
     * инициализирует элементы Item`а для дочерних view для специалиста
     *
     * @param convertView
     * @return
     */
    private ChildExpertHolder initExpertComponents(View convertView) {
        ChildExpertHolder holder = new ChildExpertHolder();
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
        holder.arrow = (LinearLayout) convertView.findViewById(R.id.arrow);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
        return holder;
    }

    /**
     * инициализирует элементы Item`а для дочерних view для пользователя
     *
     * @param convertView
     * @return ChildClientHolder
     */
    private ChildClientHolder initClientComponents(View convertView) {
        ChildClientHolder holder = new ChildClientHolder();
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
        holder.arrow = (LinearLayout) convertView.findViewById(R.id.arrow);
        return holder;
    }

    /**
     * вставляет данные для дочерних view для специалиста
     */
    private void initExpertViewData(ChildExpertHolder holder, UserActionE userAction) {

        holder.title.setText(userAction.getAction().getName().trim());
        holder.checkBox.setChecked(userAction.getExecuted());
        // The subtitle names the action's own category only when that category has a parent; for a
        // top-level category it is hidden.
        if (userAction.getAction().getCategory().getParentCategory() != null) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(userAction.getAction().getCategory().getName());
        } else {
            holder.subTitle.setVisibility(View.GONE);
        }
        // The box can be toggled only when the model's current date is not after the present
        // moment, so on a future day it is shown but disabled.
        holder.checkBox.setEnabled(!HPModel.getInstance().getCurrentDate().after(new Date()));
    }

    /**
     * вставляет данные для дочерних view для пользователя
     */
    private void initClientViewData(ChildClientHolder holder, UserActionE userAction) {
        holder.title.setText(userAction.getAction().getName().trim());
        if (userAction.getAction().getCategory().getParentCategory() != null) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(userAction.getAction().getCategory().getName());
        } else {
            holder.subTitle.setVisibility(View.GONE);
        }
    }

    private void initExpertViewListeners(ChildExpertHolder holder, View v, final UserActionE userAction) {
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped on the entity in place before the callback runs, so the
                // callback receives the action already toggled.
                if (chCheckedCallback != null) {
                    userAction.setExecuted(!userAction.getExecuted());
                    chCheckedCallback.run(userAction);
                }
            }
        });
    }

    /**
     * инициализируем общие для обоих View обьекты
     *
     * @param v            - view для инициализации (Expert|Client)
     * @param userAction   - обьект назначения
     * @param groupPos     - индекс группы
     * @param childPos     - индекс child у группы в userActions
     * @param holderClient - обьект ChildClientHolder
     * @param holderExpert - обьект ChildExpertHolder
     */
    private void initViewListeners(View v, final UserActionE userAction, final int groupPos, final int childPos, final ChildClientHolder holderClient, final ChildExpertHolder holderExpert) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean editFlag = HPModel.getInstance().getEditFlag();
                if (!editFlag) {
                    if (clickCallback != null) {
                        clickCallback.run(userAction);
                    }
                } else {
                    // Only Client actions, or any action while no expert is assigned, can be
                    // selected. Tapping the selected row clears the selection, and tapping another
                    // row moves it there, replacing both the id and selectedUserAction.
                    if (userAction.getReflectionType() == ReflectionType.Client || (!HPModel.getInstance().isHaveExpert())) {
                        if (selectUserActionId.equals(getChildId(groupPos, childPos))) {
                            selectUserActionId = -1L;
                            selectedUserAction = null;
                        } else {
                            selectUserActionId = getChildId(groupPos, childPos);
                            selectedUserAction = userAction;
                        }
                        // Redraws every row so that getChildView removes the old highlight and
                        // applies the new one.
                        notifyDataSetChanged();
                    }
                }
            }
        });
        // Presses the arrow of whichever holder this row has, since getChildView passes exactly
        // one of the two as non-null. Returning false lets the touch continue, so the click
        // listener still fires.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (holderClient != null) {
                    holderClient.arrow.setPressed(true);
                } else {
                    holderExpert.arrow.setPressed(true);
                }
                return false;
            }
        });
    }

    /**
     * активирует анимирование выбранного item`a
     */
    private void initAnimation(View v) {
        // Sets a static highlight background; nothing is animated.
        v.setBackgroundResource(android.R.color.holo_blue_light);
    }

    /**
     * Changes only the id, not selectedUserAction, and does not redraw, so the highlight changes
     * only on the next notifyDataSetChanged.
     */
    public void setSelecteUserActionId(Long userActionId) {
        this.selectUserActionId = userActionId;
    }

    public Long getSelectUserActionId() {
        return selectUserActionId;
    }

    public UserActionE getSelectedUserAction() {
        return selectedUserAction;
    }

    /**
     * The holders cache a row's child views in its tag, and getChildView tells the two child
     * layouts apart by which holder class that tag holds.
     */
    private static class GroupHolder {
        TextView title;
        ImageView checkMark;
    }

    private static class ChildClientHolder {
        TextView title;
        TextView subTitle;
        LinearLayout arrow;
    }

    private static class ChildExpertHolder {
        TextView title;
        TextView subTitle;
        LinearLayout arrow;
        CheckBox checkBox;
    }
}
