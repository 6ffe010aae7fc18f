/*
 * Turns other-test category transfer objects into category entities, each holding one localized
 * row in the given locale. The list method builds every element through the single-item method and
 * returns null instead of a partial list if any element comes back null. The single-item method
 * links the category and its localized row in both directions.
 */
package com.quabetro.izdorov.model.converters.otherexaminations;

import com.quabetro.izdorov.model.dto.othertest.OtherTestCategoryTO;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.model.enums.LocaleType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OtherExaminationCategoryConverter {

    public static List<OtherExaminationCategoryE> getOECategoryList(List<OtherTestCategoryTO> fromList, LocaleType locale) throws SQLException {
        // An empty input list gives an empty, non-null list.
        List<OtherExaminationCategoryE> result = new ArrayList<OtherExaminationCategoryE>();
        for(OtherTestCategoryTO from : fromList){
            OtherExaminationCategoryE item = getOECategory(from,locale);
            if(item==null){
                result=null;
                break;
            }
            result.add(item);
        }
        return result;
    }

    public static OtherExaminationCategoryE getOECategory(OtherTestCategoryTO from, LocaleType locale) throws SQLException {
        OtherExaminationCategoryE category = new OtherExaminationCategoryE();
        category.setCategoryId(from.getId());
        category.setIsActive(from.getActive());
        // The localized row reuses the category id and active flag. It gets its back-reference to
        // the category before it is added to the category's list, so the two objects point at each
        // other.
        OtherExaminationCategoryLocE locCategory = new OtherExaminationCategoryLocE(from.getId(), from.getName(),from.getActive(), locale);
        category.setLocalizedCategories(new ArrayList<OtherExaminationCategoryLocE>());
        locCategory.setOtherExaminationCategory(category);
        category.getLocalizedCategories().add(locCategory);
        return category;
    }

}
