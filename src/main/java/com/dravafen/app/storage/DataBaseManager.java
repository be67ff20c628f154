/*
 * Opens the app's greenDAO database and gives access to a shared session, plus queries over
 * alarms, notices and daily activity tables keyed by user uid. init builds the static DaoMaster
 * and daoSession, and the query methods read through that session, so init must run first;
 * initStack calls it itself when mDaoMaster is still null. Alarm items use integer tags 0 to 4,
 * and getNextAlarmItemTag hands them out. initStack either asks the server for today's sport info
 * when there are no local rows for today, or compares the receive protocol's stack with the
 * database and then clears it.
 */
package com.dravafen.app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.ble.DeviceInfo;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.ReceiveProtocol;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.database.AlarmItem;
import com.dravafen.app.storage.database.AlarmItemDao;
import com.dravafen.app.storage.database.DaoMaster;
import com.dravafen.app.storage.database.DaoSession;
import com.dravafen.app.storage.database.Notice;
import com.dravafen.app.storage.database.NoticeDao;
import com.dravafen.app.storage.database.ShoeOtherSport;
import com.dravafen.app.storage.database.ShoeOtherSportDao;
import com.dravafen.app.storage.database.ShoeWalkRun;
import com.dravafen.app.storage.database.ShoeWalkRunDao;
import com.dravafen.app.storage.database.Sport;
import com.dravafen.app.storage.database.SportDao;
import com.dravafen.app.storage.database.Upstairs;
import com.dravafen.app.storage.database.UpstairsDao;
import com.dravafen.app.storage.database.WalkRun;
import com.dravafen.app.storage.database.WalkRunDao;
import com.dravafen.app.util.TimeZoneUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DataBase Manager.
 * 
 */
public class DataBaseManager {

	protected static final String DBNAME = "dravafen-db_huhuan";

	/**
	 * Both fields are static, so every manager instance and subclass shares one session, and each
	 * init call replaces them.
	 */
	protected static DaoMaster mDaoMaster;
	public static DaoSession daoSession;

	/**
	 * Set from the stored preference copy by initDeviceInfo, or created empty on first access
	 * through getmDeviceInfo.
	 */
	protected DeviceInfo mDeviceInfo;

	public DeviceInfo getmDeviceInfo() {
		if (mDeviceInfo == null) {
			mDeviceInfo = new DeviceInfo();
		}
		return mDeviceInfo;
	}

	/**
	 * DevOpenHelper is greenDAO's development helper, which drops and recreates all tables when
	 * the schema version goes up.
	 */
	public static void init(Context mContext) {
		DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(
				mContext, DBNAME, null);
		SQLiteDatabase db = devOpenHelper.getWritableDatabase();
		mDaoMaster = new DaoMaster(db);
		daoSession = mDaoMaster.newSession();
	}

	public synchronized SportDao getSportDao() {
		return daoSession.getSportDao();
	}

	public synchronized WalkRunDao getWalkRunDao() {
		return daoSession.getWalkRunDao();
	}

	public synchronized NoticeDao getNoticeDao() {
		return daoSession.getNoticeDao();
	}

	public synchronized ShoeWalkRunDao getShoeWalkRunDao() {
		return daoSession.getShoeWalkRunDao();
	}

	public synchronized ShoeOtherSportDao getShoeOtherSportDao() {
		return daoSession.getShoeOtherSportDao();
	}

	public synchronized List<AlarmItem> getAlarmItems(String uid) {
		AlarmItemDao alarmitemDao = daoSession.getAlarmItemDao();
		QueryBuilder<AlarmItem> queryBuilder = alarmitemDao.queryBuilder();
		queryBuilder.where(AlarmItemDao.Properties.Uid.eq(uid));
		return queryBuilder.list();
	}

