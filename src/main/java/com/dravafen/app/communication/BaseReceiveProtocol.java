/*
 * Turns sport records decoded from device clip data into database rows, pending uploads and GPS
 * step updates, and folds each day's records into one total per kind. The four process methods
 * read duration, steps and calories from fixed byte offsets. When byte 13 is at least 1 they
 * insert a raw row, keep its key in the walk or run id list and add it to that kind's open per-day
 * package. When the day key changes, or byte 13 is below 1, the open package's raw rows are
 * replaced by one summary row and the summary is queued for upload. clearStack flushes packages
 * that are still open, and checkStackAndDatabase, both under mLock, prunes uploaded rows and folds
 * unuploaded rows per day; mPrevious is shared by walk and run, so a record of either kind moves
 * the day key for both.
 */
package com.dravafen.app.communication;

import com.dravafen.app.model.GpsData;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.server.UploadReq;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.database.Sport;
import com.dravafen.app.storage.database.SportDao;
import com.dravafen.app.util.FileUpLoad;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.simple.eventbus.EventBus;

/**
 * Holds the per-day aggregation state and the decoding steps that subclasses reuse; subclasses
 * supply reSet and refreshLocalToServer, and the history methods call refreshLocalToServer.
 */
abstract class BaseReceiveProtocol
{
    protected DataManager mDataBaseManager = DataManager.getInstance();
    protected final UploadReq mUploadReq = RequestManager.
	    getInstance().getmUploadReq();
    protected static boolean isLog;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds; checkStackAndDatabase uses it as the step for
     * both delete cut-offs.
     */
    public static final long ONE_DAY = 24 * 60 * 60 * 1000;
    protected FileUpLoad mFileUpLoad = FileUpLoad.getInstance();
    /**
     * Each decoded record is passed to this object through addStep, whether it is merged into a
     * package or stored on its own.
     */
    private GpsData mGpsData = GpsData.getInstance();

    //缓存
    private CopyOnWriteArrayList<Long> mWalkStaticsId = new CopyOnWriteArrayList<Long>();
    /**
     * Keys of raw run rows already inserted for the open mRunPackage, with mWalkStaticsId playing
     * the same role for mWalkPackage; the keys are deleted in one transaction when the package is
     * written as a summary row, then the list is cleared.
     */
    private CopyOnWriteArrayList<Long> mRunStaticsId = new CopyOnWriteArrayList<Long>();

    /**
     * Last raw walk row built by processWalkReatime; the other process methods use a local Sport
     * instead.
     */
    private Sport mTmpSport;
    /**
     * Scratch value that holds the decoded calories and then the decoded duration before each is
     * stored on the row.
     */
    private float mTmp;

    /**
     * Compared case-insensitively with mCurrent; null makes the next record open a new package
     * instead of merging, and clearStack sets it back to null.
     */
    protected String mPrevious;// 汇总缓存之前的数据日期时间
    protected String mCurrent;// 汇总缓存当前数据日期时间



    /**
     * Null when no walk total is open; clearStack and the byte-13-below-1 paths set it back to
     * null after writing it.
     */
    private WalkPackage mWalkPackage;// 汇总步行记录对象
    private RunPackage mRunPackage;//汇总跑步记录对象

    protected int status;
    /**
     * Overwritten with each row's start time while checkStackAndDatabase walks its query results.
     */
    protected long stamp;
    protected int record;
    protected String mUid;// 用户id
    protected byte[] mClipdata;// 运动剪贴数据
    /**
     * Monitor held by clearStack and checkStackAndDatabase, so these two never run at the same
     * time.
     */
    protected Object mLock = new Object();
    protected String mCurrentTagStr = null;
    protected String mCurrentTag = null;

    //used by history data
    protected volatile long mGuidNum=-1;

    public abstract void reSet();

    /**
     * Called by processHistoryWalkReatime and processHistoryRunReatime each time mGuidNum reads 0
     * after a record is handled.
     */
    public abstract void refreshLocalToServer();




