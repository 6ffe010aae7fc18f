/*
 * A response that carries a list of tests in its response field, on top of what UnixTimeResponseTO
 * holds.
 */
package com.quabetro.izdorov.model.dto.othertest;

import java.util.List;

public class OtherTestResponseDataTO extends UnixTimeResponseTO {

	private List<OtherTestTO> response;

	public List<OtherTestTO> getResponse() {
		return response;
	}

	public void setResponse(List<OtherTestTO> response) {
		this.response = response;
	}
}
