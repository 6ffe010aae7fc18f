/*
 * Wraps a list of parameter values.
 */
package com.quabetro.izdorov.model.dto.paramvalue;

import java.util.List;

public class ParamValuesTO {

	private List<ParamValueTO> paramValueList;
	
	public ParamValuesTO(){}
	
	public ParamValuesTO(List<ParamValueTO> paramValueList){
		this.paramValueList = paramValueList;
	}

	/**
	 * The accessors are named for parameterList while the field is paramValueList, so bean-style
	 * tools see a property called parameterList.
	 */
	public List<ParamValueTO> getParameterList() {
		return paramValueList;
	}

	public void setParameterList(List<ParamValueTO> paramValueList) {
		this.paramValueList = paramValueList;
	}
}
