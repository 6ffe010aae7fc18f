/*
 * Converts server medicament items into medicament entities grouped by their category id, and
 * turns a localized medicament back into a minimal transfer object. getMedicamentMap calls
 * getMedicament for each item and collects the results per category, each carrying one localized
 * record for the given locale.
 */
package com.quabetro.izdorov.model.converters.medicaments;

import com.quabetro.izdorov.model.dto.MetaItemTO;
import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramMetaItemTO;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.enums.SyncStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MedicamentConverter {
    public static Map<Long, List<MedicamentE>> getMedicamentMap(List<HealthProgramMetaItemTO> fromList, LocaleType locale) {
        // The TreeMap keeps category ids in ascending order, while items within a category keep
        // their input order. For example, items A (cat 2), B (cat 1), C (cat 2) give {1: [B], 2:
        // [A, C]}. fromList must be non-null.
        Map<Long, List<MedicamentE>> result = new TreeMap<Long, List<MedicamentE>>();
        MedicamentE item;
        for (HealthProgramMetaItemTO from : fromList) {
            item = MedicamentConverter.getMedicament(from, locale);
            if (result.containsKey(from.getCategoryId())) {
                result.get(from.getCategoryId()).add(item);
            } else {
                // add with categoryId key
                List<MedicamentE> list = new ArrayList<MedicamentE>();
                list.add(item);
                result.put(from.getCategoryId(), list);
            }
        }
        return result;
    }

    public static MedicamentE getMedicament(HealthProgramMetaItemTO from, LocaleType locale) {
        String noManufacturer = null;
        MedicamentE medicament = new MedicamentE();
        String name = from.getName();
        // Guillemets become plain double quotes, so «Aspirin» is stored as "Aspirin"; a null name
        // stays null.
        if (name != null) name = name.replace("«", "\"").replace("»", "\"");
        medicament.setMedicamentID(from.getId());
        medicament.setOwnerID(from.getOwnerId());
        medicament.setShowForAll(from.getShowForAll());
        medicament.setShopId(from.getShopId());
        medicament.setSyncStatus(SyncStatus.SYNC);
        // The localized record is created only for the locale passed in and carries a null
        // manufacturer when the item has none.
        MedicamentLocE locMedicament = new MedicamentLocE(
                from.getId(),
                name != null ? name.replaceAll("'", "'") : null,
                from.getManufactureName() != null ?
                        from.getManufactureName().replaceAll("'", "'") : noManufacturer,
                from.getActive(),
                locale);
        medicament.setLocalizedMedicaments(new ArrayList<MedicamentLocE>());
        locMedicament.setMedicament(medicament);
        medicament.getLocalizedMedicaments().add(locMedicament);
        return medicament;
    }

    /**
     * Only the name is always filled; the category id is set only when the localized record has a
     * medicament and that medicament has a category.
     */
    public static MetaItemTO getTO(MedicamentLocE from) {
        MetaItemTO result = new MetaItemTO();
        result.setName(from.getName());
        if (from.getMedicament() != null)
            if (from.getMedicament().getCategory() != null) {
                result.setCategoryId(from.getMedicament().getCategory().getCategoryID());
            }
        return result;
    }
}
