package com.dravafen.app.model;

/**
 * Callbacks from SitDetailObject; position is the cell key that finished loading.
 */
public interface SitDetailObserver {

	// the target updated
	public void fetchDataSuccess(int position);

	// 后台返回错误
	public void reportServerError(int code, int subcode, String msg);

}
