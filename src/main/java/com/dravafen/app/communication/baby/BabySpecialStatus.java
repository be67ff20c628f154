/*
 * Package-private int codes 1 to 5, one for each special record type named below.
 */
package com.dravafen.app.communication.baby;

class BabySpecialStatus {
	static final int SPECIAL_TYPE_HT=1;
	static final int SPECIAL_TYPE_ALARM=2;
	static final int SPEICAL_TYPE_SLEEP=3;
	static final int SPECIAL_TYPE_RT_GESTURE=4;
	static final int SPECIAL_TYPE_RT_BREATH=5;
}
