/*
 * Broadcasts download events to observers through one shared, eagerly created instance. Downloads
 * call its notify methods, and each call forwards the event to every registered
 * FileDownLoadObserver in registration order. The copy-on-write list lets observers register or
 * unregister while a broadcast is running, and synchronized notify methods send one event at a
 * time.
 */
package com.dravafen.app.download;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载主题，注册在主题上的观察者监听下载的结果
 */
public class FileDownLoadSubject {

	/**
	 * Copy-on-write iteration works on a snapshot, so an observer that unregisters during a
	 * callback still receives the current event.
	 */
	private List<FileDownLoadObserver> mDownLoadObservers;// 观察者
	private static FileDownLoadSubject sInstance = new FileDownLoadSubject();

	private FileDownLoadSubject() {
		mDownLoadObservers = new CopyOnWriteArrayList<FileDownLoadObserver>();
	}

	public static FileDownLoadSubject getInstance() {
		return sInstance;
	}

	/**
	 * 注册观察者
	 */
	public void registerObservers(FileDownLoadObserver observer) {
		// Duplicates are not checked, so an observer registered twice receives each event twice.
		mDownLoadObservers.add(observer);
	}

	/**
	 * 反注册观察者
	 */
	public void unRegisterObservers(FileDownLoadObserver observer) {
		// Only the first matching entry is removed, so a duplicate registration needs one
		// unregister call per registration.
		int i = mDownLoadObservers.indexOf(observer);
		if (i != -1) {
			mDownLoadObservers.remove(i);
		}
	}

	/**
	 * 通知观察者,下载完成
	 */
	public synchronized void notifyObserversComplete(String url) {
		if (mDownLoadObservers.size() > 0) {
			for (FileDownLoadObserver o : mDownLoadObservers) {
				o.downloadComplete(url);
			}
		}
	}

	/**
	 * 通知观察者文件解压
	 */
	public synchronized void notifyObserversUnzip(String url) {
		if (mDownLoadObservers.size() > 0) {
			for (FileDownLoadObserver o : mDownLoadObservers) {
				o.notifyUnzip(url);
			}
		}
	}

	/**
	 * 通知观察者文件下载进度
	 */
	public synchronized void notifyObserversProgress(String url, int progress) {
		if (mDownLoadObservers.size() > 0) {
			for (FileDownLoadObserver o : mDownLoadObservers) {
				o.refreshProgress(url, progress);
			}
		}
	}

	/**
	 * 通知观察者文件下载错误
	 */
	public synchronized void notifyErrors(String url, String msg) {
		if (mDownLoadObservers.size() > 0) {
			for (FileDownLoadObserver o : mDownLoadObservers) {
				o.notifyError(url, msg);
			}
		}
	}
}
