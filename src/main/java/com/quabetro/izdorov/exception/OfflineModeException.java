/*
 * Checked exception whose getMessage always returns one resource string through ResourceManager,
 * replacing any message given to a constructor; a cause passed in is still kept for getCause.
 */
package com.quabetro.izdorov.exception;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ResourceManager;

public class OfflineModeException  extends Exception{
    public OfflineModeException() {

    }

    public OfflineModeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public OfflineModeException(String detailMessage) {
        super(detailMessage);
    }

    public OfflineModeException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getMessage() {
        return ResourceManager.getStringValue(R.string.offline_mode_exception);
    }
}
