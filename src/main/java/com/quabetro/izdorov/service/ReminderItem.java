/*
 * Holds one reminder parameter as a single-character name and a string value.
 */
package com.quabetro.izdorov.service;

class ReminderItem{
	public char paramName;
	public String paramValue;
}
