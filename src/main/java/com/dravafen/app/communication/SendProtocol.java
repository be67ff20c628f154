/*
 * Builds the command frames sent to the device, each a fresh 18- or 20-byte array led by a command
 * code, with unused bytes left zero. Profile values come from the account behind the static
 * mAccountReq, with ProductType.mCurreentProductType choosing the baby or adult layout, while
 * DataManager and TimeDataCenter supply stored codes, targets and angles. Multi-byte numbers go
 * least significant byte first, and values cast to byte keep only their low eight bits. Only
 * getDfuData appends a checksum, through getVerifyValue.
 */
package com.dravafen.app.communication;

import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.model.ProfileForAdult;
import com.dravafen.app.model.ProfileForBaby;
import com.dravafen.app.model.SitParams;
import com.dravafen.app.model.TimeDataCenter;
import com.dravafen.app.model.TimeSleepAngle;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.database.AlarmItem;
import com.dravafen.app.util.TimeZoneUtils;

import java.util.List;

/**
 * describe:协议工具类--将命令转换为byte数组
 * 
 */
public class SendProtocol {
	/**
	 * Read once when the class is first used, so RequestManager must already be usable then; the
	 * builders that need profile data fetch the current account from it on each call.
	 */
	public static AccountReq mAccountReq=RequestManager.getInstance().getmAccountReq();
	

	// 注册信息包 18 长度
	public static byte[] getRegisterData() {
		Account a = mAccountReq.getAccount();
		byte[] data = new byte[18];
		data[0] = 0x68;

		byte[] time = TimeZoneUtils.convertTimeToByte(System
				.currentTimeMillis());
		// Bytes 1 to 4 carry the current time only when convertTimeToByte returns exactly four
		// bytes; otherwise they stay zero.
		if (time != null && time.length == 4) {
			for (int i = 0; i < time.length; i++) {
				data[i + 1] = time[i];
			}
		}
		if(ProductType.mCurreentProductType == ProductType.BabyCare){
			ProfileForBaby babyProfile = a.getmProfileForBaby();
			// Casting keeps the low eight bits, so a height of 180 is sent as 0xB4 and a value of
			// 300 would arrive as 44.
			data[5] = (byte) (babyProfile.isMale() ? 1: 0);
			data[6] = (byte) (babyProfile.getOld());
			data[7] = (byte) (babyProfile.getHeight());
			data[8] = (byte) (babyProfile.getWeight());
			data[9] = (byte) 0x00;
		}else{
			ProfileForAdult adultProfile = a.getmProfileForAdult();
			data[5] = (byte) (adultProfile.isMale() ? 1: 0);
			data[6] = (byte) (adultProfile.getOld());
			data[7] = (byte) (adultProfile.getHeight());
			data[8] = (byte) (adultProfile.getWeight());
			data[9] = (byte) 0x00;
		}
	
		return data;
	}

	   //注册信息包
		public static byte[] getRegisterData(String password) {
			// Builds the same frame as the no-argument overload; in the baby branch bytes 10 to 17
			// stay zero and the password is ignored.
			Account a = mAccountReq.getAccount();
			byte[] data = new byte[18];
			data[0] = 0x68;

			byte[] time = TimeZoneUtils.convertTimeToByte(System
					.currentTimeMillis());
			if (time != null && time.length == 4) {
				for (int i = 0; i < time.length; i++) {
					data[i + 1] = time[i];
				}
			}
			if(ProductType.mCurreentProductType == ProductType.BabyCare){
				ProfileForBaby babyProfile = a.getmProfileForBaby();
				data[5] = (byte) (babyProfile.isMale() ? 1: 0);
				data[6] = (byte) (babyProfile.getOld());
				data[7] = (byte) (babyProfile.getHeight());
				data[8] = (byte) (babyProfile.getWeight());
				data[9] = (byte) 0x00;
				
			}else{
				ProfileForAdult adultProfile = a.getmProfileForAdult();
				data[5] = (byte) (adultProfile.isMale() ? 1: 0);
				data[6] = (byte) (adultProfile.getOld());
				data[7] = (byte) (adultProfile.getHeight());
				data[8] = (byte) (adultProfile.getWeight());
				data[9] = (byte) 0x00;
				
				// Only the adult branch writes the password. Its bytes go from index 10 to 17, so
				// at most 8 bytes of it are sent.
				byte[] passwordCode = password.getBytes();
				// getBytes() uses the platform default charset, so a non-ASCII character may take
				// more than one of the eight slots.
				for(int i=0;i<passwordCode.length && i+10<data.length;i++){
					data[i+10] = passwordCode[i];
				}
				
			}
			return data;
		}
    //重连包
	public static byte[] getReconnectionPackage() {
		byte[] data = new byte[18];
		data[0] = 0x70;
		DataManager dm = DataManager.getInstance();
		int i = 0;
		for (; i < 6; i++) {
			data[i + 1] = (byte) dm.getCodeInfo(dm.getUsername(),
					ProductType.mCurreentProductType,i);
		}
		byte[] time = TimeZoneUtils.convertTimeToByte(System
				.currentTimeMillis());
		if (time != null && time.length == 4) {
			for (int j = 0; j < time.length; j++) {
				// The loop above leaves i at 6, so the time lands in bytes 7 to 10 and the zero
				// writes below cover bytes 11 to 14.
				data[j + i + 1] = time[j];
			}
		}
		
		data[i+5] = (byte) 0x00;
		data[i+6] = (byte) 0x00;
		data[i+7] = (byte) 0x00;
		data[i+8] = (byte) 0x00;
		
		return data;
	}
	
