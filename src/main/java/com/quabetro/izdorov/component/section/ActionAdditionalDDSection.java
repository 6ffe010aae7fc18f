/*
 * Builds a collapsible block of extra action parameters: a header row with a title and an arrow,
 * and below it a SectionContainer list filled with the given ActionCommonParamSection rows.
 * initDefaultLayout inflates the drop-down layout, creates the container and wires the header
 * click. Filling the container and placing its view into the content area are both posted to the
 * application handler, in that order. A header click flips the shared isExpand flag and, through
 * an HPAsyncTask, posts animateDropDown back to the handler to turn the arrow and show or hide the
 * content.
 */
package com.quabetro.izdorov.component.section;

import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.sync.HPAsyncTask;

import java.util.List;

public class ActionAdditionalDDSection extends Section {
    private BaseActivity activity;
    private SectionContainer sc;
    private List<ActionCommonParamSection> actionCommonParamList;
    private LinearLayout section;
    private LinearLayout content;
    private TextView title;
    private ImageView arrow;

    /**
     * Starts collapsed, so the first layout pass hides the content and shows the down arrow.
     */
    private boolean isExpand = false;

    public ActionAdditionalDDSection(BaseActivity _activity, List<ActionCommonParamSection> _actionCommonParamList) {
        super(_activity);
        activity = _activity;
        actionCommonParamList = _actionCommonParamList;
        // No click callbacks are passed on, because header taps are handled by the listener set in
        // initListeners.
        initSection(null, null, null);


    }

    @Override
    protected void initDefaultLayout() {
       inflateXml(R.layout.section_ot_drop_down_list);
        section = (LinearLayout) findViewById(R.id.head_layout);
        content = (LinearLayout) findViewById(R.id.content);
        title = (TextView) findViewById(R.id.title);
        arrow = (ImageView) findViewById(R.id.arrow);
        title.setText(R.string.additional_parameters);
        initSections();
        initListeners();
    }

    private void initSections() {
        sc = new SectionContainer(SContainerView.NONE, SContainerType.List, activity);
        addAllSection(sc);
        // This runnable is posted after the one from addAllSection, so on a handler that runs
        // posts in order the rows are already in the container when getFullLayout builds its view.
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                content.removeAllViews();
                content.addView(sc.getFullLayout(true));
                // isExpand is read when the runnable runs, so a header tap made before then is
                // still reflected here.
                content.setVisibility(isExpand ? View.VISIBLE : View.GONE);
                arrow.setBackgroundResource(isExpand ? R.drawable.ic_nav_up : R.drawable.ic_nav_down);
            }
        });
    }

    private void initListeners() {
        section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the task starts, so animateDropDown already sees the
                // new state.
                isExpand = !isExpand;
                new HPAsyncTask(activity) {
                    @Override
                    protected Object doInBackground(Object... values) {
                        // The view changes are not made in doInBackground; they are posted back
                        // through the application handler.
                        HPApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                animateDropDown();
                            }
                        });
                        return null;
                    }
                }.execute();
            }
        });
    }

    private void addAllSection(final SectionContainer sc) {
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // A null or empty list leaves the container empty, but the header is still shown
                // and can still be toggled.
                if (actionCommonParamList != null && actionCommonParamList.size() > 0) {
                    for(ActionCommonParamSection actionCommonParamSection:actionCommonParamList){
                        sc.addSection((Section)actionCommonParamSection);
                    }
                }
            }
        });
    }

    /**
     * The block holds no data of its own: getData returns null and setData ignores its argument.
     */
    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setData(Object data) {

    }

    private void animateDropDown() {
        // Expanding turns the arrow from 0 to -180 degrees about its centre in 100 ms, and
        // setFillAfter keeps it at the end angle because the drawable itself is not swapped here.
        // The pivot uses integer division, so a 25 px wide arrow pivots at 12.
        if(isExpand){
            RotateAnimation animation2 = new RotateAnimation( 0f, -180f,
                    arrow.getWidth() / 2,
                    arrow.getHeight() / 2);
            animation2.setDuration(100);
            animation2.setFillAfter(true);
            arrow.startAnimation(animation2);
        }
        else{
            // Collapsing runs the same turn in reverse, from -180 back to 0.
            RotateAnimation animation2 = new RotateAnimation(-180f, 0f,
                    arrow.getWidth() / 2,
                    arrow.getHeight() / 2);
            animation2.setDuration(100);
            animation2.setFillAfter(true);
            arrow.startAnimation(animation2);
        }
        content.setVisibility(isExpand ? View.VISIBLE : View.GONE);
    }
}
