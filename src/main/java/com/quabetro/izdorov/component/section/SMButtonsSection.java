/*
 * A row of three buttons for a self-measurement screen: chart, comment and sensor, each passing
 * its click to an SCallback given at construction. When the layout is built, it loads the
 * category's comment entry and the parameter's value entry for the model's current date, creating
 * new ones in memory when none is found. It then shows a filled or empty comment icon, depending
 * on whether a client comment exists. Before running its callback, the comment button stores the
 * loaded entry in HPRuntimeModel.
 */
package com.quabetro.izdorov.component.section;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCommentE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCommentEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.List;

public class SMButtonsSection extends Section {

	private SCallback chartButtonAction;
	private SCallback commentButtonAction;
	private SCallback sensorButtonAction;
	private LinearLayout chartButton;
	private LinearLayout commentButton;
	private LinearLayout sensorButton;
	private ImageView commentImage;
	private ImageView chartImage;
	private Long categoryId;
	private Long parametrId;
	private SMCategoryE category;
	private SMCommentE smComment = null;
	private SMValueE smValue = null;
	private List<SMUserParameterE> params;

	/**
	 * Fields are stored before initSection is called; the layout code reads them.
	 */
	public SMButtonsSection(Activity context, Long parametrId, SMCategoryE category, List<SMUserParameterE> params,
			SCallback chartButtonAction, SCallback commentButtonAction, SCallback sensorButtonAction) {
		super(context);
		this.chartButtonAction = chartButtonAction;
		this.commentButtonAction = commentButtonAction;
		this.sensorButtonAction = sensorButtonAction;
		this.parametrId = parametrId;
		this.category = category;
		this.params = params;
		initSection(null, null, null);
	}

	@Override
	protected void initDefaultLayout() {
		inflateXml(R.layout.section_sm_buttons);

		chartButton = (LinearLayout) findViewById(R.id.first_layout);
		commentButton = (LinearLayout) findViewById(R.id.second_layout);
		sensorButton = (LinearLayout) findViewById(R.id.third_layout);
		commentImage = (ImageView) findViewById(R.id.second_image);
		chartImage = (ImageView) findViewById(R.id.first_image);
		initListeners();
		initParams();
		initCommentImage();
	}

	private void initCommentImage() {
		// The category comment takes precedence: when it exists, the parameter value's comment is
		// not checked.
		if (smComment != null) {
			if (smComment.getClientComment() != null && smComment.getClientComment().length() > 0) {
				commentImage.setImageResource(R.drawable.selector_comment_filled);
				return;
			}
		}else if(smValue!=null){
			if(smValue.getClientComment()!=null && smValue.getClientComment().length()>0){
				commentImage.setImageResource(R.drawable.selector_comment_filled);
				return;
			}
		}
		// Reached when neither entity has a non-empty client comment, including when both are
		// null.
		commentImage.setImageResource(R.drawable.selector_comment_empty);

	}

	private void initParams() {
		try {
			if (category != null) {
				// Looks up the comment for the category on the current date, normalised by
				// DateUtil.initDate. If none is found, a new entity is built with the category,
				// the date and the current user.
				smComment = SMCommentEDao.getSMCommentByDateAndCategoryAndUser(
						DateUtil.initDate(HPModel.getInstance().getCurrentDate()), category.getCategoryId());

				if (smComment == null) {
					smComment = new SMCommentE();
					smComment.setCategory(category);
					smComment.setDate(HPModel.getInstance().getCurrentDate());
					smComment.setUser(UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			// Same lookup for the parameter's value on the current date; a new value entity gets
			// only the normalised date and the user.
			if (parametrId != null) {
				smValue = SMValueEDao.getByParamAndDateAndUser(parametrId, DateUtil.initDate(HPModel.getInstance().getCurrentDate()));

				if (smValue == null) {
					smValue = new SMValueE();
					smValue.setDate(DateUtil.initDate(HPModel.getInstance().getCurrentDate()));
					smValue.setUser(UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()));
					try {
						smValue.setUser(UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()));
					} catch (SQLException e) {
						e.printStackTrace();
					}

				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void initListeners() {
		
		// Shared by the layout, its image and its title, so a tap on any of them runs the chart
		// action with the parameter list.
		OnClickListener chartButtonOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(SMButtonsSection.this.getClass().getSimpleName(), "first layout clicked!!!");

				if (chartButtonAction != null) {
					chartButtonAction.run(params);
				}
			}
		};
		chartButton.setOnClickListener(chartButtonOnClickListener);
		chartButton.findViewById(R.id.first_image).setOnClickListener(chartButtonOnClickListener);
		chartButton.findViewById(R.id.first_title).setOnClickListener(chartButtonOnClickListener);

		
		OnClickListener commentButtonOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(SMButtonsSection.this.getClass().getSimpleName(), "second layout clicked!!!");
				// At most one selection is set and the other cleared. A category wins when both
				// ids were given, and nothing is stored when neither was.
				if (category != null) {
					HPRuntimeModel.getInstance().setSelectSMComment(smComment);
					HPRuntimeModel.getInstance().setSelectSMValue(null);
				} else if (parametrId != null) {
					HPRuntimeModel.getInstance().setSelectSMValue(smValue);
					HPRuntimeModel.getInstance().setSelectSMComment(null);
				}
				if (commentButtonAction != null) {

					// A missing parameter id is sent as -1. The field itself keeps -1 afterwards,
					// so getParametrId then returns -1 instead of null.
					if(parametrId==null){
						parametrId=-1l;
					}
					commentButtonAction.run(parametrId);
				}
			}
		};
		commentButton.setOnClickListener(commentButtonOnClickListener);
		commentButton.findViewById(R.id.second_image).setOnClickListener(commentButtonOnClickListener);
		commentButton.findViewById(R.id.second_title).setOnClickListener(commentButtonOnClickListener);

		
		chartButton.findViewById(R.id.first_image).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(SMButtonsSection.this.getClass().getSimpleName(), "first layout clicked!!!");

				if (chartButtonAction != null) {
					chartButtonAction.run(params);
				}
			}
		});
		chartButton.findViewById(R.id.first_title).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(SMButtonsSection.this.getClass().getSimpleName(), "first layout clicked!!!");

				if (chartButtonAction != null) {
					chartButtonAction.run(params);
				}
			}
		});
		
		sensorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sensorButtonAction != null) {
					// categoryId is set only through setCategoryId, not from category, so it is
					// null unless the caller set it.
					sensorButtonAction.run(categoryId);
				}
			}
		});
		
		// Touches on the chart and comment layouts go to HPController.onViewClick first; if it
		// returns true, the touch is consumed and the layout's click listener does not fire.
		chartButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return HPController.onViewClick(v,event);
			}
		});
		
		commentButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return HPController.onViewClick(v,event);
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

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public Long getParametrId() {
		return parametrId;
	}

}
