/*
 * Reads and stores baby alert notices for a user. The paging queries return at most eight notices
 * on either side of a given Createtime. updateBabyNotice turns an incoming alert package into a
 * stored notice with a localized title and subtitle. Before inserting, it removes the user's
 * latest earlier notice of the same type when both fall in the same clock minute, so repeated
 * alerts within one minute leave a single row.
 */
package com.dravafen.app.storage;

import android.content.res.Resources;

import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.communication.baby.BabyAlertPackage;
import com.dravafen.app.model.Account;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.database.BabyNotice;
import com.dravafen.app.storage.database.BabyNoticeDao;
import com.dravafen.app.util.TimeZoneUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DataBase baby manager 
 *
 */
class DataBabyBaseManager extends DataBaseManager{
	
	/**
	 * Milliseconds per minute; integer division by it turns a timestamp into a whole-minute index.
	 */
	public static final long ONE_MINUTE = 60 * 1000;

	public List<BabyNotice> getBabyNoticeList(String uid) {
		BabyNoticeDao noticeDao = daoSession.getBabyNoticeDao();
		QueryBuilder<BabyNotice> queryBuilder = noticeDao.queryBuilder();
		// Newest first and capped at eight, which gives the first page of notices.
		queryBuilder.where(BabyNoticeDao.Properties.Uid.eq(uid))
				.orderDesc(BabyNoticeDao.Properties.Createtime).limit(8);
		return queryBuilder.list();
	}

	public List<BabyNotice> getBabyNoticeListBeforeTime(String uid, long time) {
		BabyNoticeDao noticeDao = daoSession.getBabyNoticeDao();
		QueryBuilder<BabyNotice> queryBuilder = noticeDao.queryBuilder();
		queryBuilder.where(BabyNoticeDao.Properties.Uid.eq(uid),
				BabyNoticeDao.Properties.Createtime.lt(time))
				.orderDesc(BabyNoticeDao.Properties.Createtime).limit(8);
		return queryBuilder.list();
	}

	public List<BabyNotice> getBabyNoticeListAfterTime(String uid, long time) {
		BabyNoticeDao noticeDao = daoSession.getBabyNoticeDao();
		QueryBuilder<BabyNotice> queryBuilder = noticeDao.queryBuilder();
		// This query has no ordering, unlike the before-time query, so the database decides which
		// of the newer rows are returned and in what order.
		queryBuilder.where(BabyNoticeDao.Properties.Uid.eq(uid),
				BabyNoticeDao.Properties.Createtime.gt(time))
				.limit(8);
		return queryBuilder.list();
	}
	
	public void updateBabyNotice(BabyAlertPackage bp) {
		Account account = RequestManager.getInstance().getmAccountReq()
				.getAccount();
		BabyNoticeDao noticeDao = daoSession.getBabyNoticeDao();
		// Without a logged-in account nothing is stored and no older notice is removed.
		if (account != null) {
			Resources res = DravaFenApplication.INSTANCE.getResources();
			int type = bp.getMode();
			BabyNotice notice = new BabyNotice();
			notice.setUid(account.getUid());
			notice.setType(type);
			// The alert mode is 1-based: mode 1 picks index 0 of both string arrays, and mode 0 or
			// a mode past the array length throws ArrayIndexOutOfBoundsException.
			notice.setTitle(res.getStringArray(R.array.baby_alerts_type)[type - 1]);
			notice.setSubtitle(res.getStringArray(R.array.baby_alerts_info)[type - 1]);
			notice.setIs_sys(-1);
			long time = System.currentTimeMillis();
			notice.setCreatetime(time);
			String create_time = TimeZoneUtils.convertTimeToString2(time,
					TimeZoneUtils.DravaFenDateFormate.SDF2, false);
			notice.setCreate_time(create_time);
			
			// drop the latest notice of the same type if it falls in the same minute
			QueryBuilder<BabyNotice> queryBuilder = noticeDao.queryBuilder();
			queryBuilder.where(BabyNoticeDao.Properties.Uid.eq(account.getUid()),
					BabyNoticeDao.Properties.Type.eq(type),
					BabyNoticeDao.Properties.Createtime.lt(time))
					.orderDesc(BabyNoticeDao.Properties.Createtime).limit(1);
			List<BabyNotice> list = queryBuilder.list();
			if (null != list && list.size() == 1) {
				BabyNotice n = list.get(0);
				// Minutes are compared by floor division, not by elapsed time. 12:00:59.900 and
				// 12:01:00.100 differ by one minute index, so both notices are kept. 12:01:00.000
				// and 12:01:59.000 give 0, so the older notice is deleted.
				long minute = time / ONE_MINUTE - n.getCreatetime() / ONE_MINUTE;
				if (minute < 1) {
					noticeDao.delete(n);
				}
			}
			noticeDao.insert(notice);
		}
	}

}
