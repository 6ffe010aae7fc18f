/*
 * Inflates a settings row layout into itself and binds its image, title and subtitle views.
 * Touches are forwarded to HPController.onViewClick only while the row is clickable. The setters
 * work on the views that only the two-argument constructor binds; the one-argument constructor
 * reaches them through it. setData resolves string resource ids through the application resources.
 */
package com.quabetro.izdorov.component.ext;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;

public class SettingsButtonEx extends LinearLayout {
	private ImageView image;
	private TextView title;
	private TextView subTitle;
	private boolean isClicable = true;

	/**
	 * Application-level resources used by both setData overloads to turn string ids into text.
	 */
	private Resources res = HPApplication.getInstance().getResources();

	public SettingsButtonEx(Context context, AttributeSet attrs ) {
		super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.section_settings_button, this, true);

        initComponents(view);
        initListeners(view);
    }
	
	private void initListeners(View view) {
		// Because inflate attaches to this layout and returns it as the root, the listener is set
		// on the whole row.
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false when not clickable leaves the touch unconsumed, so it passes on
				// as if no listener had handled it.
				return isClicable ? HPController.onViewClick(v, event) : false;
			}
		});
	}

	private void initComponents(View view) {
		image = (ImageView)view.findViewById(R.id.image);
		title = (TextView)view.findViewById(R.id.title);
		subTitle = (TextView)view.findViewById(R.id.sub_title);
	}
	
	public SettingsButtonEx(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public SettingsButtonEx(Context context) {
		this(context, null);
	}

	public void setImage(int id){
		image.setImageResource(id);
	}

	public void setTitle(String s){
		// The title is parsed as HTML, so markup in the string is rendered; the subtitle is plain
		// text.
		title.setText(Html.fromHtml(s));
	}
	
	public void setSubTitle(String s){
		subTitle.setText(s);
	}
	
	public void setData(int drawableId, int titleId, int subtitleId){
		setImage(drawableId);
		setTitle(res.getString(titleId));
		setSubTitle(res.getString(subtitleId));
	}
	
	public void setData(int drawableId, int titleId){
		setImage(drawableId);
		setTitle(res.getString(titleId));
		// GONE removes the subtitle from layout so it takes no space in the title-only form.
		subTitle.setVisibility(View.GONE);
	}

	public void setTitleTextColor(int id){
		// The argument goes straight to setTextColor, so it is used as a color value and not
		// resolved as a resource.
		title.setTextColor(id);
	}
	
	public void setClicable(boolean isClicable){
		this.isClicable = isClicable;
	}
}
