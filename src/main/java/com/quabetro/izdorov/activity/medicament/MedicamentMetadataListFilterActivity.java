/*
 * Shows a searchable list of medicaments so the user can pick one to add, or start adding a new
 * one. The list is built from localized medicament records in the current locale plus a second
 * locale, taken from caches in HPRuntimeModel or loaded from the database. A background task loads
 * the records and fills the base class's name list and scroll sections; the adapter is then set up
 * on the UI thread and shop availability is checked for the first rows. Later checks run when the
 * filter changes, when scrolling stops, and through a callback given to the list view. A
 * registered sync observer's update() clears both caches and reloads the screen.
 */
package com.quabetro.izdorov.activity.medicament;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.MetadataListFilterActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.enums.ListSectionType;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.sync.meta.SyncMedicamentMetaDataJob;
import com.quabetro.izdorov.utils.ListUtils.MetadataListFilterAdapter;
import com.quabetro.izdorov.utils.ListUtils.MetadataListItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MedicamentMetadataListFilterActivity extends MetadataListFilterActivity implements AbsListView.OnScrollListener, SyncMedicamentMetaDataJob.UpdateMedicamentListObserver {
	
    /**
     * Request code used when a list item is picked; onActivityResult does not compare request
     * codes, so an OK result from this or the add flow's 1007 closes this screen too.
     */
    private static final int R_CODE = 1006;
	/**
	 * Caps the rows checked on first display or after a filter change: 20 rows give a count of 8,
	 * and 5 rows give 5.
	 */
	private static final int COUNT_FOR_UPDATE = 8;
	/**
	 * Current-locale records; getAllMedicaments may replace this with the very list object cached
	 * in HPRuntimeModel, so changes to it reach that cache.
	 */
	private ArrayList<MedicamentLocE> data = new ArrayList<MedicamentLocE>();	 
	/**
	 * Second-locale records, used for the two-locale name list and for matching clicked names.
	 */
	private ArrayList<MedicamentLocE> dataSecondLocale =new ArrayList<MedicamentLocE>();
	/**
	 * Current-locale items followed by second-locale items, given to the adapter through
	 * setListInTwoLocales.
	 */
	protected ArrayList<MetadataListItem> itemNameListInTwoLocales = new ArrayList<MetadataListItem>();
	/**
	 * Given to the list view, which calls it with a starting row index to check shop products from
	 * there.
	 */
	private SCallback checkProducts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// update() is the callback invoked through this registration.
		SyncMedicamentMetaDataJob.registerObserver(this);
	}
	
	@Override
	protected void removeLinks() {		
		// Resets the selected record, category, list, search text and pending shop-update ids held
		// in the shared runtime model.
		HPRuntimeModel.getInstance().setSelectMedicamentLoc(null);
		HPRuntimeModel.getInstance().setSelectMedicamentCategory(null);
		HPRuntimeModel.getInstance().setSelectMedicamentLocList(null);
		HPRuntimeModel.getInstance().setSelectText("");
		HPRuntimeModel.getInstance().getMedicamentsShopIdForUpdate().clear();
	}
	
	@Override
	protected void initData() {
		initTitle(R.string.add_medicament);
		dataAdapter = new MetadataListFilterAdapter(getApplicationContext(), R.layout.section_list_filter, itemNameList);
		listView.setAdapter(dataAdapter);
		addButtonImage.setBackgroundResource(R.drawable.ic_add_med);
		
		// Database and cache loading runs off the UI thread; the adapter is configured only in
		// onPostExecute, which runs on the UI thread.
		new HPAsyncTask<Object, Object, Object>(this, true) {
			
			@Override
			protected Object doInBackground(Object ... params) {
				// Order matters: getAllMedicaments fills data and dataSecondLocale before names
				// are built, and itemNameList must be rebuilt before it is copied into the
				// two-locale list.
				getAllMedicaments();
				initMedicamentNames(data);
				itemNameListInTwoLocales.clear();
				itemNameListInTwoLocales.addAll(itemNameList);
				itemNameListInTwoLocales.addAll(getMedicamentNamesInEnglishLocale());
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				dataAdapter.setOriginalList(itemNameList);
				dataAdapter.setSections(scrollSections);
				dataAdapter.setOriginalSections(scrollSections);
				dataAdapter.setShowAddPanelAction(showAddPanelAction);
				dataAdapter.setResultsAction(resultsAction);
				dataAdapter.setListInTwoLocales(itemNameListInTwoLocales);
				dataAdapter.notifyDataSetChanged();
				listView.invalidatePanel();
				// Checks rows 0 up to min(size, COUNT_FOR_UPDATE) once the adapter holds the new
				// data.
				checkMedicaments(0, (dataAdapter.getData() == null || dataAdapter.getData().size() <= COUNT_FOR_UPDATE) ? dataAdapter.getData().size() : COUNT_FOR_UPDATE);
				super.onPostExecute(result);
			}

			
		}.execute();

	}
	
	/**
	 * Makes one Item entry per second-locale record with a non-empty name, passing the name
	 * through convertFirstSimbolToUpperCase; a null list yields an empty collection.
	 */
	private Collection<MetadataListItem> getMedicamentNamesInEnglishLocale() {
		List<MetadataListItem> result=new ArrayList<MetadataListItem>();
		if(dataSecondLocale != null) {
			for(MedicamentLocE item : dataSecondLocale) {
				if (item.getName()!=null && item.getName().length() > 0) {
					String name = convertFirstSimbolToUpperCase(item.getName());
					result.add(new MetadataListItem(null, item, name, null, ListSectionType.Item));
				}
			}
			return result;
		} else {
			return result;
		}
	}
	
	/**
	 * Resets the inherited result, scrollSet and scrollSections, feeds every record to initSets,
	 * then builds scrollSections by joining scrollSet entries in iteration order, so entries "A"
	 * and "B" give "AB".
	 */
	private void initMedicamentNames(ArrayList<MedicamentLocE> data) {
		result.clear();
		scrollSet.clear();
		scrollSections = "";
		
		for (MedicamentLocE item : data) {
			initSets(item.getName(), null, item);
		}
		
		for (String item : scrollSet) {
			scrollSections += item;
		}
		// itemNameList is replaced with the entries collected in result.
		itemNameList.clear();
		itemNameList.addAll(result);
	}
	
	@Override
	public void initListeners() {
		checkProducts = new SCallback() {

			@Override
			public void run(Object value) {
				// A null value means no starting row, and no check is done.
				if (value != null) {
					checkMedicaments((Integer) value, (dataAdapter.getData() == null || dataAdapter.getData().size() <= COUNT_FOR_UPDATE) ? dataAdapter.getData().size() : COUNT_FOR_UPDATE);
				}
			}
		};
		 // Scroll events come here; only the idle state triggers a check.
		 listView.setOnScrollListener(this);
		 listView.setCheckProducts(checkProducts);
		super.initListeners();
	}
	
	@Override
	protected void onListFilterChangeAction() {
		super.onListFilterChangeAction();
		// The filter changes the adapter's data, so the first rows are checked again.
		checkMedicaments(0, (dataAdapter.getData() == null || dataAdapter.getData().size() <= COUNT_FOR_UPDATE) ? dataAdapter.getData().size() : COUNT_FOR_UPDATE);
	};
	
	@Override
	protected void onListItemClickAction(int position) {
		super.onListItemClickAction(position);
		// Collects every record in both locales whose trimmed name equals the clicked item's name
		// ignoring case, so a clicked "Aspirin" also matches " aspirin "; the matches go to
		// MedicamentParamActivity through the runtime model.
		List<MedicamentLocE> list = new ArrayList<MedicamentLocE>();
		List<MedicamentLocE> allItems = new ArrayList<MedicamentLocE>();
		allItems.addAll(data);
		allItems.addAll(dataSecondLocale);
		for (MedicamentLocE item : allItems) {
			if (item.getName() != null && item.getName().trim().equalsIgnoreCase(dataAdapter.getItem(position).getName())) {
				list.add(item);
			}
		}
		HPRuntimeModel.getInstance().setSelectMedicamentLocList(list);
		Intent medicamentParamIntent = new Intent(getApplicationContext(), MedicamentParamActivity.class);
		startActivityForResult(medicamentParamIntent, R_CODE);
	}

	/**
	 * Uses the cached current-locale list when it is non-empty, otherwise loads it from the DAO
	 * and caches it; the second-locale list is handled the same way. An SQLException is only
	 * printed, leaving the lists as far as they were filled.
	 */
	private void getAllMedicaments() {
		HPRuntimeModel.getInstance().setSelectMedicamentLoc(null);
		LocaleType locale = HPModel.getInstance().getLocaleType();
		LocaleType localeEn = LocaleType.getLocaleType("en");
		LocaleType localeRU = LocaleType.getLocaleType("ru");
		data.clear();
		dataSecondLocale.clear();
		try {
			if(HPRuntimeModel.getInstance().getMedicamentMetadataLocList() !=null && HPRuntimeModel.getInstance().getMedicamentMetadataLocList().size() != 0) {
				// Shares the cached object instead of copying it; the cast requires the cache to
				// hold an ArrayList.
				data = (ArrayList<MedicamentLocE>) HPRuntimeModel.getInstance().getMedicamentMetadataLocList();
			} else {
				 
				data.addAll((List<MedicamentLocE>) MedicamentLocEDao.getAllItems(locale));
				HPRuntimeModel.getInstance().setMedicamentMetadataLocList(data);
				// A sync is queued, at low priority, only when no localized records were loaded
				// and the medicament table is also empty; updateUI is passed to the job.
				if(data == null || (data.size() == 0 && MedicamentEDao.isEmpty())) {
					SyncManager.getInstance().addJob(new SyncMedicamentMetaDataJob(updateUI), Priority.LOW);
				}
			}
			if(HPRuntimeModel.getInstance().getMedicamentMetadataSecondLocList() == null || HPRuntimeModel.getInstance().getMedicamentMetadataSecondLocList().size() == 0) {
				// second locale is English, or Russian when the current locale is already English
				if(!locale.equals(localeEn)) {
					localeRU = localeEn;
				}
				dataSecondLocale = (ArrayList<MedicamentLocE>) MedicamentLocEDao.getAllItems(localeRU);
				HPRuntimeModel.getInstance().setMedicamentMetadataSecondLocList(dataSecondLocale);
			} else {
				dataSecondLocale = (ArrayList<MedicamentLocE>) HPRuntimeModel.getInstance().getMedicamentMetadataSecondLocList();
			}			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any OK result passes OK up to the caller and closes this list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	public void addAction() {
		super.addAction();
	    // Pre-fills the new medicament's name with the filter text (empty if none) and clears the
	    // selected list, so the parameters screen starts with no record chosen.
	    HPRuntimeModel.getInstance().setMedicamentName(listFilter.getText() != null ? listFilter.getText().toString() : "");
	    HPRuntimeModel.getInstance().setSelectMedicamentLocList(null);
	    FlurryAgent.logEvent(getString(R.string.flurry_medicament_private));
	    Intent addMedicamentIntent = new Intent(this, MedicamentParamActivity.class);
	    // 1007 is the request code for adding a new medicament.
	    startActivityForResult(addMedicamentIntent, 1007);
	}

	/**
	 * Intentionally empty: checks wait until scrolling settles.
	 */
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
	}


	/**
	 * For rows first to first+count-1 that exist and carry a medicament, gathers all records with
	 * that name from the DAO and sends them to HPController.checkShopProduts. With 12 rows, first
	 * 10 and count 8, only rows 10 and 11 are used. An SQLException on one row skips just that
	 * row.
	 */
	private void checkMedicaments(int first, int count) {
		List<MetadataListItem> data = dataAdapter.getData();
		List<MedicamentLocE> medicaments =new ArrayList<MedicamentLocE>();
		for (int i = 0; i < count; i++) {
		    if (data.size() > first + i) {
		        MetadataListItem item = data.get(first + i);
		        
		        if (item.getMedicament() != null) {
		            try {
                        List<MedicamentLocE> medicamentList = MedicamentLocEDao.getMedicamentsByName(item.getMedicament().getName());
                        if (medicamentList != null) {
                            medicaments.addAll(medicamentList);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
		        }
            }
		}
		HPController.checkShopProduts(medicaments, new SCallback() {
			
			@Override
			public void run(Object value) {
				// The refresh is posted through the application handler so that
				// notifyDataSetChanged runs on that handler's thread.
				HPApplication.getInstance().getHandler().post(new Runnable() {
				    
				    @Override
				    public void run() {
				    dataAdapter.notifyDataSetChanged();
				    }
				});
			}
		});
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		switch (scrollState) {
		    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		        // The rows in view are checked: from the first visible position, one per child
		        // view.
		        int first = view.getFirstVisiblePosition();
		        int count = view.getChildCount();
		        checkMedicaments(first, count);
		        break;
		    // No checks while the user drags or flings the list.
		    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		        break;
		    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		        break;
		}
		
	}

	@Override
	public void update() {
		// Clearing both caches makes the next initData reload from the database; it is posted to
		// the handler because initData touches views.
		HPRuntimeModel.getInstance().setMedicamentMetadataLocList(null);
		HPRuntimeModel.getInstance().setMedicamentMetadataSecondLocList(null);
		HPApplication.getInstance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				initData();
			}
		});
	}

}