	// 活动量参数 20 长度
	public static byte[] getLeaningData() {
		byte[] data = new byte[20];
		DataManager dm = DataManager.getInstance();
		Account a = mAccountReq.getAccount();
		// Returns null instead of a frame when no account is loaded, so callers must check before
		// sending.
		if(a==null){
			return null;
		}
		
		data[0] = (byte) 0xf5;
		if(ProductType.mCurreentProductType == ProductType.BabyCare){
			ProfileForBaby babyProfile = a.getmProfileForBaby();
			// Flags are weighted 1, 2, 4, 8 and 16, so 0/1 flags each own one bit: wake 1,
			// face-down 0, t 1, h 0 and male gives 1+4+16 = 21.
			data[1] = (byte) (babyProfile.getIs_on_wake_alert()+babyProfile.getIs_on_face_down_alert()*2 
					+babyProfile.getIs_on_t_alert()*4
					+babyProfile.getIs_on_h_alert()*8
					+(babyProfile.isMale() ? 1: 0)*16);
			data[2] = (byte) (babyProfile.getHeight());
			data[3] = (byte) (babyProfile.getWeight());
			data[4] = (byte) (babyProfile.getOldMonth());
		}else{
			ProfileForAdult adultProfile = a.getmProfileForAdult();
			SitParams sit = adultProfile.getmSitParams();
			// Bit 3 is always set in the adult layout; posture on, fall off and female gives
			// 1+0+0+8 = 9.
			data[1] = (byte) (sit.getIs_on_posture_alert()+adultProfile.getIs_on_fall_alert()*2
					+(adultProfile.isMale() ? 1: 0)*4
					+1*8);
			data[2] = (byte) adultProfile.getHeight();
			data[3] = (byte) adultProfile.getWeight();
			long target = dm.getTarget(dm.getUsername(),ProductType.mCurreentProductType);
			// The target is sent little-endian: 10000 (0x2710) becomes 0x10, 0x27, 0x00, 0x00.
			data[4] = (byte) (target & 0xff);
			data[5] = (byte) ((target >> 8) & 0xff);
			data[6] = (byte) ((target >> 16) & 0xff);
			data[7] = (byte) ((target >> 24) & 0xff);
			// 坐姿提醒
			data[8] = (byte) sit.getBad_posture_threshold();
			data[9] = (byte) sit.getLong_posture_threshold();
			// Sleep times go in unconverted, while the posture alert window below is first passed
			// through converTimeToGmt8.
			int sleepTimeFrom = TimeZoneUtils.convertTimeToMinute(adultProfile
					.getSleep_from());
			data[10] = (byte) (sleepTimeFrom & 0xff);
			data[11] = (byte) ((sleepTimeFrom >> 8) & 0xff);
			int sleepTimeTo = TimeZoneUtils.convertTimeToMinute(adultProfile
					.getSleep_to());
			data[12] = (byte) (sleepTimeTo & 0xff);
			data[13] = (byte) ((sleepTimeTo >> 8) & 0xff);
			int sitTimeFrom = TimeZoneUtils.convertTimeToMinute(converTimeToGmt8(sit.getBad_posture_alert_start_time()));
			data[14] = (byte) (sitTimeFrom & 0xff);
			data[15] = (byte) ((sitTimeFrom >> 8) & 0xff);
			int sitToTo = TimeZoneUtils.convertTimeToMinute(converTimeToGmt8(sit.getBad_posture_alert_end_time()));
			data[16] = (byte) (sitToTo & 0xff);
			data[17] = (byte) ((sitToTo >> 8) & 0xff);
			
			data[18] = (byte) sit.getBad_posture_alert_repeat();
			// Duration takes the high four bits and level the low four, so duration 3 and level 2
			// give 0x32; a level above 15 would run into the duration bits.
			data[19] = (byte) ((sit.getBad_posture_alert_duration()<<4) | sit.getbad_posture_alert_level());
		}
		return data;
	}
	