    /**
     * 将当前缓存的数据列表写入数据库，并执行相关操作
     */
    public boolean clearStack() {
        // Becomes true if at least one of the two packages is written, so false means nothing was
        // pending.
        boolean returnFlag = false;
        synchronized (mLock) {
            // Both the package and at least one raw key are needed; a package with an empty key
            // list is neither written nor cleared.
            if (mWalkPackage != null && mWalkStaticsId.size() > 0) {
                // Floor on the total duration: 0.4 becomes 1.0, while 1.0 or more is kept; the
                // same floor is applied before every summary write in this class.
                if (mWalkPackage.walk_time < 1) {
                    mWalkPackage.walk_time = 1.0f;
                }
                SportDao sportDao = mDataBaseManager.getSportDao();
                // Deleting the raw rows before inserting the summary leaves one row for the day's
                // total instead of the raw rows plus their total.
                sportDao.deleteByKeyInTx(mWalkStaticsId);
                // The 3 passed to insertUpLoadData here matches the walk sport item id, and the
                // run branch below passes 4.
                sportDao.insert(mWalkPackage.getSport(mUid));
                // 入mDataBaseManager的待上传队列
                mDataBaseManager.insertUpLoadData(mUid, mWalkPackage.toJsonString1(),
                        mWalkPackage.toString(), "sport", 3, false);
                // 清空步行缓存列表数据库缓存数据
                mWalkStaticsId.clear();
                mWalkPackage = null;
                returnFlag = true;
            }

            if (mRunPackage != null && mRunStaticsId.size() >0) {
                if (mRunPackage.run_time < 1) {
                    mRunPackage.run_time = 1.0f;
                }
                SportDao sportDao = mDataBaseManager.getSportDao();
                sportDao.deleteByKeyInTx(mRunStaticsId);
                sportDao.insert(mRunPackage.getSport(mUid));
                mDataBaseManager.insertUpLoadData(mUid, mRunPackage.toJsonString1(),
                        mRunPackage.toString(), "sport", 4, false);
                // 清空跑步缓存列表数据库缓存数据
                // 跑步信息已经读取，清空列表
                mRunStaticsId.clear();
                mRunPackage = null;
                returnFlag = true;
            }
            // Clearing both day keys makes the next record of any kind open a new package rather
            // than merge into the one just written.
            mPrevious = null;
            mCurrent = null;
            return returnFlag;
        }
    }

    /**
     * mUid is stored first because every query in the no-argument method filters on it.
     */
    public void checkStackAndDatabase(String uid) {
        this.mUid = uid;
        checkStackAndDatabase();
    }

