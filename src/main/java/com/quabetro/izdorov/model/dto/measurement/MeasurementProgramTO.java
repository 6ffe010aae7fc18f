/*
 * Describes a measurement program by its id, the measurement parameters it includes and the
 * devices listed for it. No constructor is declared, so the default one leaves the id and both
 * lists null until the setters run.
 */
package com.quabetro.izdorov.model.dto.measurement;

import com.quabetro.izdorov.model.dto.ParamDeviceTO;

import java.util.List;

public class MeasurementProgramTO {

	private Long id;
	private List<MeasurementParamTO> measurementParamList;
	private List<ParamDeviceTO> deviceList;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public List<MeasurementParamTO> getMeasurementParamList() {
		return measurementParamList;
	}

	public void setMeasurementParamList(List<MeasurementParamTO> measurementParamList) {
		this.measurementParamList = measurementParamList;
	}

	public List<ParamDeviceTO> getDeviceList() {
		return deviceList;
	}

	public void setDeviceList(List<ParamDeviceTO> deviceList) {
		this.deviceList = deviceList;
	}
}
