// Stand-in for the error holder of the AMap location SDK (com.amap.api.location): 0 means no error.
package com.amap.api.location;

public class AMapException {
	private final int mErrorCode;

	AMapException(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
