/*
 * Status codes for record 6 packets, compared against the decoded status.
 */
package com.dravafen.app.communication.baby;

class StatusBabyType {
	
	static final int Battery = 1;
	static final int NOTWEAR = 2;
	static final int WEAR = 3;
	static final int SLEEP = 4;
	
}
