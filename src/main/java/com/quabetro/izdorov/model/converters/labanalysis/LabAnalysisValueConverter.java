/*
 * Maps analysis value transfer objects to value entities, copying alias and marker and pointing
 * each at the owning analysis, with list order following the input.
 */
package com.quabetro.izdorov.model.converters.labanalysis;

import com.quabetro.izdorov.model.dto.labanalysis.AnalysisValueTO;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisValueE;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LabAnalysisValueConverter {
    /**
     * LabAnalysisConverter.getLA calls this only after checking that the values list is non-null;
     * an empty list gives an empty result.
     */
    public static List<LabAnalysisValueE> getLAVList(List<AnalysisValueTO> fromList, LabAnalysisE parent) throws SQLException {
        List<LabAnalysisValueE> result = new ArrayList<LabAnalysisValueE>();
        for (AnalysisValueTO from : fromList) {
            LabAnalysisValueE item = LabAnalysisValueConverter.getLAV(from, parent);
            if (item == null) {
                result = null;
                break;
            } else {
                result.add(item);
            }
        }
        return result;
    }

    public static LabAnalysisValueE getLAV(AnalysisValueTO from, LabAnalysisE analysisE) {
        LabAnalysisValueE value = new LabAnalysisValueE();
        value.setAlias(from.getAlias());
        value.setMarker(from.getMarker());
        // The back-reference lets an analysis and its values be navigated in both directions.
        value.setAnalysis(analysisE);
        return value;
    }
}
