/*
 * Binds a list of Medicaments groups to an expandable list, where each group row shows its
 * day-time name and each child row shows one MedicamentEntryE. A group row turns dark blue and
 * shows a check mark once every entry in it is executed. A child row uses the expert layout (with
 * a checkbox) for expert entries, and for client entries when HPModel reports no expert; other
 * rows use the client layout. HPModel's edit flag decides whether a row click goes to the click
 * callback or toggles the highlighted selection kept in selectMedicamentEntryId and
 * selectedMedicamentEntry. Call setData to fill the adapter.
 */
package com.quabetro.izdorov.controller.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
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
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.Medicaments;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentUnitLocE;
import com.quabetro.izdorov.model.enums.MedicamentUnitType;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentUnitLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MedicationExpAdapter extends BaseExpandableListAdapter{
    /**
     * Callbacks are supplied by the owner and may be null. The checkbox and row-click listeners
     * check for null and ignore the event when no callback is set.
     */
    private SCallback clickCallback, chCheckedCallback, deleteCallback;
    private Activity activity;
    /**
     * Holds the entry picked by a row click in edit mode. It is kept in step with
     * selectMedicamentEntryId and reset to null when that id goes back to -1.
     */
    private MedicamentEntryE selectedMedicamentEntry;
    private List<Medicaments> medicaments = new ArrayList<Medicaments>();
    /**
     * Id of the highlighted entry, where -1 means none. It is compared with getChildId through
     * Long.equals, so the long result is boxed first and values are compared, not references.
     */
    private Long selectMedicamentEntryId = Long.valueOf(-1);

    public MedicationExpAdapter(Activity activity){
        this.activity = activity;
    }

    /**
     * Copies the given groups into the adapter's own list, so later changes to the caller's list
     * are not seen here. Passing null clears the adapter. The notify call makes every visible row
     * redraw.
     */
    public void setData(List<Medicaments> medicaments) {
        this.medicaments.clear();
        if (medicaments != null){
            this.medicaments.addAll(medicaments);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;

        // View-holder pattern: a new group view is inflated once and its holder is stored in the
        // tag, so a recycled view skips the findViewById lookups.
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

    private GroupHolder initGroupComponents(View convertView) {
        GroupHolder groupHolder = new GroupHolder();

        groupHolder.title = (TextView) convertView.findViewById(R.id.title);
        groupHolder.checkMark = (ImageView) convertView.findViewById(R.id.image);
        groupHolder.section = (LinearLayout) convertView.findViewById(R.id.section);

        return groupHolder;
    }

    private void initGroupData(int groupPosition, GroupHolder groupHolder ) {
        int textColorId;
        // A group counts as checked when all of its entries are executed (see isCheckedGroup). The
        // chosen colour then decides both the check-mark visibility and the background family.
        if (isCheckedGroup(groupPosition)){
            textColorId = R.color.dark_blue_;
        } else {
            textColorId = R.color.blue_mixed;
        }
        groupHolder.checkMark.setBackgroundResource(R.drawable.ic_checkmark_blue);
        if (textColorId == R.color.dark_blue_){
            groupHolder.checkMark.setVisibility(View.VISIBLE);
            // The background also follows the group's stored expand state, picking either the full
            // or the min variant of the blue or gray selector.
            groupHolder.section.setBackgroundResource(medicaments.get(groupPosition).getIsGroupExpand()?R.drawable.selector_group_item_blue:R.drawable.selector_group_item_min_blue);
        } else {
            groupHolder.checkMark.setVisibility(View.GONE);
            groupHolder.section.setBackgroundResource(medicaments.get(groupPosition).getIsGroupExpand()?R.drawable.selector_group_item_gray:R.drawable.selector_group_item_min_gray);
        }
        groupHolder.title.setTextColor(activity.getResources().getColor(textColorId));
        groupHolder.title.setText(getDayTimeName(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // editFlag and isHaveExpert are read from the shared HPModel on every bind, so a change
        // there shows up at the next redraw.
        MedicamentEntryE entry = (MedicamentEntryE) getChild(groupPosition, childPosition);
        boolean editFlag = HPModel.getInstance().getEditFlag();
        boolean isHaveExpert = HPModel.getInstance().isHaveExpert();
        ChildClientHolder clientHolder = null;
        ChildExpertHolder expertHolder = null;
        // Expert entries, and client entries when there is no expert, use the expert layout with a checkbox
        if ((entry.getReflectionType() == ReflectionType.Expert) || ( entry.getReflectionType() == ReflectionType.Client && !isHaveExpert)){
            // A recycled view may have been built with the other layout, and its tag type shows
            // which. A client-layout view is replaced by a fresh expert inflate, so the cast in
            // the else branch only meets expert holders.
            if (convertView == null || (convertView.getTag() != null && convertView.getTag() instanceof ChildClientHolder)){
                convertView = View.inflate(activity, R.layout.section_medicament_exp_list_expert_child, null);
                expertHolder = initExpertComponents(convertView);
                convertView.setTag(expertHolder);
            } else {
                expertHolder = (ChildExpertHolder) convertView.getTag();
            }
            initExpertViewData(expertHolder, entry);
            initExpertViewListeners(expertHolder, convertView, entry);
            // clientHolder is still null on this path, so the touch listener falls back to the
            // expert holder's arrow.
            initViewListeners(convertView, entry, groupPosition, childPosition,clientHolder, expertHolder);
            initExpertViewBackground(expertHolder, groupPosition, childPosition, isLastChild);
            // Restores the background captured at inflate time. This clears any highlight a
            // recycled view carried for another entry before the edit-mode check below decides
            // whether to apply it again.
            convertView.setBackgroundDrawable(expertHolder.defaultBackground);
            // In edit mode the checkbox column is hidden and only the selected entry is
            // highlighted. Outside edit mode the checkbox is shown.
            if (editFlag){
                expertHolder.checkBoxLayout.setVisibility(View.GONE);
                if (selectMedicamentEntryId.equals(getChildId(groupPosition, childPosition))){
                    initAnimation(convertView);

                }
            } else expertHolder.checkBoxLayout.setVisibility(View.VISIBLE);
        } else {
            // Mirror of the expert branch: a recycled expert-layout view is discarded and a client
            // layout is inflated in its place.
            if (convertView == null || (convertView.getTag() != null && convertView.getTag() instanceof ChildExpertHolder)) {
                convertView = View.inflate(activity, R.layout.section_medicament_exp_list_client_child, null);
                clientHolder = initClientComponents(convertView);
                convertView.setTag(clientHolder);
            } else {
                clientHolder = (ChildClientHolder) convertView.getTag();
            }
            initClientViewData(clientHolder, entry);
            initViewListeners(convertView, entry, groupPosition, childPosition,clientHolder, expertHolder);
            // Client rows set their background on every bind, either the highlight for the
            // selected entry or the normal selector, so no stale highlight survives recycling.
            if (editFlag){
                if (selectMedicamentEntryId.equals(getChildId(groupPosition, childPosition))){
                    initAnimation(convertView);
                } else convertView.setBackgroundResource(R.drawable.section_selector_child);
            } else convertView.setBackgroundResource(R.drawable.section_selector_child);
        }
        return convertView;
    }

    /**
     * Shapes the row's section by position. The first child gets the top shape, the last child the
     * bottom shape, and the rest the middle shape. A lone child is at position 0, so it gets the
     * top shape. The delimiter is hidden only under the last child.
     */
    private void initExpertViewBackground(ChildExpertHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        if (childPosition == 0){
            holder.section.setBackgroundResource(R.drawable.selector_child_item_top);
        } else if (isLastChild){
            holder.section.setBackgroundResource(R.drawable.selector_child_item_bottom);
        } else holder.section.setBackgroundResource(R.drawable.selector_child_item_middle);

        holder.delimiter.setVisibility(isLastChild?View.GONE:View.VISIBLE);
    }

    private void initClientViewData(ChildClientHolder holder, MedicamentEntryE entry) {
        if (entry.getLocalizedMedicament() != null && entry.getLocalizedMedicament().getName() != null) {
            holder.title.setText(entry.getLocalizedMedicament().getName().trim());
        }
        if (entry.getAmount() != null){
            String tempAmount = entry.getAmount().toString();
            // Drops a trailing ".0" so whole amounts read as integers. For example, an amount
            // printing as "2.0" shows "2", while "2.5" is left as is.
            if (tempAmount.endsWith(".0")){
                tempAmount = tempAmount.replace(".0", "");
            }
            holder.amountTitle.setText(tempAmount);
        } else holder.amountTitle.setText("");
        if (entry.getTakeType() != null && entry.getTakeType().getValue() != null){
            holder.takeTypeTitle.setText(entry.getTakeType().getValue());
        } else holder.takeTypeTitle.setText("");
        if (entry.getMedicamentUnit() != null){
            try {
                // The unit name is looked up for the locale held in HPModel. On SQLException the
                // stack trace is printed and the unit text is left unchanged.
                MedicamentUnitLocE medicamentUnitLocE = MedicamentUnitLocEDao.getMedicamentUnitLocByUnitAndLocale(
                        entry.getMedicamentUnit(), HPModel.getInstance().getLocaleType());
                holder.unitTitle.setText(medicamentUnitLocE.getName());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else holder.unitTitle.setText("");
        holder.subTitle.setVisibility(View.GONE);
        // The comment icon uses INVISIBLE rather than GONE, so it keeps its space and rows line up
        // whether or not a client comment exists.
        holder.comment.setVisibility(entry.getClientComment() != null && entry.getClientComment().length() > 0?View.VISIBLE:View.INVISIBLE);
    }

    private ChildClientHolder initClientComponents(View convertView) {
        ChildClientHolder tempClientViewHolder = new ChildClientHolder();
        tempClientViewHolder.title = (TextView) convertView.findViewById(R.id.title);
        tempClientViewHolder.unitTitle = (TextView) convertView.findViewById(R.id.unit_title);
        tempClientViewHolder.amountTitle = (TextView) convertView.findViewById(R.id.amount_title);
        tempClientViewHolder.takeTypeTitle = (TextView) convertView.findViewById(R.id.take_type_title);
        tempClientViewHolder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
        tempClientViewHolder.arrow = (LinearLayout) convertView.findViewById(R.id.arrow);
        tempClientViewHolder.comment = (ImageView) convertView.findViewById(R.id.comment_image);
        tempClientViewHolder.basket = (ImageView) convertView.findViewById(R.id.basket_image);

        return tempClientViewHolder;
    }

    private void initExpertViewListeners(final ChildExpertHolder holder, View convertView, final MedicamentEntryE entry) {
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the entry's executed flag in memory and hands the entry to the callback.
                // With no callback set, the click leaves the entry as it was, and the next bind
                // sets the checkbox back from getExecuted.
                if (chCheckedCallback != null){
                    entry.setExecuted(!entry.getExecuted());
                    chCheckedCallback.run(entry);
                }
            }
        });
    }

    private void initExpertViewData(ChildExpertHolder holder, MedicamentEntryE entry) {
        if (entry.getLocalizedMedicament() != null && entry.getLocalizedMedicament().getName() != null) {
            holder.title.setText(entry.getLocalizedMedicament().getName().trim());
        }
        if (entry.getAmount() != null){
            String tempAmount = entry.getAmount().toString();
            if (tempAmount.endsWith(".0")){
                tempAmount = tempAmount.replace(".0", "");
            }
            holder.amountTitle.setText(tempAmount);
        } else holder.amountTitle.setText("");
        if (entry.getTakeType() != null && entry.getTakeType().getValue() != null){
            holder.takeTypeTitle.setText(entry.getTakeType().getValue());
        } else holder.takeTypeTitle.setText("");
        // With a unit, the type icon is set when a type exists and the unit name is shown. Without
        // a unit, the unit text is cleared and removed from the layout.
        if (entry.getMedicamentUnit() != null){
            if (entry.getMedicamentUnit().getType() != null ){
                holder.unitTypeImage.setBackgroundResource(MedicamentUnitType.getImageByType(entry.getMedicamentUnit().getType()));
            }
            try {
                MedicamentUnitLocE medicamentUnitLocE = MedicamentUnitLocEDao.getMedicamentUnitLocByUnitAndLocale(
                        entry.getMedicamentUnit(), HPModel.getInstance().getLocaleType());
                holder.unitTitle.setText(medicamentUnitLocE.getName());
                holder.unitTitle.setVisibility(View.VISIBLE);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            holder.unitTitle.setText("");
            holder.unitTitle.setVisibility(View.GONE);
        }
        holder.subTitle.setVisibility(View.GONE);
        // The checkbox mirrors the stored executed flag. It is enabled only when HPModel's current
        // date is not after now, so entries for a later day cannot be ticked.
        holder.checkBox.setChecked(entry.getExecuted());
        holder.checkBox.setEnabled(!HPModel.getInstance().getCurrentDate().after(new Date()));
        // Expert rows show the comment icon for the expert comment, while client rows use the
        // client comment.
        holder.comment.setVisibility(entry.getExpertComment() != null && entry.getExpertComment().length() > 0?View.VISIBLE:View.INVISIBLE);
        // The basket icon shows whether the medicament is contained in the store. It is updated
        // only when both the localized medicament and its medicament are present.
        if (entry.getLocalizedMedicament() != null && entry.getLocalizedMedicament().getMedicament() != null){
            MedicamentE medicamentE =  entry.getLocalizedMedicament().getMedicament();
            holder.basket.setVisibility(medicamentE.getIsContainsInStore()?View.VISIBLE:View.GONE);
        }

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return medicaments.get(groupPosition).getMedicamentEntryList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the entry's own id, and edit-mode selection is compared against this id.
        return medicaments.get(groupPosition).getMedicamentEntryList().get(childPosition).getId();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when there are no groups; otherwise it returns the size of the given group's
        // entry list.
        return medicaments != null && medicaments.size() > 0  ? medicaments.get(groupPosition).getMedicamentEntryList().size():0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return medicaments.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return medicaments.size();
    }

    public String getDayTimeName(int groupPosition){
        return medicaments.get(groupPosition).getDayTime();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is simply the group position.
        return groupPosition;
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
     * Returns true only when every entry is executed; an empty entry list also yields true. The
     * loop stops at the first entry that is not executed.
     */
    public boolean isCheckedGroup(int groupPosition){
        boolean isChecked = true;
        List<MedicamentEntryE> children = medicaments.get(groupPosition).getMedicamentEntryList();
        for (MedicamentEntryE child : children) {
            if (!child.getExecuted()){
                isChecked = false;
                break;
            }
        }
        return isChecked;
    }

    public boolean isGroupExpand(int groupPosition){
        return medicaments.get(groupPosition).getIsGroupExpand();
    }

    /**
     * Stores the expand state on the group object itself, where initGroupData reads it to pick the
     * background. The view changes only at the next redraw.
     */
    public void setIsGroupExpand(int groupPosition, boolean expand){
        medicaments.get(groupPosition).setIsGroupExpand(expand);
    }

    public SCallback getClickCallback() {
        return clickCallback;
    }

    public void setClickCallback(SCallback clickCallback) {
        this.clickCallback = clickCallback;
    }



    public SCallback getChCheckedCallback() {
        return chCheckedCallback;
    }

    public void setChCheckedCallback(SCallback chCheckedCallback) {
        this.chCheckedCallback = chCheckedCallback;
    }

    public SCallback getDeleteCallback() {
        return deleteCallback;
    }

    public void setDeleteCallback(SCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    /**
     * Holds cached child views for the expert layout. defaultBackground keeps the row background
     * as inflated, so getChildView can restore it on each bind.
     */
    private static class ChildExpertHolder{
        TextView title, amountTitle;
        TextView takeTypeTitle;
        TextView subTitle;
        TextView unitTitle;

        LinearLayout arrow;
        LinearLayout section;
        LinearLayout delimiter;
        LinearLayout checkBoxLayout;
        CheckBox checkBox;
        ImageView comment, basket, unitTypeImage;
        Drawable defaultBackground;



    }

    private static class GroupHolder{
        TextView title;
        LinearLayout section;
        ImageView checkMark;
    }

    /**
     * Holder for the client layout, which has no checkbox, section, delimiter or unit-type image.
     */
    private static class ChildClientHolder{
        TextView title, amountTitle;
        TextView takeTypeTitle;
        TextView subTitle;
        TextView unitTitle;

        LinearLayout arrow;
        ImageView comment, basket;
    }

    private ChildExpertHolder initExpertComponents(View convertView) {
        ChildExpertHolder tempExpViewHolder = new ChildExpertHolder();
        tempExpViewHolder.title = (TextView) convertView.findViewById(R.id.title);
        tempExpViewHolder.unitTitle = (TextView) convertView.findViewById(R.id.unit_title);
        tempExpViewHolder.amountTitle = (TextView) convertView.findViewById(R.id.amount_title);
        tempExpViewHolder.takeTypeTitle = (TextView) convertView.findViewById(R.id.take_type_title);
        tempExpViewHolder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
        tempExpViewHolder.arrow = (LinearLayout) convertView.findViewById(R.id.arrow);
        tempExpViewHolder.section = (LinearLayout) convertView.findViewById(R.id.section);
        tempExpViewHolder.delimiter= (LinearLayout) convertView.findViewById(R.id.delimiter);
        tempExpViewHolder.checkBoxLayout= (LinearLayout) convertView.findViewById(R.id.check_box_layout);
        tempExpViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
        tempExpViewHolder.comment = (ImageView) convertView.findViewById(R.id.comment_image);
        tempExpViewHolder.basket = (ImageView) convertView.findViewById(R.id.basket_image);
        tempExpViewHolder.unitTypeImage = (ImageView) convertView.findViewById(R.id.unit_type_image);
        // Read right after inflating and before any background call, so it is the layout's own
        // background.
        tempExpViewHolder.defaultBackground = convertView.getBackground();
        return tempExpViewHolder;
    }

    /**
     * Outside edit mode, a click passes the entry to clickCallback. In edit mode, client entries
     * (or any entry when there is no expert) toggle the selection: clicking the selected row
     * resets it to -1, clicking another row moves it there, and notifyDataSetChanged redraws so
     * the highlight follows.
     */
    private void initViewListeners(final View convertView, final MedicamentEntryE entry, final int groupPosition, final int childPosition,
                                   final ChildClientHolder clientHolder, final ChildExpertHolder expertHolder) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean editFlag = HPModel.getInstance().getEditFlag();
                if (!editFlag){
                    if (clickCallback != null) {
                        clickCallback.run(entry);
                    }
                } else {
                    // While an expert exists, expert entries cannot be selected in edit mode.
                    if (entry.getReflectionType() == ReflectionType.Client || !HPModel.getInstance().isHaveExpert()){
                        if (selectMedicamentEntryId.equals(getChildId(groupPosition, childPosition))){
                            selectMedicamentEntryId = Long.valueOf(-1);
                            selectedMedicamentEntry = null;
                        } else {
                            selectMedicamentEntryId = getChildId(groupPosition, childPosition);
                            selectedMedicamentEntry = entry;
                        }
                        notifyDataSetChanged();
                    }

                }

            }
        });

        // Any touch presses the arrow of whichever holder is present. Returning false leaves the
        // event unconsumed, so the click listener still fires.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (clientHolder != null){
                    clientHolder.arrow.setPressed(true);
                } else {
                    expertHolder.arrow.setPressed(true);
                }
                return false;
            }
        });
    }

    /**
     * Sets the highlighted id from outside, with -1 for none. selectedMedicamentEntry is not
     * changed and no redraw is triggered here.
     */
    public void setSelectMedicamentEntryId(Long medicamentEntryId){
        this.selectMedicamentEntryId = medicamentEntryId;
    }

    /**
     * The highlight is a plain background colour taken from the platform's holo blue.
     */
    private void initAnimation(View convertView) {
        convertView.setBackgroundResource(android.R.color.holo_blue_light);
    }

    public Long getSelectedMedicamentEntryId() {
        return selectMedicamentEntryId;
    }

    /**
     * Returns the entry chosen by the last edit-mode click, or null when nothing has been chosen
     * or it was deselected.
     */
    public MedicamentEntryE getSelectedMedicamentEntry() {
        return selectedMedicamentEntry;
    }

}