	public static String converTimeToGmt8(String time){
		return TimeZoneUtils.convertCalTimeZoneFromLocalToGmt_8(time);
	}
	
	/**
	 * Carries two further posture alert windows in the same two-byte little-endian minute form as
	 * getLeaningData, always from the adult profile, with the shared repeat value written after
	 * each window; bytes 11 to 19 stay zero.
	 */
	public static byte[] getTime2Time3(){
		byte[] data = new byte[20];
		data[0] = (byte)0xAA;
		Account a = mAccountReq.getAccount();
		if(a==null){
			return null;
		}
		ProfileForAdult adultProfile = a.getmProfileForAdult();
		SitParams sit = adultProfile.getmSitParams();
		
		int sitTimeFrom_1 = TimeZoneUtils.convertTimeToMinute(converTimeToGmt8(sit.getBad_posture_alert_start_time_1()));
		data[1] = (byte) (sitTimeFrom_1 & 0xff);
		data[2] = (byte) ((sitTimeFrom_1 >> 8) & 0xff);
		
		int sitToTo_1 = TimeZoneUtils.convertTimeToMinute(converTimeToGmt8(sit.getBad_posture_alert_end_time_1()));
		data[3] = (byte) (sitToTo_1 & 0xff);
		data[4] = (byte) ((sitToTo_1 >> 8) & 0xff);
		data[5] = (byte) sit.getBad_posture_alert_repeat();
		
		
		int sitTimeFrom_2 = TimeZoneUtils.convertTimeToMinute(converTimeToGmt8(sit.getBad_posture_alert_start_time_2()));
		data[6] = (byte) (sitTimeFrom_2 & 0xff);
		data[7] = (byte) ((sitTimeFrom_2 >> 8) & 0xff);
		
		int sitToTo_2 = TimeZoneUtils.convertTimeToMinute(converTimeToGmt8(sit.getBad_posture_alert_end_time_2()));
		data[8] = (byte) (sitToTo_2 & 0xff);
		data[9] = (byte) ((sitToTo_2 >> 8) & 0xff);
		data[10] = (byte) sit.getBad_posture_alert_repeat();
		
		return data;
	}

	// 发送实时命令
	/**
	 * 实时数据命令
	 * 
	 * @param flag
	 * @return
	 */
	public static byte[] getRealTimeCmd(int flag) {
		byte[] data = new byte[18];
		data[0] = 120;
		data[1] = (byte) flag;
		return data;
	}

	// 发送实时强度长命令
	/**
	 * 实时强度命令
	 * 
	 * @param flag
	 * @return
	 */
	public static byte[] getShakeStrengthCmd(int flag) {
		byte[] data = new byte[18];
		data[0] = (byte) 0xf7;
		data[1] = (byte) flag;
		return data;
	}

	/**
	 * Mide路径
	 * 
	 * @param flagA
	 * @param flagB
	 * @return
	 */
	public static byte[] getMideaCmd(int flagA, int flagB) {
		// getRealTimeCmd(f) yields the same bytes as getMideaCmd(f, 0), since both use code 120
		// (0x78) and otherwise leave byte 2 zero.
		byte[] data = new byte[18];
		data[0] = 120;
		data[1] = (byte) flagA;
		data[2] = (byte) flagB;
		return data;

	}

	public static byte[] getMonitorSitAngleData() { // 发送参数时把角度也发送，需对比
		byte[] data = new byte[18];
		Account u = mAccountReq.getAccount();
		// Code 0x80 is shared with getMonitorSleepAngleData; byte 1 set to 0 here and to 1 there
		// tells the two apart.
		data[0] = (byte) 0x80;
		data[1] = 0;
		SitParams sit = u.getmProfileForAdult().getmSitParams();
		data[2] = (byte) sit.getIs_on_posture_alert();
		data[3] = (byte) sit.getBad_posture_threshold();
		data[4] = (byte) TimeDataCenter.getInstance().getmTimeSitAngel()
				.getTimeanglenum();
		// 设定长坐阈值
		data[5] = (byte) sit.getLong_posture_threshold();

		return data;
	}

