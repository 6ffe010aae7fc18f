/*
 * Groups reminder items under one category string. The setters keep the given references, and the
 * list starts as null rather than empty.
 */
package com.quabetro.izdorov.model.dto.reminders;

import java.util.List;

/**
 * Подсекция напоминаний
 *
 */
public class RemindersSubSectionTO {

	private String category;
	private List<RemindersItemTO> itemList;
	
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public List<RemindersItemTO> getItemList() {
		return itemList;
	}
	public void setItemList(List<RemindersItemTO> itemList) {
		this.itemList = itemList;
	}
	
	
}
