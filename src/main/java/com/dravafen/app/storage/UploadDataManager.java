/*
 * Keeps a per-user queue of pending upload records in the UpLoadRecord table and hands it on to an
 * uploader or to a file. A non-history insert stamps the record and asks the shared upload request
 * to start. Readers return a user's records oldest first, or their count. moveDataBaseToFile
 * drains the queue into the target upload file, deleting each row as it is written.
 */
package com.dravafen.app.storage;

import com.dravafen.app.server.RequestManager;
import com.dravafen.app.server.UploadReq;
import com.dravafen.app.storage.database.UpLoadRecord;
import com.dravafen.app.storage.database.UpLoadRecordDao;
import com.dravafen.app.util.FileUpLoad;
import com.dravafen.app.util.TimeZoneUtils;

import de.greenrobot.dao.query.CloseableListIterator;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class UploadDataManager extends SportDataManager {

	public static final int UN_UPLOAD_DATA_NUM = 50;
	/**
	 * Taken once from the RequestManager singleton when this manager is constructed.
	 */
	protected UploadReq mUploadReq = RequestManager.getInstance()
			.getmUploadReq();


	// 新加入一个尝试上传的数据
	public synchronized void insertUpLoadData(String uid, String jsonstr,
			String str, String tag, int status,boolean isHistory) {
		// Both the payload string and the JSON must be present, otherwise nothing is stored.
		if (str == null || jsonstr == null) {
			return;
		}
		long now = System.currentTimeMillis();
		UpLoadRecord entity = new UpLoadRecord();
		entity.setUid(uid);
		// The same instant is stored twice, as epoch millis for ordering and as an SDF2 string.
		entity.setCreate_time(now);
		entity.setCreatetime(TimeZoneUtils.convertTimeToString2(now,
				TimeZoneUtils.DravaFenDateFormate.SDF2, false));
		entity.setJsonstr(jsonstr);
		entity.setStr(str);
		entity.setTag(tag);
		entity.setStatus(status);
		entity.setIsHistory(isHistory);
		daoSession.getUpLoadRecordDao().insert(entity);
		// History records are only stored; they do not trigger an upload.
		if(!isHistory){
			mUploadReq.startUpload();
		}
	}

	public synchronized List<UpLoadRecord> getUpLoadList(String uid) {
		QueryBuilder<UpLoadRecord> qb = daoSession.getUpLoadRecordDao()
				.queryBuilder();
		qb.where(UpLoadRecordDao.Properties.Uid.eq(uid)).orderAsc(
				UpLoadRecordDao.Properties.Create_time);
		return qb.list();
	}
	
	public synchronized long getUpLoadItemCount(String uid){
		QueryBuilder<UpLoadRecord> qb = daoSession.getUpLoadRecordDao()
				.queryBuilder();
		qb.where(UpLoadRecordDao.Properties.Uid.eq(uid));
		return qb.count();
	}

	public synchronized void moveDataBaseToFile(String uid) {
		UpLoadRecordDao upLoadDao = daoSession.getUpLoadRecordDao();
		QueryBuilder<UpLoadRecord> qb = upLoadDao.queryBuilder();
		qb.where(UpLoadRecordDao.Properties.Uid.eq(uid)).orderAsc(
				UpLoadRecordDao.Properties.Create_time);
		// Rows are walked oldest first, so the file ends up in creation order.
		CloseableListIterator<UpLoadRecord> it = qb.listIterator();
		if (it != null) {
			FileUpLoad filetool = FileUpLoad.getInstance();
			// The tmp file's content is moved into the target before any records are appended
			// after it.
			filetool.moveFileContentOnly(UserFileInfo.TmpuploadFile,
					UserFileInfo.TargetUploadFile);
			while (it.hasNext()) {
				UpLoadRecord entity = it.next();
				filetool.writeFileData(entity.getStr(),
						UserFileInfo.TargetUploadFile);
				// Each row is deleted right after its string is written, so a failure partway
				// leaves only the unwritten rows queued.
				upLoadDao.delete(entity);
			}
		}
	}

	public synchronized void deleteUpLoadRecords(List<UpLoadRecord> ls) {
		daoSession.getUpLoadRecordDao().deleteInTx(ls);
	}
}
