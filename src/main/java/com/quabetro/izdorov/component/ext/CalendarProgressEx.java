/*
 * Compound view that inflates calendar_progress and offers setters that forward to its image, text
 * labels, bottom panel and embedded ProgressEx bar. The one-argument constructor reaches the
 * two-argument one through this(context, null), and that constructor inflates the layout and looks
 * up the children.
 */
package com.quabetro.izdorov.component.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;

public class CalendarProgressEx extends LinearLayout {

    private ImageView image;
    private TextView leftText;
    private TextView leftCountText;
    private TextView rightCountText;
    private ProgressEx progress;
    private LinearLayout bottomTextPanel;

    public CalendarProgressEx(Context context) {
        this(context, null);
    }

    public CalendarProgressEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CalendarProgressEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.calendar_progress, this, true);

        initComponents(rootView);
    }

    private void initComponents(View rootView) {
        image = (ImageView) rootView.findViewById(R.id.image);
        leftText = (TextView) rootView.findViewById(R.id.left_text);
        leftCountText = (TextView) rootView.findViewById(R.id.left_count_text);
        rightCountText = (TextView) rootView.findViewById(R.id.right_count_text);
        bottomTextPanel = (LinearLayout) rootView.findViewById(R.id.bottom_text_panel);
        // The cast requires the layout's progress element to be a ProgressEx, or this line throws
        // ClassCastException.
        progress = (ProgressEx) rootView.findViewById(R.id.progress);
    }

    /**
     * The count text goes onto the progress bar, not onto leftCountText or rightCountText.
     */
    public void setCountText(String text) {
        progress.setText(text);
    }

    public void setText(String text) {
        leftText.setText(text);
    }

    public void setMaxValue(int value) {
        progress.setMax(value);
    }

    public void setProgress(int value) {
        progress.setProgress(value);
    }

    /**
     * Sets the resource as the ImageView's background rather than its image source, so it
     * stretches to the view's bounds.
     */
    public void setImage(int resid) {
        image.setBackgroundResource(resid);
    }

    /**
     * Replaces the progress bar's drawable, not this view's background, and loads it through the
     * application's resources instead of this view's context.
     */
    public void setBacground(int resid) {
        progress.setProgressDrawable(HPApplication.getInstance().getResources().getDrawable(resid));
    }

    public void setRightCountText(String text) {
        rightCountText.setText(text);
    }

    public void setLeftCountText(String text) {
        leftCountText.setText(text);
    }

    /**
     * GONE removes the panel from the layout, so no empty gap is left where it was.
     */
    public void setVisibleBottomTextPanel(boolean isVisible) {
        bottomTextPanel.setVisibility(isVisible ? VISIBLE : GONE);
    }
}
