/*
 * Shows one examination entry as a row with a title, an optional date and three action areas for
 * description, attachments and editing. initDefaultLayout finds the views, fills the texts,
 * decides which action areas appear, then wires the listeners. Each action stores the entry as the
 * selected one in HPRuntimeModel before running its callback, so the callback can read which entry
 * was tapped. getData and setData carry no data.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.enums.Month;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationFileEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;

public class OTDDListItemSection extends Section {

	private OtherExaminationEntryE otherExaminationEntry;
	private SCallback descrAndAttachAction;
	private SCallback editAction;
	
	private TextView title;
	private TextView date;
	private LinearLayout attachment;
	private LinearLayout description;
	private LinearLayout edit;
	private LinearLayout section;
	
	public OTDDListItemSection(Context context, OtherExaminationEntryE otherExaminationEntry,
			SCallback descrAndAttachAction,SCallback editAction) {
		super(context);
		this.otherExaminationEntry =otherExaminationEntry;
		this.descrAndAttachAction = descrAndAttachAction;
		this.editAction = editAction;
		initSection(null, null, null);
	}


	@Override
	protected void initDefaultLayout() {
		inflateXml(R.layout.section_ot_item);
		title = (TextView)findViewById(R.id.title);
		date = (TextView)findViewById(R.id.date);
		attachment = (LinearLayout)findViewById(R.id.attachment_layout);
		description = (LinearLayout)findViewById(R.id.description_layout);
		edit = (LinearLayout)findViewById(R.id.edit_layout);
		initTitles();
		initButtons();
		initListeners();
	}

	private void initButtons(){
		// An entry with a null or empty comment hides the description area at first.
		if(otherExaminationEntry.getComment() == null || otherExaminationEntry.getComment().length() == 0){
			description.setVisibility(View.GONE);
		}
		// Reloads the entry's file list through the DAO before counting it; on SQLException the
		// trace is printed and the earlier list is kept.
		try {
			otherExaminationEntry.setFiles(OtherExaminationFileEDao.refresh(otherExaminationEntry.getFiles()));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// With no files the attachment area is hidden and the description area is shown even when
		// the comment is empty, so the row still offers one of the two. With files, only the
		// comment check above affects visibility.
		if(otherExaminationEntry.getFiles() == null || otherExaminationEntry.getFiles().size() == 0){
			attachment.setVisibility(View.GONE);
			description.setVisibility(View.VISIBLE);
		}
	}
	
	private void initTitles(){
		// When a date is already selected in the runtime model the date text is hidden. Otherwise
		// it is built from the entry's date as the day, the month name from Month, a comma and the
		// year.
		if(HPRuntimeModel.getInstance().getSelectOtherTestDate() != null){
			date.setVisibility(View.GONE);
		}else{
			date.setText(DateUtil.getDayFromDate(otherExaminationEntry.getDate())+ " "+Month.getMonth(DateUtil.getMonthFromDate(otherExaminationEntry.getDate()))+ ", "+DateUtil.getYearFromDate(otherExaminationEntry.getDate()));
			date.setVisibility(View.VISIBLE);
		}
		title.setText(otherExaminationEntry.getTitle());
	}

	private void initListeners(){
		description.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(descrAndAttachAction != null){
					HPRuntimeModel.getInstance().setSelectOtherExEntry(otherExaminationEntry);
					// The boolean tells the callback which area was tapped: true for description,
					// false for attachments.
					descrAndAttachAction.run(true);
				}
			}
		});
		
		attachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(descrAndAttachAction != null){
					HPRuntimeModel.getInstance().setSelectOtherExEntry(otherExaminationEntry);
					descrAndAttachAction.run(false);
				}
			}
		});
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(editAction != null){
					HPRuntimeModel.getInstance().setSelectOtherExEntry(otherExaminationEntry);
					// Edit passes null; the callback finds the entry through the selection set
					// just before.
					editAction.run(null);
				}
			}
		});
		
		description.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on all three areas go to HPController.onViewClick. Its return value
				// decides whether the touch is consumed, and a consumed touch stops the click
				// listeners above from firing.
				return HPController.onViewClick(v, event);
			}
		});
		attachment.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return HPController.onViewClick(v, event);
			}
		});
		edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return HPController.onViewClick(v, event);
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
