package com.quabetro.izdorov.component.container;

/*
 ****      THIS ENUM DETERMINES THE BACKGROUND WHICH IS LOCATED ON SECTION'S CONTAINER   ****
 */
public enum SContainerType {
    /**
     * EXAMPLE. LIST OF NOTEBOOKS. LIST OF SAVED INVOICES IN THE FINANCIAL CONTROL MODULE.
     */
    Normal,
    /**
     * EXAMPLE. L.K. MENU, SETTINGS SCREEN
     */
    List,

    /**
     * EXAMPLE. SAY NO TO GRAY. EVERY SECTION BECOMES BORDERED.
     */
    Demo,

    /**
     * EXAMPLE. SUCH ACTION BUTTONS WHICH WE USE IN CALENDAR/NOTEBOOKS
     */
    CAL_ACTION_BUTTONS
}
