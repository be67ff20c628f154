/*
 * Holds one instance of each of the four detail-data containers for the whole process, created at
 * class load, so getInstance never returns null. The getters always return those same final
 * objects. clearAll empties each one in turn without replacing it.
 */
package com.dravafen.app.model;

/**
 * 持有各类详情数据的单例
 */
public class ServerTransaction {
	private final ThDetailData mThDetailData;
	private final SitDetailData mSitDetailData;
	private final SportDetailData mSportDetailData;
	private final ThBabyDetailData mBabyDetailData;

	public SportDetailData getmSportDetailData() {
		return mSportDetailData;
	}

	public SitDetailData getmSitDetailData() {
		return mSitDetailData;
	}

	public ThDetailData getmThDetailData() {
		return mThDetailData;
	}

	public ThBabyDetailData getmBabyDetailData() {
		return mBabyDetailData;
	}

	private ServerTransaction() {
		mThDetailData = new ThDetailData();
		mSitDetailData = new SitDetailData();
		mSportDetailData = new SportDetailData();
		mBabyDetailData = new ThBabyDetailData();
	}

	public void clearAll() {
		mThDetailData.clear();
		mSitDetailData.clear();
		mSportDetailData.clear();
		mBabyDetailData.clear();
	}

	static private ServerTransaction sInstance = new ServerTransaction();

	static public ServerTransaction getInstance() {
		return sInstance;
	}
}
