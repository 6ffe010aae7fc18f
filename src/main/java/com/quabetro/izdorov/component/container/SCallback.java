/*
 * Single-method callback that receives a result as an untyped Object.
 */
package com.quabetro.izdorov.component.container;

public interface SCallback {
    void run(Object result);
}
