/*
 * Inflates its layout into itself on construction and keeps the title view; setData then fills it
 * from a string resource.
 */
package com.quabetro.izdorov.component.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;

/**
 * Row of the medicament "about" screen that shows one section title, inflated from
 * section_medicament_about_button.
 */
public class MedicamentAboutButtonEx extends LinearLayout {
	private TextView title;

	public MedicamentAboutButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the inflater returns this layout, so the lookup below searches
		// the children just added.
		View view = layoutInflater.inflate(R.layout.section_medicament_about_button, this, true);

		title = (TextView) view.findViewById(R.id.title);
	}

	public void setData(int titleId) {
		// titleId is a string resource id, which the TextView resolves in the current locale.
		title.setText(titleId);
	}
}
