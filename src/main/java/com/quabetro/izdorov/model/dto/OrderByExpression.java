package com.quabetro.izdorov.model.dto;

/**
 * One sort expression of a client list request.
 */
public class OrderByExpression {
}
