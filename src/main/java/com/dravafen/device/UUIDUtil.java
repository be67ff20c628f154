/*
 * Classifies service UUID strings and builds characteristic UUIDs from fixed 23-character
 * prefixes, with the expected primary service chosen by the current product type.
 */
package com.dravafen.device;

import com.dravafen.app.model.ProductType;

import java.util.UUID;

public class UUIDUtil {
	public static final String DEVICE_REGISTER_CHARACTERISTIC_UUID_PREFIX = "01021921-9E06-A079-2E3F";
	public static final String DEVICE_LEANING_CHARACTERISTIC_UUID_PREFIX = "01021925-9E06-A079-2E3F";

	public static final String DEVICE_MONITOR_CHARACTERISTIC_UUID_PREFIX = "01021921-9E06-A079-2E3F";
	public static final String DEVICE_PRIMARY_SERVICE_UUID_PREFIX = "01021920-9E06-A079-2E3F";

	private static final String DEVICE_BABY_PRIMARY_SERVICE_UUID_PREFIX = "0102CA20-9E06-A079-2E3F";
	private static final String DEVICE_SHOE_PRIMARY_SERVICE_UUID_PREFIX = "0102CE20-9E06-A079-2E3F";

	public static boolean isDeviceService(String uuid){
		// Drops the first four characters and tests the next four, so 0000180a-... matches; input
		// shorter than four characters throws.
		return uuid.toUpperCase().substring(4).startsWith("180A");
	}
	
	/**
	 * Matching ignores case because the input is upper-cased and the prefixes are upper case.
	 */
	public static boolean isPrimaryService(String uuid) {
		if(ProductType.mCurreentProductType == ProductType.BabyCare){ // baby
			return uuid.toUpperCase().startsWith(
					UUIDUtil.DEVICE_BABY_PRIMARY_SERVICE_UUID_PREFIX);
		}else if(ProductType.mCurreentProductType == ProductType.RunShoe){ // shoe
			return uuid.toUpperCase().startsWith(
					UUIDUtil.DEVICE_SHOE_PRIMARY_SERVICE_UUID_PREFIX);
		}else{
			return uuid.toUpperCase().startsWith(
					UUIDUtil.DEVICE_PRIMARY_SERVICE_UUID_PREFIX);
		}
	}
	
	public static UUID getCharacteristicByPrimaryService(String prefixPrimaryUUID, UUID characteristicUUID){
		// In a canonical UUID string index 23 is the hyphen before the last 12 hex digits, so a
		// 23-character prefix plus this tail forms a full 36-character UUID.
		String postfix = characteristicUUID.toString().substring(23);
		return UUID.fromString(prefixPrimaryUUID + postfix);
	}

}
