/*
 * Tracks keyboard visibility by comparing the display height with the height this layout is
 * measured at, and keeps focus on the last focused view inside its first child. A global focus
 * listener records that view whenever focus moves into the first child's subtree, and a global
 * layout listener asks it for focus again after every layout pass, so focus returns to it when the
 * window resizes. Both listeners are registered in onAttachedToWindow and removed in
 * onDetachedFromWindow. Each onMeasure pass calls the keyboard listener with a shown or hidden
 * result. Pre-IME key events go to an optional back-press listener when one is set.
 */
package com.quabetro.izdorov.component.ext;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * FrameLayout, отслеживающий показ и скрытие клавиатуры по изменению высоты
 */
public class SelfMeasurementLayoutEx extends FrameLayout {
    /**
     * When set, it receives every pre-IME key event and its return value replaces the default
     * dispatch.
     */
    private IBackPressed backPressedHideKeyboardListener;
    private IKeyboardChanged keyboardListener;
    /**
     * Last focused descendant of the first child; it is set only by the focus listener, never
     * cleared by the shown code, and refocused on each global layout.
     */
    View sticky;
    private ViewTreeObserver.OnGlobalFocusChangeListener focusListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public interface IKeyboardChanged {
        void onKeyboardShow();

        void onKeyboardHidde();
    }

    public interface IBackPressed {
        boolean onBackPressedHideKeyboard(KeyEvent event);
    }

    public SelfMeasurementLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);

		focusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
			public void onGlobalFocusChanged(View oldFocus, View newFocus) {
				// The first child getting focus itself is ignored; only views nested inside it are
				// recorded.
				if (null != newFocus
						&& newFocus != getChildAt(0)
						) {
					ViewParent p = newFocus.getParent();
					// Walks up the ancestors until it reaches the first child; it stops at a null
					// parent or at a parent that reports itself as its own parent, so the loop
					// cannot spin forever.
					while (null != p
							&& p != p.getParent()
						) {

						if (p == getChildAt(0))
						{
							sticky = newFocus;
							return;
						}
						p = p.getParent();
					}
				}
			}
		};

        // Runs after every global layout, including the pass caused by a window resize, and puts
        // focus back on the recorded view.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (null != sticky) {
                    sticky.requestFocus();
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners go on the tree observer of the window being attached, so they must be added
        // here and not in the constructor.
        final ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalFocusChangeListener(focusListener);
        vto.addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super detaches, while the same observer is still reachable, so neither
        // listener outlives the view.
        final ViewTreeObserver vto = getViewTreeObserver();
        vto.removeOnGlobalFocusChangeListener(focusListener);
        vto.removeGlobalOnLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    public void setBackPressedHideKeyboardListener(IBackPressed listener) {
        backPressedHideKeyboardListener = listener;
    }

    public void removeBackPressedHideKeyboardListener() {
        backPressedHideKeyboardListener = null;
    }

    public void setKeyboardStateChangedListener(IKeyboardChanged listener) {
        keyboardListener = listener;
    }

    public void removeKeyboardStateChangedListener() {
        keyboardListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childHeigthHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The context must be an Activity, because the window and window manager are taken from
        // it.
        Activity activity = (Activity) getContext();
        Rect rectgle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        // Top of the visible window frame, taken as the status bar height.
        int statusBarHeight = rectgle.top;
        // Full default display height despite the variable name.
        int contentViewTop = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Space not covered by the status bar and this layout; for example a 1920 px display, a 75
        // px top and a 1200 px measured height give 645, above 320, so the keyboard counts as
        // shown; with a 1845 px height the result is 0, so it counts as hidden.
        int titleBarHeight = contentViewTop - statusBarHeight - childHeigthHeight;

        // Called on every measure pass, so the listener can get the same state many times in a
        // row.
        if (keyboardListener != null && titleBarHeight > 320) {
            keyboardListener.onKeyboardShow();
        } else if (keyboardListener != null) {keyboardListener.onKeyboardHidde();}

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (backPressedHideKeyboardListener == null) {
            return super.dispatchKeyEventPreIme(event);
        }
        // With a listener set, super is skipped and the listener alone decides whether the event
        // is consumed.
        return backPressedHideKeyboardListener.onBackPressedHideKeyboard(event);
    }
}
