/*
 * Converts health program items into ActionE entities that are attached to a category and marked
 * as synced. It also converts an ActionE back into a MetaItemTO carrying its name and its category
 * placement.
 */
package com.quabetro.izdorov.model.converters.actions;

import com.quabetro.izdorov.model.dto.MetaItemTO;
import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramMetaItemTO;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.model.enums.SyncStatus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ActionConverter {

    /**
     * One entity per input item, in input order, all sharing the given category.
     */
    public static List<ActionE> getActionList(List<HealthProgramMetaItemTO> fromList, ActionCategoryE category) {
        List<ActionE> result = new ArrayList<>();
        for (HealthProgramMetaItemTO from: fromList) {
            ActionE item = getAction(from, category);
            result.add(item);
        }
        return result;
    }

    public static ActionE getAction(HealthProgramMetaItemTO from, ActionCategoryE category) {
        ActionE result = new ActionE();
        result.setActionID(from.getId());
        result.setOwnerID(from.getOwnerId());
        result.setShowForAll(from.getShowForAll());
        result.setName(from.getName());
        result.setSyncStatus(SyncStatus.SYNC);
        result.setCategory(category);
        return result;
    }

    /**
     * Only two levels are expressed. For an action in a subcategory, the parent's id becomes the
     * category id and the subcategory's id the group id; for a top-level category only the
     * category id is set. Example: category 7 with parent 3 gives category 3 and group 7. A null
     * category throws NullPointerException.
     */
    public static MetaItemTO getTO(ActionE from) throws UnsupportedEncodingException {
        MetaItemTO result = new MetaItemTO();
        result.setName(from.getName());

        if (from.getCategory().getParentCategory() != null) {
            result.setCategoryId(from.getCategory().getParentCategory().getCategoryId());
            result.setGroupId(from.getCategory().getCategoryId());
        } else {
            result.setCategoryId(from.getCategory().getCategoryId());
        }

        return result;
    }

}
