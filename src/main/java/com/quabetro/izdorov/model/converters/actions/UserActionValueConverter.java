/*
 * Converts action parameter values between transfer objects and UserActionValueE entities. On the
 * way in, each value is tied to its stored parameter and to its parent user action, and one
 * unknown parameter makes the whole list null. On the way out, the value sent depends on whether
 * the current user has an expert.
 */
package com.quabetro.izdorov.model.converters.actions;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.dto.action.ActionParameterValueTO;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryParameterE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionValueE;
import com.quabetro.izdorov.persistence.dao.actions.ActionCategoryParameterEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserActionValueConverter {

    /**
     * All or nothing: the first item whose parameter is not found turns the result into null and
     * stops the loop. Example: if the second of three values has an unknown id, the result is
     * null, not a list of one. An empty input gives an empty list.
     */
    public static List<UserActionValueE> getUserActionValueList(List<ActionParameterValueTO> fromList, UserActionE parent) throws SQLException {
        List<UserActionValueE> result = new ArrayList<>();
        for (ActionParameterValueTO from: fromList) {
            UserActionValueE item = getUserActionValue(from, parent);
            if (item == null) {
                result = null;
                break;
            }
            result.add(item);
        }
        return result;
    }

    public static UserActionValueE getUserActionValue(ActionParameterValueTO from, UserActionE parent) throws SQLException {
        UserActionValueE result = new UserActionValueE();
        result.setClientValue(from.getValue());
        result.setExpertValue(from.getExpertValue());
        // A null lookup discards the partly filled object, and null is returned instead.
        ActionCategoryParameterE ap = findParameterById(from.getParameterId());
        if (ap == null) {
            result = null;
        } else {
            result.setActionParameter(ap);
            result.setUserAction(parent);
        }
        return result;
    }

    public static ActionCategoryParameterE findParameterById(Long id) throws SQLException  {
        ActionCategoryParameterE result = null;
        result = ActionCategoryParameterEDao.getParameterByParameterId(id);
        return result;
    }

    /**
     * Null entries are skipped, and an empty outcome is returned as null rather than an empty
     * list, so an empty input collection also gives null.
     */
    public static List<ActionParameterValueTO> getTOList(Collection<UserActionValueE> fromList) {
        List<ActionParameterValueTO> result = new ArrayList<>();
        for (UserActionValueE from: fromList) {
            ActionParameterValueTO to = getTO(from);
            if (to != null) {
                result.add(to);
            }
        }
        if (result.size() == 0) {
            result = null;
        }
        return result;
    }

    public static ActionParameterValueTO getTO(UserActionValueE from)  {
        ActionParameterValueTO result = new ActionParameterValueTO();
        result.setParameterId(from.getActionParameter().getParameterID());

        // With an expert, only the client value is sent, even when it is null. Without one, the
        // client value is preferred and the expert value is used only when the client value is
        // null. Example: client null and expert 5 give null with an expert and 5 without.
        if (HPModel.getInstance().isHaveExpert()) {
            result.setValue(from.getClientValue());
        }
        else {
            if (from.getClientValue() != null) {
                result.setValue(from.getClientValue());
            }
            else {
                result.setValue(from.getExpertValue());
            }
        }
        return result;
    }

}
