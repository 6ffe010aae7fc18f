package com.quabetro.izdorov.model.dto.list;

/**
 * Filter of an expert list request.
 */
public class ListExpertsParams {
}
