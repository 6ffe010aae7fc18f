/*
 * Shows the user's lab-analysis history as a list of analyses under localized group headers, with
 * a window of three result dates that two arrows slide across. Loading runs in a background
 * HPAsyncTask. initDate stores the sorted, distinct dates in HPRuntimeModel. refreshData loads,
 * localizes and sorts the results once, then builds header and row items. initDates fills the
 * three visible dates from the dateIndex cursor. View changes are posted to the application
 * handler, and the selections read from HPRuntimeModel at creation are put back when the user
 * leaves with back.
 */
package com.quabetro.izdorov.activity.lab_test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.WheeelDialogActivity;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.activity.settings.SettingsProfileActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.controller.adapter.LabTestHistoryAdapter;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisData;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisTypeEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.sync.data.SyncLabAnalysisDataJob;
import com.quabetro.izdorov.utils.DialogUtils;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Holds the loaded results in memory. userLabAnalysisList acts as a cache that only updateUI
 * clears, so a type change rebuilds rows without going back to the database.
 */
public class LabTestHistoryActivity extends BaseMenuActivity {
	/**
	 * Request code for the add screen; onActivityResult reloads everything from the database when
	 * that screen returns RESULT_OK.
	 */
	private static final int R_CODE_ADD = 1;

	private ListView listView;
	private LinearLayout listTitle;
	private LinearLayout noData;
	private LinearLayout content;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private TextView firstDate;
	private TextView secondDate;
	private TextView thirdDate;
	private TextView typeTitle;
	/**
	 * The visible date window. first holds the newest date, then second, then third going back in
	 * time; a null slot is hidden in the header.
	 */
	private Date first;
	private Date second;
	private Date third;
	private TextView selectType;
	/**
	 * Cursor into HPRuntimeModel's date list that getDate moves one step per call. After a
	 * backward fill it rests on the oldest shown date; after a forward fill it rests on the
	 * newest.
	 */
	private int dateIndex;
	/**
	 * Step directions for getDate and initDateIndex; lastClickedButton stores the last one used,
	 * with 0 meaning no arrow pressed since the last load.
	 */
	private final int forward = 1;
	private final int back = -1;
	private int lastClickedButton = 0;
	private DateFormat mDateFormat;
	private LabTestHistoryAdapter labHistoryAdapter;
	/**
	 * Holds -100 until the first onResume, so the first resume only records the preference value
	 * and later resumes react when it changes.
	 */
	private float yellow = -100;
	
