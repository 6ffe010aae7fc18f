/*
 * Base layout for list-like UI sections. Each concrete subclass supplies its data through getData
 * and setData and builds its views in initDefaultLayout. This class wires the click, long-click
 * and data-changed callbacks, and each callback receives getData(). Subclass constructors store
 * their own fields first and then call initSection, which installs the callbacks, lets the
 * subclass inflate its layout and then adds a touch listener that mirrors presses onto nested view
 * groups. A section can also own bitmaps, which recycleBitmaps recycles together.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.component.container.SCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class Section extends LinearLayout {

    protected SCallback clickAction = null;

    protected SCallback longClickAction = null;

    /**
     * Receives getData() when a subclass calls dataUpdated(); it may stay null, in which case
     * dataUpdated() does nothing.
     */
    protected SCallback dataUpdated = null;

    private int touchAction = -1;

    protected ImageView imageView;

    /**
     * Bitmaps owned by this section; recycleBitmaps recycles every entry and empties the list, so
     * a registered bitmap must not be drawn afterwards.
     */
    public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    
    /**
     * When true, the pressed-state feedback runs even if neither a click nor a long-click action
     * is set.
     */
    private Boolean forceEnablePressActon = false;

	/*
     * Default constructors
	 */

    public Section(Context context) {
        super(context);
    }

    public Section(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Section(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void registerBitmap(Bitmap bitmap) {
        bitmaps.add(bitmap);
    }

    public void recycleBitmaps() {
        for (int i = 0; i < bitmaps.size(); i++) {
            bitmaps.get(i).recycle();
        }
        bitmaps.clear();
    }

    public abstract Object getData();

    public abstract void setData(Object o);

    /**
     * Order matters: subclasses read their own fields in initDefaultLayout, so those fields must
     * be assigned before this call, and the touch listener is added last, once the layout exists.
     */
    public void initSection(SCallback clickAction, SCallback longClickAction, SCallback dataUpdated) {
        this.dataUpdated = dataUpdated;
        setClickAction(clickAction);
        setLongClickAction(longClickAction);
        initDefaultLayout();
        initTouchListener();
    }

    private void initTouchListener() {
        this.setOnTouchListener(new OnTouchListener() {

            @Override public boolean onTouch(View v, MotionEvent event) {
                // Pressed feedback is shown only for sections that react to taps, or when it is
                // forced.
                if (Section.this.getClickAction() != null || Section.this.getLongClickAction() != null || forceEnablePressActon) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The state change is posted to the application's handler, so it runs
                        // after this touch event has been dispatched rather than inside it.
                        HPApplication.getInstance().getHandler().post(new Runnable() {

                            @Override public void run() {
                                setChildPressed(Section.this, true);
                            }
                        });
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        HPApplication.getInstance().getHandler().post(new Runnable() {

                            @Override public void run() {
                                setChildPressed(Section.this, false);
                            }
                        });
                    }
                }
                // Returning false leaves the event unconsumed, so the standard click and
                // long-click handling still runs.
                return false;
            }
        });
    }

    /**
     * Inflates the given layout resource and adds it as a child that fills this section, with
     * weight 1 so it takes all spare space; the section centres its children vertically.
     */
    public void inflateXml(int data) {
        setGravity(Gravity.CENTER_VERTICAL);
        View inflatedView = inflate(getContext(), data, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        inflatedView.setLayoutParams(params);
        this.addView(inflatedView);
    }

    /*
     * General function
     */
    protected abstract void initDefaultLayout();

    public void refresh() {
    }

    /**
     * This function is called when the data associated to the section changed. It will call the event listener if existing
     * The updated data will not refreshed to the view, so you must ensure that the data was updated before
     */
    public void dataUpdated() {
        if (this.dataUpdated != null) {
            this.dataUpdated.run(getData());
        }
    }

    /*
     * GETTER de SETTER functions
     */

    public SCallback getClickAction() {
        return clickAction;
    }

    public void setClickAction(SCallback action) {
        this.clickAction = action;

        // Only a non-null action installs a listener, and that listener calls whatever action the
        // field holds when the tap happens.
        if (this.clickAction != null) {
            this.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    Section.this.clickAction.run(Section.this.getData());
                }
            });
        }
    }

    public SCallback getLongClickAction() {
        return longClickAction;
    }

    public void setLongClickAction(SCallback action) {
        this.longClickAction = action;

        if (this.longClickAction != null) {
            this.setOnLongClickListener(new View.OnLongClickListener() {

                @Override public boolean onLongClick(View v) {
                    Section.this.longClickAction.run(Section.this.getData());
                    // Returning true consumes the long press, so a click is not also delivered.
                    return true;
                }
            });
        }
    }

    /**
     * Walks the tree depth first: nested ViewGroups are updated before their parent, and leaf
     * views are not set one by one here.
     */
    public void setChildPressed(ViewGroup view, boolean pressedState) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                setChildPressed((ViewGroup) child, pressedState);
            }
        }
        view.setPressed(pressedState);
    }

    public int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds to the nearest pixel: 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px, where plain truncation would give 4.
        return (int) ((float) dp * density + 0.5f);
    }

    public Boolean getForceEnablePressActon() {
        return forceEnablePressActon;
    }

    public void setForceEnablePressActon(Boolean forceEnablePressActon) {
        this.forceEnablePressActon = forceEnablePressActon;
    }
}
