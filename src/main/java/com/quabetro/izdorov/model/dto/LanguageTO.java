package com.quabetro.izdorov.model.dto;

/**
 * A language offered by the server.
 */
public class LanguageTO {
}
