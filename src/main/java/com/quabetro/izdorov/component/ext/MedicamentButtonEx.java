/*
 * Inflates its layout into itself when built and keeps the icon and title views. The setters fill
 * them from resource ids, and setData does both in one call. The layout must hold views with the
 * ids image and title, or the setters fail on a null view.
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

/**
 * Medicament screen button with an icon and a title, inflated from section_medicament_button.
 */
public class MedicamentButtonEx extends LinearLayout {
	private ImageView image;
	private TextView title;

	public MedicamentButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the inflater returns this layout, so initComponents looks among
		// the inflated children.
		View view = layoutInflater.inflate(R.layout.section_medicament_button, this, true);

		initComponents(view);
	}

	private void initComponents(View view) {
		image = (ImageView) view.findViewById(R.id.image);
		title = (TextView) view.findViewById(R.id.title);
	}

	public void setImage(int drawableId) {
		image.setImageResource(drawableId);
	}

	public void setTitle(int titleId) {
		title.setText(titleId);
	}

	public void setData(int drawableId, int titleId) {
		setImage(drawableId);
		setTitle(titleId);
	}

	/**
	 * Sets the whole button's background from a resource.
	 */
	public void setBackground(int drawableId) {
		// Overloads View.setBackground(Drawable) with a resource id, so a call with an int
		// argument reaches this method.
		setBackgroundResource(drawableId);
	}
}
