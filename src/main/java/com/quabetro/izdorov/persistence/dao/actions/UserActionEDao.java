/*
 * Stores and reads the current user's scheduled actions (UserActionE rows) through ORMLite. Child
 * value rows go through UserActionValueEDao and schedules through ProgramScheduleEDao. Creating
 * actions either adds a one-day schedule, or adds a daily or weekly schedule and then inserts one
 * copy of a template action on each matching day. A sync merge replaces the stored rows in a date
 * window with incoming ones, then fills schedule gaps with ghost copies. Each query builder here
 * filters on HPModel's current user id, and writes move syncStatus between NOT_SYNC_NEW,
 * NOT_SYNC_UPDATED and SYNC.
 */
package com.quabetro.izdorov.persistence.dao.actions;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.ext.chart.DataUtils;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryParameterE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionValueE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.enums.UserActionUpdateType;
import com.quabetro.izdorov.model.enums.WeekDay;
import com.quabetro.izdorov.model.other.othertest.GraphData;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class UserActionEDao extends GenericDao {
  /**
   * Replaces the current user's actions in the dateFrom–dateTo window with the incoming data, then
   * generates ghost actions for newScheduleList, inside one runInTransaction call. Incoming items
   * are matched to stored ones by schedule and date. Any stored action in the window whose id was
   * not produced by that merge is deleted together with its values. Ghosts are created last, so
   * the delete step cannot remove them, and they only fill dates that have no stored action for
   * their schedule.
   */
  public static void mergeCollection(final Collection<UserActionE> data, final List<ProgramScheduleE> newScheduleList, final Date dateFrom, final Date dateTo) throws SQLException {
    runInTransaction(getHelper(), new Callable<Void>(){
      @Override
      public Void call() throws Exception {
        Dao<UserActionE, Long> dao = getUserActionDao();
        List<UserActionE> usedItems = new ArrayList<>();
        if (data != null) {
          for(UserActionE item : data) {
            UserActionE mergedItem = merge(item);
            usedItems.add(mergedItem);
          }
        }
        QueryBuilder<UserActionE, Long> builder = dao.queryBuilder();
        List<Long> usedItemFields = getFieldIdList(usedItems);
        // The window bounds are used as passed, without DateUtil.initDate, and BETWEEN includes
        // both ends.
        builder.where()
            .eq("user", HPModel.getInstance().getUserId()).and()
            .between("date", dateFrom, dateTo).and()
            .notIn("id", usedItemFields);
        PreparedQuery<UserActionE> preparedQuery = builder.prepare();
        List<UserActionE> result = dao.query(preparedQuery);
        for(UserActionE item : result) {
          deleteUserActionCascade(item);
        }
        creatGhostUserActions(newScheduleList);
        return null;
      }
    });
  }

  /**
   * Upserts one incoming action, keyed by its schedule's external schedule id and its exact date.
   * A match gets the incoming fields copied in and keeps its own id; otherwise the incoming object
   * itself is inserted and is returned. The item's schedule must be set.
   */
  private static UserActionE merge(UserActionE item) throws SQLException {
    Dao<UserActionE, Long> dao = getUserActionDao();
    UserActionE existingItem = findByScheduleAndDate(item.getSchedule().getScheduleID(), item.getDate());
    boolean isNewUserAction = true;
    if (existingItem != null) {
      existingItem.update(item);
      dao.update(existingItem);
      isNewUserAction = false;
    } else {
      existingItem = item;
      dao.create(existingItem);
    }
    // Children are re-pointed to the kept parent before merging, so their foreign key references
    // the persisted row rather than the incoming duplicate.
    if (existingItem.getValues() != null) {
      for(UserActionValueE child : existingItem.getValues()) {
        child.setUserAction(existingItem);
      }
    }
    // The flag tells the value DAO whether the parent was just inserted or already existed.
    UserActionValueEDao.mergeCollection(existingItem.getValues(), isNewUserAction);
    return existingItem;
  }

  /**
   * Returns the current user's actions on one day that have the given delete and ghost flags. The
   * date goes through DateUtil.initDate before the equality match. When refreshValues is set, each
   * action's values are passed to UserActionValueEDao.refresh.
   */
  public static List<UserActionE> getAllUserActions(Date date, boolean deleteFlag, boolean isGhost, boolean refreshValues)
    throws SQLException {
    Dao<UserActionE, Long> dao = getUserActionDao();
    QueryBuilder<UserActionE, Long> builder = dao.queryBuilder();
    Date convertedDate = DateUtil.initDate(date);
    builder.where()
        .eq("date", convertedDate).and()
        .eq("deleteFlag", deleteFlag).and()
        .eq("isGhost", isGhost).and()
        .eq("user", HPModel.getInstance().getUserId());
    PreparedQuery<UserActionE> preparedQuery = builder.prepare();
    List<UserActionE> result = dao.query(preparedQuery);
    if (refreshValues && result != null) {
      for(UserActionE item : result) {
        UserActionValueEDao.refresh(item.getValues());
      }
      return result;
    } else {
      return result;
    }
  }

  /**
   * Same filter as the single-day overload, but over a range. Both ends go through
   * DateUtil.initDate, and BETWEEN includes both of them.
   */
  public static List<UserActionE> getAllUserActions(Date from, Date to, boolean deleteFlag, boolean isGhost, boolean refreshValues)
    throws SQLException {
    Dao<UserActionE, Long> dao = getUserActionDao();
    QueryBuilder<UserActionE, Long> builder = dao.queryBuilder();
    Date convertedFromDate = DateUtil.initDate(from);
    Date convertedToDate = DateUtil.initDate(to);
    builder.where()
        .between("date", convertedFromDate, convertedToDate).and()
        .eq("deleteFlag", deleteFlag).and()
        .eq("isGhost", isGhost).and()
        .eq("user", HPModel.getInstance().getUserId());
    PreparedQuery<UserActionE> preparedQuery = builder.prepare();
    List<UserActionE> result = dao.query(preparedQuery);
    if (refreshValues && result != null) {
      for(UserActionE item : result) {
        UserActionValueEDao.refresh(item.getValues());
      }
      return result;
    } else {
      return result;
    }
  }


  /**
   * Reloads each action from the database and replaces its values with the list
   * UserActionValueEDao.refresh returns. The same instances come back in input order, and null
   * input yields an empty list.
   */
  public static List<UserActionE> refresh(Collection<UserActionE> data) throws SQLException {
    Dao<UserActionE, Long> dao = getUserActionDao();
    List<UserActionE> result = new ArrayList<>();
    if (data != null) {
      for(UserActionE item : data) {
        dao.refresh(item);
        item.setValues(UserActionValueEDao.refresh(item.getValues()));
        result.add(item);
      }
      return result;
    } else {
      return result;
    }
  }

  public static void refresh(UserActionE item) throws SQLException {
    Dao<UserActionE, Long> dao = getUserActionDao();
    dao.refresh(item);
  }

  /**
   * Values are deleted before their parent, so no value row is left referencing a removed action.
   */
  public static void deleteUserActionCascade(UserActionE item) throws SQLException {
    if (item.getValues() != null) {
      for(UserActionValueE value : item.getValues()) {
        UserActionValueEDao.delete(value);
      }
    }
    Dao<UserActionE, Long> dao = getUserActionDao();
    dao.delete(item);
  }

  /**
   * Saves a one-off action under a new schedule whose begin and end are both the action's date.
   * The schedule is added first so the action row can store its id, and the action is created
   * before its values so each value references a persisted parent. The action is stored as not
   * ghost with NOT_SYNC_NEW, and the schedule is returned.
   */
  public static ProgramScheduleE addNonPeriodicUserAction(UserActionE item) throws SQLException {
    Dao<UserActionE, Long> dao = getUserActionDao();
    UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
    item.setSyncStatus(SyncStatusEx.NOT_SYNC_NEW);
    item.setUser(user);
    item.setIsGhost(false);
    List<UserActionE> userActionList = new ArrayList<>();
    userActionList.add(item);
    ProgramScheduleE schedule = new ProgramScheduleE();
    schedule.setBeginDate(item.getDate());
    schedule.setEndDate(item.getDate());
    schedule.setTasksType(TaskType.kTaskTypeAction);
    schedule.setUser(user);
    ProgramScheduleEDao.add(schedule);
    item.setSchedule(schedule);
    dao.create(item);
    if (item.getValues() != null && item.getValues().size() > 0) {
      for(UserActionValueE value : item.getValues()) {
        value.setUserAction(item);
      }
      UserActionValueEDao.createUserActionValueList((List) item.getValues());
      return schedule;
    } else {
      return schedule;
    }
  }

  /**
   * Creates a DAILY schedule and inserts a copy of itemToCopy on every period-th day from dateFrom
   * through dateTo. itemToCopy is modified to act as the template (not executed, not deleted, not
   * ghost, NOT_SYNC_NEW, expert reflection, linked to the new schedule), but only its copies are
   * inserted. The first day that gets a copy becomes HPModel's current date.
   */
  public static ProgramScheduleE addPeriodicDailyUserAction(UserActionE itemToCopy, Date dateFrom, Date dateTo, Long period) throws SQLException {
    int i = 0;
    boolean stopFlag;
    UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
    Date from = DateUtil.initDate(dateFrom);
    Date to = DateUtil.initDate(dateTo);
    ProgramScheduleE schedule = new ProgramScheduleE();
    schedule.setBeginDate(from);
    schedule.setEndDate(to);
    schedule.setPeriod(period);
    schedule.setUser(user);
    schedule.setTasksType(TaskType.kTaskTypeAction);
    schedule.setType(ScheduleType.DAILY);
    ProgramScheduleEDao.add(schedule);
    List<UserActionE> userActionList = new ArrayList<>();
    itemToCopy.setExecuted(false);
    itemToCopy.setUser(user);
    itemToCopy.setReflectionType(ReflectionType.Expert);
    itemToCopy.setDeleteFlag(false);
    itemToCopy.setSyncStatus(SyncStatusEx.NOT_SYNC_NEW);
    itemToCopy.setSchedule(schedule);
    itemToCopy.setIsGhost(false);
    boolean checkFirstDate = false;
    DateUtil.initDate(new Date());
    Date tempDate = DateUtil.initDate(from);
    do {
      // i counts days since from, so for a positive period this equals i % period == 0. With
      // period 3 over Mon..Sun it picks i = 0, 3 and 6, that is Mon, Thu and Sun. period is the
      // divisor and must be at least 1.
      if ((i + period )%period  == 0) {
        userActionList.add(createNewUserAction(itemToCopy, tempDate, false));
        if (!checkFirstDate) {
          HPModel.getInstance().setCurrentDate(tempDate);
          checkFirstDate = true;
        }
      }
      // The end is tested before advancing, so the day equal to to is still processed. The loop
      // ends only when tempDate lands exactly on to, which relies on both having gone through
      // initDate.
      stopFlag = tempDate.equals(to);
      tempDate = DateUtil.addDays(tempDate, 1);
      i++;
    } while (!stopFlag);
    return schedule;
  }

  /**
   * Weekly counterpart of the daily method, with the same template setup and first-date
   * bookkeeping. A day qualifies when its weekday is in the set decoded from weekDays. The
   * schedule is stored as WEEKLY with period 1 and the weekDays value.
   */
  public static ProgramScheduleE addPeriodicWeeklyUserAction(UserActionE itemToCopy, Date dateFrom, Date dateTo, Long weekDays) throws SQLException {
    boolean stopFlag;
    UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
    Date from = DateUtil.initDate(dateFrom);
    Date to = DateUtil.initDate(dateTo);
    ProgramScheduleE schedule = new ProgramScheduleE();
    schedule.setBeginDate(from);
    schedule.setEndDate(to);
    schedule.setWeekdays(weekDays);
    schedule.setUser(user);
    schedule.setPeriod(1L);
    schedule.setTasksType(TaskType.kTaskTypeAction);
    schedule.setType(ScheduleType.WEEKLY);
    ProgramScheduleEDao.add(schedule);
    List<UserActionE> userActionList = new ArrayList<>();
    itemToCopy.setExecuted(false);
    itemToCopy.setUser(user);
    itemToCopy.setReflectionType(ReflectionType.Expert);
    itemToCopy.setDeleteFlag(false);
    itemToCopy.setSyncStatus(SyncStatusEx.NOT_SYNC_NEW);
    itemToCopy.setSchedule(schedule);
    itemToCopy.setIsGhost(false);
    boolean checkFirstDate = false;
    DateUtil.initDate(new Date());
    Date tempDate = DateUtil.initDate(from);
    Set<WeekDay> weekDaySet = WeekDay.convertFromLongToSet(weekDays);
    do {
      // For example, a set of Monday and Friday over a two-week range yields four actions.
      if (DateUtil.checkIfDateInWeekDaySet(tempDate, weekDaySet)) {
        userActionList.add(createNewUserAction(itemToCopy, tempDate, false));
        if (!checkFirstDate) {
          HPModel.getInstance().setCurrentDate(tempDate);
          checkFirstDate = true;
        }
      }
      stopFlag = tempDate.equals(to);
      tempDate = DateUtil.addDays(tempDate, 1);
    } while (!stopFlag);
    return schedule;
  }

  /**
   * Soft-deletes every action of item's schedule dated on or after the normalized dateFrom, for
   * the current user. Matching rows stay in the table with deleteFlag set and status
   * NOT_SYNC_UPDATED. Earlier dates of the same schedule are left as they are.
   */
  public static void deletePeriodicUserActions(final UserActionE item, final Date dateFrom) throws SQLException {
    final Dao<UserActionE, Long> dao = getUserActionDao();
    Log.i("QUABETRO", "delete periodic user actions");
    runInTransaction(getHelper(), new Callable<Void>(){
      @Override
      public Void call() throws Exception {
        QueryBuilder<UserActionE, Long> builder = dao.queryBuilder();
        Date from = DateUtil.initDate(dateFrom);
        builder.where()
            .eq("schedule", item.getSchedule().getId()).and()
            .ge("date", from).and()
            .eq("user", HPModel.getInstance().getUserId());
        PreparedQuery<UserActionE> preparedQuery = builder.prepare();
        List<UserActionE> result = dao.query(preparedQuery);
        if ((result != null) && (result.size() > 0)) {
          for(UserActionE item : result) {
            markAsDeleted(item);
          }
          return null;
        } else {
          return null;
        }
      }
    });
  }

  /**
   * Applies an edit to every action of userAction's schedule from dateFrom onward, and returns the
   * affected rows. The schedule is refreshed from the database before its id is used in the query.
   * Only CLARIFICATION copies a field (the expert comment). Every type still rewrites each row
   * through update(item, false), which marks it NOT_SYNC_UPDATED and upserts its values. The
   * result list is filled inside the transaction and stays empty when nothing matches.
   */
  public static List<UserActionE> updatePeriodicUserActions(final UserActionE userAction, final Date dateFrom, final UserActionUpdateType userActionType) throws SQLException {
    final Dao<UserActionE, Long> dao = getUserActionDao();
    final List<UserActionE> result = new ArrayList<>();
    runInTransaction(getHelper(), new Callable<Void>(){
      @Override
      public Void call() throws Exception {
        QueryBuilder<UserActionE, Long> builder = dao.queryBuilder();
        Date from = DateUtil.initDate(dateFrom);
        ProgramScheduleEDao.refreshWithoutSubcollections(userAction.getSchedule());
        builder.where()
            .eq("schedule", userAction.getSchedule().getId()).and()
            .ge("date", from).and()
            .eq("user", HPModel.getInstance().getUserId());
        PreparedQuery<UserActionE> preparedQuery = builder.prepare();
        List<UserActionE> userActionList = dao.query(preparedQuery);
        if ((userActionList != null) && (userActionList.size() > 0)) {
          for(UserActionE item : userActionList) {
            switch(userActionType) {
              case CLARIFICATION:
                item.setExpertComment(userAction.getExpertComment());
                break;
            }
            update(item, false);
          }
          result.addAll(userActionList);
          return null;
        } else {
          return null;
        }
      }
    });
    return result;
  }

  private static void creatGhostUserActions(List<ProgramScheduleE> scheduleList) throws SQLException {
    if (scheduleList != null) {
      for(ProgramScheduleE item : scheduleList) {
        createGhostActionForSchedule(item);
      }
    }
  }

  /**
   * Fills a schedule's days with ghost copies of its first stored action, skipping days that
   * already have a stored action for that schedule. Nothing happens when the schedule has no
   * stored actions for the current user or no type. Nothing happens either when begin is after
   * end; the id and dates are logged in that case. With an end date, the walk runs from begin to
   * end inclusive; without one, it stops once the number of matching days reaches executionCount.
   */
  private static void createGhostActionForSchedule(ProgramScheduleE schedule) throws SQLException {
    int period;
    int terminationCount;
    List<UserActionE> userActionList = getUserActionListByScheduleAndUser(schedule);
    if ((userActionList != null) && (userActionList.size() != 0) && (schedule.getType() != null)) {
      Long weekDays = schedule.getWeekdays();
      // A missing period counts as 1, so a DAILY schedule without one matches every day.
      if (schedule.getPeriod() != null) {
        period = schedule.getPeriod().intValue();
      } else {
        period = 1;
      }
      Date from = schedule.getBeginDate();
      Date to = schedule.getEndDate();
      boolean stopFlag = false;
      if ((from != null) && (to != null)) {
        if (from.after(to)) {
          Log.i("UserActionEDao", "Schedule id = " + schedule.getScheduleID());
          Log.i("UserActionEDao", "from = " + from);
          Log.i("UserActionEDao", "to = " + to);
          return;
        }
      }
      int executionCount = 0;
      if (schedule.getExecutionCount() != null) {
        executionCount = schedule.getExecutionCount().intValue();
      }
      Set<Date> updatedDates = new HashSet<>();
      for(UserActionE recievedUserAction : userActionList) {
        updatedDates.add(recievedUserAction.getDate());
      }
      // The first stored action is reused as the template. These setters change it only in memory,
      // and the copies take its fields, so each ghost starts NOT_SYNC_NEW, undeleted and owned by
      // the schedule's user.
      UserActionE item = userActionList.get(0);
      item.setSyncStatus(SyncStatusEx.NOT_SYNC_NEW);
      item.setDeleteFlag(false);
      item.setIsGhost(true);
      item.setUser(schedule.getUser());
      int i = 0;
      Date tempDate = DateUtil.initDate(from);
      terminationCount = 0;
      Set<WeekDay> weekDaySet = WeekDay.convertFromLongToSet(weekDays);
      do {
        // && binds tighter than ||, so this reads (WEEKLY and weekday in set) or (DAILY and i %
        // period == 0).
        if ((ScheduleType.WEEKLY == schedule.getType() && (DateUtil.checkIfDateInWeekDaySet(tempDate, weekDaySet)))
            ||
           (ScheduleType.DAILY == schedule.getType()) && (i + period)%period  == 0) {
          // Days that already exist still increment terminationCount, so the occurrence limit
          // counts stored and ghost days alike. Example: DAILY, period 2, executionCount 3, no end
          // date, begin on day 1. This matches days 1, 3 and 5, stops on day 5 and saves it as the
          // schedule's end date.
          if (!updatedDates.contains(tempDate)) {
            createNewUserAction(item, tempDate, false);
          }
          terminationCount++;
        }
        if (to != null) {
          stopFlag = tempDate.equals(to);
        } else {
          // With executionCount 0 or missing, this is true on the first day, so the walk stops at
          // the begin date.
          if (terminationCount >= executionCount) {
            stopFlag = true;
          }
          if (stopFlag) {
            schedule.setEndDate(tempDate);
            ProgramScheduleEDao.update(schedule, true);
          }
        }
        tempDate = DateUtil.addDays(tempDate, 1);
        i++;
      }             while (!stopFlag);
    }
  }

  /**
   * Inserts a field copy of userActionToCopy on the given date with the given executed flag,
   * sorted after every action the user already has that day. The new row is created first so the
   * cloned values can reference its id. Values are cloned from the template's own list, pointed at
   * the new parent, inserted together, then attached to the returned object.
   */
  private static UserActionE createNewUserAction(UserActionE userActionToCopy, Date date, boolean executed) throws SQLException {
    Dao<UserActionE, Long> dao = getUserActionDao();
    UserActionE newUserAction = new UserActionE();
    newUserAction.update(userActionToCopy);
    newUserAction.setExecuted(executed);
    newUserAction.setDate(date);
    // Existing sort indexes 2 and 5 give 6. A day with no actions gives 2, since getMaxSortIndex
    // starts from 1.
    newUserAction.setSortIndex((long) (getMaxSortIndex(date) + 1));
    dao.create(newUserAction);
    if (newUserAction.getValues() != null) {
      List<UserActionValueE> newValues = new ArrayList<>();
      for(UserActionValueE value : userActionToCopy.getValues()) {
        UserActionValueE newValue = new UserActionValueE();
        newValue.update(value);
        newValue.setUserAction(newUserAction);
        newValues.add(newValue);
      }
      UserActionValueEDao.createUserActionValueList(newValues);
      newUserAction.setValues(newValues);
      return newUserAction;
    } else {
      return newUserAction;
    }
  }

  /**
   * Writes back an edited action. isSync true marks it SYNC, and false marks it NOT_SYNC_UPDATED.
   * Each value is updated or created before the action row itself is updated.
   */
  public static void update(UserActionE item, boolean isSync) throws SQLException {
    Dao<UserActionE, Long> dao = getUserActionDao();
    if (isSync) {
      item.setSyncStatus(SyncStatusEx.SYNC);
    } else {
      item.setSyncStatus(SyncStatusEx.NOT_SYNC_UPDATED);
    }
    if (item.getValues() != null) {
      for(UserActionValueE value : item.getValues()) {
        UserActionValueEDao.updateOrCreate(value);
      }
    }
    dao.update(item);
  }

  /**
   * Soft delete: the row is kept with deleteFlag true and status NOT_SYNC_UPDATED, so
   * getAllUserActions with deleteFlag false no longer returns it.
   */
  public static void markAsDeleted(UserActionE item) throws SQLException {
    Dao<UserActionE, Long> dao = getUserActionDao();
    item.setSyncStatus(SyncStatusEx.NOT_SYNC_UPDATED);
    item.setDeleteFlag(true);
    dao.update(item);
  }

  public static void markAsSync(UserActionE item) throws SQLException {
    Dao<UserActionE, Long> dao = getUserActionDao();
    item.setSyncStatus(SyncStatusEx.SYNC);
    dao.update(item);
  }

  /**
   * Returns the highest sortIndex among the current user's actions on that exact date, with 1 as
   * the floor. Deleted and ghost rows are included. The date is matched as given, without
   * DateUtil.initDate.
   */
  public static int getMaxSortIndex(Date date) throws SQLException {
    Dao<UserActionE, Long> dao = getUserActionDao();
    QueryBuilder<UserActionE, Long> builder = dao.queryBuilder();
    builder.where()
        .eq("date", date).and()
        .eq("user", HPModel.getInstance().getUserId());
    PreparedQuery<UserActionE> preparedQuery = builder.prepare();
    List<UserActionE> userActionList = dao.query(preparedQuery);
    int result = 1;
    if (userActionList != null) {
      for(UserActionE item : userActionList) {
        if (result < item.getSortIndex()) {
          result = item.getSortIndex().intValue();
        }
      }
      return result;
    } else {
      return result;
    }
  }

  /**
   * Looks up the internal schedule row by its external schedule id. It then returns the first
   * action of the current user with that schedule and exact date, or null when none matches.
   */
  public static UserActionE findByScheduleAndDate(Long scheduleId, Date date) throws SQLException {
    Dao<UserActionE, Long> dao = getUserActionDao();
    ProgramScheduleE schedule = ProgramScheduleEDao.getScheduleByScheduleId(scheduleId);
    QueryBuilder<UserActionE, Long> builder = dao.queryBuilder();
    builder.where()
        .eq("schedule", schedule.getId()).and()
        .eq("date", date).and()
        .eq("user", HPModel.getInstance().getUserId());
    PreparedQuery<UserActionE> preparedQuery = builder.prepare();
    return dao.queryForFirst(preparedQuery);
  }

  /**
   * Collects the ids of the given actions in order; null yields an empty list.
   */
  private static List<Long> getFieldIdList(List<UserActionE> items) {
    List<Long> result = new ArrayList<>();
    if (items != null) {
      for(UserActionE item : items) {
        result.add(item.getId());
      }
      return result;
    } else {
      return result;
    }
  }

  /**
   * Get list of unsynchronized data.
   *
   * @return data list
   * @throws SQLException
   */
  public static List<UserActionE> getAllUnsyncUserActions() throws SQLException {
    return getAllUnsyncDataByUser(getUserActionDao(), "syncStatus", "user");
  }

  /**
   * Returns every action of the current user linked to the given action entity, regardless of
   * date, delete flag or ghost flag.
   */
  public static List<UserActionE> getUserActionListByActionInternalId(ActionE action) throws SQLException {
    Dao<UserActionE, Long> dao = getUserActionDao();
    QueryBuilder<UserActionE, Long> builder = dao.queryBuilder();
    builder.where()
        .eq("action", action.getId()).and()
        .eq("user", HPModel.getInstance().getUserId());
    PreparedQuery<UserActionE> preparedQuery = builder.prepare();
    return dao.query(preparedQuery);
  }

  /**
   * Returns all of the current user's actions on a schedule, including deleted and ghost ones.
   * createGhostActionForSchedule uses this both for the template and for the occupied dates.
   */
  public static List<UserActionE> getUserActionListByScheduleAndUser(ProgramScheduleE schedule) throws SQLException {
    Dao<UserActionE, Long> dao = getUserActionDao();
    QueryBuilder<UserActionE, Long> builder = dao.queryBuilder();
    builder.where()
        .eq("schedule", schedule.getId()).and()
        .eq("user", HPModel.getInstance().getUserId());
    PreparedQuery<UserActionE> preparedQuery = builder.prepare();
    return dao.query(preparedQuery);
  }

  /**
   * Builds one chart series of per-day totals for one parameter of an action, between two
   * normalized dates. Non-deleted actions in the range give an id-to-date map, and their values
   * for param are fetched in a single call. Each value adds its client value; if that is absent
   * and its action is executed, it adds its expert value instead. A day where no value adds
   * anything gets no point. The points are sorted by date and returned as the only inner list.
   */
  public static List<List<GraphData>> getGraphData(ActionE action, ActionCategoryParameterE param, Date fromDate, Date toDate)
    throws SQLException {
    Date from = DateUtil.initDate(fromDate);
    Date to = DateUtil.initDate(toDate);

    List<List<GraphData>> result = new ArrayList<>();
    Map<Date, GraphData> innerResultMap = new HashMap<>();
    Date date;

    Dao<UserActionE, Long> dao = getUserActionDao();
    QueryBuilder<UserActionE, Long> builder = dao.queryBuilder();
    builder.selectColumns("date", "user", "deleteFlag")
            .where()
            .eq("user", HPModel.getInstance().getUserId()).and()
            .eq("action", action.getId()).and()
            .between("date", from, to).and()
            .eq("deleteFlag", false);
    PreparedQuery<UserActionE> preparedQuery = builder.prepare();
    List<UserActionE> list = dao.query(preparedQuery);

    Map<Long, Date> map = new HashMap<>();
    if (list != null && list.size() > 0) {
      for(UserActionE item : list) {
        map.put(item.getId(), item.getDate());
      }
    }

    List<UserActionValueE> valueList = UserActionValueEDao.getValuesByUserActionIdSet(map.keySet(), param);
    if (valueList != null) {
      for(UserActionValueE value : valueList) {
        // For example, two actions on the same day with client values 2 and 3.5 produce one point
        // of 5.5. An unexecuted action with only an expert value contributes nothing.
        date = map.get(value.getUserAction().getId());
        if ( innerResultMap.containsKey(date)) {
          GraphData graphData = innerResultMap.get(date);
          if (value.getClientValue() != null) {
            graphData.setValue(graphData.getValue() + value.getClientValue().floatValue());
          } else {
            if (value.getUserAction().getExecuted() && value.getExpertValue() != null) {
              graphData.setValue(graphData.getValue() + value.getExpertValue().floatValue());
            }
          }
        } else {
          GraphData graphData = null;
          if (value.getClientValue() != null) {
            graphData = new GraphData(map.get(value.getUserAction().getId()), value.getClientValue().floatValue());
          } else {
            if (value.getUserAction().getExecuted() && value.getExpertValue() != null) {
              graphData = new GraphData(map.get(value.getUserAction().getId()), value.getExpertValue().floatValue());
            }
          }
          if (graphData != null) {
            innerResultMap.put(date, graphData);
          }
        }
      }
    }

    List<GraphData> resultList = new ArrayList<>();
    resultList.addAll(innerResultMap.values());
    DataUtils.sortByDate(resultList);
    result.add(resultList);
    return result;
  }
}
