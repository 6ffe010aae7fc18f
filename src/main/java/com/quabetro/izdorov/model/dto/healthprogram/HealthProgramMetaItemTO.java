/*
 * Describes one health program catalogue item by id, name and manufacturer. It points to its
 * category, unit and shop only by their ids and lists its parameters, each with its own options.
 * All members are read through getters; nothing here sets them.
 */
package com.quabetro.izdorov.model.dto.healthprogram;

import java.util.List;

/**
 * A catalogue item (medicament, food or action) of a health program category.
 */
public class HealthProgramMetaItemTO {

    private Long id;
    private Long ownerId;
    /**
     * A Boolean object, like active, so an absent value reads as null rather than false; unboxing
     * it directly would throw.
     */
    private Boolean showForAll;
    private String name;
    private Long categoryId;
    private Long unitId;
    private Long shopId;
    private String manufactureName;
    private Boolean active;
    /**
     * Parameters of this item, each carrying its own list of option values.
     */
    private List<HealthProgramParameterTO> parameterList;

    public Long getId() {
        return id;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public Boolean getShowForAll() {
        return showForAll;
    }

    public String getName() {
        return name;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public Long getUnitId() {
        return unitId;
    }

    public Long getShopId() {
        return shopId;
    }

    public String getManufactureName() {
        return manufactureName;
    }

    public Boolean getActive() {
        return active;
    }

    public List<HealthProgramParameterTO> getParameterList() {
        return parameterList;
    }
}
