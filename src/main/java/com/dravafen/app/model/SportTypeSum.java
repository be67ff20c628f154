/*
 * Plain holder pairing an int type with a double sum.
 */
package com.dravafen.app.model;

public class SportTypeSum {
	public int type;
	public double mSum;
	
}
