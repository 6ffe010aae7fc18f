/*
 * Lets the user edit the parameter values and repetition schedule of the user action that
 * HPRuntimeModel holds as selected. onCreate first reads that user action, its action and its
 * category, then fills in the titles and the comment and clarification icons; the parameter
 * sections are built later, in a Runnable posted to the application handler. Sections are split by
 * parameter type: type C sections go straight into the container, all other types are grouped
 * under one ActionAdditionalDDSection, and sectionMap indexes both groups. Save writes changed
 * values, reconciles the stored schedule with the period settings in HPRuntimeModel, queues sync
 * jobs and finishes with RESULT_OK.
 */
package com.quabetro.izdorov.activity.action;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.PeriodActivity;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.activity.other.ClarificationActivity;
import com.quabetro.izdorov.activity.other.CommentActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.ActionAdditionalDDSection;
import com.quabetro.izdorov.component.section.ActionCommonParamSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryParameterE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionValueE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.ActionParamType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.actions.ActionCategoryParameterEDao;
import com.quabetro.izdorov.persistence.dao.actions.UserActionEDao;
import com.quabetro.izdorov.persistence.dao.actions.UserActionValueEDao;
import com.quabetro.izdorov.sync.job.post.action.PostCreateUnsyncUserActionsJob;
import com.quabetro.izdorov.sync.job.post.action.PostUpdateUnsyncUserActionListJob;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class ActionCommParamEditActivity extends BaseMenuActivity{
	
	/**
	 * Request codes for the period, comment and clarification screens; onActivityResult uses them
	 * to choose which part of the screen to refresh.
	 */
	private static final int R_CODE = 1007;
	private static final int R_CODE_COMMENT = 1009;
	private static final int R_CODE_CLARIFIC = 1008;
	
	/**
	 * Holds the parameters of the category, or of its parent category when there is one; on save a
	 * new value takes its parameter from this list at the index given by the section id.
	 */
	List<ActionCategoryParameterE> actionCategParamList = null; /* Лист параметра категории экшона*/
	
	private List<ActionCategoryE> actionCategoryList = null;
	private LinearLayout mContent;

	/**
	 * Holds type C sections only, each added to the container on its own.
	 */
	private ArrayList<ActionCommonParamSection> sections = new ArrayList<ActionCommonParamSection>();
	/**
	 * Holds sections of every other parameter type; they are shown together inside one additional
	 * section.
	 */
	private ArrayList<ActionCommonParamSection> sectionsDD = new ArrayList<ActionCommonParamSection>();
	/**
	 * Holds every section from both lists, keyed by the running number that is also the section
	 * id, so iteration follows creation order.
	 */
	private TreeMap<Integer, ActionCommonParamSection> sectionMap = new TreeMap<Integer, ActionCommonParamSection>();
	
	private SectionContainer sc;
	private LinearLayout periodButton;
	private TextView periodTitle;
	private TextView periodSubTitle;
	
	private LinearLayout save;
	private SCallback refreshSection;
	
	private LinearLayout clarification;
	private LinearLayout comment;
	
	private LinearLayout commonParamLayout;
	private LinearLayout grayButtonImageClarification;
	private LinearLayout grayButtonImageComment;
	private LinearLayout periodicityLayout;
	
	private ActionE action;
	private ActionCategoryE actionCategory;
	private UserActionE userAction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.action_common_param_data);
		super.onCreate(savedInstanceState);
    	// Nothing is set up once the application reports that it has been terminated.
    	if (!HPApplication.getInstance().isHasBeenTerminated())
    	{
    		// The Runnable is queued rather than run inline, and it reads actionCategory and
    		// userAction, which initParameters assigns below.
    		HPApplication.getInstance().getHandler().post(new Runnable() 
    		{
				@Override
				public void run() 
				{	
					initSection();
					mContent = (LinearLayout) findViewById(R.id.content);
					sc = new SectionContainer(
							SContainerView.NONE, 
							SContainerType.List, getApplicationContext());
					addAllSection(sc);
					// The grouped section is added only when at least one parameter is not of type
					// C.
					if(sectionsDD != null && sectionsDD.size() > 0)
					{
						sc.addSection(new ActionAdditionalDDSection(ActionCommParamEditActivity.this, sectionsDD));
					}
					mContent.addView(sc.getFullLayout(true));	
				}
			});
    		initParameters();
    		removeLinks();
    		initTitles();
    		initClarificationButton();
    		initCommentButton();
    	}
		
	}
	
	private void removeLinks()
	{
		// Clears the comment module id; the clarification and comment handlers set it to
		// MODULE_ACTIONS again just before they launch their screens.
		HPRuntimeModel.getInstance().setCommentModuleID(null);
	}
	
	private void initParameters()
	{
		// When the user has an expert, the periodicity row and the clarification button are
		// hidden.
		if(HPModel.getInstance().isHaveExpert())
		{
			periodicityLayout.setVisibility(View.GONE);
			clarification.setVisibility(View.GONE);
		}
		// A selected user action must already be set by the caller; the action and category are
		// taken from it, and the action is stored back as the selected action.
		userAction = HPRuntimeModel.getInstance().getSelectUserAction();
		action = userAction.getAction();
		actionCategory = action.getCategory();
		HPRuntimeModel.getInstance().setSelectAction(action);
		/*Set schedule to controller*/
		ProgramScheduleE schedule = userAction.getSchedule();
		// The stored schedule is passed to HPController before initTitles builds the period title.
		HPController.initPeriodicalParams(schedule);
	}
	
	private void initTitles()
	{
		TextView title = (TextView) findViewById(R.id.title);
		TextView subTitle = (TextView) findViewById(R.id.sub_title);
		title.setText(action.getName());
		// A child category shows as "Parent => Child", for example "Sport => Running"; a top-level
		// category shows only its own name.
		if(actionCategory.getParentCategory() == null)
		{
			subTitle.setText(actionCategory.getName());
		}
		else
		{	
			String subTitleText = new StringBuilder(String.valueOf(actionCategory.getParentCategory().getName()))
				.append(" => ").append(actionCategory.getName()).toString();
			subTitle.setText(subTitleText);
		}
		initPeriodTitle();
		initTitle(action.getName());
	}
	
	/**
	 * Copies the period choices from HPRuntimeModel into the stored schedule object: the end date
	 * is always copied, the period only for DAILY, and the weekdays only for WEEKLY. The type is
	 * written only when it is non-null, and nothing happens without a schedule.
	 */
	private void updateSchedule()
	{
		ProgramScheduleE schedule = userAction.getSchedule();
		if (schedule != null)
		{
		ScheduleType type = HPRuntimeModel.getInstance().getPeriodType();
		schedule.setEndDate(HPRuntimeModel.getInstance().getEndDate());
		if (type != null)
		{
			switch(type) 
			{
			case DAILY:
				schedule.setPeriod(HPRuntimeModel.getInstance().getDailyNumber());	
				break;
			case WEEKLY:
				schedule.setWeekdays(HPRuntimeModel.getInstance().getWeeklyNumber());
			default:
				break;
			}
			schedule.setType(type);
			userAction.setSchedule(schedule);
		}
	   }
	}
	
	/**
	 * Marks the action lists for refresh, then generates the repeating user actions from date up
	 * to the end date in the runtime model. Callers must check that the period type is non-null,
	 * since a switch on null throws NullPointerException; types other than DAILY and WEEKLY add
	 * nothing.
	 */
	private void addPeriodicAction(Date date)
	{
		setRefreshFragments();
		
		switch(HPRuntimeModel.getInstance().getPeriodType())
		{
	   case DAILY:
		   try {
			UserActionEDao.addPeriodicDailyUserAction(userAction, date, HPRuntimeModel.getInstance().getEndDate(), HPRuntimeModel.getInstance().getDailyNumber());
		  } catch (SQLException e) {
			e.printStackTrace();
		  }
		   break;
		   
	   case WEEKLY:
		   try {
			UserActionEDao.addPeriodicWeeklyUserAction(userAction, date, HPRuntimeModel.getInstance().getEndDate(), HPRuntimeModel.getInstance().getWeeklyNumber());
		  } catch (SQLException e) {
			e.printStackTrace();
		  }
		  break;
		}
	}
	
	/**
	 * Stores the entered number as the client value, then saves the value row and its parent user
	 * action; an SQLException is printed and otherwise ignored.
	 */
	private void updateValue(UserActionValueE _uaValue, double value)
	{
		_uaValue.setClientValue(value);
		try {
			UserActionValueEDao.update(_uaValue);
			UserActionEDao.update(_uaValue.getUserAction(), false);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one section for each category parameter. It matches the parameter to a stored value
	 * by parameter id and uses the first match. A parameter with no stored value gets an empty
	 * section only when the reflection type is Client, or Expert while the user has no expert. i
	 * counts only the sections actually created and serves as both section id and map key.
	 */
	private void initSection() 
	{
		sections.clear();
		if(actionCategory.getParentCategory() == null)
		{
			try {
				// A category without a parent uses its own parameters.
				actionCategParamList = ActionCategoryParameterEDao.refresh(actionCategory.getParameters());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		else
		{
			try {
				// A child category uses the parameters of its parent instead of its own.
				actionCategParamList = ActionCategoryParameterEDao.refresh(actionCategory.getParentCategory().getParameters());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		List<UserActionValueE> list = null;
		try {
			list = UserActionValueEDao.refresh(userAction.getValues());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(list != null && actionCategParamList != null && actionCategParamList.size() != 0)
		{
			int i = 0;
			for(ActionCategoryParameterE item : actionCategParamList)
			{
				boolean flag = false;
				ActionCommonParamSection section;
				for(UserActionValueE _uaValue : list)
				{
					if(_uaValue.getActionParameter().getId().equals(item.getId()))
					{
						section = new ActionCommonParamSection(i, item, _uaValue, this, refreshSection, null, null, changeTextAction);
						sectionMap.put(i, section);
						if(item.getParamType().equals(ActionParamType.C))
						{
							sections.add(section);
						}
						else
						{
							sectionsDD.add(section);
						}
						i++;
						flag = true;
						break;
					}
				}
				if(!flag)
				{
					if((userAction.getReflectionType() == ReflectionType.Expert && !HPModel.getInstance().isHaveExpert())
						|| userAction.getReflectionType() == ReflectionType.Client)
					{
					 section = new ActionCommonParamSection(i, item, null, this, refreshSection, null, null, changeTextAction);
					 sectionMap.put(i, section);
					 if(item.getParamType().equals(ActionParamType.C))
					 {
						 sections.add(section);
					 }
					 else
					 {
						 sectionsDD.add(section);
					 }
					 i++;
					}
				}
			}
		}
		else
		{
			// The parameter block is hidden when the values failed to load or the category has no
			// parameters.
			commonParamLayout.setVisibility(View.GONE);
		}
	}

	private void addAllSection(SectionContainer sc) 
	{
		// Only type C sections are added here; the others reach the container through the grouped
		// section in onCreate.
		for(ActionCommonParamSection commonParamSection : sections)
		{
			sc.addSection(commonParamSection);
		}
	}
	
	/**
	 * Searches actionCategoryList in order and returns the first category with a matching id, or
	 * null when none matches.
	 */
	public ActionCategoryE getActionCategoryById(long categoryId)
	{
		for(ActionCategoryE item : actionCategoryList)
		{
			if(item.getCategoryId() == categoryId)
			{
				return(item);
			}
		}
		return(null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK leave the screen as it is.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode) {
			case R_CODE: 
				initPeriodTitle();
				// Coming back from the period screen redraws the period title and shows the save
				// button.
				save.setVisibility(View.VISIBLE);
				break;
			case R_CODE_CLARIFIC:
				initClarificationButton();
				break;
			case R_CODE_COMMENT:
				initCommentButton();
				break;
			}
		}
	}
	
	private void initPeriodTitle()
	{
		// The title shows the period type's value, or the "don't repeat" text when no type is set;
		// the subtitle row is hidden when HPController returns null.
		String subTitle = HPController.getPeriodTitle();
		ScheduleType type = HPRuntimeModel.getInstance().getPeriodType();
		if(type != null)
		{
			periodTitle.setText(type.getValue());
		}
		else
		{
			periodTitle.setText(R.string.dont_repeat);
		}
		if(subTitle == null)
		{
			periodSubTitle.setVisibility(View.GONE);
		}
		else
		{
			periodSubTitle.setText(subTitle);
			periodSubTitle.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// When any section is showing the expert's recommended value, back refreshes every section
		// and stays on the screen; otherwise it cancels and closes.
		boolean flag = false;
		for(ActionCommonParamSection section : sectionMap.values())
		{
			if(section.isShowRecomExpValue())
			{
				flag = true;
				break;
			}
		}
		if(flag)
		{
			for(ActionCommonParamSection section : sectionMap.values())
			{
				section.refreshSection();
			}
		}
		else
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	};
	
	@Override
	public void initListeners() 
	{
		periodButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) 
			{
				Intent periodIntent = new Intent(getApplicationContext(), PeriodActivity.class);
				startActivityForResult(periodIntent, R_CODE);
			}
		});
		periodButton.setOnTouchListener(new View.OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch is handed to HPController, and its return value decides whether the
				// event is consumed.
				return HPController.onViewClick(v, event);
			}
		});
		save.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// Walks every section in id order and saves the entered values. An empty entry
				// leaves the stored value untouched.
				for(ActionCommonParamSection section : sectionMap.values())
				{
					UserActionValueE _uaValue = (UserActionValueE) section.getData();
					String strValue = section.getDataValue();
					Double value = null;
					if(strValue != null && strValue.length() > 0)
					{
						value = Double.parseDouble(strValue);
					}
					if(value != null)
					{
						
						if(_uaValue != null)
						{
							// The value is saved when it differs from a non-null client value,
							// otherwise when it differs from a non-null expert value, otherwise
							// when both are null. Examples: client 5, expert 7, entry 7 is saved
							// because it differs from 5; client null, expert 7, entry 7 is not
							// saved; client 5, expert 7, entry 5 is saved because it differs from
							// 7.
							if((_uaValue.getClientValue() != null && !value.equals(_uaValue.getClientValue()))) //Если это update то нужно сбросить значение этого параметра в рекомендованное клиентом.
							{
								updateValue(_uaValue, value);
							}
							else
							{
								if(_uaValue.getExpertValue() != null && !value.equals(_uaValue.getExpertValue()))
								{
									updateValue(_uaValue, value);
								}
								else
								{
									if(_uaValue.getClientValue() == null && _uaValue.getExpertValue() == null)
									{
										updateValue(_uaValue, value);
									}	
								}
							}
						}
						else
						{	//если this add 
							// A section with no stored value creates a new value row linked to the
							// selected user action and to the parameter at the section id.
							UserActionValueE _uaValue1 = new UserActionValueE();
							_uaValue1.setUserAction(HPRuntimeModel.getInstance().getSelectUserAction());
							_uaValue1.setActionParameter(actionCategParamList.get(section.getId()));
							_uaValue1.setClientValue(value);
							try {
								UserActionValueEDao.add(_uaValue1);
								// The parent user action is re-saved unless its sync status is
								// already NOT_SYNC_UPDATED.
								if(_uaValue1.getUserAction().getSyncStatus() != SyncStatusEx.NOT_SYNC_UPDATED)
								{
									UserActionEDao.update(_uaValue1.getUserAction(), false);
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				// The model's current date is the cut-over point: repeating actions from this date
				// on are replaced, and the old schedule ends the day before.
				Date date = HPModel.getInstance().getCurrentDate();
				
									// This branch runs when both the old and new types are set and
									// the type, day period, weekdays or end date changed. A zero
									// number or a null end date on either side counts as
									// unchanged.
									if(userAction.getSchedule().getType() != null && HPRuntimeModel.getInstance().getPeriodType() != null && (userAction.getSchedule().getType() != HPRuntimeModel.getInstance().getPeriodType()||
											(HPRuntimeModel.getInstance().getDailyNumber() != 0 && userAction.getSchedule().getPeriod() != null && userAction.getSchedule().getPeriod().longValue() != HPRuntimeModel.getInstance().getDailyNumber()) ||
											(HPRuntimeModel.getInstance().getWeeklyNumber() != 0 && userAction.getSchedule().getWeekdays() != null && userAction.getSchedule().getWeekdays().longValue() != HPRuntimeModel.getInstance().getWeeklyNumber()) ||
											(HPRuntimeModel.getInstance().getEndDate() != null && userAction.getSchedule().getEndDate() != null && !userAction.getSchedule().getEndDate().equals(HPRuntimeModel.getInstance().getEndDate())) ))
									{
										try {
											UserActionEDao.deletePeriodicUserActions(userAction, date);
											// The old schedule is first saved ending one day
											// before date, for example on the 9th when date is the
											// 10th.
											userAction.getSchedule().setEndDate(DateUtil.addDays(date, (-1)));
											ProgramScheduleEDao.update(userAction.getSchedule(), false);
										} catch (SQLException e) {
											e.printStackTrace();
										}
										
										if(HPRuntimeModel.getInstance().getPeriodType() != null)
										{
											// updateSchedule then writes the new choices into the
											// same in-memory schedule object, and
											// addPeriodicAction generates the new series from
											// date.
											updateSchedule();
											addPeriodicAction(date);
										}
									}
									//Если перод был null а стал не null 
									else if(userAction.getSchedule().getType() == null && HPRuntimeModel.getInstance().getPeriodType() != null )
									{
										try {
											UserActionEDao.markAsDeleted(userAction);
											addPeriodicAction(date);
										} catch (SQLException e) {
											e.printStackTrace();
										}
										
									}
									// если перод стал равен null
									else if(HPRuntimeModel.getInstance().getPeriodType() == null && userAction.getSchedule().getType() != HPRuntimeModel.getInstance().getPeriodType())
									{
										try {
											UserActionEDao.deletePeriodicUserActions(userAction, date);
											userAction.setDate(date);
											
											// The old schedule is closed only when it did not
											// begin on date, since closing it would otherwise put
											// its end one day before its begin.
											if(!date.equals(userAction.getSchedule().getBeginDate()))
											{
												userAction.getSchedule().setEndDate(DateUtil.addDays(date, (-1)));
												ProgramScheduleEDao.update(userAction.getSchedule(), false);
											}
											
											UserActionEDao.addNonPeriodicUserAction(userAction);
											setRefreshFragments();
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}
				
				//Set sync actions
				SyncManager.getInstance().addJob(new PostCreateUnsyncUserActionsJob(), Priority.HIGH);
				SyncManager.getInstance().addJob(new PostUpdateUnsyncUserActionListJob(), Priority.HIGH);
				setResult(RESULT_OK);
				finish();
			}
		});
		clarification.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Intent clarificationIntent = new Intent(getApplicationContext(), ClarificationActivity.class);
				// The module id is set before launch so the next screen reads it from the runtime
				// model.
				HPRuntimeModel.getInstance().setCommentModuleID(Constants.MODULE_ACTIONS);
				startActivityForResult(clarificationIntent, R_CODE_CLARIFIC);
			}
		});
		clarification.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return HPController.onViewClick(v, event);
			}
		});
		comment.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				Intent commentIntent = new Intent(getApplicationContext(), CommentActivity.class);
				HPRuntimeModel.getInstance().setCommentModuleID(Constants.MODULE_ACTIONS);
				startActivityForResult(commentIntent, R_CODE_COMMENT);
			}
		});
		comment.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return HPController.onViewClick(v, event);
			}
		});
		// The callback receives the id of the section that changed, as an Integer, and refreshes
		// every other section.
		this.refreshSection = new SCallback() 
		{	
			@Override
			public void run(Object value) 
			{
				int v = (Integer) value;
				if(sectionMap.values() != null)
				{
					for(ActionCommonParamSection section : sectionMap.values())
					{
						if(section.getId() != v)
						{
							section.refreshSection();
						}
					}
				}
			}
		};
	}
	
	/**
	 * Built as a field initializer, so it exists before initSection passes it to the sections; any
	 * edit in a section shows the save button.
	 */
	public SCallback changeTextAction = new SCallback() 
	{	
		@Override
		public void run(Object value) 
		{
			save.setVisibility(View.VISIBLE);				
		}
	};
	
	private void setRefreshFragments()
	{
		HPRuntimeModel.getInstance().setRefreshActions(true);
	}
	
	/**
	 * Looks up the views that the rest of the activity uses; the comment button is always made
	 * visible.
	 */
	@Override
	public void initComponents()
	{
		periodButton = (LinearLayout) findViewById(R.id.period_button);
		commonParamLayout = (LinearLayout) findViewById(R.id.common_param_layout);
		clarification = (LinearLayout) findViewById(R.id.clarification);
		comment = (LinearLayout) findViewById(R.id.comment);
		save = (LinearLayout) findViewById(R.id.save);
		periodicityLayout = (LinearLayout) findViewById(R.id.period_layout);
		
		grayButtonImageClarification = (LinearLayout) findViewById(R.id.gray_button_image_clarification);
		grayButtonImageComment = (LinearLayout) findViewById(R.id.gray_button_image_comment);
		periodTitle = (TextView) findViewById(R.id.period_title);
		periodSubTitle = (TextView) findViewById(R.id.period_sub_title);
		comment.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The clarification icon shows as filled when the user action has a non-empty expert comment;
	 * a null user action gives the empty icon.
	 */
	private void initClarificationButton()
	{
		if(userAction != null && userAction.getExpertComment() != null && userAction.getExpertComment().length() > 0)
		{
			grayButtonImageClarification.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_comment_filled));
		}
		else
		{
			grayButtonImageClarification.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_comment_empty));
		}
	}
	/**
	 * The comment icon is chosen the same way, from the client comment.
	 */
	private void initCommentButton()
	{
		if(userAction != null && userAction.getClientComment() != null && userAction.getClientComment().length() > 0)
		{
			grayButtonImageComment.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_comment_filled));
		}
		else
		{
			grayButtonImageComment.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_comment_empty));
		}
	}
}
