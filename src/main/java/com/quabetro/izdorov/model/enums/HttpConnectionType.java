/*
 * Names four HTTP request methods: POST, GET, DELETE and PUT.
 */
package com.quabetro.izdorov.model.enums;

public enum HttpConnectionType {
    POST,
    GET,
    DELETE,
    PUT
}
