/*
 * Keeps a list of SitDetailObserver instances without duplicates, as compared by equals. It passes
 * each success position, or each error code, subcode and message, to every registered observer in
 * the order they were registered.
 */
package com.dravafen.app.model;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class SitDetailObject {
	private ArrayList<SitDetailObserver> mSitObservers;

	public SitDetailObject() {
		mSitObservers = new ArrayList<>();
	}

	// 注册观察者
	public boolean registerObservers(SitDetailObserver observer) {
		if (mSitObservers.indexOf(observer) == -1) {
			mSitObservers.add(observer);
			return true;
		}
		return false;
	}

	// 撤销观察者
	public boolean UnregisterObservers(SitDetailObserver observer) {
		if (mSitObservers.indexOf(observer) != -1) {
			mSitObservers.remove(observer);
			return true;
		}
		return false;
	}

	// 通知数据获取成功
	public void notifyObserverSuccees(int position) {
		if (mSitObservers.size() > 0) {
			Iterator<SitDetailObserver> iterator = mSitObservers.iterator();
			// Registering or unregistering from inside a callback changes the list during this
			// loop, and ArrayList's iterator then throws ConcurrentModificationException.
			while (iterator.hasNext()) {
				SitDetailObserver observer = iterator.next();
				observer.fetchDataSuccess(position);
			}
		}
	}

	// 通知数据获取失败
	public void notifyObserverError(int code, int subcode, String msg) {
		if (mSitObservers.size() > 0) {
			Iterator<SitDetailObserver> iterator = mSitObservers.iterator();
			while (iterator.hasNext()) {
				SitDetailObserver observer = iterator.next();
				observer.reportServerError(code, subcode, msg);
			}
		}
	}
}
