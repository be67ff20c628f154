/*
 * Parses each raw package received over the connection characteristic and routes it by its header
 * byte: connection handshake, per-request acknowledgements, a guide package announcing how many
 * history packages follow, and data packages that become typed package objects.
 * parseConnectionCharactistic is the entry point; it stores the bytes in the shared mClipdata
 * field and chooses history or live parsing from the remaining count in mGuidNum. Live and history
 * data packages are deduplicated against the tag held in the user-info record, then queued through
 * insertUpLoadData with a flag that tells the two apart, and many cases also post EventBus events.
 * Parsing state such as header, record, status, stamp, packageBase and mTag sits in shared fields
 * overwritten by every package, so packages are expected to be handled one at a time.
 */
package com.dravafen.app.communication;

import android.text.TextUtils;

import com.dravafen.app.DravaFenFile;
import com.dravafen.app.ble.BleTag;
import com.dravafen.app.ble.BleUtil;
import com.dravafen.app.ble.DeviceInfo;
import com.dravafen.app.communication.baby.BabySleepDetailPackage;
import com.dravafen.app.communication.baby.ReceiveBabyProtocol;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.dfu.DfuDelegate;
import com.dravafen.app.dfu.RequestIndicator;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.model.ProfileForAdult;
import com.dravafen.app.model.SitParams;
import com.dravafen.app.model.TimeDataCenter;
import com.dravafen.app.model.TimeSleepAngle;
import com.dravafen.app.proxy.BleDataCheckProxy;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.ClipDataNotify;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.database.AlarmItem;
import com.dravafen.app.tag.GpsTag;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.simple.eventbus.EventBus;

public class ReceiveProtocol extends ReceiveBabyProtocol {
    /**
     * Single-slot callback: addSitTimeListener replaces any previous listener and
     * removeSitTimeListener clears it; it fires only for live posture packages whose lock status
     * is 1, and receives the lock angle.
     */
    public interface SitTimeListener {
        void notifySit(long angel);
    }

    /**
     * Single-slot callback fired for live sleep packages in sleep mode 1; it receives the lay
     * status just copied into the shared TimeSleepAngle.
     */
    public interface SleepTimeListener {
        void notifySleep(long type);
    }

    /**
     * Shared time-data singleton whose sit-angle and sleep-angle holders are updated from live
     * posture and sleep packages.
     */
    private TimeDataCenter mTimeDataCenter;
    private SleepTimeListener mSleepTimeListener;
    private SitTimeListener mSitTimeListener;

    public ReceiveProtocol() {
        mTimeDataCenter = TimeDataCenter.getInstance();
    }

    public void addSleepTimeListener(SleepTimeListener listener) {
        mSleepTimeListener = listener;
    }

    public void removeSleepTimeListener() {
        mSleepTimeListener = null;
    }

    public void addSitTimeListener(SitTimeListener listener) {
        mSitTimeListener = listener;
    }

    public void removeSitTimeListener() {
        mSitTimeListener = null;
    }

    /**
     * Becomes true when a connection package fails BleUtil.ackData; the same failure also calls
     * ackFailure on mBleAckCallBack when one is set.
     */
    public boolean isAckError() {
        return AckError;
    }

    /**
     * Every package first updates the last-received time. A null string throws before any parsing.
     * Without the marker substring, the package is parsed as live and the guide count is neither
     * read nor changed. With the marker, a guide-header package only sets mGuidNum and is not
     * parsed further. Example: a guide announcing 3 makes the next three packages history, parsed
     * with counts 2, 1 and 0.
     */
    public void parseConnectionCharactistic(byte[] data, String string) {
        mClipdata = data;
        mDataBaseManager.updateLastTime(System.currentTimeMillis(), ProductType.mCurreentProductType);
        if (string.contains("01021923")) {
            header = mClipdata[0];
            if (header == RequestHeader.DataGuideType) {
                mGuidNum = DigitalUtil.parsedataguidenum(mClipdata);
            } else {
                // A count of zero means the announced history run is finished, so every later
                // package on this path refreshes the sport view, starts the file upload and clears
                // the stack before being parsed as live.
                if (mGuidNum == 0) {
                    EventBus.getDefault().post("sport", "refresh_sport_time");
                    mFileUpLoad.startUploadFile();
                    clearStack();
                    parseNormalPackage(false);
                    // mBatteryPackage is set only by a history battery package and cleared by
                    // initConnected, so the battery check runs only after a history run reported a
                    // battery level whose battery_flag is not 1.
                    if (mBatteryPackage != null && mBatteryPackage.battery_flag != 1) {
                        BleDataCheckProxy.checkBattery((int) mBatteryPackage.battery_percent);
                    }
                    DravaFenFile.senseutestdata("pass data mGuidNum=" + mGuidNum + " --end time is " + System.currentTimeMillis(), "pass.txt");
                } else if (mGuidNum < 0) {
                    // No guide count yet: dispatched as live without counting down.
                    parseNormalPackage(false);
                } else {
                    // Still inside the announced history run, so this package is stored as history.
                    // The remaining count drops by one first, so the last one is parsed at zero.
                    mGuidNum--;
                    parseNormalPackage(true);
                }
            }
        } else
            parseNormalPackage(false);
    }

