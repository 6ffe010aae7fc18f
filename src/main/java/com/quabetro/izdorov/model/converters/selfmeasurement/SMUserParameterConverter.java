/*
 * Converts user parameter transfer objects into user parameter entities and back. Incoming items
 * get the current user, looked up once per list, a sort index that defaults to 0, a cleared delete
 * flag and synced status. They are then linked to a stored parameter found by the definition id.
 * The reverse mapping uses the sync status to decide which fields the transfer object carries.
 */
package com.quabetro.izdorov.model.converters.selfmeasurement;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamDefTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamListTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMParameterEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SMUserParameterConverter {

    public static List<SMUserParameterE> getSMUserParameterList(List<MeasurementParamTO> fromList) throws SQLException, MetaExpiredException {
        List<SMUserParameterE> result =new ArrayList<SMUserParameterE>();
        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        for(MeasurementParamTO from: fromList){
            SMUserParameterE item = getSMUserParameter(from,user);
            result.add(item);
        }
        return result;
    }

    public static SMUserParameterE getSMUserParameter(MeasurementParamTO from, UserE user) throws MetaExpiredException, SQLException {
        SMUserParameterE result = new SMUserParameterE();
        // A null order becomes sort index 0, so such items sort as if ordered 0.
        if (from.getOrder() != null) {
            result.setSortIndex(from.getOrder().longValue());
        } else {
            result.setSortIndex(0L);
        }
        result.setUserParameterId(from.getId());
        result.setIsTarget(from.getTarget());
        result.setMinValue(from.getValue1());
        result.setMaxValue(from.getValue2());
        result.setUser(user);
        // Incoming items are never marked deleted; each conversion clears the flag.
        result.setDeleteFlag(false);

        result.setSyncStatusEx(SyncStatusEx.SYNC);
        // With no definition, or a definition without an id, the parameter stays unset and no
        // lookup is made. An id that is given but not found locally raises MetaExpiredException.
        if (from.getParamDefTO() != null) {
            if (from.getParamDefTO().getId() != null) {
                MeasurementParamDefTO fromSub = from.getParamDefTO();
                SMParameterE parameter = findParameterById(fromSub.getId());
                if (parameter == null) {
                    throw new MetaExpiredException();
                } else {
                    result.setParameter(parameter);
                }
            }
        }
        return result;
    }

    private static SMParameterE findParameterById(Long id) throws SQLException{
        return SMParameterEDao.getSMParameterByUID(id);
    }

    /**
     * Wraps the converted items in a container in input order; an empty input gives an empty list.
     */
    public static MeasurementParamListTO getTOList(List<SMUserParameterE> userParameterList) {
        MeasurementParamListTO to = new MeasurementParamListTO();
        List<MeasurementParamTO> listTO = new ArrayList<MeasurementParamTO>();
        for (SMUserParameterE userParameter: userParameterList){
                listTO.add(getParameterTO(userParameter));
        }
        to.setList(listTO);
        return to;
    }

    private static MeasurementParamTO getParameterTO(SMUserParameterE from) {
        MeasurementParamTO to = new MeasurementParamTO();
        MeasurementParamDefTO defTO = new MeasurementParamDefTO();
        // Items with status NOT_SYNC_NEW get no id; every other status sends the stored user
        // parameter id.
        if (!from.getSyncStatusEx().equals(SyncStatusEx.NOT_SYNC_NEW)) {
            to.setId(from.getUserParameterId());
        }
        // An updated item with the delete flag set is sent with an empty definition and no order.
        // Any other item sends its sort index and parameter id, so its parameter must be non-null.
        // For example, NOT_SYNC_UPDATED with the flag set gives an id and an empty definition,
        // while NOT_SYNC_NEW gives no id but does give an order and parameter id.
        if (from.getSyncStatusEx().equals(SyncStatusEx.NOT_SYNC_UPDATED) && from.getDeleteFlag()) {
            to.setParamDefTO(defTO);
        } else {
            to.setOrder(from.getSortIndex());
            defTO.setId(from.getParameter().getParameterID());
            to.setParamDefTO(defTO);
        }
        return to;
    }
}
