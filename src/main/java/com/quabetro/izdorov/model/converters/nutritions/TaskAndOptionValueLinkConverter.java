/*
 * Turns client parameter items into links between a meal task and an option value of that task's
 * food. For each item, the value is chosen among the values that carry the client's option id,
 * keeping only values whose option belongs to the task's food. If none matches,
 * MetaExpiredException is raised.
 */
package com.quabetro.izdorov.model.converters.nutritions;

import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.model.dto.client.ClientNutritionParameterListItem;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodOptionE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodOptionValueE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskE;
import com.quabetro.izdorov.model.entity.programs.nutritions.TaskAndOptionValueLink;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodOptionEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodOptionValueEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TaskAndOptionValueLinkConverter {

    /**
     * Builds one link per item, in order. The parent task must already have its food set.
     */
    public static List<TaskAndOptionValueLink> getLinkList(List<ClientNutritionParameterListItem> fromList, MealTaskE parent) throws SQLException, DatabaseException, MetaExpiredException {
        List<TaskAndOptionValueLink> result = new ArrayList<TaskAndOptionValueLink>();

        for(ClientNutritionParameterListItem from: fromList){
            TaskAndOptionValueLink item = getLink(from, parent);

            result.add(item);
        }

        return result;
    }

    public static TaskAndOptionValueLink getLink(ClientNutritionParameterListItem from, MealTaskE parent) throws SQLException, MetaExpiredException {
        TaskAndOptionValueLink result = new TaskAndOptionValueLink();

        result.setMealTask(parent);

        // pick the value with the given id that belongs to one of this food's options
        List<FoodOptionE> options = FoodOptionEDao.getByFoodId(parent.getFood().getId());
        // Several values can share one id across foods. For example, if the food has options 5 and
        // 7, and values with this id belong to options 3 and 7, the value under option 7 is
        // chosen.
        List<FoodOptionValueE> values = FoodOptionValueEDao.getAllByUID(from.getOptionId());
        FoodOptionValueE resultValue = null;
        for(FoodOptionE option: options) {
            // The search stops at the first food option that has a match. When more than one
            // option matches, the order of the options returned decides which value is used.
            if (resultValue != null) {
                break;
            }

            for(FoodOptionValueE value: values) {
                if (option.getId().equals(value.getOption().getId())) {
                    resultValue = value;
                    break;
                }
            }
        }

        if (resultValue == null) {
            throw new MetaExpiredException();
        }
        result.setFoodOptionValue(resultValue);

        return result;
    }
}
