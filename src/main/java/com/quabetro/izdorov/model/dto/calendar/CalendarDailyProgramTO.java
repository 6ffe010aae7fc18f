/*
 * Groups one day's program into three separate lists, for actions, medicaments and nutrition
 * menus, each with its own element type. The setters store the caller's list reference as given
 * and the getters return that same reference, so a change made through either side shows on the
 * other. A list that was never set is null, not empty.
 */
package com.quabetro.izdorov.model.dto.calendar;

import com.quabetro.izdorov.model.dto.action.ActionDailyProgramTO;
import com.quabetro.izdorov.model.dto.medicament.MedicamentDailyProgramSummaryTO;
import com.quabetro.izdorov.model.dto.nutrition.NutritionMenuBean;

import java.util.List;

public class CalendarDailyProgramTO {
    private List<ActionDailyProgramTO> actions;
    private List<MedicamentDailyProgramSummaryTO> medicaments;
    private List<NutritionMenuBean> nutritions;

    public List<ActionDailyProgramTO> getActions() {
        return actions;
    }

    public void setActions(List<ActionDailyProgramTO> actions) {
        this.actions = actions;
    }

    public List<MedicamentDailyProgramSummaryTO> getMedicaments() {
        return medicaments;
    }

    public void setMedicaments(List<MedicamentDailyProgramSummaryTO> medicaments) {
        this.medicaments = medicaments;
    }

    public List<NutritionMenuBean> getNutritions() {
        return nutritions;
    }

    public void setNutritions(List<NutritionMenuBean> nutritions) {
        this.nutritions = nutritions;
    }
}
