/*
 * Wraps one file at root/folder/name, or root/folder/userFolder/name, where the root comes from a
 * type constant or, for FILE_DEFAULT, the first non-null directory among types 0 to 4.
 * Constructors build the path strings and create the folders at once; the read, write, delete,
 * exists and length methods then all act on mFile and print caught I/O errors rather than
 * throwing. The static log helpers create a new instance for each line and append to a per-user
 * file under "senseuclip".
 */
package com.dravafen.app;

import android.os.Environment;

import com.dravafen.app.storage.DataManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * @Description 文件读写服务类的封装
 */

public class DravaFenFile  {

	// 根目录类型
	private static final int FILE_SDCARD = 0;
	private static final int FILE_DATA = 1;
	private static final int FILE_ROOT = 2;
	private static final int FILE_PUBLIC = 3;
	private static final int FILE_CACHE = 4;
	/**
	 * Only this type is public, so callers outside the class pass either FILE_DEFAULT or a raw
	 * number from 0 to 4.
	 */
	public static final int FILE_DEFAULT = 5;

	private String mFileString;
	private String mFolderString;
	public String mFolderUserString;
	public File mFile;
	private File mFolderFile;
	private File mFolderUserFile;

	/**
	 * 
	 * @param type
	 * @param folder
	 * @param path
	 *            1.0.组件构造时需要传递目录类型、文件夹名称、文件名称
	 */
	public DravaFenFile(int type, String folder, String path) {
		File rootFolder;
		// e.g. type 5 goes through the fallback search, while type 0 goes straight to external
		// storage.
		if(type==FILE_DEFAULT){
			rootFolder = getDefaultRootFolder();
		}else{
			rootFolder = getRootFolder(type);
		}
		mFolderString = new String(rootFolder.getAbsolutePath()
				+ File.separator + folder);
		mFileString = new String(mFolderString + File.separator + path);
		// This form creates only one folder level, whereas the four-argument constructor creates
		// both levels through FileCreate.
		RootFileCreate();
	}
	public DravaFenFile(int type, String folderPath, String folderPathUserid,String fileName) {
		File rootFolder;
		if(type==FILE_DEFAULT){
			rootFolder = getDefaultRootFolder();
		}else{
			rootFolder = getRootFolder(type);
		}
		mFolderString = new String(rootFolder.getAbsolutePath()
				+ File.separator + folderPath);
		mFolderUserString = new String(rootFolder.getAbsolutePath()
				+ File.separator + folderPath + File.separator + folderPathUserid);
		// e.g. ("senseuclip", username, "log.txt") gives root/senseuclip/username/log.txt.
		mFileString = new String(mFolderUserString + File.separator + fileName);
		FileCreate();
	}

	/**
	 * 
	 * @param type
	 * @return
	 * @Description 按类型获得根目录
	 */
	private static File getRootFolder(int type) {
		File rootFolder = null;
		// A type outside 0 to 4 leaves the result null, and the constructors then throw a
		// NullPointerException on getAbsolutePath.
		switch (type) {
		case FILE_SDCARD:
			rootFolder = Environment.getExternalStorageDirectory();
			break;
		case FILE_DATA:
			rootFolder = Environment.getDataDirectory();
			break;
		case FILE_ROOT:
			rootFolder = Environment.getRootDirectory();
			break;
		case FILE_PUBLIC:
			rootFolder = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			break;
		case FILE_CACHE:
			rootFolder = Environment.getDownloadCacheDirectory();
			break;
		}
		return rootFolder;
	}
	private static File getDefaultRootFolder() {
		File rootFolder = null;
		// The types are tried in order, so the data, system root, pictures and download cache
		// directories are used only if every earlier lookup returned null.
		for(int i = 0; i < 5 ;i++){
			rootFolder = getRootFolder(i);
			if(rootFolder!=null){
				break;
			}
		}
		return rootFolder;
	}

	/**
	 * 
	 * @return
	 * @Description 1.3.目录文件创建
	 */
	private boolean FileCreate() {
		boolean hasCreate = true;
		mFolderFile = new File(mFolderString);
		if (!mFolderFile.exists()) {
			// The result of this mkdirs is not kept; hasCreate only reflects the user folder,
			// whose mkdirs also creates any missing parents.
			mFolderFile.mkdirs();
		}
		mFolderUserFile = new File(mFolderUserString);
		if (!mFolderUserFile.exists()) {
			hasCreate = mFolderUserFile.mkdirs();
		}
		mFile = new File(mFileString);
		return hasCreate;
	}

	/**
	 * 
	 * @return
	 * @Description 2.3.根目录文件创建
	 */
	private boolean RootFileCreate() {
		boolean hasCreate = true;
		mFolderFile = new File(mFolderString);
		if (!mFolderFile.exists()) {
			hasCreate = mFolderFile.mkdirs();
		}
		mFile = new File(mFileString);
		return hasCreate;
	}

	/**
	 * 
	 * @param buffer
	 * @return 1、写文件
	 */
	public boolean FileWrite(byte[] buffer,boolean AppendMode) {
		// true appends to the end of the file and false truncates it; the method returns true on
		// every path, including when an exception is caught.
		try {
			FileOutputStream out;
			if(AppendMode == true){
				out = new FileOutputStream(mFile,true);
			}else{
				out = new FileOutputStream(mFile);
			}
			out.write(buffer);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
	public boolean FileRead(byte[] buffer) {
		boolean status = true;
		// false is returned only when the file does not exist; a single read fills at most the
		// buffer, and any bytes past what was read stay unchanged.
		if (FileExist() == false) {
			return false;
		}
		try {
			FileInputStream in = new FileInputStream(mFile);
			in.read(buffer);
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return status;
	}

	public boolean FileDelete() {
		if (mFile.exists()) {
			// true means the file existed; the result of delete itself is not checked.
			mFile.delete();
			return true;
		}
		return false;
	}

	public boolean FileExist() {
		if (mFile.exists()) {
			return true;
		}
		return false;
	}

	public int FileLength() {
		int lenght = 0;
		if (FileExist() == false) {
			return lenght;
		}
		try {
			FileInputStream in = new FileInputStream(mFile);
			// available on a freshly opened FileInputStream reports the bytes remaining, which is
			// used here as the file length; a missing file gives 0.
			lenght = in.available();
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lenght;
	}

	private static final String LOGFILE = "log.txt";  //app 运行log日志

	/**
	 * @Desc 追加一行运行日志
	 */
	public static void senseudata(String log) {
		// The username becomes a folder name. The text and the newline are written as two separate
		// append opens, so each call creates the folders again and reopens the file twice.
		DravaFenFile mDravaFenFile = new DravaFenFile(FILE_DEFAULT, "senseuclip",  DataManager.getInstance().getUsername(),DravaFenFile.LOGFILE);
		mDravaFenFile.FileWrite(log.getBytes(), true);
		mDravaFenFile.FileWrite("\n".getBytes(), true);
	}
	/**
	 * Same as senseudata, but the caller picks the file name inside the user folder.
	 */
	public static void senseutestdata(String log,String senseulog) {
		DravaFenFile mDravaFenFile = new DravaFenFile(FILE_DEFAULT, "senseuclip", DataManager.getInstance().getUsername(),senseulog);
		mDravaFenFile.FileWrite(log.getBytes(), true);
		mDravaFenFile.FileWrite("\n".getBytes(), true);
	}
}
