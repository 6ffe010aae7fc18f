/*
 * Read-only pairing of a schedule id with the meals under it; there are only getters, so both stay
 * null until something outside the class fills them.
 */
package com.quabetro.izdorov.model.dto.client;

import java.util.List;

/**
 * Meals of one nutrition schedule.
 */
public class ClientMenuItemTO {

    private Long scheduleId;
    private List<ClientMealItemTO> mealsList;

    public Long getScheduleId() {
        return scheduleId;
    }

    public List<ClientMealItemTO> getMealsList() {
        return mealsList;
    }
}
