/*
 * Checked exception with no behaviour of its own; the four constructors forward an optional
 * message and cause to Exception unchanged.
 */
package com.quabetro.izdorov.exception;

public class MetaExpiredByIDExeption extends Exception {
    public MetaExpiredByIDExeption() {
    }

    public MetaExpiredByIDExeption(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MetaExpiredByIDExeption(String detailMessage) {
        super(detailMessage);
    }

    public MetaExpiredByIDExeption(Throwable throwable) {
        super(throwable);
    }
}
