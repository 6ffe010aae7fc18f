/*
 * Shows RecommendationsE items as rows with a checkbox, the item's name, a formatted date and a
 * document icon when the item has list items. Rows are recycled through a holder stored in the
 * view tag, and listeners are reattached on every bind so a recycled row reports its new position.
 * Row clicks and checkbox clicks pass the item at that position to two separate callbacks set by
 * the caller.
 */
package com.quabetro.izdorov.controller.adapter;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.model.entity.recommendations.RecommendationsE;
import com.quabetro.izdorov.utils.DateUtil;

import java.util.ArrayList;

public class RecommAdapter extends ArrayAdapter<RecommendationsE> {

	private Activity		activity;
	/**
	 * Read by getView, getCount and the click handlers; setData replaces it without touching the
	 * list given to super.
	 */
	private ArrayList<RecommendationsE> data;
	private SCallback		  clickAction;
	private SCallback		  checkAction;

	public RecommAdapter(Activity context, int textViewResourceId, ArrayList<RecommendationsE> data) {
		super(context, textViewResourceId, data);
		this.data = data;
		this.activity = context;
	}

	/**
	 * Rows are not selectable in the list; clicks are handled by the row and checkbox listeners
	 * instead.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	private ItemHolder initComponents(View view) {
		ItemHolder recommendationsHolder = new ItemHolder();

		recommendationsHolder.cheBox = (CheckBox) view.findViewById(R.id.check_box);
		recommendationsHolder.title = (TextView) view.findViewById(R.id.title);
		recommendationsHolder.imageDocument = (ImageView) view.findViewById(R.id.image_document);
		recommendationsHolder.recommDate = (TextView) view.findViewById(R.id.recomm_date);

		return recommendationsHolder;
	}

	private void setDataItem(int position, ItemHolder recommendationsHolder) {
		RecommendationsE recommendations = data.get(position);

		// A null executed flag is shown as unchecked, so a recycled checkbox does not keep the
		// previous item's value.
		if (recommendations.getExecuted() != null) {
			recommendationsHolder.cheBox.setChecked(recommendations.getExecuted());
		} else {
			recommendationsHolder.cheBox.setChecked(false);
		}

		recommendationsHolder.title.setText(recommendations.getName());
		// The date is formatted with the format_date_type2 string resource through DateUtil.
		recommendationsHolder.recommDate.setText(DateUtil.formatDate(recommendations.getDate(),
				R.string.format_date_type2));

		if (recommendations.getListItems() != null && recommendations.getListItems().size() != 0) {
			recommendationsHolder.imageDocument.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so rows keep the same layout with
			// or without documents.
			recommendationsHolder.imageDocument.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ItemHolder recommendationsHolder = null;

		// The holder is built only for new rows; recycled rows reuse the one in their tag, so
		// findViewById runs once per row view.
		if (rowView == null) {
			rowView = View.inflate(activity, R.layout.section_recommendation, null);
			recommendationsHolder = initComponents(rowView);
			rowView.setTag(recommendationsHolder);
		} else {
			recommendationsHolder = (ItemHolder) rowView.getTag();
		}

		setDataItem(position, recommendationsHolder);
		initListeners(position, rowView, recommendationsHolder);
		
		return rowView;
	}

	private void initListeners(final int position, View rowView, ItemHolder recommendationsHolder) {

		// The row's touch is also passed to the document icon and arrow children. Returning false
		// lets the row still handle the click.
		rowView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				HPController.onViewClick(v.findViewById(R.id.image_document), event);
				HPController.onViewClick(v.findViewById(R.id.arrow), event);
				return false;
			}
		});
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickAction != null) {
					// The item is looked up when clicked, so after setData the callback gets the
					// item at that index in the new list.
					clickAction.run(data.get(position));
				}
			}
		});
		// The checkbox toggles itself; the callback gets the item, and its executed flag is not
		// changed here.
		recommendationsHolder.cheBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkAction != null) {
					checkAction.run(data.get(position));
				}
			}
		});
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Changes the list that getView, getCount and the callbacks read.
	 */
	public void setData(ArrayList<RecommendationsE> recommendationsData) {
		this.data = recommendationsData;
	}

	public void setClickAction(SCallback clickAction) {
		this.clickAction = clickAction;
	}

	public void setCheckAction(SCallback checkAction) {
		this.checkAction = checkAction;
	}

	private static class ItemHolder {
	    CheckBox cheBox;
		TextView title;
		ImageView imageDocument;
		TextView recommDate;
	}
}
