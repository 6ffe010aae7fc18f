/*
 * Converts between a user's stored lab results and their transfer objects. Incoming data resolves
 * the current user once, then for each instance looks up the referenced analysis and group through
 * the DAOs and stores the value in the field matching the analysis type. A lookup that finds
 * nothing raises MetaExpiredException. Outgoing data groups stored results by consecutive date
 * into tests carrying value strings.
 */
package com.quabetro.izdorov.model.converters.labanalysis;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.model.dto.labanalysis.AnalysisInstanceTO;
import com.quabetro.izdorov.model.dto.labanalysis.AnalysisTestTO;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisGroupEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserLabAnalysisConverter {

    /**
     * Each item is converted in turn, so one missing analysis or group aborts the whole list with
     * an exception instead of skipping that item.
     */
    public static List<UserLabAnalysisE> getUserLAList(List<AnalysisInstanceTO> fromList) throws SQLException, MetaExpiredException {
        List<UserLabAnalysisE> result = new ArrayList<UserLabAnalysisE>();
        // The user is resolved from the model's current user id and shared by every converted
        // item.
        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        for (AnalysisInstanceTO from : fromList) {
            UserLabAnalysisE item = UserLabAnalysisConverter.getULA(from, user);
            result.add(item);
        }
        return result;
    }

    public static UserLabAnalysisE getULA(AnalysisInstanceTO from, UserE user) throws SQLException, MetaExpiredException {
        UserLabAnalysisE result = new UserLabAnalysisE();
        result.setDate(from.getDate());
        result.setUser(user);
        result.setSyncStatus(SyncStatus.SYNC);
       	LabAnalysisE parent = LabAnalysisEDao.getLAByUID(from.getParamDefId());
        if (parent == null) {
        	throw new MetaExpiredException();
        }
        result.setAnalysis(parent);
        LabAnalysisGroupE group = null;
        // A missing group id selects the analysis's default -1 group, the same id
        // LabAnalysisConverter gives ranges taken directly from a definition. If none is stored
        // yet, a bare -1 group linked to the analysis is created and merged before use.
        if (from.getGroupId() == null) {
        	group = LabAnalysisGroupEDao.getLAGByUIdAndAnalysis(result.getAnalysis(), -1L);
	        if (group == null) {
		        group = new LabAnalysisGroupE();
		        group.setGroupId(-1L);
		        group.setLabAnalysis(parent);
		        List<LabAnalysisGroupE> list = new ArrayList<LabAnalysisGroupE>();
		        list.add(group);
		        LabAnalysisGroupEDao.mergeCollection(list);
	        }
        } else {
        	group = LabAnalysisGroupEDao.getLAGByUID(from.getGroupId());
        }
        if (group == null) {
        	throw new MetaExpiredException();
        } 
        result.setGroup(group);
        
        if (parent != null) {
	        // BN and QL keep the raw string and the marker; QN parses the value as a double, so
	        // "5.2" stores 5.2 and a non-numeric value throws NumberFormatException. Other types
	        // leave both value fields unset.
	        switch (parent.getAnalysisType()) {
	            case BN:
	                result.setStrValue(from.getValue());
		            result.setMarker(from.getMarker());
	                break;
	            case QN:
	                result.setNumValue(Double.parseDouble(from.getValue()));
		            break;
	            case QL:
		            result.setMarker(from.getMarker());
		            result.setStrValue(from.getValue());
		            break;
	        }
        }
        return result;
    }

    /**
     * Items are grouped by runs of equal dates, so the input should be sorted by date: dates A, A,
     * B give two tests, but A, B, A give three. Each test takes its type id from the first item of
     * its run.
     */
    public static List<AnalysisTestTO> getTO(List<UserLabAnalysisE> userLabAnalysisList, boolean deleteFlag){
        AnalysisTestTO test = null;
        Date selectDate = null;
        List<AnalysisTestTO> result = new ArrayList<AnalysisTestTO>();
        List<AnalysisInstanceTO> instanceListTO = new ArrayList<AnalysisInstanceTO>();
        for (UserLabAnalysisE item: userLabAnalysisList) {
            if (selectDate == null || !selectDate.equals(item.getDate())) {
                if (test != null) {
                    result.add(test);
                }
                selectDate = item.getDate();
                test = new AnalysisTestTO();
                test.setAnalyseTypeId(item.getAnalysis().getGroupType().getGroupTypeId());
                instanceListTO = new ArrayList<AnalysisInstanceTO>();
                test.setDate(DateUtil.initDateEx(selectDate));
                test.setAnalysisInstanceList(instanceListTO);
            }
            // Items with a different delete flag still open a test, so a test can end with an
            // empty instance list. A null delete flag throws. Numeric values take precedence over
            // strings, and items with neither are dropped.
            if (item.getDeleteFlag().booleanValue() == deleteFlag) {
                if (item.getNumValue() != null) {
                    instanceListTO.add(new AnalysisInstanceTO(item.getAnalysis().getAnalysisId(), String.valueOf(item.getNumValue())));
                } else if (item.getStrValue() != null) {
                    instanceListTO.add(new AnalysisInstanceTO(item.getAnalysis().getAnalysisId(), item.getStrValue()));
                }
            }
        }
        // The last test is added here because no later date change flushes it inside the loop.
        if (test != null) {
            result.add(test);
        }
        return result;
    }
}
