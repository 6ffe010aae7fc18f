/*
 * Checked exception with no added behaviour; its constructors pass an optional message and cause
 * straight through to Exception.
 */
package com.quabetro.izdorov.exception;

public class MetaExpiredException extends Exception {
    public MetaExpiredException() {
    }

    public MetaExpiredException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MetaExpiredException(String detailMessage) {
        super(detailMessage);
    }

    public MetaExpiredException(Throwable throwable) {
        super(throwable);
    }

}
