/*
 * Converts client action items into UserActionE entities and back. The inbound path resolves the
 * schedule, the action and each parameter value against stored data, and throws when a reference
 * cannot be found, so it never returns a partly resolved entity. The outbound path wraps entities
 * into ClientActionItemTO objects and sends only a delete flag for deleted entries.
 */
package com.quabetro.izdorov.model.converters.actions;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.model.dto.client.ClientActionItemTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionValueE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.model.enums.RoleDiscriminators;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.actions.ActionEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserActionConverter {

    /**
     * An exception from any item aborts the whole list, and nothing converted so far is returned.
     */
    public static List<UserActionE> getUserActionList(List<ClientActionItemTO> fromList) throws SQLException, DatabaseException, MetaExpiredException {
        List<UserActionE> result = new ArrayList<>();
        for (ClientActionItemTO from: fromList) {
            result.add(getUserAction(from));
        }
        return result;
    }

    public static UserActionE getUserAction(ClientActionItemTO from) throws SQLException, DatabaseException, MetaExpiredException {
        UserActionE result = new UserActionE();
        result.setClientComment(from.getClientComment());
        result.setExpertComment(from.getExpertComment());
        // The order must not be null; it is read as an int and widened to long.
        result.setSortIndex((long) from.getOrder().intValue());
        result.setSyncStatus(SyncStatusEx.SYNC);

        // Any role other than CLIENT or EXPERT maps to Other; a null role throws
        // NullPointerException at the switch.
        ReflectionType type = ReflectionType.Other;
        RoleDiscriminators role = from.getReflectionType();
        switch (role) {
            case CLIENT:
                type = ReflectionType.Client;
                break;
            case EXPERT:
                type = ReflectionType.Expert;
                break;
            default:
                break;
        }

        result.setReflectionType(type);
        result.setExecuted(from.getExecuted());
        // Entities built from client items always start as not deleted and not ghosts.
        result.setDeleteFlag(false);
        result.setIsGhost(false);
        result.setDate(from.getDate());

        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        result.setUser(user);

        // A missing schedule raises DatabaseException and a missing action raises
        // MetaExpiredException, so callers can tell the two apart by type.
        ProgramScheduleE schedule = findScheduleById(from.getScheduleId());

        if (schedule == null) {
            throw new DatabaseException();
        }

        result.setSchedule(schedule);

        ActionE action = findActionById(from.getActionItemId());
        if (action == null) {
            throw new MetaExpiredException();
        }

        result.setAction(action);

        if (from.getParameterList() != null) {
            // The value converter returns null when any parameter id is unknown, and that becomes
            // a DatabaseException here. The entity is passed in so each value links back to this
            // action.
            List<UserActionValueE> values = UserActionValueConverter.getUserActionValueList(from.getParameterList(), result);
            if (values == null) {
                throw new DatabaseException();
            }
            result.setValues(values);
        }

        return result;
    }

    /**
     * Builds one wrapper item whose action item list holds one converted item per entity, skipping
     * null results; the wrapper's reflection type is set to null.
     */
    public static ClientActionItemTO getTOList(List<UserActionE> fromList) {
        ClientActionItemTO result = new ClientActionItemTO();

        List<ClientActionItemTO> list = new ArrayList<>();
        for (UserActionE from: fromList) {
            ClientActionItemTO item = getTO(from);
            if (item != null) {
                list.add(item);
            }
        }

        result.setReflectionType(null);
        result.setActionItemList(list);

        return result;
    }

    /**
     * The schedule must be set. Deleted entries carry only schedule id, date and delete flag,
     * while comments, executed state and values go out only for live entries. Action id and sort
     * index are not copied.
     */
    public static ClientActionItemTO getTO(UserActionE from) {
        ClientActionItemTO result = new ClientActionItemTO();
        result.setScheduleId(from.getSchedule().getScheduleID());
        result.setReflectionType(null);
        result.setDate(DateUtil.initDateEx(from.getDate()));

        if (from.getDeleteFlag()) {
            result.setDeleteFlag(true);
        } else {
            result.setClientComment(from.getClientComment());
            result.setExpertComment(from.getExpertComment());
            result.setExecuted(from.getExecuted());

            // An empty value collection is treated like null and leaves the parameter list unset.
            if ((from.getValues() != null) && (from.getValues().size() > 0)) {
                result.setParameterList(UserActionValueConverter.getTOList(from.getValues()));
            }
        }

        return result;
    }

    /**
     * A null result from the DAO is what getUserAction treats as a missing schedule.
     */
    private static ProgramScheduleE findScheduleById(Long id) throws SQLException {
        ProgramScheduleE result = null;

        result = ProgramScheduleEDao.getScheduleByScheduleId(id);

        return result;
    }

    /**
     * A null result here is what getUserAction reports as MetaExpiredException.
     */
    private static ActionE findActionById(Long id) throws SQLException {
        ActionE result;
        result = ActionEDao.getByUID(id);
        return result;
    }
}
