package com.quabetro.izdorov.model.dto;

/**
 * General expert information.
 */
public class GeneralExpertTO {
}
