/*
 * Shows a title row for an action metadata subcategory: it keeps a title string and a Long id,
 * sets the text once the layout is inflated, and returns the id from getData, while click handling
 * goes through the callbacks given to initSection.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;

public class ActionMetadataSubCatSection extends Section{
	private TextView title;
	private String titleText;
	private Long moduleUid;

	
	
	public ActionMetadataSubCatSection(Long moduleUid, String _titleText, Context context, SCallback clickAction, SCallback longClickAction, SCallback dataUpdated){
		super(context);
		this.moduleUid = moduleUid;
		titleText = _titleText;
		initTiles();
		initSection(clickAction, longClickAction, dataUpdated);
	}


	protected void initDefaultLayout() {
		inflateXml(R.layout.section_metadata);
		title = (TextView)findViewById(R.id.title);
		updateData(moduleUid);
	}

	private void initTiles() {
		
	}
	
	@Override
	public Object getData() {
		return moduleUid;
	}

	@Override
	public void setData(Object data) {
		
	}

	/**
	 * The argument is not read; the title always comes from the text given to the constructor.
	 */
	public void updateData(Long moduleUid) {
		title.setText(titleText);
	}

}
