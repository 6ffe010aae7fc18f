/*
 * Declares the same range and date-set update overloads, plus per-date methods to write and to
 * read a summary for one owner.
 */
package com.quabetro.izdorov.model.entity.programs.executionsummary;

import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.ext.DateEx;

import java.util.Set;

public class ExecutionSummaryHPE
{

    public void updateSummaryFromLocalStoreForUser(UserE selectedUser, DateEx fromDate, DateEx toDate) {

    }

    public void updateSummaryFromLocalStoreForUser(UserE selectedUser, Set<DateEx> allDates) {

    }

    /**
     * Returns null as written, so callers must null-check the result.
     */
    public ExecutionSummaryE updateSummaryForDate(DateEx date, UserE owner, Long executed, Long total) {
        return null;
    }

    public ExecutionSummaryE executionSummaryForDate(DateEx date, UserE owner) {
        return null;
    }
}
