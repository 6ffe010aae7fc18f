/*
 * Runs the creation of a pending meal task off the UI thread. The task comes from the runtime
 * model. It is bound to the given schedule, saved with sync status NOT_SYNC_NEW, and expanded into
 * a periodical nutrition program starting at the model's current date. After the background work,
 * the optional refresh callback runs whether or not anything was created. Instances are started by
 * CreateMealTaskRunnable, which passes itself as owner.
 */
package com.quabetro.izdorov.app;

import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.nutritions.MealTaskEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class CreateMealTaskAsyncTask extends HPAsyncTask {

	private final ProgramScheduleE schedule;
	
	private final SCallback refreshCallback;

	final CreateMealTaskRunnable owner;
	
	CreateMealTaskAsyncTask(CreateMealTaskRunnable owner, BaseActivity currentActivity, Boolean dialogHandling, ProgramScheduleE schedule, SCallback refreshCallback) {
		super(currentActivity, dialogHandling);
		
		this.owner = owner;
		this.schedule = schedule;
		this.refreshCallback = refreshCallback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		MealTaskE mealTask = HPRuntimeModel.getInstance().getMealTaskForCreate();
		// With no pending meal task nothing is stored, but onPostExecute still invokes the refresh
		// callback.
		if ( mealTask != null ) {
			try {
				// The schedule's periodical params are initialised before the task is bound to the
				// schedule and saved.
				HPController.initPeriodicalParams(schedule);
				
				mealTask.setSchedule(schedule);
				
				MealTaskEDao.update(mealTask, SyncStatusEx.NOT_SYNC_NEW);
				
				// The program builder takes a list, so the single task is wrapped in a one-element
				// list.
				List<MealTaskE> list = new ArrayList<MealTaskE>();
				list.add(mealTask);
				
				HPController.createPeriodicalNutritionProgram(list, HPModel.getInstance().getCurrentDate(), false);
			} 
			catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// The callback is optional and always receives null, because the background result carries
		// no data.
		if ( refreshCallback != null ) {
			refreshCallback.run(null);
		}
	}
	
}
