/*
 * Downloads one URL into a directory and can resume a partial download. Bytes go into a hidden
 * ".part" file, and that file is renamed to its final name only once its length matches the
 * server's Content-Length. Each call first asks for the total size, then opens the part file for
 * appending, then reads from the offset equal to that file's current length. Progress is reported
 * as a value from 0 to 1000 through publishProgress, which does nothing here and is meant to be
 * overridden. All state is kept in instance fields, so one instance handles one download at a
 * time.
 */
package com.dravafen.app.download;

import android.net.Uri;

import com.android.volley.VolleyLog;
import com.dravafen.app.util.FileUtilities;
import com.dravafen.app.util.IOUtilities;
import com.dravafen.app.util.WebManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;

import org.apache.http.client.ClientProtocolException;

/**
 * 文件下载基类
 */
public class BaseDownLoadFileBlock {

	/**
	 * Number of bytes read from the network per iteration, which is also the size of the shared
	 * buffer.
	 */
	private static final int CHUNK_SIZE = 1024;
	/**
	 * Progress is scaled to 0..1000 rather than 0..100, so it can change by tenths of a percent.
	 */
	public static final int MAX_PROGRESS = 1000;

	/**
	 * Reused by every read and by updateDigest, so the data in it is only valid up to the length
	 * returned by the latest read.
	 */
	private byte[] mIOBuffer = new byte[CHUNK_SIZE];
	/**
	 * Last value passed to publishProgress, kept so the same value is not reported twice in a row.
	 */
	private int mProgress = 0;
	/**
	 * Set by openInput and disconnected only when a copy loop stops because the thread was
	 * interrupted.
	 */
	private HttpURLConnection httpURLConn;
	private String mURI;
	private File mTmpFile;
	private File mDstFile;
	private String mDstDir;
	private long mTotalExpectedSize;
	/**
	 * Counts bytes already on disk plus bytes received in this call, so a resumed download's
	 * progress starts at the fraction already saved.
	 */
	private long mDownloadedSize;

	protected Uri getDstUri() {
		return Uri.fromFile(mDstFile);
	}

