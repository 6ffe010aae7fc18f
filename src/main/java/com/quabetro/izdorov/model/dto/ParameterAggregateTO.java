package com.quabetro.izdorov.model.dto;

/**
 * One aggregate of a parameter.
 */
public class ParameterAggregateTO {
}
