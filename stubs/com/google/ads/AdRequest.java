/*
 * Stand-in for the legacy AdMob SDK, which no package registry serves: only the error codes
 * that a listener is handed.
 */
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}
}
