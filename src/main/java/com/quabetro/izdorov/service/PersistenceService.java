/*
 * Holds one lazily created PersistenceService; the first getInstance call creates it, and later
 * calls return that same object.
 */
package com.quabetro.izdorov.service;

/**
 * Singleton persistence service, reached through HPServices.getPersistenceService().
 */
public class PersistenceService {

	private static PersistenceService instance;

	public static PersistenceService getInstance() {
		if (instance == null) {
			instance = new PersistenceService();
		}
		return instance;
	}

}
