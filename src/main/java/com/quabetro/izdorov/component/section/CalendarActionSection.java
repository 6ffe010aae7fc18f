/*
 * Shows a calendar summary row for one kind of activity (medication, action or nutrition). It
 * shows counts of completed and uncompleted items, a title whose text and colour depend on whether
 * there are any, a coloured status label and an add button. updateData turns the two counts into a
 * two-bit state, and every visibility, text and colour choice follows from that state. The add
 * button runs its own callback, separate from the click callbacks passed to initSection.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.ResourceManager;

import java.util.Date;

public class CalendarActionSection extends Section {
    /**
     * Assigned only after initSection, but the image listener reads the field when clicked, so the
     * callback is in place by the time a tap can happen.
     */
    SCallback addClickAction = null;
    CalActivityEnum activityEnum;
    TextView title;
    TextView delimiter;
    TextView countCompleted;
    TextView countCompletedLabel;
    TextView countunCompleted;
    TextView countunCompletedLabel;
    TextView actionStatus;
    LinearLayout countLayout;

    ImageView image;

    public CalendarActionSection(Context context, CalActivityEnum _activityType, SCallback clickAction, SCallback _addClickAction, SCallback longClickAction, SCallback dataUpdated) {
        super(context);
        activityEnum = _activityType;
        initSection(clickAction, longClickAction, dataUpdated);
        addClickAction = _addClickAction;
    }

    public SCallback getAddClickAction() {
        return addClickAction;
    }

    protected void initDefaultLayout() {
        inflateXml(R.layout.section_calendar_list);
        title = (TextView) findViewById(R.id.title);
        countCompleted = (TextView) findViewById(R.id.completed_count);
        countunCompleted = (TextView) findViewById(R.id.uncompleted_count);
        countCompletedLabel = (TextView) findViewById(R.id.completed_count_label);
        countunCompletedLabel = (TextView) findViewById(R.id.uncompleted_count_label);
        actionStatus = (TextView) findViewById(R.id.action_status);
        delimiter = (TextView) findViewById(R.id.delimiter);
        image = (ImageView) findViewById(R.id.image);
        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (addClickAction != null) {
                    // getData always returns null here, so the add callback always receives null.
                    addClickAction.run(getData());
                }
            }
        });
        countLayout = (LinearLayout) findViewById(R.id.count_layout);
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setData(Object data) {

    }

    public void updateData(int completed, int uncompleted) {
        // The add button is hidden when an expert is assigned and the current model date is after
        // now.
        image.setVisibility(HPModel.getInstance().isHaveExpert() && HPModel.getInstance().getCurrentDate().after(new Date()) ? View.GONE : View.VISIBLE);
        // bit 1: some completed, bit 2: some uncompleted
        int state = 0;
        // Examples: completed 3 and uncompleted 0 give state 1, 0 and 4 give state 2, 2 and 4 give
        // state 3. A count's text is set only when it is positive, so a stale number stays in a
        // view that is hidden below.
        if (completed > 0) {
            countCompleted.setText("" + completed);
            ++state;
        }
        if (uncompleted > 0) {
            countunCompleted.setText("" + uncompleted);
            state += 2;
        }

        countCompleted.setVisibility(completed > 0 ? View.VISIBLE : View.GONE);
        countCompletedLabel.setVisibility(completed > 0 ? View.VISIBLE : View.GONE);
        countunCompleted.setVisibility(uncompleted > 0 ? View.VISIBLE : View.GONE);
        countunCompletedLabel.setVisibility(uncompleted > 0 ? View.VISIBLE : View.GONE);
        // State 0 hides the whole count block and the delimiter.
        countLayout.setVisibility(state > 0 ? View.VISIBLE : View.GONE);
        delimiter.setVisibility(state > 0 ? View.VISIBLE : View.GONE);
        // MEDICATION leaves the image background from the layout; ACTION and NUTRITION set their
        // own selector.
        switch (activityEnum) {
            case MEDICATION: {
                title.setText(state > 0 ? ResourceManager.getInstance().getStringValue(R.string.f_calendar_label_med) : ResourceManager.getInstance().getStringValue(R.string.f_calendar_label_no_med));
                break;
            }
            case ACTION: {
                title.setText(state > 0 ? ResourceManager.getInstance().getStringValue(R.string.f_calendar_label_act) : ResourceManager.getInstance().getStringValue(R.string.f_calendar_label_no_act));
                image.setBackgroundResource(R.drawable.action_selector);
                break;
            }
            case NUTRITION: {
                title.setText(state > 0 ? ResourceManager.getInstance().getStringValue(R.string.f_calendar_label_nut) : ResourceManager.getInstance().getStringValue(R.string.f_calendar_label_no_nut));
                image.setBackgroundResource(R.drawable.nutrition_selector);
                break;
            }
        }
        // The title is black when there is any item and dark gray when there is none.
        title.setTextColor(state > 0 ? ResourceManager.getInstance().getColorValue(R.color.black) : ResourceManager.getInstance().getColorValue(android.R.color.darker_gray));

        // State 1 (all done) is green, state 2 (none done) is red, state 3 is the partly done
        // colour, and state 0 clears the label.
        switch (state) {
            case 1: {
                actionStatus.setText(ResourceManager.getInstance().getStringValue(R.string.f_calendar_status_done));
                actionStatus.setTextColor(ResourceManager.getInstance().getColorValue(R.color.status_ok_green));
                break;
            }
            case 2: {
                actionStatus.setText(ResourceManager.getInstance().getStringValue(R.string.f_calendar_status_undone));
                actionStatus.setTextColor(ResourceManager.getInstance().getColorValue(R.color.status_ok_red));
                break;
            }
            case 3: {
                actionStatus.setText(ResourceManager.getInstance().getStringValue(R.string.f_calendar_status_pdone));
                actionStatus.setTextColor(ResourceManager.getInstance().getColorValue(R.color.status_ok_partly));
                break;
            }
            default:
                actionStatus.setText("");
        }
    }

    /**
     * Picks the title strings and add-button image used in updateData.
     */
    public static enum CalActivityEnum {
        ACTION,
        MEDICATION,
        NUTRITION
    }
}
