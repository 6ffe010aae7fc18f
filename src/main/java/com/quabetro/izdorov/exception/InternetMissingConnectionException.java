/*
 * Checked exception whose message is always the same resource string; a cause passed in is kept,
 * but any message given to a constructor is never returned.
 */
package com.quabetro.izdorov.exception;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ResourceManager;

public class InternetMissingConnectionException extends Exception {
    public InternetMissingConnectionException() {

    }

    public InternetMissingConnectionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public InternetMissingConnectionException(String detailMessage) {
        super(detailMessage);
    }

    public InternetMissingConnectionException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getMessage() {
        // Resolved through ResourceManager on each call.
        return ResourceManager.getStringValue(R.string.internet_connection_exception);
    }

}
