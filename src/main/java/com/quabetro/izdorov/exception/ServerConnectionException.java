/*
 * Each constructor forwards to the matching Exception constructor, so getMessage and getCause
 * return exactly what the thrower passed, or null where nothing was passed.
 */
package com.quabetro.izdorov.exception;

/**
 * Checked exception for a failed exchange with the server; it only passes its arguments to Exception.
 */
public class ServerConnectionException extends Exception {
    /**
     * Gives an exception with no message and no cause.
     */
    public ServerConnectionException() {

    }

    public ServerConnectionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ServerConnectionException(String detailMessage) {
        super(detailMessage);
    }

    public ServerConnectionException(Throwable throwable) {
        super(throwable);
    }

}
