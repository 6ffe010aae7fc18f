/*
 * Bundles the parameters for a user list request: client filters, expert filters and pagination.
 * Each is set separately and is null until set.
 */
package com.quabetro.izdorov.model.dto.user;

import com.quabetro.izdorov.model.dto.PaginationParams;
import com.quabetro.izdorov.model.dto.list.ListClientsParams;
import com.quabetro.izdorov.model.dto.list.ListExpertsParams;

public class UserListRequestTO {

	/**
	 * Nothing here requires either filter set to be present or forbids setting both; the class
	 * only stores what callers supply.
	 */
	private ListClientsParams listClientsParams;
	private ListExpertsParams listExpertsParams;
	private PaginationParams paginationParams;
	
	public PaginationParams getPaginationParams() {
		return paginationParams;
	}
	public void setPaginationParams(PaginationParams paginationParams) {
		this.paginationParams = paginationParams;
	}
	public ListExpertsParams getListExpertsParams() {
		return listExpertsParams;
	}
	public void setListExpertsParams(ListExpertsParams listExpertsParams) {
		this.listExpertsParams = listExpertsParams;
	}
	public ListClientsParams getListClientsParams() {
		return listClientsParams;
	}
	public void setListClientsParams(ListClientsParams listClientsParams) {
		this.listClientsParams = listClientsParams;
	}
	
	
}
