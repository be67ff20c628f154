/*
 * Wraps an alarm acknowledgement: the factory copies record, status and stamp and reads hour,
 * minute, weekday, tag and event from bytes 5 to 9. getTimeout builds a label such as "Name(07:05)
 * postfix", preferring the stored alarm name for the current account's uid and tag over the
 * supplied default.
 */
package com.dravafen.app.communication;

import com.dravafen.app.model.Account;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.database.AlarmItem;

public class AlarmAckPackage extends PackageBase {

	@Override
	public String toString() {
		return "AlarmAckPackage [hour=" + hour + ", minute=" + minute + ", weekday=" + weekday + ", tag=" + tag
				+ ", event=" + event + "]";
	}

	private int hour;
	private int minute;
	private int weekday;
	private int tag;
	private int event;

	static AlarmAckPackage createAlarmAckPackage(int record, int status, long stamp, byte[] data) {
		AlarmAckPackage alarmAck = new AlarmAckPackage();
		alarmAck.record = record;
		alarmAck.status = status;
		alarmAck.stamp = stamp;
		// Bytes are copied as signed values, so anything above 127 becomes negative; data needs at
		// least 10 bytes.
		alarmAck.hour = data[5];
		alarmAck.minute = data[6];
		alarmAck.weekday = data[7];
		alarmAck.tag = data[8];
		alarmAck.event = data[9];
		return alarmAck;
	}

	public String getTimeout(String defaultName, String postfix) {
		StringBuffer sb = new StringBuffer();
		String name = defaultName;
		Account account = RequestManager.getInstance().getmAccountReq().getAccount();
		if (null != account) {
			// If there is no account or no matching alarm item, defaultName is kept.
			AlarmItem item = DataManager.getInstance().getAlarmItem(account.getUid(), tag);
			if (null != item) {
				name = item.getName();
			}
		}
		sb.append(name);
		sb.append("(");

		// Single digits get a leading zero: hour 7, minute 5 give "07:05".
		if (hour < 10) {
			sb.append("0");
			sb.append(String.valueOf(hour));
		} else {
			sb.append(String.valueOf(hour));
		}
		sb.append(":");
		if (minute < 10) {
			sb.append("0");
			sb.append(String.valueOf(minute));
		} else {
			sb.append(String.valueOf(minute));
		}
		sb.append(") ");
		sb.append(postfix);
		return sb.toString();
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getWeekday() {
		return weekday;
	}

	public int getTag() {
		return tag;
	}

	public int getEvent() {
		return event;
	}

}