    /**
     * Holds this object's monitor and mLock at once, so it also excludes clearStack.
     */
    protected synchronized void checkStackAndDatabase() {
        synchronized (mLock) {
            SportDao sportDao = mDataBaseManager.getSportDao();
            List<Long> ids = new ArrayList<>();
            // The current time is formatted with SDF1 and parsed back with the same format, so
            // anything finer than SDF1 keeps is dropped.
            long localCurrent = TimeZoneUtils.getLongTimeByString(TimeZoneUtils.convertTimeToString2(System
                    .currentTimeMillis(), TimeZoneUtils.DravaFenDateFormate.SDF1, true), TimeZoneUtils.DravaFenDateFormate.SDF1,
                    true);// 当前时间

            // localStamp is localCurrent shifted by the zone offset from TimeZoneUtils; rows
            // starting before it are handled as past days and rows at or after it as today.
            long localStamp = localCurrent + TimeZoneUtils.calLocalZoneforGMT8();

            // 清除一天前已经上传过的
            QueryBuilder<Sport> sportQueryBuilder = sportDao
                    .queryBuilder();
            // Deletes this user's uploaded rows that started more than ONE_DAY before
            // localCurrent; this cut-off uses localCurrent, while the next one uses localStamp.
            sportQueryBuilder.where(SportDao.Properties.Uid.eq(mUid), SportDao.Properties.Upload_status
                    .eq(true), SportDao.Properties.Start_time
                    .lt(localCurrent - ONE_DAY));
            // The delete runs in the database only; Sport entities already loaded stay in the
            // DAO's session cache.
            DeleteQuery<Sport> dele = sportQueryBuilder.buildDelete();
            dele.executeDeleteWithoutDetachingEntities();

            // 清除2天后已经上传过的
            sportQueryBuilder = sportDao
                    .queryBuilder();
            // Deletes uploaded rows that start more than two days after localStamp, that is later
            // than localStamp plus 172,800,000 ms.
            sportQueryBuilder.where(SportDao.Properties.Uid.eq(mUid),
                    SportDao.Properties.Upload_status.eq(true),
                    SportDao.Properties.Start_time.gt(
                            localStamp + ONE_DAY * 2));
            dele = sportQueryBuilder.buildDelete();
            dele.executeDeleteWithoutDetachingEntities();

            // 保存未上传的昨天以及以前的混合数据（状态不一样的临时文档）
            // 处理未上传的昨天以及以前的步行数据
            QueryBuilder<Sport> selectBuilder = sportDao
                    .queryBuilder();
            // Unuploaded walk rows (sport item 3) of this user that start before localStamp.
            selectBuilder.where(SportDao.Properties.Uid.eq(mUid), SportDao.Properties.Upload_status
                            .eq(false),
                    SportDao.Properties.Start_time.lt(localStamp),
                    SportDao.Properties.Sport_item_id.eq(3));
            // The query sets no ordering, so rows are grouped in the order they come back and only
            // runs of consecutive rows with the same day key are merged.
            List<Sport> sportList = selectBuilder.build().list();
            if (sportList != null && sportList.size() > 0) {
                String day = null;
                WalkPackage count = null;
                for (Sport sport : sportList) {
                    // The key is added before the day check, so a day change also deletes the row
                    // that caused it. With rows A and B on day D1 and C on D2: A opens a package,
                    // B merges, C flushes D1 deleting A, B and C, then starts D2 with C's values,
                    // which are queued after the loop.
                    ids.add(sport.getId());
                    stamp = sport.getStart_time();
                    String fData = TimeZoneUtils.convertTimeToString2(stamp,
                            TimeZoneUtils.DravaFenDateFormate.SDF4, false);
                    // day is null on the first row, so the first row always opens a package and
                    // count is non-null whenever this merge branch runs.
                    if (day != null && fData.equalsIgnoreCase(day)) {
                        // Always 3 here, because the query only returns sport item 3.
                        count.status = sport.getSport_item_id();// 运动状态以最后一条数据为准
                        count.walk_calories += sport.getCalorie();
                        count.walk_step += sport.getSteps().intValue();
                        count.walk_time += sport.getDuration();
                    } else {
                        // 先汇总以前的
                        if (count != null) {
                            if (count.walk_time < 1.0f) {
                                count.walk_time = 1.0f;
                            }
                            // Past-day totals are only queued for upload; no summary row is
                            // inserted, so once their raw rows are deleted these records leave the
                            // table.
                            mDataBaseManager.insertUpLoadData(mUid, count.toJsonString1(),
                                    count.toString(), "sport", 3, false);
                            sportDao.deleteByKeyInTx(ids);
                            ids.clear();
                        }
                        // 然后创建新的汇总
                        count = WalkPackage.createPackage(6, 3, stamp);
                        count.walk_calories = sport.getCalorie();
                        count.walk_step = sport.getSteps();
                        count.walk_time = sport.getDuration();
                    }
                    day = fData;
                }
                // count cannot be null here because the list is non-empty and its first row opened
                // a package.
                if (count.walk_time < 1.0f) {
                    count.walk_time = 1.0f;
                }
                mDataBaseManager.insertUpLoadData(mUid, count.toJsonString1(),
                        count.toString(), "sport", 3, false);
                sportDao.deleteByKeyInTx(ids);
                ids.clear();
            }
            // 清除缓存过多的数据
            ids.clear();
            // 保存未上传的昨天以及以前的混合数据（状态不一样的临时文档）
            // 处理未上传的昨天以及以前的跑步数据
            selectBuilder = sportDao
                    .queryBuilder();
            selectBuilder.where(SportDao.Properties.Uid.eq(mUid), SportDao.Properties.Upload_status
                            .eq(false),
                    SportDao.Properties.Start_time.lt(localStamp),
                    SportDao.Properties.Sport_item_id.eq(4));
            // Same grouping for unuploaded run rows (sport item 4) before localStamp.
            sportList = selectBuilder.build().list();
            if (sportList != null && sportList.size() > 0) {
                String day = null;
                RunPackage count = null;
                for (Sport sport : sportList) {
                    ids.add(sport.getId());
                    stamp = sport.getStart_time();
                    String fData = TimeZoneUtils.convertTimeToString2(stamp,
                            TimeZoneUtils.DravaFenDateFormate.SDF4, false);
                    if (day != null && fData.equalsIgnoreCase(day)) {
                        count.run_calories += sport.getCalorie();
                        count.run_step += sport.getSteps().intValue();
                        count.run_time += sport.getDuration();
                    } else {
                        // 先汇总以前的
                        if (count != null) {
                            if (count.run_time < 1.0f) {
                                count.run_time = 1.0f;
                            }
                            mDataBaseManager.insertUpLoadData(mUid, count.toJsonString1(),
                                    count.toString(), "sport", 4, false);
                            sportDao.deleteByKeyInTx(ids);
                            ids.clear();
                        }
                        // 然后创建新的汇总
                        count = RunPackage.createPackage(6, 4, stamp);
                        count.run_calories = sport.getCalorie();
                        count.run_step = sport.getSteps();
                        count.run_time = sport.getDuration();
                        // Unlike the walk branch above, the run package copies its stamp and
                        // status from the first row of the day.
                        count.stamp = sport.getStart_time();
                        count.status = sport.getSport_item_id();
                    }
                    day = fData;
                }
                if (count.run_time < 1.0f) {
                    count.run_time = 1.0f;
                }
                // 入mDataBaseManager待上传队列
                mDataBaseManager.insertUpLoadData(mUid, count.toJsonString1(),
                        count.toString(), "sport", 4, false);
                sportDao.deleteByKeyInTx(ids);
                ids.clear();
            }

            // 处理当天步行数据
            selectBuilder = sportDao
                    .queryBuilder();
            // Unuploaded walk rows from localStamp onward, handled as today's data.
            selectBuilder.where(SportDao.Properties.Uid.eq(mUid),
                    SportDao.Properties.Upload_status.eq(false),
                    SportDao.Properties.Start_time.ge(localStamp),
                    SportDao.Properties.Sport_item_id.eq(3));
            sportList = selectBuilder.build().list();
            if (sportList != null && sportList.size() > 0) {
                String day = null;
                WalkPackage count = null;
                for (Sport sport : sportList) {
                    ids.add(sport.getId());
                    stamp = sport.getStart_time();
                    String fData = TimeZoneUtils.convertTimeToString2(stamp,
                            TimeZoneUtils.DravaFenDateFormate.SDF4, false);
                    if (day != null && fData.equalsIgnoreCase(day)) {
                        count.walk_calories += sport.getCalorie();
                        count.walk_step += sport.getSteps().intValue();
                        count.walk_time += sport.getDuration();
                    } else {
                        // 先汇总以前的
                        if (count != null) {
                            if (count.walk_time < 1.0f) {
                                count.walk_time = 1.0f;
                            }
                            // Unlike the past-day section, a summary row is inserted after the
                            // delete, so today's walking stays in the table as one row per day key
                            // and is also queued for upload.
                            sportDao.deleteByKeyInTx(ids);
                            sportDao.insert(count.getSport(mUid));
                            ids.clear();
                            mDataBaseManager.insertUpLoadData(mUid, count.toJsonString1(),
                                    count.toString(), "sport", 3, false);
                        }
                        // 然后创建新的汇总
                        count = WalkPackage.createPackage(6, 3, stamp);
                        count.walk_calories = sport.getCalorie();
                        count.walk_step = sport.getSteps();
                        count.walk_time = sport.getDuration();
                        count.status = sport.getSport_item_id();
                    }
                    day = fData;
                }
                if (count.walk_time < 1.0f) {
                    count.walk_time = 1.0f;
                }
                // Writes the last open group the same way; ids still holds the rows of that group
                // except the one that opened it, whose values are already in count.
                sportDao.deleteByKeyInTx(ids);
                sportDao.insert(count.getSport(mUid));
                ids.clear();
                mDataBaseManager.insertUpLoadData(mUid, count.toJsonString1(),
                        count.toString(), "sport", 3, false);
            }

            // Already empty after the walk section; clearing again keeps the run section
            // independent of it.
            ids.clear();
            selectBuilder = sportDao
                    .queryBuilder();
            // Same per-day folding for today's unuploaded run rows (sport item 4), ending with one
            // summary row per day key.
            selectBuilder.where(SportDao.Properties.Uid.eq(mUid), SportDao.Properties.Upload_status
                            .eq(false),
                    SportDao.Properties.Start_time.ge(localStamp),
                    SportDao.Properties.Sport_item_id.eq(4));
            sportList = selectBuilder.build().list();
            if (sportList != null && sportList.size() > 0) {
                String day = null;
                RunPackage count = null;
                for (Sport sport : sportList) {
                    ids.add(sport.getId());
                    stamp = sport.getStart_time();
                    String fData = TimeZoneUtils.convertTimeToString2(stamp,
                            TimeZoneUtils.DravaFenDateFormate.SDF4, false);
                    if (day != null && fData.equalsIgnoreCase(day)) {
                        count.run_calories += sport.getCalorie();
                        count.run_step += sport.getSteps().intValue();
                        count.run_time += sport.getDuration();
                    } else {
                        // 先汇总以前的
                        if (count != null) {
                            if (count.run_time < 1.0f) {
                                count.run_time = 1.0f;
                            }
                            sportDao.deleteByKeyInTx(ids);
                            sportDao.insert(count.getSport(mUid));
                            ids.clear();
                            mDataBaseManager.insertUpLoadData(mUid, count.toJsonString1(),
                                    count.toString(), "sport", 4, false);
                        }
                        // 然后创建新的汇总
                        count = RunPackage.createPackage(6, 4, stamp);
                        count.run_calories = sport.getCalorie();
                        count.run_step = sport.getSteps();
                        count.run_time = sport.getDuration();
                        count.stamp = sport.getStart_time();
                        count.status = sport.getSport_item_id();
                    }
                    day = fData;
                }
                if (count.run_time < 1.0f) {
                    count.run_time = 1.0f;
                }
                sportDao.deleteByKeyInTx(ids);
                sportDao.insert(count.getSport(mUid));
                ids.clear();
                mDataBaseManager.insertUpLoadData(mUid, count.toJsonString1(),
                        count.toString(), "sport", 4, false);
            }
        }
    }

