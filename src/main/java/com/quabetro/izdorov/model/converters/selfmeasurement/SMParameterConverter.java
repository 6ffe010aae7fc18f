/*
 * Builds self-measurement parameter entities from parameter definition transfer objects, and maps
 * a localized parameter back to a definition transfer object. Each entity gets a single active
 * localized row in the given locale, holding its name and unit. The public list method is the only
 * caller of the private single-item builder.
 */
package com.quabetro.izdorov.model.converters.selfmeasurement;

import com.quabetro.izdorov.model.dto.measurement.MeasurementParamDefTO;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.LocaleType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SMParameterConverter {

    /**
     * Returns the list typed as a Collection, in input order; the input list must be non-null.
     */
    public static Collection<SMParameterE> getSMParameterList(List<MeasurementParamDefTO> paramDefList, LocaleType locale) {
        List<SMParameterE> result = new ArrayList<SMParameterE>();
        for(MeasurementParamDefTO to: paramDefList){
            result.add(getSMParameter(to,locale));
        }
        return result;
    }

    private static SMParameterE getSMParameter(MeasurementParamDefTO to, LocaleType locale) {
        SMParameterE parameter = new SMParameterE();
        parameter.setParameterID(to.getId());
        parameter.setComment(to.getComment());
        parameter.setCalculable(to.getCalculable());


        // The localized row shares the parameter id. It is linked back to the parameter before
        // being added, so each side references the other.
        SMParameterLocE locParameter = new SMParameterLocE(to.getId(), to.getName(), true, to.getUnit(), locale);
        parameter.setLocalizedParameters(new ArrayList<SMParameterLocE>());
        locParameter.setParameter(parameter);
        parameter.getLocalizedParameters().add(locParameter);
        // The owner id stays unset when there is no privacy configuration.
        if (to.getPrivacyConfiguration() != null) {
            parameter.setOwnerId(to.getPrivacyConfiguration().getOwnerId());

        }
        return parameter;
    }

    /**
     * The category id is set only when the parameter has a category. The parameter id and comment
     * are not copied back, and getParameter() must be non-null.
     */
    public static MeasurementParamDefTO getTO(SMParameterLocE parameterLoc) throws SQLException {
        MeasurementParamDefTO to = new MeasurementParamDefTO();
        if(parameterLoc.getParameter().getCategory()!=null) {
            to.setCategoryId(parameterLoc.getParameter().getCategory().getCategoryId());
        }
        to.setUnit(parameterLoc.getUnit());
        to.setName(parameterLoc.getName());
        to.setCalculable(parameterLoc.getParameter().getCalculable());
        return to;
    }
}
