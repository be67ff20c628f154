package com.dravafen.app.storage;

// File names for pending (tmp) and target upload data, and the log directory.
public class UserFileInfo {
	/**
	 * The tmp and target names for each data kind must match the ones used when the files are
	 * moved.
	 */
	public static final String TmpuploadFile = "tmpsensedata.txt";
	public static final String TargetUploadFile="sensedata.txt";
	public static final String TmpBabyuploadFile = "tmpsensebabydata.txt";
	public static final String TargetBabyUploadFile="sensebabydata.txt";
	public static final String TmpShoeuploadFile = "tmpsenseshoedata.txt";
	public static final String TargetShoeUploadFile="senseshoedata.txt";
	public static final String DirLog = "log";
}
