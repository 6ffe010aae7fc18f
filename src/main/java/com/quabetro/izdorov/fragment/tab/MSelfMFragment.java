/*
 * Shows the self-measurement parameters of the user for the one day held in HPModel's current date
 * and lets the user page between days, type values and save them, reorder, delete or add
 * parameters, and open chart or comment screens. refreshData loads the user parameters and that
 * day's values into smUserParametrList and smValueMap, sorts them, and then builds the section
 * views through Runnables posted to the application handler: initSection first, then
 * addAllSection, then the swap into content. Three mode flags (isEditDataMode for keyboard entry,
 * isDeleteMode and isChangeMode) decide which panels, menus and back handling apply, and
 * endAllModes clears them all. The pager's callback, the date picker and the current-day button
 * each move the shared current date and then call refreshData.
 */
package com.quabetro.izdorov.fragment.tab;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.other.CommentActivity;
import com.quabetro.izdorov.activity.self.SelfGraphActivity;
import com.quabetro.izdorov.activity.self.SelfMetadataListFilterActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.IPaggingCallback;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.ext.SelfMeasurementLayoutEx;
import com.quabetro.izdorov.component.section.EmptySection;
import com.quabetro.izdorov.component.section.PaggingContainer;
import com.quabetro.izdorov.component.section.SMButtonsSection;
import com.quabetro.izdorov.component.section.SMCategorySection;
import com.quabetro.izdorov.component.section.SMParametrSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.DateType;
import com.quabetro.izdorov.model.enums.GraphModuleType;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMUserParameterEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMCategoryLocEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMParameterLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.post.selfmeasurement.PostCreateOrUpdateUnsyncSMUserParametersJob;
import com.quabetro.izdorov.sync.job.post.selfmeasurement.PostCreateOrUpdateUnsyncSMValuesAndCommentsJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncSelfMeasurementDataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncSelfMeasurementMeatadataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncSelfMeasurementParamMetadataJob;
import com.quabetro.izdorov.utils.BackgroundUtils;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fragment for work with self measurements.
 * 
 */
