/*
 * Builds a collapsible group of lab-result rows. The header shows the group type's name, and the
 * content holds one LabTestsSection per UserLabAnalysisE, sorted by analysis order.
 * initDefaultLayout finds the views, then initSections fills a SectionContainer and puts its
 * layout into the content, both through runnables posted to the application handler. Clicking the
 * header flips isExpand and restyles the header at once, then later rotates the arrow and shows or
 * hides the content. Clicking the edit area records edit mode and the group type in
 * HPRuntimeModel, then runs the edit callback.
 */
package com.quabetro.izdorov.component.section;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.sync.HPAsyncTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class LabTestDDSection extends Section {

	private static final int R_CODE_ADD_OR_UPDATE = 1;
	// Views
	private TextView title;
	private LinearLayout headerLayout, editLayout, content;
	private ImageView arrow, edit;
	// Section
	private SectionContainer sc;
	// Obj
	private BaseActivity activity;
	private List<UserLabAnalysisE> labAnalysisList;
	private Map<Long, LabAnalysisLocE> locLabAnalysisMap;
	private LabAnalysisGroupTypeLocE locGroupType;
	// Callback
	private SCallback headerClickAction, editCallback;

	/**
	 * Starts collapsed unless the second constructor passes a value; read when the content is
	 * first shown and flipped on each header click.
	 */
	private boolean isExpand = false;

	public LabTestDDSection(BaseActivity activity,
			List<UserLabAnalysisE> groupList,
			LabAnalysisGroupTypeLocE groupTypeLoc,
			Map<Long, LabAnalysisLocE> locLabAnalysisMap,
			SCallback headerClickAction, SCallback editCallback,
			SCallback updateCallback) {
		super(activity);
		this.activity = activity;
		this.labAnalysisList = groupList;
		this.locLabAnalysisMap = locLabAnalysisMap;
		this.locGroupType = groupTypeLoc;
		this.headerClickAction = headerClickAction;
		this.editCallback = editCallback;
		initSection(null, longClickAction, updateCallback);
	}

	/**
	 * Same as the other constructor but also sets the starting expanded state; the Boolean is
	 * unboxed into the field, so it must not be null.
	 */
	public LabTestDDSection(BaseActivity activity,
			List<UserLabAnalysisE> groupList,
			LabAnalysisGroupTypeLocE groupTypeLoc,
			Map<Long, LabAnalysisLocE> locLabAnalysisMap, Boolean isExpand,
			SCallback headerClickAction, SCallback editCallback,
			SCallback updateCallback) {
		super(activity);
		this.activity = activity;
		this.labAnalysisList = groupList;
		this.locGroupType = groupTypeLoc;
		this.locLabAnalysisMap = locLabAnalysisMap;
		this.isExpand = isExpand;
		this.headerClickAction = headerClickAction;
		this.editCallback = editCallback;
		initSection(null, longClickAction, updateCallback);
	}

	@Override
	protected void initDefaultLayout() {
		inflateXml(R.layout.section_ot_drop_down_list);
		title = (TextView) findViewById(R.id.title);
		headerLayout = (LinearLayout) findViewById(R.id.head_layout);
		editLayout = (LinearLayout) findViewById(R.id.edit_layout);
		content = (LinearLayout) findViewById(R.id.content);
		arrow = (ImageView) findViewById(R.id.arrow);
		edit = (ImageView) findViewById(R.id.edit);
		initTitles();
		initSections();
		initListeners();
	}

	/**
	 * addAllSection posts its filling runnable before the one below is posted, so on the handler
	 * queue the rows are added before getFullLayout builds the container's view. Content
	 * visibility and the arrow icon then follow the starting isExpand.
	 */
	private void initSections() {
		sc = new SectionContainer(SContainerView.NONE, SContainerType.Normal,
				activity);
		addAllSection(sc);
		HPApplication.getInstance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				content.removeAllViews();
				content.addView(sc.getFullLayout(true));

				content.setVisibility(isExpand ? View.VISIBLE : View.GONE);

				arrow.setBackgroundResource(isExpand ? R.drawable.ic_arr_up_lt
						: R.drawable.ic_arr_down_lt);
			}
		});
	}

	/**
	 * With no group type the layout's own title text is kept.
	 */
	private void initTitles() {
		if (locGroupType != null) {
			title.setText(locGroupType.getName());
		}
	}

	private void initListeners() {
		headerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new state is stored first so the styling below and the later animateDropDown
				// both read it.
				isExpand = !isExpand;
				headerLayout
						.setBackgroundResource(isExpand ? R.drawable.grey_row_selected_bg
								: R.drawable.grey_row_bg);
				title.setTextColor(isExpand ? Color.WHITE : getResources()
						.getColor(R.color.blue_mixed));
				title.setShadowLayer(1, 1, 1, isExpand ? getResources()
						.getColor(R.color.black) : getResources().getColor(
						R.color.white));
				edit.setBackgroundResource(isExpand ? R.drawable.selector_edit_button_blue
						: R.drawable.selector_edit_button_gray);
				// doInBackground only posts animateDropDown back to the application handler, so
				// the arrow rotation and the content visibility change come after the header
				// restyling done here.
				new HPAsyncTask(activity) {

					@Override
					protected Object doInBackground(Object... params) {
						HPApplication.getInstance().getHandler()
								.post(new Runnable() {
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
		editLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both runtime values are set before the callback so whatever it opens can read
				// edit mode and the selected group type.
				HPRuntimeModel.getInstance().setTestIsEditMode(true);

				HPRuntimeModel.getInstance().setSelectLATypeLocForAddOrEdit(
						locGroupType);
				editCallback.run(null);
			}
		});

		// The result of HPController.onViewClick decides whether the touch is consumed; when it is
		// true, the view's click handling does not receive the event.
		editLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return HPController.onViewClick(view, event);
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

	/**
	 * Runs on the application handler: sorts the list, then adds a LabTestsSection for each
	 * analysis with its localized entry looked up by analysis id, where a missing id gives null.
	 * Each row's initData is posted 100 ms later.
	 */
	private void addAllSection(final SectionContainer sc) {
		HPApplication.getInstance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				sortCollection();
				int i = 0;
				if (labAnalysisList != null && labAnalysisList.size() > 0) {
					for (final UserLabAnalysisE item : labAnalysisList) {
						final LabTestsSection labTestSection = new LabTestsSection(
								activity,
								item,
								locLabAnalysisMap.get(item.getAnalysis()
										.getId()), headerClickAction,
								HPRuntimeModel.getInstance().isShowLARange());
						sc.addSection(labTestSection);

						// A spacer goes only between neighbours, so 3 analyses give row, empty,
						// row, empty, row.
						if (i < labAnalysisList.size() - 1) {
							sc.addSection(new EmptySection(activity, 0));
						}
						i++;

						HPApplication.getInstance().getHandler()
								.postDelayed(new Runnable() {

									@Override
									public void run() {
										labTestSection.initData();
									}
								}, 100);
					}
				}
			}
		});
	}

	/**
	 * Sorts the constructor's list in place, ascending by the analysis order value, so the
	 * caller's list is reordered too. Collections.sort is stable, so equal orders keep their
	 * relative order, and pairs that are not UserLabAnalysisE compare as equal.
	 */
	private void sortCollection() {
		if (labAnalysisList == null) {
			return;
		}
		Comparator<Object> comparator = new Comparator<Object>() {
			@Override
			public int compare(Object object1, Object object2) {
				if (object1 instanceof UserLabAnalysisE
						&& object2 instanceof UserLabAnalysisE) {
					UserLabAnalysisE m1 = (UserLabAnalysisE) object1;
					UserLabAnalysisE m2 = (UserLabAnalysisE) object2;
					return m1.getAnalysis().getOrder()
							.compareTo(m2.getAnalysis().getOrder());
				}
				return 0;
			}
		};
		Collections.sort(labAnalysisList, comparator);
	}

	/**
	 * Method, which implement animation for arrow
	 */
	private void animateDropDown() {
		// Expanding turns the arrow from 0 to -180 degrees and collapsing turns it back, around
		// its centre in pixels; setFillAfter keeps the final angle after the 100 ms run.
		if (isExpand) {
			RotateAnimation rotate = new RotateAnimation(0, -180,
					arrow.getWidth() / 2, arrow.getHeight() / 2);
			rotate.setDuration(100);
			rotate.setFillAfter(true);
			arrow.startAnimation(rotate);
		} else {
			RotateAnimation rotate = new RotateAnimation(-180, 0,
					arrow.getWidth() / 2, arrow.getHeight() / 2);
			rotate.setDuration(100);
			rotate.setFillAfter(true);
			arrow.startAnimation(rotate);
		}
		content.setVisibility(isExpand ? View.VISIBLE : View.GONE);
	}
}
