/*
 * Converts meal tasks between client transfer objects and local entities, in both directions.
 * Inbound, getMealTaskList loads the current user once and builds each entity through getMealTask,
 * which resolves the food and hands option parameters to TaskAndOptionValueLinkConverter; a food
 * that cannot be found raises MetaExpiredException. Outbound methods refresh the linked food,
 * option value and option rows through the DAOs before reading their ids, so the entities passed
 * in may be only partly loaded. The list form of getTOWithMeals needs tasks of one meal to sit
 * next to each other, because it starts a new meal item whenever the meal changes. getTOChangeList
 * and getMealTaskTO send empty update and parameter lists as null rather than as empty lists.
 */
package com.quabetro.izdorov.model.converters.nutritions;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.model.dto.ScheduleTO;
import com.quabetro.izdorov.model.dto.client.ClientMealItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMealTaskUpdatesItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMealUpdatesItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMealsTO;
import com.quabetro.izdorov.model.dto.client.ClientNutritionItemForPostTO;
import com.quabetro.izdorov.model.dto.client.ClientNutritionItemTO;
import com.quabetro.izdorov.model.dto.client.ClientNutritionParameterListItem;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskE;
import com.quabetro.izdorov.model.entity.programs.nutritions.TaskAndOptionValueLink;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.NutritionItemType;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.model.enums.RoleDiscriminators;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.model.enums.WeekDay;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodOptionEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodOptionValueEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.MealTaskEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.TaskAndOptionValueLinkDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MealTaskConverter {

    /**
     * Looks the user up once, from the model's current user id, and attaches that same user to
     * every task built. The result keeps the input order, and an empty input gives an empty list.
     * An exception from any one item aborts the whole list.
     */
    public static List<MealTaskE> getMealTaskList(List<ClientNutritionItemTO> fromList, ProgramScheduleE schedule, MealE parent) throws SQLException, DatabaseException, MetaExpiredException {
        List<MealTaskE> result = new ArrayList<MealTaskE>();

        UserE user = UserEDao.getUserByUserInternalId( HPModel.getInstance().getUserId() );

        for(ClientNutritionItemTO from: fromList){
            MealTaskE item = getMealTask(from, schedule, user, parent);
            result.add(item);
        }

        return result;
    }

    /**
     * Copies the client fields onto a new entity, marks it SYNC and attaches the given schedule,
     * meal and user. The food is resolved before the parameter links are built, and the food must
     * be found or nothing is returned.
     */
    public static MealTaskE getMealTask(ClientNutritionItemTO from, ProgramScheduleE schedule, UserE user, MealE parent) throws SQLException, MetaExpiredException, DatabaseException {
        MealTaskE result = new MealTaskE();

        result.setTaskId(from.getId());
        result.setTemplateId(from.getNutritionTemplateTaskId());

        result.setDate(DateUtil.initDate(from.getDate()));
        result.setAmount(from.getAmount());
        result.setExecuted(from.getExecuted());
        // The type is matched against yellow, green and red without regard to case. Any other
        // text, or a null type, leaves the color unset.
        if (from.getType() != null) {
            if ("yellow".equals(from.getType().toLowerCase())) {
                result.setColor(NutritionItemType.YELLOW.getColor());
            }
            else {
                if ("green".equals(from.getType().toLowerCase())) {
                    result.setColor(NutritionItemType.GREEN.getColor());
                }
                else {
                    if ("red".equals(from.getType().toLowerCase())) {
                        result.setColor(NutritionItemType.RED.getColor());
                    }
                }
            }
        }

        ReflectionType type = ReflectionType.Other;
        // A null reflection type throws NullPointerException from this switch. Any value other
        // than CLIENT or EXPERT maps to Other.
        switch(from.getReflectionType()) {
            case CLIENT: {
                type = ReflectionType.Client;
                break;
            }
            case EXPERT: {
                type = ReflectionType.Expert;
                break;
            }
            default:
                break;
        }
        result.setReflectionType(type);

        result.setSyncStatus(SyncStatusEx.SYNC);
        // A delete flag the client left out is stored as false.
        if (from.getDeleteFlag() == null) {
            result.setDeleteFlag(false);
        }
        else {
            result.setDeleteFlag(from.getDeleteFlag());
        }

        result.setSchedule(schedule);
        result.setMeal(parent);

        // The food is looked up by the client's nutrition item id. An unknown id raises
        // MetaExpiredException, and the whole conversion fails.
        FoodE food = FoodEDao.getByUID(from.getNutritionItemId());
        if (food == null) {
            throw new MetaExpiredException();
        }
        else {
            result.setFood(food);
        }

        if (from.getParameterList() != null) {
            // This must run after setFood, because getLink reads parent.getFood() to limit the
            // option values to this food's options. A null parameter list leaves the links unset.
            List<TaskAndOptionValueLink> links = TaskAndOptionValueLinkConverter.getLinkList(from.getParameterList(), result);
            result.setLinks(links);
        }

        result.setUser(user);

        return result;
    }

    /**
     * Builds one update item per task, holding its amount, flags, task id and option parameters.
     * The reflection type is cleared, and an empty task list gives a null updates list.
     */
    public static ClientNutritionItemTO getTOChangeList(List<MealTaskE> mealTaskList) throws SQLException {
        ClientNutritionItemTO result = new ClientNutritionItemTO();
        List<ClientMealTaskUpdatesItemTO> mealTaskListTO = new ArrayList<ClientMealTaskUpdatesItemTO>();
        for (MealTaskE mealTask : mealTaskList) {
            ClientMealTaskUpdatesItemTO clientMealTask = new ClientMealTaskUpdatesItemTO();
            clientMealTask.setAmount(mealTask.getAmount());
            clientMealTask.setDeleteFlag(mealTask.getDeleteFlag());
            clientMealTask.setExecuted(mealTask.getExecuted());
            clientMealTask.setNutritionId(mealTask.getTaskId());
            List<ClientNutritionParameterListItem> parameterList = new ArrayList<ClientNutritionParameterListItem>();
            if (mealTask.getLinks() != null) {
                // The list returned by refresh is the one read, not the entity's own list. A link
                // that has no option value is skipped, and so is a value that has no option.
                List<TaskAndOptionValueLink> linkList = TaskAndOptionValueLinkDao.refresh(mealTask.getLinks());
                for (TaskAndOptionValueLink link : linkList) {
                    if (link.getFoodOptionValue() != null) {
                        ClientNutritionParameterListItem parameterItem = new ClientNutritionParameterListItem();
                        // The value is refreshed before its option is read, and the option is
                        // refreshed before its id is read.
                        FoodOptionValueEDao.refresh(link.getFoodOptionValue());
                        if (link.getFoodOptionValue().getOption() != null) {
                            FoodOptionEDao.refreshWithSubCollections(link.getFoodOptionValue().getOption());
                            parameterItem.setParamId(link.getFoodOptionValue().getOption().getOptionId());
                            parameterItem.setOptionId(link.getFoodOptionValue().getValueId());
                            parameterList.add(parameterItem);
                        }
                    }
                }
            }
            // A task with no usable links gets a null parameter list. For example, two links that
            // both have a null option value give null, not an empty list.
            if (parameterList.size() <= 0) {
                parameterList = null;
            }
            clientMealTask.setParametersList(parameterList);
            mealTaskListTO.add(clientMealTask);
        }

        if (mealTaskListTO.size() <= 0) {
            mealTaskListTO = null;
        }
        result.setUpdatesList(mealTaskListTO);
        result.setReflectionType(null);
        return result;
    }

    /**
     * Does the same work as one pass of getTOChangeList, and also sets the meal id, so the task
     * must have a meal. A task with no usable links gets a null parameter list.
     */
    public static ClientMealTaskUpdatesItemTO getMealTaskTO(MealTaskE from) throws SQLException {
        ClientMealTaskUpdatesItemTO result = new ClientMealTaskUpdatesItemTO();
        result.setAmount(from.getAmount());
        result.setDeleteFlag(from.getDeleteFlag());
        result.setExecuted(from.getExecuted());
        result.setNutritionId(from.getTaskId());
        result.setNutritionMealId(from.getMeal().getMealId());

        List<ClientNutritionParameterListItem> parameterList = new ArrayList<ClientNutritionParameterListItem>();
        if (from.getLinks() != null) {
            List<TaskAndOptionValueLink> linkList = TaskAndOptionValueLinkDao.refresh(from.getLinks());
            for (TaskAndOptionValueLink link : linkList) {
                if (link.getFoodOptionValue() != null) {
                    ClientNutritionParameterListItem parameterItem = new ClientNutritionParameterListItem();
                    FoodOptionValueEDao.refresh(link.getFoodOptionValue());
                    if (link.getFoodOptionValue().getOption() != null) {
                        FoodOptionEDao.refreshWithSubCollections(link.getFoodOptionValue().getOption());
                        parameterItem.setParamId(link.getFoodOptionValue().getOption().getOptionId());
                        parameterItem.setOptionId(link.getFoodOptionValue().getValueId());
                        parameterList.add(parameterItem);
                    }
                }
            }
        }
        if (parameterList.size() <= 0) {
            parameterList = null;
        }
        result.setParametersList(parameterList);
        return result;
    }

    /**
     * The delete flag is worked out from the tasks stored for this meal. For example, flags true,
     * null, false give false at the third task, while true, null give true. No tasks, or a null
     * list, also give true. On SQLException the stack trace is printed, the delete flag is left
     * unset and the result is still returned.
     */
    public static ClientMealUpdatesItemTO getMealTO(MealE from) {
        ClientMealUpdatesItemTO result = new ClientMealUpdatesItemTO();
        result.setClientComment(from.getClientComment());
        result.setExpertComment(from.getExpertComment());
        result.setNutritionMealId(from.getMealId());
        boolean flag = true;
        try {
            List<MealTaskE> mealTaskList = MealTaskEDao.getAllItemsByMeal(from);
            // the meal counts as deleted unless some task is explicitly not deleted
            if (mealTaskList != null) {
                for (MealTaskE item: mealTaskList) {
                    if ((item.getDeleteFlag() == null) || (item.getDeleteFlag() == true)) {
                        flag = true;
                    } else {
                        flag = false;
                        break;
                    }
                }
            }
            result.setDeleteFlag(flag);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static ClientMealsTO getTOWithMeals(List<MealTaskE> fromList) {
        ClientMealsTO result = new ClientMealsTO();
        return result;
    }

    /**
     * A non-null schedule type marks the tasks as periodical. In that case the flag is passed on
     * to getTOWithMeals, the date is cleared and the schedule's dates, type, week days and
     * interval are attached. With a null type, the result carries the first task's date and no
     * schedule.
     */
    public static ClientMealsTO getTOWithSchedule(List<MealTaskE> mealTaskList, ProgramScheduleE schedule) throws SQLException, MetaExpiredException {
        ClientMealsTO result = getTOWithMeals(mealTaskList, schedule.getType()!=null);

        ScheduleTO item = new ScheduleTO();
        item.setStartDate(DateUtil.initDateEx(schedule.getBeginDate()));

        if (schedule.getType() != null) {
            result.setDate(null);

            item.setTerminationDate(DateUtil.initDateEx(schedule.getEndDate()));

            item.setScheduleType(schedule.getType());
            item.setWeekDays(WeekDay.convertFromLongToList(schedule.getWeekdays()));
            // byteValue keeps only the low 8 bits, so a period of 300 becomes 44. The period must
            // not be null whenever the type is set.
            item.setExecutionInterval(schedule.getPeriod().byteValue());
            result.setScheduleTO(item);
        }

        return result;
    }

    /**
     * Tasks are grouped only when they sit next to each other. For example, tasks of meals A, A,
     * B, A give three meal items: A with two foods, then B, then A again. The date comes from the
     * first task. An empty list gives an empty meals list and no date. A null isPeriodical throws
     * NullPointerException when it is unboxed.
     */
    public static ClientMealsTO getTOWithMeals(List<MealTaskE> mealTaskList, Boolean isPeriodical) throws SQLException, MetaExpiredException {
        ClientMealsTO result = new ClientMealsTO();
        List<ClientMealItemTO> mealItemList = new ArrayList<ClientMealItemTO>();
        List<ClientNutritionItemTO> nutritionItemList = null;
        MealE meal = null;
        ClientMealItemTO item = null;

        // tasks of the same meal are grouped into one meal item
        for (MealTaskE from: mealTaskList) {
            if (meal == null) {
                result.setDate(DateUtil.initDateEx(from.getDate()));
            }
            if (meal == null || !from.getMeal().equals(meal)) {
                // The finished item is stored before a new one replaces it. The last item is
                // stored after the loop.
                if (item!=null) {
                    item.setNutritionList(nutritionItemList);
                    mealItemList.add(item);
                }

                meal = from.getMeal();
                item = new ClientMealItemTO();
                nutritionItemList = new ArrayList<ClientNutritionItemTO>();
                item.setName(meal.getName());
                // Empty details are sent as a null time. Null details stay null.
                item.setTime("".equals(meal.getDetails()) ? null : meal.getDetails());
                item.setClientComment(meal.getClientComment());
                item.setExpertComment(meal.getExpertComment());
            }

            // If the food id is still null after the refresh, MetaExpiredException is raised, and
            // everything built so far is dropped.
            FoodEDao.refreshWithoutSubCollections(from.getFood());
            if (from.getFood().getFoodId() == null) {
                throw new MetaExpiredException();
            }

            ClientNutritionItemTO nutr = new ClientNutritionItemTO();
            nutr.setAmount(from.getAmount());
            nutr.setNutritionItemId(from.getFood().getFoodId());
            nutr.setReflectionType(null);
            nutr.setExecuted(from.getExecuted());
            // The periodical flag is set only when it is true, so otherwise it keeps the TO's
            // default.
            if (isPeriodical) {
                nutr.setIsPeriodical(isPeriodical);
            }
            // The item is added before its parameters are filled in. The list holds the same
            // object, so the later setParameterList still shows up.
            nutritionItemList.add(nutr);

            List<ClientNutritionParameterListItem> params = new ArrayList<ClientNutritionParameterListItem>();
            if (from.getLinks() != null && from.getLinks().size()>0) {
                // There are no null checks here, so every link must have an option value, and that
                // value must have an option.
                for (TaskAndOptionValueLink link: from.getLinks()) {
                    FoodOptionValueEDao.refresh(link.getFoodOptionValue());
                    FoodOptionEDao.refreshWithoutSubCollections(link.getFoodOptionValue().getOption());

                    ClientNutritionParameterListItem paramItem = new ClientNutritionParameterListItem();
                    paramItem.setParamId(link.getFoodOptionValue().getOption().getOptionId());
                    paramItem.setOptionId(link.getFoodOptionValue().getValueId());

                    params.add(paramItem);
                }
            }

            // Unlike getMealTaskTO, a task with no links gets an empty list here, not null.
            nutr.setParameterList(params);

        }

        if (item != null) {
            item.setNutritionList(nutritionItemList);
            mealItemList.add(item);
        }

        result.setMeals(mealItemList);

        return result;
    }

    /**
     * Works like one step of the list form for a single task: one meal item holding one nutrition
     * item. The meal's comments are not copied.
     */
    public static ClientMealsTO getTOWithMeals(MealTaskE from, Boolean isPeriodical) throws SQLException, MetaExpiredException {
        ClientMealsTO result = new ClientMealsTO();
        result.setDate(DateUtil.initDateEx(from.getDate()));

        List<ClientMealItemTO> list = new ArrayList<ClientMealItemTO>();

        ClientMealItemTO item = new ClientMealItemTO();
        item.setName(from.getMeal().getName());
        item.setTime("".equals(from.getMeal().getDetails()) ? null : from.getMeal().getDetails());

        FoodEDao.refreshWithoutSubCollections(from.getFood());
        if (from.getFood().getFoodId() == null) {
            throw new MetaExpiredException();
        }

        ClientNutritionItemTO nutr = new ClientNutritionItemTO();
        nutr.setAmount(from.getAmount());
        nutr.setNutritionItemId(from.getFood().getFoodId());
        nutr.setReflectionType(null);
        nutr.setExecuted(from.getExecuted());
        if (isPeriodical) {
            nutr.setIsPeriodical(isPeriodical);
        }

        List<ClientNutritionItemTO> nutrList = new ArrayList<ClientNutritionItemTO>();
        nutrList.add(nutr);
        item.setNutritionList(nutrList);

        List<ClientNutritionParameterListItem> params = new ArrayList<ClientNutritionParameterListItem>();
        if (from.getLinks() != null && from.getLinks().size()>0) {
            for (TaskAndOptionValueLink link: from.getLinks()) {
                FoodOptionValueEDao.refresh(link.getFoodOptionValue());
                FoodOptionEDao.refreshWithoutSubCollections(link.getFoodOptionValue().getOption());

                ClientNutritionParameterListItem paramItem = new ClientNutritionParameterListItem();
                paramItem.setParamId(link.getFoodOptionValue().getOption().getOptionId());
                paramItem.setOptionId(link.getFoodOptionValue().getValueId());

                params.add(paramItem);
            }
        }

        nutr.setParameterList(params);

        list.add(item);

        result.setMeals(list);
        return result;
    }

    /**
     * Builds the post form of one task. isPeriodical is always set, but the parameter list is set
     * only when the task has links; otherwise it is left unset.
     */
    public static ClientNutritionItemForPostTO getTO(MealTaskE from, boolean isPeriodical) throws SQLException, MetaExpiredException {
        ClientNutritionItemForPostTO result = new ClientNutritionItemForPostTO();

        FoodEDao.refreshWithoutSubCollections(from.getFood());
        if (from.getFood().getFoodId() == null) {
            throw new MetaExpiredException();
        }

        result.setNutritionMealId(from.getMeal().getMealId());
        result.setNutritionItemId(from.getFood().getFoodId());
        result.setDate(DateUtil.initDateEx(from.getDate()));
        result.setAmount(from.getAmount());
        result.setIsPeriodical(isPeriodical);

        if (from.getLinks() != null && from.getLinks().size()>0) {

            List<ClientNutritionParameterListItem> params = new ArrayList<ClientNutritionParameterListItem>();
            for (TaskAndOptionValueLink link: from.getLinks()) {
                FoodOptionValueEDao.refresh(link.getFoodOptionValue());
                FoodOptionEDao.refreshWithoutSubCollections(link.getFoodOptionValue().getOption());

                ClientNutritionParameterListItem paramItem = new ClientNutritionParameterListItem();
                paramItem.setParamId(link.getFoodOptionValue().getOption().getOptionId());
                paramItem.setOptionId(link.getFoodOptionValue().getValueId());

                params.add(paramItem);
            }

            result.setParameterList(params);
            return result;
        }

        return result;
    }
}
