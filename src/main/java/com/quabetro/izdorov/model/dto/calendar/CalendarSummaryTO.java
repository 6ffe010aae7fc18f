/*
 * Holds execution summaries for a calendar in three lists, for actions, medicaments and nutrition,
 * that share the one element type ExecutionSummaryTO. An element therefore carries no marker of
 * its category beyond the list it sits in. Each list is null until its setter runs.
 */
package com.quabetro.izdorov.model.dto.calendar;

import com.quabetro.izdorov.model.dto.ExecutionSummaryTO;

import java.util.List;

public class CalendarSummaryTO {
    private List<ExecutionSummaryTO> actions;
    private List<ExecutionSummaryTO> medicaments;
    private List<ExecutionSummaryTO> nutritions;

    public List<ExecutionSummaryTO> getActions() {
        return actions;
    }

    public void setActions(List<ExecutionSummaryTO> actions) {
        this.actions = actions;
    }

    public List<ExecutionSummaryTO> getMedicaments() {
        return medicaments;
    }

    public void setMedicaments(List<ExecutionSummaryTO> medicaments) {
        this.medicaments = medicaments;
    }

    public List<ExecutionSummaryTO> getNutritions() {
        return nutritions;
    }

    public void setNutritions(List<ExecutionSummaryTO> nutritions) {
        this.nutritions = nutritions;
    }
}
