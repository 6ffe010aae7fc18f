/*
 * Shows recommendations as a list filtered by the selected tab (open, last month, all), and lets
 * the user open one for comments or toggle whether it was executed. refreshData loads every
 * recommendation from RecommendationsEDao into recommendationList and sorts it on a background
 * task. fillCurrentList then copies the matching items into currentRecommendationList, which the
 * RecommAdapter reads, and notifies the adapter through the application handler.
 * setCurrentTabIndex has to be called before any refresh reaches fillCurrentList.
 */
package com.quabetro.izdorov.fragment.tab;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.activity.recommendation.RecommCommentActivity;
import com.quabetro.izdorov.activity.recommendation.RecommendationsActivity.TabType;
import com.quabetro.izdorov.activity.recommendation.RecommendationsActivity.UICallbackHolder;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.controller.adapter.RecommAdapter;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.model.entity.recommendations.RecommendationsE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.recommendations.RecommendationsEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.post.recommendations.UpdateRecommendationListJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncRecommendationJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MRecommendationFragment extends MBaseFragment {

	private ListView listView;
	private RecommAdapter recommAdapter;
	
	private TabType currentTabType;

	private List<RecommendationsE> recommendationList = new ArrayList<RecommendationsE>();
	/**
	 * The adapter holds this exact list object, so it is only cleared and refilled, never
	 * reassigned. Reassigning it would cut the ListView off from updates, and it must stay an
	 * ArrayList for the cast in onCreateView.
	 */
	private List<RecommendationsE> currentRecommendationList = new ArrayList<RecommendationsE>();
	
	private UICallbackHolder callbackHolder;

	// ****************************************************
	// Event's
	// ****************************************************
	public SCallback clickAction = new SCallback() {

		@Override
		public void run(Object value) {
			// The selection is passed through the HPRuntimeModel singleton, not the intent, which
			// carries no extras. A null value does nothing.
			if (value != null) {
				HPRuntimeModel.getInstance()
						.setSelectRecommendation((RecommendationsE) value);
				Intent recommCommentIntent = new Intent(getActivity(),
						RecommCommentActivity.class);
				startActivity(recommCommentIntent);
			}
		}
	};

	public SCallback checkAction = new SCallback() {

		@Override
		public void run(Object value) {
			RecommendationsE recomm = (RecommendationsE) value;
			// Matches by id, not by reference. Every item sharing that id is toggled.
			for (final RecommendationsE item : recommendationList) {
				if (item.getId().equals(recomm.getId())) {
					// A null flag counts as not executed: null becomes true, true becomes false,
					// and false becomes true.
					item.setExecuted(item.getExecuted() == null || !item.getExecuted());
					try {
						RecommendationsEDao.update(item);
					} catch (SQLException e) {
						// A failed write is only printed. The in-memory flag stays toggled, and
						// the re-sort and the upload job still go ahead.
						e.printStackTrace();
					}

					// Re-sorting and re-filtering wait 100 ms on the handler, so in the OPEN tab a
					// newly executed item drops out after this short delay.
					HPApplication.getInstance().getHandler()
							.postDelayed(new Runnable() {

								@Override
								public void run() {
									sortCollection(recommendationList);
									fillCurrentList();
								}
							}, 100);

					SyncManager.getInstance().addJob(new UpdateRecommendationListJob(),
							Priority.LOW);
				}
			}
		}
	};
	
	public void fillCurrentListWrapped(){
		// The background step does no work of its own; it only posts fillCurrentList to the
		// handler.
		new HPAsyncTask((BaseActivity) getActivity()) {
			
			@Override
			protected Object doInBackground(Object... params) {
				HPApplication.getInstance().getHandler().post(new Runnable(){

					@Override
					public void run() {
						fillCurrentList();
					}
				});
				return null;
			}
		}.execute();
	}
	
	
	/**
	 * currentTabType must be set through setCurrentTabIndex before this runs, because switching on
	 * a null enum throws NullPointerException. The list is filled on the UI thread, and the adapter
	 * is notified on the handler.
	 */
	private void fillCurrentList() {
		switch (currentTabType) {
		case OPEN:
			currentRecommendationList.clear();
			for (RecommendationsE item : recommendationList) {
				// Only items explicitly marked not executed count as open, so a null flag keeps an
				// item out of this tab.
				if (item.getExecuted() != null && !item.getExecuted()) {
					currentRecommendationList.add(item);
				}
			}			
			HPApplication.getInstance().getHandler().post(new Runnable(){
				
				@Override
				public void run() {
					recommAdapter.notifyDataSetChanged();
				}
			});	
			break;
		case MONTH:
			currentRecommendationList.clear();
			// Keeps items dated strictly after the cutoff that DateUtil.addDays gives for -30 days
			// from now. Undated items are left out.
			Date date = DateUtil.addDays(new Date(), -30);
			for (RecommendationsE item : recommendationList) {
				if (item.getDate() != null && item.getDate().after(date)) {
					currentRecommendationList.add(item);
				}
			}		
			HPApplication.getInstance().getHandler().post(new Runnable(){
				
				@Override
				public void run() {
					recommAdapter.notifyDataSetChanged();
				}
			});	
			break;
		case ALL:
			currentRecommendationList.clear();
			currentRecommendationList.addAll(recommendationList);
			HPApplication.getInstance().getHandler().post(new Runnable(){
				
				@Override
				public void run() {
					recommAdapter.notifyDataSetChanged();
				}
			});	
			break;
		}

	}

	@Override
	public void initHeader() {
		super.initHeader();
		getBaseActivity()
				.initTitle(ModuleUtils
						.getModuleStringID(Constants.MODULE_RECOMMENDATION));
		// The runtime-model flag asks for a reload on the next header setup. The selected
		// recommendation is cleared first, and refreshData resets the flag.
		if (HPRuntimeModel.getInstance().isRefreshRecommendations()) {
			HPRuntimeModel.getInstance().setSelectRecommendation(null);
			refreshData();
		}
	}

	// ****************************************************
	// Other methods
	// ****************************************************
	public MRecommendationFragment() {
		super();
	}

	@Override
	public boolean checkCallback(CallbackEnum ce) {
		return (ce == CallbackEnum.RECOMMENDATION) ? true : false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// When the application reports it was terminated, no view is built, and listView and
		// recommAdapter stay unset.
		if (HPApplication.getInstance().isHasBeenTerminated()) {
			return null;
		}

		View v = inflater.inflate(R.layout.fr_m_recomendations, container,
				false);

		listView = (ListView) v.findViewById(R.id.list);

		recommAdapter = new RecommAdapter(getActivity(),
				R.layout.section_recommendation,
				(ArrayList<RecommendationsE>) currentRecommendationList);

		initListeners();
		// initHeader may call refreshData and so fillCurrentList, which is why the adapter must
		// exist before this call.
		initHeader();

		return v;
	}

	private void initListeners() {
		listView.setAdapter(recommAdapter);
		recommAdapter.setClickAction(clickAction);
		recommAdapter.setCheckAction(checkAction);
	}

	@Override
	public void refreshData() {
		// Cleared first so that later initHeader calls do not reload again unless the flag is set
		// anew.
		HPRuntimeModel.getInstance().setRefreshRecommendations(false);
		Log.i(getClass().getSimpleName(), "refresh method");
		try {
			if (HPController.needSyncronizeRecomendation()) {
				// The sync job is only queued; the list loaded below is whatever the local
				// database holds now.
				SyncManager.getInstance().addJob(new SyncRecommendationJob(callbackHolder), Priority.LOW);
			} 
			recommendationList = RecommendationsEDao.getAllRecommendations(true);
			if (recommendationList != null) {
				// With no attached activity there is no BaseActivity for HPAsyncTask, so the new
				// list is stored but not sorted or shown.
				if (getActivity() != null) {
					new HPAsyncTask((BaseActivity) getActivity()) {

						@Override
						protected Object doInBackground(Object... params) {
							sortCollection(recommendationList);
							HPApplication.getInstance().getHandler().post(new Runnable(){

								@Override
								public void run() {
									fillCurrentList();
								}
							});
							return null;
						}

					}.execute();
				}
			}
		} catch (SQLException e) {
			// A failed load is only printed, and recommendationList keeps its previous contents.
			e.printStackTrace();
		} catch (DatabaseException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void menuMedCallback(int menuItemId) {
		switch (menuItemId) {
		// Menu item 0 starts a manual sync; all other ids are ignored.
		case 0:
			SyncManager.getInstance().addJob(new SyncRecommendationJob(callbackHolder), Priority.LOW);
			break;
		default:
			break;
		}
	}

	public void setCurrentTabIndex(TabType currentTabIndex) {
		this.currentTabType = currentTabIndex;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quabetro.izdorov.fragment.tab.MBaseFragment#getMenuId()
	 */
	@Override
	public int getMenuId() {
		return 200;
	}

	/**
	 * Sorts the list by date, newest first.
	 */
	public void sortCollection(List<RecommendationsE> recommendationColl) {
		Comparator<RecommendationsE> comparator = new Comparator<RecommendationsE>() {
			@Override
			public int compare(RecommendationsE lhs, RecommendationsE rhs) {
				// Undated items sort after all dated items. Dated items are ordered newest first.
				if (lhs.getDate() == null || rhs.getDate() == null) {
					// Both null gives 1 - 1 = 0 (equal). Only lhs null gives 1, which places lhs
					// after rhs, and only rhs null gives -1.
					return (lhs.getDate() == null ? 1 : 0) - (rhs.getDate() == null ? 1 : 0);
				}
				// The arguments are swapped against natural order, so a later date compares as
				// smaller and comes first; day 9 sorts before day 5.
				return rhs.getDate().compareTo(lhs.getDate());
			}
		};
		Collections.sort(recommendationColl, comparator);
	}

	/**
	 * @param callbackHolder the callbackHolder to set
	 */
	public void setCallbackHolder(UICallbackHolder callbackHolder) {
		Log.i(getClass().getSimpleName(), "set callbacko method");
		// Each SyncRecommendationJob created after this call receives the new holder.
		this.callbackHolder = callbackHolder;
	}

}
