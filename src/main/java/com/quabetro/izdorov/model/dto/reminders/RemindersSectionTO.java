/*
 * Groups reminder sub-sections under one kind of program with a visibility flag. The type and
 * visibility are primitives, so absent values default to 0 and false, and 0 matches none of the
 * listed kinds.
 */
package com.quabetro.izdorov.model.dto.reminders;

import java.util.List;

/**
 * Reminders of one kind of program, grouped in sub-sections.
 */
public class RemindersSectionTO {

	/**
	 * Kind of program: 1 actions, 2 medicaments, 3 nutrition, 4 recommendations.
	 */
	private int type;
	/**
	 * Whether the section is shown.
	 */
	private boolean visibility;
	private List<RemindersSubSectionTO> reminderSubSectionList;

	public int getType() {
		return type;
	}

	public boolean isVisibility() {
		return visibility;
	}

	public List<RemindersSubSectionTO> getReminderSubSectionList() {
		return reminderSubSectionList;
	}
}
