/*
 * Two overloads refresh a user's summary from the local store, one bounded by a start and end
 * date, the other by a set of dates.
 */
package com.quabetro.izdorov.model.entity.programs.executionsummary;

import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.ext.DateEx;

import java.util.Set;

public class NutExecutionSummaryE
{

    public void updateSummaryFromLocalStoreForUser(UserE selectedUser, DateEx fromDate, DateEx toDate) {

    }

    public void updateSummaryFromLocalStoreForUser(UserE selectedUser, Set<DateEx> allDates) {

    }
}
