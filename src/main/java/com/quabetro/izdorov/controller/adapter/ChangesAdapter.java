/*
 * Shows a list of change records, one row per record, each with an icon chosen by module, a module
 * header shown only where the module differs from the row above, and the change's date written as
 * weekday, month, day and year. Rows are read from the list given to the constructor, and getCount
 * sizes the list from that same list.
 */
package com.quabetro.izdorov.controller.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.changes.Changes;
import com.quabetro.izdorov.model.enums.Month;
import com.quabetro.izdorov.model.enums.WeekDay;
import com.quabetro.izdorov.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChangesAdapter extends ArrayAdapter<Changes> {
	
	private ArrayList<Changes> changesList;
	private Activity activity;
	
	public ChangesAdapter(Activity activity, int textViewResourceId, ArrayList<Changes> changesList) {
		super(activity, textViewResourceId);
		this.changesList = changesList;
		this.activity = activity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row instead of reusing convertView, so a spacer or header
		// hidden for an earlier row can't carry over into this one.
		View v = View.inflate(activity, R.layout.section_changes_item, null);
		TextView moduleTitle = (TextView) v.findViewById(R.id.module_title);
		TextView title = (TextView) v.findViewById(R.id.title);
		ImageView image = (ImageView) v.findViewById(R.id.image);
		LinearLayout titleLayout = (LinearLayout)v.findViewById(R.id.title_layout);
		// Only the first row drops the spacer above it.
		if (position == 0) {
			v.findViewById(R.id.space).setVisibility(View.GONE);
		}
		
		Changes data = changesList.get(position);
		// A module that matches none of these constants keeps the layout's default image.
		if (Constants.MODULE_ACTIONS.equals(data.getModule())) {
			image.setImageResource(R.drawable.ic_modules_actions);
		} else if (Constants.MODULE_MEDICATIONS.equals(data.getModule())) {
			image.setImageResource(R.drawable.ic_modules_med);
		} else if (Constants.MODULE_NUTRITIONS.equals(data.getModule())) {
			image.setImageResource(R.drawable.ic_modules_nutr);
		} else if (Constants.MODULE_SELF_MEASUREMENT.equals(data.getModule())) {
			image.setImageResource(R.drawable.ic_modules_measurement);
		} else if (Constants.MODULE_LAB_TESTS.equals(data.getModule())) {
			image.setImageResource(R.drawable.ic_modules_lab_tests);
		} else if (Constants.MODULE_RECOMMENDATION.equals(data.getModule())) {
			image.setImageResource(R.drawable.ic_modules_recommend);
		} else if (Constants.MODULE_OTHER_TESTS.equals(data.getModule())) {
			image.setImageResource(R.drawable.ic_modules_other_tests);
		}
		
		// Modules are compared by value on what getModule returns, so two equal values held in
		// different objects count as the same module and share one header.
		if(position != 0 && !data.getModule().equals(changesList.get(position-1).getModule())){
			moduleTitle.setText(data.getTitle());
		} else {
			// The first row has no previous row to compare with, so it gets a header whatever its
			// module.
			if(position == 0){
				moduleTitle.setText(data.getTitle());
			} else {
				titleLayout.setVisibility(View.GONE);
			}
		} 
		Date date = data.getChange().getDate();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives
		// an index from 0 to 6, and a Sunday date gives index 0. The text reads weekday, month,
		// day, year.
		String _date = "" + WeekDay.getDay(cal.get(Calendar.DAY_OF_WEEK)-1) + ", "
				+ Month.getMonth(DateUtil.getMonthFromDate(date)) + " "
				+ DateUtil.getDayFromDate(date) + ", " + DateUtil.getYearFromDate(date);
		title.setText(_date);
		return v;
	} 

	@Override
	public int getCount() {
		// Sized from changesList, the same list getView reads, so the row count and the rows stay
		// in step.
		return changesList.size();
	}
}
