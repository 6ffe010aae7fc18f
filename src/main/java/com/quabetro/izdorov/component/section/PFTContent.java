/*
 * Shows a title row that, depending on index, may also show a subtitle and a category block. The
 * shorter constructor delegates to the longer one with the category block enabled.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;

public class PFTContent extends Section {
	private String titleText;
	private String subTitleText;
	private String categoryText;
	
	private TextView title;
	private TextView subTitle;
	private TextView category;
	private LinearLayout categoryLayout;
	private int index;
	private boolean isCategoryVisible;
	public PFTContent(Context context, int index, String title,String subTitle, String category) {
		// Defaults isCategoryVisible to true.
		this(context, index, title, subTitle,  category ,true);
	}
	
	public PFTContent(Context context,int index,  String title,String subTitle, String category, boolean isCategoryVisible) {
		super(context);
		this.titleText = title;
		this.subTitleText = subTitle;
		this.categoryText = category;
		this.index = index;
		this.isCategoryVisible =isCategoryVisible;
		initSection(null, null, null);
	}

	@Override
	protected void initDefaultLayout() {
		inflateXml(R.layout.section_pft_content);
		title = (TextView)findViewById(R.id.title);
		subTitle = (TextView)findViewById(R.id.subtitle);
		category = (TextView)findViewById(R.id.category);
		categoryLayout = (LinearLayout) findViewById(R.id.category_layout);
		initTiles();
	}
	
	private void initTiles(){
		// For index 1 or 4 only the title text is set, leaving subtitle and category as the layout
		// has them. Any other index fills all three texts and shows the subtitle. The category
		// block is also shown when isCategoryVisible is true, so index 2 with false shows only
		// title and subtitle.
		if(index != 1 && index != 4){
			title.setText(titleText);
			subTitle.setText(subTitleText);
			category.setText(categoryText);
			subTitle.setVisibility(View.VISIBLE);
			if(isCategoryVisible){categoryLayout.setVisibility(View.VISIBLE);}
		}else{
			title.setText(titleText);
		}
	}


	@Override
	public Object getData() {
		return null;
	}

	@Override
	public void setData(Object data) {
	}

}
