package com.quabetro.izdorov.model.dto.expert;

/**
 * A speciality of experts offered by the server.
 */
public class ExpertSpecialityTO {
}
