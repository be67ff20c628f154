/*
 * Keeps per-user baby upload records in a greenDAO table. Records are inserted with a millisecond
 * timestamp and a formatted time string, then read back oldest first, counted, deleted as a batch,
 * or flushed out to a text file. Every method is synchronized on the manager instance, so an
 * insert and a flush on the same manager do not interleave. A non-history insert starts the baby
 * upload through mUploadReq, while a history insert only stores the row.
 */
package com.dravafen.app.storage;

import com.dravafen.app.storage.database.BabyUpLoadRecord;
import com.dravafen.app.storage.database.BabyUpLoadRecordDao;
import com.dravafen.app.util.FileUpLoad;
import com.dravafen.app.util.TimeZoneUtils;

import de.greenrobot.dao.query.CloseableListIterator;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class BabyUploadDataManager extends UploadDataManager {

	/**
	 * create_time keeps the raw millis that the queries sort by, and createtime keeps the SDF2
	 * text of the same instant; both come from one curTime read, so they always agree.
	 */
	public synchronized void insertBabyUpLoadData(String uid, String jsonstr,
			String str, String tag, int status, boolean isHistory) {
		long curTime = System.currentTimeMillis();
		BabyUpLoadRecord record = new BabyUpLoadRecord();
		record.setUid(uid);
		record.setCreate_time(curTime);
		String createTime = TimeZoneUtils.convertTimeToString2(curTime,
				TimeZoneUtils.DravaFenDateFormate.SDF2, false);
		record.setCreatetime(createTime);
		record.setJsonstr(jsonstr);
		record.setStr(str);
		record.setTag(tag);
		record.setStatus(status);
		record.setIsHistory(isHistory);
		BabyUpLoadRecordDao babyUpLoadRecordDao = daoSession
				.getBabyUpLoadRecordDao();
		babyUpLoadRecordDao.insert(record);
		if (!isHistory) {
			mUploadReq.startBabyUpload();
		}
	}

	public synchronized List<BabyUpLoadRecord> getBabyUpLoadList(String uid) {
		BabyUpLoadRecordDao babyUpLoadRecordDao = daoSession
				.getBabyUpLoadRecordDao();
		QueryBuilder<BabyUpLoadRecord> queryBuilder = babyUpLoadRecordDao
				.queryBuilder();
		// Sorting on the raw millisecond column returns records in insertion order, apart from
		// records created in the same millisecond.
		queryBuilder.where(BabyUpLoadRecordDao.Properties.Uid.eq(uid)).orderAsc(
				BabyUpLoadRecordDao.Properties.Create_time);
		return queryBuilder.list();
	}

	public synchronized long getBabyUpLoadItemCount(String uid) {
		BabyUpLoadRecordDao babyUpLoadRecordDao = daoSession
				.getBabyUpLoadRecordDao();
		QueryBuilder<BabyUpLoadRecord> queryBuilder = babyUpLoadRecordDao
				.queryBuilder();
		queryBuilder.where(BabyUpLoadRecordDao.Properties.Uid.eq(uid));
		return queryBuilder.count();
	}

	/**
	 * Drains every record of uid into sensebabydata.txt, oldest first, writing only each record's
	 * str value and deleting the row once it is written, so a later call does not write it again.
	 */
	public synchronized void moveBabyDataBaseToFile(String uid) {
		BabyUpLoadRecordDao babyUpLoadRecordDao = daoSession
				.getBabyUpLoadRecordDao();
		QueryBuilder<BabyUpLoadRecord> queryBuilder = babyUpLoadRecordDao
				.queryBuilder();
		queryBuilder.where(BabyUpLoadRecordDao.Properties.Uid.eq(uid)).orderAsc(
				BabyUpLoadRecordDao.Properties.Create_time);
		final CloseableListIterator<BabyUpLoadRecord> iterator = queryBuilder
				.listIterator();
		if (iterator != null) {
			FileUpLoad fileUpLoad = FileUpLoad.getInstance();
			// This runs once per call, before the loop, even when uid has no matching records.
			fileUpLoad.moveFileContentOnly(
					"tmpsensebabydata.txt",
					"sensebabydata.txt");
			while (iterator.hasNext()) {
				BabyUpLoadRecord record = iterator.next();
				fileUpLoad.writeFileData(record.getStr(),
						"sensebabydata.txt");
				// A row is deleted only after its write call returns, so if a write throws, that
				// row and all later ones stay in the table.
				babyUpLoadRecordDao.delete(record);
			}
		}
	}

	public synchronized void deleteBabyUpLoadRecords(
			List<BabyUpLoadRecord> records) {
		BabyUpLoadRecordDao babyUpLoadRecordDao = daoSession
				.getBabyUpLoadRecordDao();
		// deleteInTx removes the whole list in one transaction, so either all of the given rows
		// are deleted or none are.
		babyUpLoadRecordDao.deleteInTx(records);
	}
}
