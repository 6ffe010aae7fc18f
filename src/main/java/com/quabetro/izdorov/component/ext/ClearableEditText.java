/*
 * An EditText that shows a clear icon in its right compound drawable slot while it holds text, and
 * empties itself when that icon is tapped. Every constructor runs init, which sizes the icon and
 * registers one touch listener and one text watcher. Both forward events to a single
 * caller-supplied listener and watcher kept in fields. Each text change reruns manageClearButton,
 * which adds or removes the icon.
 */
package com.quabetro.izdorov.component.ext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ClearableEditText extends EditText {

    private OnTouchListener onTouchListenerTopLevel;
    private TextWatcher textWatcherTopLevel;

    /**
     * Field initializers run after super(), so this default exists by the time init reads it.
     */
    private final Drawable DEFAULT_IMG = getResources().getDrawable(android.R.drawable.presence_offline);
    private Drawable img = null;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ClearableEditText(Context context, String defaultValue, Drawable img) {
        super(context);
        // The text is set before init, so manageClearButton shows the icon at once for a non-empty
        // default.
        setText(defaultValue);
        this.img = img;
        init();
    }

    public ClearableEditText(Context context) {
        this(context, "", context.getResources().getDrawable(android.R.drawable.presence_offline));
    }

    public ClearableEditText(Context context, String defaultValue) {
        // init replaces the null icon with DEFAULT_IMG.
        this(context, defaultValue, null);
    }

    public ClearableEditText(Context context, Drawable img) {
        this(context, "", img);
    }

    void init() {
        if (img == null) {
            img = DEFAULT_IMG;
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size here.
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        this.manageClearButton();

        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText et = ClearableEditText.this;

                // With no right drawable the icon is hidden, so the touch only goes to the
                // top-level listener.
                if (et.getCompoundDrawables()[2] == null) {
                    return onTouchListenerTopLevel != null && onTouchListenerTopLevel.onTouch(v, event);
                }

                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return onTouchListenerTopLevel != null && onTouchListenerTopLevel.onTouch(v, event);
                }

                // The hit zone is the icon width left of the right padding. With width 300,
                // padding 10 and a 24-pixel icon, a tap clears on x above 266.
                if (event.getX() > et.getWidth() - et.getPaddingRight() - img.getIntrinsicWidth()) {
                    et.setText("");
                    ClearableEditText.this.removeClearButton();
                }

                if (onTouchListenerTopLevel != null) {
                    return onTouchListenerTopLevel.onTouch(v, event);
                }

                // Returning false lets EditText run its normal touch handling, such as placing the
                // cursor.
                return false;
            }
        });

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button state is refreshed before the caller's watcher sees the change.
                ClearableEditText.this.manageClearButton();
                if (textWatcherTopLevel != null) {
                    textWatcherTopLevel.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcherTopLevel != null) {
                    textWatcherTopLevel.afterTextChanged(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcherTopLevel != null) {
                    textWatcherTopLevel.beforeTextChanged(s, start, count, after);
                }
            }
        });
    }

    void manageClearButton() {
        Log.i(this.getClass().getSimpleName(), "manageClearButton");
        if (this.getText().toString().equals("")) {
            this.removeClearButton();
        } else {
            this.addClearButton();
        }
    }

    /**
     * Keeps the left, top and bottom drawables and replaces only the right one.
     */
    void addClearButton() {
        this.setCompoundDrawables(
                this.getCompoundDrawables()[0],
                this.getCompoundDrawables()[1],
                img,
                this.getCompoundDrawables()[3]);
    }

    void removeClearButton() {
        this.setCompoundDrawables(
                this.getCompoundDrawables()[0],
                this.getCompoundDrawables()[1],
                null,
                this.getCompoundDrawables()[3]);
    }

    /**
     * Replaces the icon and refreshes the clear button without adding more listeners.
     */
    public void setImg(Drawable img) {
        // A null argument falls back to DEFAULT_IMG, as in init.
        this.img = img == null ? DEFAULT_IMG : img;
        this.img.setBounds(0, 0, this.img.getIntrinsicWidth(), this.img.getIntrinsicHeight());
        this.manageClearButton();
    }

    /**
     * Only one listener is held: a new call replaces the previous one, and null stops forwarding.
     */
    public void setTopLevelOnTouchListener(OnTouchListener l) {
        this.onTouchListenerTopLevel = l;
    }

    /**
     * A second call replaces the first watcher, since only one is forwarded to.
     */
    public void addTopLevelTextChangedListener(TextWatcher watcher) {
        this.textWatcherTopLevel = watcher;
    }

}
