/*
 * Fills one of three field sets through its constructors: the password only, the account data, or
 * the profile data. There are no getters or setters, so an object stays as it was built.
 */
package com.quabetro.izdorov.model.dto.token;

/**
 * Client data sent as "generalClientInfo": the account on registration, the new password, or the
 * profile. Each constructor fills only its own fields; the others stay null.
 */
public class GeneralClientInfoTO {

	private String username;
	private String password;
	private String email;
	private String language;
	/**
	 * Height and weight are boxed and stay null unless the profile constructor sets them.
	 */
	private Double height;
	private Double weight;
	//GenderType value: 1 male, 2 female
	private Integer gender;
	/**
	 * A boxed Long, null outside the profile constructor.
	 */
	private Long activity;
	//birth date as text in format_date
	private String birthDate;

	/**
	 * Password change: carries the new password in plain text.
	 */
	public GeneralClientInfoTO(String password) {
		this.password = password;
	}

	/**
	 * Registration of a new account.
	 */
	public GeneralClientInfoTO(String username, String password, String email, String language) {
		this.username = username;
		this.password = password;
		this.email = email;
		this.language = language;
	}

	/**
	 * Profile update.
	 */
	public GeneralClientInfoTO(Double height, Double weight, Integer gender, Long activity, String birthDate, String email) {
		this.height = height;
		this.weight = weight;
		this.gender = gender;
		this.activity = activity;
		this.birthDate = birthDate;
		this.email = email;
	}
}
