/*
 * Each of the four constructors maps one to one onto an Exception constructor, so getMessage and
 * getCause return what was passed.
 */
package com.quabetro.izdorov.exception;

/**
 * Checked exception for a failed database operation; it only passes its arguments to Exception.
 */
public class DatabaseException extends Exception {
    /**
     * Leaves both the message and the cause null.
     */
    public DatabaseException() {

    }

    public DatabaseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DatabaseException(String detailMessage) {
        super(detailMessage);
    }

    public DatabaseException(Throwable throwable) {
        super(throwable);
    }

}
