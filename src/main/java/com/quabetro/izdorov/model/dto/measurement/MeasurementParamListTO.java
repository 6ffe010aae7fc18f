/*
 * Wraps a list of measurement parameters under one property, read and written through getList and
 * setList.
 */
package com.quabetro.izdorov.model.dto.measurement;

import java.util.List;

public class MeasurementParamListTO {
	
	private List<MeasurementParamTO> List;

	public List<MeasurementParamTO> getList() {
		return List;
	}

	public void setList(List<MeasurementParamTO> list) {
		List = list;
	}

}
