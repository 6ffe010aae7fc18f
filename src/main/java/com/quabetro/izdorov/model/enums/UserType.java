/*
 * Four user types; unlike RoleDiscriminators it has no UNKNOWN entry and lists SUPERADMIN first.
 */
package com.quabetro.izdorov.model.enums;

public enum UserType {
	SUPERADMIN,
	ADMIN,
	EXPERT,
	CLIENT
}
