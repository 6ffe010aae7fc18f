package com.quabetro.izdorov.model.dto.action;

/**
 * Actions of one day in the calendar program.
 */
public class ActionDailyProgramTO {
}
