/*
 * Read-only holder of the shared schedule id and one result per meal, with getters only and no
 * setters.
 */
package com.quabetro.izdorov.model.dto.client;

import java.util.List;

/**
 * Answer to the creation of meals, read from "WSClientMealCreationResultTO": the id of the
 * schedule and, per meal, the ids the server gave.
 */
public class ClientMealCreationResultTO {

    private Long scheduleId;
    /**
     * In the order the meals were sent.
     */
    private List<ClientMealCreationListResultTO> mealsList;

    public Long getScheduleId() {
        return scheduleId;
    }

    /**
     * Returns the held list itself; the i-th entry answers the i-th meal of the request.
     */
    public List<ClientMealCreationListResultTO> getMealsList() {
        return mealsList;
    }
}
