/*
 * Shows a module heading with an icon, both chosen by moduleId, and an optional count in brackets.
 * One constructor takes the count; the other leaves it at zero, so no count is shown. Both pass
 * the click, long-click and data callbacks straight to initSection.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.component.container.SCallback;

public class PFTMainTitle extends Section {
	private TextView title;
	private ImageView image;
	private int count = 0; 

	private int moduleId;
	
	
	public PFTMainTitle(Context context,int moduleId, int count,SCallback clickAction, SCallback longClickAction,
			SCallback dataUpdated) {
		super(context);
		this.count = count;
		this.moduleId = moduleId;
		initSection(clickAction, longClickAction, dataUpdated);
	}
	
	public PFTMainTitle(Context context, int moduleId, SCallback clickAction, SCallback longClickAction,
			SCallback dataUpdated) {
		super(context);
		this.moduleId = moduleId;
		initSection(clickAction, longClickAction, dataUpdated);
	}

	@Override
	protected void initDefaultLayout() {
		inflateXml(R.layout.section_pft_title);
		title = (TextView)findViewById(R.id.title);
		image = (ImageView)findViewById(R.id.image);
		initTiles();
	}
	
	private void initTiles(){
		StringBuilder str = new StringBuilder();
		// Ids 1 to 4 each pick a string and an icon; any other id leaves the text empty and sets
		// no image.
		switch (moduleId) {
		case 1:
			str.append(HPApplication.getInstance().getResources().getString(R.string.module_2));
			image.setImageResource(R.drawable.ic_modules_actions);
			break;
		case 2:
			str.append(HPApplication.getInstance().getResources().getString(R.string.module_3));
			image.setImageResource(R.drawable.ic_modules_med);
			break;
		case 3:
			str.append(HPApplication.getInstance().getResources().getString(R.string.module_4));
			image.setImageResource(R.drawable.ic_modules_nutr);
			break;
		case 4:
			str.append(HPApplication.getInstance().getResources().getString(R.string.module_14));
			image.setImageResource(R.drawable.ic_modules_recommend);
			break;
			
		default:
			break;
		}
		// Logged before the count is appended, so the log shows the name and the count separately.
		Log.i(getClass().getSimpleName(), str.toString()+ " count="+count);
		// A count of 3 turns the name into "name (3)"; zero adds nothing.
		if(count !=0){str.append(" (").append(count).append(")");}
		title.setText(str);
	}
	
	@Override
	public void setData(Object data) {
	}

	@Override
	public Object getData() {
		return null;
	}

	public int getModuleId() {
		// Returns the id that chose the heading text and icon.
		return moduleId;
	}

	
}
