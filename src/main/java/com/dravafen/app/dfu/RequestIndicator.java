/*
 * Static int fields, each starting at zero, that any class can read and change without
 * synchronization.
 */
package com.dravafen.app.dfu;

/**
 * 发生conection请求时候加索引
 */
public class RequestIndicator
{
	public static int CAlarmSetType;
	public static int CLeaningType;
	public static int CShakeStrengthType;
	public static int CFrontBackSwitchType;
	public static int CSitPostureType;
	public static int SENSENVALUE;
	public static int TIME2TIME3;
}
