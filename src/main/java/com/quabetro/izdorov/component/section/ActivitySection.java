/*
 * Adds no layout or data of its own: it only hands the three callbacks to initSection, while
 * getData always returns null and setData ignores its argument.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;

import com.quabetro.izdorov.component.container.SCallback;

public class ActivitySection extends Section{
	public ActivitySection(Context context, SCallback clickAction, SCallback longClickAction, SCallback dataUpdated){
		super(context);
		initSection(clickAction, longClickAction, dataUpdated);
	}

	protected void initDefaultLayout() {
	}

	@Override
	public Object getData() {
		return null;
	}

	@Override
	public void setData(Object data) {
		
	}
}
