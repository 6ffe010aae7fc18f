/*
 * Builds a collapsible group for one examination category: a header with the category name and an
 * arrow, and a content area listing one OTDDListItemSection per entry. The item sections and the
 * content view are built in two runnables posted to the application handler. The first adds
 * sections to a SectionContainer and the second renders the container, so their queue order
 * matters. Tapping the header flips isExpand, restyles the header and title, then animates the
 * arrow and shows or hides the content.
 */
package com.quabetro.izdorov.component.section;

import android.graphics.Color;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.sync.HPAsyncTask;

import java.util.List;

public class OTDDSection extends Section {
	private BaseActivity activity;
	private LinearLayout section;
	private LinearLayout content;
	private LinearLayout edit;
	private LinearLayout headerLayout;
	private TextView title;
	private ImageView arrow;
	private SectionContainer sc;

	private OtherExaminationCategoryLocE locCategory;
	private List<OtherExaminationEntryE> otherExaminationEntryList;
	private SCallback descrAndAttachAction;
	private SCallback editAction;
	/**
	 * Starts collapsed; read by the render runnable, the click handler and animateDropDown.
	 */
	private boolean isExpand = false;
	
	public OTDDSection(BaseActivity activity, OtherExaminationCategoryLocE locCategory,
			List<OtherExaminationEntryE> otherExaminationEntryList, SCallback descrAndAttachClickAction,SCallback editAction) {
		super(activity);
		this.activity = activity;
		this.otherExaminationEntryList = otherExaminationEntryList;
		this.descrAndAttachAction = descrAndAttachClickAction;
		this.editAction = editAction;
		this.locCategory = locCategory;
		initSection(null, null, null);
	}

	@Override
	protected void initDefaultLayout() {
		inflateXml(R.layout.section_ot_drop_down_list);
		title = (TextView)findViewById(R.id.title);
		section = (LinearLayout)findViewById(R.id.head_layout);
		edit = (LinearLayout)findViewById(R.id.edit_layout);
		content = (LinearLayout)findViewById(R.id.content);
		headerLayout = (LinearLayout)findViewById(R.id.head_layout);
		arrow = (ImageView) findViewById(R.id.arrow);
		initTitles();
		initSections();
		initListeners();
	}
	
	private void initSections(){
		sc = new SectionContainer(SContainerView.NONE, SContainerType.List, activity);
		// addAllSection posts its runnable before the one below on the same handler. Its sections
		// are therefore already in the container when getFullLayout builds the view.
		addAllSection(sc);
		HPApplication.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				content.removeAllViews();
				content.addView(sc.getFullLayout(true));
				// On first render isExpand is still false, so the content is hidden, the arrow
				// points down and the edit area stays hidden.
				content.setVisibility(isExpand?View.VISIBLE:View.GONE);
				arrow.setBackgroundResource(isExpand?R.drawable.ic_arr_up_lt:R.drawable.ic_arr_down_lt);
				edit.setVisibility(View.GONE);
			}
		});
	}
	private void initTitles(){
		// A null category leaves the title as the layout sets it.
		if (locCategory != null)
			title.setText(locCategory.getName());
	}

	private void initListeners(){
		section.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isExpand = !isExpand;
				
				// Expanded headers get the selected background and a white title with a black
				// shadow. Collapsed ones get the plain background and a blue_mixed title with a
				// white shadow.
				headerLayout.setBackgroundResource(isExpand?R.drawable.grey_row_selected_bg:R.drawable.grey_row_bg);
				title.setTextColor(isExpand?Color.WHITE:getResources().getColor(R.color.blue_mixed));
				title.setShadowLayer(1f, 1f, 1f, isExpand?getResources().getColor(R.color.black):getResources().getColor(R.color.white));
				new HPAsyncTask(activity){
					@Override
					protected Object doInBackground(Object... params) {
						// doInBackground runs off the UI thread, so animateDropDown, which touches
						// views, is posted back to the application handler.
						HPApplication.getInstance().getHandler().post(new Runnable() {
							@Override
							public void run() {
								animateDropDown();
							}
						});
						return null;
					}
				}.execute();
				
			}
		});
	}
	
	@Override
	public void setData(Object data) {
	}

	@Override
	public Object getData() {
		return null;
	}
	
	private void addAllSection(final SectionContainer sc){
		HPApplication.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				if(otherExaminationEntryList != null && otherExaminationEntryList.size() >0){
					int i=0;
					for (OtherExaminationEntryE item : otherExaminationEntryList) {
						sc.addSection(new OTDDListItemSection(activity,item, descrAndAttachAction, editAction));
						// A gap section goes between entries but not after the last one. Three
						// entries give item, gap, item, gap, item: five sections in all.
						if(i < otherExaminationEntryList.size()-1){sc.addSection(new EmptySection(activity, 0)); }
						i++;
					}
				}
			}
		});
	}
	
	private void animateDropDown() {
		if(isExpand){
			// Expanding rotates the arrow from 0 to -180 degrees about its centre in 100 ms, and
			// setFillAfter keeps it turned when the animation ends. Collapsing runs the reverse
			// turn.
			RotateAnimation anim = new RotateAnimation(0f, -180f, arrow.getWidth()/2, arrow.getHeight()/2);
			anim.setDuration(100);
			anim.setFillAfter(true);
			arrow.startAnimation(anim);
			
		}else{
			RotateAnimation anim = new RotateAnimation(-180f, 0f, arrow.getWidth()/2, arrow.getHeight()/2);
			anim.setDuration(100);
			anim.setFillAfter(true);
			arrow.startAnimation(anim);
		}
		content.setVisibility(isExpand?View.VISIBLE:View.GONE);
	}

}
