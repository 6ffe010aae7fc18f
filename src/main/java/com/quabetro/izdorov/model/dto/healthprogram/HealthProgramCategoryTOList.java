/*
 * Bundles three independent lists in one object: category trees, units and energy values, each set
 * and read separately with no cross-checks.
 */
package com.quabetro.izdorov.model.dto.healthprogram;

import java.util.List;

public class HealthProgramCategoryTOList {
    /**
     * Nested categories are reached through each element's own categoryList.
     */
    private List<HealthProgramCategoryTO> rsHealthProgramCategoryTOs;
    private List<HealthProgramUnitTO> unitsList;
    private List<HealthProgramEnergyValueTO> rsEnergiesList;

    public List<HealthProgramCategoryTO> getRsHealthProgramCategoryTOs() {
        return rsHealthProgramCategoryTOs;
    }

    public void setRsHealthProgramCategoryTOs(List<HealthProgramCategoryTO> rsHealthProgramCategoryTOs) {
        this.rsHealthProgramCategoryTOs = rsHealthProgramCategoryTOs;
    }

    public List<HealthProgramUnitTO> getUnitsList() {
        return unitsList;
    }

    public void setUnitsList(List<HealthProgramUnitTO> unitsList) {
        this.unitsList = unitsList;
    }

    public List<HealthProgramEnergyValueTO> getRsEnergiesList() {

        return rsEnergiesList;
    }
     /**
      * Stores the reference as passed; a null argument clears the list.
      */
     public void setRsEnergiesList(List<HealthProgramEnergyValueTO> rsEnergiesList) {
        this.rsEnergiesList=rsEnergiesList;
     }
}
