/*
 * Single-method contract for types that expose a boxed Long id.
 */
package com.quabetro.izdorov.model.other;

public interface IGraphParam {
    Long getId();
}
