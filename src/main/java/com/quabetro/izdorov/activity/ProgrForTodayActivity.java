/*
 * Shows today's program of reminders, grouped by reminder type 1 to 4, and lets the user return to
 * the caller with one module chosen. On creation it stamps the user's last reminder date with
 * today. refreshData then builds title and content sections on a background task from the
 * reminders held in the runtime model, and posts them to the application's handler for display.
 * Choosing a module's move section returns RESULT_OK with a module extra, while the OK button and
 * back return RESULT_CANCELED. Each of these exits clears the runtime model's open-reminder flag
 * before finishing.
 */
package com.quabetro.izdorov.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.PFTContent;
import com.quabetro.izdorov.component.section.PFTDelimiter;
import com.quabetro.izdorov.component.section.PFTMainTitle;
import com.quabetro.izdorov.component.section.PFTMoveToProgr;
import com.quabetro.izdorov.model.dto.reminders.RemindersDayTO;
import com.quabetro.izdorov.model.dto.reminders.RemindersItemTO;
import com.quabetro.izdorov.model.dto.reminders.RemindersSectionTO;
import com.quabetro.izdorov.model.dto.reminders.RemindersSubSectionTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgrForTodayActivity extends BaseMenuActivity {
	private LinearLayout mContent;
	private LinearLayout buttonOk;
	private SectionContainer sc;
	private RemindersDayTO reminders = null;
	/**
	 * Filled by initSection with one title per reminder section of type 1 to 4, in list order,
	 * plus one content list per type. addAllSection places each content list under its matching
	 * title.
	 */
	private List<PFTMainTitle> mainTitleSections = new ArrayList<PFTMainTitle>();
	private List<PFTContent> actionSections = new ArrayList<PFTContent>();
	private List<PFTContent> medicamentSections= new ArrayList<PFTContent>();
	private List<PFTContent> nutritionSections = new ArrayList<PFTContent>();
	private List<PFTContent> recommendationSections = new ArrayList<PFTContent>();

	TextView date;
	
	/**
	 * Callback given to each move section along with its module id. A null value is ignored.
	 * Otherwise the model's current date is reset to today and the id goes back to the caller
	 * under the module extra. An id outside 1 to 4 still finishes with RESULT_OK, but with no
	 * extra.
	 */
	public SCallback clickAction =	new SCallback() {
		
		@Override
		public void run(Object value) {
			if (value != null) {
				HPModel.getInstance().setCurrentDate(DateUtil.initDate(new Date()));
				Intent result = new Intent();
				switch ((Integer) value) {
				case 1:
					result.putExtra("module", 1);
					break;
				case 2:
					result.putExtra("module", 2);
					break;
				case 3:
					result.putExtra("module", 3);
					break;
				case 4:		
					result.putExtra("module", 4);
					break;
				}
				HPRuntimeModel.getInstance().setOpenReminderActivity(false);
				ProgrForTodayActivity.this.setResult(RESULT_OK, result);
				ProgrForTodayActivity.this.finish();
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fr_m_under_construction);
		super.onCreate(savedInstanceState);
		
		if (!(HPApplication.getInstance().isHasBeenTerminated())) {
			initTitle(R.string.program_for_today);

			// Opening this screen records today as the user's last reminder date. A database
			// failure is only logged, and the reminders are still shown.
			try {
				UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
				Date newRemindersDate = DateUtil.initDate(new Date());
				Log.i(getClass().getSimpleName(), "new last reminders date = " + DateUtil.formatDate(newRemindersDate, R.string.format_time_type1));
				user.setLastReminderDate(newRemindersDate);
				UserEDao.update(user);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			refreshData();
				
		}
	}

	@Override
	public void initListeners() {
		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HPRuntimeModel.getInstance().setOpenReminderActivity(false);
				ProgrForTodayActivity.this.setResult(RESULT_CANCELED);
				finish();
			}
		});		
	}

	@Override
	public void initComponents() {
		mContent = (LinearLayout)findViewById(R.id.content);
		buttonOk = (LinearLayout)findViewById(R.id.button_ok);
		date = (TextView) findViewById(R.id.date);
		buttonOk.setVisibility(View.VISIBLE);		
	}


    private void addAllSection(final SectionContainer sc){
    	
		// Sections are added inside a Runnable on the application's handler. refreshData posts its
		// display step to the same handler afterwards, and posts run in order, so the sections are
		// in place before getFullLayout is called.
		HPApplication.getInstance().getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				for (PFTMainTitle item : mainTitleSections) {			
					sc.addSection(item);
					// Each module title is followed by its content, then a move section carrying
					// the module id for clickAction, then a delimiter.
					switch(item.getModuleId()){
					case 1:					
						for (PFTContent content : actionSections) {
							sc.addSection(content);
						}
						sc.addSection(new PFTMoveToProgr(ProgrForTodayActivity.this, 1, clickAction));
						sc.addSection(new PFTDelimiter(ProgrForTodayActivity.this));
						
						break;
					case 2:					
						for (PFTContent content : medicamentSections) {
							sc.addSection(content);
						}
						sc.addSection(new PFTMoveToProgr(ProgrForTodayActivity.this, 2, clickAction));
						sc.addSection(new PFTDelimiter(ProgrForTodayActivity.this));
						
						break;
					case 3:					
						for (PFTContent content : nutritionSections) {
							sc.addSection(content);	
						}	
						sc.addSection(new PFTMoveToProgr(ProgrForTodayActivity.this, 3, clickAction));
						sc.addSection(new PFTDelimiter(ProgrForTodayActivity.this));
						
						break;
					case 4:					
						for (PFTContent content : recommendationSections) {
							sc.addSection(content);	
						}
						sc.addSection(new PFTMoveToProgr(ProgrForTodayActivity.this, 4, clickAction));
						sc.addSection(new PFTDelimiter(ProgrForTodayActivity.this));
						
						break;				
					}
				}
			}
		});
		

	  }
	
	/**
	 * Reads reminders without a null check; refreshData calls this only after checking it.
	 */
	private void initSection(){
		int count = 0;
		if(reminders.getReminderList() != null){
			for(RemindersSectionTO item: reminders.getReminderList()){
				count = 0;
				// count totals the items of every subsection; for example, lists of 2 and 3 items
				// give 5. It is summed only when the first subsection has a list, and a present
				// subsection list must not be empty because get(0) is read.
				if(item.getReminderSubSectionList() != null && item.getReminderSubSectionList().get(0).getItemList() != null){
					for(RemindersSubSectionTO i : item.getReminderSubSectionList()){
						if(i.getItemList() != null){
							count += i.getItemList().size();
						}
					}				
				}
				switch(item.getType()){
				case 1:
					mainTitleSections.add(new PFTMainTitle(this, 1, count, null, null, null));
					if(item.getReminderSubSectionList() != null){
						// Action content comes from the first subsection only, while count covers
						// all of them.
						RemindersSubSectionTO remSubItem = item.getReminderSubSectionList().get(0);
						if(remSubItem.getItemList() != null){
							for(RemindersItemTO remItem : remSubItem.getItemList()){
								actionSections.add(new PFTContent(this, 1, remItem.getName(), null, null));
							}
						}
					}
					break;
				case 2:
					mainTitleSections.add(new PFTMainTitle(this, 2, count, null, null, null));
					if(item.getReminderSubSectionList() != null){
						for(RemindersSubSectionTO remSubItem : item.getReminderSubSectionList()){
							for(int i = 0; remSubItem.getItemList() != null && i < remSubItem.getItemList().size(); i++){
								RemindersItemTO remItem = remSubItem.getItemList().get(i);
								// The last argument is true only for the first item of each
								// subsection. With items a and b in one subsection and c in the
								// next, a and c are flagged.
								medicamentSections.add(new PFTContent(this, 2, remItem.getName(), remItem.getDescription(), remSubItem.getCategory(), (i == 0)));
							}				
						}
					}
					break;
				case 3:
					mainTitleSections.add(new PFTMainTitle(this, 3, count, null, null, null));
					if(item.getReminderSubSectionList() != null){
						for(RemindersSubSectionTO remSubItem : item.getReminderSubSectionList()){
							for(int i = 0; remSubItem.getItemList() != null && i < remSubItem.getItemList().size(); i++){
								RemindersItemTO remItem = remSubItem.getItemList().get(i);
								nutritionSections.add(new PFTContent(this, 3, remItem.getName(), remItem.getDescription(), remSubItem.getCategory(), (i == 0)));
							}				
						}
					}					
					break;
				case 4:
					// For type 4, count is replaced by the size of the first subsection's list
					// alone, or 0. Content is still taken from every subsection, and subsections
					// with no list are skipped.
					count = (item.getReminderSubSectionList() != null && item.getReminderSubSectionList().get(0).getItemList() != null)? item.getReminderSubSectionList().get(0).getItemList().size() : 0;
					mainTitleSections.add(new PFTMainTitle(this, 4, count, null, null, null));
					if(item.getReminderSubSectionList() != null){
						for(RemindersSubSectionTO remSubItem : item.getReminderSubSectionList()){
							if(remSubItem.getItemList() == null)
								continue;
							for(RemindersItemTO remItem : remSubItem.getItemList()){
								recommendationSections.add(new PFTContent(this, 4, remItem.getName(), null, null));
							}				
						}
					}	
					break;
				}
			}
		}
		
	}
	
	@Override
	public void refreshData() {
		// With no reminders in the runtime model nothing is built and the content stays as laid
		// out.
		reminders = HPRuntimeModel.getInstance().getReminders();
		if(reminders != null ){
			// initSection and the container's creation run on the background task, and every view
			// change is posted to the application's handler.
			new HPAsyncTask(this){

				@Override
				protected Object doInBackground(Object... params) {
					initSection();
					sc = new SectionContainer(SContainerView.BOTH_INC, SContainerType.List , ProgrForTodayActivity.this );
					addAllSection(sc);
					HPApplication.getInstance().getHandler().post(new Runnable() {
						
						@Override
						public void run() {
							mContent.removeAllViews();
							mContent.addView(sc.getFullLayout(true));
							
							if(reminders.getDate() != null){
								// The date is formatted in the device's long date style, and the
								// date view is hidden when there is no date.
								date.setText(DateFormat.getLongDateFormat(HPApplication.getContext()).format(reminders.getDate()));
							}else{
								date.setVisibility(View.GONE);
							}
						}
					});
					
					return null;
				}
				
			}.execute();
		}


	}

	@Override
	public void onBackPressed() {
		// Back leaves the same way the OK button does: the flag is cleared, RESULT_CANCELED is
		// set, and the screen finishes.
		HPRuntimeModel.getInstance().setOpenReminderActivity(false);
		ProgrForTodayActivity.this.setResult(RESULT_CANCELED);
		finish();
		
	}
}
