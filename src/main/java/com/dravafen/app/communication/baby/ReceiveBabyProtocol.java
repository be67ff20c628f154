/*
 * Decodes packets from a baby-care BLE device and turns them into events and stored upload
 * records. parseBabyConnectionCharactistic is the entry point. On tags containing the marker, a
 * 0x58 guide header with byte 7 zero sets mGuidNum, the count of history packages that follow, and
 * later packets count it down. parseBabyNormalPackage handles the ack and control headers itself
 * and passes every other header to processBabyDataPackage. That method drops repeated packets,
 * decodes record, status and time, posts live events to EventBus and inserts the built package
 * into the database. Fields such as header, record, status, stamp and mBatteryPercent carry state
 * from one packet to the next.
 */
package com.dravafen.app.communication.baby;

import com.android.volley.VolleyLog;
import com.dravafen.app.DravaFenFile;
import com.dravafen.app.ble.BleUtil;
import com.dravafen.app.ble.DeviceInfo;
import com.dravafen.app.communication.BatteryPackage;
import com.dravafen.app.communication.PackageBase;
import com.dravafen.app.communication.ReceiveAckProtocol;
import com.dravafen.app.communication.ThPackage;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.dfu.DfuDelegate;
import com.dravafen.app.dfu.RequestIndicator;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.proxy.BleDataCheckProxy;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.database.Userinfo;
import com.dravafen.app.util.TimeZoneUtils;
import com.zaldeto.utils.DigitalUtil;

import org.simple.eventbus.EventBus;

public class ReceiveBabyProtocol extends ReceiveAckProtocol {

	/**
	 * Gates the babydata.txt and sleep.txt logs, while the history and filter logs depend on isLog
	 * instead.
	 */
	private static boolean LOG = true;
	/**
	 * Holds the package built by the current data packet and is reset to null for each one, so a
	 * branch that builds nothing inserts nothing.
	 */
	protected PackageBase packageBase = null;
	protected ThPackage mThPackage;
	protected BatteryPackage mBatteryPackage;
	protected String mTag;
	
	protected Userinfo mTmpUserinfo;
	
	/**
	 * Set true when a 0x70 ack fails, and nothing in this class sets it back to false.
	 */
	protected boolean AckError;
	
	/**
	 * First byte of the current packet, which processBabyDataPackage also uses to derive record
	 * and status.
	 */
	protected byte header;

	
	
	public  static final boolean isAsNormal = false;
	@Override
	public void refreshLocalToServer() {
		// BabyCare products always start the baby upload, while other products upload only when
		// clearStack returns false.
		if(ProductType.mCurreentProductType == ProductType.BabyCare){
			mUploadReq.startBabyUpload();
		}
		else
		{
			if(!clearStack())
			{
				mUploadReq.startUpload();
			}
		}
	
	}

	@Override
	public void reSet() {
		// Clearing mBatteryPercent makes the next battery reading count as the first one after
		// reconnecting.
		super.reSet();
		mThPackage = null;
				
		mBatteryPercent = 0;
		
	}
	
	/**
	 * One-byte scratch buffer, reused so that byte 19 can be hex-encoded as the packet tag.
	 */
	protected byte[] tmp = new byte[1];
	
