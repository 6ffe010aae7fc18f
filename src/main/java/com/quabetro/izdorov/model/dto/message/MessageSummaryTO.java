package com.quabetro.izdorov.model.dto.message;

/**
 * Summary of one message with its links.
 */
public class MessageSummaryTO {
}
