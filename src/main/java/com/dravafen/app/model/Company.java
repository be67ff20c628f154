/*
 * Holds one integer constant, GUIRENNIAO, with the value 1.
 */
package com.dravafen.app.model;

/**厂商信息
 */
public class Company {
	public static final int GUIRENNIAO=1;
}
