package com.quabetro.izdorov.model.dto;

/**
 * Common base of the transfer objects.
 */
public class BaseTO {
}
