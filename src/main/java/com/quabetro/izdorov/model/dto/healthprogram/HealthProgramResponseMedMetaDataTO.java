/*
 * Response wrapper that adds a HealthProgramMedAllMetadataTO payload to whatever
 * UnixTimeResponseTO already carries, with no logic of its own.
 */
package com.quabetro.izdorov.model.dto.healthprogram;

import com.quabetro.izdorov.model.dto.othertest.UnixTimeResponseTO;

public class HealthProgramResponseMedMetaDataTO extends UnixTimeResponseTO {
	private HealthProgramMedAllMetadataTO response;

	public HealthProgramMedAllMetadataTO getResponse() {
		return response;
	}

	public void setResponse(HealthProgramMedAllMetadataTO response) {
		this.response = response;
	}
}
