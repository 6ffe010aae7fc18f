/*
 * Holds one list row: a name, a row type, and optionally a medicine or a self-measurement
 * parameter. Rows order by name and, for equal names, put a separator before an item.
 */
package com.quabetro.izdorov.utils.ListUtils;

import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.ListSectionType;

public class MetadataListItem implements Comparable<MetadataListItem> {

	private ListSectionType type;
	private String name;
	private String category;
	private MedicamentLocE medicamentLoc; //для поиска по лекарствам
    private SMParameterLocE parameterLoc;

	public MetadataListItem(SMParameterLocE parameterLoc,MedicamentLocE medicamentLoc, String name, String category, ListSectionType type) {
		this.name = name;
		this.category = category;
		this.type = type;
		this.medicamentLoc = medicamentLoc;
        this.parameterLoc = parameterLoc;
	}

	/**
	 * Leaves medicine and parameter null, so getView hides the store icon for such rows.
	 */
	public MetadataListItem(String name, String category, ListSectionType type) {
		this.name = name;
		this.category = category;
		this.type = type;
	
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public ListSectionType getType() {
		return type;
	}

	public void setType(ListSectionType type) {
		this.type = type;
	}

	public MedicamentLocE getMedicament() {
		return medicamentLoc;
	}

	public void setMedicament(MedicamentLocE medicamentLoc) {
		this.medicamentLoc = medicamentLoc;
	}

    public SMParameterLocE getParameterLoc() {
        return parameterLoc;
    }

    public void setParameterLoc(SMParameterLocE parameterLoc) {
        this.parameterLoc = parameterLoc;
    }

    /**
     * For two rows named "А", separator against item gives -1, item against separator gives 1, and
     * same types give 0. If either name is null, the result is -1 in both directions.
     */
    @Override
	public int compareTo(MetadataListItem another) {
		if (another.getName() != null && this.name != null) {
			if (!this.name.equals(another.getName()))
				return this.name.compareTo(another.getName());
			else {
				if (another.getType().equals(ListSectionType.Separator)) {
					if (!this.type.equals(another.getType()))
						return 1;
					else
						return 0;
				} else {
					if (!this.type.equals(another.getType()))
						return -1;
					else
						return 0;
				}
			}
		} else
			return -1;
	}

	/**
	 * Compares names only, while compareTo also weighs type, so a separator and an item with the
	 * same name are equal here but not under compareTo.
	 */
	@Override
	public boolean equals(Object o) {
		return this.name.equals(((MetadataListItem) o).getName());
	}

}
