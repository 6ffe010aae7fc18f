/*
 * Passes R.id.title to ArrayAdapter as the text field. ArrayAdapter inflates the given row layout
 * and fills that view with each item's toString, so the layout must contain a TextView with that
 * id.
 */
package com.quabetro.izdorov.controller.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.quabetro.izdorov.R;

import java.util.List;

/**
 * Rows of a drop-down list of actions. Each row is the given layout; its R.id.title shows the
 * item's text (toString).
 */
public class ActionAdapter extends ArrayAdapter<Object> {

	public ActionAdapter(Context context, int resource, List<Object> items) {
		super(context, resource, R.id.title, items);
	}
}
