/*
 * Runs one download as a task: it makes sure the target directory exists, downloads with progress,
 * and checks the finished file's MD5 against CommonReq.FILEMD5. Every outcome goes to the shared
 * FileDownLoadSubject singleton. Progress comes from the base class's copy loop through the
 * overridden publishProgress, and the result is reported as either a completion or an error for
 * this URL.
 */
package com.dravafen.app.download;

import com.android.framework.gcd.ICBlock;
import com.dravafen.app.server.CommonReq;
import com.dravafen.app.util.FileCacheUtil;
import com.dravafen.app.util.FileUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

/**
 * 文件下载处理类
 */
public class FileDownLoadBlock extends BaseDownLoadFileBlock implements ICBlock {

	private FileDownLoadSubject mFileDownLoadSubject;
	private String mDestDir;
	private String mUrl = null;

	public FileDownLoadBlock(String mUrl, String destDir) {
		mFileDownLoadSubject = FileDownLoadSubject.getInstance();
		this.mUrl = mUrl;
		this.mDestDir = destDir;
	}

	/**
	 * Only the URL affects identity, so two blocks with the same URL but different target
	 * directories are equal and have the same hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mUrl == null) ? 0 : mUrl.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		FileDownLoadBlock other = (FileDownLoadBlock) obj;
		if (mUrl == null) {
			if (other.mUrl != null) {
				return false;
			}
		} else if (!mUrl.equals(other.mUrl)) {
			return false;
		}
		return true;
	}

	@Override
	protected void publishProgress(int progress) {
		// Each distinct 0..1000 value from the base class goes to every registered observer,
		// tagged with this block's URL.
		mFileDownLoadSubject.notifyObserversProgress(mUrl, progress);
	}

	@Override
	public void run() {
		String path = null;
		try {
			// If the directory cannot be prepared, an error is reported and no download is
			// attempted.
			File destPath = FileCacheUtil.ensureDirCache(mDestDir);
			path = destPath.getAbsolutePath();
		} catch (IOException e1) {
			mFileDownLoadSubject.notifyErrors(mUrl, "download fail");
			return;
		}
		boolean pagesuccess = downloadPageWithProgress(mUrl, path);
		if (pagesuccess) {
			// The file is rebuilt from the same name rule the base class used, so it points at the
			// renamed final file.
			File file = new File(path, FileUtilities.stripFileName(mUrl));
			if (file.exists()) {
				String filemd5 = getMD5Three(file);
				// A null digest, meaning the file could not be read, is treated the same as a
				// mismatch.
				if (filemd5 == null || !filemd5.equals(CommonReq.FILEMD5)) {
					mFileDownLoadSubject.notifyErrors(mUrl, "download fail---------");
				} else {
					mFileDownLoadSubject.notifyObserversComplete(mUrl);
				}
			}
		} else {
			mFileDownLoadSubject.notifyErrors(mUrl, "download fail---------");
		}
	}

	/***
	 * 计算单个大文件用MessageDigest实现
	 * @param file
	 * @return
	 */
	public static String getMD5Three(File file) {
		// The file is streamed in 8 KB pieces, so large files are never held in memory all at
		// once.
		byte[] buffer = new byte[8192];
		int len = 0;
		byte[] result = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			FileInputStream in = new FileInputStream(file);
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
			result = digest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		}
		// A null result after a failure is returned as null.
		return result == null ? null : toHexString(result);
	}

	private static String toHexString(byte[] bytes) {
		Formatter formatter = new Formatter();
		for (byte b : bytes)
			formatter.format("%02x", b);
		String result = formatter.toString();
		formatter.close();
		return result;
	}

	@Override
	public boolean isStop() {
		// Always returns false, and setStop ignores its argument, so the task cannot be stopped
		// through these methods.
		return false;
	}

	@Override
	public void setStop(boolean stop) {
	}

}
