/*
 * Holds the current user's account, read from JSON stored locally under a username and product
 * type. initAccount uses the username already set in DataManager. restoreAccount rebuilds a
 * session from saved previous-user preferences: it sets the username, restores the product type,
 * parses the account, reloads the access token, and then asks the Bluetooth module to pair with
 * the saved device. mAccount and mAcceessToken come from the base class.
 */
package com.dravafen.app.server;

import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.PreviousUserInfo;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenControl;

public class AccountReq extends BaseBabyAccountReq {

	protected AccountReq(RequestManager rm) {
		mRequestManager = rm;
	}

	public Account getAccount() {
		return mAccount;
	}

	/**
	 * Returns true only when stored JSON exists for the current username and product type;
	 * otherwise mAccount keeps its earlier value. DataManager must already have a username set.
	 */
	public boolean initAccount() {

		boolean result = false;
		DataManager dm = DataManager.getInstance();
		String jsonpath = dm.getUserInfo(dm.getUsername(), ProductType.mCurreentProductType);
		if (jsonpath != null) {
			mAccount = Account.parseJson(jsonpath);
			result = true;
		}
		return result;
	}

	/**
	 * Order matters: the username goes to DataManager first, then the product type is restored (0
	 * when none is saved). The account JSON is looked up only after that, because it is stored per
	 * product type. With no JSON the method returns and leaves the account and token untouched.
	 */
	public void restoreAccount() {
		PreviousUserInfo user = PreviousUserInfo.restorePref();
		if (user != null && user.getIdentifier() != null) {
			String username = user.getIdentifier();
			DataManager dm = DataManager.getInstance();
			dm.setUsername(username);
			ProductType.mCurreentProductType = DravaFenControl.restoreBabyInt(username, 0);
			String jsonpath = dm.getUserInfo(username, ProductType.mCurreentProductType);
			if (jsonpath != null) {
				mAccount = Account.parseJson(jsonpath);
				mAcceessToken = PreviousUserInfo.restorePref().getAccesstoken();
				restoreBluetoothDevice(username, dm);
				return;
			} else {
				return;
			}

		}

	}

	/**
	 * Skipped when either the stored device address or the token is missing. The module's
	 * "startPair" is called by name; if it has no such method the exception is printed rather than
	 * thrown.
	 */
	private void restoreBluetoothDevice(String username, DataManager dm) {
		String bleaddress = dm.getBleAddress(username, ProductType.mCurreentProductType);
		if (bleaddress == null || mAcceessToken == null) {
			return;
		}
		BleProxy.getInstance().getmBluetoothModule();
		try {
			DravaFenApplication.executeMethodOn(0, BleProxy.getInstance().getmBluetoothModule(), "startPair", bleaddress);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

}
