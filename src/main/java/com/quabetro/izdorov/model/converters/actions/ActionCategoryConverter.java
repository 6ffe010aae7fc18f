/*
 * Turns a tree of health program category transfer objects into ActionCategoryE entities. It
 * recurses into subcategories and hands parameters and items to the parameter and action
 * converters. Each new entity is passed down as the parent of its children, so back references are
 * set during conversion, and every node is marked as synced.
 */
package com.quabetro.izdorov.model.converters.actions;

import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramCategoryTO;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryParameterE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.model.enums.SyncStatus;

import java.util.ArrayList;
import java.util.List;

public class ActionCategoryConverter {

    public static List<ActionCategoryE> getActionCategoryList(List<HealthProgramCategoryTO> fromList, ActionCategoryE parent) {
        List<ActionCategoryE> result = new ArrayList<>();
        for (HealthProgramCategoryTO from: fromList) {
            ActionCategoryE item = getActionCategory(from, parent);
            result.add(item);
        }
        return result;
    }

    /**
     * The result is created before its children are converted because it is passed to them as
     * their parent; a null child list leaves that collection unset rather than empty.
     */
    public static ActionCategoryE getActionCategory(HealthProgramCategoryTO from, ActionCategoryE parent) {
        ActionCategoryE result = new ActionCategoryE();
        result.setCategoryId(from.getId());
        result.setName(from.getName());
        result.setSyncStatus(SyncStatus.SYNC);
        result.setParentCategory(parent);

        if (from.getCategoryList() != null) {
            // Recursion runs through getActionCategoryList, so depth follows the input nesting.
            // Example: a category with two subcategories, each holding one more, yields five
            // entities.
            List<ActionCategoryE> subCategories = getActionCategoryList(from.getCategoryList(), result);
            result.setSubCategories(subCategories);
        }

        if (from.getParameters() != null) {
            List<ActionCategoryParameterE> parameters = ActionCategoryParameterConverter.getActionCategoryParameterList(from.getParameters(), result);
            result.setParameters(parameters);
        }

        if (from.getItemList() != null) {
            List<ActionE> actions = ActionConverter.getActionList(from.getItemList(), result);
            result.setActions(actions);
        }

        return result;
    }
}
