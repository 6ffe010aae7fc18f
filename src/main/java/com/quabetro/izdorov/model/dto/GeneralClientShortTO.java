package com.quabetro.izdorov.model.dto;

/**
 * Short client information, the first element of "generalClientShortInfo".
 */
public class GeneralClientShortTO {
}
