/*
 * Declares an empty public class; it holds no fields, state or methods.
 */
package com.quabetro.izdorov.model.entity.recommendations;

public class RecommendationsHPE {
}
