/*
 * Dose units for medicaments, each with a code string and a drawable id for its icon; the last
 * five, MG through DOSE, have 0 instead of a drawable.
 */
package com.quabetro.izdorov.model.enums;

import com.quabetro.izdorov.R;

public enum MedicamentUnitType {

    TBL("TBL", R.drawable.ic_med_type_pill), // Tablets
    CPS("CPS", R.drawable.ic_med_type_capsule), // Capsules
    DRP("DRP", R.drawable.ic_med_type_drops), // Drops
    TBLSPN("TBLSPN", R.drawable.ic_med_type_table_spoon), // Tablespoons
    TEASPN("TEASPN", R.drawable.ic_med_type_tea_spoon), // Teaspoons
    INJ("INJ", R.drawable.ic_med_type_injection), // Injections
    MG("MG", 0), // Mg
    G("G", 0), // G
    ML("ML", 0), // Ml
    L("L", 0), // L
    DOSE("DOSE", 0); // Dose


    MedicamentUnitType(String type, int imageId) {
        this.type = type;
        this.imageId = imageId;
    }

    private int imageId;
    private String type;

    public int getImageId() {
        return imageId;
    }

    public String getType() {
        return type;
    }

    /**
     * Matches the code exactly and case-sensitively: "CPS" gives the capsule icon, while "ML",
     * "cps" or an unknown code all give 0, so 0 means no icon rather than an error. A null type
     * throws NullPointerException.
     */
    public static int getImageByType(String type) {
        return type.equals(TBL.type) ? TBL.imageId : type.equals(CPS.type) ? CPS.imageId : type.equals(DRP.type) ? DRP.imageId :
                type.equals(TBLSPN.type) ? TBLSPN.imageId : type.equals(TEASPN.type) ? TEASPN.imageId : type.equals(INJ.type) ? INJ.imageId :
                        type.equals(MG.type) ? MG.imageId : type.equals(G.type) ? G.imageId : type.equals(ML.type) ? ML.imageId : type.equals(L.type) ? L.imageId :
                                type.equals(DOSE.type) ? DOSE.imageId : 0;
    }

}