	/**
	 * True when another alarm of the same user, with a different tag, already uses this hour and
	 * minute. The item's own tag is excluded, so saving an alarm at its current time does not
	 * count as a clash.
	 */
	public synchronized boolean isRepeatAlarmItem(AlarmItem item, int hour,
			int minute) {
		AlarmItemDao alarmitemDao = daoSession.getAlarmItemDao();
		QueryBuilder<AlarmItem> queryBuilder = alarmitemDao.queryBuilder();
		queryBuilder.where(AlarmItemDao.Properties.Uid.eq(item.getUid()),
				AlarmItemDao.Properties.Tag.notEq(item.getTag()),
				AlarmItemDao.Properties.Hour.eq(hour),
				AlarmItemDao.Properties.Minute.eq(minute));
		long count = queryBuilder.count();
		return count != 0;
	}

	/**
	 * Returns the lowest tag in 0..4 that uid's alarms do not use. With tags {0,1,3} stored it
	 * returns 2, with all five taken it returns -1, and with no alarms it returns 0. Stored tags
	 * must stay within 0..4, the size of the tags array.
	 */
	public synchronized int getNextAlarmItemTag(String uid) {
		AlarmItemDao alarmitemDao = daoSession.getAlarmItemDao();
		QueryBuilder<AlarmItem> queryBuilder = alarmitemDao.queryBuilder();
		queryBuilder.where(AlarmItemDao.Properties.Uid.eq(uid));
		List<AlarmItem> list = queryBuilder.list();
		if (list != null && list.size() != 0) {
			int[] tags = new int[] { 0, 0, 0, 0, 0 };
			for (AlarmItem item : list) {
				int tag = item.getTag();
				tags[tag] = 1;
			}
			for (int i = 0; i < tags.length; i++) {
				if (tags[i] == 0) {
					return i;
				}
			}
			return -1;
		}
		return 0;
	}

	public synchronized boolean insertAlarmItem(AlarmItem item) {
		AlarmItemDao alarmitemDao = daoSession.getAlarmItemDao();
		// insert returns the new row id, so any positive id counts as success.
		if (alarmitemDao.insert(item) > 0) {
			return true;
		}
		return false;
	}

	public synchronized void deleteAlarmItem(AlarmItem item) {
		AlarmItemDao alarmitemDao = daoSession.getAlarmItemDao();
		alarmitemDao.delete(item);
	}

	public synchronized void updateAlarmItem(AlarmItem item) {
		AlarmItemDao alarmitemDao = daoSession.getAlarmItemDao();
		alarmitemDao.update(item);
	}

	/**
	 * Runs a count query and then a list query for the first match; it returns null when uid has
	 * no alarm with this tag.
	 */
	public AlarmItem getAlarmItem(String uid, int tag) {
		AlarmItemDao alarmitemDao = daoSession.getAlarmItemDao();
		QueryBuilder<AlarmItem> queryBuilder = alarmitemDao.queryBuilder();
		queryBuilder.where(AlarmItemDao.Properties.Uid.eq(uid),
				AlarmItemDao.Properties.Tag.eq(tag));
		long count = queryBuilder.count();
		if (count > 0) {
			AlarmItem item = queryBuilder.list().get(0);
			return item;
		}
		return null;
	}

	public synchronized List<Notice> getNoticeListBeforeTime(String uid,
			long time) {
		NoticeDao noticeDao = daoSession.getNoticeDao();
		QueryBuilder<Notice> queryBuilder = noticeDao.queryBuilder();
		queryBuilder.where(NoticeDao.Properties.Uid.eq(uid),
				NoticeDao.Properties.Createtime.lt(time))
				.orderDesc(NoticeDao.Properties.Createtime).limit(8);
		return queryBuilder.list();
	}

	public synchronized List<Notice> getNoticeListAfterTime(String uid,
			long time) {
		NoticeDao noticeDao = daoSession.getNoticeDao();
		QueryBuilder<Notice> queryBuilder = noticeDao.queryBuilder();
		// There is no ordering here either, so which of the newer rows come back, and in what
		// order, is up to the database.
		queryBuilder.where(NoticeDao.Properties.Uid.eq(uid),
				NoticeDao.Properties.Createtime.gt(time)).limit(8);
		return queryBuilder.list();
	}