    /**
     * Runs after a connection package passes its ack check. It resets the history bookkeeping,
     * with mGuidNum back to -1 so packages stay live until a guide arrives, then reports success,
     * marks the device as present and records byte 3 as the battery value. The uid is fetched
     * before syncAlarm, so the alarms loaded belong to the current account. Bytes 3 and 5 are
     * read, so the package must hold at least six bytes.
     */
    private void initConnected() {
        mPrevious = null;
        mCurrent = null;
        mGuidNum = -1;
        mBatteryPackage = null;
        if (mBleAckCallBack != null)
            mBleAckCallBack.ackSuccess();
        DeviceInfo info = mDataBaseManager.getmDeviceInfo();
        mUid = RequestManager.getInstance().getmAccountReq().getAccount().getUid();
        info.setDevicehave(true);
        info.savePref();
        mDataBaseManager.updateBattery(mClipdata[3], true, true, ProductType.mCurreentProductType);
        AccountReq mAccountReq = SendProtocol.mAccountReq;
        BleProxy bleProxy = BleProxy.getInstance();
        if (mAccountReq != null) {
            Account account = mAccountReq.getAccount();
            if (account != null) {
                ProfileForAdult profile = account.getmProfileForAdult();
                // Only the values 0 and 1 are copied into the posture-alert switch; any other byte
                // leaves the stored setting unchanged.
                if (mClipdata[5] == 0 || mClipdata[5] == 1) {
                    profile.getmSitParams().setIs_on_posture_alert(mClipdata[5]);
                }
                // A sensitivity that is empty or the literal text "null" falls back to "20".
                if (TextUtils.isEmpty(profile.getmSitParams().getSensitivity()) || profile.getmSitParams().getSensitivity().equals("null")) {
                    profile.getmSitParams().setSensitivity("20");
                }
                SitParams params = profile.getmSitParams();
                // Only end time 1 is tested; when it is missing, all four alert window times are
                // reset together to "00:00".
                if (TextUtils.isEmpty(params.getBad_posture_alert_end_time_1()) || params.getBad_posture_alert_end_time_1().equals("null")) {
                    params.setBad_posture_alert_end_time_1("00:00");
                    params.setBad_posture_alert_end_time_2("00:00");
                    params.setBad_posture_alert_start_time_1("00:00");
                    params.setBad_posture_alert_start_time_2("00:00");
                }
                EventBus.getDefault().post("type", "newmessage1");
            }
        }
        bleProxy.startLeaningdata();
        bleProxy.syncAlarm(mDataBaseManager.getAlarmItems(mUid));
        checkStackAndDatabase();
        // The DFU pairing check runs only when the byte passed to updateBattery above is at least
        // 40; Java bytes are signed, so raw values from 0x80 up read as negative and fail this
        // test too.
        if (mClipdata[3] >= 40)
            DfuDelegate.getInstance().checkIfNeccessaryDfuPair();
    }

