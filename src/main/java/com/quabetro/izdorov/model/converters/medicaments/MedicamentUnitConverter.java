/*
 * Converts server unit transfer objects for one locale into unit entities, each holding a single
 * localized record that is linked back to it.
 */
package com.quabetro.izdorov.model.converters.medicaments;

import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramUnitTO;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentUnitLocE;
import com.quabetro.izdorov.model.enums.LocaleType;

import java.util.ArrayList;
import java.util.List;

public class MedicamentUnitConverter {
    public static List<MedicamentUnitE> getMedicamentUnitList(
            List<HealthProgramUnitTO> fromList,
            LocaleType locale
    ) {
        List<MedicamentUnitE> result = new ArrayList<MedicamentUnitE>();
        MedicamentUnitE item;
        // A null input list gives an empty list rather than null, and the input order is kept.
        if (fromList != null) {
            for (HealthProgramUnitTO from : fromList) {
                item = MedicamentUnitConverter.getMedicamentUnit(from, locale);
                result.add(item);
            }
            return result;
        } else {
            return result;
        }
    }

    /**
     * The unit id and type come straight from the transfer object. The localized record reuses the
     * same id, name and active flag with the given locale and is linked both ways.
     */
    private static MedicamentUnitE getMedicamentUnit(HealthProgramUnitTO from, LocaleType locale) {
        MedicamentUnitE unit = new MedicamentUnitE();
        unit.setUnitID(from.getId());
        unit.setType(from.getType());
        MedicamentUnitLocE locUnit = new MedicamentUnitLocE(from.getId(), from.getName(), from.getActive(), locale);
        unit.setLocalizedUnits(new ArrayList<MedicamentUnitLocE>());
        locUnit.setUnit(unit);
        unit.getLocalizedUnits().add(locUnit);
        return unit;
    }
}
