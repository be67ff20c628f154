/*
 * Keeps a list of observers, each registered at most once by equals, and calls them in
 * registration order with the cell position and any error details.
 */
package com.dravafen.app.model;

import java.util.ArrayList;

public abstract class ThObject {
	
	private ArrayList<ThObserver> mThObservers = new ArrayList<ThObserver>();

	public boolean registerObservers(ThObserver mThObserver) {
		if(mThObservers.indexOf(mThObserver) == -1) {
			mThObservers.add(mThObserver);
			return true;
		}
		return false;
	}
	
	public boolean UnregisterObservers(ThObserver mThObserver) {
		if(mThObservers.indexOf(mThObserver) != -1) {
			mThObservers.remove(mThObserver);
			return true;
		}
		return false;
	}
	
	/**
	 * Observers must not register or unregister from inside a callback; the for-each over the
	 * ArrayList would throw ConcurrentModificationException.
	 */
	public void notifyObserverSuccees(int pos) {
		if(mThObservers.size() > 0) {
			for(ThObserver obs:mThObservers) {
				obs.fetchDataSuccess(pos);
			}
		}
		
	}
	
	public void notifyObserverError(int pos, int errortype, String errorInfo) {
		if(mThObservers.size() > 0) {
			for(ThObserver obs:mThObservers) {
				obs.reportServerError(pos, errortype, errorInfo);
			}
		}
	}
	
}
