/*
 * An empty class; recommendation list items are built by the recommendation converter.
 */
package com.quabetro.izdorov.model.converters.recommendations;

public class RecommendationListItemConverter {

}
