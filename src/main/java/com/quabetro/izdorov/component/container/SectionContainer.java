/*
 * Collects Section views in the order they are added and, on request, builds a vertical
 * LinearLayout that stacks them with separator views between and around them. The SContainerView
 * value decides the borders: NONE adds no separators and leaves section backgrounds untouched,
 * while the other values set every section's background from the SContainerType. Those other
 * values also add lines above the first section and below the last only for certain values. The
 * SContainerType and the optional separator color choose which separator layout is inflated.
 * Sections must be added before getFullLayout, which builds from the list as it is at that moment.
 */
package com.quabetro.izdorov.component.container;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.section.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * Component class which used to display data sections like a lists
 * This is for displaying data like the lists
 *
 */
public class SectionContainer {

    //If this value is null, standart separators will use;
    private SeparatorColor separatorColor;

    /**
     * Returns the internal list itself, so changes made through it alter the sections used by the
     * next getFullLayout call.
     */
    public List<Section> getSectionsList() {
        return sectionsList;
    }

    public static enum SeparatorColor {
        BLACK, GRAY
    }

    /**
     * Picks the section background and, for Demo, the separator layout; both constructors set it
     * to a non-null value.
     */
    private SContainerType containerType;

    /**
     * Context
     */
    private Context context;

    private SContainerView containerView;

    /**
     * List that holds sections
     */
    protected List<Section> sectionsList = new ArrayList<Section>();

    /**
     * Holds the layout from the latest getFullLayout call; the fill and separator methods add
     * views to it, so it must be created before they run.
     */
    private LinearLayout containerLayout;

    /**
     * Empty constructor without sections
     *
     */
    public SectionContainer(SContainerView containerView, Context context) {
        this.containerView = containerView;
        this.containerType = SContainerType.Normal;
        this.context = context;
    }

    public SectionContainer(SContainerView containerView, SContainerType containerType, Context context) {
        this.containerView = containerView;

        if (containerType != null) {
            this.containerType = containerType;
        } else {
            this.containerType = SContainerType.Normal;
        }
        this.context = context;
    }

    /**
     * Adds new view to the list
     */
    public void addSection(Section dataSection) {
        sectionsList.add(dataSection);
    }

    /**
     * Returns top section from the list (and remove it).
     *
     * @return view data
     */
    public Section popSection() {
        // Removes from the head of the list, so sections come out in the order they were added;
        // returns null when the list is empty.
        if (sectionsList.size() > 0) {
            return sectionsList.remove(0);
        }
        return null;
    }

    public LinearLayout getFullLayout() {

        return getFullLayout(0, 0, 0, 0);
    }

    public LinearLayout getFullLayout(boolean bFullHeight) {

        return getFullLayout(0, 0, 0, 0, bFullHeight, 1);
    }

    public LinearLayout getFullLayout(int leftMargin, int topMargin,
                                      int rightMargin, int bottomMargin) {

        return getFullLayout(leftMargin, topMargin, rightMargin, bottomMargin,
                false, 1);
    }

    /**
     * The four margin values become padding of the container, not layout margins. With bFullHeight
     * the height is MATCH_PARENT and the weight rises by one, so normalWeight 1 gives weight 2;
     * otherwise the height wraps its content and the weight is normalWeight. Each call adds the
     * same Section views to a new layout, and a view may have only one parent, so the sections
     * must be detached from an earlier layout before a second call.
     */
    public LinearLayout getFullLayout(int leftMargin, int topMargin,
                                      int rightMargin, int bottomMargin, boolean bFullHeight,
                                      int normalWeight) {

        containerLayout = new LinearLayout(this.context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                bFullHeight ? LinearLayout.LayoutParams.MATCH_PARENT
                        : LinearLayout.LayoutParams.WRAP_CONTENT, normalWeight);

        if (bFullHeight) {
            params.weight = normalWeight + 1;
        }

        containerLayout.setPadding(leftMargin, topMargin, rightMargin, bottomMargin);
        containerLayout.setLayoutParams(params);
        containerLayout.setOrientation(LinearLayout.VERTICAL);

        if (this.containerView != SContainerView.NONE) {
            initBackground();
        }
        fillFullLayout(); //fill list by sections
        return containerLayout;
    }

    /**
     * For a non-empty list the order is: an optional top line, then each section followed by its
     * optional line below. With three sections and BOTH_EXC this gives line, s0, line, s1, line,
     * s2, line; with BOTH_INC or a THEME2 value it gives s0, line, s1, line, s2. An empty list
     * adds nothing, and maxfrom is then -1.
     */
    private void fillFullLayout() {
        int currentFor = 0;
        int maxfrom = sectionsList.size() - 1;
        if (sectionsList.size() != 0) {
            includeLineAbove(currentFor, maxfrom);
        }
        for (currentFor = 0; currentFor < sectionsList.size(); currentFor++) {
            containerLayout.addView(sectionsList.get(currentFor));
            includeLineBelow(currentFor, maxfrom);
        }
    }

