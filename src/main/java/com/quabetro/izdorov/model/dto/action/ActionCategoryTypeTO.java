package com.quabetro.izdorov.model.dto.action;

/**
 * Category type of an executed action item.
 */
public class ActionCategoryTypeTO {
}