	/**
	 * True when uid has no activity row whose start time falls in [startTime, curTime]. startTime
	 * is the current time formatted with SDF1 and parsed back, which cuts it down to SDF1's
	 * precision.
	 */
	public synchronized boolean isNull(String uid) {
		long curTime = System.currentTimeMillis();
		String timeStr = TimeZoneUtils.convertTimeToString2(curTime,
				TimeZoneUtils.DravaFenDateFormate.SDF1, true);
		long startTime = TimeZoneUtils.getLongTimeByString(timeStr,
				TimeZoneUtils.DravaFenDateFormate.SDF1, true);
		// Clip products check Sport, WalkRun and Upstairs, and every other type checks the two
		// shoe tables. The method returns false at the first table that has a row.
		if (ProductType.mCurreentProductType == ProductType.Clip) {
			QueryBuilder<Sport> qb = daoSession.getSportDao().queryBuilder();
			qb.where(SportDao.Properties.Uid.eq(uid),
					SportDao.Properties.Start_time.ge(startTime),
					SportDao.Properties.Start_time.le(curTime));
			long count = qb.count();
			if (count > 0) {
				return false;
			}

			QueryBuilder<WalkRun> qb2 = daoSession.getWalkRunDao()
					.queryBuilder();
			qb2.where(WalkRunDao.Properties.Uid.eq(uid),
					WalkRunDao.Properties.Start_time.ge(startTime),
					WalkRunDao.Properties.Start_time.le(curTime));
			long count2 = qb2.count();
			if (count2 > 0) {
				return false;
			}

			QueryBuilder<Upstairs> qb3 = daoSession.getUpstairsDao()
					.queryBuilder();
			qb3.where(UpstairsDao.Properties.Uid.eq(uid),
					UpstairsDao.Properties.Start_time.ge(startTime),
					UpstairsDao.Properties.Start_time.le(curTime));
			long count3 = qb3.count();
			if (count3 > 0) {
				return false;
			}
		} else {
			QueryBuilder<ShoeWalkRun> qb = daoSession.getShoeWalkRunDao()
					.queryBuilder();
			qb.where(ShoeWalkRunDao.Properties.Uid.eq(uid),
					ShoeWalkRunDao.Properties.Start_time.ge(startTime),
					ShoeWalkRunDao.Properties.Start_time.le(curTime));
			long count = qb.count();
			if (count > 0) {
				return false;
			}

			QueryBuilder<ShoeOtherSport> qb2 = daoSession
					.getShoeOtherSportDao().queryBuilder();
			qb2.where(ShoeOtherSportDao.Properties.Uid.eq(uid),
					ShoeOtherSportDao.Properties.Start_time.ge(startTime),
					ShoeOtherSportDao.Properties.Start_time.le(curTime));
			long count2 = qb2.count();
			if (count2 > 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true only when the server was asked for today's sport info. A null uid, a BabyCare
	 * product, or existing local rows for today all give false.
	 */
	public synchronized boolean initStack(String uid) {
		if (mDaoMaster == null) {
			init(DravaFenApplication.INSTANCE);
		}

		if (null != uid) {
			initDeviceInfo();// 初始化设备信息
			// Device info is restored before this check, so BabyCare users still get it even
			// though no sport data is handled for them.
			if (ProductType.mCurreentProductType == ProductType.BabyCare) {
				return false;
			}
			RequestManager requestManager = RequestManager.getInstance();
			if (isNull(uid)) {
				if (ProductType.mCurreentProductType == ProductType.Clip) {
					requestManager.getmCommonReq().get_day_sportinfo(null);
				} else {
					requestManager.getmShoeReq().get_day_sportinfo(null);
				}
				return true;
			} else {
				ClipProtocol cp = ClipProtocol.getInstance();
				ReceiveProtocol receiveProtocol = cp.getmReceiveProtocol();
				// The stack is checked against the database before it is emptied; reversing these
				// calls would compare an empty stack.
				receiveProtocol.checkStackAndDatabase(uid);
				receiveProtocol.clearStack();
			}
		}
		return false;
	}

	/**
	 * Leaves mDeviceInfo unchanged when nothing is stored for the user.
	 */
	private void initDeviceInfo() {
		Object restoreObject = DravaFenPreferences
				.restoreObjectWithUser(DeviceInfo.class);
		if (restoreObject != null) {
			mDeviceInfo = (DeviceInfo) restoreObject;
		}
	}
}