    /**
     * History packages go straight to processHistoryDataPackage, whatever their header. On the
     * live path, register packages are ignored and a connection package is checked with
     * BleUtil.ackData. Each request header that echoes a command removes that request's queued
     * messages from mAckHandler and resets its RequestIndicator flag. Any other header is treated
     * as a data package. A null or empty array returns before the header is read.
     */
    private void parseNormalPackage(boolean isHistoryData) {
        if (null == mClipdata || mClipdata.length <= 0) return;
        header = mClipdata[0];
        if (isHistoryData) {
            processHistoryDataPackage();
        } else {
            if (header != RequestHeader.RegisterType)
            {if (header == RequestHeader.ConnectionType) {
                if (BleUtil.ackData(mClipdata)) {
                    initConnected();
                } else {
                    AckError = true;
                    if (mBleAckCallBack != null)
                        mBleAckCallBack.ackFailure();
                }
            } else if (header == RequestHeader.LeaningType) {
                mAckHandler.removeMessages(5);
                RequestIndicator.CLeaningType = 0;
            } else if (header == RequestHeader.SitPostureType) {
                mAckHandler.removeMessages(4);
                RequestIndicator.CSitPostureType = 0;
            } else if (header == RequestHeader.DravafenValue) {
                mAckHandler.removeMessages(9);
                RequestIndicator.SENSENVALUE = 0;
            } else if (header == RequestHeader.FrontBackSwitchType) {
                mAckHandler.removeMessages(3);
                RequestIndicator.CFrontBackSwitchType = 0;
            } else if (header == RequestHeader.DfuType) {
                mAckHandler.removeMessages(6);
            } else if (header == RequestHeader.AlarmSetType) {
                mAckHandler.removeMessages(7);
                RequestIndicator.CAlarmSetType = 0;
            } else if (header == RequestHeader.ShakeStrength) {
                mAckHandler.removeMessages(8);
                RequestIndicator.CShakeStrengthType = 0;
                // Byte 1 of the reply is posted, boxed as an Integer, to shakeack subscribers.
                EventBus.getDefault().post(new Integer(mClipdata[1]), "shakeack");
            } else {
                processDataPackage();
            }}
        }
    }

