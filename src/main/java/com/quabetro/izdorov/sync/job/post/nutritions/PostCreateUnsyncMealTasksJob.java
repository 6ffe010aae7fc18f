/*
 * Uploads locally created nutrition meal tasks that belong to unsynced nutrition schedules, then
 * records the server ids on the tasks, meals and schedules. Schedules with a non-null type send
 * their NOT_SYNC_NEW tasks in one request: a schedule without a server id is created along with
 * its meals, and a schedule that has one gets its items posted. Schedules with a null type send
 * each task on its own, creating its meal first when the meal has no id. After all schedules are
 * saved, it queues PostUpdateUnsyncMealTaskJob at high priority and SyncNutritionsDataJob at low
 * priority. Any caught exception returns before these jobs are queued.
 */
package com.quabetro.izdorov.sync.job.post.nutritions;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.nutritions.MealTaskConverter;
import com.quabetro.izdorov.model.dto.client.ClientMealCreationListResultTO;
import com.quabetro.izdorov.model.dto.client.ClientMealCreationResultTO;
import com.quabetro.izdorov.model.dto.client.ClientMealsTO;
import com.quabetro.izdorov.model.dto.client.ClientNutritionItemForPostTO;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.MealEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.MealTaskEDao;
import com.quabetro.izdorov.sync.job.Job;
import com.quabetro.izdorov.sync.job.sync.data.SyncNutritionsDataJob;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PostCreateUnsyncMealTasksJob extends Job {

	/**
	 * Orders tasks by date: -1 when lhs is earlier, 0 when the dates are equal, and 1 otherwise.
	 */
	private static class MealTaskByDateComparator implements
			Comparator<MealTaskE> {
		@Override
		public int compare(MealTaskE lhs, MealTaskE rhs) {
			return lhs.getDate().before(rhs.getDate()) ? -1 : lhs.getDate()
					.equals(rhs.getDate()) ? 0 : 1;
		}
	}

	@Override
	public int execute() {
		// 22 is returned only when a MetaExpiredException is caught. Every other path returns 0,
		// 100, 101, 202 or 400.
		int resultCode = 22;
		try {
			List<ProgramScheduleE> scheduleList = ProgramScheduleEDao
					.getSchedulesByTypeAndSyncStatus(TaskType.kTaskTypeNutrition, SyncStatus.NOT_SYNC);
			List<ProgramScheduleE> syntedSchedules = new ArrayList<ProgramScheduleE>();
			List<ProgramScheduleE> notSyntedSchedules = new ArrayList<ProgramScheduleE>();
			// Schedules that already have a server id go into syntedSchedules, which the final
			// loop saves.
			for (ProgramScheduleE schedule : scheduleList) {
				if (schedule.getScheduleID() == null) {
					notSyntedSchedules.add(schedule);
				} else {
					syntedSchedules.add(schedule);
				}
			}
			List<ProgramScheduleE> notSynedPeriodicalSchedules = new ArrayList<ProgramScheduleE>();
			List<ProgramScheduleE> notSynedNotPeriodicalSchedules = new ArrayList<ProgramScheduleE>();
			// The split by type covers every fetched schedule, whether or not it has a server id:
			// a null type goes to the non-periodical list, and any other type goes to the
			// periodical list.
			for (ProgramScheduleE schedule : scheduleList) {
				if (schedule.getType() == null)
					notSynedNotPeriodicalSchedules.add(schedule);
				else 
					notSynedPeriodicalSchedules.add(schedule);
			}
			for (ProgramScheduleE schedule : notSynedPeriodicalSchedules) {
				// Tasks are first fetched by schedule, status and the schedule's begin date with
				// the flag true; if that finds none, they are fetched again by creation date
				// instead.
				List<MealTaskE> mealTaskList = MealTaskEDao
						.getItemsByScheduleAndStatusAndDate(schedule,
								SyncStatusEx.NOT_SYNC_NEW,
								schedule.getBeginDate(), true);
				if(mealTaskList==null || mealTaskList.size()==0){
					mealTaskList =MealTaskEDao.getItemsByScheduleAndStatusAndCreationDate(schedule,
							SyncStatusEx.NOT_SYNC_NEW, schedule.getBeginDate());
				}
				if (mealTaskList != null && mealTaskList.size() > 0) {
					// Sorting fixes the order that the returned ids are later matched against.
					mealTaskList = sortCollection(mealTaskList);
					ClientMealCreationResultTO mealResult = null;
					List<Long> mealTaskResultIds = null;
					// When there is no server schedule id, the schedule and its meals are created
					// together. The returned schedule id is set on the entity and saved in the
					// final loop, through the add below.
					if (schedule.getScheduleID() == null) {
						ClientMealsTO clientMealsTO = MealTaskConverter
								.getTOWithSchedule(mealTaskList, schedule);
						mealResult = ServerServiceManager.getInstance()
								.getNutritionsService()
								.createClientHealthProgramItemsWithMeals(
										clientMealsTO);
						schedule.setScheduleID(mealResult.getScheduleId());
					} else {
						// Only the first task in sorted order is converted, with the flag true.
						// The returned id list is still mapped onto the sorted tasks in order.
						ClientNutritionItemForPostTO clientNutritionItemForPostTO = MealTaskConverter.getTO(mealTaskList.get(0), true);
						mealTaskResultIds = ServerServiceManager
								.getInstance()
								.getNutritionsService()
								.createOrUpdateClientHealthProgramItems(
										clientNutritionItemForPostTO);
					}
					LinkedList<MealTaskE> sentedUnsyncMealTaskList = new LinkedList<MealTaskE>();
					// The id mapping works on the list that was sent, in its sorted order.
					sentedUnsyncMealTaskList.addAll(mealTaskList);
					if (sentedUnsyncMealTaskList != null && sentedUnsyncMealTaskList.size() > 0) {
						// The cast holds because sortCollection sorts the given list in place and
						// returns that same LinkedList.
						sentedUnsyncMealTaskList = (LinkedList<MealTaskE>) sortCollection(sentedUnsyncMealTaskList);
					}
					// returned ids are matched to the sent tasks by their sorted order
					Iterator<MealTaskE> sentedItems = sentedUnsyncMealTaskList.iterator();
					// Holds the last meal that was given an id, so consecutive tasks of the same
					// meal update and save it only once.
					MealE meal = null;
					if (mealResult != null
							&& mealResult.getMealsList() != null) {
						for (ClientMealCreationListResultTO mealCreateItem : mealResult
								.getMealsList()) {
							if (mealCreateItem.getNutritionTaskIdsList() != null) {
								for (Long id : mealCreateItem
										.getNutritionTaskIdsList()) {
									// Each returned task id takes the next sorted task. For
									// example, meals [A: ids 11, 12], [B: id 13] with sorted tasks
									// t1, t2, t3 give t1=11 and t2=12, with meal A saved once,
									// then t3=13 and meal B saved.
									MealTaskE mTask = sentedItems.next();
									mTask.setTaskId(id);
									// A task that was NOT_SYNC_NEW becomes SYNC; a task with any
									// other status becomes NOT_SYNC_UPDATED.
									MealTaskEDao.update(mTask,
											mTask.getSyncStatus() == SyncStatusEx.NOT_SYNC_NEW ? SyncStatusEx.SYNC
													: SyncStatusEx.NOT_SYNC_UPDATED);
									if (mealCreateItem.getMealId() != null) {
										MealE currentMeal = mTask.getMeal();
										// Only the previous meal is compared, so a meal that
										// appears again after a different meal has its id set and
										// is saved again.
										if (meal == null
												|| !meal.equals(currentMeal)) {
											currentMeal.setMealId(mealCreateItem
													.getMealId());
											meal = currentMeal;
											MealEDao.update(
													currentMeal,
													currentMeal.getSyncStatus() == SyncStatusEx.NOT_SYNC_NEW ? SyncStatusEx.SYNC
															: SyncStatusEx.NOT_SYNC_UPDATED);
										}
									}
								}
							}
						}
					} else if (mealTaskResultIds != null) {
						for (Long id : mealTaskResultIds) {
							MealTaskE mTask = sentedItems.next();
							mTask.setTaskId(id);
							MealTaskEDao
									.update(mTask,
											mTask.getSyncStatus() == SyncStatusEx.NOT_SYNC_NEW ? SyncStatusEx.SYNC
													: SyncStatusEx.NOT_SYNC_UPDATED);
						}
					}
					// A schedule that already had a server id was added to this list earlier, so
					// it can appear twice and is then saved twice.
					syntedSchedules.add(schedule);
				}
			}
			// The non-periodical pass goes over every fetched schedule with a null type, which is
			// the same set as notSynedNotPeriodicalSchedules.
			for (ProgramScheduleE schedule : scheduleList) {
				if (schedule.getType() == null) {
					List<MealTaskE> mealTaskList = MealTaskEDao
							.getItemsByScheduleAndStatus(schedule,
									SyncStatusEx.NOT_SYNC_NEW);
					for (MealTaskE taskForSending : mealTaskList) {
						// The meal is reloaded before the check, so its stored mealId decides
						// which branch runs.
						MealEDao.refreshWithoutSubCollections(taskForSending
								.getMeal());
						// When the meal has no server id, the task is sent together with its meal.
						// Only the first meal result and that meal's first task id are taken from
						// the response.
						if (taskForSending.getMeal().getMealId() == null) {
							ClientMealsTO clientMealsTO = MealTaskConverter
									.getTOWithMeals(taskForSending, false);
							ClientMealCreationResultTO mealResult = ServerServiceManager
									.getInstance()
									.getNutritionsService()
									.createClientHealthProgramItemsWithMeals(
											clientMealsTO);
							if (mealResult != null && mealResult.getMealsList() != null && mealResult.getMealsList().size() > 0) {
								taskForSending.getMeal().setMealId(mealResult.getMealsList().get(0).getMealId());
								if (mealResult.getMealsList().get(0).getNutritionTaskIdsList() != null && mealResult.getMealsList().get(0).getNutritionTaskIdsList().size() > 0){
									taskForSending.setTaskId(mealResult.getMealsList().get(0).getNutritionTaskIdsList().get(0));
								}
							}
							// The task and the meal are saved even when the response was empty; in
							// that case their ids stay null.
							MealTaskEDao.update(taskForSending, true);
							MealEDao.update(taskForSending.getMeal(), true);
						} else {
							ClientNutritionItemForPostTO clientNutritionItemForPostTO = MealTaskConverter
									.getTO(taskForSending, false);
							List<Long> mealTaskResultIds = ServerServiceManager
									.getInstance()
									.getNutritionsService()
									.createOrUpdateClientHealthProgramItems(
											clientNutritionItemForPostTO);
							// In this branch the task is saved only when at least one id came
							// back.
							if (mealTaskResultIds != null && mealTaskResultIds.size() > 0) {
								taskForSending.setTaskId(mealTaskResultIds.get(0));
								MealTaskEDao.update(taskForSending, true);
							}
						}
					}
					// Every non-periodical schedule is saved after its tasks, even when it had no
					// tasks.
					ProgramScheduleEDao.update(schedule, true);
				}
			}
			for (ProgramScheduleE schedule : syntedSchedules) {
				ProgramScheduleEDao.update(schedule, true);
			}
			// These jobs are queued only after every save above has succeeded.
			SyncManager.getInstance().addJob(
					new PostUpdateUnsyncMealTaskJob(), Priority.HIGH);
			SyncManager.getInstance().addJob(new SyncNutritionsDataJob(),
					Priority.LOW);

		} catch (ServerConnectionException e) {
			// Each catch returns at once. 202 is shared by server connection, illegal state and
			// HTTP errors.
			e.printStackTrace();
			return 202;
		} catch (SQLException e) {
			e.printStackTrace();
			return 400;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return 202;
		} catch (MetaExpiredException e) {
			// Returns 22 without logging.
			return resultCode;
		} catch (HttpResponceException e) {
			e.printStackTrace();
			return 202;
		} catch (InternetMissingConnectionException e) {
			e.printStackTrace();
			return 101;
		} catch (OfflineModeException e) {
			e.printStackTrace();
			return 100;
		}
		return 0;
	}

	/**
	 * Sorts the given list in place and returns that same list: by date ascending, with equal
	 * dates ordered by templateId ascending. A pair where either item is not a MealTaskE, either
	 * date is null, or the dates are equal and a templateId is null compares as 0. For example,
	 * (D2, 5), (D1, 9), (D1, 3) with D1 before D2 becomes (D1, 3), (D1, 9), (D2, 5).
	 */
	private List<MealTaskE> sortCollection(List<MealTaskE> mealTaskList) {
		Comparator comparator = new Comparator() {
			@Override
			public int compare(Object object1, Object object2) {
				if (object1 instanceof MealTaskE && object2 instanceof MealTaskE && ((MealTaskE)object1).getDate() != null && ((MealTaskE)object2).getDate() != null) {
					if (((MealTaskE)object1).getDate().equals(((MealTaskE)object2).getDate())) {
						if (((MealTaskE)object1).getTemplateId() != null && ((MealTaskE)object2).getTemplateId() != null)
							return ((MealTaskE)object1).getTemplateId().compareTo(((MealTaskE)object2).getTemplateId());
					} else {
						return ((MealTaskE)object1).getDate().compareTo(((MealTaskE)object2).getDate()); 
					}
				}
				return 0;
			}
		};
		// Collections.sort is stable, so pairs that compare as 0 keep the order in which they were
		// fetched.
		Collections.sort(mealTaskList, comparator);
		return mealTaskList;
	}
	@Override
	public void notifyUI() {

	}
}
