/*
 * Title-only settings row that inflates its own layout and binds one title view, which renders
 * HTML markup. Only the two-argument constructor inflates and binds the title; the one-argument
 * constructor delegates to it. The setters work on that bound view.
 */
package com.quabetro.izdorov.component.ext;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;

public class SettingsVideoButtonEx extends LinearLayout {
	private TextView title;

	public SettingsVideoButtonEx(Context context) {
		this(context, null);
	}
	
	

	public SettingsVideoButtonEx(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}



	public SettingsVideoButtonEx(Context context, AttributeSet attrs ) {
		super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.section_settings_video_button, this, true);

        initComponents(view);
    }
	


	private void initComponents(View view) {
		title = (TextView)view.findViewById(R.id.title);
	}
	
	
	public void setTitle(String s){
		// The string is parsed as HTML before display.
		title.setText(Html.fromHtml(s));
	}
	

	public void setTitleTextColor(int id){
		// Passed directly to setTextColor, so it is used as a color value.
		title.setTextColor(id);
	}

}