	/**
	 * Last known battery percent, where 0 means unknown; it is set from byte 3 of a 0x70 ack and
	 * from byte 6 of live battery packets.
	 */
	private int mBatteryPercent = 0;
	public synchronized void parseBabyConnectionCharactistic(byte[] clipData,
			String mUpdateTag) {
		// Last-contact time is stored before any checks, so even packets that are ignored later
		// refresh it.
		mDataBaseManager.updateLastTime(System.currentTimeMillis(), 1);
		mClipdata = clipData;
		if (LOG && mClipdata != null)
			DravaFenFile.senseutestdata(
					"create time="
							+ TimeZoneUtils.convertTimeToString2(
									System.currentTimeMillis(),
									TimeZoneUtils.DravaFenDateFormate.SDF2, false)
							+ "--" + DigitalUtil.bytesToHexString(mClipdata),
					"babydata.txt");
		// Only tags containing this marker get guide and history handling, and all other tags are
		// parsed as live packets.
		if (mUpdateTag.contains("01021923")) {// 主通道
			header = mClipdata[0];
			// In a guide header, byte 7 zero means the packet carries the history count, and
			// otherwise the packet leads to a DFU pairing check.
			if (header == 0x58) {
				if (mClipdata[7] == 0x00)
					mGuidNum = DigitalUtil.parsedataguidenum(mClipdata);
				else {
					if (mClipdata[8] >= 0x14)// version
						DfuDelegate.getInstance().checkIfNeccessaryDfuPair();
					else 
						DfuDelegate.getInstance().checkIfNeccessaryDfuPair();

				}
			} else {
				// A count of zero means no history is pending, so the packet is live and the
				// battery check uses mBatteryPackage, which is set only from a history battery
				// packet.
				if (mGuidNum == 0) {
					mFileUpLoad.startUploadBabyFile();
					parseBabyNormalPackage(false);
					if(mBatteryPackage!=null)
					{
						if(mBatteryPackage.battery_flag!=1)
						{
							BleDataCheckProxy.checkBattery((int) mBatteryPackage.battery_percent);
						}
					}
				} else if (mGuidNum < 0) {
					// no guide count yet: dispatch headers without counting down
					parseBabyNormalPackage(false);
				} else {
					// remaining history packages
					parseBabyNormalPackage(true);
					// Example: after a guide gives mGuidNum 3, the next three non-guide packets
					// are stored as history, and the fourth is handled as live.
					mGuidNum--;
				}
			}
		}else {

			parseBabyNormalPackage(false);
		}
	}

	public ThPackage getmThPackage() {
		return mThPackage;
	}
	
	private void initBabyConected()
	{
		  // Runs after a good ack on a 0x70 header: it resets the history state to -1 so packages
		  // are dispatched without the history count or live upload until a new guide header arrives.
		  mPrevious = null;
		  mCurrent = null;
		  mGuidNum = -1;
		  mBatteryPackage = null;
		  if (mBleAckCallBack != null) mBleAckCallBack.ackSuccess();
		  DeviceInfo sinfo = mDataBaseManager.getmDeviceInfo();
		  mUid = RequestManager.getInstance().getmAccountReq().getAccount().getUid();
		  sinfo.setDevicehave(true);
		  sinfo.savePref();
		  // Example: with mBatteryPercent at 80, a byte 3 of 75 stores 75 with the true flag and
		  // remembers it, while a byte 3 of 80 or 0 stores 0 with the false flag.
		  if(mClipdata[3]>0&&mBatteryPercent!=mClipdata[3])
		  {
		    mDataBaseManager.updateBattery(mClipdata[3], true,true,1);
		    mBatteryPercent = mClipdata[3];
		  }
		  else
			  mDataBaseManager.updateBattery(0, true,false,1);
		  BabyGesturepackage pkg = new BabyGesturepackage();
		  // Byte 4 of the ack carries the lay status, which is posted as a gesture event.
		  pkg.layStatus = mClipdata[4];
		  EventBus.getDefault().post(pkg, "gesture");
		  BleProxy.getInstance().startLeaningdata();
		  // record, status and stamp are not decoded here, so this package reuses the values left
		  // by the last data packet.
		  ThPackage tp = ThPackage.createPackage(record, status, stamp, mClipdata);
		  mThPackage = tp;
		  EventBus.getDefault().post(tp, "Th");
	}
	
