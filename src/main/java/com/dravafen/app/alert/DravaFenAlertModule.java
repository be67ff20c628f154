/*
 * Singleton that keeps the baby device's alert packages and a bitmask of which alert modes are
 * active, and turns sit-posture events into notifications. After registerEventBus it receives
 * "Alarm" events: open alerts are reposted as start-alarm events, and closed ones clear their mode
 * bit and post an end-alarm event. addBabyAlertPackage stores or replaces a package, saves it
 * through DataManager, sets its mode bit and posts a list-refresh event. Sit events take their
 * message from the saved push template, or a default one, and pass it to the registered listener.
 */
package com.dravafen.app.alert;

import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.activity.DravaFenMainActivity;
import com.dravafen.app.ble.BleTag;
import com.dravafen.app.communication.AlarmAckPackage;
import com.dravafen.app.communication.baby.BabyAlertPackage;
import com.dravafen.app.communication.baby.BabyEventTag;
import com.dravafen.app.model.JpushTemplate;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenPreferences;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 宝宝提醒模块<br>
 * 单实例模块<br>
 * 
 * 保存宝宝设备提醒消息<br>
 * 
 * 接收宝宝设备提醒消息<br>
 * 
 * 修改宝宝设备提醒消息<br>
 * 
 * */
public class DravaFenAlertModule {

	/** 提醒显示回调 **/
	public interface NotificationListener {
		/**
		 * Receives the message title taken from the push template.
		 */
		public void showNotification(String title);
	}

	private static DravaFenAlertModule dravaFenAlertModule = new DravaFenAlertModule();

	public static DravaFenAlertModule getInsatnce() {
		return dravaFenAlertModule;
	}

	private NotificationListener mNotificationListener;
	private List<BabyAlertPackage> mBabyAlertPackages = new ArrayList<BabyAlertPackage>();
	private static int NotificationId = 20;
	/**
	 * Bit m-1 is set while an alert of mode m is active; with modes 1 and 2 active the value is 3.
	 * SoundMessage reads it to decide whether to stop the alert.
	 */
	private int mAlertData = 0;

	private DravaFenAlertModule() {

	}

	public void registerEventBus() {
		EventBus.getDefault().register(this);
	}

	public void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	/** 注册提示监听 **/
	public void registerNotificationListener(
			NotificationListener mNotificationListener) {
		this.mNotificationListener = mNotificationListener;
	}

	/** 反注册监听 **/
	public void UnregisterNotificationListener() {
		this.mNotificationListener = null;
	}

	/** 返回提示信息列表 **/
	public List<BabyAlertPackage> getmBabyAlertPackages() {
		return mBabyAlertPackages;
	}

	/** 检测提示表是否有消息 **/
	public boolean isEmpty() {
		return mBabyAlertPackages.size() == 0 ? true : false;
	}

	/** EventBus可以发布给当前的listener **/
	@Subscriber(tag = "Alarm")
	private void alarmListener(BabyAlertPackage bap) {
		// An open alert starts the alarm; a closed one clears its mode bit and ends it.
		if (bap.isOpen()) {
			EventBus.getDefault().post(bap, BabyEventTag.StartAlarm);
		} else {
			removeBabyAlertPackage(bap);
			EventBus.getDefault().post(bap, BabyEventTag.EndAlarm);
		}
	}

	/**
	 * 保存设备提示消息包
	 * 
	 * @param bap
	 */
	public void addBabyAlertPackage(BabyAlertPackage bap) {
		DataManager dm = DataManager.getInstance();
		int packageSize = mBabyAlertPackages.size();
		boolean needUpdateList = false;
		if (packageSize > 0) {
			// Removing inside the for-each works only because the loop breaks right after;
			// continuing the loop would throw ConcurrentModificationException.
			for (BabyAlertPackage alertPackage : mBabyAlertPackages) {
				if (alertPackage.isEqual(bap)) {
					mBabyAlertPackages.remove(alertPackage);
					needUpdateList = true;
					break;
				}

			}
			// A matching package is taken out and added again at the end in its newer form, so the
			// list order follows the latest update.
			if (needUpdateList) {
				mBabyAlertPackages.add(bap);
				dm.updateBabyNotice(bap);
				// For mode 3 this ORs in 1 << 2, that is 4.
				this.mAlertData = (this.mAlertData | 1 << (bap.getMode() - 1));
				EventBus.getDefault().post("babyAlertPackage", "NotifyBabyMsgRefresh");
				return;
			}

		}

		// Reached when the list was empty or held no equal package; the refresh event is posted in
		// both cases.
		if (!needUpdateList) {
			mBabyAlertPackages.add(bap);
			dm.updateBabyNotice(bap);
			this.mAlertData = (this.mAlertData | 1 << (bap.getMode() - 1));
		}
		EventBus.getDefault().post("babyAlertPackage", "NotifyBabyMsgRefresh");
	}

	private void removeBabyAlertPackage(BabyAlertPackage bap) {
		// ~(1 << (m-1)) has a zero only in bit m-1; for mode 1 it clears only
		// bit 0.
		this.mAlertData = (this.mAlertData & ~(1 << (bap.getMode() - 1)));
	}

	public int getAlertData() {
		return this.mAlertData;
	}

	/** 清空提示消息 **/
	public void clearBabyAlertMessages() {
		// Clears the in-memory list and every mode bit, so getAlertData returns 0 afterwards;
		// notices already saved through DataManager are not touched here.
		mBabyAlertPackages.clear();
		mAlertData = 0;
	}

	/**
	 * Sitng goes to the bad-posture message; every other SitType goes to the sitting-too-long
	 * message.
	 */
	@Subscriber(tag = "sit_nottification")
	private void sitListening(BleTag.SitType type) {
		if (type == BleTag.SitType.Sitng) {
			startsitngNotification();
		} else {
			startsitlongngNotification();
		}
	}

	private void startsitngNotification() {
		String title = "";
		Object obj = null;
		JpushTemplate jpushTemplate = null;
		// Without device info neither the notification is shown nor the template requested again.
		if (null == DataManager.getInstance().getmDeviceInfo()) {
			return;
		}
		// The saved template is used when present, else the default; after showing, the push
		// template is requested again so later messages can use updated text.
		obj = DravaFenPreferences.restoreObject(JpushTemplate.class);
		if (null == obj) {
			jpushTemplate = JpushTemplate.getDefaultJpushTemplate();
		} else {
			jpushTemplate = (JpushTemplate) obj;
		}
		title = jpushTemplate.getShowSitNgMsg();
		if (mNotificationListener != null) {
			mNotificationListener.showNotification(title);
		}
		RequestManager.getInstance().getmCommonReq().getJpushTemplate();
	}

	private void startsitlongngNotification() {
		String title = "";
		Object obj = null;
		JpushTemplate jpushTemplate = null;
		obj = DravaFenPreferences.restoreObject(JpushTemplate.class);
		if (null == obj) {
			jpushTemplate = JpushTemplate.getDefaultJpushTemplate();
		} else {
			jpushTemplate = (JpushTemplate) obj;
		}
		title = jpushTemplate.getShowSitLongMsg();
		if (mNotificationListener != null) {
			mNotificationListener.showNotification(title);
		} else {
			DravaFenApplication application = DravaFenApplication.INSTANCE;
			application.getResources();
			DravaFenMainActivity.NOtifyMsg = jpushTemplate.getShowSitLongMsg();
		}
		RequestManager.getInstance().getmCommonReq().getJpushTemplate();
	}

	@Subscriber(tag = "alrmtimeout")
	private void alarmTimeout(AlarmAckPackage aap) {
	}

}
