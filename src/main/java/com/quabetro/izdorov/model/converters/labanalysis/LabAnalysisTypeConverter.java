/*
 * Turns analysis type transfer objects into group type entities for one locale. Each type entity
 * is created first, then passed as parent to LabAnalysisConverter so its analyses refer back to
 * it, and finally given one localized name record.
 */
package com.quabetro.izdorov.model.converters.labanalysis;

import com.quabetro.izdorov.model.dto.labanalysis.AnalysisTypeTO;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.enums.LocaleType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LabAnalysisTypeConverter {

    public static List<LabAnalysisGroupTypeE> getLATypeList(List<AnalysisTypeTO> fromList, LocaleType locale) throws SQLException {
        List<LabAnalysisGroupTypeE> result = new ArrayList<LabAnalysisGroupTypeE>();
        for (AnalysisTypeTO from : fromList) {
            LabAnalysisGroupTypeE item =  LabAnalysisTypeConverter.getLAType(from, locale);
            if(item == null) {
                result = null;
                break;
            } else {
                result.add(item);
            }
        }
        return result;
    }
    public static LabAnalysisGroupTypeE getLAType(AnalysisTypeTO from, LocaleType locale) throws SQLException {
        LabAnalysisGroupTypeE result = new LabAnalysisGroupTypeE();
        result.setGroupTypeId(from.getId());
        // A null or empty parameter list skips conversion, so no analysis collection is set here
        // for that type.
        if(from.getAnalysisParams() != null && from.getAnalysisParams().size() > 0) {
            // Analyses are numbered by their position in the parameter list, starting at 0.
            result.setAnalysis(LabAnalysisConverter.getLAList(from.getAnalysisParams(), result, locale));
        }
        result.setLocalizedAnalysisGroupTypes(new ArrayList<LabAnalysisGroupTypeLocE>());
        // The localized record reuses the type id and name from the transfer object together with
        // the requested locale.
        LabAnalysisGroupTypeLocE locGroupType = new LabAnalysisGroupTypeLocE(from.getId(),
                from.getName(), true, locale);
        locGroupType.setAnalysisGroupType(result);
        result.getLocalizedAnalysisGroupTypes().add(locGroupType);
        return result;
    }
}
