/*
 * Holds the version stamp as a boxed Long with a getter only, so it is null when absent.
 */
package com.quabetro.izdorov.model.dto.othertest;

/**
 * Base of the answers that carry a data version: the client stores unixtime and sends it back on
 * the next load to get only what changed since.
 */
public class UnixTimeResponseTO {

	private Long unixtime;

	public Long getUnixtime() {
		return unixtime;
	}
}
