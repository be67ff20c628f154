/*
 * Holds the current product type in a static field and answers feature questions from it; unset,
 * the int default 0 equals Clip.
 */
package com.dravafen.app.model;

public class ProductType {
	public static int mCurreentProductType ;
	public static final int Clip = 0;
	public static final int BabyCare = 1;
	public static final int RunShoe = 2;
	public static boolean isAllowGps() {
		return mCurreentProductType == Clip
				|| mCurreentProductType == RunShoe;
	};
	
	public static boolean isSamePerson() {
		return mCurreentProductType == Clip
				|| mCurreentProductType == RunShoe;
	};
	
	public static boolean isAllowCharge() {
		return mCurreentProductType == Clip;
	};
	
	public static boolean isScanBind() {
		return mCurreentProductType == RunShoe;
	};

}
