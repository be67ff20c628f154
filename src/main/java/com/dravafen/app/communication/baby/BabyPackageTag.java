/*
 * Top-level JSON keys under which each package's toJsonString nests its array. Only sleepdetail is
 * visible outside this package.
 */
package com.dravafen.app.communication.baby;

public class BabyPackageTag {
	static final String wear="posture";
	static final String sleep="sleep";	
	public static final String sleepdetail="sleep_detail";
	static final String gesture="gesture";	
	static final String alert="alert";
	static final String breath = "breath";
}
