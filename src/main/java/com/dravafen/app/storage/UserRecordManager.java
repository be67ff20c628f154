/*
 * Stores per-device state for the current user in Userinfo rows keyed by username and a type
 * value: last time, battery level and current tag. Each writer looks up the row for that key,
 * inserts a new one if none exists and otherwise updates the first match. On insert, only the
 * fields that writer sets are filled. Each method initializes the session first if it is null.
 */
package com.dravafen.app.storage;

import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.proxy.BleDataCheckProxy;
import com.dravafen.app.storage.database.Userinfo;
import com.dravafen.app.storage.database.UserinfoDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class UserRecordManager extends ShoeUploadDataManager {
	/**
	 * Key for every Userinfo row read or written here. The constructor leaves it unset, so it must
	 * be assigned before any call.
	 */
	protected String username;
	public UserRecordManager() {
	}

	public synchronized void updateLastTime(long time, int type) {
		if(daoSession == null){
			init(DravaFenApplication.INSTANCE);
		}
		UserinfoDao dao = daoSession.getUserinfoDao();
		QueryBuilder<Userinfo> qb = dao.queryBuilder();
		qb.where(UserinfoDao.Properties.Identifier.eq(username), UserinfoDao.Properties.Type.eq(type));
		List<Userinfo> ls = qb.list();
		// An insert sets only lasttime, leaving the battery and tag fields as the new entity's
		// defaults.
		if (ls == null || ls.size() == 0) {
			Userinfo entity = new Userinfo();
			entity.setIdentifier(username);
			entity.setLasttime(time);
			entity.setType(type);
			dao.insert(entity);
		} else {
			Userinfo entity = ls.get(0);
			entity.setLasttime(time);
			dao.update(entity);
		}
	}

	public synchronized void updateBattery(int battery, boolean charging,boolean corvered,int type) {
		if(daoSession == null){
			init(DravaFenApplication.INSTANCE);
		}
		// The battery check runs only when the device is not charging and the corvered flag is
		// true. The level is stored either way.
		if(!charging){
			if(corvered){
				BleDataCheckProxy.checkBattery(battery);
			}
		}
		UserinfoDao dao = daoSession.getUserinfoDao();
		QueryBuilder<Userinfo> qb = dao.queryBuilder();
		qb.where(UserinfoDao.Properties.Identifier.eq(username), UserinfoDao.Properties.Type.eq(type));
		List<Userinfo> ls = qb.list();
		if (ls == null || ls.size() == 0) {
			Userinfo entity = new Userinfo();
			entity.setIdentifier(username);
			entity.setBattery(battery);
			entity.setType(type);
			dao.insert(entity);
		} else {
			Userinfo entity = ls.get(0);
			entity.setBattery(battery);
			dao.update(entity);
		}
	}

	public synchronized void updateTag(String tag, String tagStr,int type) {
		if(daoSession == null){
			init(DravaFenApplication.INSTANCE);
		}
		UserinfoDao dao = daoSession.getUserinfoDao();
		QueryBuilder<Userinfo> qb = dao.queryBuilder();
		qb.where(UserinfoDao.Properties.Identifier.eq(username),UserinfoDao.Properties.Type.eq(type));
		List<Userinfo> ls = qb.list();
		if (ls == null || ls.size() == 0) {
			Userinfo entity = new Userinfo();
			entity.setIdentifier(username);
			entity.setCurrenttag(tag);
			entity.setCurrenttagstr(tagStr);
			entity.setType(type);
			dao.insert(entity);
		} else {
			Userinfo entity = ls.get(0);
			entity.setCurrenttag(tag);
			entity.setCurrenttagstr(tagStr);
			dao.update(entity);

		}
	}

	public synchronized long getLastTime(int type){
		if(daoSession == null){
			init(DravaFenApplication.INSTANCE);
		}
		QueryBuilder<Userinfo> qb = daoSession.getUserinfoDao().queryBuilder();
		qb.where(UserinfoDao.Properties.Identifier.eq(username),UserinfoDao.Properties.Type.eq(type));
		List<Userinfo> ls = qb.list();
		if(ls != null && ls.size() > 0){
			Userinfo entity = ls.get(0);
			// Returns -1 both when no row exists and when the row has no last time. For example, a
			// row created by updateBattery alone gives -1.
			return entity.getLasttime() != null ? entity.getLasttime():-1;
		}
		return -1;
	}
	
	public synchronized int getBattery(int type){
		if(daoSession == null){
			init(DravaFenApplication.INSTANCE);
		}
		QueryBuilder<Userinfo> qb = daoSession.getUserinfoDao().queryBuilder();
		qb.where(UserinfoDao.Properties.Identifier.eq(username),UserinfoDao.Properties.Type.eq(type));
		List<Userinfo> ls = qb.list();
		if(ls != null && ls.size() > 0){
			Userinfo entity = ls.get(0);
			// Returns 0 when no row exists or the battery was never set, so callers cannot tell
			// that apart from a real level of 0.
			return entity.getBattery() != null ? entity.getBattery():0;
		}
		return 0;
	}

}