	private void parseBabyNormalPackage(boolean isHistoryPackage) {
		// A null or empty packet is ignored.
		if (mClipdata != null && mClipdata.length > 0) {

			header = mClipdata[0];

			// History packets skip the header checks and always go to data processing.
			if (isHistoryPackage) {
				processBabyDataPackage(true);
			} else {

				if (header == 0x68) {// 普通包头
					// ignored

				} 
				else if (header == 0x70) {
					if (BleUtil.ackData(mClipdata)) {
						initBabyConected();
						
					} else {
						AckError = true;
						if (mBleAckCallBack != null)
							mBleAckCallBack.ackFailure();
					}
				}
				else if(header==(byte)0xF5)
				{
					// 应答后清除之类的
					mAckHandler.removeMessages(5);
					// A 0xF5 reply removes queued message 5 from mAckHandler and resets the
					// cleaning request type; 0x78 and 0xE9 do the same with messages 3 and 6.
					RequestIndicator.CLeaningType = 0;
				}
				else if(header==(byte)0x78)
				{
					// 应答后清除之类的
					mAckHandler.removeMessages(3);
					RequestIndicator.CFrontBackSwitchType = 0;
				}
				else if(header==(byte)0xE9)
				{
					// 应答后清除之类的
					mAckHandler.removeMessages(6);
				}
				
				else {
					// Any header not matched above is treated as a data packet.
					processBabyDataPackage(false);
				}
			}
		}
	}

	
	private void processBabyDataPackage(boolean isHistory) {
		 if(isHistory&&isLog)
		 {
			 DravaFenFile.senseutestdata("history create time:"+TimeZoneUtils.convertTimeToString2(System.currentTimeMillis(), TimeZoneUtils.DravaFenDateFormate.SDF2, false)+"date:"+DigitalUtil.bytesToHexString(mClipdata), "historydata.txt");
		 }
		

		

		// skip packages whose tag matches the last stored one
		boolean mIsInsertData = false;
		// When byte 19 is zero the duplicate filter is skipped; otherwise a packet is dropped only
		// if both its one-byte tag and its full hex string match user 1's stored values.
		if(mClipdata[19]!=0)
		{
			 tmp[0] = mClipdata[19];
			 mCurrentTag = DigitalUtil.bytesToHexString(tmp);
			 mCurrentTagStr = DigitalUtil.bytesToHexString(mClipdata);
			 mTmpUserinfo = mDataBaseManager.getUserInfoObject(1);
			 if(mTmpUserinfo!=null)
			 {
				 if((mTmpUserinfo.getCurrenttag()!=null&&mTmpUserinfo.getCurrenttag().equalsIgnoreCase(mCurrentTag))&&(mTmpUserinfo.getCurrenttagstr()!=null&&mTmpUserinfo.getCurrenttagstr().equalsIgnoreCase(mCurrentTagStr)))
				 {
					 if(isLog)
					 {
					 DravaFenFile.senseutestdata("create time:"+TimeZoneUtils.convertTimeToString2(System.currentTimeMillis(), TimeZoneUtils.DravaFenDateFormate.SDF2, false)+"date:"+DigitalUtil.bytesToHexString(mClipdata)+"---------tag="+mCurrentTag+"--tagstr"+mCurrentTagStr, "filter.txt");
					 }
					 return;
				 }
			 }
			 // The tag is saved before decoding, so a later identical packet is filtered out.
			 mDataBaseManager.updateTag(mCurrentTag,mCurrentTagStr,1); //保存当前 tag
		}
		 // Record and status come from the header and byte 1, and the time stamp comes from bytes
		 // 0 to 4.
		 record = DigitalUtil.parserecord(header);
		 status = DigitalUtil.parsestatus(header, mClipdata[1]);
		 stamp = TimeZoneUtils.parseTime(mClipdata[0],mClipdata[1],mClipdata[2],mClipdata[3],mClipdata[4]);
		 packageBase = null;
		 if(record == 5)
		 {
			clearStack();
		 	packageBase = StatusBabySwitchPackage.createPackage(record, status, stamp, mClipdata);	
		 	if(LOG)DravaFenFile.senseutestdata(packageBase.toJsonString(), "sleep.txt");
		 	mIsInsertData = true;
		 	mTag = StatusBabySwitchPackage.TAG;
		 }else if(record == 6){
			 // Status 1 battery packets are stored under "power", and a history battery packet is
			 // also kept in mBatteryPackage.
			 if(status == StatusBabyType.Battery)
			 {
				 if(isHistory)
				 {
					 mBatteryPackage = BatteryPackage.createPackage(record, status, stamp, mClipdata, mDataBaseManager,false);
					 packageBase = mBatteryPackage;
				 }else
				 {
					 // A live battery package gets the true flag only once a percent is known and
					 // the percent in byte 6 differs from it; mBatteryPercent starts at 0, so the first
					 // reading gets false.
					 if(mBatteryPercent>0&&mBatteryPercent!=mClipdata[6])
					 {
						 packageBase = BatteryPackage.createPackage(record, status, stamp, mClipdata, mDataBaseManager,true);
					 }
					 else
					 {
						 packageBase = BatteryPackage.createPackage(record, status, stamp, mClipdata, mDataBaseManager,false);
					 }	 
					 // This assignment comes after the flag is chosen, so the comparison above
					 // uses the previous reading.
					 mBatteryPercent = mClipdata[6];
				 }
				 mTag = "power";
	    	 }else if(status ==StatusBabyType.NOTWEAR)
	    	 {	  	 
	    			 
	    	 }else if(status == StatusBabyType.WEAR)
	    	 {
	    		 BabyWearPackage bwp = BabyWearPackage.createPackage(record, status, stamp, mClipdata);
	    		 if(LOG)DravaFenFile.senseutestdata(bwp.toJsonString(), "sleep.txt");
	    		 packageBase = bwp;
			 	mTag = "posture";
	    	 }else if(status == StatusBabyType.SLEEP)
	    	 {
	    		 BabySleepPackage bsp = BabySleepPackage.createPackage(record, status, stamp, mClipdata);
	    		 if(LOG)DravaFenFile.senseutestdata(bsp.toJsonString(), "sleep.txt");
	    		 packageBase = bsp;
	    		 mTag = "sleep";
	    	 }
	    	 mIsInsertData = true;
			 
		 }else if(record == 7){
			 
		 }else if(record == 8){
			 // Only status 1 in record 8 is stored, and it is posted as an event only when it is
			 // live.
			 if(status == 1)
			 {
				 ThPackage tp = ThPackage.createPackage(record, status, stamp, mClipdata);
				 packageBase = tp;
				 mTag = "th";
				 mThPackage = tp;
				 if(!isHistory)
				 {
					 EventBus.getDefault().post(tp, "Th");
				 }
				 mIsInsertData = true;
			 }else if(status==2)
			 {
				 // Alert, gesture and breath packages are posted only when live, and they are
				 // never stored because packageBase stays null.
				 final BabyAlertPackage tp = BabyAlertPackage.createPackage(record, status, stamp, mClipdata);
				 mTag = "alert";
				 if(!isHistory)
				 {
					 EventBus.getDefault().post(tp, "Alarm");
				 }
				
			 }
			 else if(status==4)
			 {
				 final BabyGesturepackage tp = BabyGesturepackage.createPackage(record, status, stamp, mClipdata);
				 mTag = "gesture";
				 if(!isHistory)
				 {
					 EventBus.getDefault().post(tp, "gesture");
				 }
				 
			 }
			 else if(status==5)
			 {
				 final BabyBreathpackage tp = BabyBreathpackage.createPackage(record, status, stamp, mClipdata);
				 mTag = "breath";
				 if(!isHistory)
				 {
					 EventBus.getDefault().post(tp, "Breath");
				 }
				 
			 }
			 else{
				 // Status 3 is stored as sleep detail, and any other status only logs and builds
				 // nothing.
				 if(status == 3)
		    	 {
	    		     final BabySleepDetailPackage bsdp = BabySleepDetailPackage.createPackage(record, status, stamp, mClipdata);
	    		     packageBase = bsdp;
	    		     if(LOG)DravaFenFile.senseutestdata(bsdp.toJsonString(), "sleep.txt");
					 mTag = "sleep_detail";
					
		    	 }else{
				VolleyLog.e("test package");
			 }
			 mIsInsertData = true;
			 }
		 }else{
			// Records 7 and above 8 build no package, so the insert below is skipped.
			mIsInsertData = true;
		 }
		 if (packageBase != null && mIsInsertData) 
		 mDataBaseManager.insertBabyUpLoadData(mUid, packageBase.toJsonString1(),
					packageBase.toString(), mTag,
					packageBase.status,isHistory);

	}
}
