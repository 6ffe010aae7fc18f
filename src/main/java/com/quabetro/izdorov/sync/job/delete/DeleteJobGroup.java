/*
 * Declares an empty class with no fields or methods.
 */
package com.quabetro.izdorov.sync.job.delete;

public class DeleteJobGroup {
}
