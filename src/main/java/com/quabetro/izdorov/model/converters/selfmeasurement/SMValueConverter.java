/*
 * Converts measurement value transfer objects into value entities and back. Incoming values get
 * the current user, looked up once per list, synced status and a user parameter found by the param
 * id. An unknown id raises MetaExpiredException, and no list is returned. Outgoing values reload
 * their user parameter before its id is read, and carry the value, client comment and date but not
 * the expert comment.
 */
package com.quabetro.izdorov.model.converters.selfmeasurement;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamValueTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMUserParameterEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SMValueConverter {

    public static List<SMValueE> getSMValueList(List<MeasurementParamValueTO> fromList) throws SQLException, MetaExpiredException {
        List<SMValueE> result = new ArrayList<SMValueE>();
        // The user lookup runs even when the input list is empty.
        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        for(MeasurementParamValueTO from: fromList){
            SMValueE item = getSMValue(from,user);
            result.add(item);
        }
        return result;
    }

    public static SMValueE getSMValue(MeasurementParamValueTO from, UserE user) throws SQLException, MetaExpiredException {
        SMValueE result = new SMValueE();
        result.setValue(from.getValue());
        result.setSyncStatus(SyncStatus.SYNC);
        result.setDate(from.getDate());
        result.setClientComment(from.getClientComment());
        result.setExpertComment(from.getExpertComment());
        result.setUser(user);
        // Values link to a user parameter row, not to a parameter definition, so the param id is
        // looked up as a user parameter UID.
        SMUserParameterE param=SMUserParameterEDao.getUserParameterByUID(from.getParamId());
        if(param==null){
            throw new MetaExpiredException();
        }else{
            result.setUserParameter(param);
        }
        return result;
    }

    /**
     * Keeps the input order; the null check keeps null entries out of the result.
     */
    public static List<MeasurementParamValueTO> getTOList(List<SMValueE> fromList) throws SQLException {
        List<MeasurementParamValueTO> result = new ArrayList<MeasurementParamValueTO>();
        for(SMValueE from : fromList){
            MeasurementParamValueTO to = getTO(from);
            if(to!=null) {
                result.add(to);
            }
        }
        return result;
    }

    public static MeasurementParamValueTO getTO(SMValueE from) throws SQLException {
        MeasurementParamValueTO result = new MeasurementParamValueTO();
        // The user parameter is reloaded from the database before its id is read.
        SMUserParameterEDao.refresh(from.getUserParameter());
        result.setParamId(from.getUserParameter().getUserParameterId());
        result.setValue(from.getValue());
        result.setClientComment(from.getClientComment());
        result.setDate(DateUtil.initDateEx(from.getDate()));
        return result;
    }
}
