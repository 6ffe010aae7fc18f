/*
 * Five role tags with no attached data; declaration order sets each constant's ordinal.
 */
package com.quabetro.izdorov.model.enums;

public enum RoleDiscriminators {
	ADMIN,
	CLIENT,
	EXPERT,
	UNKNOWN,
	SUPER_ADMIN;    
}
