/*
 * Stores, reads and removes meal tasks through an ORMLite Dao taken from getMealTaskDao, and the
 * queries built here filter by the user id held in HPModel. Incoming tasks go through
 * mergeCollection, which runs merge on each one and collects their ids. A caller can pass those
 * ids with the same date range to deleteNotUsedItems to drop the user's other tasks in that range.
 * Local edits go through add, update, markAsDeleted and markAsSync, which set a sync status before
 * writing the row. The two addPeriodic methods copy one task across a range of days under a new
 * templateId, and a task's TaskAndOptionValueLink rows are stored, refreshed or deleted along with
 * it.
 */
package com.quabetro.izdorov.persistence.dao.nutritions;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskE;
import com.quabetro.izdorov.model.entity.programs.nutritions.TaskAndOptionValueLink;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.enums.WeekDay;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class MealTaskEDao extends GenericDao {

    /**
     * Returns the ids of the merged tasks in input order, and a null collection gives an empty
     * list. dateFrom and dateTo are not read here. All merges run inside one runInTransaction
     * call, and an SQLException from merge propagates out of the callable.
     */
    public static List<Long> mergeCollection(final Collection<MealTaskE> data, Date dateFrom, Date dateTo) throws SQLException {
        // Final so that the anonymous Callable can append to it. It is filled while the call runs
        // and returned afterwards.
        final List<Long> usedItems = new ArrayList<>();


        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (data != null) {
                    MealTaskE mergedItem;
                    for (MealTaskE item : data) {
                        mergedItem = merge(item);
                        // For a stored match this is the stored row's id. For a new item it is
                        // whatever dao.create left on the object.
                        usedItems.add(mergedItem.getId());
                    }
                    return null;
                } else {
                    return null;
                }
            }
        });

        return usedItems;
    }


    /**
     * Looks for a stored task by the incoming task id, using getByUID with the current user. On a
     * match, the incoming fields are copied onto the stored object with update and written, so the
     * stored id is kept. With no match, the incoming object itself is inserted. Either way the
     * persisted object is returned.
     */
    private static MealTaskE merge(MealTaskE item) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();
        MealTaskE existingItem = getByUID(item.getTaskId());

        if (existingItem != null) {
            existingItem.update(item);
            dao.update(existingItem);
        } else {
            existingItem = item;
            dao.create(existingItem);
        }

        // Each link is pointed at the persisted task, not at the incoming one, before the links
        // are stored. This way their foreign key refers to the row that was actually written.
        if (existingItem.getLinks() != null) {
            for (TaskAndOptionValueLink child : existingItem.getLinks()) {
                child.setMealTask(existingItem);
            }
        }
        TaskAndOptionValueLinkDao.storeCollection(existingItem.getLinks());

        return existingItem;
    }

    /**
     * Deletes the current user's tasks, with their links through deleteCascade, whose date lies
     * between dateFrom and dateTo, both ends included as in SQL BETWEEN, and whose id is not in
     * usedItemFields. The dates are compared as passed, without initDate. The id list returned by
     * mergeCollection fits the last parameter.
     */
    public static void deleteNotUsedItems(List<Long> usedItemFields, Date dateFrom, Date dateTo) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();

        QueryBuilder<MealTaskE, Long> builder = dao.queryBuilder();
        builder.where()
                .eq("user", HPModel.getInstance().getUserId())
                .and()
                .between("date", dateFrom, dateTo)
                .and()
                .notIn("id", usedItemFields);
        PreparedQuery<MealTaskE> preparedQuery = builder.prepare();
        List<MealTaskE> result = dao.query(preparedQuery);
        for (MealTaskE item : result) {
            deleteCascade(item);
        }
    }


    /**
     * Returns the current user's tasks for one day with the given deleteFlag. When refreshValues
     * is true, each task's links are reloaded in place before returning.
     */
    public static List<MealTaskE> getAllItems(Date date, boolean deleteFlag, boolean refreshValues) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();

        QueryBuilder<MealTaskE, Long> builder = dao.queryBuilder();
        // initDate normalises the day so that the equality test can match the stored date values.
        Date convertedDate = DateUtil.initDate(date);

        builder.where()
                .eq("date", convertedDate)
                .and()
                .eq("deleteFlag", deleteFlag)
                .and()
                .eq("user", HPModel.getInstance().getUserId());

        PreparedQuery<MealTaskE> preparedQuery = builder.prepare();
        List<MealTaskE> result = dao.query(preparedQuery);
        if (refreshValues && result != null) {
            for (MealTaskE item : result) {
                TaskAndOptionValueLinkDao.refresh(item.getLinks());
            }
            return result;
        }

        return result;

    }

    /**
     * Same filter over a range: both bounds go through initDate and BETWEEN includes both ends. No
     * link refresh happens in this overload.
     */
    public static List<MealTaskE> getAllItems(Date from, Date to, boolean deleteFlag, boolean refreshValues) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();

        QueryBuilder<MealTaskE, Long> builder = dao.queryBuilder();
        Date convertedFromDate = DateUtil.initDate(from);
        Date convertedToDate = DateUtil.initDate(to);

        builder.where()
                .between("date", convertedFromDate, convertedToDate)
                .and()
                .eq("deleteFlag", deleteFlag)
                .and()
                .eq("user", HPModel.getInstance().getUserId());

        PreparedQuery<MealTaskE> preparedQuery = builder.prepare();
        List<MealTaskE> result = dao.query(preparedQuery);

        return result;
    }

    /**
     * Returns the current user's tasks of the given schedule. Link values are refreshed only when
     * asked for.
     */
    public static List<MealTaskE> getAllItems(ProgramScheduleE schedule, boolean refreshValues) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();

        QueryBuilder<MealTaskE, Long> builder = dao.queryBuilder();
        // schedule must be non-null, since its id is read to build the filter.
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("schedule", schedule.getId());

        PreparedQuery<MealTaskE> preparedQuery = builder.prepare();
        List<MealTaskE> result = dao.query(preparedQuery);
        if (refreshValues && result != null) {
            for (MealTaskE item : result) {
                TaskAndOptionValueLinkDao.refresh(item.getLinks());
            }
        }
        return result;
    }

    /**
     * Reloads each given task's columns from the database in place with dao.refresh. It returns
     * the same objects in a new list, and null input gives an empty list.
     */
    public static List<MealTaskE> refreshWithSubCollections(Collection<MealTaskE> data) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();
        List<MealTaskE> result = new ArrayList<MealTaskE>();
        if (data != null) {
            for (MealTaskE item : data) {
                dao.refresh(item);
                result.add(item);
            }
            return result;
        } else {
            return result;
        }
    }

    public static void refreshWithSubCollections(MealTaskE item) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();
        dao.refresh(item);
    }

    /**
     * Same steps as refreshWithSubCollections: each task is refreshed in place and collected into
     * a new list, and null input gives an empty list.
     */
    public static List<MealTaskE> refreshWithoutSubCollections(Collection<MealTaskE> data) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();
        List<MealTaskE> result = new ArrayList<MealTaskE>();
        if (data != null) {
            for (MealTaskE item : data) {
                dao.refresh(item);
                result.add(item);
            }
            return result;
        } else {
            return result;
        }
    }

    public static void refreshWithoutSubCollections(MealTaskE item) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();
        dao.refresh(item);
    }

    /**
     * Deletes every link of the task first and then the task row. This order leaves no stored link
     * pointing at a removed task, and a null link collection skips the first step.
     */
    public static void deleteCascade(MealTaskE item) throws SQLException {
        if (item.getLinks() != null) {
            for (TaskAndOptionValueLink link : item.getLinks()) {
                TaskAndOptionValueLinkDao.delete(link);
            }
        }

        Dao<MealTaskE, Long> dao = getMealTaskDao();
        dao.delete(item);
    }

    /**
     * Removes only the task row; its links are left as they are.
     */
    public static void delete(MealTaskE item) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();
        dao.delete(item);
    }


    /**
     * Gives the new task its own new ProgramScheduleE: nutrition type, NOT_SYNC, starting on the
     * task date and owned by the current user. The schedule is stored before the task so that the
     * task's schedule reference points at a persisted row.
     */
    public static void add(MealTaskE item) throws SQLException {
        ProgramScheduleE schedule = new ProgramScheduleE();

        schedule.setBeginDate(item.getDate());
        schedule.setTasksType(TaskType.kTaskTypeNutrition);
        schedule.setSyncStatus(SyncStatus.NOT_SYNC);
        schedule.setUser(UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()));
        ProgramScheduleEDao.add(schedule);
        item.setSchedule(schedule);
        item.setSyncStatus(SyncStatusEx.NOT_SYNC_NEW);
        item.setCreatorId(UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getUid());
        // templateId is one above the highest on that date. For example, if the day already has
        // ids 2 and 5 the task gets 6, and on an empty day it gets 1.
        item.setTemplateId(getMaxTemplateIdForDate(item.getDate()) + 1);
        Dao<MealTaskE, Long> dao = getMealTaskDao();
        dao.create(item);

        if (item.getLinks() != null && item.getLinks() != null) {
            // The links are bound to the task only after dao.create, then added one by one.
            for (TaskAndOptionValueLink link : item.getLinks()) {
                link.setMealTask(item);
                TaskAndOptionValueLinkDao.add(link);
            }
        }
    }


    /**
     * Writes itemToCopy as the series template with NOT_SYNC_NEW and a fresh templateId. It then
     * walks day by day up to to, creating a copy task on each day whose weekday is in weekDays.
     * The first day that gets a task becomes HPModel's current date, and the schedule already on
     * itemToCopy is returned.
     */
    public static ProgramScheduleE addPeriodicWeeklyMealTask(MealTaskE itemToCopy, MealE mealToCopy, Long mealTemplateId, Date dateFrom, Date dateTo, Date createDate, Long weekDays, boolean isCreateFromCurDate) throws SQLException {
        boolean checkFirstDate = false;
        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());

        Date from = DateUtil.initDate(dateFrom);
        Date to = DateUtil.initDate(dateTo);

        // Maps each task date of the template's meals to its meal (first task only)
        Map<Date, MealE> map = new HashMap<>();
        if (mealTemplateId != null) {
            List<MealE> mealList = MealEDao.getAllItemsByTemplateId(mealTemplateId);
            for (MealE item : mealList) {
                // The break keeps only the first task of each meal. When two meals have a first
                // task on the same date, the later meal overwrites the earlier one in the map.
                // Each task is refreshed so that its date is read from the stored row.
                if (item.getTasks() != null && item.getTasks().size() > 0) {
                    for (MealTaskE temp : item.getTasks()) {
                        refreshWithoutSubCollections(temp);
                        map.put(temp.getDate(), item);
                        break;

                    }
                }
            }
        }

        List<MealTaskE> mealTaskList = new ArrayList<MealTaskE>();

        itemToCopy.setCreationDate(createDate);
        itemToCopy.setExecuted(false);
        itemToCopy.setUser(user);
        itemToCopy.setReflectionType(ReflectionType.Expert);
        itemToCopy.setDeleteFlag(false);
        itemToCopy.setSyncStatus(SyncStatusEx.NOT_SYNC_NEW);
        // The maximum is taken over the raw dateFrom and dateTo, not the normalised bounds. For
        // example, an existing highest templateId of 9 in the range gives this series 10.
        itemToCopy.setTemplateId(getMaxTemplateIdForDates(dateFrom, dateTo) + 1);
        MealTaskEDao.update(itemToCopy, SyncStatusEx.NOT_SYNC_NEW);

        if (mealToCopy != null && !isCreateFromCurDate) {
            // mealToCopy is saved with mealId cleared and NOT_SYNC_NEW before any copy is made
            // from it with meal.update.
            mealToCopy.setMealId(null);
            MealEDao.update(mealToCopy, SyncStatusEx.NOT_SYNC_NEW);
        }
        Date tempDate = DateUtil.initDate(from);
        // Without isCreateFromCurDate the start day is skipped. For example, from on Monday the
        // 1st makes Tuesday the 2nd the first candidate day.
        if (!isCreateFromCurDate) {
            tempDate = DateUtil.addDays(tempDate, 1);
        }

        Set<WeekDay> weekDaySet = WeekDay.convertFromLongToSet(weekDays);
        boolean stopFlag;
        MealE meal;
        do {
            // For example, take from on Monday the 1st, to on Sunday the 7th, weekDays {Monday,
            // Wednesday}, and isCreateFromCurDate false. The candidate days are the 2nd through
            // the 7th, so only Wednesday the 3rd gets a task.
            if (!tempDate.after(to) && DateUtil.checkIfDateInWeekDaySet(tempDate, weekDaySet)) {
                // A fresh copy of mealToCopy is stored for each matching day. Otherwise the
                // template meal mapped to that exact date is used, and days with no mapped meal
                // get no task.
                if (mealToCopy != null && !isCreateFromCurDate) {
                    meal = new MealE();
                    meal.update(mealToCopy);
                    meal.setSyncStatus(SyncStatusEx.NOT_SYNC_NEW);
                    meal.setOwnerId(user.getUid());
                    MealEDao.add(meal);
                } else {
                    meal = map.get(tempDate);
                }
                if (meal != null) {
                    mealTaskList.add(createNewMealTask(itemToCopy, meal, tempDate, false));
                    if (!checkFirstDate) {
                        // Set only once, on the first day that actually received a task.
                        HPModel.getInstance().setCurrentDate(tempDate);
                        checkFirstDate = true;
                    }
                }
            }
            // The loop stops once tempDate reaches or passes to; a day after to gets no task, so
            // an empty range adds nothing. Both dates must be normalised by initDate.
            stopFlag = !tempDate.before(to);
            tempDate = DateUtil.addDays(tempDate, 1);
        } while (!stopFlag);
        return itemToCopy.getSchedule();
    }


    /**
     * Same flow as the weekly variant, except that days are chosen by a step of period counted
     * from from. itemToCopy's status is set to NOT_SYNC_NEW through update.
     */
    public static ProgramScheduleE addPeriodicDailyMealTask(MealTaskE itemToCopy, MealE mealToCopy, Long mealTemplateId, Date dateFrom, Date dateTo, Date createDate, Long period, boolean isCreateFromCurDate) throws SQLException {
        boolean checkFirstDate = false;
        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());

        Date from = DateUtil.initDate(dateFrom);
        Date to = DateUtil.initDate(dateTo);


        Map<Date, MealE> map = new HashMap<>();
        if (mealTemplateId != null) {
            List<MealE> mealList = MealEDao.getAllItemsByTemplateId(mealTemplateId);
            for (MealE item : mealList) {
                if (item.getTasks() != null && item.getTasks().size() > 0) {
                    for (MealTaskE temp : item.getTasks()) {
                        refreshWithoutSubCollections(temp);
                        map.put(temp.getDate(), item);
                        break;

                    }
                }
            }
        }


        List<MealTaskE> mealTaskList = new ArrayList<MealTaskE>();

        itemToCopy.setCreationDate(createDate);
        itemToCopy.setExecuted(false);
        itemToCopy.setUser(user);
        itemToCopy.setReflectionType(ReflectionType.Expert);
        itemToCopy.setDeleteFlag(false);
        itemToCopy.setTemplateId(getMaxTemplateIdForDates(dateFrom, dateTo) + 1);
        MealTaskEDao.update(itemToCopy, SyncStatusEx.NOT_SYNC_NEW);

        if (mealToCopy != null && !isCreateFromCurDate) {
            mealToCopy.setMealId(null);
            MealEDao.update(mealToCopy, SyncStatusEx.NOT_SYNC_NEW);
        }
        Date tempDate = DateUtil.initDate(from);
        // i is the day offset from from. It starts at 1 when the start day is skipped, so it stays
        // equal to the number of days since from.
        int i = 0;
        // For example, with period 3 and isCreateFromCurDate false, offsets 1 and 2 are skipped
        // and tasks fall on from+3 and from+6. With it true, from itself also gets a task. A
        // period of 0 throws ArithmeticException in the modulo, and a null period throws on
        // unboxing.
        if (!isCreateFromCurDate) {
            i = 1;
            tempDate = DateUtil.addDays(from, 1);
        }
        boolean stopFlag;
        MealE meal;
        do {
            // Only every period-th day gets a task
            if (!tempDate.after(to) && (i + period) % period == 0) {
                if (mealToCopy != null && !isCreateFromCurDate) {
                    meal = new MealE();
                    meal.update(mealToCopy);
                    meal.setSyncStatus(SyncStatusEx.NOT_SYNC_NEW);
                    meal.setOwnerId(user.getUid());
                    MealEDao.add(meal);
                } else {
                    meal = map.get(tempDate);
                }

                if (meal != null) {
                    mealTaskList.add(createNewMealTask(itemToCopy, meal, tempDate, false));
                    if (!checkFirstDate) {
                        HPModel.getInstance().setCurrentDate(tempDate);
                        checkFirstDate = true;
                    }
                }
            }
            // Same stop rule as the weekly loop: the last pass is the one on which tempDate
            // reaches to.
            stopFlag = !tempDate.before(to);
            tempDate = DateUtil.addDays(tempDate, 1);
            i++;
        } while (!stopFlag);
        return itemToCopy.getSchedule();
    }

    /**
     * Builds a new task by copying every field update takes from the template, then overrides
     * executed, date and meal, and inserts it.
     */
    private static MealTaskE createNewMealTask(MealTaskE mealTaskToCopy, MealE meal, Date date, boolean executed) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();
        MealTaskE newMealTask = new MealTaskE();
        newMealTask.update(mealTaskToCopy);
        newMealTask.setExecuted(executed);
        newMealTask.setDate(date);
        newMealTask.setMeal(meal);
        dao.create(newMealTask);
        return newMealTask;
    }


    /**
     * true stores the row as SYNC and false as NOT_SYNC_UPDATED, so a local edit is picked up by
     * the next unsynced query.
     */
    public static void update(MealTaskE item, boolean isSync) throws SQLException {
        if (isSync) {
            item.setSyncStatus(SyncStatusEx.SYNC);
        } else {
            item.setSyncStatus(SyncStatusEx.NOT_SYNC_UPDATED);
        }
        Dao<MealTaskE, Long> dao = getMealTaskDao();
        dao.update(item);
    }

    /**
     * Writes the row with the caller's status unchanged.
     */
    public static void update(MealTaskE item, SyncStatusEx sync) throws SQLException {
        item.setSyncStatus(sync);
        Dao<MealTaskE, Long> dao = getMealTaskDao();
        dao.update(item);
    }


    /**
     * Soft delete: the row stays, flagged deleted and NOT_SYNC_UPDATED. It then appears only in
     * queries that ask for deleteFlag true.
     */
    public static void markAsDeleted(MealTaskE item) throws SQLException {
        item.setSyncStatus(SyncStatusEx.NOT_SYNC_UPDATED);
        item.setDeleteFlag(true);
        Dao<MealTaskE, Long> dao = getMealTaskDao();
        dao.update(item);
    }

    public static void markAsSync(MealTaskE item) throws SQLException {
        item.setSyncStatus(SyncStatusEx.SYNC);
        Dao<MealTaskE, Long> dao = getMealTaskDao();
        dao.update(item);
    }


    /**
     * Delegates to GenericDao with the syncStatus and user column names.
     */
    public static List<MealTaskE> getAllUnsyncItems() throws SQLException {
        return GenericDao.<MealTaskE>getAllUnsyncDataByUser(getMealTaskDao(), "syncStatus", "user");
    }


    /**
     * meal must be non-null; matches on its id for the current user.
     */
    public static List<MealTaskE> getAllItemsByMeal(MealE meal) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();

        QueryBuilder<MealTaskE, Long> builder = dao.queryBuilder();
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("meal", meal.getId());

        PreparedQuery<MealTaskE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    /**
     * Returns the current user's tasks in the schedule that share templateId and whose date is on
     * or after startDate, with ge including startDate itself.
     */
    public static List<MealTaskE> getAllItemsByScheduleTemplateIdAndDate(ProgramScheduleE schedule, Long templateId, Date startDate) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();

        QueryBuilder<MealTaskE, Long> builder = dao.queryBuilder();
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("schedule", schedule.getId()).and().eq("templateId", templateId).and().ge("date", startDate);

        PreparedQuery<MealTaskE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    /**
     * Soft-deletes the tasks of one templateId from startDate onward through markAsDeleted.
     * Earlier days of the same templateId are left untouched.
     */
    public static void deleteItemsByScheduleTemplateIdAndDate(ProgramScheduleE schedule, Long templateId, Date startDate) throws SQLException {
        List<MealTaskE> mealTaskList = getAllItemsByScheduleTemplateIdAndDate(schedule, templateId, startDate);
        if (mealTaskList != null && mealTaskList.size() > 0) {
            for (MealTaskE item : mealTaskList) {
                markAsDeleted(item);
            }
        }
    }

    /**
     * isPeriodical picks tasks that have a templateId when true, or tasks whose templateId is null
     * when false. date is compared exactly as passed.
     */
    public static List<MealTaskE> getItemsByScheduleAndStatusAndDate(ProgramScheduleE schedule, SyncStatusEx status, Date date, boolean isPeriodical) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();
        QueryBuilder<MealTaskE, Long> builder = dao.queryBuilder();
        if (isPeriodical) {
            builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("schedule", schedule.getId()).and().eq("date", date).and().eq("syncStatus", status).and().isNotNull("templateId");
        } else {
            builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("schedule", schedule.getId()).and().eq("date", date).and().eq("syncStatus", status).and().isNull("templateId");
        }
        PreparedQuery<MealTaskE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    /**
     * CreationDate must equal the stored creationDate exactly, and only rows with a templateId
     * qualify.
     */
    public static List<MealTaskE> getItemsByScheduleAndStatusAndCreationDate(ProgramScheduleE schedule, SyncStatusEx status, Date CreationDate) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();
        QueryBuilder<MealTaskE, Long> builder = dao.queryBuilder();
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("schedule", schedule.getId()).and().eq("creationDate", CreationDate).and().eq("syncStatus", status).and().isNotNull("templateId");
        PreparedQuery<MealTaskE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }



    public static List<MealTaskE> getItemsByScheduleAndStatus(ProgramScheduleE schedule, SyncStatusEx status) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();
        QueryBuilder<MealTaskE, Long> builder = dao.queryBuilder();
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("schedule", schedule.getId()).and().eq("syncStatus", status);
        PreparedQuery<MealTaskE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    public static List<MealTaskE> getItemsByStatus(SyncStatusEx status) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();
        QueryBuilder<MealTaskE, Long> builder = dao.queryBuilder();
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("syncStatus", status);
        PreparedQuery<MealTaskE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }


    /**
     * Looks the task up in the taskID column for the current user. merge relies on this lookup to
     * tell a new task from a stored one.
     */
    public static MealTaskE getByUID(Long uid) throws SQLException {
        return GenericDao.<MealTaskE>findByUIDAndUser(getMealTaskDao(), "taskID", uid, "user");
    }

    /**
     * ORMLite's queryForFirst gives null when no row matches. date is compared as passed, so
     * callers need the stored form.
     */
    public static MealTaskE getByTemplateIdAndDate(Long templateId, Date date) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();

        QueryBuilder<MealTaskE, Long> builder = dao.queryBuilder();
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("date", date).and().eq("templateId", templateId);

        PreparedQuery<MealTaskE> preparedQuery = builder.prepare();

        return dao.queryForFirst(preparedQuery);
    }


    /**
     * Only the templateId, user and date columns are selected. Each row is then refreshed to load
     * it fully, and null templateIds are ignored. The result is 0 when the day has none, which
     * makes add's first task of a day get 1.
     */
    public static long getMaxTemplateIdForDate(Date date) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();

        QueryBuilder<MealTaskE, Long> builder = dao.queryBuilder();

        builder.selectColumns("templateId", "user", "date").where().eq("user", HPModel.getInstance().getUserId()).and()
                .eq("date", date);

        PreparedQuery<MealTaskE> preparedQuery = builder.prepare();

        List<MealTaskE> list = dao.query(preparedQuery);
        list = refreshWithoutSubCollections(list);
        long result = 0;
        for (MealTaskE item : list) {
            if (item.getTemplateId() != null) {
                if (item.getTemplateId() > result) {
                    result = item.getTemplateId();
                }
            }
        }

        return result;
    }

    /**
     * Same maximum as getMaxTemplateIdForDate, but over an inclusive date range and without
     * refreshing the rows. A null list gives 0.
     */
    private static long getMaxTemplateIdForDates(Date dateFrom, Date dateTo) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();

        QueryBuilder<MealTaskE, Long> builder = dao.queryBuilder();

        builder.selectColumns("templateId", "user", "date").where().eq("user", HPModel.getInstance().getUserId()).and()
                .between("date", dateFrom, dateTo);

        PreparedQuery<MealTaskE> preparedQuery = builder.prepare();

        List<MealTaskE> list = dao.query(preparedQuery);
        long result = 0;
        if (list != null) {
            for (MealTaskE item : list) {
                if (item.getTemplateId() != null) {
                    if (item.getTemplateId() > result) {
                        result = item.getTemplateId();
                    }
                }
            }

        }

        return result;
    }

    /**
     * Builds a map from each normalised day between dateFrom and dateTo to the highest templateId
     * found on that day. For example, a range from the 1st to the 3rd with tasks on the 2nd
     * carrying ids 4 and 7 gives {1st: 0, 2nd: 7, 3rd: 0}.
     */
    private static Map<Date, Long> getMaxTemplateIdMapForDates(Date dateFrom, Date dateTo) throws SQLException {
        Dao<MealTaskE, Long> dao = getMealTaskDao();

        QueryBuilder<MealTaskE, Long> builder = dao.queryBuilder();

        builder.selectColumns("templateId", "user", "date").where().eq("user", HPModel.getInstance().getUserId()).and()
                .between("date", dateFrom, dateTo);

        PreparedQuery<MealTaskE> preparedQuery = builder.prepare();

        List<MealTaskE> list = dao.query(preparedQuery);
        Map<Date, Long> result = new HashMap<>();
        Date tempDate = DateUtil.initDate(dateFrom);
        // The loop includes dateTo when tempDate equals it, so every day in the range is
        // pre-filled with 0. The comparison below then finds a value for each normalised day.
        while (tempDate.before(dateTo) || tempDate.equals(dateTo)) {
            result.put(DateUtil.initDate(tempDate), 0l);
            tempDate = DateUtil.addDays(tempDate, 1);
        }
        for (MealTaskE item : list) {
            if (item.getDate() != null && item.getTemplateId() != null) {
                if (result.get(item.getDate()) < item.getTemplateId()) {
                    result.put(item.getDate(), item.getTemplateId());
                }
            }
        }

        return result;
    }

    /**
     * Removes, with their links, the given day's tasks that are not already flagged deleted, and
     * leaves flagged ones in place. An SQLException is printed and swallowed, so deletion stops at
     * the failing task and the tasks before it stay removed.
     */
    public static void deleteMealTaskListForDate(Date date) {
        try {
            List<MealTaskE> mealTaskList = MealTaskEDao.getAllItems(date, false, false);
            if (mealTaskList != null) {
                for (MealTaskE task : mealTaskList) {
                    MealTaskEDao.deleteCascade(task);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
