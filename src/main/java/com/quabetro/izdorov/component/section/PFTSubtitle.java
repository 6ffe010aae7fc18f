/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.quabetro.izdorov.component.section;

public class PFTSubtitle{
}
