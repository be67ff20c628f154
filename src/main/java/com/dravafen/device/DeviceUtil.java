/*
 * Picks the short UUID text for the current product type and asks AdRecordUtil whether a scan
 * record advertises it.
 */
package com.dravafen.device;

import com.dravafen.app.model.ProductType;

public class DeviceUtil {
	
	private static final String SHORTUUID = "2019";
	private static final String SHORTBABYUUID = "20ca";
	private static final String SHORTSHOEUUID = "20ce";
	
	/**
	 * Any product type other than BabyCare or Clip falls through to the shoe UUID.
	 */
	public static boolean isClip(byte[] scanRecord){
		if(ProductType.mCurreentProductType == ProductType.BabyCare) // baby
			return AdRecordUtil.containServiceUUID(scanRecord, SHORTBABYUUID);
		else if(ProductType.mCurreentProductType == ProductType.Clip) // clip
			return AdRecordUtil.containServiceUUID(scanRecord, SHORTUUID);
		else 
			return AdRecordUtil.containServiceUUID(scanRecord, SHORTSHOEUUID);

	}

}
