/*
 * Stores, queries and generates the current user's medication-intake entries through ORMLite DAOs
 * from GenericDao. Most queries filter on the user id held by the HPModel singleton.
 * mergeCollection upserts incoming entries by schedule, date and dayTime, hard-deletes other rows
 * of the user in the range, and then fills schedules with ghost copies via
 * createGhostEntryForSchedule and createNewMedicamentEntry. The periodic add methods save a new
 * ProgramScheduleE first and then create one copy per matching day. Other methods soft-delete or
 * set sync status, or sum amounts per day for charts.
 */
package com.quabetro.izdorov.persistence.dao.medicaments;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.ext.chart.DataUtils;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryLiteE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.model.enums.MedicamentEntryUpdateType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.enums.WeekDay;
import com.quabetro.izdorov.model.other.BarGraphData;
import com.quabetro.izdorov.model.other.othertest.GraphData;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.sync.job.post.medicaments.PostUpdateMedicamentEntryListJob;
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
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * CRUD для записей о приеме лекарств
 */
public class MedicamentEntryEDao extends GenericDao {

    /**
     * Слияние коллекции разобранных записей лекарств за день "data" с записями в БД
     */
    public static void mergeCollection(final Collection<MedicamentEntryE> data, final List<ProgramScheduleE> newScheduleList, final Date dateFrom, final Date dateTo) throws SQLException {
        // A null collection does nothing at all: no upsert, no deletion of stale rows and no ghost
        // creation.
        if (data != null) {
            final Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();
            // Upserts, deletions and ghost creation run in one transaction, so a failure in any
            // step rolls back the whole merge.
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    List<MedicamentEntryE> usedItems = new ArrayList<MedicamentEntryE>();
                    for (MedicamentEntryE  item: data) {
                        // merge returns either the stored row it updated or the newly created
                        // item, so every element of usedItems refers to a row that is now in the
                        // table.
                        MedicamentEntryE mergedItem = merge(item);
                        usedItems.add(mergedItem);
                    }

                    // Выборка записей, которые надо удалить
                    QueryBuilder<MedicamentEntryE, Long> builder = dao.queryBuilder();
                    // These ids mark the rows to keep; any other row of this user whose date is in
                    // the range is deleted below.
                    List<Long> usedItemFields = getFieldIdList(usedItems);

                    // Unlike the getter queries, the range here uses dateFrom and dateTo as
                    // passed, without DateUtil.initDate, and it ignores deleteFlag and isGhost, so
                    // soft-deleted and ghost rows in the range are also removed if they were not
                    // merged.
                    builder.where()
                           .eq("user", HPModel.getInstance().getUserId())
                           .and()
                           .between("date", dateFrom, dateTo)
                           .and()
                           .notIn("id", usedItemFields);

                    PreparedQuery<MedicamentEntryE> preparedQuery = builder.prepare();
                    List<MedicamentEntryE> result = dao.query(preparedQuery);

                    //Удаление записей, которые не встретились в списке элементов data
                    for (MedicamentEntryE item : result) {
                        // This is a physical row delete through delete(), not the soft delete done
                        // by markAsDeleted, so nothing is left to sync for these rows.
                        delete(item);
                    }

                    //Создаю недостающие фантомные элементы
                    if (!dateFrom.equals(dateTo)) {
                        createGhostMedicamentEntries(newScheduleList);
                    }

                    return null;
                }
            });
        }
    }

    /**
     * Слияние коллекции разобранных записей лекарств за день "data" с записями в БД
     */
    public static void mergeCollection(final Collection<MedicamentEntryE> data, final List<ProgramScheduleE> newScheduleList, final Date date) throws SQLException {
        // With from equal to to, the between clause covers a single instant, and the
        // ghost-creation step in the range overload is skipped.
        mergeCollection(data, newScheduleList, date, date);
    }

    /**
     * Ищет в БД соответствующую по бизнес-ключу запись и возвращает результат слияния.
     * Если таковая не находится, то возвращает item
     * @param item - изменяемая запись
     * @return обновленная в БД запись либо параметр item
     */
    private static MedicamentEntryE merge(MedicamentEntryE item) throws SQLException {
        Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();
        // The business key is the schedule's scheduleID plus date and dayTime, so
        // item.getSchedule() must not be null; a match updates that row instead of adding a
        // duplicate.
        MedicamentEntryE existingItem = findByScheduleAndDateAndDayTime(item.getSchedule().getScheduleID(), item.getDate(), item.getDayTime());

        // findByScheduleAndDateAndDayTime returns null when nothing matches, which sends the item
        // to the create branch.
        if (existingItem != null) {
            existingItem.update(item);
            // existingItem keeps its own id, so the DAO update overwrites the stored row with the
            // values applied from item.
            dao.update(existingItem);
        } else {
            existingItem = item;
            // The incoming object itself is inserted and returned, so the caller collects it for
            // the keep-list of ids.
            dao.create(existingItem);
        }

        return existingItem;
    }

    /**
     * Выбирает все записи о приеме лекарств по параметрам
     * @param date - дата фильтрации
     * @param deleteFlag - Флаг удаления записи
     * @param isGhost - Флаг фантомной записи
     * @return - возвращает список записей, получаемых по условиям
     * @throws SQLException
     */
    public static List<MedicamentEntryE> getAllMedicamentEntries(Date date, boolean deleteFlag, boolean isGhost) throws SQLException {

        Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();

        QueryBuilder<MedicamentEntryE, Long> builder = dao.queryBuilder();

        // The date is normalised by DateUtil.initDate, as the creating methods here also do for
        // the dates they store, so exact equality can match the stored day.
        Date convertedDate = DateUtil.initDate(date);

        // All four conditions must hold; entries of other users, other days, or with the other
        // flag values are excluded.
        builder.where()
                .eq("date", convertedDate)
                .and()
                .eq("deleteFlag", deleteFlag)
                .and()
                .eq("isGhost", isGhost)
                .and()
                .eq("user", HPModel.getInstance().getUserId());

        PreparedQuery<MedicamentEntryE> preparedQuery = builder.prepare();
        List<MedicamentEntryE> result = dao.query(preparedQuery);
        return result;
    }

    /**
     * Выбирает записи о приеме лекарств в определенное время суток
     * @param date - дата
     * @param dayTime - время суток
     * @param dao - дао-объект таблицы
     * @param userId - идентификатор пользователя
     * @param isExecute - признак принятия лекарства
     * @throws SQLException
     */
    public static List<MedicamentEntryE> getMedicamentEntriesInDayTime(Date date, DayTime dayTime, Dao<MedicamentEntryE, Long> dao, Long userId, boolean isExecute) throws SQLException {

        // The DAO and the user id come from the caller instead of GenericDao and HPModel, and
        // isGhost is not filtered, so ghost entries are returned together with regular ones.
        QueryBuilder<MedicamentEntryE, Long> builder = dao.queryBuilder();
        Date convertedDate = DateUtil.initDate(date);


        // deleteFlag is fixed to false, so soft-deleted entries never appear; isExecute selects
        // either taken or not-yet-taken entries.
        builder.where()
                .eq("date", convertedDate)
                .and()
                .eq("user", userId)
                .and()
                .eq("dayTime", dayTime)
                .and()
                .eq("deleteFlag", false)
                .and()
                .eq("executed", isExecute);

        PreparedQuery<MedicamentEntryE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    /**
     * Выбирает все записи о приеме лекарств по параметрам
     * @param from - дата фильтрации, с
     * @param to - дата фильтрации, по
     * @param deleteFlag - Флаг удаления записи
     * @param isGhost - Флаг фантомной записи
     * @return - возвращает список записей, получаемых по условиям
     * @throws SQLException
     */
    public static List<MedicamentEntryE> getAllMedicamentEntries(Date from, Date to, boolean deleteFlag, boolean isGhost) throws SQLException {

        Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();

        QueryBuilder<MedicamentEntryE, Long> builder = dao.queryBuilder();

        Date convertedFromDate = DateUtil.initDate(from);
        Date convertedToDate = DateUtil.initDate(to);

        // SQL BETWEEN is inclusive, so entries on both the from and the to day are returned.
        builder.where()
                .eq("user", HPModel.getInstance().getUserId())
                .and()
                .between("date", convertedFromDate, convertedToDate)
                .and()
                .eq("deleteFlag", deleteFlag)
                .and()
                .eq("isGhost", isGhost);

        PreparedQuery<MedicamentEntryE> preparedQuery = builder.prepare();
        List<MedicamentEntryE> result = dao.query(preparedQuery);
        return result;
    }

    /**
     * Same filter as getAllMedicamentEntries over a range, but it reads the lite entity and orders
     * the rows by date ascending.
     */
    public static List<MedicamentEntryLiteE> getAllMedicamentEntriesLite(Date from, Date to, boolean deleteFlag, boolean isGhost) throws SQLException {

        Dao<MedicamentEntryLiteE, Long> dao = getMedicamentEntryLiteDao();

        QueryBuilder<MedicamentEntryLiteE, Long> builder = dao.queryBuilder();

        Date convertedFromDate = DateUtil.initDate(from);
        Date convertedToDate = DateUtil.initDate(to);

        // orderBy is set on the builder before where() so the prepared query carries both the
        // filter and the ascending date order.
        builder.orderBy("date", true).where()
                .eq("user", HPModel.getInstance().getUserId())
                .and()
                .between("date", convertedFromDate, convertedToDate)
                .and()
                .eq("deleteFlag", deleteFlag)
                .and()
                .eq("isGhost", isGhost);

        PreparedQuery<MedicamentEntryLiteE> preparedQuery = builder.prepare();
        List<MedicamentEntryLiteE> result = dao.query(preparedQuery);
        return result;
    }

    /**
     * Returns a list holding exactly one series: the executed, non-deleted, non-ghost entries of
     * one medicament in one unit, with their amounts summed per date.
     */
    public static List<List<GraphData>> getGraphData(Date from, Date to, MedicamentLocE medicamentLoc, MedicamentUnitE unit) throws SQLException {
        Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();

        QueryBuilder<MedicamentEntryE, Long> builder = dao.queryBuilder();

        Date convertedFromDate = DateUtil.initDate(from);
        Date convertedToDate = DateUtil.initDate(to);

        // The medicament is passed as an object, while the unit is compared by its id; both must
        // be non-null, and unit.getId() is called directly.
        builder.where()
                .eq("user", HPModel.getInstance().getUserId())
                .and()
                .between("date", convertedFromDate, convertedToDate)
                .and()
                .eq("localizedMedicament", medicamentLoc)
                .and()
                .eq("medicamentUnit", unit.getId())
                .and()
                .eq("deleteFlag", false)
                .and()
                .eq("executed", true)
                .and()
                .eq("isGhost", false);

        PreparedQuery<MedicamentEntryE> preparedQuery = builder.prepare();
        List<MedicamentEntryE> list = dao.query(preparedQuery);

        List<List<GraphData>> result = new ArrayList<>();

        // Keys are Date objects, which are equal only when their millisecond times match, so
        // entries grouped into one point must carry exactly the same stored date.
        Map<Date, GraphData> map = new HashMap<>();
        Date date;
        GraphData data;
        for (MedicamentEntryE item: list) {
            date = item.getDate();
            // Example: two entries on one day with amounts 1.5 and 0.5 give one point with value
            // 2.0; a single entry on the next day gives a point with its own amount.
            if (map.containsKey(date)) {
                data = map.get(date);
                data.setValue(data.getValue() + item.getAmount().floatValue()); // Суммирует, если записей несколько
            } else {
                map.put(date, new GraphData(date, item.getAmount().floatValue()));
            }
        }
        List<GraphData> resultList = new ArrayList<>();
        resultList.addAll(map.values());
        // HashMap values come out in no set order, so the points are sorted by date before being
        // returned as the single series.
        DataUtils.sortByDate(resultList);
        result.add(resultList);
        return result;
    }

    /**
     * Unlike getGraphData, both taken and not-taken entries are read, and each day's bar keeps
     * separate totals for the two groups.
     */
    public static List<BarGraphData> getBarGraphData(Date from, Date to, MedicamentLocE medicamentLoc, MedicamentUnitE unit) throws SQLException {
        Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();

        QueryBuilder<MedicamentEntryE, Long> builder = dao.queryBuilder();

        Date convertedFromDate = DateUtil.initDate(from);
        Date convertedToDate = DateUtil.initDate(to);

        builder.where()
                .eq("user", HPModel.getInstance().getUserId())
                .and()
                .between("date", convertedFromDate, convertedToDate)
                .and()
                .eq("localizedMedicament", medicamentLoc)
                .and()
                .eq("medicamentUnit", unit.getId())
                .and()
                .eq("deleteFlag", false)
                .and()
                .eq("isGhost", false);

        PreparedQuery<MedicamentEntryE> preparedQuery = builder.prepare();
        List<MedicamentEntryE> list = dao.query(preparedQuery);

        List<BarGraphData> result = new ArrayList<>();

        // The TreeMap is keyed by epoch milliseconds, so values() returns the bars in ascending
        // date order without a separate sort.
        Map<Long, BarGraphData> map = new TreeMap<>();
        BarGraphData data;
        Long date;
        for (MedicamentEntryE item: list) {
            date = item.getDate().getTime();
            if (map.containsKey(date)) {
                data = map.get(date);
            } else {
                data = new BarGraphData(item.getDate());
            }

            // Example: on one day, amounts 2 taken and 1 not taken give a bar with executed value
            // 2 and unexecuted value 1.
            if (item.getExecuted()) {
                data.addExecutedValue(item.getAmount().floatValue());
            } else {
                data.addUnExecutedValue(item.getAmount().floatValue());
            }

            // Putting back the same object is harmless for existing keys and is what stores a
            // newly created bar.
            map.put(date, data);
        }
        result.addAll(map.values());
        return result;
    }

    /**
     * Обновляет коллекцию экземпляров БД
     * @param data - коллекция для обновления
     * @return список обновленных элементов
     */
    public static List<MedicamentEntryE> refresh(Collection<MedicamentEntryE> data) throws SQLException {
        // Each object is reloaded from the database in place, and the same instances are returned;
        // a null collection yields an empty list.
        Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();
        List<MedicamentEntryE> result = new ArrayList<MedicamentEntryE>();

        if (data != null) {
            for (MedicamentEntryE item : data) {
                dao.refresh(item);
                result.add(item);
            }
            return result;
        }else{
            return result;
        }
    }

    /**
     * Обновление из базы элемента item
     * @param data - обновляемая запись
     */
    public static void refresh(MedicamentEntryE data) throws SQLException {
        Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();
        // Reloads the fields of the given object from its database row, overwriting any unsaved
        // changes in memory.
        dao.refresh(data);
    }

    /**
     * Удаляет запись о приеме лекарства
     * @param item - удаляемая запись о приеме лекарства
     */
    public static void delete(MedicamentEntryE item) throws SQLException {
        Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();
        // A physical delete: the row is gone and no deleteFlag is left for sync, unlike
        // markAsDeleted.
        dao.delete(item);
    }

    /**
     * Создает расписание и записи о приеме лекарств для дня
     * Используется для записей, не привязанных к расписанию лекарств
     */
    public static ProgramScheduleE addNonPeriodicMedicamentEntryListForDay(List<MedicamentEntryE> items) throws SQLException {
        // The user entity is looked up by the internal user id kept in HPModel, and it is attached
        // to both the schedule and every entry.
        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());

        ProgramScheduleE schedule = new ProgramScheduleE();
        // items must not be empty, since the first entry's date becomes the begin date; no type,
        // end date or period is set, and createGhostEntryForSchedule returns early for a schedule
        // with a null type.
        schedule.setBeginDate(items.get(0).getDate());
        schedule.setTasksType(TaskType.kTaskTypeMedication);
        schedule.setUser(user);
        // The schedule is saved before the entries so that each entry can reference it.
        ProgramScheduleEDao.add(schedule);

        for (MedicamentEntryE item: items) {
            // Each item is saved as it is, as one row for its own date; no copies are made for
            // other days.
            addNonPeriodicMedicamentEntry(item, schedule, user);
        }

        return schedule;
    }

    /**
     * Создает запись о приеме одного лекарства из списка лекарств за день,не привязанных к расписанию лекарств
     */
    public static void addNonPeriodicMedicamentEntry(MedicamentEntryE item, ProgramScheduleE schedule, UserE user) throws SQLException {
        Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();
        // NOT_SYNC queues the entry for upload, and isGhost false marks it as a real entry rather
        // than a generated one.
        item.setSyncStatus(SyncStatus.NOT_SYNC);
        item.setUser(user);
        item.setIsGhost(false);
        item.setSchedule(schedule);
        dao.create(item);
    }

    /**
     * Добавляет список периодических записей, созданных пользователем или экспертом.
     * @param itemsToCopy - значение, которое необходимо скопировать
     * @param dateFrom - дата, с которой начинается расписание
     * @param dateTo - дата, с которой заканчивается расписание
     * @param period - период в (в диапазоне [1..n])
     */
    public static ProgramScheduleE addPeriodicDailyMedicamentEntriesForDay(List<MedicamentEntryE> itemsToCopy, Date dateFrom, Date dateTo, Long period) throws SQLException {
        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());

        // Both bounds are normalised once, so the day loop in addPeriodicDailyMedicamentEntries
        // can stop on an exact equals with to.
        Date from = DateUtil.initDate(dateFrom);
        Date to = DateUtil.initDate(dateTo);

        ProgramScheduleE schedule = new ProgramScheduleE();
        schedule.setBeginDate(from);
        schedule.setEndDate(to);
        schedule.setPeriod(period);
        schedule.setUser(user);
        schedule.setTasksType(TaskType.kTaskTypeMedication);
        schedule.setType(ScheduleType.DAILY);
        // The schedule is stored first so the copies created next can reference it.
        ProgramScheduleEDao.add(schedule);

        List<MedicamentEntryE> scheduleItems = new ArrayList<>();

        for (MedicamentEntryE item: itemsToCopy) {
            // Each template gets its own run of copies over the whole range, all tied to the same
            // schedule.
            scheduleItems.addAll(addPeriodicDailyMedicamentEntries(item, from, to, user, schedule, period));
        }

        return schedule;
    }


    /**
     * Добавляет периодические записи, созданные пользователем или экспертом.
     * @param itemToCopy - значение, которое необходимо скопировать
     * @param from - дата, с которой начинается расписание
     * @param to - дата, с которой заканчивается расписание
     * @param period - период в (в диапазоне [1..n])
     */
    public static List<MedicamentEntryE> addPeriodicDailyMedicamentEntries(MedicamentEntryE itemToCopy, Date from, Date to, UserE user, ProgramScheduleE schedule, Long period) throws SQLException {
        boolean checkFirstDate = false;
        List<MedicamentEntryE> medicamentEntryList = new ArrayList<>();

        // The template itself is changed in memory but never saved here; only the dated copies
        // made from it are written.
        itemToCopy.setExecuted(false);
        itemToCopy.setUser(user);
        itemToCopy.setReflectionType(ReflectionType.Expert);
        itemToCopy.setDeleteFlag(false);
        itemToCopy.setSyncStatus(SyncStatus.NOT_SYNC);
        itemToCopy.setSchedule(schedule);
        itemToCopy.setIsGhost(false);

        DateUtil.initDate(new Date());
        int i = 0;
        Date tempDate = DateUtil.initDate(from);
        boolean stopFlag;
        do {
            // For period p of at least 1 this is i % p == 0, so copies fall on days 0, p, 2p and
            // so on from from; with p = 3 over eight days, i = 0, 3, 6 match. A period of 0 makes
            // the long modulo throw ArithmeticException.
            if ((i + period) % period == 0) {
                medicamentEntryList.add(createNewMedicamentEntry(itemToCopy, tempDate, false));
                if (!checkFirstDate) {
                    // Only the first generated date is stored as HPModel's current date, which the
                    // checkFirstDate flag enforces.
                    HPModel.getInstance().setCurrentDate(tempDate);
                    checkFirstDate = true;
                }
            }

            // The stop test runs before the date advances, so the to day itself is still handled;
            // from must not be after to, since the loop ends only when tempDate equals to exactly.
            stopFlag = tempDate.equals(to);

            tempDate = DateUtil.addDays(tempDate, 1);
            i++;
        } while (!stopFlag);

        return medicamentEntryList;
    }

    /**
     * Добавляет список периодических еженедельных записей, созданных пользователем или экспертом.
     * @param itemsToCopy - значение, которое необходимо скопировать
     * @param dateFrom - дата, с которой начинается расписание
     * @param dateTo - дата, с которой заканчивается расписание
     * @param weekDays - битовое хранение дней недели
     */
    public static ProgramScheduleE addPeriodicWeeklyMedicamentEntriesForDay(List<MedicamentEntryE> itemsToCopy, Date dateFrom, Date dateTo, Long weekDays) throws SQLException {
        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());

        Date from = DateUtil.initDate(dateFrom);
        Date to = DateUtil.initDate(dateTo);

        ProgramScheduleE schedule = new ProgramScheduleE();
        schedule.setBeginDate(from);
        schedule.setEndDate(to);
        schedule.setWeekdays(weekDays);
        schedule.setUser(user);
        schedule.setTasksType(TaskType.kTaskTypeMedication);
        schedule.setType(ScheduleType.WEEKLY);
        // Weekly schedules are saved with period 1, and day selection comes from the weekDays
        // bitmask instead.
        schedule.setPeriod(1L);
        ProgramScheduleEDao.add(schedule);

        List<MedicamentEntryE> scheduleItems = new ArrayList<>();

        for (MedicamentEntryE item: itemsToCopy) {
            // Every template is copied onto the same selected weekdays under the one new schedule.
            scheduleItems.addAll(addPeriodicWeeklyMedicamentEntries(item, from, to, user, schedule, weekDays));
        }

        return schedule;
    }

    /**
     * Добавляет еженедельные записи, созданные пользователем или экспертом.
     * @param itemToCopy - значение, которое необходимо скопировать
     * @param from - дата, с которой начинается расписание
     * @param to - дата, с которой заканчивается расписание
     * @param weekDays - битовое хранение дней недели
     */
    public static List<MedicamentEntryE> addPeriodicWeeklyMedicamentEntries(MedicamentEntryE itemToCopy, Date from, Date to, UserE user, ProgramScheduleE schedule, Long weekDays) throws SQLException {
        boolean checkFirstDate = false;
        List<MedicamentEntryE> medicamentEntryList = new ArrayList<>();

        itemToCopy.setExecuted(false);
        itemToCopy.setUser(user);
        itemToCopy.setReflectionType(ReflectionType.Expert);
        itemToCopy.setDeleteFlag(false);
        itemToCopy.setSyncStatus(SyncStatus.NOT_SYNC);
        itemToCopy.setSchedule(schedule);
        itemToCopy.setIsGhost(false);

        DateUtil.initDate(new Date());
        Date tempDate = DateUtil.initDate(from);
        // The bitmask becomes a set of WeekDay values that is checked once per day in the loop.
        Set<WeekDay> weekDaySet = WeekDay.convertFromLongToSet(weekDays);
        boolean stopFlag;
        do {
            // Only days whose weekday is in the set get a copy; the rest of the range is skipped.
            if (DateUtil.checkIfDateInWeekDaySet(tempDate, weekDaySet)) {
                medicamentEntryList.add(createNewMedicamentEntry(itemToCopy, tempDate, false));
                if (!checkFirstDate) {
                    HPModel.getInstance().setCurrentDate(tempDate);
                    checkFirstDate = true;
                }
            }

            // As in the daily variant, to is included and must be reachable from from by whole-day
            // steps.
            stopFlag = tempDate.equals(to);

            tempDate = DateUtil.addDays(tempDate, 1);
        } while (!stopFlag);

        return medicamentEntryList;
    }

    /**
     * Удаление периодических записей, начиная с указанной даты.
     *
     * @param item             - запись
     * @param dateFrom         - дата, с которой начинаем удаление записей
     * @param considerDayTime - учитывать время дня
     */
    public static void deletePeriodicMedicamentEntries(final MedicamentEntryE item, final Date dateFrom, final boolean considerDayTime) throws SQLException {
        final Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();

        Log.i("QUABETRO", "delete periodic user actions");
        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                QueryBuilder<MedicamentEntryE, Long> builder = dao.queryBuilder();

                // The start date is normalised so the inclusive ge comparison matches the day
                // stored on entries.
                Date from = DateUtil.initDate(dateFrom);

                // With considerDayTime only entries at the item's dayTime are affected; otherwise
                // every entry of the schedule from the date on is marked.
                if (considerDayTime) {
                    builder.where()
                            .eq("schedule", item.getSchedule().getId())
                            .and()
                            .eq("dayTime", item.getDayTime())
                            .and()
                            .ge("date", from)
                            .and()
                            .eq("user", HPModel.getInstance().getUserId());
                } else {
                    builder.where()
                            .eq("schedule", item.getSchedule().getId())
                            .and()
                            .ge("date", from)
                            .and()
                            .eq("user", HPModel.getInstance().getUserId());
                }

                PreparedQuery<MedicamentEntryE> preparedQuery = builder.prepare();

                List<MedicamentEntryE> result = dao.query(preparedQuery);
                // Each row is soft-deleted: deleteFlag is set and sync status reset, so the
                // deletion can reach the server later while the row stays.
                if (result != null && result.size() > 0) {
                    for (MedicamentEntryE item : result) {
                        markAsDeleted(item);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Перезапись периодических записей, начиная с указанной даты.
     *
     * @param medicamentEntry - запись
     * @param dateFrom        - дата, с которой начинаем обновление записей
     * @param updateType      - тип обновления
     */
    public static void updatePeriodicMedicamentEntries(final MedicamentEntryE medicamentEntry, final Date dateFrom, final MedicamentEntryUpdateType updateType) throws SQLException {
        final Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();

        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                QueryBuilder<MedicamentEntryE, Long> builder = dao.queryBuilder();

                Date from = DateUtil.initDate(dateFrom);

                // The entry's schedule is reloaded before its id is used in the filter.
                ProgramScheduleEDao.refreshWithoutSubcollections(medicamentEntry.getSchedule());

                // Only entries of the same schedule and dayTime from the start date on are
                // rewritten; earlier days keep their values.
                builder.where()
                        .eq("schedule", medicamentEntry.getSchedule().getId())
                        .and()
                        .eq("dayTime", medicamentEntry.getDayTime())
                        .and()
                        .ge("date", from)
                        .and()
                        .eq("user", HPModel.getInstance().getUserId());

                PreparedQuery<MedicamentEntryE> preparedQuery = builder.prepare();

                List<MedicamentEntryE> result = dao.query(preparedQuery);
                if (result != null && result.size() > 0) {
                    for (MedicamentEntryE item : result) {
                        Date tempDate = item.getDate();
                        item.setDate(tempDate);
                        // Exactly one field is copied per update type; the default case changes no
                        // field, yet the row is still saved as NOT_SYNC below.
                        switch (updateType) {
                            case UNIT:
                                item.setMedicamentUnit(medicamentEntry.getMedicamentUnit());
                                break;
                            case AMOUNT:
                                item.setAmount(medicamentEntry.getAmount());
                                break;
                            case CLARIFICATON:
                                item.setExpertComment(medicamentEntry.getExpertComment());
                                break;
                            case TIME_OF_DAY:
                                item.setTakeType(medicamentEntry.getTakeType());
                                break;
                            default:
                                break;
                        }

                        // Passing false marks each rewritten entry NOT_SYNC so it is included in
                        // the next upload.
                        update(item, false);
                    }
                    // The upload job is queued once per call, at high priority, and only when at
                    // least one entry matched the filter.
                    SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
                }
                return null;
            }
        });
    }

    /**
     * Создает фантомные элементы для всех типов расписаний
     * @param scheduleList - список расписаний
     */
    private static void createGhostMedicamentEntries(final List<ProgramScheduleE> scheduleList) throws SQLException {
        // The ghost rows for all schedules in the list are written in one transaction.
        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (ProgramScheduleE item: scheduleList) {
                    createGhostEntryForSchedule(item);
                }
                return null;
            }
        });
    }

    /**
     * Выбирает список записей, относящихся к указанному расписанию
     * @param schedule расписание, к которому привязан список записей
     * @return список записей о приеме лекарств, относящихся к расписанию
     */
    public static List<MedicamentEntryE> getMedicamentEntryListByScheduleAndUser(final ProgramScheduleE schedule) throws SQLException {
        final Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();
        QueryBuilder<MedicamentEntryE, Long> builder = dao.queryBuilder();
        // No deleteFlag or isGhost filter: soft-deleted and ghost entries of the schedule are
        // returned as well.
        builder.where()
                .eq("schedule", schedule.getId())
                .and()
                .eq("user", HPModel.getInstance().getUserId());

        PreparedQuery<MedicamentEntryE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    /**
     * Создает фантомные элементы для ежедневного или еженедельного расписания
     * @param schedule - расписание
     */
    private static void createGhostEntryForSchedule(ProgramScheduleE schedule) throws SQLException {

        // Existing entries supply both the template and the dates that already have an entry.
        final List<MedicamentEntryE> medicamentList = getMedicamentEntryListByScheduleAndUser(schedule);

        // With no entry to copy or no schedule type there is nothing to generate, so the method
        // returns without changes.
        if (medicamentList == null || medicamentList.size() == 0 || schedule.getType() == null) {
            return;
        }

        Long weekDays = schedule.getWeekdays();
        // A missing period counts as every day.
        int period = 1;
        if (schedule.getPeriod() != null) {
            period = schedule.getPeriod().intValue();
        }

        Date from = schedule.getBeginDate();
        Date to = schedule.getEndDate();

        // A schedule whose begin date is after its end date is logged and skipped, because the day
        // loop would never land on the end date.
        if (from != null && to != null && from.after(to)) {
            Log.i("MedicamentEntryEDao", "Schedule id = " + schedule.getScheduleID());
            Log.i("MedicamentEntryEDao", "from = " + from);
            Log.i("MedicamentEntryEDao", "to = " + to);
            return;
        }

        // The execution count is used only when the schedule has no end date; then it bounds how
        // many matching days are walked.
        int executionCount = 0;
        if (schedule.getExecutionCount() != null) {
            executionCount = schedule.getExecutionCount().intValue();
        }

        int i = 0;
        int terminationCount = 0;
        Date tempDate = DateUtil.initDate(from);
        Set<WeekDay> weekDaySet = WeekDay.convertFromLongToSet(weekDays);
        boolean stopFlag;

        // Any date already holding an entry of this schedule, of any dayTime and including deleted
        // ones, gets no ghost; matching relies on equal millisecond values.
        Set<Date> updatedDates = new HashSet<>();
        for (MedicamentEntryE recievedMedicamentEntry: medicamentList) {
            updatedDates.add(recievedMedicamentEntry.getDate());
        }

        // The first entry is the template; the flags set on it are not saved, but each copy
        // inherits them, so every ghost is NOT_SYNC, not deleted and marked as a ghost.
        MedicamentEntryE item = medicamentList.get(0);

        item.setSyncStatus(SyncStatus.NOT_SYNC);
        item.setDeleteFlag(Boolean.FALSE);
        item.setIsGhost(true);
        item.setUser(schedule.getUser());

        do {
            // Weekly schedules match on weekday membership and daily ones on every period-th day
            // from the begin date, the same rules the add methods use.
            if ((ScheduleType.WEEKLY == schedule.getType() && DateUtil.checkIfDateInWeekDaySet(tempDate, weekDaySet)) ||
                    (ScheduleType.DAILY == schedule.getType() && (i + period) % period == 0)) {
                if (!updatedDates.contains(tempDate)) {
                    createNewMedicamentEntry(item, tempDate, false);
                }
                // Matching days are counted even when a copy was skipped because the date already
                // had an entry.
                terminationCount = terminationCount + 1;
            }

            if (to != null) {
                stopFlag = tempDate.equals(to);
            } else {
                // Example: daily, period 2, no end date, execution count 3: days 0, 2 and 4 match,
                // so the loop stops on day 4 and that becomes the end date. A count of 0 stops
                // after the first day.
                stopFlag = terminationCount >= executionCount;
                if (stopFlag) {
                    schedule.setEndDate(tempDate);
                    // The computed end date is written back, so the schedule has an end date after
                    // this walk.
                    ProgramScheduleEDao.update(schedule, true);
                }
            }

            tempDate = DateUtil.addDays(tempDate, 1);
            i++;
        } while (!stopFlag);
    }

    /**
     * Создает копию записи с указанной датой
     * @param entryToCopy - шаблон записи
     * @param date - дата новой записи
     * @param executed - признак принятия лекарства
     */
    private static MedicamentEntryE createNewMedicamentEntry(MedicamentEntryE entryToCopy, Date date, boolean executed) throws SQLException {
        Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();

        MedicamentEntryE newEntry = new MedicamentEntryE();
        // The new entity takes the template's values, then gets its own executed flag, date and
        // sort index before insert.
        newEntry.update(entryToCopy);
        newEntry.setExecuted(executed);
        newEntry.setDate(date);
        // The copy goes after every entry of that day: with indices 3 and 7 stored, it gets 8;
        // with none, getMaxSortIndex returns 1, so it gets 2.
        newEntry.setSortIndex((long) (getMaxSortIndex(date) + 1));
        dao.create(newEntry);
        return newEntry;
    }

    /**
     * Обновляет запись о приеме лекарства
     * @param item - обновляемая запись о приеме лекарства
     * @param isSync - синхронизирована ли запись с сервером
     */
    public static void update(MedicamentEntryE item, boolean isSync) throws SQLException {
        Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();
        // The flag picks the status: true for a change that came from the server, false for a
        // local change that still has to be uploaded.
        if (isSync) {
            item.setSyncStatus(SyncStatus.SYNC);
        } else {
            item.setSyncStatus(SyncStatus.NOT_SYNC);
        }
        dao.update(item);
    }

    /**
     * Помечает запись о приеме лекарства как удаленную (для дальнейшей синхронизации с сервером)
     * @param item - удаляемая запись о приеме лекарства
     */
    public static void markAsDeleted(MedicamentEntryE item) throws SQLException {
        Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();
        // The row is kept with deleteFlag set and NOT_SYNC, so the deletion can be uploaded before
        // the row is removed.
        item.setSyncStatus(SyncStatus.NOT_SYNC);
        item.setDeleteFlag(true);
        dao.update(item);
    }

    /**
     * Помечает запись о приеме лекарства как синхронизированную
     * @param item - помечаемая запись о приеме лекарства
     */
    public static void markAsSync(MedicamentEntryE item) throws SQLException {
        Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();
        // Sets SYNC and saves, so the entry is no longer picked up as unsynchronised.
        item.setSyncStatus(SyncStatus.SYNC);
        dao.update(item);
    }

    /**
     * Помечает запись о приеме лекарства как находящуюся в статусе SyncStatus.IN_PROGRESS
     * @param entry - помечаемая запись о приеме лекарства
     */
    public static void markAsInProgress(MedicamentEntryE entry) throws SQLException {
        Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();
        // IN_PROGRESS marks an entry whose upload has started.
        entry.setSyncStatus(SyncStatus.IN_PROGRESS);
        dao.update(entry);
    }

    /**
     * Scans every entry of the user on that exact date, including deleted and ghost ones, and
     * returns the largest sort index, or 1 when there are none or all are below 1.
     */
    public static int getMaxSortIndex(Date date) throws SQLException {
        Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();
        QueryBuilder<MedicamentEntryE, Long> builder = dao.queryBuilder();
        builder.where()
                .eq("date", date)
                .and()
                .eq("user", HPModel.getInstance().getUserId());

        PreparedQuery<MedicamentEntryE> preparedQuery = builder.prepare();
        List<MedicamentEntryE> entryList = dao.query(preparedQuery);

        int result = 1;

        if (entryList != null) {
            for (MedicamentEntryE item: entryList) {
                // The stored index is a Long, so it is unboxed for the comparison and narrowed to
                // int when it becomes the result.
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
     * Возвращает запись о приеме лекарства по параметрам
     * @param scheduleId - идентификатор расписания приема
     * @param date - дата приема
     * @param dayTime - время суток приема
     */
    public static MedicamentEntryE findByScheduleAndDateAndDayTime(Long scheduleId, Date date, DayTime dayTime) throws SQLException {
        Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();

        // scheduleId is matched against the schedule's scheduleID, and the entry query then uses
        // that schedule's own id, which is what the entry rows reference.
        ProgramScheduleE schedule = ProgramScheduleEDao.getScheduleByScheduleId(scheduleId);
        QueryBuilder<MedicamentEntryE, Long> builder = dao.queryBuilder();
        builder.where()
                .eq("schedule", schedule.getId())
                .and()
                .eq("date", date)
                .and()
                .eq("dayTime", dayTime)
                .and()
                .eq("user", HPModel.getInstance().getUserId());

        PreparedQuery<MedicamentEntryE> preparedQuery = builder.prepare();
        // Returns the first matching row or null; merge relies on the null to choose between
        // update and create.
        return dao.queryForFirst(preparedQuery);
    }

    /**
     * Collects entity ids in list order; rows that have not been saved may add null ids.
     */
    private static List<Long> getFieldIdList(List<MedicamentEntryE> items) {
        List<Long> result = new ArrayList<Long>();

        for (MedicamentEntryE item: items) {
            result.add(item.getId());
        }

        return result;
    }

    /**
     * Поиск всех несинхронизированных записей о приеме лекарств за все время
     */
    public static List<MedicamentEntryE> getAllUnsyncMedicamentEntries() throws SQLException {
        // Delegates to the GenericDao helper, naming the sync-status and user columns of the entry
        // table.
        return getAllUnsyncDataByUser(getMedicamentEntryDao(), "syncStatus", "user");
    }
}