    // Top border of the first section: only for ONLY_BOTTOM, BOTH_EXC and THEME1_OWN_FIRST
    private void includeLineAbove(int currentfor, int maxfrom) {
        Boolean includeLineAbove = false;
        if (this.containerView == SContainerView.NONE) {
            includeLineAbove = false;
        } else {
            // fillFullLayout calls this only with index 0, so the result depends on the view type
            // alone.
            if (currentfor > 0 && currentfor < maxfrom) {
                includeLineAbove = true;
            } else if (maxfrom == 0) {
                includeLineAbove = this.containerView == SContainerView.BOTH_EXC
                        || this.containerView == SContainerView.ONLY_BOTTOM
                        || this.containerView == SContainerView.THEME1_OWN_FIRST;
            } else if (currentfor == 0) {
                includeLineAbove = this.containerView == SContainerView.BOTH_EXC
                        || this.containerView == SContainerView.ONLY_BOTTOM
                        || this.containerView == SContainerView.THEME1_OWN_FIRST;
            } else if (currentfor == maxfrom) {
                includeLineAbove = false;
            }
        }
        if (includeLineAbove) {
            containerLayout.addView(getLineLayout());
        }
    }

    // Bottom border of the last section: only for ONLY_TOP, BOTH_EXC and THEME1_OWN_FIRST
    private void includeLineBelow(int currentfor, int maxfrom) {
        Boolean includeLineBelow = false;
        if (this.containerView == SContainerView.NONE) {
            includeLineBelow = false;
        } else {
            // Whenever the view is not NONE, every section except the last gets a line below it:
            // middle indices here and index 0 in the final branch. This keeps sections always
            // separated from each other.
            if (currentfor > 0 && currentfor < maxfrom) {
                includeLineBelow = true;
            } else if (maxfrom == 0) {
                includeLineBelow = this.containerView == SContainerView.BOTH_EXC
                        || this.containerView == SContainerView.ONLY_TOP
                        || this.containerView == SContainerView.THEME1_OWN_FIRST;
            } else if (currentfor == maxfrom) {
                includeLineBelow = this.containerView == SContainerView.BOTH_EXC
                        || this.containerView == SContainerView.ONLY_TOP
                        || this.containerView == SContainerView.THEME1_OWN_FIRST;
            } else if (currentfor == 0) {
                includeLineBelow = true;
            }
        }
        if (includeLineBelow) {
            containerLayout.addView(getLineLayout());
        }
    }

    /**
     * A fresh view is inflated on every call because each separator must be its own child. Demo
     * always uses separator_demo and ignores separatorColor; otherwise GRAY picks separator_gray,
     * and null or BLACK picks the standard separator.
     */
    private View getLineLayout() {
        return this.containerType == SContainerType.Demo ? View.inflate(context, R.layout.separator_demo, null) :
                (separatorColor != null && separatorColor == SeparatorColor.GRAY ? View.inflate(context, R.layout.separator_gray, null) : View.inflate(context, R.layout.separator, null));
    }

    private void initBackground() {
        int id;
        // List and CAL_ACTION_BUTTONS get the selector drawable; Demo, Normal and any other type
        // get the white color resource.
        switch (this.containerType) {
            case List:
                id = R.drawable.default_section_selector;
                break;
            case CAL_ACTION_BUTTONS:
                id = R.drawable.default_section_selector;
                break;
            case Demo:
            case Normal:
            default:
                id = R.color.white;
                break;
        }
        for (int i = 0; i < sectionsList.size(); i++) {
            Section s = sectionsList.get(i);
            s.setBackgroundResource(id);
        }
    }

    /**
     * Refresh every section from list if it is refreshable.
     */
    public void refresh() {
        // Acts only on sections currently in the list, so popped or cleared sections are skipped.
        for (Section section : sectionsList) {
            section.refresh();
        }
    }

    /**
     * Sets visibility for all sections in the list.
     *
     * @param visibility
     */
    public void setVisibility(int visibility) {
        for (Section section : sectionsList) {
            section.setVisibility(visibility);
        }
    }

    public void setOnClickForEverySection(View.OnClickListener actoin) {
        for (Section section : sectionsList) {
            section.setOnClickListener(actoin);
        }
    }

    /**
     * Remove sections from the list.
     *
     */
    public void clearSections() {
        // Only empties the list; views already added to a built layout stay in it.
        this.sectionsList.clear();
    }

    public void recycleSections() {
        for (Section s : sectionsList) {
            s.recycleBitmaps();
        }
    }

    /**
     * If this method invoked, it means, another separator will be included
     * @param separatorColor
     */
    public void setSeparatorColor(SeparatorColor separatorColor) {
        // Takes effect in layouts built after this call and has no effect when the type is Demo.
        this.separatorColor = separatorColor;
    }
}