    /**
     * Byte 19 acts as a repeat tag. When it is non-zero and both its hex form and the hex of the
     * whole package match what the user-info record holds, the package repeats the last one seen
     * and is dropped, logged to filter.txt if isLog. Otherwise the new tag pair is stored. A zero
     * byte 19 skips the check. The array is indexed up to 19, so it must hold at least 20 bytes.
     */
    private void processDataPackage() {
        if (mClipdata[19] != 0) {
            tmp[0] = mClipdata[19];
            mCurrentTag = DigitalUtil.bytesToHexString(tmp);
            mCurrentTagStr = DigitalUtil.bytesToHexString(mClipdata);
            mTmpUserinfo = mDataBaseManager.getUserInfoObject(ProductType.mCurreentProductType);
            if (null != mTmpUserinfo && null != mTmpUserinfo.getCurrenttag()
                    && mTmpUserinfo.getCurrenttag().equalsIgnoreCase(mCurrentTag) && null != mTmpUserinfo.getCurrenttagstr()
                    && mTmpUserinfo.getCurrenttagstr().equalsIgnoreCase(mCurrentTagStr)) {
                if (isLog) {
                    String date = TimeZoneUtils.convertTimeToString2(System.currentTimeMillis(),
                            TimeZoneUtils.DravaFenDateFormate.SDF2, false);
                    DravaFenFile.senseutestdata("create time:" + date + "date:"
                            + DigitalUtil.bytesToHexString(mClipdata) + "---------tag=" + mCurrentTag + "--tagstr" + mCurrentTagStr,
                            "filter.txt");
                }
                return;
            } else {
                mDataBaseManager.updateTag(mCurrentTag, mCurrentTagStr, ProductType.mCurreentProductType);
            }
        }
        // flag decides whether a built packageBase is queued for upload at the end; branches clear
        // it for packages that are only announced to listeners.
        boolean flag = true;
        // record comes from the header alone, status from the header and byte 1, and stamp from
        // the first five bytes.
        record = DigitalUtil.parserecord(header);
        status = DigitalUtil.parsestatus(header, mClipdata[1]);
        stamp = TimeZoneUtils.parseTime(mClipdata[0], mClipdata[1], mClipdata[2], mClipdata[3], mClipdata[4]);
        // Reset so that a branch which builds no package, such as status 2 of record 5, queues
        // nothing.
        packageBase = null;
        if (record == 5) {
            if (status != 2) {
                clearStack();
                packageBase = StatusSwitchPackage.createPackage(record, status, stamp, mClipdata);
                mTag = "status";
                // Statuses that isMoreSport accepts still build the package but skip the upload
                // queue.
                flag = !isMoreSport(status);
                // Statuses 3 and 4 keep the GPS track; every other status switch posts GpsClear.
                if (status == 3 || status == 4) {
                } else {
                    EventBus.getDefault().post("gpsclear", "GpsClear");
                }
            }
        } else if (record == 6) {
            if (status == 1) {
                packageBase = BatteryPackage.createPackage(record, status, stamp, mClipdata, mDataBaseManager, true);
                mTag = "power";
            } else if (status == 2) {
            } else if (status == 3) {
                // Walk and run realtime handling hold mLock, the same lock the history path takes.
                synchronized (mLock) {
                    processWalkReatime(record, status, stamp, mClipdata);
                }
            } else if (status == 4) {
                synchronized (mLock) {
                    processRunReatime(record, status, stamp, mClipdata);
                }
            } else if (status == 6) {
                packageBase = WearPackage.createPackage(record, status, stamp, mClipdata);
                mTag = "posture";
                // Byte 9 equal to 1 marks a posture package that is only posted as sit and never
                // saved or queued; otherwise it is saved under the current uid, posted as notify
                // and then queued.
                if (mClipdata[9] == 1) {
                    int postureType = ((WearPackage) packageBase).getPosture_type();
                    ClipDataNotify notify = new ClipDataNotify();
                    notify.setPosType(postureType);
                    EventBus.getDefault().post(notify, "sit");
                    flag = false;
                } else {
                    WearPackage wearPackage = (WearPackage) packageBase;
                    wearPackage.setUserId(RequestManager.getInstance().getmAccountReq().getAccount().getUid());
                    wearPackage.save();
                    ClipDataNotify notify = new ClipDataNotify();
                    notify.setPosType(wearPackage.getPosture_type());
                    EventBus.getDefault().post(notify, "notify");
                }
                // The lock angle reaches the sit listener and the shared sit-angle holder only
                // while isRealTime is set and lock status is 1.
                if (isRealTime && ((WearPackage) packageBase).getLock_status() == 1) {
                    if (mSitTimeListener != null)
                        mSitTimeListener.notifySit(((WearPackage) packageBase).getLock_angle());
                    mTimeDataCenter.getmTimeSitAngel().setTimeanglenum(((WearPackage) packageBase).getLock_angle());
                }
            } else if (status == 8) {
                packageBase = SleepPackage.createPackage(record, status, stamp, mClipdata);
                mTag = "sleep";
                // Byte 9 equal to 1 keeps the sleep package out of the upload queue, but the
                // realtime angle update below still runs.
                if (mClipdata[9] == 1) {
                    flag = false;
                }
                if (isRealTime) {
                    if (((SleepPackage) packageBase).sleep_mode == 1) {
                        TimeSleepAngle timeSleepAngle = mTimeDataCenter.getmTimeSleepAngle();
                        timeSleepAngle.setmSleepAngleX(((SleepPackage) packageBase).sleep_bAngleX);
                        timeSleepAngle.setmSleepAngleY(((SleepPackage) packageBase).sleep_bAngleY);
                        timeSleepAngle.setmSleepAngleZ(((SleepPackage) packageBase).sleep_bAngleZ);
                        timeSleepAngle.setmSleeptypeangle(((SleepPackage) packageBase).sleep_layStatus);
                        if (mSleepTimeListener != null)
                            mSleepTimeListener.notifySleep(timeSleepAngle.getmSleeptypeangle());
                    }
                }
            } else if (status == 9) {
                packageBase = BadmintonPackage.createPackage(record, status, stamp, mClipdata);
                mTag = "sport";
            } else {
                // Record 6 statuses not listed above are left to processMoreSport.
                processMoreSport(record, status, stamp, mClipdata);
            }
        } else if (record == 8) {
            if (status == 1) {
                packageBase = ThPackage.createPackage(record, status, stamp, mClipdata);
                mTag = "th";
                // Kept in mThPackage and posted as Th, then queued like the other packages.
                mThPackage = (ThPackage) packageBase;
                EventBus.getDefault().post((ThPackage) packageBase, "Th");
            } else if (status == 2) {
                packageBase = SitPackage.createPackage(record, status, stamp, mClipdata);
                mTag = "shock";
                // shock_type 0 posts Sitng; any other value posts Sitlongng.
                if (((SitPackage) packageBase).shock_type == 0) {
                    EventBus.getDefault().post(BleTag.SitType.Sitng, "sit_nottification");
                } else
                    EventBus.getDefault().post(BleTag.SitType.Sitlongng, "sit_nottification");
            } else if (status == 3) {
                packageBase = BabySleepDetailPackage.createPackage(record, status, stamp, mClipdata);
                mTag = "sleep_detail";
            } else if (status == 4) {
                // The alarm is looked up by uid and the package tag, and an unknown alarm ends the
                // method here. A one-shot alarm (repeat 0) is deactivated and saved for events 0,
                // 1 and 2; event 0 then posts alrmstart, and events 1 and 2 post alrmcomplete.
                // Event 2 also posts alrmtimeout for every alarm, repeating or not, while a
                // repeating alarm with event 0 or 1 posts nothing.
                AlarmAckPackage alarmAckPackage = AlarmAckPackage.createAlarmAckPackage(record, status, stamp, mClipdata);
                DataManager manager = DataManager.getInstance();
                AlarmItem alarmItem = manager.getAlarmItem(mUid, alarmAckPackage.getTag());
                if (alarmItem == null) return;
                if (alarmAckPackage.getEvent() == 0) {
                    if (alarmItem.getRepeat() == 0) {
                        alarmItem.setActivate(false);
                        manager.updateAlarmItem(alarmItem);
                        EventBus.getDefault().post(alarmAckPackage, "alrmstart");
                    }
                } else if (alarmAckPackage.getEvent() == 1) {
                    if (alarmItem.getRepeat() == 0) {
                        alarmItem.setActivate(false);
                        manager.updateAlarmItem(alarmItem);
                        EventBus.getDefault().post(alarmAckPackage, "alrmcomplete");
                    }
                } else if (alarmAckPackage.getEvent() == 2) {
                    if (alarmItem.getRepeat() == 0) {
                        alarmItem.setActivate(false);
                        manager.updateAlarmItem(alarmItem);
                        EventBus.getDefault().post(alarmAckPackage, "alrmcomplete");
                    }
                    EventBus.getDefault().post(alarmAckPackage, "alrmtimeout");
                }
            } else if (status == 5) {
                // Byte 5 of zero closes GPS; any other value opens it.
                if (mClipdata[5] == 0) {
                    EventBus.getDefault().post(GpsTag.GpsControl.Close, "GpsSwitch");
                } else
                    EventBus.getDefault().post(GpsTag.GpsControl.Open, "GpsSwitch");

            } else if (status == 0x1E) {
                // Byte 5 is posted as a signed Integer, so raw values from 0x80 up arrive
                // negative.
                Integer value = Integer.valueOf(mClipdata[5]);
                EventBus.getDefault().post(value, "MideaTag");
            }
        }
        // Live packages are queued with false as the last argument; the history path passes true.
        if (packageBase != null && flag) {
            mDataBaseManager.insertUpLoadData(mUid, packageBase.toJsonString1(), packageBase.toString(),
                    mTag, packageBase.status, false);
        }
    }

