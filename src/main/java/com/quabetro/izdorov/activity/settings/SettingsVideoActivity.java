/*
 * Lists help videos built from two parallel string arrays and starts VideoPlayerActivity for the
 * one tapped. The video address goes through HPRuntimeModel rather than the intent. It is the
 * item's video id, followed by the current locale type's language string and ".mp4".
 */
package com.quabetro.izdorov.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.activity.other.VideoPlayerActivity;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.controller.adapter.SettingsVideoAdapter;

import java.util.ArrayList;

public class SettingsVideoActivity extends BaseMenuActivity {
private ListView list;
/**
 * One entry per title, paired by index with the video id array.
 */
private ArrayList<SettingsVideoItemList> data = new ArrayList<SettingsVideoItemList>();
private SettingsVideoAdapter adapter;

@Override
protected void onCreate(Bundle savedInstanceState) {
	setContentView(R.layout.screen_settings_video);

	super.onCreate(savedInstanceState);
	initTitle(R.string.activity_title_settings_video);
	initData();
}

/**
 * Needs list to have already been found by initComponents, since setAdapter is called on it.
 * videoIds must have at least as many entries as titles, because both are read with the same
 * index.
 */
private void initData() {
	String[] titles = getResources().getStringArray(R.array.settings_video_titles);
	String[] videoIds = getResources().getStringArray(R.array.settings_video_video_ids);
	
	for(int i = 0; i < titles.length; i++) {
		data.add(new SettingsVideoItemList(titles[i], videoIds[i]));
	}
	
	adapter = new SettingsVideoAdapter(this, data);
	list.setAdapter(adapter);
}

@Override
public void initListeners() {
	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
			// Id and language are joined with no separator, so id "abc" with language "en" gives
			// "abcen.mp4".
			HPRuntimeModel.getInstance().setVideoUrl(adapter.getItemVideoId(position) + HPModel.getInstance().getLocaleType().getLanguage() + ".mp4");				
			Intent _playerIntent = new Intent(SettingsVideoActivity.this, VideoPlayerActivity.class);
			startActivity(_playerIntent);
		}		
	});
}

@Override
public void initComponents() {
	list = (ListView) findViewById(R.id.list);
}

@Override
public void onBackPressed() {
	super.onBackPressed();
	finish();
}

/**
 * Inner, non-static holder for one title and its video id, as handed to SettingsVideoAdapter.
 */
public class SettingsVideoItemList {
	private String title;
	private String videoId;
	
	public SettingsVideoItemList(String title, String videoId) {
		this.title = title;
		this.videoId = videoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
	
}
}
