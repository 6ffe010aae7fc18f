/*
 * Pairs a server-assigned message id with its creation date, both read only through getters.
 */
package com.quabetro.izdorov.model.dto.short_;

import com.quabetro.izdorov.model.ext.DateEx;

/**
 * Id and creation date the server gave to a sent message; the answers come in the order the
 * messages were sent.
 */
public class ShortInfoMessageTO {

	private Long id;
	private DateEx createDate;

	public Long getId() {
		return id;
	}

	public DateEx getCreateDate() {
		return createDate;
	}
}
