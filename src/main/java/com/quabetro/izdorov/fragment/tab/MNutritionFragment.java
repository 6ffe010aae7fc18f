/*
 * Shows one day's meal tasks as an expandable list grouped by meal, with paging between days, plus
 * edit, delete, comment and repeat-period actions. The shared current date lives in HPModel. The
 * paging callback and the date picker change that date, and initActionLayout builds a fresh page
 * whose controls and listeners are rebound. refreshData queues a sync when needed and loads the
 * day's tasks off the UI thread. It then sorts them by meal name, groups them with
 * partitionByCategory and hands the groups to the adapter. Adapter callbacks lead to setCheck, the
 * edit screen, CommentActivity and deleteCallback. Check changes and deletions each queue a
 * PostChangeUnsyncMealTaskJob.
 */
package com.quabetro.izdorov.fragment.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.PeriodActivity;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionCaloriesActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionMetadataActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionParamEditActivity;
import com.quabetro.izdorov.activity.other.CommentActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.IPaggingCallback;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.section.PaggingContainer;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.controller.adapter.NutritionExpAdapter;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.model.dto.nutrition.Nutritions;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskItem;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.DialogType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodUnitEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.MealTaskEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.post.nutritions.PostChangeUnsyncMealTaskJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncNutritionsDataJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MNutritionFragment extends MBaseFragment {

	private LinearLayout periodButton;
	private LinearLayout periodicityLayout;
	private TextView dateTextView;
	private TextView periodTitle;
	private TextView periodSubTitle;

	private LinearLayout arrowLeft;
	private LinearLayout arrowRight;

	private ExpandableListView listView;
	private LinearLayout noNutritions;

	/**
	 * Tasks for the current day. refreshData replaces this list and sorts it by meal name.
	 * setCheck, initPeriodButton and onActivityResult read it.
	 */
	private List<MealTaskE> mealTaskList = new ArrayList<MealTaskE>();
    public Map<MealE, List<MealTaskE>> nutritionsMap;
    /**
     * Reused by every partitionByCategory call, which clears and refills it. The adapter therefore
     * holds this same list, and setExpandCategories walks it with indexes equal to group
     * positions.
     */
    private List<Nutritions> nutritionsList = new ArrayList<Nutritions>();

	private PaggingContainer pgContainer;

	private LinearLayout layout_2;
	/**
	 * Observer of the current page's list, captured in initControls so initListeners can hook the
	 * layout pass that places the group indicator.
	 */
	private ViewTreeObserver vto;
	/**
	 * Last value computed by getMenuId. menuMedCallback branches on this cached value and does not
	 * recompute it.
	 */
	private int menuId;
	private LinearLayout deleteBottomLayout;
	private LinearLayout deleteButton;
	private LinearLayout deleteTopLayout;
	private LinearLayout deleteOkButton;
	/**
	 * Reset to false by each refreshData and set by partitionByCategory. When true, getMenuId
	 * picks menu 510.
	 */
	private Boolean isHaveDeleteMode = false;
	/**
	 * Reset to true by each refreshData and cleared when the loaded list is non-empty. This
	 * chooses between menus 530 and 520.
	 */
	private Boolean isEmptyData = true;

	/**
	 * onActivityResult acts only on R_CODE_PERIOD and R_CODE_CREATE_MEAL. The comment result, and
	 * the 1100 used for the edit screen, only reach super.onActivityResult.
	 */
	private static final int R_CODE_PERIOD = 1006;
	private static final int R_CODE_COMMENT = 1008;
	private static final int R_CODE_CREATE_MEAL = 1009;
	private LinearLayout addButton;

	/**
	 * Date this fragment last loaded. initHeader compares it with HPModel's date to decide whether
	 * to reload.
	 */
	private Date currentDate;
	/**
	 * The public callbacks are created in initListeners and stay null until the first page is
	 * built.
	 */
	public SCallback listClickCallback;
	public SCallback chBoxCheckedCallback;
	private NutritionExpAdapter listAdapter;
	public SCallback commentCallback;
	public SCallback refreshCallback;
	public SCallback deleteCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = null;
		// After application termination nothing is inflated: null is returned, and the views and
		// adapter stay unset.
		if (!HPApplication.getInstance().isHasBeenTerminated()) {
			v = inflater
					.inflate(R.layout.fr_m_nutritions, container, false);

			pgContainer = (PaggingContainer) v.findViewById(R.id.pagging);
			pgContainer.setEnableBulletsView(false);
			pgContainer.init(initActionLayout(), new IPaggingCallback() {

				@Override
				public void onValueChanged(int oldValue, int newValue,
						Boolean forward) {

					// A null direction rebuilds and reloads the page without moving the date. True
					// moves the shared date one day forward (the 10th becomes the 11th) and false
					// one day back.
					if (forward != null) {
						if (forward) {
							HPModel.getInstance().setCurrentDate(
									DateUtil.addDays(HPModel.getInstance()
											.getCurrentDate(), 1));
						} else {
							HPModel.getInstance().setCurrentDate(
									DateUtil.addDays(HPModel.getInstance()
											.getCurrentDate(), -1));
						}

						currentDate = HPModel.getInstance().getCurrentDate();
						updateMenu();
					}
					// Each page change inflates a new layout. initControls then rebinds every view
					// field and creates a new adapter, so the fields always point at the visible
					// page.
					layout_2 = initActionLayout();
					pgContainer.setLayout(layout_2);
					refreshData();
				}
			}, -1);
			initHeader();
		}
		return v;
	}

	@Override
	public void initHeader() {
		super.initHeader();
		getBaseActivity().initTitle(
				ModuleUtils.getModuleStringID(Constants.MODULE_NUTRITIONS));

		// Reloads on first display, when the shared date was changed elsewhere, or when another
		// screen set the runtime refresh flag. Otherwise the shown list is kept.
		if (currentDate == null
				|| (currentDate != null && (!currentDate.equals(HPModel
						.getInstance().getCurrentDate())
						|| HPRuntimeModel.getInstance()
								.isRefreshNutritions()))) {
			notifyDateUpdate();
			refreshData();
		}

		// Recording the date lets the next initHeader skip the reload when nothing has changed.
		currentDate = HPModel.getInstance().getCurrentDate();
	}

	public LinearLayout initActionLayout() {
		LinearLayout view = (LinearLayout) View.inflate(getActivity(),
				R.layout.nutritions_context_view, null);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 with MATCH_PARENT lets the page fill the paging container.
		param.weight = 1;
		view.setLayoutParams(param);

		// initControls must run before initListeners, because the listeners dereference the view
		// fields it assigns.
		initControls(view);
		initListeners();
		notifyDateUpdate();

		return view;
	}

	private void initControls(View view) {
		periodButton = (LinearLayout) view.findViewById(R.id.period_button);
		periodicityLayout = (LinearLayout) view.findViewById(R.id.period_layout);
		dateTextView = (TextView) view.findViewById(R.id.date);
		periodTitle = (TextView) view.findViewById(R.id.period_title);
		periodSubTitle = (TextView) view.findViewById(R.id.period_sub_title);

		arrowLeft = (LinearLayout) view.findViewById(R.id.arrow_left);
		arrowRight = (LinearLayout) view.findViewById(R.id.arrow_right);
		addButton = (LinearLayout) view.findViewById(R.id.add_button);

		deleteBottomLayout = (LinearLayout) view.findViewById(R.id.delete_layout_bottom);
		deleteTopLayout = (LinearLayout) view.findViewById(R.id.delete_layout_top);
		deleteOkButton = (LinearLayout) view.findViewById(R.id.delete_ok_button);
		deleteButton = (LinearLayout) view.findViewById(R.id.delete_button);

		// When edit mode is already on, for example while paging, the new page shows its delete
		// bars right away.
		if (HPModel.getInstance().getEditFlag()){
			deleteBottomLayout.setVisibility(View.VISIBLE);
			deleteTopLayout.setVisibility(View.VISIBLE);

		}

		noNutritions = (LinearLayout) view
				.findViewById(R.id.no_nutritions);
		listView = (ExpandableListView) view.findViewById(R.id.list);

		// A new adapter per page means selection and expand state do not carry over between days.
		listAdapter = new NutritionExpAdapter(getActivity());
		listView.setGroupIndicator(getResources().getDrawable(R.drawable.list_group_indicator));
		vto = listView.getViewTreeObserver();

		listView.setAdapter(listAdapter);
	}

	private void initListeners() {
		dateTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Android's picker month is zero-based, so the month is lowered by one when
				// seeding the picker and raised by one when storing. A picked March arrives as 2
				// and is stored as 3.
				new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker arg0, int year,
									int month, int day) {
								HPModel.getInstance().setCurrentDate(
										DateUtil.initDate(year, month + 1, day));
								dateTextView.setText(" ");
								notifyUdpateDateText();
								refreshData();

							}
						},
						DateUtil.getYearFromDate(HPModel.getInstance()
								.getCurrentDate()), DateUtil
								.getMonthFromDate(HPModel.getInstance()
										.getCurrentDate()) - 1, DateUtil
								.getDayFromDate(HPModel.getInstance()
										.getCurrentDate())).show();
			}

			// Delegates to the fragment's notifyDateUpdate from inside the anonymous listener.
			public void notifyUdpateDateText() {
				notifyDateUpdate();
			}
		});
		arrowLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrows page through pgContainer, so the paging callback does the date shift
				// and reload.
				pgContainer.prevView();
			}
		});
		arrowRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pgContainer.nextView();
			}
		});
		// Whether the touch is consumed, and so whether the click listener still fires, depends on
		// HPController.onViewClick's return value.
		arrowRight.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return HPController.onViewClick(arg0, arg1);
			}
		});
		arrowLeft.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return HPController.onViewClick(arg0, arg1);
			}
		});

		// The adapter passes the toggled task, and setCheck copies its executed state onto the
		// matching loaded task.
		chBoxCheckedCallback = new SCallback() {
			@Override
			public void run(Object value) {
				if (value != null) {
					setCheck((MealTaskE) value);
				}
			}
		};

		periodButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent periodIntent = new Intent(
						getBaseActivity(), PeriodActivity.class);
				startActivityForResult(periodIntent, R_CODE_PERIOD);
			}
		});

		listClickCallback = new SCallback() {
			@Override
			public void run(Object value) {
				if (value != null) {
					// The selected task is stored in HPRuntimeModel before the edit screen starts.
					HPRuntimeModel.getInstance().setSelectMealTask(
							(MealTaskE) value);
					Intent i = new Intent(getActivity(), NutritionParamEditActivity.class);
					startActivityForResult(i, 1100);
				}


			}
		};

		deleteOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endEditMode();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Long SelectMealTask = listAdapter.getSelectMealTaskId();
				// Acts only when the adapter holds a selection other than -1. The selection is
				// cleared before deleteCallback runs, and that callback reloads the list itself.
				// Otherwise the list is just redrawn.
				if (SelectMealTask != null && SelectMealTask != -1) {
					listAdapter.setSelectMealTaskId(-1L);
					if (deleteCallback != null && listAdapter.getSelectedMealTask() != null) {
						deleteCallback.run(listAdapter.getSelectedMealTask());
						return;
					}
				}
				listAdapter.notifyDataSetChanged();
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addNutrition();
			}
		});

		addButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return HPController.onViewClick(arg0, arg1);
			}
		});

		deleteCallback = new SCallback() {
			@Override
			public void run(Object value) {
				if (value != null) {
					MealTaskE mealTask = (MealTaskE) value;
					// Scheduled tasks for users without an expert get a dialog to choose the
					// deletion scope. Every other task is marked deleted directly. On SQLException
					// the trace is printed and no reload happens.
					if (mealTask.getSchedule() != null
							&& mealTask.getSchedule().getType() != null
							&& !HPModel.getInstance().isHaveExpert()) {
						createDeleteDialog(mealTask);
					} else {
						try {
							MealTaskEDao.markAsDeleted(mealTask);
							SyncManager.getInstance().addJob(new PostChangeUnsyncMealTaskJob(),
									Priority.HIGH);
							refreshData();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

		commentCallback = new SCallback() {
			@Override
			public void run(Object value) {
				// The meal and module id are stored in HPRuntimeModel before CommentActivity
				// starts.
				HPRuntimeModel.getInstance().setSelectMeal((MealE) value);
				HPRuntimeModel.getInstance().setCommentModuleID(
						Constants.MODULE_NUTRITIONS);
				Intent commentIntent = new Intent(getActivity(),
						CommentActivity.class);
				startActivityForResult(commentIntent, R_CODE_COMMENT);
			}
		};
		refreshCallback = new SCallback() {
			@Override
			public void run(Object value) {
				refreshData();
			}
		};

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
				// The expand or collapse is posted so it runs after this click is handled. The
				// adapter records the new state at once. Returning false leaves the list's default
				// group-click handling in place.
				boolean isExpand = listAdapter.isGroupExpand(groupPosition);
				if (!isExpand) {
					HPApplication.getInstance().getHandler().post(new Runnable() {
						@Override
						public void run() {
							listView.expandGroup(groupPosition);
						}
					});
				}else {
					HPApplication.getInstance().getHandler().post(new Runnable() {
						@Override
						public void run() {
							listView.collapseGroup(groupPosition);
						}
					});
				}
				listAdapter.setIsGroupExpand(groupPosition, !isExpand);
				return false;
			}
		});

		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs on every layout pass, placing the indicator between 50dp and 10dp from the
				// list's right edge. At density 3 on a 1080 px wide list at x 0, that is pixels
				// 930 to 1050.
				listView.setIndicatorBounds(listView.getRight() - (int) HPController.convertDpToPixel(50),
						listView.getWidth() - (int) HPController.convertDpToPixel(10));
			}
		});
		// Only these three callbacks go to the adapter. refreshCallback and deleteCallback are
		// used by this fragment.
		listAdapter.setClickCallback(listClickCallback);
		listAdapter.setChCheckedCallback(chBoxCheckedCallback);
		listAdapter.setCommentCallback(commentCallback);
	}

	private void createDeleteDialog(final MealTaskE mealTask) {

		// The dialog gets two actions. One deletes every task of this schedule and template on the
		// task's date, off the UI thread. The other marks only this task deleted, like the
		// non-scheduled path of deleteCallback.
		final ProgramScheduleE schedule = mealTask.getSchedule();

		Runnable deleteAllItemsFromSchedule = new Runnable() {
			@Override
			public void run() {
				new HPAsyncTask(getBaseActivity(), true) {
					@Override
					protected Object doInBackground(Object... params) {
						try {
							MealTaskEDao.deleteItemsByScheduleTemplateIdAndDate(schedule, mealTask.getTemplateId(),
									mealTask.getDate());
						} catch (SQLException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						// onPostExecute runs even after a caught SQLException, so the sync is
						// queued and the list reloaded either way.
						SyncManager.getInstance().addJob(new PostChangeUnsyncMealTaskJob(), Priority.HIGH);
						refreshData();
					}
				}.execute();
			}
		};

		Runnable deleteFromSchedule = new Runnable() {
			@Override
			public void run() {
				try {
					MealTaskEDao.markAsDeleted(mealTask);
					SyncManager.getInstance().addJob(new PostChangeUnsyncMealTaskJob(),
							Priority.HIGH);
					refreshData();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		};

		AlertDialog dialog = DialogUtils.PeriodicalDialog(getBaseActivity(),
				deleteAllItemsFromSchedule, deleteFromSchedule, DialogType.DELETE);
		dialog.show();
	}

	/**
	 * Creates the task pending in HPRuntimeModel on HPModel's current date in the background, then
	 * runs the callback on the UI thread. A null callback is skipped.
	 */
	public static void createMealTask(final BaseActivity activity, final SCallback refreshCallback) {
		new HPAsyncTask(activity, true) {
			@Override
			protected Object doInBackground(Object... params) {
				HPController.createNutritionMealTask(
						HPRuntimeModel.getInstance().getMealTaskForCreate(),
						HPModel.getInstance().getCurrentDate());
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (refreshCallback != null) {
					refreshCallback.run(null);
				}
			}
		}.execute();
	}

	private void addNutrition() {
		Intent addIntent = new Intent(getActivity(), NutritionMetadataActivity.class);
		startActivityForResult(addIntent, R_CODE_CREATE_MEAL);
	}

	private List<MealTaskE> getNutritions() {
		try {
			return MealTaskEDao.getAllItems(HPModel.getInstance()
					.getCurrentDate(), false, true);
		} catch (SQLException e) {
			e.printStackTrace();
			// An empty list on failure makes refreshData show the no-nutritions panel instead of
			// failing.
			return new ArrayList<MealTaskE>();
		}
	}

	@Override
	public void refreshData() {
		// The flag is cleared first so onResume and initHeader do not trigger a second load. The
		// two mode flags are reset here and set again while the result is processed.
		HPRuntimeModel.getInstance().setRefreshNutritions(false);
		isHaveDeleteMode = false;
		isEmptyData = true;
		// This reduces to "no expert, or the date is before now". With an expert and tomorrow's
		// date, the add button is hidden.
		if ((HPModel.getInstance().isHaveExpert() && HPModel.getInstance().getCurrentDate()
				.before(new Date())) || !HPModel.getInstance().isHaveExpert()) {
			addButton.setVisibility(View.VISIBLE);
		} else {
			addButton.setVisibility(View.GONE);
		}

		try {
			// The sync check runs on the UI thread. A DatabaseException is shown as a dialog, but
			// the local load below still runs.
			if (HPController.needSyncronizeNutrition(DateUtil.initDate(HPModel.getInstance().getCurrentDate()))) {
				SyncManager.getInstance().addJob(
						new SyncNutritionsDataJob(DateUtil.initDate(HPModel.getInstance()
								.getCurrentDate())), Priority.LOW);
				System.out.println("need NutritionSync");
			} else {
				System.out.println("don't need NutritionSync");
			}
		} catch (DatabaseException e) {
			getBaseActivity().showExceptionAsDialog(e);
		}

		new HPAsyncTask(getBaseActivity()) {
			@Override
			protected Object doInBackground(Object... params) {
				// Runs off the UI thread; the tasks for the current date are loaded into a new
				// list, which onPostExecute stores and sorts by meal before grouping it.
				return getNutritions();
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				mealTaskList = (List<MealTaskE>) result;
				// Sorting must come before partitioning. partitionByCategory starts a new group
				// whenever the meal id differs from the previous task's, so one meal's tasks must
				// be adjacent.
				sortCollection();

				if (mealTaskList.size() != 0) {
					isEmptyData = false;
					listAdapter.setData(partitionByCategory(mealTaskList));
					noNutritions.setVisibility(View.GONE);
					setExpandCategories();

				} else {
					listAdapter.setData(null);
					noNutritions.setVisibility(View.VISIBLE);
				}

				// updateMenu runs after isEmptyData and, through partitionByCategory,
				// isHaveDeleteMode are set, so getMenuId sees this load's values.
				updateMenu();
				listAdapter.notifyDataSetChanged();

				if (!HPModel.getInstance().isHaveExpert() && mealTaskList.size() > 0) {
					// initPeriodButton resets the period type and derives period params from the
					// first task's schedule before initPeriodTitle displays them.
					initPeriodButton();
					periodicityLayout.setVisibility(View.VISIBLE);
					initPeriodTitle();
				} else {
					periodicityLayout.setVisibility(View.GONE);
				}

				super.onPostExecute(result);
			}
		}.execute();

	}

	/**
	 * Group index follows nutritionsList order, which matches adapter positions. In edit mode a
	 * group expands if it has a client task, or an expert task when the user has no expert.
	 * Otherwise it expands if any task is not executed. Example: Breakfast all done and Lunch with
	 * one pending gives group 0 collapsed and group 1 expanded.
	 */
	private void setExpandCategories() {
		int group = 0;
		for (Nutritions nutritionsItem:nutritionsList) {
			boolean isExpand = false;
			if (nutritionsItem.getMealTaskItemList() != null) {
				for (MealTaskItem mealTaskItem:nutritionsItem.getMealTaskItemList()) {

					if (HPModel.getInstance().getEditFlag()) {
						if (mealTaskItem.getMealTask().getReflectionType() == ReflectionType.Client
								|| (!HPModel.getInstance().isHaveExpert() && mealTaskItem.getMealTask().getReflectionType() 
									== ReflectionType.Expert)) {
							isExpand = true;
							nutritionsItem.setIsGroupExpand(isExpand);
							listView.expandGroup(group);
							break;
						}
					} else {
						if (!mealTaskItem.getMealTask().getExecuted()) {
							isExpand = true;
							nutritionsItem.setIsGroupExpand(isExpand);
							listView.expandGroup(group);
							break;
						}
					}
				}
			}
			if (!isExpand) {
				listView.collapseGroup(group);
				nutritionsItem.setIsGroupExpand(isExpand);
			}
			group++;
		}
	}

	/**
	 * Synchronized, and it returns the shared field. Any earlier returned reference sees the new
	 * contents after the next call.
	 */
	public synchronized List<Nutritions> partitionByCategory(List<MealTaskE> mealTaskList) {
		nutritionsList.clear();
		Long mealId = -1L;
		Nutritions nutritionsItem = null;

		List<MealTaskE> copyMealTaskList = new ArrayList<MealTaskE>(mealTaskList);
		for (MealTaskE item : copyMealTaskList) {
			if (item.getFood() != null) {
				try {
					// Each task's food unit is reloaded from the database before display. Failures
					// are only printed.
					FoodUnitEDao.refresh(item.getFood().getUnit());
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			// By operator precedence this reads "(not yet set and a client task) or no expert". A
			// user without an expert enters delete mode on the first task, whatever its reflection
			// type.
			if (!isHaveDeleteMode && item.getReflectionType() == ReflectionType.Client
					|| !HPModel.getInstance().isHaveExpert()) {
				isHaveDeleteMode = true;
			}
			// Tasks without a meal or meal id are left out of every group, though they still
			// affect delete mode and unit refresh.
			if (item.getMeal() != null && item.getMeal().getId() != null) {
				// The same meal id as the previous task appends to the open group. Any unexecuted
				// task marks the group expanded.
				if (mealId.equals(item.getMeal().getId())) {
					if (!item.getExecuted()) {
						nutritionsItem.setIsGroupExpand(true);
					}
					nutritionsItem.getMealTaskItemList().add(new MealTaskItem(item, false));
				} else {
					// A different meal id closes the previous group. Groups always hold at least
					// one item, since each is created with its first task.
					if (nutritionsItem != null) {
						if (nutritionsItem.getMealTaskItemList().size() > 0) {
							nutritionsList.add(nutritionsItem);
						}
					}
					nutritionsItem = new Nutritions();
					nutritionsItem.setMeal(item.getMeal());
					nutritionsItem.getMealTaskItemList().add(new MealTaskItem(item, false));
					if (!item.getExecuted()) {
						nutritionsItem.setIsGroupExpand(true);
					}
					mealId = item.getMeal().getId();
				}


			}
		}
		// The last open group is appended here. Sorted Breakfast A, Breakfast B, Lunch C gives two
		// groups, of sizes 2 and 1.
		if (nutritionsItem != null) {
			if (nutritionsItem.getMealTaskItemList().size() > 0) {
				nutritionsList.add(nutritionsItem);
			}
		}
		return nutritionsList;
	}

	public void sortCollection() {
		// Compares meal names ignoring case. A pair where either object is not a MealTaskE or has
		// no meal compares as equal, and Collections.sort is stable, so such tasks keep their
		// relative order.
		Comparator cmp = new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				if (o1 instanceof MealTaskE && o2 instanceof MealTaskE) {
					if ((((MealTaskE) o1).getMeal() != null)
							&& (((MealTaskE) o2).getMeal() != null)) {
						return ((MealTaskE) o1).getMeal().getName().compareToIgnoreCase(
								((MealTaskE) o2).getMeal().getName());
					}
				}

				return 0;
			}
		};
		Collections.sort(mealTaskList, cmp);
	}

	private void setCheck(MealTaskE mealTask) {
		for (MealTaskE item : mealTaskList) {
			// Matches by task id, and a null id never matches. Each match is saved and queues its
			// own sync job.
			if (item != null && item.getTaskId() != null && mealTask != null
					&& item.getTaskId().equals(mealTask.getTaskId())) {
				item.setExecuted(mealTask.getExecuted());
				try {
					MealTaskEDao.update(item, false);
					SyncManager.getInstance().addJob(new PostChangeUnsyncMealTaskJob(), Priority.HIGH);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// The expansion rules and the view are refreshed in memory without reloading from the
		// database.
		setExpandCategories();
		listAdapter.notifyDataSetChanged();
	}

	private void uploadData() {
		// Passes HPModel's date as it is, without the DateUtil.initDate call used in refreshData.
		SyncManager.getInstance().addJob(
				new SyncNutritionsDataJob(HPModel.getInstance()
						.getCurrentDate()), Priority.LOW);
	}

	@Override
	public void menuMedCallback(int menuItemId) {
		// Menus 510 and 530 map item 0 to add, 1 to the calories screen and 2 to toggling edit
		// mode with the selection cleared. Menu 520 only has add. Any other id, such as 200,
		// ignores the item.
		if (menuId == 510 || menuId == 530) {
			Intent i;
			switch (menuItemId) {
				case 0:
					addNutrition();
					break;
				case 1:
					i = new Intent(getActivity(),
							NutritionCaloriesActivity.class);
					startActivity(i);
					break;
				case 2:
					changeEditMode();
					listAdapter.setSelectMealTaskId(-1L);
					break;
			}
		} else if (menuId == 520) {
			switch (menuItemId) {
				case 0:
					addNutrition();
					break;
			}
		}
	}

	@Override
	public boolean checkCallback(CallbackEnum ce) {
		// Only NUTRITION callbacks are claimed by this fragment.
		return (ce == CallbackEnum.NUTRITION);
	}

	@Override
	public int getMenuId() {

		// Uses the same condition as the add button. Example: a user without an expert and some
		// tasks gets 510. With an expert, past tasks that include no client task give 530, and no
		// tasks give 520.
		if ((HPModel.getInstance().isHaveExpert() && HPModel.getInstance()
				.getCurrentDate().before(new Date()))
				|| !HPModel.getInstance().isHaveExpert()) { // прошлая дата
			if (isHaveDeleteMode) {
				menuId = 510;
			} else if (!isEmptyData) {
				menuId = 530;
			} else {
				menuId = 520;
			}
		} else if (HPModel.getInstance().isHaveExpert()) { // будущая дата
			menuId = 200;
		}
		return menuId;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, and each one ends with notifyDateUpdate.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == R_CODE_CREATE_MEAL) {
                try {
                    ProgramScheduleE scheduleE =
                            HPController.getPeriodicScheduleFromList(mealTaskList);
                    MealTaskE task = HPRuntimeModel.getInstance().getMealTaskForCreate();
                    // A confirmation dialog is used only when the day already has a periodic
                    // schedule, the new task has a meal with a meal id, and the user has no
                    // expert. Otherwise the task is created directly. Both paths reload through
                    // refreshCallback.
                    if (scheduleE == null
							|| task.getMeal() == null
							|| task.getMeal().getMealId() == null
							|| HPModel.getInstance().isHaveExpert()) {
                        HPController.createMealTask(getBaseActivity(), refreshCallback);
                    } else {
                        HPController.createDialogForNutrition(getBaseActivity(),
                                mealTaskList, scheduleE, refreshCallback);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
			}
			if (requestCode == R_CODE_PERIOD) {
				new HPAsyncTask(getBaseActivity(), true) {
					@Override
					protected Object doInBackground(Object... params) {
						// Rebuilds the repeating program from the day's tasks in the background,
						// then refreshes the title and reloads.
						HPController.createPeriodicalNutritionProgram(
								mealTaskList,
								HPModel.getInstance().getCurrentDate(),
								true);
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						initPeriodTitle();
						refreshData();
					}
				}.execute();

			}
			notifyDateUpdate();
		}

	}

	private void initPeriodTitle() {
		String subTitle = HPController.getPeriodTitle();
		ScheduleType type = HPRuntimeModel.getInstance().getPeriodType();

		// With no period type the row reads "don't repeat". A null subtitle hides its line.
		if (type != null) {
			periodTitle.setText(type.getValue());
		} else {
			periodTitle.setText(R.string.dont_repeat);
		}
		if (subTitle == null) {
			periodSubTitle.setVisibility(View.GONE);
		} else {
			periodSubTitle.setText(subTitle);
			periodSubTitle.setVisibility(View.VISIBLE);
		}
	}

	private void initPeriodButton() {
		// The period type is cleared first so an earlier day's value does not remain. With an
		// empty list it stays null.
		HPRuntimeModel.getInstance().setPeriodType(null);
		if (mealTaskList != null && mealTaskList.size() > 0) {
			final ProgramScheduleE schedule = mealTaskList.get(0).getSchedule();
			HPController.initPeriodicalParams(schedule);
		}
	}

	@Override
	public void syncAction() {

		super.syncAction();
		uploadData();
	}

	private void beginEditMode() {

		// The hosting activity must be a MainActivity, because the cast fails otherwise. The tab
		// fragment and action bar are hidden while editing.
		getActivity().getActionBar().hide();
		FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
		transaction.hide(((MainActivity) getActivity()).getTabFragment());
		transaction.commit();

		deleteBottomLayout.setVisibility(View.VISIBLE);
		deleteTopLayout.setVisibility(View.VISIBLE);
		setExpandCategories();
	}

	public void endEditMode() {
		// Unlike beginEditMode, this clears the edit flag itself, so the OK button can call it
		// directly.
		HPModel.getInstance().setEditFlag(false);
		FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
		transaction.show(((MainActivity) getActivity()).getTabFragment());
		transaction.commit();

		getActivity().getActionBar().show();
		deleteBottomLayout.setVisibility(View.GONE);
		deleteTopLayout.setVisibility(View.GONE);
		setExpandCategories();
	}

	private void changeEditMode() {
		if (HPModel.getInstance().isHaveExpert()) {
			// The toast appears on every toggle by a user with an expert, entering or leaving edit
			// mode.
			HPApplication.postToast(getActivity().getResources().getString(R.string.delete_nutr_message));
		}
		HPModel.getInstance().setEditFlag(!HPModel.getInstance().getEditFlag());
		if (HPModel.getInstance().getEditFlag()) {
			this.beginEditMode();
		} else {
			this.endEditMode();
		}
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {

		super.onResume();
		// Reloads only when another screen set the refresh flag.
		if (HPRuntimeModel.getInstance().isRefreshNutritions()) {
			refreshData();
		}
	}
}
