package com.quabetro.izdorov.model.dto;

/**
 * A problem category offered by the server.
 */
public class ProblemCategoryTO {
}
