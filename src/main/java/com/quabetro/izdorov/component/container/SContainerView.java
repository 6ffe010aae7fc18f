package com.quabetro.izdorov.component.container;

/**
 * Picks which separator lines fillFullLayout adds around the first and last sections. NONE also
 * skips the background setup.
 */
public enum SContainerView {
    NONE,
    ONLY_TOP,
    ONLY_BOTTOM,
    //TOP AND BOTTOM BORDERED AND SECTIONS NOT BORDERED (include borders to parent)
    BOTH_INC,
    //TOP AND BOTTOM BORDERED AND SECTIONS NOT BORDERED (exclude borders from parent)
    BOTH_EXC,
    THEME1_OWN_FIRST,
    THEME2_INVOICE_OWN_FIRST,
    THEME2_INVOICE_OWN_FIRST_NO_BORDERS
}
