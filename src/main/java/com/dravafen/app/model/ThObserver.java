/*
 * Callbacks receiving a cell position with success or error details.
 */
package com.dravafen.app.model;

public interface ThObserver {
	
	public void fetchDataSuccess(int pos);

	public void reportServerError(int pos, int type, String errorInfo);
	
}
