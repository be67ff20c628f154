/*
 * Keeps the token and account shared by the request subclasses, which read the fields directly
 * when building requests.
 */
package com.dravafen.app.server;

import com.dravafen.app.model.Account;

/**
 * Root of the account request chain: the signed-in user's access token and account, and the
 * manager that routes request errors.
 */
public class BaseAccountReq {

	/**
	 * Subclasses read this for their Bearer headers; the setter replaces it for every later
	 * request.
	 */
	protected String mAcceessToken;
	protected Account mAccount;
	protected RequestManager mRequestManager;

	public String getmAcceessToken() {
		return mAcceessToken;
	}

	public void setmAcceessToken(String accessToken) {
		mAcceessToken = accessToken;
	}
}
