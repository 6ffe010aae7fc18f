/*
 * Wraps one user id as text, set once by the constructor and never changed.
 */
package com.quabetro.izdorov.model.dto.user;

/**
 * Id of the user whose business card is asked for, sent as "WSUserIdTO".
 */
public class UserIdShortTO {

	/**
	 * The id as text, e.g. "123".
	 */
	private String userId;

	public UserIdShortTO(String userId) {
		this.userId = userId;
	}
}
