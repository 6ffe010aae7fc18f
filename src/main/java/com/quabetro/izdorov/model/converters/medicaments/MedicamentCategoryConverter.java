/*
 * Turns server category and medicament transfer objects for one locale into category entities
 * ready to store. getMedicamentCategoryList first builds a category entity for each incoming
 * category. It then asks MedicamentConverter to group the incoming medicaments by category id.
 * Finally it attaches each group to its category, either one just built or one loaded from the
 * local database. Results are keyed by category id in a TreeMap, so they come back in ascending id
 * order.
 */
package com.quabetro.izdorov.model.converters.medicaments;

import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramCategoryTO;
import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramMetaItemTO;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentCategoryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentCategoryLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentCategoryEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MedicamentCategoryConverter {

    public static Collection<MedicamentCategoryE> getMedicamentCategoryList(
            List<HealthProgramCategoryTO> fromCategoryList,
            List<HealthProgramMetaItemTO> fromItemList,
            LocaleType locale
    ) throws SQLException {
//entity> TreeMap(id)
        Map<Long, MedicamentCategoryE> result = new TreeMap<Long, MedicamentCategoryE>();

//to> Save categories as entity
        MedicamentCategoryE item;
        if (fromCategoryList != null) {
            for (HealthProgramCategoryTO from : fromCategoryList) {
                item = MedicamentCategoryConverter.getMedicamentCategory(from, locale);
                result.put(item.getCategoryID(), item);
            }
        }
//to> Save medicaments as entity
        Map<Long, List<MedicamentE>> medicamentMap = MedicamentConverter.getMedicamentMap(fromItemList, locale);
//to> FOR each parent categoryId put medicaments ELSE if no category in list
        MedicamentCategoryE category;
        for (Long categoryId : medicamentMap.keySet()) {
            if (result.containsKey(categoryId)) {
                category = result.get(categoryId);
                // The incoming medicaments are set as the whole list here, not appended, because
                // this category was built fresh from the incoming data above.
                category.setMedicaments(medicamentMap.get(categoryId));
            } else {
                // A category that is not stored locally is skipped together with its medicaments.
                category = MedicamentCategoryEDao.getCategoryByUid(categoryId);
                if (category == null) {
                    continue;
                }
                // The stored category is refreshed with its subcollections before the new
                // medicaments are appended to its list. For example, incoming categories {1, 3}
                // and medicaments in categories 1 and 2 give categories 1, 2, 3, where 2 is loaded
                // from the database if it is stored.
                category = MedicamentCategoryEDao.refreshWithSubcollections(category);
                category.getMedicaments().addAll(medicamentMap.get(categoryId));
                result.put(categoryId, category);
            }
        }
        return result.values();
    }

    /**
     * Builds a category marked SYNC with exactly one localized record for the given locale, linked
     * both ways: the record points to the category and sits in its list.
     */
    private static MedicamentCategoryE getMedicamentCategory(HealthProgramCategoryTO from, LocaleType locale) {
        MedicamentCategoryE category = new MedicamentCategoryE();
        category.setCategoryID(from.getId());
        category.setSyncStatus(SyncStatus.SYNC);
        MedicamentCategoryLocE locCategory = new MedicamentCategoryLocE(
                from.getId(), from.getName(), from.getActive(), locale);
        category.setLocalizedCategories(new ArrayList<MedicamentCategoryLocE>());
        locCategory.setCategory(category);
        category.getLocalizedCategories().add(locCategory);
        return category;
    }
}