	/**
	 * 断点下载文件不带下载进度通知。
	 * 
	 * @param urlToDownload
	 *            下载文件的路径
	 * @param storePath
	 *            文件保存的路径
	 * @return 是否下载成功
	 */
	protected boolean downloadPage(String urlToDownload, String storePath) {
		mDstDir = storePath;
		// The part file sits in the same directory as the final file and its name starts with a
		// dot, so it stays hidden.
		mTmpFile = new File(mDstDir, "." + FileUtilities.stripFileName(urlToDownload) + ".part");
		mDstFile = new File(mDstDir, FileUtilities.stripFileName(urlToDownload));
		// Spaces in the URL are encoded as %20 before any request is made; the local file names
		// still use the raw URL.
		mURI = urlToDownload.replace(" ", "%20");

		// Only download file if doesn't exist
		InputStream input = null;
		OutputStream output = null;
		boolean succ = false;
		try {
			// A file that already exists counts as success and no network request is made.
			if (mDstFile.exists()) {
				succ = true;
			} else {
				// The order matters: the size comes from a separate connection, the output then
				// appends to any existing part file, and the input starts at that file's length,
				// so the new bytes follow directly after the saved ones.
				mTotalExpectedSize = getTotalSize(mURI);
				output = openOutput();
				input = openInput(mURI, getOffset(), mTotalExpectedSize);
				downloadStream(input, output, null);
				// verify deletes the part file on a length mismatch, so the next attempt starts
				// again from offset 0 instead of appending to bad data.
				succ = verify(true);
				if (succ) {
					// Both streams are closed before the rename so the part file is fully flushed;
					// the finally block closing them again is harmless.
					IOUtilities.closeStream(output);
					IOUtilities.closeStream(input);
					mTmpFile.renameTo(mDstFile);
				}
			}
		} catch (Exception e) {
			// Any exception counts as failure, but the part file is kept, so the next call resumes
			// from its length.
			succ = false;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
		return succ;
	}

	/**
	 * 断点下载文件带下载进度通知。
	 * 
	 * @param urlToDownload
	 *            下载文件的路径
	 * @param storePath
	 *            文件保存的路径
	 * @return 是否下载成功
	 */
	protected boolean downloadPageWithProgress(String urlToDownload, String storePath) {
		// Resetting to 0 means the first nonzero value computed in the copy loop is always
		// published.
		mProgress = 0;
		mDstDir = storePath;
		mTmpFile = new File(mDstDir, "." + FileUtilities.stripFileName(urlToDownload) + ".part");
		mDstFile = new File(mDstDir, FileUtilities.stripFileName(urlToDownload));
		mURI = urlToDownload.replace(" ", "%20");

		// Only download file if doesn't exist
		InputStream input = null;
		OutputStream output = null;
		boolean succ = false;
		try {
			if (mDstFile.exists()) {
				succ = true;
			} else {
				mTotalExpectedSize = getTotalSize(mURI);
				output = openOutput();
				input = openInput(mURI, getOffset(), mTotalExpectedSize);
				downloadStreamWithProgress(input, output, null);
				succ = verify(true);
				if (succ) {
					IOUtilities.closeStream(output);
					IOUtilities.closeStream(input);
					mTmpFile.renameTo(mDstFile);
				}
			}
		} catch (Exception e) {
			// Only the exception's class name is logged; the caller receives just false.
			VolleyLog.e("e=" + e.getClass().getName());
			succ = false;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
		return succ;
	}

	/**
	 * 验证是否下载文件完整。
	 * 
	 * @param removeTmpFile
	 *            是否删除临时文件
	 * @return true 代表文件下载完整。
	 */
	private boolean verify(boolean removeTmpFile) throws FileNotFoundException, Exception, IOException {
		// The check fails only when removeTmpFile is true and the lengths differ; with false it
		// always returns true. Example: if 2,000,000 bytes are expected but 1,999,000 are on disk,
		// the file is deleted and false is returned.
		if (mTotalExpectedSize != mTmpFile.length() && removeTmpFile) {
			mTmpFile.delete();
			return false;
		}
		return true;
	}

	/**
	 * 获得下载文件的总字节数
	 * 
	 * @param uri
	 *            下载的路径
	 * @return 文件总字节数
	 */
	private long getTotalSize(String uri) throws IOException {
		HttpURLConnection conn = new WebManager().createConnection(uri);
		conn.connect();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("Unexpected Http status code " + conn.getResponseCode());
		}
		// getContentLength returns -1 when the server sends no length, and a file length can never
		// match that value in verify.
		return conn.getContentLength();
	}

	/**
	 * 获得当前下载文件的偏移量
	 * 
	 * @return 偏移量
	 */
	private long getOffset() {
		if (mTmpFile.exists()) {
			// The part file's current length is the byte offset from which downloading resumes.
			return mTmpFile.length();
		}
		return 0;
	}

	/**
	 * 打开文件
	 * 
	 * @return
	 * @throws IOException
	 */
	private OutputStream openOutput() throws IOException {
		// create parent dir
		File parentDir = new File(mDstDir);
		FileUtilities.forceMkdir(parentDir);
		// Append mode is used only when the part file exists, which matches the offset that
		// getOffset reports.
		return new FileOutputStream(mTmpFile, mTmpFile.exists());
	}

	/**
	 * 获得文件输入流
	 * 
	 * @param uri
	 *            下载的路径
	 * @param offset
	 *            偏移量
	 * @param expected
	 * @return 输入流
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private InputStream openInput(String uri, long offset, long expected) throws ClientProtocolException, IOException {
		WebManager manager = new WebManager();
		InputStream is = manager.getStreamFromUrl(uri, offset, expected);
		httpURLConn = manager.getConnection();
		// Starting the counter at the offset makes progress count bytes that were already on disk.
		mDownloadedSize = offset;
		return is;
	}

	/**
	 * 将输入流的内容直接输入到输出流中
	 * 
	 * @param input
	 *            作为输入的流
	 * @param output
	 *            作为输出的流，目标流
	 * @param bytes
	 *            摘要，可为null
	 * @return long 数据流的长度
	 * @throws IOException
	 */
	private long downloadStream(InputStream input, OutputStream output, MessageDigest bytes) throws IOException,
	Exception {
		long total = 0;
		int len;
		// Thread.interrupted clears the interrupt flag as it checks it. The loop ends either at
		// end of stream, returning directly, or on interruption, which falls through to
		// disconnect.
		while (!Thread.interrupted()) {// 测试当前线程是否已经中断
			len = input.read(mIOBuffer);
			if (len < 0) {
				return total;
			}
			if (bytes != null) {
				updateDigest(bytes, len);
			}
			total += len;
			output.write(mIOBuffer, 0, len);
		}
		httpURLConn.disconnect();
		// The return value is the number of bytes copied in this call only, not counting the
		// resume offset.
		return total;
	}

	/**
	 * 将输入流的内容直接输入到输出流中
	 * 
	 * @param input
	 *            作为输入的流
	 * @param output
	 *            作为输出的流，目标流
	 * @param bytes
	 *            摘要，可为null
	 * @return long 数据流的长度
	 * @throws IOException
	 */
	private long downloadStreamWithProgress(InputStream input, OutputStream output, MessageDigest bytes)
			throws IOException, Exception {
		long total = 0;
		int len;
		while (!Thread.interrupted()) {// 测试当前线程是否已经中断
			len = input.read(mIOBuffer);
			if (len < 0) {
				return total;
			}
			if (bytes != null) {
				updateDigest(bytes, len);
			}
			total += len;
			output.write(mIOBuffer, 0, len);
			mDownloadedSize += len;
			// Example: with 500,000 of 2,000,000 bytes done, 500000*1000/2000000 = 250.
			// Math.max(1, …) prevents division by zero for a size of 0 or -1, and the result is
			// then capped at 1000.
			int progress = (int) Math.min(MAX_PROGRESS, mDownloadedSize * 1000 / Math.max(1, mTotalExpectedSize));
			// Because only changed values are published, a download produces at most about 1001
			// callbacks, whatever its size.
			if (progress != mProgress) {
				mProgress = progress;
				publishProgress(progress);
			}
		}
		httpURLConn.disconnect();
		return total;
	}

	/**
	 * 更新摘要内容
	 * 
	 * @param bytes
	 *            摘要
	 * @param len
	 *            当前长度
	 */
	private void updateDigest(MessageDigest bytes, int len) {
		// A full buffer is passed as it is; a short read copies just the first len bytes, so stale
		// bytes from earlier reads never enter the digest.
		if (len == mIOBuffer.length) {
			bytes.update(mIOBuffer);
		} else {
			byte[] temArry = new byte[len];
			System.arraycopy(mIOBuffer, 0, temArry, 0, len);
			bytes.update(temArry);
		}
	}

	/**
	 * 发布进度
	 * 
	 * @param progress
	 *            当前的进度
	 */
	protected void publishProgress(int progress) {
	}

}
