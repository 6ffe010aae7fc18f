/*
 * Tile for a module whose title string and image are both looked up from the moduleUid through
 * ModuleUtils. A click passes the moduleUid to the click action, and a long click passes the
 * section itself. setClickAction and setLongClickAction replace the inherited callback fields and
 * attach the matching listeners.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.utils.ModuleUtils;

public class MoreSection extends Section {
	private Long moduleUid;
	private TextView title;
	private ImageView image;

	public MoreSection(final Long moduleUid, final Context context, final SCallback clickAction,
                       final SCallback longClickAction, final SCallback dataUpdated) {
		super(context);
		this.moduleUid = moduleUid;
		initTiles();
		initSection(clickAction,longClickAction, dataUpdated);
	}

	protected void initDefaultLayout() {
		inflateXml(R.layout.section_more);
		title = (TextView) findViewById(R.id.title);
		image = (ImageView) findViewById(R.id.image);
        title.setText(ResourceManager.getStringValue(ModuleUtils.getModuleStringID(moduleUid)));
        image.setImageResource(ModuleUtils.getModuleImageID(moduleUid));
	}

	private void initTiles() {

	}

	public Object getData() {
		return moduleUid;
	}

	public void setData(Object data) {

	}

	/**
	 * A listener is installed only for a non-null action; it reads the clickAction field when the
	 * click happens.
	 */
	public void setClickAction(final SCallback action) {
		this.clickAction = action;
		if (clickAction != null) {
			setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					clickAction.run(getData());
				}
			});
		}
	}
	
	/**
	 * Uses the parameter only; the stored moduleUid is unchanged, so getData still returns the
	 * constructor's value.
	 */
	public void updateData(final Long moduleUid) {
		title.setText(ResourceManager.getStringValue(ModuleUtils.getModuleStringID(moduleUid)));
		image.setImageResource(ModuleUtils.getModuleImageID(moduleUid));
    }

	public void setLongClickAction(final SCallback action) {
		this.longClickAction = action;
		if (longClickAction != null) {
			setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so no click follows it.
					longClickAction.run(MoreSection.this);
					return true;
				}
			});
		}
	}

	public ImageView getImage() {
		return image;
	}

	/**
	 * Only the field is replaced; the view in the inflated layout is left as it was.
	 */
	public void setImage(ImageView image) {
		this.image = image;
	}
}
