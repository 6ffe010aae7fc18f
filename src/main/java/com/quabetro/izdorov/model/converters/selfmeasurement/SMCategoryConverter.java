/*
 * Builds self-measurement category entities, each with its parameters, from measurement parameter
 * transfer objects. It also maps a localized category back to a transfer object that holds only
 * its name. Parameters are converted by the parameter converter in the same locale.
 */
package com.quabetro.izdorov.model.converters.selfmeasurement;

import com.quabetro.izdorov.model.dto.measurement.MeasurementCategoryTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamTO;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.model.enums.LocaleType;

import java.util.ArrayList;
import java.util.List;

public class SMCategoryConverter {

    public static List<SMCategoryE> getSMCategoryParameterList(List<MeasurementParamTO> list, LocaleType locale) {
        List<SMCategoryE> result =new ArrayList<SMCategoryE>();
        for(MeasurementParamTO to : list){
            SMCategoryE category = new SMCategoryE();
            // With an id, the category gets one active localized row in the given locale, linked
            // both ways. It also gets an owner id when a privacy configuration is present. Without
            // an id it gets id -1 and no localized rows, yet it is still added to the result along
            // with its parameters.
            if(to.getId()!=null)
            {
                category.setCategoryId(to.getId());
                SMCategoryLocE locCategory = new SMCategoryLocE(to.getId(),to.getName(),true,locale);
                category.setLocalizedCategories(new ArrayList<SMCategoryLocE>());
                locCategory.setCategory(category);
                category.getLocalizedCategories().add(locCategory);
                if(to.getPrivacyConfiguration()!=null) {
                    category.setOwnerId(to.getPrivacyConfiguration().getOwnerId());
                }
            }else{
                // category without id
                category.setCategoryId(-1L);
            }

            // A null parameter definition list leaves the parameters unset rather than empty.
            if(to.getParamDefList()!=null) {
                category.setParams(SMParameterConverter.getSMParameterList(to.getParamDefList(), locale));
            }
            result.add(category);
        }
        return result;
    }

    public static MeasurementCategoryTO getTO(SMCategoryLocE category) {

        MeasurementCategoryTO categoryTO= new MeasurementCategoryTO();
        categoryTO.setName(category.getName());
        return categoryTO;
    }

}