    /**
     * Handles one live walk record. With byte 13 at least 1 it stores a raw row and folds it into
     * the day's open mWalkPackage; otherwise it writes any open walk total and stores the record
     * as a package of its own. clipdata must hold at least 15 bytes, since index 14 is read.
     */
    protected void processWalkReatime(int packageType, int sportItemId, long stamp, byte[] clipdata) {
        SportDao sportDao = mDataBaseManager.getSportDao();
        // clipdata[13] is a signed byte: 1 to 127 take the raw-row path, while 0 and bytes 0x80 to
        // 0xFF (negative) take the stand-alone path.
        if (clipdata[13] >= 1) {
            mTmpSport = new Sport();
            mTmpSport.setUid(mUid);
            // The two bytes go into the hex string with the higher index first and are parsed base
            // 16, then divided by 1000: a string such as "0bb8" parses to 3000 and gives 3.0
            // calories.
            mTmp = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{clipdata[10], clipdata[9]}), 16);
            mTmp = mTmp / 1000.0f;
            mTmpSport.setCalorie(mTmp);
            mTmp = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{clipdata[6], clipdata[5]}), 16);
            mTmp = mTmp / 1000.0f;
            mTmpSport.setDuration(mTmp);
            mTmpSport.setSport_item_id(sportItemId);
            mTmpSport.setStart_time(stamp);
            // Steps come from bytes 7 and 8 and, unlike calories and duration, are not divided.
            mTmpSport.setSteps(Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{clipdata[8], clipdata[7]}), 16));
            mTmpSport.setUpload_status(false);
            mTmpSport.setIsFromserver(false);
            sportDao.insert(mTmpSport);
            // Posted after the insert, so listeners that reload on this event see the new row.
            EventBus.getDefault().post("sport", "refresh_sport_time");
            //设置步数+实时心率到最新的完整的gps 数据
            mGpsData.addStep(stamp, mTmpSport.getSteps(), clipdata[14], mTmpSport.getDuration(),
                    (Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{clipdata[12], clipdata[11]}), 16)) / 100f, mTmpSport.getCalorie(), false);

            // The day key is the SDF4 form of the record's stamp; records whose keys are equal are
            // summed into one package.
            mCurrent = TimeZoneUtils.convertTimeToString2(stamp,
                    TimeZoneUtils.DravaFenDateFormate.SDF4, false);
            // mPrevious is also set by the run methods, so a walk record right after a run record
            // of the same day takes this branch.
            if (mPrevious != null && mPrevious.equalsIgnoreCase(mCurrent)) {
                // Null here when the previous same-day record was a run record or a stand-alone
                // record, since both leave mPrevious set without an open walk package.
                if (mWalkPackage == null) {
                    mWalkPackage = WalkPackage.createPackage(packageType, sportItemId, stamp);
                    mWalkPackage.walk_step = mTmpSport.getSteps();
                    mWalkPackage.walk_calories = mTmpSport.getCalorie();
                    mWalkPackage.walk_time = mTmpSport.getDuration();
                } else {//合并上一条
                    mWalkPackage.walk_step = mWalkPackage.walk_step + mTmpSport.getSteps().intValue();
                    mWalkPackage.walk_calories = mWalkPackage.walk_calories + mTmpSport.getCalorie();
                    mWalkPackage.walk_time = mWalkPackage.walk_time + mTmpSport.getDuration();
                }
                // The key is read after the insert, which is when the DAO has filled it in on the
                // entity.
                mWalkStaticsId.add(mTmpSport.getId());
                mPrevious = mCurrent;
            } else {
                // A new day key first writes the previous day's total as a summary row and queues
                // it, then starts over with this record.
                if (mWalkPackage != null && mWalkStaticsId.size() > 0) {
                    if (mWalkPackage.walk_time < 1) {
                        mWalkPackage.walk_time = 1.0f;
                    }
                    sportDao.deleteByKeyInTx(mWalkStaticsId);
                    sportDao.insert(mWalkPackage.getSport(mUid));
                    mWalkStaticsId.clear();
                    mDataBaseManager.insertUpLoadData(mUid, mWalkPackage.toJsonString1(),
                            mWalkPackage.toString(), "sport", 3, false);
                }
                // The new package starts from this record's values, with speed set to 0.
                mWalkPackage = WalkPackage.createPackage(packageType, sportItemId, stamp);
                mWalkPackage.walk_step = mTmpSport.getSteps();
                mWalkPackage.walk_calories = mTmpSport.getCalorie();
                mWalkPackage.walk_time = mTmpSport.getDuration();
                mWalkPackage.walk_speed = 0;
                mPrevious = mCurrent;
                mWalkStaticsId.add(mTmpSport.getId());
            }

        } else {
            //保存汇总
            if (mWalkPackage != null && mWalkStaticsId.size() > 0) {
                if (mWalkPackage.walk_time < 1) {
                    mWalkPackage.walk_time = 1.0f;
                }
                // The open total is written before the stand-alone record below, and mPrevious is
                // left as it is.
                sportDao.deleteByKeyInTx(mWalkStaticsId);
                sportDao.insert(mWalkPackage.getSport(mUid));

                mWalkStaticsId.clear();
                mDataBaseManager.insertUpLoadData(mUid, mWalkPackage.toJsonString1(),
                        mWalkPackage.toString(), "sport", 3, false);
                mWalkPackage=null;
            }

            // Built from the mClipdata field rather than from the clipdata argument, which only
            // supplies bytes 11, 12 and 14 for the GPS update.
            WalkPackage wp = WalkPackage.createPackage(packageType, sportItemId, stamp, mClipdata);
            //设置步数+实时心率到最新的完整的gps 数据
            mGpsData.addStep(stamp, wp.walk_step, clipdata[14], wp.walk_time,
                    (Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{clipdata[12], clipdata[11]}), 16)) / 100f, wp.walk_calories, false);
            // Stored as its own row and not added to the key list, so later flushes never delete
            // it.
            mDataBaseManager.getSportDao().insert(wp.getSport(mUid));

            mDataBaseManager.insertUpLoadData(mUid, wp.toJsonString1(), wp.toString(), "sport", 3, false);
            EventBus.getDefault().post("sport", "refresh_sport_time");
        }
    }

    /**
     * Same flow as processWalkReatime for run records and mRunPackage; on the stand-alone path the
     * GPS update takes speed from the built package instead of bytes 11 and 12.
     */
    protected void processRunReatime(int packageType, int sportItemId, long stamp, byte[] clipdata) {
        // 实时跑步数据
        SportDao sportDao = mDataBaseManager.getSportDao();
        // Same signed test as the walk path: 1 to 127 store a raw row, 0 and negative values build
        // a stand-alone package.
        if (clipdata[13] >= 1) {
            Sport tmpSport = new Sport();
            tmpSport.setUid(mUid);
            mTmp = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{clipdata[10], clipdata[9]}), 16);
            mTmp = mTmp / 1000.0f;
            tmpSport.setCalorie(mTmp);
            mTmp = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{clipdata[6], clipdata[5]}), 16);
            mTmp = mTmp / 1000.0f;
            tmpSport.setDuration(mTmp);
            tmpSport.setSport_item_id(sportItemId);
            tmpSport.setStart_time(stamp);
            tmpSport.setSteps(Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{clipdata[8], clipdata[7]}), 16));
            tmpSport.setUpload_status(false);
            tmpSport.setIsFromserver(false);
            sportDao.insert(tmpSport);
            EventBus.getDefault().post("sport", "refresh_sport_time");
            //设置步数+实时心率到最新的完整的gps 数据
            mGpsData.addStep(stamp, tmpSport.getSteps(), clipdata[14], tmpSport.getDuration(),
                    (Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{clipdata[12], clipdata[11]}), 16)) / 100f, tmpSport.getCalorie(), false);
            mCurrent = TimeZoneUtils.convertTimeToString2(stamp,
                    TimeZoneUtils.DravaFenDateFormate.SDF4, false);
            if (mPrevious != null && mPrevious.equalsIgnoreCase(mCurrent)) {
                // Null when the previous record of the same day was a walk record or a stand-alone
                // record, both of which leave mPrevious set.
                if (mRunPackage == null) {
                    mRunPackage = RunPackage.createPackage(packageType, sportItemId, stamp);
                    mRunPackage.run_step = tmpSport.getSteps();
                    mRunPackage.run_calories = tmpSport.getCalorie();
                    mRunPackage.run_time = tmpSport.getDuration();
                } else {
                    mRunPackage.run_step = mRunPackage.run_step + tmpSport.getSteps().intValue();
                    mRunPackage.run_calories = mRunPackage.run_calories + tmpSport.getCalorie();
                    mRunPackage.run_time = mRunPackage.run_time + tmpSport.getDuration();
                }
                // tmpSport has been inserted above, so its key is available to add to the run key
                // list.
                mRunStaticsId.add(tmpSport.getId());
                mPrevious = mCurrent;
            } else {
                if (mRunPackage != null && mRunStaticsId.size() > 0) {
                    if (mRunPackage.run_time < 1) {
                        mRunPackage.run_time = 1.0f;
                    }
                    sportDao.deleteByKeyInTx(mRunStaticsId);
                    sportDao.insert(mRunPackage.getSport(mUid));

                    mRunStaticsId.clear();
                    mDataBaseManager.insertUpLoadData(mUid, mRunPackage.toJsonString1(),
                            mRunPackage.toString(), "sport", 4, false);
                }
                // A new run package starts from this record alone, with speed set to 0.
                mRunPackage = RunPackage.createPackage(packageType, sportItemId, stamp);
                mRunPackage.run_step = tmpSport.getSteps();
                mRunPackage.run_calories = tmpSport.getCalorie();
                mRunPackage.run_time = tmpSport.getDuration();
                mRunPackage.run_speed = 0;
                mPrevious = mCurrent;
                mRunStaticsId.add(tmpSport.getId());
            }
        } else {
            // Writes any open run total first, so its raw rows are replaced before the stand-alone
            // record is stored.
            if (mRunPackage != null && mRunStaticsId.size() > 0) {
                if (mRunPackage.run_time < 1) {
                    mRunPackage.run_time = 1.0f;
                }
                sportDao.deleteByKeyInTx(mRunStaticsId);
                sportDao.insert(mRunPackage.getSport(mUid));
                mRunStaticsId.clear();
                mDataBaseManager.insertUpLoadData(mUid, mRunPackage.toJsonString1(),
                        mRunPackage.toString(), "sport", 4, false);
                // 跑步信息已经读取，清空列表
                mRunPackage = null;
            }

            // Built from the mClipdata field; rp.run_speed then feeds the GPS update on the next
            // line.
            RunPackage rp = RunPackage.createPackage(packageType, sportItemId, stamp, mClipdata);
            mGpsData.addStep(stamp, rp.run_step, clipdata[14], rp.run_time, rp.run_speed, rp.run_calories, false);
            mDataBaseManager.getSportDao().insert(rp.getSport(mUid));
            mDataBaseManager.insertUpLoadData(mUid, rp.toJsonString1(), rp.toString(), "sport", 4, false);
            EventBus.getDefault().post("sport", "refresh_sport_time");

        }
    }

    /**
     * History variant of processWalkReatime: it passes true as the last argument to addStep and
     * insertUpLoadData, and after either path it calls refreshLocalToServer when mGuidNum is 0.
     */
    protected void processHistoryWalkReatime(int packageType, int itemId, long stamp, byte[] clipdata) {
        SportDao sportDao = mDataBaseManager.getSportDao();
        if (clipdata[13] >= 1) {
            Sport tmpSport = new Sport();
            tmpSport.setUid(mUid);
            mTmp = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{clipdata[10], clipdata[9]}), 16);
            mTmp = mTmp / 1000.0f;
            tmpSport.setCalorie(mTmp);
            mTmp = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{clipdata[6], clipdata[5]}), 16);
            mTmp = mTmp / 1000.0f;
            tmpSport.setDuration(mTmp);
            tmpSport.setSport_item_id(itemId);
            tmpSport.setStart_time(stamp);
            tmpSport.setSteps(Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{clipdata[8], clipdata[7]}), 16));
            tmpSport.setUpload_status(false);
            tmpSport.setIsFromserver(false);
            sportDao.insert(tmpSport);
            EventBus.getDefault().post("sport", "refresh_sport_time");
            //设置步数+实时心率到最新的完整的gps 数据
            mGpsData.addStep(stamp, tmpSport.getSteps(), clipdata[14], tmpSport.getDuration(),
                    (Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{clipdata[12], clipdata[11]}), 16)) / 100f, tmpSport.getCalorie(), true);

            mCurrent = TimeZoneUtils.convertTimeToString2(stamp,
                    TimeZoneUtils.DravaFenDateFormate.SDF4, false);
            if (mPrevious != null && mPrevious.equalsIgnoreCase(mCurrent)) {
                if (mWalkPackage == null) {
                    mWalkPackage = WalkPackage.createPackage(packageType, itemId, stamp);
                    mWalkPackage.walk_step = tmpSport.getSteps();
                    mWalkPackage.walk_calories = tmpSport.getCalorie();
                    mWalkPackage.walk_time = tmpSport.getDuration();
                } else {
                    mWalkPackage.walk_step = mWalkPackage.walk_step + tmpSport.getSteps().intValue();
                    mWalkPackage.walk_calories = mWalkPackage.walk_calories + tmpSport.getCalorie();
                    mWalkPackage.walk_time = mWalkPackage.walk_time + tmpSport.getDuration();
                }
                mWalkStaticsId.add(tmpSport.getId());
                mPrevious = mCurrent;
            } else {
                // This flush checks only that a package is open, not that raw keys exist, so a
                // package with an empty key list is still written as a summary row.
                if (mWalkPackage != null) {
                    if (mWalkPackage.walk_time < 1) {
                        mWalkPackage.walk_time = 1.0f;
                    }
                    sportDao.deleteByKeyInTx(mWalkStaticsId);
                    mWalkStaticsId.clear();
                    sportDao.insert(mWalkPackage.getSport(mUid));
                    mDataBaseManager.insertUpLoadData(mUid, mWalkPackage.toJsonString1(),
                            mWalkPackage.toString(), "sport", 3, true);
                }
                mWalkPackage = WalkPackage.createPackage(packageType, itemId, stamp);
                mWalkPackage.walk_step = tmpSport.getSteps();
                mWalkPackage.walk_calories = tmpSport.getCalorie();
                mWalkPackage.walk_time = tmpSport.getDuration();
                mWalkPackage.walk_speed = 0;
                mPrevious = mCurrent;
                mWalkStaticsId.add(tmpSport.getId());
            }
        } else {
            if (mWalkPackage != null && mWalkStaticsId.size() > 0) {
                if (mWalkPackage.walk_time < 1) {
                    mWalkPackage.walk_time = 1.0f;
                }
                sportDao.deleteByKeyInTx(mWalkStaticsId);
                sportDao.insert(mWalkPackage.getSport(mUid));
                mDataBaseManager.insertUpLoadData(mUid, mWalkPackage.toJsonString1(),
                        mWalkPackage.toString(), "sport", 3, true);
                mWalkStaticsId.clear();
                mWalkPackage = null;
            }

            // Built from the mClipdata field, while the GPS update below reads bytes 11, 12 and 14
            // from the argument.
            WalkPackage wp = WalkPackage.createPackage(packageType, itemId, stamp, mClipdata);

            //设置步数+实时心率到最新的完整的gps 数据
            mGpsData.addStep(stamp, wp.walk_step, clipdata[14], wp.walk_time,
                    (Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{clipdata[12], clipdata[11]}), 16)) / 100f, wp.walk_calories, true);
            Sport sport = wp.getSport(mUid);
            mDataBaseManager.getSportDao().insert(sport);
            mDataBaseManager.insertUpLoadData(mUid, wp.toJsonString1(), wp.toString(), "sport", 3, true);
            EventBus.getDefault().post("sport", "refresh_sport_time");
        }
        // mGuidNum starts at -1 and is volatile, so a value written on another thread is seen
        // here; the refresh runs after this record has been stored.
        if(mGuidNum==0)
        {
            refreshLocalToServer();
        }
    }

    /**
     * History variant of processRunReatime, passing true to addStep and insertUpLoadData; on the
     * raw-row path it updates GpsData before inserting the row.
     */
    protected void processHistoryRunReatime(int packageType, int itemId, long stamp, byte[] clipdata) {
        SportDao sportDao = mDataBaseManager.getSportDao();
        if (clipdata[13] >= 1) {
            Sport tmpSport = new Sport();
            tmpSport.setUid(mUid);
            mTmp = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{clipdata[10], clipdata[9]}), 16);
            mTmp = mTmp / 1000.0f;
            tmpSport.setCalorie(mTmp);
            mTmp = Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{clipdata[6], clipdata[5]}), 16);
            mTmp = mTmp / 1000.0f;
            tmpSport.setDuration(mTmp);
            tmpSport.setSport_item_id(itemId);
            tmpSport.setStart_time(stamp);
            tmpSport.setSteps(Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{clipdata[8], clipdata[7]}), 16));
            tmpSport.setUpload_status(false);
            tmpSport.setIsFromserver(false);
            //设置步数+实时心率到最新的完整的gps 数据
            mGpsData.addStep(stamp, tmpSport.getSteps(), clipdata[14], tmpSport.getDuration(),
                    (Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{clipdata[12], clipdata[11]}), 16)) / 100f, tmpSport.getCalorie(), true);

            // The insert comes after the GPS update but before tmpSport.getId() is read for the
            // run key list.
            sportDao.insert(tmpSport);
            EventBus.getDefault().post("sport", "refresh_sport_time");
            mCurrent = TimeZoneUtils.convertTimeToString2(stamp,
                    TimeZoneUtils.DravaFenDateFormate.SDF4, false);
            if (mPrevious != null && mPrevious.equalsIgnoreCase(mCurrent)) {
                if (mRunPackage == null) {
                    mRunPackage = RunPackage.createPackage(packageType, itemId, stamp);
                    mRunPackage.run_step = tmpSport.getSteps();
                    mRunPackage.run_calories = tmpSport.getCalorie();
                    mRunPackage.run_time = tmpSport.getDuration();
                } else {
                    mRunPackage.run_step = mRunPackage.run_step + tmpSport.getSteps().intValue();
                    mRunPackage.run_calories = mRunPackage.run_calories + tmpSport.getCalorie();
                    mRunPackage.run_time = mRunPackage.run_time + tmpSport.getDuration();
                }
                mRunStaticsId.add(tmpSport.getId());
                mPrevious = mCurrent;
            } else {

                // Writes the previous day's run total only when raw keys exist, unlike the walk
                // history flush, which needs only an open package.
                if (mRunPackage != null && mRunStaticsId.size() > 0) {
                    if (mRunPackage.run_time < 1) {
                        mRunPackage.run_time = 1.0f;
                    }
                    sportDao.deleteByKeyInTx(mRunStaticsId);
                    sportDao.insert(mRunPackage.getSport(mUid));
                    mRunStaticsId.clear();
                    mDataBaseManager.insertUpLoadData(mUid, mRunPackage.toJsonString1(),
                            mRunPackage.toString(), "sport", 4, true);
                }

                mRunPackage = RunPackage.createPackage(packageType, itemId, stamp);
                mRunPackage.run_step = tmpSport.getSteps();
                mRunPackage.run_calories = tmpSport.getCalorie();
                mRunPackage.run_time = tmpSport.getDuration();
                mRunPackage.run_speed = 0;
                mPrevious = mCurrent;
                mRunStaticsId.add(tmpSport.getId());
            }
        } else {
            if (mRunPackage != null && mRunStaticsId.size() > 0) {
                if (mRunPackage.run_time < 1) {
                    mRunPackage.run_time = 1.0f;
                }
                sportDao.deleteByKeyInTx(mRunStaticsId);
                sportDao.insert(mRunPackage.getSport(mUid));
                mRunStaticsId.clear();
                mDataBaseManager.insertUpLoadData(mUid, mRunPackage.toJsonString1(),
                        mRunPackage.toString(), "sport", 4, true);
                mRunPackage = null;
            }

            RunPackage rp = RunPackage.createPackage(packageType, itemId, stamp, mClipdata);

            // Speed for the GPS update comes from the built package, as in processRunReatime.
            mGpsData.addStep(stamp, rp.run_step, clipdata[14], rp.run_time, rp.run_speed, rp.run_calories, true);
            mDataBaseManager.getSportDao().insert(rp.getSport(mUid));
            mDataBaseManager.insertUpLoadData(mUid, rp.toJsonString1(), rp.toString(), "sport", 4, true);
            EventBus.getDefault().post("sport", "refresh_sport_time");
        }
        // Same check as the walk history method: refreshLocalToServer runs whenever mGuidNum reads
        // 0 after a record.
        if(mGuidNum==0)
        {
            refreshLocalToServer();
        }
    }

}
