/*
 * With PROD at index 0, a new constant needs a matching entry at its index in every per-server
 * array.
 */
package com.quabetro.izdorov.model.enums;

/**
 * The server the app talks to; the index picks the entry of R.array.server_url and of the other
 * per-server arrays.
 */
public enum AppServerType {
    PROD(0);

    private int index;

    AppServerType(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
