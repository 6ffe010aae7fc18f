/*
 * Tree node for a named category: categoryList holds children of this same type, so categories
 * nest to any depth; each node also carries parameter and meta item lists and a nullable active
 * flag.
 */
package com.quabetro.izdorov.model.dto.healthprogram;

import java.util.List;

public class HealthProgramCategoryTO {
    private Long id;
    private String name;
    /**
     * A null or empty list means the node has no children; code walking the tree must allow for
     * both.
     */
    private List<HealthProgramCategoryTO> categoryList;
    private List<HealthProgramParameterTO> parameterList;
    private List<HealthProgramMetaItemTO> itemList;
    private Boolean active;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<HealthProgramCategoryTO> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<HealthProgramCategoryTO> subcategories) {
        this.categoryList = subcategories;
    }

    /**
     * Accessor names differ from the fields: parameterList is exposed as parameters, and itemList
     * is read by getItemList but written by setItems.
     */
    public List<HealthProgramParameterTO> getParameters() {
        return parameterList;
    }

    public void setParameters(List<HealthProgramParameterTO> parameterList) {
        this.parameterList = parameterList;
    }

    public List<HealthProgramMetaItemTO> getItemList() {
        return itemList;
    }

    public void setItems(List<HealthProgramMetaItemTO> itemList) {
        this.itemList = itemList;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }
}
