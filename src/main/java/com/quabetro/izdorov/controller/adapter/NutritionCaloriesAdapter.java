/*
 * Shows Colories items in a list grouped by title: a title header appears on the first row and
 * wherever an item's title differs from the previous item's, and a spacer precedes every row
 * except the first. getView reuses the holder tagged on a recycled view and reads items from the
 * list given to the constructor.
 */
package com.quabetro.izdorov.controller.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.model.entity.programs.nutritions.Colories;

import java.util.ArrayList;

public class NutritionCaloriesAdapter extends ArrayAdapter<Colories> {
	
	private ArrayList<Colories> coloriesList;
	private Activity activity;
	
	public NutritionCaloriesAdapter(Activity activity, int resource, ArrayList<Colories> objects) {
		// super gets no list, so getCount and getItem are overridden to read coloriesList instead.
		super(activity, resource);
		this.coloriesList = objects;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.section_calories_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.meal_title);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.value = (TextView) convertView.findViewById(R.id.value);
			holder.space = (LinearLayout) convertView.findViewById(R.id.space);
			holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.title_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Hiding the spacer on the first row keeps the list from starting with a gap.
		if (position == 0) {
			holder.space.setVisibility(LinearLayout.GONE);
		} else {
			holder.space.setVisibility(LinearLayout.VISIBLE);
		}
		
		Colories cItem = coloriesList.get(position);
		// Grouping relies on equal titles being adjacent: titles A, A, B show headers at positions
		// 0 and 2 and hide it at 1.
		if (position != 0 && !coloriesList.get(position - 1).getTitle().equals(cItem.getTitle())) {
			holder.title.setText(cItem.getTitle());
			holder.titleLayout.setVisibility(LinearLayout.VISIBLE);
		} else {
			if (position == 0) {
				holder.title.setText(cItem.getTitle());
				holder.titleLayout.setVisibility(LinearLayout.VISIBLE);
			} else {
				// A GONE header takes no space, so the row shows only name and value.
				holder.titleLayout.setVisibility(LinearLayout.GONE);
			}
		}
		holder.name.setText(cItem.getName());
		holder.value.setText(cItem.getValue());
		return convertView;
	}
	
	@Override
	public int getCount() {
		return coloriesList.size();
	}
	
	@Override
	public Colories getItem(int position) {
		return coloriesList.get(position);
	}

	private static class ViewHolder {
		TextView title;
		TextView name;
		TextView value;
		LinearLayout titleLayout;
		LinearLayout space; 
	}
	
}
