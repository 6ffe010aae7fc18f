/*
 * Exposes overloads keyed by an InfoKeyID. Each takes either one DateEx or a DateFrom/DateTo pair,
 * and some also take a UserE. They return a DateEx, an UpdateInfoE, an Arrays value, or nothing.
 */
package com.quabetro.izdorov.model.entity.other;

import com.quabetro.izdorov.model.enums.InfoKeyID;
import com.quabetro.izdorov.model.ext.DateEx;

import java.util.Arrays;

public class UpdateInfoHPE {
    public DateEx lastUpdateDateWithInfoKeyID(InfoKeyID keyID, DateEx date){
        return null;
    }

    /**
     * Differs from the overload above only by its second DateEx, so passing two dates or three
     * selects between them.
     */
    public DateEx lastUpdateDateWithInfoKeyID(InfoKeyID keyID, DateEx DateFrom, DateEx DateTo){
        return null;
    }

    public DateEx existLastUpdateDateWithInfoKeyID(InfoKeyID keyID, DateEx DateFrom, DateEx DateTo){
        return null;
    }

    public UpdateInfoE updateInfoWithInfoKeyID(InfoKeyID keyID, DateEx date, UserE user){
        return null;
    }

    public Arrays updateInfoWithInfoKeyID(InfoKeyID keyID, DateEx DateFrom, DateEx DateTo, UserE user){
        return null;
    }

    public void setLastUpdate(DateEx lastUpdate, InfoKeyID infoKeyID, DateEx date, UserE user){
    }

    /**
     * Like the overload above, but it takes a DateFrom/DateTo pair instead of a single date.
     */
    public void setLastUpdate(DateEx lastUpdate, InfoKeyID infoKeyID, DateEx DateFrom, DateEx DateTo, UserE user){
    }

    public void removeAllDatesWithInfoKeyID(InfoKeyID keyID, UserE user){
    }
}
