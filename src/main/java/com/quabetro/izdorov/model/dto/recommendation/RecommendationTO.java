/*
 * Carries one recommendation between layers as a plain mutable bean: its id and those of its
 * expert and client, the name and text, the dates it was given and executed, an edit status and a
 * list of analysis strings. No accessor checks or copies its argument.
 */
package com.quabetro.izdorov.model.dto.recommendation;

import com.quabetro.izdorov.model.enums.EditStatus;
import com.quabetro.izdorov.model.ext.DateEx;

import java.util.List;

/**
 * Объект передачи рекомендации
 *
 */
public class RecommendationTO {
	
	private Long id;
	private Boolean executed;
	private String userComment;
	private Long expertId;
	private Long clientId;
	private String recommendationName;
	private String recommendationText;
	private DateEx recommendationDate;
	private DateEx executionDate;
	private EditStatus editStatus;
	/**
	 * The field is named analysList, but its accessors are getAnalysis and setAnalysis, so
	 * getter-based bean tools see this property as analysis.
	 */
	private List<String> analysList;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Returns the boxed value, which is null until set; unboxing it straight into a boolean would
	 * throw.
	 */
	public Boolean getExecuted() {
		return executed;
	}

	public void setExecuted(Boolean executed) {
		this.executed = executed;
	}

	public String getUserComment() {
		return userComment;
	}

	public void setUserComment(String userComment) {
		this.userComment = userComment;
	}

	public Long getExpertId() {
		return expertId;
	}

	public void setExpertId(Long expertId) {
		this.expertId = expertId;
	}

	public Long getClientId() {
		return clientId;
	}

	public void setClientId(Long clientId) {
		this.clientId = clientId;
	}

	public String getRecommendationName() {
		return recommendationName;
	}

	public void setRecommendationName(String recommendationName) {
		this.recommendationName = recommendationName;
	}

	public String getRecommendationText() {
		return recommendationText;
	}

	public void setRecommendationText(String recommendationText) {
		this.recommendationText = recommendationText;
	}

	public DateEx getRecommendationDate() {
		return recommendationDate;
	}

	public void setRecommendationDate(DateEx recommendationDate) {
		this.recommendationDate = recommendationDate;
	}

	public DateEx getExecutionDate() {
		return executionDate;
	}

	public void setExecutionDate(DateEx executionDate) {
		this.executionDate = executionDate;
	}

	public EditStatus getEditStatus() {
		return editStatus;
	}

	public void setEditStatus(EditStatus editStatus) {
		this.editStatus = editStatus;
	}

	public List<String> getAnalysis() {
		return analysList;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through this
	 * object.
	 */
	public void setAnalysis(List<String> analysis) {
		this.analysList = analysis;
	}

}
