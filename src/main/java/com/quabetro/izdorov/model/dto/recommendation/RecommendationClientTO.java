/*
 * Built by the client, either through the three-argument constructor or through the empty one
 * followed by setters. It has no getters, so its fields are only written here.
 */
package com.quabetro.izdorov.model.dto.recommendation;

/**
 * The client's answer to one recommendation: whether it was executed and the client's comment.
 */
public class RecommendationClientTO {

	private Long id;
	private Boolean executed;
	private String userComment;

	/**
	 * Lets the fields be filled one at a time with the setters.
	 */
	public RecommendationClientTO() {
	}

	public RecommendationClientTO(Long id, Boolean executed, String userComment) {
		this.id = id;
		this.executed = executed;
		this.userComment = userComment;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setExecuted(Boolean executed) {
		this.executed = executed;
	}

	public void setUserComment(String userComment) {
		this.userComment = userComment;
	}
}
