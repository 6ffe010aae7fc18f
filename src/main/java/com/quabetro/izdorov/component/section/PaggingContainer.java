/*
 * Shows one page at a time in a content area with a row of page bullets beneath it, and moves
 * between pages by horizontal swipe or by tapping a bullet. Every change goes through
 * changeToPosition and onPageClick. These recolour the bullets, call slidePages when the index
 * really changes, and then record the new index in current. slidePages animates the content out,
 * asks the IPaggingCallback about the new index, re-adds the same layout and animates it in. init
 * must run before any navigation, since it creates the containers and the bullets and shows the
 * first page.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.IPaggingCallback;
import com.quabetro.izdorov.utils.AnimationHelper;

import java.util.ArrayList;
import java.util.List;

public class PaggingContainer extends LinearLayout {

    /**
     * When true, the swipe threshold drops from 30% to 15% of the width, and the exit animations
     * run at half their duration.
     */
    boolean isFaster = false;
    /**
     * Constructor for building the view in code; the other constructors leave isFaster false.
     */
    public PaggingContainer(Context context, boolean isFaster) {
		super(context);
		this.isFaster = isFaster;
	}

	/**
	 * While true, the callback gets a null direction for the page change; slidePages clears it
	 * after the first change.
	 */
	boolean isFirst = true;
	/**
	 * Gate the animated slide by direction: allowRightSlide covers forward moves and
	 * allowLeftSlide covers backward ones. A blocked direction gets no animation and no callback
	 * call, though onPageClick still updates the bullets and current.
	 */
	boolean allowRightSlide = true;
	boolean allowLeftSlide = true;
    /**
     * Read on every touch event, so swipe navigation can be switched off or on at any time.
     */
    private boolean enableOwnPagging = true;
    /**
     * Read only in init, so it must be set before init to hide the bullet row.
     */
    private boolean enableBulletsView = true;
    private RelativeLayout rlPagging;

    /**
     * Holds the page content and is the view that slides; it is emptied and refilled with layout
     * on each animated change.
     */
    private LinearLayout llContainer;
    
    /**
     * The single page view given to init; the same instance is re-added to llContainer after every
     * change.
     */
    private LinearLayout layout;
    private int count;
    
    /**
     * Stays -1 until the first page is shown; afterwards it holds the index of the selected
     * bullet.
     */
    private int current = -1;
    
    /**
     * Bullet backgrounds; onPageClick reads them on every change, so new values apply from the
     * next change.
     */
    private int resId = R.drawable.pagging_off;
    private int resSelId = R.drawable.pagging_on;

    private IPaggingCallback callback;

    /**
     * One bullet per page, in page order; its size, not count, bounds changeToPosition.
     */
    private List<ImageView> images = new ArrayList<ImageView>();

    public PaggingContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PaggingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaggingContainer(Context context) {
        super(context);
    }

    public boolean isEnableOwnPagging() {
        return enableOwnPagging;
    }

    public void setEnableOwnPagging(boolean enableOwnPagging) {
        this.enableOwnPagging = enableOwnPagging;
    }

    /**
     * X position of the last ACTION_DOWN, compared with the X at ACTION_UP to measure the swipe.
     */
    float oldTouchValue;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children still get every event first; returning true below keeps this view receiving the
        // rest of the gesture, including ACTION_UP.
        super.dispatchTouchEvent(event);
        if (enableOwnPagging) {
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                oldTouchValue = event.getX();
	                break;
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_CANCEL:
	                float currentX = event.getX();
	                // Minimum swipe as a fraction of the view width. With width 400 and 0.3 the
	                // finger must travel more than 120 px: down at 300 and up at 150 is 150 px to
	                // the left, which calls nextView.
	                float delay = 0.3f;
	                if (isFaster) {
	                	delay = 0.15f;
	                }
	                // A rightward drag goes back a page and a leftward drag goes forward; moves at
	                // or under the threshold change nothing.
	                if (Math.abs(oldTouchValue - currentX) > getWidth()*delay && oldTouchValue < currentX) {
	                    prevView();
	                } else if (Math.abs(oldTouchValue - currentX) > getWidth()*delay && oldTouchValue > currentX) {
	                    nextView();
	                }
	                break;
	        }
        }
        return true;
    }

    public LinearLayout getLayoutContainer() {
        return llContainer;
    }

    public RelativeLayout getLayoutPagging() {
        return rlPagging;
    }

    /**
     * Builds the view tree and bullets and shows page 0. Call it once, after setting the bullet
     * options and resource ids, since it adds views each time it runs.
     */
    public void init(LinearLayout layout, IPaggingCallback callback, int _count) {

        // Fills the parent with weight 1, so this container takes the free space in a LinearLayout
        // parent.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT
                , LinearLayout.LayoutParams.FILL_PARENT
                , 1
        );
        lp.weight = 1;
        setLayoutParams(lp);

        this.layout = layout;

        this.callback = callback;
        this.count = _count;
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);

        // Bullet bar: full width, its own height, with the bullet row centred in it.
        rlPagging = new RelativeLayout(getContext());
        rlPagging.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Content area, added before the bullet bar; with weight 1 it takes the height the bar
        // leaves in this vertical layout.
        llContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT
                , LinearLayout.LayoutParams.FILL_PARENT
        );
        lp2.weight = 1;
        llContainer.setLayoutParams(lp2);
        llContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        llContainer.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout llPagging = new LinearLayout(getContext());

        // A non-positive count is replaced by 2; a count of 1 is kept.
        if (count > 0) {
            this.count = _count;
        } else {
            count = 2;
        }

        for (int i = 0; i < count; i++) {

            ImageView iv = new ImageView(getContext());
            // current is -1 on a first init, so every bullet starts unselected and
            // changeToPosition below selects the first.
            if (i == current) {
                iv.setBackgroundResource(resSelId);
            } else {
                iv.setBackgroundResource(resId);
            }
            iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ((LinearLayout.LayoutParams) iv.getLayoutParams()).setMargins(3, 5, 3, 5);

            images.add(iv);

            // Tapping a bullet selects its page with a null direction, so slidePages infers the
            // direction from the index order.
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPageClick(PaggingContainer.this.layout, v, null);
                }
            });

            // With a single page the bullet is created and tracked but not shown.
            if (count > 1) {
                llPagging.addView(iv);
            }

        }
        rlPagging.addView(llPagging, rp);
        if (!isEnableBulletsView()) {
            llPagging.setVisibility(View.GONE);
        }

        addView(llContainer);
        addView(rlPagging);

        // Only recolours a bullet chosen beforehand with setCurrent: its index already equals
        // current, so no slide starts.
        if (current >= 0 && current < images.size()) {
            onPageClick(layout, images.get(current), null);
        }

        // Shows page 0. With current still -1, onPageClick calls slidePages(-1, 0, null), which
        // takes the first-show path without animation.
        changeToPosition(0, null);

    }

    /**
     * Moves the content from page currentView to newView. A null forward is inferred by comparing
     * current with newView; when called from onPageClick, current still holds the old index, so 2
     * to 4 is forward and 4 to 2 is backward.
     */
    public void slidePages(final int currentView, final int newView, final Boolean forward) {

        boolean bForwBack = false;
        if (forward != null) {
            bForwBack = forward;
        } else {
            if (current < newView) {
                bForwBack = true;
            } else {
                bForwBack = false;
            }
        }


        // First show: there is no old page to animate out, so the callback runs and layout is
        // added at once.
        if (currentView == -1) {
            getCallback().onValueChanged(currentView, newView, isFirst?null:bForwBack);
            setFirst(false);
            llContainer.addView(layout);
        } else {

	        if ((bForwBack && allowRightSlide)||(!bForwBack && allowLeftSlide)) {
	
		        Animation anim = null;
		
		        // Backward moves leave to the right and enter from the left, forward moves the
		        // opposite, so the content follows the finger.
		        if (!bForwBack) {
		            anim = AnimationHelper.outToRightAnimation();
		            if (isFaster) {
		            	// Halves the exit time in fast mode, e.g. 400 ms becomes 200. Math.round
		            	// of the double yields the long that setDuration takes.
		            	anim.setDuration(Math.round(anim.getDuration()*0.5));
		            }		            
		        } else {
		            anim = AnimationHelper.outToLeftAnimation();
		            if (isFaster) {
		            	anim.setDuration(Math.round(anim.getDuration()*0.5));
		            }
		        }
		
		        llContainer.startAnimation(anim);
		
		        // Final copy so the listener below can read the chosen direction.
		        final boolean isForward = bForwBack;
		        anim.setAnimationListener(new Animation.AnimationListener() {
		            @Override
		            public void onAnimationStart(Animation animation) {
		            }
		
		            @Override
		            public void onAnimationRepeat(Animation animation) {
		            }
		
		            @Override
		            public void onAnimationEnd(Animation animation) {
		
		                // Old content is removed only after it has slid out; the callback then
		                // runs for newView before layout is re-added.
		                llContainer.removeAllViews();
		
		                (getCallback()).onValueChanged(currentView, newView,isFirst?null:isForward);
		                setFirst(false);
		                // Kept invisible until the entering animation starts, so the new page is
		                // not drawn at rest before sliding in.
		                llContainer.setVisibility(View.INVISIBLE);
		                llContainer.addView(layout);
		
		                Animation anim = null;
		
		                if (!isForward) {
		                    anim = AnimationHelper.inFromLeftAnimation();
		                } else {
		                    anim = AnimationHelper.inFromRightAnimation();
		                }
		
		                anim.setAnimationListener(new Animation.AnimationListener() {
		                    @Override
		                    public void onAnimationStart(Animation animation) {
		                        llContainer.setVisibility(View.VISIBLE);
		                    }
		
		                    @Override
		                    public void onAnimationRepeat(Animation animation) {
		                    }
		
		                    @Override
		                    public void onAnimationEnd(Animation animation) {

		                    }
		                });
		
		                llContainer.startAnimation(anim);

		            }
		        });
		
		    }
	    }
    }

    /**
     * Wraps from the last page back to 0.
     */
    public void nextView() {
        if (current < getCount() - 1) {
            changeToPosition(current + 1, true);
        } else {
            changeToPosition(0, true);
        }
    }

    /**
     * Wraps from page 0 to the last. With current still -1 this asks for -2, which
     * changeToPosition ignores.
     */
    public void prevView() {
        if (current != 0) {
            changeToPosition(current - 1, false);
        } else {
            changeToPosition(getCount() - 1, false);
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getResSelId() {
        return resSelId;
    }

    public void setResSelId(int resSelId) {
        this.resSelId = resSelId;
    }

    public IPaggingCallback getCallback() {
        return callback;
    }

    /**
     * Indexes outside the bullet list are ignored, so callers need not range-check.
     */
    public void changeToPosition(int newValue, Boolean forward) {

        if (newValue >= 0 && newValue < images.size()) {

            onPageClick(layout, images.get(newValue), forward);

        }
    }

    /**
     * Selects the bullet that is view and deselects the rest; a view not in the list leaves
     * newView at -1, and nothing else changes. Without a callback, current is updated but no page
     * slides.
     */
    private void onPageClick(LinearLayout layout, View view, Boolean forward) {

        int newView = -1;

        for (int i = 0; i < images.size(); i++) {

            ImageView iv = images.get(i);
            if (iv == view) {
                iv.setBackgroundResource(resSelId);
                newView = i;
            } else {
                iv.setBackgroundResource(resId);
            }
        }

        if (newView != -1) {
            if (getCallback() != null && current != newView) {
                slidePages(current, newView, forward);
            }
            // Set after slidePages, which therefore still sees the old index in current.
            current = newView;
        }
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }

    public boolean isEnableBulletsView() {
        return enableBulletsView;
    }

    public void setEnableBulletsView(boolean enableBulletsView) {
        this.enableBulletsView = enableBulletsView;
    }


	public boolean isFirst() {
		return isFirst;
	}


	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public void setAllowRightSlide(boolean allowRightSlide) {
		this.allowRightSlide = allowRightSlide;
	}

	public void setAllowLeftSlide(boolean allowLeftSlide) {
		this.allowLeftSlide = allowLeftSlide;
	}

}
