/*
 * One tab in a tab bar owned by a TabFragment: it shows a module's name and icon, plus up to three
 * badges for the 'more' module. It also acts as a drop target for dragged module sections. Its
 * module id is -1 until setData assigns one, and it drives the tab's text, images, selected look
 * and sort order in compareTo. On a drop the tab passes the dragged id to the container's
 * assignModuleForTab, and when the drag ends it restores its background and selection look.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.fragment.complex.TabFragment;
import com.quabetro.izdorov.utils.ModuleUtils;

public class TabSection extends Section implements View.OnDragListener, Comparable<TabSection> {

    private TextView textView;

    private ImageView imageView;

    private LinearLayout ll;

    public Long moduleId;

    private Boolean isSelected;

    private TextView badge1;

    private TextView badge2;

    private TextView badge3;

    TabFragment container;

    public TabSection(TabFragment container, Context context, SCallback clickAction, SCallback longClickAction,
            SCallback dataUpdated) {
        super(context);
        this.container = container;

        // Weight 1 lets the tab share the parent LinearLayout's spare space with its siblings.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        setLayoutParams(params);

        // -1 marks a tab without a module; setData treats any id of zero or less the same way and
        // hides the badges.
        moduleId = -1L;
        initSection(clickAction, longClickAction, dataUpdated);
    }

    @Override
    public void initDefaultLayout() {
        inflateXml(R.layout.tab_one_layout);

        textView = (TextView) findViewById(R.id.text);
        imageView = (ImageView) findViewById(R.id.image);
        badge1 = (TextView) findViewById(R.id.text_badge_1);
        badge2 = (TextView) findViewById(R.id.text_badge_2);
        badge3 = (TextView) findViewById(R.id.text_badge_3);
        ll = (LinearLayout) findViewById(R.id.back);
    }

    public void select(Boolean isSelected) {
        this.isSelected = isSelected;

        if (!moduleId.equals(Constants.MODULE_MEDICATIONS) || !moduleId.equals(Constants.MODULE_SELF_MEASUREMENT)) {
            // A selected tab gets the highlight background and the module's active icon; otherwise
            // the background is cleared and the inactive icon is shown.
            if (isSelected) {
                ll.setBackgroundResource(R.drawable.mb_selected_bg);
                imageView.setImageResource(ModuleUtils.getModuleActiveImageID(moduleId));
            } else {
                ll.setBackgroundDrawable(null);
                imageView.setImageResource(ModuleUtils.getModuleInactiveImageID(moduleId));
            }
        }
    }

    public Long getData() {
        return new Long(moduleId);
    }

    public void setData(Object moduleId) {
        this.moduleId = (Long) moduleId;
        // For a valid id, the text and inactive icon come from the module; only the 'more' module
        // shows badges 1 and 2, and badge 3 stays hidden until setBadgeText fills it.
        if (this.moduleId != null && this.moduleId > 0) {
            setResourceIDs(ModuleUtils.getModuleStringID(this.moduleId),
                    ModuleUtils.getModuleInactiveImageID(this.moduleId));
            if (this.moduleId.equals(Constants.MODULE_MORE)) {
                badge1.setVisibility(View.VISIBLE);
                badge2.setVisibility(View.VISIBLE);
            } else {
                badge1.setVisibility(View.GONE);
                badge2.setVisibility(View.GONE);
            }
        } else {
            badge1.setVisibility(View.GONE);
            badge2.setVisibility(View.GONE);
        }
        badge3.setVisibility(View.GONE);
    }

    public void setResourceIDs(int resourceString, int resourceImage) {
        imageView.setImageResource(resourceImage);
        textView.setText(ResourceManager.getStringValue(resourceString));
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        System.out.println(event);
        return super.onDragEvent(event);
    }

    @Override
    public boolean onDrag(View v, DragEvent evt) {
        // Defines a variable to store the action type for the incoming event
        final int action = evt.getAction();

        // The section being dragged
        final MoreSection mSection = (MoreSection) evt.getLocalState();

        // checking if not drop on the itself
        if (getData() != null && getData().equals(((Long) mSection.getData()))) {
            // While this tab's own module is being dragged, every event returns true here, which
            // skips all highlighting and any drop assignment.
            return true;
        }

        switch (action) {

            case DragEvent.ACTION_DRAG_STARTED:

                // Blue marks each other tab as a possible target once a drag begins; entering
                // turns it a mixed blue, and leaving turns it back to blue.
                setBackgroundResource(R.color.blue);
                return true;

            case DragEvent.ACTION_DRAG_ENTERED:

                setBackgroundResource(R.color.blue_mixed);
                return true;

            case DragEvent.ACTION_DRAG_LOCATION:

                // Ignore the event
                return true;

            case DragEvent.ACTION_DRAG_EXITED:

                setBackgroundResource(R.color.blue);
                return true;

            case DragEvent.ACTION_DROP:
                // The dragged section's data is its module id, which the container assigns to this
                // tab.
                container.assignModuleForTab((Long) mSection.getData(), this);
                setBackgroundResource(R.drawable.ab_bottom_solid_hp);

                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                // Turns off any color tints
                setBackgroundResource(R.drawable.ab_bottom_solid_hp);
                // Reapplies the stored selection so that the selected tab's background and icon
                // return once the drag tint is replaced.
                select(isSelected);

                return true;

            // An unknown action type was received.
            default:
                Log.e("DragDrop Example", "Unknown action type received by OnDragListener.");
                break;
        }
        return true;
    }

    public void setBadgeText(int index, String text) {
        // Badges apply only to the 'more' tab; index 1 to 3 picks a badge, any other index is
        // ignored, and null or blank text hides the badge.
        if (moduleId.equals(Constants.MODULE_MORE)) {
            TextView badge = null;
            switch (index) {
                case 1:
                    badge = badge1;
                    break;
                case 2:
                    badge = badge2;
                    break;
                case 3:
                    badge = badge3;
                    break;
                default:
                    break;
            }
            if (badge != null) {
                if (text != null && !text.trim().equals("")) {
                    badge.setVisibility(View.VISIBLE);
                    badge.setText(text);
                } else {
                    badge.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int compareTo(TabSection another) {

        // Orders tabs by ascending module id: ids 3 and 5 compare as -1, so a sorted list puts the
        // tab for module 3 first.
        return (moduleId < another.moduleId ? -1 : (moduleId > another.moduleId ? 1 : 0));
    }
}
