package com.quabetro.izdorov.model.dto.list;

/**
 * A page of the client list.
 */
public class ListClientsResultTO {
}
