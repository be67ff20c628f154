package com.dravafen.app.download;

/**
 * 文件下载观察者回调接口
 */
public interface FileDownLoadObserver {

	/**
	 * 文件下载过程中文件进度回调
	 * 
	 * @param url
	 * @param progress
	 */
	public void refreshProgress(String url, int progress);

	/**
	 * 文件下载完成回调
	 */
	public void downloadComplete(String url);

	/**
	 * 文件解压完成回调
	 */
	public void notifyUnzip(String type);

	/**
	 *
	 * 文件错误回调
	 */
	public void notifyError(String type, String msg);
}
