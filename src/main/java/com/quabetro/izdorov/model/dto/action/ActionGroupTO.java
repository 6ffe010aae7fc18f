package com.quabetro.izdorov.model.dto.action;

/**
 * Group of an executed action item.
 */
public class ActionGroupTO {
}
