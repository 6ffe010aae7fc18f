/*
 * Holds one fixed list of manager singletons and passes each lifecycle event (creation complete,
 * refresh, destroy) to all of them. restartComponents reinitialises both models and then refreshes
 * every manager. restartApplication does the same, clears the screen manager's previous-intent
 * queue and opens PrepareActivity as a new task. HPApplication drives creation and destruction of
 * the managers.
 */
package com.quabetro.izdorov.app;

import android.content.Intent;

import com.quabetro.izdorov.activity.PrepareActivity;
import com.quabetro.izdorov.controller.AbstractManager;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.controller.DatabaseManager;
import com.quabetro.izdorov.controller.ExceptionManager;
import com.quabetro.izdorov.controller.MapperManager;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.controller.ScreenManager;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.service.FileManagerService;

import java.util.ArrayList;
import java.util.List;

public class HPFrontManager {
	
	private static HPFrontManager instance;

	/**
	 * The order is fixed at construction, and every event, destroy included, reaches the managers
	 * from the file manager through to the database manager.
	 */
	List<AbstractManager> managersList = new ArrayList<AbstractManager>();
	
	private HPFrontManager() {
		super();
		
		managersList.add(FileManagerService.getInstance());
		managersList.add(CallbackManager.getInstance());
		managersList.add(ExceptionManager.getInstance());
		managersList.add(ResourceManager.getInstance());
		managersList.add(ScreenManager.getInstance());
		managersList.add(SyncManager.getInstance());
		managersList.add(ServerServiceManager.getInstance());
		managersList.add(MapperManager.getInstance());
		managersList.add(DatabaseManager.getInstance());
	}
	
	public static HPFrontManager getInstance() {
		// Created on first call; the constructor pulls in all nine manager singletons.
		if ( instance == null ) {
			instance = new HPFrontManager();
		}
		
		return instance;
	}
	
	public void onCreationComplete() {
		for(AbstractManager manager : managersList) {
			manager.onCreationComplete();
		}
	}
	
	public void onRefresh() {
		for(AbstractManager manager : managersList) {
			manager.onRefresh();
		}
	}
	
	public void onDestroy() {
		for(AbstractManager manager : managersList) {
			manager.onDestroy();
		}
	}
	
	public void restartApplication() {
		restartComponents();
		
		ScreenManager.getInstance().clearPrevIntentQueue();
		
		Intent intent = new Intent(HPApplication.getContext(), PrepareActivity.class);
		// The activity is started from the application context, not from an activity, so Android
		// requires FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		HPApplication.getInstance().startActivity(intent);
	}
	
	public void restartComponents() {
		// The models are reinitialised before onRefresh, so managers refresh against the reset
		// state.
		HPModel.getInstance().init();
		HPRuntimeModel.getInstance().init();
		
		onRefresh();
	}
	
}
