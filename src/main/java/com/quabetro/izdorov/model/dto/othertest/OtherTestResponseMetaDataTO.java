/*
 * A response that carries the test categories in its response field, adding that list to what
 * UnixTimeResponseTO holds.
 */
package com.quabetro.izdorov.model.dto.othertest;

import java.util.List;

public class OtherTestResponseMetaDataTO extends UnixTimeResponseTO {

	private List<OtherTestCategoryTO> response;

	public List<OtherTestCategoryTO> getResponse() {
		return response;
	}

	public void setResponse(List<OtherTestCategoryTO> response) {
		this.response = response;
	}

}
