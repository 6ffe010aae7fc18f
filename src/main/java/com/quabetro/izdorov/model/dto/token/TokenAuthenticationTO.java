/*
 * Holds a login answer, read only through getters: the token to send with later requests, the user
 * and expert ids, the user type and display name, and profile data. Boxed fields may be null when
 * the answer omits them; workWithExpert cannot be null.
 */
package com.quabetro.izdorov.model.dto.token;

import com.quabetro.izdorov.model.enums.GenderType;
import com.quabetro.izdorov.model.enums.UserType;
import com.quabetro.izdorov.model.ext.DateEx;

/**
 * Answer to a login, read from "wsTokenAuthenticationTO": the session token for later requests and
 * the user's identity and profile.
 */
public class TokenAuthenticationTO {

	private String token;
	private String username;
	private Long userId;
	/**
	 * An id separate from userId, boxed, so it may be null.
	 */
	private Long expertId;
	private UserType userType;
	private String displayName;
	private String uvSso;
	/**
	 * Primitive, so a missing value reads as false.
	 */
	private boolean workWithExpert;
	/**
	 * Gender as an enum here, while GeneralClientInfoTO sends it as an Integer.
	 */
	private GenderType gender;
	private Double height;
	private Double weight;
	private String email;
	/**
	 * An Integer here, while the profile update sends activity as a Long.
	 */
	private Integer activity;
	/**
	 * A DateEx here, while the profile update sends the birth date as text.
	 */
	private DateEx birthDate;
	/**
	 * Base of the static content (profile photos).
	 */
	private String staticDataBaseUrl;

	public String getToken() {
		return token;
	}

	public String getUsername() {
		return username;
	}

	public Long getUserId() {
		return userId;
	}

	public Long getExpertId() {
		return expertId;
	}

	public UserType getUserType() {
		return userType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getUvSso() {
		return uvSso;
	}

	public boolean isWorkWithExpert() {
		return workWithExpert;
	}

	public GenderType getGender() {
		return gender;
	}

	public Double getHeight() {
		return height;
	}

	public Double getWeight() {
		return weight;
	}

	public String getEmail() {
		return email;
	}

	public Integer getActivity() {
		return activity;
	}

	public DateEx getBirthDate() {
		return birthDate;
	}

	public String getStaticDataBaseUrl() {
		return staticDataBaseUrl;
	}
}
