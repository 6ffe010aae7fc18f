/*
 * Checked exception that carries only an optional message and cause; each constructor hands its
 * arguments unchanged to Exception.
 */
package com.quabetro.izdorov.exception;

public class FileException extends  Exception{
    public FileException() {

    }

    public FileException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public FileException(String detailMessage) {
        super(detailMessage);
    }

    public FileException(Throwable throwable) {
        super(throwable);
    }

}