    /**
     * History packages get the same byte-19 repeat check as live ones, with dropped packages
     * logged to historyfilter.txt. Unlike the live path, status switches do not clear the stack,
     * and record 8 handles only statuses 1 to 3. isInsertDatabase decides storage, and once
     * mGuidNum has reached zero the stored data is pushed with refreshLocalToServer.
     */
    private void processHistoryDataPackage() {
        if (mClipdata[19] != 0) {
            tmp[0] = mClipdata[19];
            mCurrentTag = DigitalUtil.bytesToHexString(tmp);
            mCurrentTagStr = DigitalUtil.bytesToHexString(mClipdata);
            mTmpUserinfo = mDataBaseManager.getUserInfoObject(ProductType.mCurreentProductType);
            if (null != mTmpUserinfo && null != mTmpUserinfo.getCurrenttag()
                    && mTmpUserinfo.getCurrenttag().equalsIgnoreCase(mCurrentTag) && null != mTmpUserinfo.getCurrenttagstr()
                    && mTmpUserinfo.getCurrenttagstr().equalsIgnoreCase(mCurrentTagStr)) {
                if (isLog) {
                    String date = TimeZoneUtils.convertTimeToString2(System.currentTimeMillis(),
                            TimeZoneUtils.DravaFenDateFormate.SDF2, false);
                    DravaFenFile.senseutestdata("create time:" + date + "date:"
                                    + DigitalUtil.bytesToHexString(mClipdata) + "---------tag=" + mCurrentTag + "--tagstr" + mCurrentTagStr,
                            "historyfilter.txt");
                }
                return;
            } else {
                mDataBaseManager.updateTag(mCurrentTag, mCurrentTagStr, ProductType.mCurreentProductType);
            }
        }
        boolean isInsertDatabase = false;
        record = DigitalUtil.parserecord(header);
        status = DigitalUtil.parsestatus(header, mClipdata[1]);
        stamp = TimeZoneUtils.parseTime(mClipdata[0], mClipdata[1], mClipdata[2], mClipdata[3], mClipdata[4]);
        packageBase = null;
        // Statuses 2 and 7 build no package; any other status switch is built and stored.
        if (record == 5) {
            if (status == 2) {
            } else if (status == 7) {
            } else {
                packageBase = StatusSwitchPackage.createPackage(record, status, stamp, mClipdata);
                mTag = "status";
                if (status == 3 || status == 4) {
                } else {
                    EventBus.getDefault().post("gpsclear", "GpsClear");
                }
            }
            isInsertDatabase = true;
        } else if (record == 6) {
            if (status == 1) {
                // Kept in mBatteryPackage so that parseConnectionCharactistic can check the
                // battery once the history run ends.
                mBatteryPackage = BatteryPackage.createPackage(record, status, stamp, mClipdata,
                        mDataBaseManager, true);
                packageBase = mBatteryPackage;
                mTag = "power";
            } else if (status == 2) {

            } else if (status == 3) {
                synchronized (mLock) {
                    processHistoryWalkReatime(record, status, stamp, mClipdata);
                }
            } else if (status == 4) {
                synchronized (mLock) {
                    processHistoryRunReatime(record, status, stamp, mClipdata);
                }
            } else if (status == 6) {
                packageBase = WearPackage.createPackage(record, status, stamp, mClipdata);
                // Byte 9 equal to 1 only posts sit and leaves isInsertDatabase false; otherwise
                // the package is saved, posted as notify and stored.
                if (mClipdata[9] == 1) {
                    int postureType = ((WearPackage) packageBase).getPosture_type();
                    ClipDataNotify notify = new ClipDataNotify();
                    notify.setPosType(postureType);
                    EventBus.getDefault().post(notify, "sit");
                } else {
                    WearPackage wearPackage = (WearPackage) packageBase;
                    wearPackage.setUserId(RequestManager.getInstance().getmAccountReq().getAccount().getUid());
                    wearPackage.save();
                    ClipDataNotify notify = new ClipDataNotify();
                    notify.setPosType(wearPackage.getPosture_type());
                    EventBus.getDefault().post(notify, "notify");
                    isInsertDatabase = true;
                }
                mTag = "posture";
            } else if (status == 7) {
                packageBase = UpstairPackage.createPackage(record, status, stamp, mClipdata);
                mTag = "sport";
            } else if (status == 8) {
                packageBase = SleepPackage.createPackage(record, status, stamp, mClipdata);
                mTag = "sleep";
            } else if (status == 9) {
                packageBase = BadmintonPackage.createPackage(record, status, stamp, mClipdata);
                mTag = "sport";
            }
            // posture packages set the flag above, upstair packages are not stored
            if (status != 6 && status != 7) {
                isInsertDatabase = true;
            }
        } else if (record == 8) {
            if (status == 1) {
                packageBase = ThPackage.createPackage(record, status, stamp, mClipdata);
                mTag = "th";
            } else if (status == 2) {
                packageBase = SitPackage.createPackage(record, status, stamp, mClipdata);
                mTag = "shock";
                packageBase = packageBase;
                mTag = "shock";
            } else if (status == 3) {
                packageBase = BabySleepDetailPackage.createPackage(record, status, stamp, mClipdata);
                mTag = "sleep_detail";
            }
            isInsertDatabase = true;
        }
        if (packageBase != null) {
            if (isInsertDatabase)
                mDataBaseManager.insertUpLoadData(mUid, packageBase.toJsonString1(),
                        packageBase.toString(), mTag, packageBase.status, true);
            // Reached for the last package of the run, whose count is zero after the decrement; if
            // packageBase is still null after the branches above, this refresh is skipped here.
            if (mGuidNum == 0) {
                refreshLocalToServer();
            }
        }
    }


}
