/*
 * Gathers the meals for one date together with a single schedule. Unlike the wrappers that hold
 * lists, it keeps one ScheduleTO, not a list of them.
 */
package com.quabetro.izdorov.model.dto.client;

import com.quabetro.izdorov.model.dto.ScheduleTO;
import com.quabetro.izdorov.model.ext.DateEx;

import java.util.List;

public class ClientMealsTO {
    private DateEx date;
    private List<ClientMealItemTO> meals;
    /**
     * The field name matches its type name, so the bean property is scheduleTO.
     */
    private ScheduleTO scheduleTO;

    public DateEx getDate() {
        return date;
    }

    public void setDate(DateEx date) {
        this.date = date;
    }

    public List<ClientMealItemTO> getMeals() {
        return meals;
    }

    public void setMeals(List<ClientMealItemTO> meals) {
        this.meals = meals;
    }

    public ScheduleTO getScheduleTO() {
        return scheduleTO;
    }

    public void setScheduleTO(ScheduleTO scheduleTO) {
        this.scheduleTO = scheduleTO;
    }
}
