package com.quabetro.izdorov.model.dto.medicament;

/**
 * One medicament task of a daily program summary.
 */
public class MedicamentTaskSummaryTO {
}
