package com.quabetro.izdorov.model.dto;

/**
 * Paging of a user list request.
 */
public class PaginationParams {
}
