/*
 * Defers meal-task creation. Each run() builds and executes a new CreateMealTaskAsyncTask with
 * dialog handling enabled, handing over the activity, schedule and refresh callback it was built
 * with.
 */
package com.quabetro.izdorov.app;

import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;

class CreateMealTaskRunnable implements Runnable {

	private final BaseActivity activity;
	
	private final ProgramScheduleE schedule;
	
	private final SCallback refreshCallback;

	CreateMealTaskRunnable(BaseActivity currentActivity, ProgramScheduleE schedule, SCallback refreshCallback) {
		activity = currentActivity;
		this.schedule = schedule;
		this.refreshCallback = refreshCallback;
	}

	@Override
	public void run() {
		new CreateMealTaskAsyncTask(this, activity, true, schedule, refreshCallback).execute();
	}
}
