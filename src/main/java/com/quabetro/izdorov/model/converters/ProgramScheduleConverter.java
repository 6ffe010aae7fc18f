/*
 * Converts schedules between transfer objects and ProgramScheduleE entities in both directions.
 * Creating an entity marks it as synced, attaches the given task type and the user found by the
 * model's current user id, and packs week days into one long through WeekDay. The reverse path
 * unpacks the week days and converts the dates with DateUtil.initDateEx.
 */
package com.quabetro.izdorov.model.converters;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.dto.ScheduleTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.enums.WeekDay;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ProgramScheduleConverter {

    /**
     * Returns null instead of a partial list as soon as one item converts to null; an empty input
     * gives an empty list.
     */
    public static List<ProgramScheduleE> getProgramScheduleList(List<ScheduleTO> fromList, TaskType type) throws SQLException {
        List<ProgramScheduleE> result = new ArrayList<>();
        for (ScheduleTO from: fromList) {
            ProgramScheduleE item = getSchedule(from, type);
            if (item == null) {
                result = null;
                break;
            }
            result.add(item);
        }
        return result;
    }

    public static ProgramScheduleE getSchedule(ScheduleTO from, TaskType type) throws SQLException {
        ProgramScheduleE result = new ProgramScheduleE();
        result.setScheduleID(from.getId());
        result.setType(from.getScheduleType());
        if (from.getWeekDays() != null) {
            // Week days are stored as a single long built by WeekDay; a null list leaves the field
            // unset rather than zero.
            result.setWeekdays(WeekDay.convertFromListToLong(from.getWeekDays()));
        }
        result.setTasksType(type);
        result.setSyncStatus(SyncStatus.SYNC);

        // The user is looked up again for every converted schedule, so a list of n schedules makes
        // n lookups.
        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        result.setUser(user);

        if (from.getExecutionInterval() != null) {
            // Optional numbers, the interval here and the termination count below, are copied only
            // when present and widened to long.
            result.setPeriod(from.getExecutionInterval().longValue());
        }

        result.setBeginDate(from.getStartDate());
        result.setEndDate(from.getTerminationDate());

        if (from.getTerminationCount() != null) {
            result.setExecutionCount(from.getTerminationCount().longValue());
        }

        return result;
    }

    /**
     * Only id, type, dates, interval and week days are copied back; task type, user, sync status
     * and execution count are not. The period is narrowed with byteValue, so it round-trips only
     * within -128..127; for example 200 comes back as -56.
     */
    public static ScheduleTO getScheduleTO(ProgramScheduleE from) {
        ScheduleTO result = new ScheduleTO();
        result.setId(from.getScheduleID());
        result.setScheduleType(from.getType());
        result.setStartDate(DateUtil.initDateEx(from.getBeginDate()));
        if (from.getPeriod() != null) {
            result.setExecutionInterval(from.getPeriod().byteValue());
        }
        if (from.getWeekdays() != null) {
            result.setWeekDays(WeekDay.convertFromLongToList(from.getWeekdays()));
        }
        result.setTerminationDate(DateUtil.initDateEx(from.getEndDate()));
        return  result;
    }

}
