/*
 * Keeps an ordered list of SportDetailObservers and reports a day's success or error to each one
 * in the order they registered.
 */
package com.dravafen.app.model;

import java.util.ArrayList;

public  abstract  class SportDetailObject {

	private ArrayList<SportDetailObserver> mSitObservers;

	public SportDetailObject(){
		mSitObservers = new ArrayList<SportDetailObserver>();
	}

	/**
	 * indexOf compares with equals, so an observer already in the list is not added again and the
	 * method returns false.
	 */
	public boolean registerObservers(SportDetailObserver observer){

		if(mSitObservers.indexOf(observer) == -1){
			mSitObservers.add(observer);		
			return true;
		}	

		return false;
	}

	public boolean UnregisterObservers(SportDetailObserver observer){
		if(mSitObservers.indexOf(observer) != -1){
			mSitObservers.remove(observer);
			return true;
		}

		return false;
	}

	/**
	 * Observers must not register or unregister inside a callback, because the for-each loop over
	 * the ArrayList would then throw ConcurrentModificationException.
	 */
	public void notifyObserverSuccees(int day){
		if(mSitObservers.size() > 0){

			for(SportDetailObserver ob:mSitObservers){
				ob.fetchDataSuccess(day);
			}
		}
	}
	public void notifyObserverError(int errorCode,int day,String msg){
		if(mSitObservers.size() > 0){
			for(SportDetailObserver ob:mSitObservers){
				ob.reportServerError(errorCode,day,msg);
			}
		}

	}
}
