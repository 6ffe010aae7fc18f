/*
 * Builds lab analysis entities from analysis parameter definitions for one group type and locale.
 * getLAList converts the definitions through getLA in input order and numbers them. getLA
 * assembles one analysis with its range groups, its value entries from LabAnalysisValueConverter
 * and a single localized record, linking each child back to the new analysis before returning it.
 */
package com.quabetro.izdorov.model.converters.labanalysis;

import com.quabetro.izdorov.model.dto.labanalysis.AnalysisParamDefTO;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisValueE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.enums.LocaleType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LabAnalysisConverter {

    /**
     * Order is the item's position in fromList, so three definitions get orders 0, 1 and 2; an
     * empty input yields an empty list.
     */
    public static List<LabAnalysisE> getLAList(List<AnalysisParamDefTO> fromList, LabAnalysisGroupTypeE parent, LocaleType locale) throws SQLException {
        long order = 0;
        List<LabAnalysisE> result = new ArrayList<LabAnalysisE>();
        for (AnalysisParamDefTO from : fromList) {
            LabAnalysisE item =  LabAnalysisConverter.getLA(from, parent, locale);
            if(item == null) {
                result = null;
                break;
            } else {
                item.setOrder(order);
                result.add(item);
                ++order;
            }
        }
        return result;
    }

    public static LabAnalysisE getLA(AnalysisParamDefTO from, LabAnalysisGroupTypeE parent, LocaleType locale) throws SQLException {
        List<LabAnalysisGroupE> groups = new ArrayList<LabAnalysisGroupE>();
        List<LabAnalysisValueE> values = new ArrayList<LabAnalysisValueE>();

        LabAnalysisE result = new LabAnalysisE();
        result.setAnalysisId(from.getId());
        result.setAnalysisType(from.getType());
        result.setGroupType(parent);
        result.setpV(from.getpV());
        result.setnV(from.getnV());

        // Values are optional; without them the analysis keeps an empty value list.
        if (from.getValues() != null) {
            values.addAll(LabAnalysisValueConverter.getLAVList(from.getValues(), result));
        }
        // A default group with id -1 holds the limits and percents set directly on the definition.
        // It is added when there are no groups, or when both limits are set even if explicit
        // groups exist. For example, null groups and null limits still give one -1 group with null
        // limits, while explicit groups with only a high limit give no default group.
        if(from.getGroups() == null || (from.getHighLimit() != null && from.getLowLimit() != null)) {
            LabAnalysisGroupE group = new LabAnalysisGroupE();
            group.setHighLimit(from.getHighLimit());
            group.setHighPercent(from.getHighPercent());
            group.setLowLimit(from.getLowLimit());
            group.setLowPercent(from.getLowPercent());
            group.setExpertHighPercent(from.getExpertHighPercent());
            group.setExpertLowPercent(from.getExpertLowPercent());
            group.setGroupId(-1L);
            group.setLabAnalysis(result);
            groups.add(group);
        }
        // Explicit groups are appended after the default one, so when both exist the -1 group
        // comes first.
        if (from.getGroups() != null) {
            groups.addAll(LabAnalysisGroupConverter.getLAGList(from.getGroups(), result));
        }

        result.setGroups(groups);
        result.setAnalysisValues(values);
        result.setLocalizedAnalysis(new ArrayList<LabAnalysisLocE>());
        // One localized entry is attached, carrying the name, unit and comment for the requested
        // locale.
        LabAnalysisLocE locLabAnalysis = new LabAnalysisLocE(from.getId(), from.getName(), true, locale, from.getUnit(), from.getComment());
        locLabAnalysis.setAnalysis(result);
        result.getLocalizedAnalysis().add(locLabAnalysis);
        return result;
    }
}
