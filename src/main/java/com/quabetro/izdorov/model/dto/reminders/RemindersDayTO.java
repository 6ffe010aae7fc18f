/*
 * Holds the reminders for one day: the date and a list of reminder sections. Both stay null until
 * their setters are called.
 */
package com.quabetro.izdorov.model.dto.reminders;

import com.quabetro.izdorov.model.ext.DateEx;

import java.util.List;

/**
 * Список напоминаний на день
 *
 */
public class RemindersDayTO {

	private DateEx date;
	private List<RemindersSectionTO> reminderList;
	
	public DateEx getDate() {
		return date;
	}
	public void setDate(DateEx date) {
		this.date = date;
	}
	public List<RemindersSectionTO> getReminderList() {
		return reminderList;
	}
	public void setReminderList(List<RemindersSectionTO> reminderList) {
		this.reminderList = reminderList;
	}
	
	
}