	public static byte[] getMonitorSleepAngleData() {
		TimeSleepAngle u = TimeDataCenter.getInstance().getmTimeSleepAngle();
		byte[] data = new byte[18];
		data[0] = (byte) 0x80;
		data[1] = 1;
		data[2] = (byte) u.getmSleepAngleX();
		data[3] = (byte) u.getmSleepAngleY();
		data[4] = (byte) u.getmSleepAngleZ();
		return data;
	}

	/**
	 * 
	* @Title: getDfuData 
	* @Description: DFU エントリコマンド
	* @return
	 */
	public static byte[] getDfuData(){
		byte[] data = new byte[18];
		data[0] = (byte)0xE9;
		byte[] time = TimeZoneUtils.convertTimeToByte(System.currentTimeMillis());
		if(time != null && time.length == 4){
			for(int i=0; i<time.length; i++){
				data[i+1] = time[i];
			}
		}
		// The checksum must be computed last, after every other byte is filled, because it covers
		// bytes 0 to 16.
		data[17] = getVerifyValue(data);
		return data;
	}

	public static byte[] getUidData(String uid) {
		byte[] data = new byte[18];
		data[0] = 0x69;
		// The uid must encode to at most 17 bytes, since the frame has 18 and the copy starts at
		// index 1.
		byte[] uidBuf = uid.getBytes();
		int length = uidBuf.length;
		for (int i = 0; i < length; i++) {
			data[i + 1] = uidBuf[i];
		}
		return data;
	}

	public static byte[] getSenseData(int type) {
		byte[] data = new byte[20];
		for (int i = 0; i < data.length; i++) {
			data[i] = 0;
		}
		data[0] = (byte) 0xf8;
		data[1] = (byte) type;
		data[2] = (byte) type;

		return data;
	}
	
	/**
	 * @describe:闹钟数据
	 * 
	 * @param alarms
	 * @return
	 */
	public static byte[] getAlarmData(List<AlarmItem> alarms) {
		byte[] data = new byte[20];
		data[0] = (byte) 0xf4;
		int doStep = 0;
		if (alarms != null) {
			int i = 2;
			for (AlarmItem a : alarms) {
				// Each written alarm takes three bytes from index 2, and i + 3 <= 20 lets i reach
				// 2, 5, 8, 11, 14 and 17, so at most six are sent; inactive alarms and any beyond
				// six are skipped.
				if (a.getActivate() && i + 3 <= data.length) {
					doStep++;
					// The converted hour, 0 to 23, fits the low five bits and the tag fills bits 5
					// to 7: hour 7 with tag 2 gives 7 | 64 = 71.
					data[i++] = (byte) ((Integer.parseInt(converTimeToGmt8H(a.getHour()+""))) | (a.getTag() << 5));
					data[i++] = (byte) (a.getMinute() & 0xff);
					data[i++] = (byte) (a.getRepeat() & 0xff);
				}
			}
		}

		// Byte 1 counts only the alarms actually written, so a null or all-inactive list sends a
		// zero count.
		data[1] = (byte) (doStep & 0xff);
		return data;
	}
	
	public static String converTimeToGmt8H(String time){
		return converTimeToGmt8_H(time);
	}
	
	public static String converTimeToGmt8_H(String time){
		// The hour gets ':00' appended to form a whole-hour time, and only the text before the
		// first colon of the converted result is kept.
		return TimeZoneUtils.convertCalTimeZoneFromLocalToGmt_8(time+":00").split(":")[0];
	}
	
	
	
	// 除最后一个字节外所有字节的异或校验
	private static byte getVerifyValue(byte[] data) {
		// With bytes 0xE9, 0x01, 0x02 and zeros up to index 16, the result is 0xE9 ^ 0x01 ^ 0x02 =
		// 0xEA; the last slot is left out because getDfuData stores the result there.
		byte result = 0;
		result = data[0];
		for (int i = 1; i < data.length-1; i++) {
			result ^= data[i];
		}
		return result;
	}
	
	public static byte[] getBabyAlertAckData(int stat, int items) {
		byte[] data = new byte[18];
		data[0] = (byte) 0xf6;
		data[1] = (byte) stat;
		data[2] = (byte) items;
		return data;
	}
}
