/*
 * Converts group transfer objects into group entities owned by one lab analysis, copying limit,
 * percent, age, gender and period fields one-to-one and keeping input order.
 */
package com.quabetro.izdorov.model.converters.labanalysis;

import com.quabetro.izdorov.model.dto.labanalysis.LabAnalysisGroupTO;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LabAnalysisGroupConverter {
    /**
     * Each resulting group points to the same parent analysis; an empty input gives an empty list.
     */
    public static List<LabAnalysisGroupE> getLAGList(List<LabAnalysisGroupTO> fromList, LabAnalysisE parent) throws SQLException {
        List<LabAnalysisGroupE> result = new ArrayList<LabAnalysisGroupE>();
        for (LabAnalysisGroupTO from : fromList) {
            LabAnalysisGroupE item = LabAnalysisGroupConverter.getLAG(from, parent);
            if (item == null) {
                result = null;
                break;
            } else {
                result.add(item);
            }
        }
        return result;
    }

    public static LabAnalysisGroupE getLAG(LabAnalysisGroupTO from, LabAnalysisE analysisE) {
        LabAnalysisGroupE group = new LabAnalysisGroupE();
        group.setHighLimit(from.getHighLimit());
        group.setHighPercent(from.getHighPercent());
        group.setLowLimit(from.getLowLimit());
        group.setLowPercent(from.getLowPercent());
        // The group id comes from the transfer object, unlike the default group built in
        // LabAnalysisConverter, which is given -1.
        group.setGroupId(from.getId());

        group.setExpertHighPercent(from.getExpertHighPercent());
        group.setExpertLowPercent(from.getExpertLowPercent());

        // Age limits, gender and period unit are set only on these explicit groups; the default
        // group built in LabAnalysisConverter leaves them unset.
        group.setHighAgeLimit(from.getHighAgeLimit());
        group.setLowAgeLimit(from.getLowAgeLimit());
        group.setGender(from.getGender());
        group.setPeriodUnit(from.getPeriodUnit());

        group.setLabAnalysis(analysisE);
        return group;
    }
}
