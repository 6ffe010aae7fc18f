/*
 * Three-way tag, Client, Expert or Other, with no data beyond each constant's name and ordinal.
 */
package com.quabetro.izdorov.model.enums;

public enum ReflectionType {

    Client,
    Expert,
    Other
}