public class MSelfMFragment extends MBaseFragment implements SelfMeasurementLayoutEx.IKeyboardChanged,
		SelfMeasurementLayoutEx.IBackPressed
{
	/** The Constant R_CODE_COMMENT. */
	private static final int R_CODE_COMMENT = 1008;

	/** The Constant R_CODE_CREATE_PARAM. */
	private static final int R_CODE_CREATE_PARAM = 1009;

	/** The sc. */
	private SectionContainer sc;

	/** The content. */
	private LinearLayout content;

	/** The no background. */
	private LinearLayout noBackground;

	/** The pg container. */
	private PaggingContainer pgContainer;

	/** The layout_2. */
	private LinearLayout layout_2;

	/** The cur day button. */
	private Button curDayButton;

	/** The layoutEx. */
	private SelfMeasurementLayoutEx layoutEx;

	/** The section index. */
	private Long sectionIndex = -1L;

	/** The sm user parametr list. */
	private List<SMUserParameterE> smUserParametrList = new ArrayList<SMUserParameterE>();

	/** The sm value map. */
	private Map<Long, SMValueE> smValueMap = new LinkedHashMap<Long, SMValueE>();

	/** The chart button action. */
	private SCallback chartButtonAction;

	/** The comment button action. */
	private SCallback commentButtonAction;

	/** The sensor button action. */
	private SCallback sensorButtonAction;

	/** The arrow up action. */
	private SCallback arrowUpAction;

	/** The arrow down action. */
	private SCallback arrowDownAction;

	/** The add button. */
	private LinearLayout addButton;

	/** The parametr sections. */
	private Map<Long, SMParametrSection> parametrSections = new LinkedHashMap<Long, SMParametrSection>();

	/** The category sections. */
	private Map<Long, SMCategorySection> categorySections = new LinkedHashMap<Long, SMCategorySection>();

	/** The loc parameters map. */
	private Map<Long, SMParameterLocE> locParametersMap = new TreeMap<Long, SMParameterLocE>();

	/** The loc categories map. */
	private Map<Long, SMCategoryLocE> locCategoriesMap = new TreeMap<Long, SMCategoryLocE>();

	/** The click param section action. */
	private SCallback clickParamSectionAction;

	/** The section for delete. */
	private SMParametrSection sectionForDelete;

	/** The is have delete mode. */
	private Boolean isHaveDeleteMode = false;

	/** The selected date. */
	private Date selectDate;

	/** The save button action. */
	private SCallback saveButtonAction;

	/** The edit bottom layout. */
	private LinearLayout editBottomLayout;

	/** The edit top layout. */
	private LinearLayout editTopLayout;

	/** The delete button. */
	private LinearLayout deleteButton;

	/** The edit title. */
	private TextView editTitle;

	/** The group arrow down action. */
	private SCallback groupArrowDownAction;

	/** The group arrow up action. */
	private SCallback groupArrowUpAction;

	/** The is edit data mode. */
	private boolean isEditDataMode = false;

	/** The is delete mode. */
	private boolean isDeleteMode = false;

	/** The is change mode. */
	private boolean isChangeMode = false;

	/** The is save btn pressed. */
	private boolean isSaveBtnPressed = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.quabetro.izdorov.fragment.tab.MBaseFragment#onCreateView(android
	 * .view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{  
		// When the application reports it was terminated, nothing is inflated and null is
		// returned, so the view fields below stay unset.
		super.onCreateView(inflater, container, savedInstanceState);
		View result = null;

		if (HPApplication.getInstance().isHasBeenTerminated())
		{
		} else
		{
			result = inflater.inflate(R.layout.fr_m_self_measurement, container, false);

			// Clamps the shared current date so it never lies after today as normalized by
			// DateUtil.initDate, for example after the day changed while the app was open.
			if (HPModel.getInstance().getCurrentDate().after(DateUtil.initDate(new Date())))
			{
				HPModel.getInstance().setCurrentDate(DateUtil.initDate(new Date()));
			}
            // Clears the graph red range held in the runtime model before this screen uses the
            // graph settings.
            HPRuntimeModel.getInstance().setGraphRedRange(null);
			// findControls must run first because pgContainer is used on the next lines.
			findControls(result);

			pgContainer.setEnableBulletsView(false);
			pgContainer.init(initLayout(), new IPaggingCallback()
			{
				@Override
				public void onValueChanged(int positionBefore, int currentPosition, Boolean forward)
				{
					// A null direction shifts no date, but a fresh page layout is still built
					// below.
					if (forward != null)
					{
						if (forward)
						{
							// A forward swipe adds one day, so a current date of the 10th becomes
							// the 11th; backward subtracts one.
							HPModel.getInstance().setCurrentDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), 1));
						} else
						{
							HPModel.getInstance().setCurrentDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), -1));
						}
						// Сброс режимов
						endAllModes();
						// Keeps selectDate equal to the new date so initHeader does not refresh a
						// second time for the same day.
						selectDate = HPModel.getInstance().getCurrentDate();
						refreshData();
					}
                    // initLayout inflates a new page and rebinds content, noBackground,
                    // curDayButton, addButton and layoutEx to it, so later view updates go to this
                    // page.
                    layout_2 = initLayout();
                    pgContainer.setLayout(layout_2);
				}
			}, -1);

			// Loads parameters, refreshes if needed and updates the date panel for the initial
			// day.
			initHeader();

		}
		return result;
	}
	
	/**
	 * Sort user parameters.
	 */
	private void sortUserParameters()
	{
		try
		{
			// A null argument is passed to the controller's sort; a database failure is only
			// printed and the order stays as it was.
			HPController.sortSelfUserParameters(null);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	// ==========================================================================
	// UI initialization
	// ==========================================================================

	/**
	 * Find controls.
	 * 
	 * @param view
	 *            the view
	 */
	private void findControls(View view)
	{
		// These views belong to the fragment root, outside the paged layout that initLayout
		// replaces on every page change.
		pgContainer = (PaggingContainer) view.findViewById(R.id.pagging);
		editBottomLayout = (LinearLayout) view.findViewById(R.id.delete_layout_bottom);
		editTopLayout = (LinearLayout) view.findViewById(R.id.delete_layout_top);
		deleteButton = (LinearLayout) view.findViewById(R.id.delete_button);
		editTitle = (TextView) view.findViewById(R.id.title);

		// isDeleteMode is a field, so a recreated view reopens the edit panels when delete mode
		// was still on.
		if (isDeleteMode)
		{
			editBottomLayout.setVisibility(View.VISIBLE);
			editTopLayout.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quabetro.izdorov.fragment.tab.MBaseFragment#initHeader()
	 */
	@Override
	public void initHeader()
	{
		super.initHeader();

		// Logs an analytics event every time the header is initialized.
		FlurryAgent.logEvent(getString(R.string.flurry_self_day_view));

		// The database is queried only when no parameters are cached; if it still returns none, a
		// low-priority metadata download is queued.
		if (smUserParametrList == null || smUserParametrList.size() == 0)
		{
			try
			{
				smUserParametrList = SMUserParameterEDao.getAllNotDeletedSMUserParamsByUser();
				if (smUserParametrList == null || smUserParametrList.size() == 0)
				{
					// start sync thread for download metadata (first request)
					SyncManager.getInstance().addJob(new SyncSelfMeasurementMeatadataJob(), Priority.LOW);
				}
			} catch (SQLException e)
			{
				e.printStackTrace();
			}
		}

		// Refreshes on first display, when the runtime model requests it, or when the shared date
		// moved since the last visit.
		if (selectDate == null || HPRuntimeModel.getInstance().isRefreshMeasurements() || !selectDate.equals(HPModel.getInstance().getCurrentDate()))
		{
			refreshData();
		}

		// Posted so it runs after the current work; it updates the date panel, arrow, swipe
		// permission and day button state.
		HPApplication.getInstance().getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				notifyDateUpdate();

				// The right arrow shows only for dates before the instant one day ago; for a
				// midnight-normalized date, today hides it while yesterday still shows it.
				setVisibleRightButton(HPModel.getInstance().getCurrentDate().before(DateUtil.addDays(new Date(), -1)));

				// Swiping to the next day is blocked exactly when the current date equals today's
				// normalized date.
				pgContainer.setAllowRightSlide(!HPModel.getInstance().getCurrentDate().equals(DateUtil.initDate(new Date())));
				selectDayButton();
			}
		});
		// Records the date now handled so the check above can detect a later date change.
		selectDate = HPModel.getInstance().getCurrentDate();

	}

	/**
	 * This method add all section to containers.
	 * 
	 * @param sc
	 *            the sc
	 */
	private void addAllSection(final SectionContainer sc)
	{
		// Builds the visible list on the main handler. Parameters are walked in sorted order and
		// grouped by sectionIndex; each change of group closes the previous group with a button
		// section and, for categorized parameters, opens a new category header. Example: indices
		// A, A, B give header A, two parameter rows, buttons A, header B, one row, buttons B.
		HPApplication.getInstance().getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				// isFirst marks the first parameter under a freshly added category header; count
				// is 1-based against the list size.
				boolean isFirst = false;
				int count = 1;
				int innerCount = 0;
				// Resetting the field to -1 sends the first parameter into the else branch below.
				sectionIndex = -1L;
				SMParametrSection prevSection = null;
				SMCategoryE prevSMCategory = null;
				SMCategorySection lastCategorySection = null;

				// Two empty sections act as leading spacing before the first group.
				sc.addSection(new EmptySection(getActivity(), 0));
				sc.addSection(new EmptySection(getActivity(), 0));

				// initSection posted its Runnable to the same handler earlier, so parametrSections
				// is already filled when this runs.
				if (parametrSections.size() > 0)
				{
					for (SMUserParameterE item : smUserParametrList)
					{
						SMCategoryE smCategory = item.getParameter().getCategory();

						// add parametr section
						SMParametrSection section = parametrSections.get(item.getUserParameterId());
						// Taken when this parameter starts a new group, that is not the first
						// parameter and its sectionIndex differs from the previous one.
						if (!sectionIndex.equals(-1L) && !sectionIndex.equals(item.getSectionIndex()))
						{
							if (!sectionIndex.equals(item.getSectionIndex()))
							{
								// The field sectionIndex still holds the previous group's value
								// here, so addButtonSection collects that group's parameters and
								// closes it.
								addButtonSection(innerCount, prevSMCategory, prevSection.getData(), prevSection, sc);
								innerCount = 0;
								lastCategorySection = null;
							}
							if (smCategory != null)
							{
								if (!sectionIndex.equals(item.getSectionIndex()))
								{
									// Requires a localized entry for every category id in
									// locCategoriesMap; the header is created with false because
									// it is not the first group.
									lastCategorySection =
											new SMCategorySection(getActivity(), locCategoriesMap.get(smCategory.getId()).getName(), item
													.getSectionIndex(), false, groupArrowUpAction, groupArrowDownAction);
									categorySections.put(item.getSectionIndex(), lastCategorySection);
									sc.addSection(lastCategorySection);
									isFirst = true;
								}

							}
							// isFirst is only true right after a header was added, then reset for
							// the following rows.
							section.setIsFirst(isFirst);
							sc.addSection(section);
							isFirst = false;
							// Updated after the row is added so the next parameter is compared
							// against this group.
							sectionIndex = item.getSectionIndex();
							// The last parameter closes its own group, since no later group change
							// would add its buttons.
							if (count == smUserParametrList.size())
							{
								if (lastCategorySection != null)
								{
									lastCategorySection.setIsLast(true);
								}
								if (count == 1)
								{
									section.setIsFirstCategory(true);
								}
								section.setIsLastCategory(true);
								addButtonSection(innerCount, smCategory, item, section, sc);
								innerCount = 0;
							}
							count++;
						} else
						{
							// Covers the very first parameter and every parameter that stays in
							// the current group.
							if (smCategory != null)
							{
								// Only the first parameter overall can reach a sectionIndex of -1,
								// so the header here is the first group's, built with true.
								if (sectionIndex.equals(-1L))
								{
									lastCategorySection =
											new SMCategorySection(getActivity(), locCategoriesMap.get(smCategory.getId()).getName(), item
													.getSectionIndex(), true, groupArrowUpAction, groupArrowDownAction);
									categorySections.put(item.getSectionIndex(), lastCategorySection);
									sc.addSection(lastCategorySection);
									isFirst = true;
								}

							}

							sc.addSection(section);
							section.setIsFirst(isFirst);
							// The first row of the whole list is flagged as the first category.
							if (count == 1)
							{
								section.setIsFirstCategory(true);
							}
							isFirst = false;
							sectionIndex = item.getSectionIndex();
							// Example with three parameters: the third has count 3 equal to the
							// size, so its group is closed here.
							if (count == smUserParametrList.size())
							{
								if (count == 1)
								{
									section.setIsFirstCategory(true);
								}
								if (lastCategorySection != null)
								{
									lastCategorySection.setIsLast(true);
								}
								section.setIsLastCategory(true);
								addButtonSection(innerCount, smCategory, item, section, sc);
								innerCount = 0;
							}
							count++;
						}
						// Remembered so the next group change can close this group with the right
						// section and category.
						prevSection = parametrSections.get(item.getUserParameterId());
						prevSMCategory = smCategory;
					}
				}
			}
		});
	}

	/**
	 * Add button section.
	 * 
	 * @param innerCount
	 *            the inner count
	 * @param smCategory
	 *            the sm category
	 * @param item
	 *            the item
	 * @param section
	 *            the section
	 * @param sc
	 *            the sc
	 */
	private void addButtonSection(int innerCount, SMCategoryE smCategory, SMUserParameterE item, SMParametrSection section,
			SectionContainer sc)
	{
		// Collects every parameter whose sectionIndex equals the sectionIndex field, not the index
		// of the passed item; callers pass 0 for innerCount, so it ends as the group size.
		List<SMUserParameterE> params = new ArrayList<SMUserParameterE>();
		for (SMUserParameterE inner : smUserParametrList)
		{
			if (sectionIndex.equals(inner.getSectionIndex()))
			{
				params.add(inner);
				innerCount++;
			}
		}
		// A group of one parameter gets no chart image, and is also flagged as a category when its
		// parameter has no category of its own.
		if (innerCount == 1)
		{
			if (section.getData() != null && section.getData().getParameter().getCategory() == null)
				section.setIsCategory(true);
			section.enableChartImage(false);
		}
		// Marks the closing row of the group as its last row.
		section.setLast(true);

		// Categorized groups get a button section keyed by the category with a null id;
		// uncategorized ones are keyed by the user parameter id instead.
		if (smCategory != null)
		{
			sc.addSection(new SMButtonsSection(getActivity(), null, smCategory, params, chartButtonAction, commentButtonAction,
					sensorButtonAction));
		} else
		{
			sc.addSection(new SMButtonsSection(getActivity(), item.getUserParameterId(), null, params, chartButtonAction,
					commentButtonAction, sensorButtonAction));
		}

		// Adds spacing after each group's buttons.
		sc.addSection(new EmptySection(getActivity(), 0));
	}

	/**
	 * Inits the section.
	 */
	private void initSection()
	{
		// Runs on the main handler. It rebuilds one SMParametrSection per user parameter with the
		// callbacks made in initListeners, so initListeners must have run before this.
		HPApplication.getInstance().getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				parametrSections.clear();
				// Localized names must be loaded before the sections are created, because each
				// section takes its entry from locParametersMap.
				initLocalizedMaps(smUserParametrList);

				for (SMUserParameterE item : smUserParametrList)
				{
					parametrSections.put(item.getUserParameterId(), new SMParametrSection(getActivity(), item, locParametersMap.get(item
							.getParameter().getId()), saveButtonAction, clickParamSectionAction, arrowUpAction, arrowDownAction,
							groupArrowUpAction, groupArrowDownAction));
				}

				if (smValueMap.values() != null)
				{
					for (SMValueE item : smValueMap.values())
					{
						// Only values that are not null and whose user parameter still has a
						// section are shown; a Double such as 72 is displayed as "72.0".
						if (item.getValue() != null && parametrSections.containsKey(item.getUserParameter().getUserParameterId()))
						{
							parametrSections.get(item.getUserParameter().getUserParameterId()).setValue(item.getValue().toString());
						}
					}
				}

			}
		});

	}

	/**
	 * Inits the localized maps.
	 * 
	 * @param smUserParametrList
	 *            the sm user parametr list
	 */
	private void initLocalizedMaps(List<SMUserParameterE> smUserParametrList)
	{
		// Gathers the parameter and category entities of the given user parameters and loads their
		// localized rows for the current locale into the id-keyed maps. The maps are not cleared,
		// so entries from earlier refreshes stay and a repeated id is overwritten.
		List<SMParameterE> parameters = new ArrayList<SMParameterE>();
		List<SMCategoryE> categories = new ArrayList<SMCategoryE>();
		ArrayList<SMParameterLocE> locParameters;
		List<SMCategoryLocE> locCategories;

		for (SMUserParameterE item : smUserParametrList)
		{
			if (item.getParameter() != null)
			{
				parameters.add(item.getParameter());
				// A category shared by several parameters is added once per parameter; the map
				// below keeps a single entry per id.
				if (item.getParameter().getCategory() != null)
				{
					categories.add(item.getParameter().getCategory());
				}
			}
		}

		try
		{
			// The cast requires the DAO to return an ArrayList; any other List type would throw
			// ClassCastException.
			locParameters = (ArrayList<SMParameterLocE>) SMParameterLocEDao.getItemsByParameterList(parameters,
					HPModel.getInstance().getLocaleType());
			locCategories = (ArrayList<SMCategoryLocE>) SMCategoryLocEDao.getItemsByCategoryList(categories,
					HPModel.getInstance().getLocaleType());

			if (locParameters != null)
			{
				for (SMParameterLocE item : locParameters)
				{
					locParametersMap.put(item.getParameter().getId(), item);
				}
			}

			if (locCategories != null)
			{
				for (SMCategoryLocE item : locCategories)
				{
					locCategoriesMap.put(item.getCategory().getId(), item);
				}
			}

		} catch (SQLException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Инициалищация Layout.
	 * 
	 * @return the lin layout
	 */
	public LinearLayout initLayout()
	{
                // Each call inflates a fresh page, so all view fields and listeners are rebuilt
                // for it.
                LinearLayout lin = (LinearLayout) View.inflate(getActivity(), R.layout.self_m_context_view, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                // A weight of 1 lets the page take the remaining space when its parent is a
                // LinearLayout.
                lp.weight =1.0f;
                lin.setLayoutParams(lp);  // layout_weight
		// initComponents must run before initListeners, which attaches listeners to the views it
		// finds.
		initComponents(lin);
		initListeners();
		
		notifyDateUpdate();

		return lin;
	}

	/**
	 * Left button date panel action.
	 */
	@Override
	public void leftButtonDatePanelAction()
	{
		// Modes end before paging; the day itself is shifted in the pager callback set in
		// onCreateView when a direction is reported.
		endAllModes();
		pgContainer.prevView();
	}

	/**
	 * Right button date panel action.
	 */
	@Override
	public void rightButtonDatePanelAction()
	{
		endAllModes();
		pgContainer.nextView();
	}

	/**
	 * Gets the date picker dialog.
	 * 
	 * @return the date picker dialog
	 */
	@Override
	public DatePickerDialog getDatePickerDialog()
	{
		// Captured once so the inner picker starts at the date current when the dialog was built.
		final Date currentDate = HPModel.getInstance().getCurrentDate();

		final DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				// The picker's month is 0-based and DateUtil takes 1-based months, so picking
				// March gives monthOfYear 2 and initDate(year, 3, day).
				HPModel.getInstance().setCurrentDate(DateUtil.initDate(year, monthOfYear + 1, dayOfMonth));
				notifyDateUpdate();
				refreshData();
			}
		}, DateUtil.getYearFromDate(HPModel.getInstance().getCurrentDate()), DateUtil.getMonthFromDate(HPModel.getInstance()
				.getCurrentDate()) - 1, DateUtil.getDayFromDate(HPModel.getInstance().getCurrentDate()));

		// Re-initializes the picker to attach a change listener that blocks future dates.
		datePicker.getDatePicker().init(DateUtil.getYearFromDate(currentDate), DateUtil.getMonthFromDate(currentDate) - 1,
				DateUtil.getDayFromDate(currentDate), new DatePicker.OnDateChangedListener()
				{
					@Override
					public void onDateChanged(DatePicker _datePicker, int year, int month, int day)
					{
						Date _date = DateUtil.initDate(year, month + 1, day);
						// Compares with the current instant, so a normalized today is not after
						// now and stays; picking tomorrow snaps the picker back to today's year,
						// month and day.
						if (_date.after(new Date()))
						{
							Date tadayDate = new Date();
							datePicker.getDatePicker().updateDate(DateUtil.getYearFromDate(tadayDate), DateUtil.getMonthFromDate(tadayDate) - 1,
									DateUtil.getDayFromDate(tadayDate));
						}
					}
				});

		// Сброс режимов
		endAllModes();
		// Any modes are left and unsaved typed values are reverted before the dialog is shown.
		returnOldValue();

		return datePicker;
	}

	/**
	 * Инициализация UI объектов.
	 * 
	 * @param view
	 *            the view
	 */
	private void initComponents(View view)
	{
		// Looked up inside the page passed in, so these fields always point at the most recently
		// inflated page.
		layoutEx = (SelfMeasurementLayoutEx) view.findViewById(R.id.selfLayout);
		curDayButton = (Button) view.findViewById(R.id.cur_day_button);
		content = (LinearLayout) view.findViewById(R.id.content);
		noBackground = (LinearLayout) view.findViewById(R.id.no_selfs);
		addButton = (LinearLayout) view.findViewById(R.id.add_button);
	}

	/**
	 * Инициализация листенеров.
	 */
	private void initListeners()
	{
		curDayButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				endAllModes();
				goToCurrentDay();
			}
		});

		// The fragment receives keyboard show and hide events and back presses from the layout.
		layoutEx.setKeyboardStateChangedListener(this);
		layoutEx.setBackPressedHideKeyboardListener(this);

		// Acts only in delete mode. Tapping a row highlights it as the one to delete; tapping the
		// same row again clears the highlight, and tapping another moves it there.
		clickParamSectionAction = new SCallback()
		{
			@Override
			public void run(Object paramSectionId)
			{
				if (paramSectionId != null && isDeleteMode)
				{
					Long id = Long.valueOf(paramSectionId.toString());
					if (parametrSections.containsKey(id))
					{
						if (sectionForDelete != null)
						{
							sectionForDelete.setBackground(R.drawable.middle_bg);
							if (sectionForDelete.getData().getUserParameterId().equals(id))
							{
								sectionForDelete = null;

								return;
							}
						}
						sectionForDelete = parametrSections.get(id);
						sectionForDelete.setBackground(android.R.color.holo_blue_light);
					}
				}
			}
		};

		// Saves every row's typed text for the current date. A cached value whose text changed is
		// updated; otherwise the database is searched for a value of that parameter and date and
		// it is updated; failing that, a new value is added when the text is not empty. An empty
		// text stores null.
		saveButtonAction = new SCallback()
		{
			@Override
			public void run(Object parametrSection)
			{
				for (SMParametrSection item : parametrSections.values())
				{
					item.setCursorVisible(false);
					if (item.getData() != null && item.getData().getUserParameterId() != null)
					{
						try
						{
							// Uses the cached value when it exists and holds a number.
							if (smValueMap.get(item.getData().getUserParameterId()) != null
									&& smValueMap.get(item.getData().getUserParameterId()).getValue() != null)
							{
								String oldValue = smValueMap.get(item.getData().getUserParameterId()).getValue().toString();

								// Compares as text, so a stored "72.0" and a typed "72" differ and
								// cause an update to 72.0.
								if (!oldValue.equals(item.getValue()))
								{
									SMValueE smValue = smValueMap.get(item.getData().getUserParameterId());

									if (item.getValue() != null && item.getValue().length() > 0)
									{
										smValue.setValue(Double.parseDouble(item.getValue()));
									} else
									{
										smValue.setValue(null);
									}
									try
									{
										SMValueEDao.update(smValue, false);
										HPRuntimeModel.getInstance().setRefreshSelfCalendar(true);
									} catch (SQLException e)
									{
										e.printStackTrace();
									}
								}
							} else
							{
								// A row may exist in the database without being cached, for
								// example when its value was null, so it is looked up before a new
								// one is created.
								SMValueE smValue =
										SMValueEDao.getByParamAndDateAndUser(item.getData().getUserParameterId(),
												HPModel.getInstance().getCurrentDate());

								if (smValue != null)
								{
									if (item.getValue() != null && item.getValue().length() > 0)
									{
										smValue.setValue(Double.parseDouble(item.getValue()));
									} else
									{
										smValue.setValue(null);
									}
									try
									{
										SMValueEDao.update(smValue, false);
										HPRuntimeModel.getInstance().setRefreshSelfCalendar(true);
									} catch (SQLException e)
									{
										e.printStackTrace();
									}
								} else
								{
									if (item.getValue().length() > 0)
									{
										SMValueE smValue1 = new SMValueE();

										smValue1.setValue(Double.parseDouble(item.getValue()));
										// The date is normalized with initDate so values of one
										// day share the same date.
										smValue1.setDate(DateUtil.initDate(HPModel.getInstance().getCurrentDate()));
										smValue1.setUserParameter(item.getData());

										try
										{
											// The owner is the user looked up by the internal id
											// from HPModel.
											smValue1.setUser(UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()));
											SMValueEDao.add(smValue1);
											HPRuntimeModel.getInstance().setRefreshSelfCalendar(true);
										} catch (SQLException e)
										{
											e.printStackTrace();
										}

									}
								}
							}
						} catch (NumberFormatException e)
						{
							e.printStackTrace();
						} catch (SQLException e)
						{
							e.printStackTrace();
						}
					}

				}
				
				
                               
				// After saving, the current texts become the baseline, so returnOldValue later
				// restores saved values rather than older ones.
				for (SMParametrSection section : parametrSections.values())
				{
					section.initOldValue();
				}
				FlurryAgent.logEvent(getString(R.string.flurry_self_set_data));
				// Queues upload of unsynced values and comments with high priority.
				SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncSMValuesAndCommentsJob(), Priority.HIGH);
			}
		};

		// Opens the graph screen for the parameters of one group. The runtime open-activity flag
		// is checked and set so repeated taps start a single screen.
		chartButtonAction = new SCallback()
		{
			@Override
			public void run(Object params)
			{
				if (!HPRuntimeModel.getInstance().isOpenActivity())
				{
					HPRuntimeModel.getInstance().setOpenActivity(true);

					if (params != null)
					{
						List<SMUserParameterE> list = (ArrayList<SMUserParameterE>) params;
						HPRuntimeModel runtime = HPRuntimeModel.getInstance();

						Calendar calendar = Calendar.getInstance();
						calendar.setTime(HPModel.getInstance().getCurrentDate());

						// The graph covers one month back from the current date, for example from
						// 15 April to 15 May.
						calendar.add(Calendar.MONTH, -1);

						runtime.setGraphStartDate(calendar.getTime());
						runtime.setGraphEndDate(HPModel.getInstance().getCurrentDate());
						runtime.setGraphPeriod(GraphPeriod.MONTH1);
						runtime.setGraphPreviousPeriod(GraphPeriod.MONTH1);
						runtime.setGraphModuleType(GraphModuleType.SELF_MEASUREMENT);
						runtime.setGraphSMParameters(list);

						if (list != null && list.size() > 0)
						{
							// The title is the category's localized name when the first parameter
							// has a category, otherwise the parameter's localized name.
							SMUserParameterE userParameter = list.get(0);

							if (userParameter.getParameter() != null
									&& userParameter.getParameter().getCategory() != null)
							{
								runtime.setGraphTitle(locCategoriesMap.get(userParameter.getParameter().getCategory().getId()).getName());
							} else if (userParameter.getParameter() != null)
							{
								runtime.setGraphTitle(locParametersMap.get(userParameter.getParameter().getId()).getName());
							}
						}

						// Сброс режимов
						endAllModes();
						returnOldValue();

						FlurryAgent.logEvent(getString(R.string.flurry_self_chart));
						Intent intent = new Intent(getActivity(), SelfGraphActivity.class);
						// Request code 1204 is not matched in onActivityResult; only the cursor
						// hiding there applies.
						startActivityForResult(intent, 1204);
					}
				}
			}
		};

		// Marks the selected parameter deleted, saves it, removes all its values and queues a
		// low-priority upload of user parameters.
		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (sectionForDelete != null)
				{
					HPRuntimeModel.getInstance().setRefreshSelfCalendar(true);
					SMUserParameterE userParameter = sectionForDelete.getData();
					userParameter.setDeleteFlag(true);
					try
					{
						SMUserParameterEDao.update(userParameter);
						SMValueEDao.deleteAllItemsByParameter(userParameter);

						SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncSMUserParametersJob(), Priority.LOW);

						// When the runtime self-metadata list exists, the parameter's localized
						// entry is appended to it.
						if (HPRuntimeModel.getInstance().getSelfMetadataLocList() != null)
						{
							HPRuntimeModel.getInstance().getSelfMetadataLocList()
									.add(locParametersMap.get(userParameter.getParameter().getId()));
						}

						sectionForDelete = null;

						// Sorting runs before refreshData so the reloaded list reflects the order
						// without the deleted parameter.
						sortUserParameters();
						refreshData();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}

				}
			}
		});

		// Opens the comment screen. A params value of -1 selects no parameter; any other value
		// must be a Long id present in parametrSections.
		commentButtonAction = new SCallback()
		{
			@Override
			public void run(Object params)
			{
				if (!HPRuntimeModel.getInstance().isOpenActivity())
				{
					HPRuntimeModel.getInstance().setOpenActivity(true);
					if (params != null)
					{
						if (!((Long) params).equals(-1L))
						{
							HPRuntimeModel.getInstance().setSelectSMUserParametr(parametrSections.get((Long) params).getData());
						}
						HPRuntimeModel.getInstance().setCommentModuleID(Constants.MODULE_SELF_MEASUREMENT);

						// Сброс режимов
						endAllModes();
						returnOldValue();

						Intent commentIntent = new Intent(getActivity(), CommentActivity.class);
						startActivityForResult(commentIntent, R_CODE_COMMENT);
					}

				}
			}
		};

		// Handed to every button section but performs no action.
		sensorButtonAction = new SCallback()
		{
			@Override
			public void run(Object params)
			{
			}
		};

		// The parameter shadows the sectionIndex field; the group's index is moved one step down
		// with +1, then the list is reloaded.
		groupArrowDownAction = new SCallback()
		{
			@Override
			public void run(Object sectionIndex)
			{
				if (sectionIndex != null)
				{
					try
					{
						HPController.reorderBySectionIndex((Long) sectionIndex, 1L);
						refreshData();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
				}
			}
		};

		// Moves the group one step up with -1 and reloads the list.
		groupArrowUpAction = new SCallback()
		{
			@Override
			public void run(Object sectionIndex)
			{
				if (sectionIndex != null)
				{
					try
					{
						HPController.reorderBySectionIndex((Long) sectionIndex, -1L);
						refreshData();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
				}
			}
		};

		// Moves a single parameter one step down by sort index and reloads the list.
		arrowDownAction = new SCallback()
		{
			@Override
			public void run(Object sortIndex)
			{
				if (sortIndex != null)
				{
					try
					{
						HPController.reorderBySortIndex((Long) sortIndex, 1L);
						refreshData();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
				}
			}
		};

		// Moves a single parameter one step up by sort index and reloads the list.
		arrowUpAction = new SCallback()
		{
			@Override
			public void run(Object sortIndex)
			{
				if (sortIndex != null)
				{
					try
					{
						HPController.reorderBySortIndex((Long) sortIndex, -1L);
						refreshData();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
				}
			}
		};

		addButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				addAction();
			}
		});

	}

	/**
	 * End all modes.
	 */
	private void endAllModes()
	{
		// Сброс режимов
		isDeleteMode = false;
		// The flags clear at once so checks made before the posted work see no active mode; the
		// posted work then updates the views.
		isChangeMode = false;

		HPApplication.getInstance().getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				// Режим ввода (тастатура)
				if (isEditDataMode)
				{
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// toggleSoftInput toggles, so it is called only while isEditDataMode says the
					// keyboard is shown.
					imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
					HPRuntimeModel.getInstance().setSelfIsEditMode(false);
					isEditDataMode = false;
				}
				// With both flags now false, these calls hide the panels, show the action bar and
				// tab fragment and un-highlight any selection.
				endDeleteMode();
				changeMode();
				updateMenu();
			}
		});
	}

	/**
	 * Возврат к текущему дню.
	 */
	public void goToCurrentDay()
	{
		// Sets the date to today's normalized date, then updates the date panel and reloads.
		HPModel.getInstance().setCurrentDate(DateUtil.initDate(new Date()));
		notifyDateUpdate();
		refreshData();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results trigger work; a new parameter is created in the background
		// before the menu and list are refreshed.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == R_CODE_COMMENT)
			{
				refreshData();
			}
			if (requestCode == R_CODE_CREATE_PARAM)
			{
				new HPAsyncTask(getBaseActivity())
				{
					@Override
					protected Object doInBackground(Object... params)
					{
						HPController.createSelfUserParam();
						return null;
					}

					@Override
					protected void onPostExecute(Object result)
					{
						super.onPostExecute(result);
						updateMenu();
						refreshData();
					};
				}.execute();
			}
		}

		// For every result, text cursors are hidden in all rows.
		if(parametrSections!=null&&parametrSections.size()>0) {
		    for (SMParametrSection item : parametrSections.values())
            {
                item.setCursorVisible(false);
            }

        }
	}

	/**
	 * Обновление данных.
	 */
	@Override
	public void refreshData()
	{

		// Clears the runtime refresh flag so initHeader does not trigger another refresh for this
		// request.
		HPRuntimeModel.getInstance().setRefreshMeasurements(false);

		((MainActivity) getActivity()).datePanelUpdate(DateType.DayOfWeekDateMonthYear);

		try
		{
			// When the controller says the current day needs synchronizing, a data sync job is
			// queued and the local list is not reloaded in this call.
			if (HPController.needSyncronizeSelfMeasurement(DateUtil.initDate(HPModel.getInstance().getCurrentDate()),
					DateUtil.initDate(HPModel.getInstance().getCurrentDate())))
			{
				uploadData();
				System.out.println("need SelfMeasurementSync");
				return;
			} else
			{
				System.out.println("don't need SelfMeasurementSync");
			}
		} catch (DatabaseException e)
		{
			// A database failure is shown as a dialog and loading continues from the local data.
			getBaseActivity().showExceptionAsDialog(e);
		}

		try
		{
			smUserParametrList = SMUserParameterEDao.getAllNotDeletedSMUserParamsByUser();

			List<SMValueE> smValueList =
					SMValueEDao.getAllSMValuesByDateAndUser(DateUtil.initDate(HPModel.getInstance().getCurrentDate()));
			smValueMap.clear();
			if (smValueList != null)
			{
				for (SMValueE item : smValueList)
				{
					if (item.getUserParameter() != null && item.getUserParameter().getUserParameterId() != null)
					{
						// Keyed by user parameter id; a later value for the same parameter
						// replaces an earlier one.
						smValueMap.put(item.getUserParameter().getUserParameterId(), item);
					}
				}
			}
			// Sorting must happen before the sections are built, because addAllSection groups rows
			// in list order.
			sortCollection();
		} catch (SQLException e)
		{
			e.printStackTrace();
		}

		if (smUserParametrList != null)
		{
			new HPAsyncTask(getBaseActivity())
			{
				@Override
				protected Object doInBackground(Object... params)
				{
					// initSection, addAllSection and the swap below each post a Runnable to the
					// same handler in this order, so the sections exist before the layout is put
					// into content.
					initSection();

					sc = new SectionContainer(SContainerView.NONE, SContainerType.List, getActivity());
					addAllSection(sc);

					HPApplication.getInstance().getHandler().post(new Runnable()
					{
						@Override
						public void run()
						{
							content.removeAllViews();
							content.addView(sc.getFullLayout(true));

							// Re-applies the current modes to the new rows: edit mode for delete
							// or change, and change mode for the category headers.
							setSectionEditMode(isDeleteMode || isChangeMode);
							setSectionChangeMode(isChangeMode);
						}

					});
					return null;
				}
			}.execute();
		}

		HPApplication.getInstance().getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				// With no parameters the placeholder is shown and isHaveDeleteMode turns false,
				// which changes the menu chosen by getMenuId.
				if (smUserParametrList == null || smUserParametrList.size() == 0)
				{
					noBackground.setVisibility(View.VISIBLE);
					content.setVisibility(View.GONE);
					isHaveDeleteMode = false;
				} else
				{
					noBackground.setVisibility(View.GONE);
					content.setVisibility(View.VISIBLE);
					isHaveDeleteMode = true;

					// The backgrounds setting defaults to true; when it is on, the background is
					// picked from today's date, otherwise a striped one is used.
					if (HPController.getPreferenceBoolean(Context.MODE_PRIVATE, Constants.KEY_SETTINGS_BACKGROUNDS, true))
					{
						pgContainer.setBackgroundResource(BackgroundUtils.getBckgrounByDateAndBackgroundType(new Date(),
								20));
					} else
					{
						pgContainer.setBackgroundResource(R.drawable.stripes_bg);
					}
				}
				// The current-day button shows only when the date is more than four days before
				// today; with today the 20th it shows for the 15th and earlier.
				curDayButton.setVisibility(HPModel.getInstance().getCurrentDate()
						.before(DateUtil.addDays(DateUtil.initDate(new Date()), -4)) ? View.VISIBLE : View.GONE);

				setVisibleRightButton(HPModel.getInstance().getCurrentDate().before(DateUtil.addDays(new Date(), -1)));
				pgContainer.setAllowRightSlide(!HPModel.getInstance().getCurrentDate().equals(DateUtil.initDate(new Date())));

				updateMenu();

			}

		});

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.quabetro.izdorov.fragment.tab.MBaseFragment#checkCallback(com.quabetro
	 * .izdorov.model.enums.CallbackEnum)
	 */
	@Override
	public boolean checkCallback(CallbackEnum ce)
	{
		// Reacts only to the self-measurement callback.
		return ce == CallbackEnum.SELF_MEASUREMENTS;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.quabetro.izdorov.fragment.tab.MBaseFragment#menuMedCallback(int)
	 */
	@Override
	public void menuMedCallback(int itemId)
	{
		switch (itemId)
		{
		// refresh
		case 0:
			// The refresh item queues both metadata jobs and then the data sync for the current
			// day.
			SyncManager.getInstance().addJob(new SyncSelfMeasurementParamMetadataJob(), Priority.LOW);
			SyncManager.getInstance().addJob(new SyncSelfMeasurementMeatadataJob(), Priority.LOW);
			uploadData();
			break;

		// change order
		case 1:
			isChangeMode = true;
			// Each mode's view change is posted so it runs after the current menu handling
			// returns.
			new Handler().post(new Runnable()
			{
				@Override
				public void run()
				{
					changeMode();
				}
			});

			break;

		// delete
		case 2:
			isDeleteMode = true;
			new Handler().post(new Runnable()
			{
				@Override
				public void run()
				{
					beginDeleteMode();
				}
			});
			break;

		default:
			;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quabetro.izdorov.fragment.tab.MBaseFragment#getMenuId()
	 */
	@Override
	public int getMenuId()
	{
		// The keyboard editing menu takes priority, then the menu for a non-empty list, then the
		// one for an empty list.
		int result;

		if (isEditDataMode)
		{
			// Choosing the editing menu re-enables greenButtonAction for the next save.
			isSaveBtnPressed = false;
			result = 1600;
		}

		else if (isHaveDeleteMode)
		{
			result = 2000;
		} else
		{
			result = 2100;
		}
		return result;
	}

	/**
	 * Запуск синхронизации данных за текущий день.
	 */
	private void uploadData()
	{
		// Syncs data only for the current day, normalized with initDate.
		SyncManager.getInstance().addJob(new SyncSelfMeasurementDataJob(DateUtil.initDate(HPModel.getInstance().getCurrentDate())),
				Priority.LOW);
	}

	/**
	 * Сортировка параметров самоизмерения.
	 */
	public void sortCollection()
	{
		// Sorts ascending by sort index, for example 3, 1, 2 becomes 1, 2, 3. A null sort index
		// compares equal, and Collections.sort is stable, so such items keep their relative order.
		Comparator c = new Comparator()
		{
			@Override
			public int compare(Object obj1, Object obj2)
			{

				if (obj1 instanceof SMUserParameterE && obj2 instanceof SMUserParameterE)
				{
					if (((SMUserParameterE) obj1).getSortIndex() != null && ((SMUserParameterE) obj2).getSortIndex() != null)
						return ((SMUserParameterE) obj1).getSortIndex().compareTo(((SMUserParameterE) obj2).getSortIndex());
					return 0;
				}
				return 0;
			}
		};

		Collections.sort(smUserParametrList, c);

	}

	/**
	 * Начало режима редактирования.
	 */
	private void beginEditMode()
	{
		// Hides the tab fragment of MainActivity while a mode or keyboard entry is active;
		// endEditMode shows it again.
		FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
		transaction.hide(((MainActivity) getActivity()).getTabFragment());
		transaction.commit();
	}

	/**
	 * Окончание режима редактирования.
	 */
	public void endEditMode()
	{
		FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
		transaction.show(((MainActivity) getActivity()).getTabFragment());
		transaction.commit();
	}

	/**
	 * Begin delete mode.
	 */
	private void beginDeleteMode()
	{
		// Shows the panels and delete button and puts all rows into edit mode.
		setShowPanel(isDeleteMode, R.string.select_self_to_delete);
		setSectionEditMode(isDeleteMode);
		deleteButton.setVisibility(View.VISIBLE);
	}

	/**
	 * End delete mode.
	 */
	private void endDeleteMode()
	{
		// Called while isDeleteMode is false, so it hides the panel and clears any highlighted
		// row.
		setShowPanel(isDeleteMode, R.string.select_self_to_delete);
		setSectionEditMode(isDeleteMode);
		if (sectionForDelete != null)
		{
			sectionForDelete.setBackground(R.drawable.middle_bg);
			sectionForDelete = null;
		}
	}

	/**
	 * Change mode.
	 */
	private void changeMode()
	{
		// Serves both for entering and leaving change order mode, depending on isChangeMode; the
		// delete button is always hidden here.
		setShowPanel(isChangeMode, R.string.select_self_to_change);
		setSectionChangeMode(isChangeMode);
		setSectionEditMode(isChangeMode);
		deleteButton.setVisibility(View.GONE);
	}

	/**
	 * Sets the show panel.
	 * 
	 * @param isShow
	 *            the is show
	 * @param r
	 *            the title text resource id
	 */
	private void setShowPanel(boolean isShow, int r)
	{
		// While a mode is shown, the action bar and tab fragment are hidden and the edit panels
		// display the given title resource.
		if (isShow)
		{
			getActivity().getActionBar().hide();
			beginEditMode();
		} else
		{
			getActivity().getActionBar().show();
			endEditMode();
		}

		editBottomLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		editTopLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		editTitle.setText(r);
	}

	/**
	 * Sets the section edit mode.
	 * 
	 * @param isEditMode
	 *            the new section edit mode
	 */
	private void setSectionEditMode(boolean isEditMode)
	{
		// Each row also receives the current isChangeMode field, so it can tell change order mode
		// from delete mode.
		for (SMParametrSection section : parametrSections.values())
		{
			section.setEditMode(isEditMode, isChangeMode);
		}
	}

	/**
	 * Sets the section change mode.
	 * 
	 * @param isChangeMode
	 *            the new section change mode
	 */
	private void setSectionChangeMode(boolean isChangeMode)
	{
		// Only category headers get change mode here; the rows get it through setSectionEditMode.
		for (SMCategorySection section : categorySections.values())
		{
			section.setChangeMode(isChangeMode);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.quabetro.izdorov.component.ext.SelfMeasurementLayoutEx.IKeyboardChanged
	 * #onKeyboardShow()
	 */
	@Override
	public void onKeyboardShow()
	{
		// Keyboard entry mode starts only when no other mode is active; the flag is set at once
		// and the view changes are posted.
		if (!isDeleteMode && !isChangeMode && !isEditDataMode)
		{
			isEditDataMode = true;

			new Handler().post(new Runnable()
			{
				@Override
				public void run()
				{
					beginEditMode();
					updateMenu();
				}
			});
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.quabetro.izdorov.component.ext.SelfMeasurementLayoutEx.IKeyboardChanged
	 * #onKeyboardHidde()
	 */
	@Override
	public void onKeyboardHidde()
	{
		// Ends keyboard entry only when it was active and no other mode took over.
		if (!isDeleteMode && !isChangeMode && isEditDataMode)
		{
			isEditDataMode = false;
			new Handler().post(new Runnable()
			{
				@Override
				public void run()
				{
					endEditMode();
					updateMenu();
				}
			});
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quabetro.izdorov.fragment.tab.MBaseFragment#greenButtonAction()
	 */
	@Override
	public void greenButtonAction()
	{
		// isSaveBtnPressed blocks repeated saves until getMenuId builds the editing menu again.
		if (!isSaveBtnPressed)
		{
			isSaveBtnPressed = true;
			super.greenButtonAction();
			HPRuntimeModel.getInstance().setSelfIsEditMode(false);
			saveButtonAction.run(null);
			HPController.hiddenKeyboard(getActivity());

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.quabetro.izdorov.component.ext.SelfMeasurementLayoutEx.IBackPressed
	 * #onBackPressedHideKeyboard(android.view.KeyEvent)
	 */
	@Override
	public boolean onBackPressedHideKeyboard(KeyEvent event)
	{
		boolean result;
		// Back while editing discards typed values, hides the keyboard and consumes the event;
		// otherwise normal back handling applies.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && HPRuntimeModel.getInstance().isSelfIsEditMode())
		{
			HPRuntimeModel.getInstance().setSelfIsEditMode(false);
			HPController.hiddenKeyboard(HPModel.getInstance().getCurrentActivity());
			returnOldValue();

			result = true;
		} else
		{
			result = processBack();
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quabetro.izdorov.fragment.tab.MBaseFragment#processBack()
	 */
	@Override
	public boolean processBack()
	{
		// Back first leaves delete mode or change order mode and consumes the event; only with no
		// mode active does it fall to the base class.
		boolean make = true;

		if (isDeleteMode)
		{
			isDeleteMode = false;
			new Handler().post(new Runnable()
			{
				@Override
				public void run()
				{
					endDeleteMode();
				}
			});
		} else if (isChangeMode)
		{
			isChangeMode = false;
			new Handler().post(new Runnable()
			{
				@Override
				public void run()
				{
					changeMode();
					// Leaving change order mode queues an upload of user parameters so the new
					// order is synced.
					SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncSMUserParametersJob(), Priority.LOW);
				}
			});
		} else
		{
			make = super.processBack();
		}

		return make;
	}

	/**
	 * Возвратить старое значение value у всех полей UserParam.
	 */
	private void returnOldValue()
	{
		// Restores each row's baseline text, the one recorded by initOldValue, and hides its
		// cursor.
		for (SMParametrSection section : parametrSections.values())
		{
			section.setOldValue();
			section.setCursorVisible(false);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quabetro.izdorov.fragment.tab.MBaseFragment#addAction()
	 */
	@Override
	public void addAction()
	{
		super.addAction();
		FlurryAgent.logEvent(getString(R.string.flurry_self_search));
		Intent metadataList = new Intent(getActivity(), SelfMetadataListFilterActivity.class);
		// The result is handled in onActivityResult under R_CODE_CREATE_PARAM, which creates the
		// new parameter.
		startActivityForResult(metadataList, R_CODE_CREATE_PARAM);
	}

}
