/*
 * Collapsible list section: a header with an arrow over a ListView backed by an ActionAdapter.
 * Tapping the section toggles the list open or closed and rotates the arrow. Tapping the arrow
 * passes the current list to actionCallback. setData(List) rebuilds the adapter. Background
 * setters are redirected to the header layout, so they do not apply to the section root.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.adapter.ActionAdapter;
import com.quabetro.izdorov.model.enums.ListSectionType;

import java.util.ArrayList;
import java.util.List;

public class DropDownListSection<T> extends Section {

    private LinearLayout mainComponent;
    List<T> dataList;

    private ListView listContent;
    private ImageView arrow;
    private LinearLayout sectionsContent;

    private ActionAdapter resultsAdapter;
    boolean isOpened;

    int res;
    SCallback actionCallback;

    public DropDownListSection(Context context, SCallback actionCallback, List<SCallback> actions, List<ListSectionType> types) {
        super(context);
        this.actionCallback = actionCallback;
        initSection(null, null, null);

    }

    @Override
    public void setChildPressed(ViewGroup v, boolean pressed) {
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_drop_down_list);
        listContent = (ListView) findViewById(R.id.list);
        listContent.setVisibility(View.VISIBLE);
        // dataList is not set yet, so getData yields an empty list and the adapter starts with no
        // rows.
        resultsAdapter = new ActionAdapter(getContext(), R.layout.section_more, (List) getData());
        listContent.setAdapter(resultsAdapter);
        arrow = (ImageView) findViewById(R.id.arrow);
        mainComponent = (LinearLayout) findViewById(R.id.head_layout);
        setClickAction();
        // The list was just made visible, so the section starts in the opened state and the first
        // tap closes it.
        isOpened = true;

        arrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionCallback != null) {
                    actionCallback.run(getData());
                }
            }
        });
        setForceEnablePressActon(true);
    }

    private void animateDropDown(boolean visibility) {
        if (isOpened) {
            // When open, the arrow rotates 0 to -180 degrees about its centre and the list hides.
            // When closed, it rotates back and the list shows. setFillAfter keeps the final angle
            // once the 100 ms animation ends.
            RotateAnimation anim = new RotateAnimation(0f, -180f, arrow.getWidth() / 2, arrow.getHeight() / 2);
            anim.setDuration(100);
            anim.setFillAfter(true);
            arrow.startAnimation(anim);
            listContent.setVisibility(View.GONE);
        } else {
            RotateAnimation anim = new RotateAnimation(-180f, 0, arrow.getWidth() / 2, arrow.getHeight() / 2);
            anim.setDuration(100);
            anim.setFillAfter(true);
            arrow.startAnimation(anim);
            listContent.setVisibility(View.VISIBLE);
        }
        isOpened = !isOpened;
    }

    @Override
    public List<T> getData() {
        // Never returns null. When no data is set, a fresh empty list is returned but not stored,
        // so adding to it does not change the section.
        return dataList == null ? new ArrayList<T>() : dataList;
    }

    public void setData(List<T> data) {
        this.dataList = data;
        // A new adapter is built each time instead of updating the old one, and listContent must
        // already exist, so this needs the layout to be inflated first.
        resultsAdapter = new ActionAdapter(getContext(), R.layout.section_more, (List) data);
        listContent.setAdapter(resultsAdapter);
    }

    public void setClickAction() {
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                animateDropDown(true);
            }
        });
    }

    public LinearLayout getSectionsContent() {
        return sectionsContent;
    }

    public void setSectionsContent(LinearLayout sectionsContent) {
        // The previously given layout is removed from the list's headers before the new one is added.
        if (this.sectionsContent != null) {
            listContent.removeHeaderView(this.sectionsContent);
        }
        this.sectionsContent = sectionsContent;
        listContent.addHeaderView(sectionsContent);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colours only the header layout, not the whole section.
        mainComponent.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        mainComponent.setBackgroundDrawable(d);
    }

    @Override
    public void setBackgroundResource(int resid) {
        mainComponent.setBackgroundResource(resid);
    }

    @Override
    public void setData(Object data) {

    }

}
