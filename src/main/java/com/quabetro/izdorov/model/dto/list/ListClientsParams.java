/*
 * Carries the parameters for listing clients: a filter expression, a list of sort expressions, and
 * further criteria for languages, problem categories and an online-only flag. It only holds state.
 * Every field starts as null unless the two-argument constructor or a setter fills it, so whatever
 * reads it must handle those nulls.
 */
package com.quabetro.izdorov.model.dto.list;

import com.quabetro.izdorov.model.dto.OrderByExpression;

import java.util.LinkedList;
import java.util.List;

public class ListClientsParams {
	/**
	 * Фильтр
	 */
	private String filterExpression;
	
	/**
	 * Поля сортировки
	 */
	private List<OrderByExpression> orderByExpressions;
	
	private String languages;
	private String problemCategories;
	/**
	 * Boxed, so null means not set and is distinct from false.
	 */
	private Boolean showOnlineOnly;

	/**
	 * Leaves every field null, including the sort list, so a caller of getOrderByExpressions must
	 * check for null.
	 */
	public ListClientsParams() {
		
	}
	
	/**
	 * Builds a sort list with one element; a null orderByExpression is still added, which gives a
	 * list of size one that holds null.
	 */
	public ListClientsParams(String filterExpression, OrderByExpression orderByExpression) {
		this.filterExpression = filterExpression;
		
		orderByExpressions = new LinkedList<>();
		orderByExpressions.add(orderByExpression);
	}
	
	public String getFilterExpression() {
		return filterExpression;
	}
	public void setFilterExpression(String filterExpression) {
		this.filterExpression = filterExpression;
	}
	public List<OrderByExpression> getOrderByExpressions() {
		return orderByExpressions;
	}
	/**
	 * Keeps the given list reference without copying it, so later changes the caller makes to that
	 * list show through this object.
	 */
	public void setOrderByExpressions(List<OrderByExpression> orderByExpressions) {
		this.orderByExpressions = orderByExpressions;
	}
    public String getLanguages() {
        return languages;
    }
    public void setLanguages(String languages) {
        this.languages = languages;
    }
    public String getProblemCategories() {
        return problemCategories;
    }
    public void setProblemCategories(String problemCategories) {
        this.problemCategories = problemCategories;
    }
    public Boolean getShowOnlineOnly() {
        return showOnlineOnly;
    }
    public void setShowOnlineOnly(Boolean showOnlineOnly) {
        this.showOnlineOnly = showOnlineOnly;
    }
	
}
