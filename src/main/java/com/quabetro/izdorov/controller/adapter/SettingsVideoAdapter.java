/*
 * Lists settings video entries, each drawn as a SettingsVideoButtonEx showing the entry's title.
 * Rows are recycled through a holder kept in the view tag. getItem and getItemVideoId both read
 * the list given to the constructor, so a caller can map a position to its video id.
 */
package com.quabetro.izdorov.controller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.settings.SettingsVideoActivity.SettingsVideoItemList;
import com.quabetro.izdorov.component.ext.SettingsVideoButtonEx;

import java.util.ArrayList;

public class SettingsVideoAdapter extends ArrayAdapter<SettingsVideoItemList> {

	private ArrayList<SettingsVideoItemList>	  data	= null;
	private Context					context;

	public SettingsVideoAdapter(Context context, ArrayList<SettingsVideoItemList> data) {
		// The resource id is 0 because getView builds its own rows and never uses ArrayAdapter's
		// inflation.
		super(context, 0, data);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		VideoItemHolder videoItemHolder = null;

		if (rowView == null) {
			// The row is created in code; its title view is then found inside it by id.
			rowView = new SettingsVideoButtonEx(context);
			videoItemHolder = initComponents(rowView);

			rowView.setTag(videoItemHolder);
		} else {
			videoItemHolder = (VideoItemHolder) rowView.getTag();
		}

		initData(position, videoItemHolder);

		return rowView;
	}

	private void initData(int position, VideoItemHolder videoViewHolder) {
		SettingsVideoItemList itemList = getItem(position);
		videoViewHolder.title.setText(itemList.getTitle());
	}
	
	private VideoItemHolder initComponents(View view) {
		VideoItemHolder videoViewHolder = new VideoItemHolder();
		videoViewHolder.title = (TextView) view.findViewById(R.id.title);
		
		return videoViewHolder;
	}
	
	/**
	 * Reads the field list, so items, titles and video ids come from the same source.
	 */
	@Override
	public SettingsVideoItemList getItem(int position) {
		return data.get(position);
	}
	
	public String getItemVideoId(int position) {
		return data.get(position).getVideoId();
	}

	private static class VideoItemHolder {
		TextView title;
	}
}
