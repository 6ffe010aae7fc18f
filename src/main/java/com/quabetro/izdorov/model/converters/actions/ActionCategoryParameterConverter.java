/*
 * Maps health program parameter transfer objects to ActionCategoryParameterE entities that belong
 * to a given category, copying their descriptive fields and type and marking each as synced.
 */
package com.quabetro.izdorov.model.converters.actions;

import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramParameterTO;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryParameterE;
import com.quabetro.izdorov.model.enums.SyncStatus;

import java.util.ArrayList;
import java.util.List;

public class ActionCategoryParameterConverter {

    /**
     * One entity per input item, in input order, all sharing the same category reference. A null
     * list throws NullPointerException in the loop; ActionCategoryConverter checks for null before
     * it calls.
     */
    public static List<ActionCategoryParameterE> getActionCategoryParameterList(List<HealthProgramParameterTO> fromList, ActionCategoryE actionCategory) {
        List<ActionCategoryParameterE> result = new ArrayList<>();
        for (HealthProgramParameterTO from: fromList) {
            ActionCategoryParameterE item = getActionCategoryParameter(from, actionCategory);
            result.add(item);
        }
        return result;
    }

    public static ActionCategoryParameterE getActionCategoryParameter(HealthProgramParameterTO from, ActionCategoryE actionCategory) {
        ActionCategoryParameterE result = new ActionCategoryParameterE();
        result.setParameterID(from.getId());
        result.setOwnerID(from.getOwnerId());
        result.setShowForAll(from.getShowForAll());
        result.setName(from.getName());
        result.setUnit(from.getUnit());
        result.setSyncStatus(SyncStatus.SYNC);
        result.setIsChartRequired(from.getIsChartRequired());
        result.setParamType(from.getParamType());
        // Only the parameter's side of the link is set here; the caller puts the returned list on
        // the category afterwards.
        result.setCategory(actionCategory);

        return result;
    }
}
