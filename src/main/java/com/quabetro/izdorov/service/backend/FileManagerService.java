/*
 * Declares a public class in the backend package with no fields or methods.
 */
package com.quabetro.izdorov.service.backend;

public class FileManagerService {
}
