/*
 * Wraps a list of client recommendation entries for transfer. The no-argument constructor leaves
 * the list null; the three-argument one starts it with a single entry.
 */
package com.quabetro.izdorov.model.dto.recommendation;

import java.util.ArrayList;
import java.util.List;

/**
 * Объект-обертка для передачи списка рекомендаций клиента и их параметров
 *
 */
public class RecommendationClientTOList {

	private List<RecommendationClientTO> recommendationClientList;

	public RecommendationClientTOList() {
	}

	/**
	 * Builds a new mutable list holding exactly one entry made from the given id, executed flag
	 * and comment.
	 */
	public RecommendationClientTOList(Long id, Boolean executed,String userComment) {
		super();
		this.recommendationClientList = new ArrayList<RecommendationClientTO>();
		this.recommendationClientList.add( new RecommendationClientTO(id, executed, userComment));
	}

	public List<RecommendationClientTO> getRecommendationClientList() {
		return recommendationClientList;
	}

	public void setRecommendationClientList(List<RecommendationClientTO> recommendationClientList) {
		this.recommendationClientList = recommendationClientList;
	}
}
