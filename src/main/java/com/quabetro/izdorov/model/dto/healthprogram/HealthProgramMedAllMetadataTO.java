/*
 * Groups categories, units and meta items as three flat lists in one object; it is the payload
 * that HealthProgramResponseMedMetaDataTO wraps.
 */
package com.quabetro.izdorov.model.dto.healthprogram;

import java.util.List;

public class HealthProgramMedAllMetadataTO {

    /**
     * Category elements may carry their own nested categoryList and itemList, separate from the
     * top-level items list here.
     */
    private List<HealthProgramCategoryTO> categories;
    private List<HealthProgramUnitTO> units;
    private List<HealthProgramMetaItemTO> items;

    public List<HealthProgramCategoryTO> getCategories() {
        return categories;
    }

    public void setCategories(List<HealthProgramCategoryTO> categories) {
        this.categories = categories;
    }

    public List<HealthProgramUnitTO> getUnits() {
        return units;
    }

    public void setUnits(List<HealthProgramUnitTO> units) {
        this.units = units;
    }

    public List<HealthProgramMetaItemTO> getItems() {
        return items;
    }

    public void setItems(List<HealthProgramMetaItemTO> items) {
        this.items = items;
    }
}
