/*
 * Shows a category header row whose up and down arrows, visible only in change mode, ask the owner
 * to move the whole category by passing its section index to the supplied callbacks. The
 * constructor stores the category text, index, first flag and callbacks before calling
 * initSection, and initDefaultLayout inflates the layout, fills the title and wires the arrows.
 * setIsLast only stores its flag, so it has to be called before setChangeMode, which reads isLast
 * to decide whether to hide the down arrow.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;

public class SMCategorySection extends Section {

    private ImageView        groupArrowDown;
    private ImageView        groupArrowUp;
    private TextView         titleCategory;
    private LinearLayout     topShadow;

    private boolean          isLast;
    private SCallback        groupArrowDownAction;
    private SCallback        groupArrowUpAction;
    private String           categoryText;
    /**
     * This value is passed unchanged to both arrow callbacks so the owner knows which category to
     * move.
     */
    private long             sectionIndex;
    private boolean          isFirst;

    public SMCategorySection(Context context, String category, long sectionIndex, boolean isFirst,
            SCallback groupArrowUpAction, SCallback groupArrowDownAction) {
        super(context);
        this.categoryText = category;
        this.sectionIndex = sectionIndex;
        this.isFirst = isFirst;
        this.groupArrowDownAction = groupArrowDownAction;
        this.groupArrowUpAction = groupArrowUpAction;
        // Every field is assigned before this call, so layout setup that reads categoryText and
        // sectionIndex sees the final values.
        initSection(null, null, null);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_sm_category);

        topShadow = (LinearLayout) findViewById(R.id.top_shadow);

        titleCategory = (TextView) findViewById(R.id.category);
        groupArrowDown = (ImageView) findViewById(R.id.arrow_down);
        groupArrowUp = (ImageView) findViewById(R.id.arrow_up);

        initTiles();
        initListeners();
    }

    private void initListeners() {
        groupArrowDown.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The null checks let a caller omit either callback, and the matching arrow then
                // does nothing.
                if (groupArrowDownAction != null) {
                    groupArrowDownAction.run(sectionIndex);
                }
            }
        });

        groupArrowUp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (groupArrowUpAction != null) {
                    groupArrowUpAction.run(sectionIndex);
                }
            }
        });
    }

    private void initTiles() {
        titleCategory.setText(categoryText);
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setData(Object data) {
    }

    public void setVisibleTopShadow(boolean isVisible) {
        topShadow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    public void setChangeMode(boolean isChangeMode) {
        if (isChangeMode) {
            // In change mode the up arrow is hidden for the first category and the down arrow for
            // the last. For example, with isFirst true and isLast false only the down arrow shows.
            // Outside change mode both arrows are hidden.
            groupArrowUp.setVisibility(isFirst ? View.GONE : View.VISIBLE);
            groupArrowDown.setVisibility(isLast ? View.GONE : View.VISIBLE);
        } else {
            groupArrowUp.setVisibility(View.GONE);
            groupArrowDown.setVisibility(View.GONE);
        }
    }
}