	private List<LabAnalysisE> labAnalysisList = new ArrayList<LabAnalysisE>();
	/**
	 * The TreeSet keeps each analysis once under its natural ordering, even when the user has many
	 * results for it, before it is copied into labAnalysisList.
	 */
	private Set<LabAnalysisE> labAnalysisSet = new TreeSet<LabAnalysisE>();
	private List<LabAnalysisData> labAnalisysDataList = new ArrayList<LabAnalysisData>();
	private List<UserLabAnalysisE> userLabAnalysisList;
	/**
	 * Keyed by the localized entry's uId. Lookups use the group type id and the analysis id, so
	 * those uIds must match the ids of the entities they localize.
	 */
	private Map<Long, LabAnalysisGroupTypeLocE> locGroupTypeMap = new TreeMap<Long, LabAnalysisGroupTypeLocE>();
	private Map<Long, LabAnalysisLocE> locAnalysisMap = new TreeMap<Long, LabAnalysisLocE>();
	private LabAnalysisGroupTypeLocE locGroupType;
	private int index = 0;
	private Date selectDate;
	private boolean isCreateNewLabTest = false;
	/**
	 * Drops the cached results and the analysis list, so the next refreshData reloads from the
	 * database instead of appending to stale data. The reset and reload start from the main
	 * handler.
	 */
	private SCallback updateUI = new SCallback() {
		@Override
		public void run(Object value) {
			
			HPApplication.getInstance().getHandler().post(new Runnable() {
				public void run() {
					userLabAnalysisList = null;
					labAnalysisList.clear();
					initLabTestHistoryData();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.screen_lab_test_history);
		super.onCreate(savedInstanceState);

		if (!HPApplication.getInstance().isHasBeenTerminated()) {
			FlurryAgent.logEvent(getString(R.string.flurry_lab_test_history));
			
			initTitle(R.string.history);
			mDateFormat = android.text.format.DateFormat.getDateFormat(this);

			locGroupType = HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc();
			index = HPRuntimeModel.getInstance().getSelectLabTestTypeIndex();
			labHistoryAdapter = new LabTestHistoryAdapter(this,
					R.layout.section_lab_test_history_item, labAnalisysDataList);

			// The adapter keeps a reference to labAnalisysDataList, so later changes reach the
			// screen by refilling that list and calling notifyDataSetChanged.
			listView.setAdapter(labHistoryAdapter);

			initLabTestHistoryData();
		}
	}
	
	private void initLabTestHistoryData() {
		new HPAsyncTask(this) {
			@Override
			protected Object doInBackground(Object... params) {
				// Clears the direction memory, so initDateIndex does not shift the cursor for
				// clicks made on the previous date list.
				lastClickedButton = 0;
				initDate();
				refreshData();
				initTitleType();

				// Starting at size lets the first backward step land on the newest date. With five
				// dates, first, second and third become indices 4, 3 and 2, and dateIndex ends at
				// 2.
				if (HPRuntimeModel.getInstance().getLabAnalysisDates() != null)
					dateIndex = HPRuntimeModel.getInstance().getLabAnalysisDates().size();

				initDates(back);
				return null;
			}
		}.execute();
	}

	/**
	 * Fills the three slots one getDate step at a time. Going back fills first to third, and going
	 * forward fills third to first, so first always stays the newest.
	 */
	private void initDates(int dateOrder) {
		if (HPRuntimeModel.getInstance().getLabAnalysisDates() != null) {
			if(dateOrder < 0) {
				first = getDate(dateIndex, dateOrder);
				second = getDate(dateIndex, dateOrder);
				third = getDate(dateIndex, dateOrder);
				
			} else {
				third = getDate(dateIndex, dateOrder);
				second = getDate(dateIndex, dateOrder);
				first = getDate(dateIndex, dateOrder);
			}
			labHistoryAdapter.setDates(first, second, third);

			HPApplication.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					int labAnalysisDatesCount = HPRuntimeModel.getInstance().getLabAnalysisDates().size();
					rightArrow.setVisibility(dateIndex > 0 ? View.VISIBLE : View.INVISIBLE);
					// Right shows when dates older than the cursor remain. Left compares the count
					// minus three with the cursor; after a backward fill the cursor sits on the
					// oldest shown date, so this means newer dates lie beyond the window.
					leftArrow.setVisibility(HPRuntimeModel.getInstance().getLabAnalysisDates().size() - 3 > dateIndex ? View.VISIBLE : View.INVISIBLE);
					// A null slot still gets text (today's date) but is made invisible just after.
					Date newDate = new Date();
					firstDate.setText(initDateFormat(first, newDate));
					firstDate.setVisibility(first != null ? View.VISIBLE : View.INVISIBLE);
					secondDate.setText(initDateFormat(second, newDate));
					secondDate.setVisibility(second != null ? View.VISIBLE : View.INVISIBLE);
					thirdDate.setText(initDateFormat(third, newDate));
					thirdDate.setVisibility(third != null ? View.VISIBLE : View.INVISIBLE);

					labHistoryAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Formats with the device's date format, then swaps one slash for a space. For a
	 * four-digit-year-first pattern it is the slash after the year; otherwise it is the last
	 * slash, which splits off the trailing part. A result without slashes is returned unchanged.
	 */
	private String initDateFormat(Date date, Date newDate) {
		String dateStr = mDateFormat.format(date != null ? date : newDate);
		
		int position;
		if (dateStr.matches("\\d{4}/\\d{2}/\\d{2}")) {
			position = dateStr.indexOf("/");
		} else {
			position = dateStr.lastIndexOf("/");
		}
		
		// position is moved past the slash, so the first substring ends just before it and the
		// second starts just after it.
		if (position > 0 && ++position <= dateStr.length())
			dateStr = dateStr.substring(0, position - 1) + " " + dateStr.substring(position);
		
		return dateStr;
	}

	private void initDate() {
		List<Date> dates = null;
		try {
			if (HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc() != null) {
				// The TreeSet drops duplicate dates and sorts them ascending, so the last element
				// is the newest. It uses only the selected group type when one is chosen.
				dates = new ArrayList<Date>( new TreeSet<Date>(UserLabAnalysisEDao.getAllDatesByTypeAndUser(HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc().getAnalysisGroupType())));
			} else {
				dates = new ArrayList<Date>( new TreeSet<Date>(UserLabAnalysisEDao.getAllDatesByUser()));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if (dates != null && dates.size() > 0) {
			HPRuntimeModel.getInstance().setLabAnalysisDates(dates);
			// Saves the previous selection before it is replaced by the newest date, so
			// onBackPressed can restore it. This only happens when dates exist.
			selectDate = HPRuntimeModel.getInstance().getSelectLabAnalysisDate();
			HPRuntimeModel.getInstance().setSelectLabAnalysisDate(dates.get(dates.size() - 1));
		} else {
			// On an SQL failure or with no results, an empty list is stored, so later size checks
			// see zero instead of a null.
			HPRuntimeModel.getInstance().setLabAnalysisDates(new ArrayList<Date>());
		}
	}
	
	/**
	 * The index parameter is not read; the method moves the dateIndex field. When the step would
	 * go below zero it returns null and leaves the cursor alone, so the remaining slots in the
	 * same fill also come back null.
	 */
	private Date getDate(int index, int date) {
		Date tempDate;
		
		if (dateIndex + date >= 0 && dateIndex <= HPRuntimeModel.getInstance().getLabAnalysisDates().size()) {
			dateIndex += date;
			tempDate = HPRuntimeModel.getInstance().getLabAnalysisDates().get(dateIndex);
		} else {
			tempDate = null;
		}
		
		return tempDate;
	}

	@Override
	public void initComponents() {
		listView = (ListView) findViewById(R.id.list);
		listTitle = (LinearLayout) findViewById(R.id.list_title);
		noData = (LinearLayout) findViewById(R.id.no_data);
		content = (LinearLayout) findViewById(R.id.content);
		leftArrow = (ImageView) findViewById(R.id.left_arrow);
		rightArrow = (ImageView) findViewById(R.id.right_arrow);
		firstDate = (TextView) findViewById(R.id.first_date);
		secondDate = (TextView) findViewById(R.id.second_date);
		thirdDate = (TextView) findViewById(R.id.third_date);
		typeTitle = (TextView) findViewById(R.id.type_title);
		selectType = (TextView) findViewById(R.id.select_type);
	}

	/**
	 * Moves the cursor to the other edge of the window when the direction changes. After a
	 * backward fill of indices 1 and 0 (third null), the cursor is 0; a forward click adds one for
	 * second, giving 1, so the next forward step reads index 2.
	 */
	private void initDateIndex(int dateOrder) {
		switch (dateOrder) {
		case back:
			if (lastClickedButton == forward) {
				if (first != null)
					dateIndex--;
				if (second != null)
					dateIndex--;
			}
			break;
		case forward:
			if (lastClickedButton == back) {
				if (third != null)
					dateIndex++;
				if (second != null)
					dateIndex++;
			}
			break;
		}

	}
	
	@Override
	public void initListeners() {
		leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left arrow moves toward newer dates and the right arrow toward older ones.
				initDateIndex(forward);
				if (dateIndex > 0)
					rightArrow.setVisibility(View.VISIBLE);
				initDates(forward);
				lastClickedButton = forward;
			}
		});

		rightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initDateIndex(back);
				// Immediate arrow feedback; the runnable posted by initDates sets both arrows
				// again from the final cursor.
				if (dateIndex < HPRuntimeModel.getInstance().getLabAnalysisDates().size() - 4)
					leftArrow.setVisibility(View.VISIBLE);
				initDates(back);
				lastClickedButton = back;
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Shows the group name of the top visible row in the floating title, since headers
				// and rows both carry the type name.
				if (totalItemCount > 0 && 
						labAnalisysDataList.get(firstVisibleItem) != null &&
						labAnalisysDataList.get(firstVisibleItem).getTypeName() != null) {

					HPApplication.getInstance().getHandler().post(new Runnable() {
						@Override
						public void run() {
							typeTitle.setText(labAnalisysDataList.get(firstVisibleItem).getTypeName());							
						}
					});
				}
			}
		});
	}

	/**
	 * Runs on the background thread. It builds the new items in a local list and only swaps them
	 * into the adapter's list on the main handler.
	 */
	@Override
	public void refreshData() {
		super.refreshData();
	
		final List<LabAnalysisData> newDataList = new ArrayList<LabAnalysisData>();

		try {
			// Loads and refreshes the user's results only when the cache was cleared. The
			// localization maps are filled before sortCollection, because both comparators read
			// locGroupTypeMap.
			if (userLabAnalysisList == null) {
				userLabAnalysisList = UserLabAnalysisEDao.getAllUserLAByUser();
				
				for (UserLabAnalysisE item : userLabAnalysisList) {
					try {
						if (item.getAnalysis() != null)
							LabAnalysisEDao.refreshWithoutSubCollections(item.getAnalysis());
						
						this.labAnalysisSet.add(item.getAnalysis());
						
						if (item.getAnalysis().getGroupType() != null)
							LabAnalysisTypeEDao.refreshWithoutSubCollections(item.getAnalysis().getGroupType());
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				
				this.labAnalysisList.addAll(this.labAnalysisSet);
				
				List<LabAnalysisGroupTypeE> groupTypeList = getGroupTypeList(labAnalysisList);

				initLocalizedGroupTypeMap(groupTypeList);
				initLocalizedAnalysisMap(this.labAnalysisList);
				
				sortCollection();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		LabAnalysisGroupTypeLocE type;
		
		LabAnalysisGroupTypeLocE locGroupType = HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc();
		// A placeholder with id -1 makes the first analysis differ from the current group, so it
		// opens a header unless a real group id is -1.
		if (locGroupType == null) {
			locGroupType = type = new LabAnalysisGroupTypeLocE();
			type.setuId(-1l);
		}

		long id = 0;
		if (this.labAnalysisList != null) {
			for (LabAnalysisE item : this.labAnalysisList) {
				LabAnalysisData data = new LabAnalysisData();

				// with a selected type only its analyses are shown under one header, otherwise a header starts every new group
				if (HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc() != null) {
					if (newDataList.size() == 0 && item.getGroupType().getGroupTypeId().equals(locGroupType.getuId())) {
						LabAnalysisData _data = new LabAnalysisData();
						if (this.locGroupTypeMap.containsKey(item.getGroupType().getGroupTypeId())) {
							type = this.locGroupTypeMap.get(item.getGroupType().getGroupTypeId());
							_data.setTypeName(type.getName());
						}
						_data.setId(id++);
						newDataList.add(_data);
					} else {
						if(!item.getGroupType().getGroupTypeId().equals(locGroupType.getuId()))
							continue;
					}
				} else {
					if(!item.getGroupType().getGroupTypeId().equals(locGroupType.getuId())) {
						LabAnalysisData _data = new LabAnalysisData();
						if (this.locGroupTypeMap.containsKey(item.getGroupType().getGroupTypeId())) {
							type = this.locGroupTypeMap.get(item.getGroupType().getGroupTypeId());
							_data.setTypeName(type.getName());
						}
						_data.setId(id++);
						newDataList.add(_data);
						// Records the group just given a header, so the next analyses of that
						// group add no header; this relies on the list being sorted by group.
						locGroupType = this.locGroupTypeMap.get(item.getGroupType().getGroupTypeId());
					}
				}
				
				// The analysis's results keyed by date in ascending order; two results on the same
				// date keep the one met last.
				Map<Date, UserLabAnalysisE> userMap = new TreeMap<Date, UserLabAnalysisE>();
				if(userLabAnalysisList != null) {
					for(UserLabAnalysisE userItem : userLabAnalysisList) {
						if(userItem.getAnalysis().getAnalysisId().equals(item.getAnalysisId())) 
							userMap.put(userItem.getDate(), userItem);
					}
				}
				
				// ids run in order across header and row items, e.g. header 0, rows 1 and 2, next
				// header 3.
				data.setId(id++);
				if (this.locGroupTypeMap.containsKey(item.getGroupType().getGroupTypeId())) {
					type = this.locGroupTypeMap.get(item.getGroupType().getGroupTypeId());
					data.setTypeName(type.getName());
				}
				data.setLabAnalysisLoc(this.locAnalysisMap.get(item.getAnalysisId()));
				data.setUserLabAnalysis(userMap);

				newDataList.add(data);
			}
		}
		
		// The adapter's list is only changed on the main thread. An empty result shows the no-data
		// panel instead of the content.
		HPApplication.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				labAnalisysDataList.clear();
				labAnalisysDataList.addAll(newDataList);
				if (labAnalisysDataList != null && labAnalisysDataList.size() > 0) {
					noData.setVisibility(View.GONE);
					content.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.VISIBLE);
					content.setVisibility(View.GONE);
				}
				
				labHistoryAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Returns one entry per analysis, so a group repeats once for each of its analyses.
	 */
	private List<LabAnalysisGroupTypeE> getGroupTypeList(List<LabAnalysisE> labAnalysisList) {
		List<LabAnalysisGroupTypeE> groupTypeList = new ArrayList<LabAnalysisGroupTypeE>();

		for (LabAnalysisE item : labAnalysisList)
			groupTypeList.add(item.getGroupType());

		return groupTypeList;
	}

	private void initLocalizedGroupTypeMap(List<LabAnalysisGroupTypeE> list) {
		List<LabAnalysisGroupTypeLocE> locGroupTypeList;
		try {
			locGroupTypeList = (ArrayList<LabAnalysisGroupTypeLocE>) LabAnalysisGroupTypeLocEDao.getItemsByGroupTypeList(list, HPModel.getInstance().getLocaleType());

			if (locGroupTypeList != null)
				for (LabAnalysisGroupTypeLocE item : locGroupTypeList)
					locGroupTypeMap.put(item.getuId(), item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void initLocalizedAnalysisMap(List<LabAnalysisE> list) {
		List<LabAnalysisLocE> locAnalysisList;
		try {
			locAnalysisList = (ArrayList<LabAnalysisLocE>) LabAnalysisLocEDao.getItemsByAnalysisList(list, HPModel.getInstance().getLocaleType());

			if (locAnalysisList != null)
				for (LabAnalysisLocE item : locAnalysisList) {
					initLabAnalysisName(item);
					this.locAnalysisMap.put(item.getuId(), item);
				}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Wraps a long name into rows of N-2 characters joined by "-\n", where N is the per-row symbol
	 * count from resources. With N=10 and a 20-character name: chars 0–7, then 8–15, then the last
	 * 4. A final remainder of up to N characters stays on one row.
	 */
	private void initLabAnalysisName(LabAnalysisLocE locLabAnalysis) {
		String name = locLabAnalysis.getName().trim();
		float countOfSimbolsInOneRow = (float) getResources().getInteger(R.integer.lab_test_history_symbols_count);
		int i = 1;
		
		String newName = "";
		
		if ( name.length() > countOfSimbolsInOneRow) {
			newName += name.substring(0, (int) countOfSimbolsInOneRow - 2).trim();
			while( (name.length() - i * (countOfSimbolsInOneRow - 2)) > countOfSimbolsInOneRow ) {
				newName += "-\n" + name.substring((int)(countOfSimbolsInOneRow - 2) * i, (int)(countOfSimbolsInOneRow - 2) * (i + 1) <= name.length() ? (int)(countOfSimbolsInOneRow - 2) * (i + 1) : name.length());
				i++;
			}
			newName += "-\n" + name.substring((int)(countOfSimbolsInOneRow - 2) * i, name.length());
		} else {
			newName += name;
		}
		
		// The wrapped name is written back onto the localized entity that the rows point to.
		locLabAnalysis.setName(newName);
	}

	/**
	 * First orders analyses by localized group name. The second pass compares order only between
	 * analyses whose group names match and treats all others as equal.
	 */
	private void sortCollection() {
		sortCollectionByType();
		sortCollectionByOrder();
	}

	private void sortCollectionByType() {
		Comparator comparator = new Comparator() {
			public int compare(Object o1, Object o2) {
				if (o1 instanceof LabAnalysisE && o2 instanceof LabAnalysisE)
					return (locGroupTypeMap.get(((LabAnalysisE) o1).getGroupType().getGroupTypeId()).getName()).compareTo(locGroupTypeMap.get(((LabAnalysisE) o2).getGroupType().getGroupTypeId()).getName());
				else
					return 0;
			}
		};

		Collections.sort(labAnalysisList, comparator);
	}

	private void sortCollectionByOrder() {
		Comparator comparator = new Comparator() {
			public int compare(Object o1, Object o2) {
				if (o1 instanceof LabAnalysisE && o2 instanceof LabAnalysisE)
					if(locGroupTypeMap.get(((LabAnalysisE) o1).getGroupType().getGroupTypeId()).getName().equals(locGroupTypeMap.get(((LabAnalysisE) o2).getGroupType().getGroupTypeId()).getName()))
						return ((LabAnalysisE) o1).getOrder().compareTo(((LabAnalysisE) o2).getOrder());
					else
						return 0;
				else
					return 0;
			}
		};

		Collections.sort(labAnalysisList, comparator);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// 1100 is the request code of the wheel dialog opened from menu item 0. The cached
			// results are reused, rows and dates are rebuilt for the chosen type, and the window
			// restarts at the newest three dates.
			if (requestCode == 1100) {
				new HPAsyncTask(this) {
					@Override
					protected Object doInBackground(Object... params) {
						if (!HPModel.getInstance().getIsInterruptSession()) {
							refreshData();
							initDate();
							if (HPRuntimeModel.getInstance().getLabAnalysisDates() != null)
								dateIndex = HPRuntimeModel.getInstance().getLabAnalysisDates().size();
							initDates(back);
							initTitleType();
						}

						return null;
					}
				}.execute();
			}
			
			// A newly added test needs a full reload. The flag makes onBackPressed report
			// RESULT_OK to the caller.
			if(requestCode == R_CODE_ADD) {
				updateUI.run(null);
				isCreateNewLabTest = true;
			}
		}
	}
	
	/**
	 * With a type selected, the chosen name replaces the list title; otherwise an all-tests label
	 * is shown and the title stays visible.
	 */
	private void initTitleType() {
		HPApplication.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				LabAnalysisGroupTypeLocE locGroupType = HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc();
				
				if(locGroupType != null) {
					selectType.setText(locGroupType.getName());
					listTitle.setVisibility(View.GONE);
				} else {
					selectType.setText(HPApplication.getInstance().getResources().getString(R.string.all_tests));
					listTitle.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Puts back the type and index read at onCreate and the date saved in initDate, undoing
		// this screen's changes to HPRuntimeModel.
		HPRuntimeModel.getInstance().setSelectLabAnalysisTypeLoc(locGroupType);
		HPRuntimeModel.getInstance().setSelectLabTestTypeIndex(index);
		HPRuntimeModel.getInstance().setSelectLabAnalysisDate(selectDate);
		
		setResult(isCreateNewLabTest ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Queues a low-priority sync job and hands it updateUI as its callback.
	 */
	private void updateData() {
		SyncManager.getInstance().addJob(new SyncLabAnalysisDataJob(updateUI), Priority.LOW);
	}
	
	@Override
	public int getMenuId() {
		return 1300;
	}
	
	@Override
	public void menuActionCallback(int menuItemId) {
		super.menuActionCallback(menuItemId);

		switch (menuItemId) {
		case 0:
			HPRuntimeModel.getInstance().setSelectModuleForWheel(Constants.MODULE_LAB_TEST_HISTORY);
			Intent allTestIntent = new Intent(LabTestHistoryActivity.this, WheeelDialogActivity.class);
			startActivityForResult(allTestIntent, 1100);
			break;
		case 1:
			updateData();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		float newYellow = HPController.getPreferenceFloat(0, Constants.KEY_YELLOW_ZONE);
		// The adapter gets the new yellow-zone value only when a previously recorded value
		// differs; the preference defaults to 0.
		if(yellow != -100 && yellow != newYellow) {
			labHistoryAdapter.setYellowZone(newYellow);
			labHistoryAdapter.notifyDataSetChanged();
		}
		yellow = newYellow;
	}

	@Override
	public void addAction() {
		super.addAction();
		
		UserE user = null;
		try {
			user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Adding needs a stored user with birthdate and gender; a failed lookup also leads here.
		// The positive button opens the profile screen and the negative one just closes the
		// dialog.
		if (user == null || user.getBirthdate() == null || user.getGender() == null) {
			DialogUtils.createAlertDialog(
				LabTestHistoryActivity.this,
				R.string.lab_test_dialog_title,
				R.string.lab_test_dialog_text,
				R.string.lab_test_dialog_positive_btn,
				R.string.lab_test_dialog_negative_btn,
				new Runnable() {
					@Override
					public void run() {
						Intent profileIntent = new Intent(LabTestHistoryActivity.this, SettingsProfileActivity.class);
						startActivity(profileIntent);
					}
				},
				new Runnable() {
					@Override
					public void run() {
						return;
					}
				});
		} else {											
			// Edit mode is cleared before the add screen starts, and the R_CODE_ADD result
			// triggers the reload in onActivityResult.
			Intent addIntent = new Intent(this, LabTestAddOrEditActivity.class);
			HPRuntimeModel.getInstance().setTestIsEditMode(false);
			startActivityForResult(addIntent, R_CODE_ADD);
		}
	}
	
}
