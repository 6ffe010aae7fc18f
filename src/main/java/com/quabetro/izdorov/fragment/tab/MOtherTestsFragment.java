/*
 * Shows the user's other examination entries for one selected date, or for all dates, optionally
 * filtered to one localized category, and groups them into one OTDDSection per category.
 * refreshData does most of the work: it picks the latest date when a refresh is flagged and may
 * queue a sync job. It then loads entries through the DAO, fills locCategories with localized
 * names, sets the title and menu, and builds a SectionContainer in an HPAsyncTask. The selected
 * date, category filter and refresh flag live in the HPRuntimeModel singleton and are shared with
 * the add/edit and date-and-test activities. Their OK results return through onActivityResult and
 * trigger another refresh. getMenuId returns 930 or 940 depending on whether any entry is loaded,
 * and menuMedCallback branches on that.
 */
package com.quabetro.izdorov.fragment.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.DateAndTestActivity;
import com.quabetro.izdorov.activity.other_test.OTAddOrEditActivity;
import com.quabetro.izdorov.activity.other_test.OTAttachAndDescrActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.OTDDSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationCategoryEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.otherExaminationLoc.OtherExaminationCategoryLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.sync.data.SyncOtherExaminationsDataJob;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class MOtherTestsFragment extends MBaseFragment {

    /**
     * Request code for the add/edit activity, shared by addAction and editAction and checked in
     * onActivityResult.
     */
    private static final int R_CODE_ADD_OR_UPDATE = 1001;


	private LinearLayout otherTestsLayout;
	private LinearLayout noTestsLayout;
	private LinearLayout otherTestContent;
	private LinearLayout addButton;

	private TextView title;

	/**
	 * Entries currently shown. refreshData clears and refills this list, and its size drives the
	 * empty state and getMenuId.
	 */
	private List<OtherExaminationEntryE> otherExaminationEntryList = new ArrayList<OtherExaminationEntryE>();
	/**
	 * Maps category id to its localized category. Nothing in this class clears it, so ids from
	 * earlier refreshes remain, and a later put replaces the value for the same id.
	 */
	private Map<Long, OtherExaminationCategoryLocE> locCategories = new TreeMap<Long, OtherExaminationCategoryLocE>();
	private SectionContainer sc;


	///////////////
	// Life cycle
	///////////////
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = null;

		if (!(HPApplication.getInstance().isHasBeenTerminated())) {
			view = inflater.inflate(R.layout.fr_m_other, container, false);
			initComponents(view);
			initListeners();
			initHeader();
		}

		return view;
	}

	///////////////
	// Initialization
	///////////////
	@Override
	public void initHeader() {
		super.initHeader();
		getBaseActivity().initTitle(ModuleUtils.getModuleStringID(Constants.MODULE_OTHER_TESTS));
		// initHeader runs on each onCreateView, but it reloads data only while the shared refresh
		// flag is set.
		if (HPRuntimeModel.getInstance().isRefreshOtherTests()) {
			initDate();
			refreshData();
		}
	}

	private void initComponents(View view) {
		otherTestContent = (LinearLayout) view.findViewById(R.id.content);
		otherTestsLayout = (LinearLayout) view.findViewById(R.id.other_tests_layout);
		noTestsLayout = (LinearLayout) view.findViewById(R.id.no_tests);
		addButton = (LinearLayout) view.findViewById(R.id.add_button);
		title = (TextView) view.findViewById(R.id.title);
	}

	private void initListeners() {
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                addAction();
			}
		});
	}

	private void initDate() {

		List<Date> dates = null;
		try {
			// The TreeSet removes duplicate dates and sorts them ascending, so the last element is
			// the latest. For example, days d2, d1, d2 become [d1, d2], and d2 is selected.
			dates = new ArrayList<Date>(new TreeSet<Date>(OtherExaminationEntryEDao.getAllDatesByUser()));
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// If the query fails or returns no dates, the selected date stays as it was. A null
		// selected date means all dates.
		if (dates != null && dates.size() > 0) {
			HPRuntimeModel.getInstance().setSelectOtherTestDate(dates.get(dates.size() - 1));
		}
	}

	private void initTitles(Date date) {

		if (date != null) {
			Calendar currentCalendar = Calendar.getInstance();
			currentCalendar.setTime(date);
			// The title uses the long date format of the device locale. With a null date it shows
			// the all-dates string instead.
			String _date = DateFormat.getLongDateFormat(HPApplication.getContext()).format(date);
			title.setText(_date);
		} else {
			title.setText(HPApplication.getInstance().getResources().getString(R.string.all_dates));
		}
	}

	///////////////
	// Events & listeners
	///////////////
	@Override
	public void refreshData() {
		if (HPRuntimeModel.getInstance().isRefreshOtherTests()) {
			initDate();
		}

		// The flag is cleared after its one use, so later refreshes keep the date the user picked.
		HPRuntimeModel.getInstance().setRefreshOtherTests(false);

		List<OtherExaminationEntryE> list = null;
		otherExaminationEntryList.clear();
		try {
			if (HPController.needSyncronizeOtherExaminations()) {
				// The sync job is queued without a callback, so finishing it does not refresh this
				// screen. The load below goes on with the local data.
				uploadData(false);
				System.out.println("need OtherExaminationsSync");
			} else
				System.out.println("don't need OtherExaminationsSync");


		} catch (DatabaseException e) {
			getBaseActivity().showExceptionAsDialog(e);
		}

		try {
			if (HPRuntimeModel.getInstance().getSelectOtherTestDate() != null) {
				list = OtherExaminationEntryEDao.getAllOEEntriesByDateAndUser(HPRuntimeModel.getInstance().getSelectOtherTestDate());
			} else {
				list = OtherExaminationEntryEDao.getAllOEEntriesByUser();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (list != null) {
			// With a category filter, each entry's category is refreshed from the database before
			// its id is compared with the filter's uId. The comparison still runs if the refresh
			// fails.
			if (HPRuntimeModel.getInstance().getSelectOECategoryLoc() != null) {
				OtherExaminationCategoryLocE locCategory = HPRuntimeModel.getInstance().getSelectOECategoryLoc();
				for (OtherExaminationEntryE item : list) {
					try {
						OtherExaminationCategoryEDao.refreshWithoutSubCollections(item.getCategory());
					} catch (SQLException e) {
						e.printStackTrace();
					}
					if (item.getCategory().getCategoryId().equals(locCategory.getuId())) {
						otherExaminationEntryList.add(item);
					}
				}
			} else {
				// Without a filter, every loaded entry is kept and the categories are not
				// refreshed here.
				otherExaminationEntryList.addAll(list);
			}
		}

		// This must follow filtering, so that only categories of the kept entries are looked up.
		initLocalizedCategories(otherExaminationEntryList);

		initTitles(HPRuntimeModel.getInstance().getSelectOtherTestDate());

		updateMenu();

		// doInBackground only creates the container and calls addAllOtherTestSection, which posts
		// the section building to the application handler. onPostExecute swaps in the layout and
		// switches between the list and the no-tests view.
		new HPAsyncTask(getBaseActivity()) {
			@Override
			protected Object doInBackground(Object... params) {

				sc = new SectionContainer(SContainerView.NONE, SContainerType.List,
						getActivity());

				addAllOtherTestSection(sc);

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				otherTestContent.removeAllViews();
				otherTestContent.addView(sc.getFullLayout(true));

				if (otherExaminationEntryList != null && otherExaminationEntryList.size() > 0) {
					otherTestsLayout.setVisibility(View.VISIBLE);
					noTestsLayout.setVisibility(View.GONE);
				} else {
					otherTestsLayout.setVisibility(View.GONE);
					noTestsLayout.setVisibility(View.VISIBLE);
				}

				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Get localized categories by ids
	 *
	 * @param otherExaminationEntryList
	 */
	private void initLocalizedCategories(List<OtherExaminationEntryE> otherExaminationEntryList) {

		// One category is collected per entry, repeats included, and all are looked up together
		// for the current locale.
		List<OtherExaminationCategoryE> categoties = new ArrayList<OtherExaminationCategoryE>();
		for (OtherExaminationEntryE item : otherExaminationEntryList) {
			categoties.add(item.getCategory());
		}

		try {
			List<OtherExaminationCategoryLocE> locCategoryList = (ArrayList<OtherExaminationCategoryLocE>) OtherExaminationCategoryLocEDao.getItemsByCategoryList(categoties, HPModel.getInstance().getLocaleType());
			if (locCategoryList != null) {
				for (OtherExaminationCategoryLocE locCategory : locCategoryList) {
					locCategories.put(locCategory.getuId(), locCategory);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Add all section to SectionContainer
	 */
	private void addAllOtherTestSection(final SectionContainer sc) {

		HPApplication.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Grouping relies on sortCollection placing entries with the same category id next
				// to each other. For example, categories A, A, B: at B the buffered [A, A] becomes
				// a section and the buffer is cleared, and after the loop [B] becomes the last
				// section.
				if (otherExaminationEntryList != null && otherExaminationEntryList.size() > 0) {
					sortCollection();

					List<OtherExaminationEntryE> list = new ArrayList<OtherExaminationEntryE>();
					OtherExaminationEntryE entry = otherExaminationEntryList.get(0);
					for (OtherExaminationEntryE item : otherExaminationEntryList) {
						if (!item.getCategory().getCategoryId().equals(entry.getCategory().getCategoryId())) {
							// A copy is passed because the buffer is cleared and reused. A
							// category with no localized entry passes null to OTDDSection.
							sc.addSection(new OTDDSection(getBaseActivity(), locCategories.get(entry.getCategory().getCategoryId()), new ArrayList<OtherExaminationEntryE>(list), descrAndAttachClickAction, editAction));
							list.clear();
						}
						list.add(item);
						entry = item;
					}

					sc.addSection(new OTDDSection(getBaseActivity(), locCategories.get(entry.getCategory().getCategoryId()), new ArrayList<OtherExaminationEntryE>(list), descrAndAttachClickAction, editAction));
				}
			}
		});
	}

	/**
	 * Request code for selecting the date and test
	 */
    private static final int R_CODE_DATE_AND_TEST = 1100;

	/**
	 * Passed to the sync job only for user-started syncs, so the list is reloaded on the handler
	 * once that job calls back.
	 */
	private SCallback updateUI = new SCallback() {
		@Override
		public void run(Object value) {
			HPApplication.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					refreshData();
				}
			});
		}
	};

	///////////////
	// Listeners
	///////////////
	private SCallback editAction = new SCallback() {
		@Override
		public void run(Object value) {
			// Edit mode is set in the shared runtime model before the same activity that addAction
			// opens with edit mode off.
			HPRuntimeModel.getInstance().setTestIsEditMode(true);
			Intent addOTIntent = new Intent(getActivity(), OTAddOrEditActivity.class);
			startActivityForResult(addOTIntent, R_CODE_ADD_OR_UPDATE);
		}
	};

	/**
	 *	Indicate the date and test
	 */
	public SCallback dateAndTestAction = new SCallback() {
		@Override
		public void run(Object value) {
			// Marks other tests as the wheel's module before opening the date-and-test activity,
			// the same steps as menu item 0.
			HPRuntimeModel.getInstance().setSelectModuleForWheel(Constants.MODULE_OTHER_TESTS);
			Intent dateAndTestIntent = new Intent(getActivity(),
					DateAndTestActivity.class);
			startActivityForResult(dateAndTestIntent, R_CODE_DATE_AND_TEST);
		}
	};

	public SCallback descrAndAttachClickAction = new SCallback() {
		@Override
		public void run(Object value) {
			// The shared open-activity flag stops a second tap from opening another attachment
			// screen while one is marked open.
			if (!HPRuntimeModel.getInstance().isOpenActivity()) {
				HPRuntimeModel.getInstance().setOpenActivity(true);
				if (value != null) {
					// The value is read as a Boolean and stored as the description-checked state
					// before the activity starts.
					HPRuntimeModel.getInstance().setDescrChecked((Boolean) value);
					Intent attachAndDescr = new Intent(getActivity(), OTAttachAndDescrActivity.class);
					startActivity(attachAndDescr);
				}
			}
		}
	};
	///////////////
	// Callbacks
	///////////////
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only OK results from the date-and-test or add/edit activities reload the list. Other
		// results are ignored.
		if (resultCode == Activity.RESULT_OK && (requestCode == R_CODE_DATE_AND_TEST || requestCode == R_CODE_ADD_OR_UPDATE)) {
			refreshData();

			//Reselect the latest date when the current selection has no entries
			if (otherExaminationEntryList.size() == 0) {
				initDate();
				refreshData();
			}
		}
	}

	///////////////
	// Getters & setters
	///////////////
	@Override
	public boolean checkCallback(CallbackEnum ce) {
		// Only the OTHER_TESTS callback type is claimed by this fragment.
		return ce == CallbackEnum.OTHER_TESTS;
	}

    @Override
    public void menuMedCallback(int menuItemId) {
		// Menu 930 means entries are loaded: item 0 opens the date-and-test activity, item 1
		// starts a sync that refreshes the list, and other items do nothing. With menu 940, any
		// item starts that sync.
		if (getMenuId() == 930) {
			switch (menuItemId) {
				case 0:
					HPRuntimeModel.getInstance().setSelectModuleForWheel(Constants.MODULE_OTHER_TESTS);
					Intent dateAndTestIntent = new Intent(getActivity(),
							DateAndTestActivity.class);
					startActivityForResult(dateAndTestIntent, R_CODE_DATE_AND_TEST);
					break;
				case 1:
					uploadData(true);
					break;
			}
		} else uploadData(true);
    }

	@Override
	public int getMenuId() {
		return otherExaminationEntryList != null && otherExaminationEntryList.size() > 0 ?
				930 : 940;
	}

	@Override
	public boolean processBack() {
        return super.processBack();
    }

	@Override
	public boolean isShowDatePanel() {
		return false;
	}

    /**
	 * Update data
	 */
	private void uploadData(boolean isHaveCallback) {
		// The job runs at low priority, and with a null callback it does not refresh the UI when
		// it finishes.
		SyncManager.getInstance().addJob(new SyncOtherExaminationsDataJob(isHaveCallback ? updateUI : null), Priority.LOW);
	}

	/////////////////////////
	// Custom functions
	/////////////////////////

	public void sortCollection() {
		// Entries are sorted by localized category name, case-insensitively. Within a category,
		// they are sorted newest date first, but only when all dates are shown, and then by title.
		// An entry whose category has no entry in locCategories compares as equal to any other.
		Comparator comparator = new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				int res = 0;
				if ((o1 instanceof OtherExaminationEntryE)
						&& (o2 instanceof OtherExaminationEntryE)
						&& (((OtherExaminationEntryE) o1).getCategory() != null && ((OtherExaminationEntryE) o2).getCategory() != null && locCategories.get(((OtherExaminationEntryE) o1).getCategory().getCategoryId()) != null && locCategories.get(((OtherExaminationEntryE) o2).getCategory().getCategoryId()) != null && locCategories.get(((OtherExaminationEntryE) o1).getCategory().getCategoryId()).getName() != null && locCategories.get(((OtherExaminationEntryE) o2).getCategory().getCategoryId()).getName() != null)) {

					res = locCategories.get(((OtherExaminationEntryE) o1).getCategory().getCategoryId()).getName()
							.compareToIgnoreCase(locCategories.get(((OtherExaminationEntryE) o2).getCategory().getCategoryId()).getName());
					if (res == 0) {
						if ((((OtherExaminationEntryE) o1).getDate() != null)
								&& (((OtherExaminationEntryE) o2).getDate() != null) && (HPRuntimeModel.getInstance().getSelectOtherTestDate() == null)) {

							// The date comparison is negated so the later date sorts first. For
							// example, if o1 is later, r is 1 and res becomes -1, placing o1
							// ahead.
							int r = ((OtherExaminationEntryE) o1).getDate().compareTo(((OtherExaminationEntryE) o2).getDate());
							if (r == 0) {
								res = 0;
							} else {
								res = r * (-1);
							}
						}
					}
					// Titles break remaining ties, ignoring case. If either title is null the pair
					// compares as equal.
					if (res == 0) {
						if (((OtherExaminationEntryE) o1).getTitle() != null && ((OtherExaminationEntryE) o2).getTitle() != null) {
							res = ((OtherExaminationEntryE) o1).getTitle().compareToIgnoreCase(((OtherExaminationEntryE) o2).getTitle());
						}
					}
				}

				return res;
			}
		};

		// Collections.sort is stable, so entries that compare as equal keep the order in which
		// they were loaded.
		Collections.sort(otherExaminationEntryList, comparator);
	}

    @Override
    public void addAction() {
        super.addAction();
		// Edit mode is turned off so the shared activity opens for a new entry.
		HPRuntimeModel.getInstance().setTestIsEditMode(false);

		Intent addOTIntent = new Intent(getActivity(), OTAddOrEditActivity.class);
		startActivityForResult(addOTIntent, R_CODE_ADD_OR_UPDATE);
    }


}
