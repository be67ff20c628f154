/*
 * Queues shoe upload records per user in a greenDAO table, reads them back oldest first, and moves
 * them into a text file. Unlike DataManager, these methods never call init, so the inherited
 * daoSession must already exist. An insert not marked as history also tells mUploadReq to start a
 * shoe upload.
 */
package com.dravafen.app.storage;

import com.dravafen.app.storage.database.ShoeUpLoadRecord;
import com.dravafen.app.storage.database.ShoeUpLoadRecordDao;
import com.dravafen.app.util.FileUpLoad;
import com.dravafen.app.util.TimeZoneUtils;

import de.greenrobot.dao.query.CloseableListIterator;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

class ShoeUploadDataManager extends BabyUploadDataManager {




    /**
     * Stamps the record with one clock reading twice, as epoch milliseconds used for ordering and
     * as a formatted string; history records are stored without starting an upload.
     */
    public synchronized void insertShoeUpLoadData(String userId, String postbodyStr, String str, String tag,
                                                  int status, int company, boolean isHistory) {
        long time = System.currentTimeMillis();
        ShoeUpLoadRecord record = new ShoeUpLoadRecord();
        record.setUid(userId);
        record.setCompany(company);
        record.setCreate_time(time);
        record.setCreatetime(TimeZoneUtils.convertTimeToString2(time, TimeZoneUtils.DravaFenDateFormate.SDF2, false));
        record.setJsonstr(postbodyStr);
        record.setStr(str);
        record.setTag(tag);
        record.setStatus(status);
        record.setIsHistory(isHistory);
        daoSession.getShoeUpLoadRecordDao().insert(record);
        if (!isHistory) {
            mUploadReq.startShoeUpload();
        }
    }

    /**
     * Ordered by create_time ascending, so the oldest record comes first.
     */
    public synchronized List<ShoeUpLoadRecord> getShoeUpLoadList(String uid) {

        QueryBuilder<ShoeUpLoadRecord> builder = daoSession.getShoeUpLoadRecordDao().queryBuilder();
        builder.where(ShoeUpLoadRecordDao.Properties.Uid.eq(uid)).orderAsc(ShoeUpLoadRecordDao.Properties.Create_time);

        return builder.list();

    }

    public synchronized long getShoeUpLoadItemCount(String uid) {
        QueryBuilder<ShoeUpLoadRecord> builder = daoSession.getShoeUpLoadRecordDao().queryBuilder();
        builder.where(ShoeUpLoadRecordDao.Properties.Uid.eq(uid));
        return builder.count();
    }

    /**
     * First calls moveFileContentOnly with the temporary and main file names, then appends each
     * record's str to senseshoedata.txt in creation order and deletes that record, so each record
     * is written once and removed from the table.
     */
    public synchronized void moveShoeDataBaseToFile(String uid) {
        ShoeUpLoadRecordDao recordDao = daoSession.getShoeUpLoadRecordDao();
        QueryBuilder<ShoeUpLoadRecord> builder = recordDao.queryBuilder();
        builder.where(ShoeUpLoadRecordDao.Properties.Uid.eq(uid)).orderAsc(ShoeUpLoadRecordDao.Properties.Create_time);
        CloseableListIterator<ShoeUpLoadRecord> it = builder.listIterator();
        if (it != null) {
            FileUpLoad fileup = FileUpLoad.getInstance();
            fileup.moveFileContentOnly("tmpsenseshoedata.txt", "senseshoedata.txt");
            while (it.hasNext()) {
                ShoeUpLoadRecord record = it.next();
                fileup.writeFileData(record.getStr(), "senseshoedata.txt");
                recordDao.delete(record);
            }
        }
    }

    /**
     * Deletes all given records in a single transaction.
     */
    public synchronized void deleteShoeUpLoadRecords(List<ShoeUpLoadRecord> auid) {
        daoSession.getShoeUpLoadRecordDao().deleteInTx(auid);
    }

}
