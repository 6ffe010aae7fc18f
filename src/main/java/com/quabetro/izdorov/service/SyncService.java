/*
 * Declares a public class with no fields or methods.
 */
package com.quabetro.izdorov.service;

public class SyncService {
}
