/*
 * Shows a single button that, when clicked, runs the click callback with this section's module id.
 * The same callback is also handed to initSection.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;

public class PFTMoveToProgr extends Section {

	private LinearLayout button;
	private int moduleId;
	private SCallback clickAction;
	public PFTMoveToProgr(Context context, int moduleId, SCallback clickAction) {
		super(context);
		this.moduleId = moduleId;
		this.clickAction = clickAction;
		initSection(clickAction, null, null);
	}

	@Override
	protected void initDefaultLayout() {
		inflateXml(R.layout.section_pft_move_to_progr);
		button = (LinearLayout) findViewById(R.id.button);
		initListners();
	}

	private void initListners(){
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null callback the click does nothing.
				if(clickAction != null){
					clickAction.run(moduleId);
				}
			}
		});
	}
	@Override
	public Object getData() {
		return null;
	}

	@Override
	public void setData(Object data) {
	}

}
