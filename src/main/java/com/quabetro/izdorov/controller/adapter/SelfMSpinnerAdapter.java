/*
 * The closed spinner and its drop-down rows both take the standard ArrayAdapter view and then
 * replace its text with the item's value.
 */
package com.quabetro.izdorov.controller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quabetro.izdorov.utils.WheelData;

import java.util.ArrayList;

/**
 * Spinner adapter that shows the value of each WheelData; the spinner's selected item stays the
 * WheelData itself, so its id can be read back.
 */
public class SelfMSpinnerAdapter extends ArrayAdapter<WheelData> {

	public SelfMSpinnerAdapter(Context context, int resource, ArrayList<WheelData> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base view already shows the item's toString. The cast needs the row layout to be a
		// TextView itself.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getValue());
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		// The same replacement is made for the open list, which would otherwise show toString.
		view.setText(getItem(position).getValue());
		return view;
	}
}
