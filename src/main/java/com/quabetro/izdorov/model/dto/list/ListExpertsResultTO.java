package com.quabetro.izdorov.model.dto.list;

/**
 * A page of the expert list.
 */
public class ListExpertsResultTO {
}
