package com.quabetro.izdorov.model.dto.short_;

/**
 * Short form of a recommendation.
 */
public class ShortRecommendationTO {
}
