/*
 * Main screen for the baby-care product, built on DravaFenShareActivity, which supplies
 * mBleSendProxy, mBroadcastNotifier and the layout fields. While started, it scans for the paired
 * device: the scan runs in 3000 ms cycles with a 50 ms restart, and a 15000 ms countdown reports a
 * BLE exception whenever a pairing timeout is allowed. scanResult, as the registered ScanObserver,
 * starts pairing when the target device shows up. EventBus events drive the rest: STARTALARM
 * alarms open or feed the alert dialog fragment, "exit" signs out or returns to product choice,
 * "wait" toggles the progress dialog, and BLE toggles start or stop the countdown. onStop undoes
 * everything onStart starts.
 */
package com.dravafen.app.activity.baby;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.framework.customview.arcmenu.FloatingActionButton;
import com.android.framework.customview.arcmenu.FloatingActionMenu;
import com.android.framework.customview.arcmenu.SubActionButton;
import com.android.volley.VolleyLog;
import com.ios.widget.dialog.AlertDialog;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.activity.DravaFenCheckActivity;
import com.dravafen.app.activity.DravaFenShareActivity;
import com.dravafen.app.activity.DravaFenStartActivity;
import com.dravafen.app.alert.DravaFenAlertModule;
import com.dravafen.app.ble.BleTag;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.ReceiveProtocol;
import com.dravafen.app.communication.baby.BabyAlertPackage;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.dfu.BluetoothModule;
import com.dravafen.app.dfu.ScanObserver;
import com.dravafen.app.model.PreviousUserInfo;
import com.dravafen.app.proxy.ActivityProxy;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.MessageReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.fragment.baby.DravaFenBabyAlertFragment;
import com.dravafen.fragment.baby.DravaFenMyBabyFragment;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DravaFenBabyMainActivity extends DravaFenShareActivity implements
		DravaFenAlertModule.NotificationListener, ScanObserver,
		DravaFenBabyAlertFragment.BabyAlertDialogCallBack {
	/**
	 * Only index 0 is used here, as the tag of the single "my baby" fragment.
	 */
	private static final String[] FragmentTAGS = { "TabMy", "TabFriends",
			"TabSetting" };

	/**
	 * Total length of the pairing-timeout countdown; its one-second ticks do nothing.
	 */
	private static final int CHECK_SCAN_TIMEOUT = 15000;
	private static final int MSG_CHECKSCAN_SCANING = 12;
	// 扫描时长
	private static final int CHECK_SCAN_DELAY = 3000;
	// 扫描间隔
	private static final int CHECK_RESTARTSCAN_DELAY = 50;

	private static final int MSG_CHECKSCAN_RESTARTSCAN = 13;
	private MessageReq mMessageReq = RequestManager.getInstance()
			.getmMessageReq();
	private CountDownTimer mCountDownTimer;
	private ReceiveProtocol mReceiveProtocol = ClipProtocol.getInstance()
			.getmReceiveProtocol();
	private boolean isSignOut;
	private static String NOtifyMsg;
	private static boolean isShowNotification;
	private DravaFenBabyAlertFragment mAlertFragment;

	// Periodically stops the pair scan and restarts it shortly after
	private Handler mScanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECKSCAN_SCANING:
				// Removing before rescheduling keeps at most one pending cycle message. Trace: at
				// 3000 ms the scan stops, it restarts at 3050 ms, and the next stop comes at 6000
				// ms.
				removeMessages(MSG_CHECKSCAN_SCANING);
				sendEmptyMessageDelayed(MSG_CHECKSCAN_SCANING, CHECK_SCAN_DELAY);
				// The restart is scheduled only if stopPairScan reports true.
				if (mBleSendProxy.stopPairScan()) {
					sendEmptyMessageDelayed(MSG_CHECKSCAN_RESTARTSCAN,
							CHECK_RESTARTSCAN_DELAY);
				}
				break;
			case MSG_CHECKSCAN_RESTARTSCAN:
				removeMessages(MSG_CHECKSCAN_RESTARTSCAN);
				mBleSendProxy.startPairScan();
				break;
			default:
				break;
			}
		}
	};

	public static void show(Activity from) {
		Intent intent = new Intent();
		intent.setClass(from, DravaFenBabyMainActivity.class);
		from.startActivity(intent);
		from.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}

	public static void showClearTop(Activity from) {
		Intent intent = new Intent();
		intent.setClass(from, DravaFenBabyMainActivity.class);
		// CLEAR_TOP reuses an instance already on the back stack and finishes the activities above
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		from.startActivity(intent);
		from.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}
	
	@Subscriber(tag = "wait")
	private void waitListener(AccountTag.WaitType type) {
		// Any wait type other than waitting closes the progress dialog.
		if (type == AccountTag.WaitType.waitting) {
			showProgressDialog();
		} else{
			cancelProgressDialog();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DravaFenCheckActivity.isExitApp) {
			finish();
			return;
		}
		DravaFenApplication.INSTANCE.checkRestoreAccount();
		DravaFenAlertModule.getInsatnce().clearBabyAlertMessages();
		// mAccountReq is not declared in this class; it is filled here from the shared
		// RequestManager.
		mAccountReq = RequestManager.getInstance().getmAccountReq();
		RequestManager.getInstance().getmCommonReq().reset();
		addTabFragment(ll_me, new DravaFenMyBabyFragment(), FragmentTAGS[0]);
		ll_health.setVisibility(View.INVISIBLE);
		ll_me.setVisibility(View.INVISIBLE);

		// The focused tab comes back from saved state, defaulting to 0.
		int textint = (savedInstanceState != null) ? savedInstanceState.getInt(
				"focusedtab", 0) : 0;
		selectTabFragment(textint);
		// onFinish acts only while isAllowPairTimeOut is true: it broadcasts exception code 1 and
		// restarts itself, so the report repeats every 15 s. Otherwise the timer stays idle until
		// onStart or a BLE-on toggle starts it.
		mCountDownTimer = new CountDownTimer(CHECK_SCAN_TIMEOUT, 1000) {

			@Override
			public void onTick(long arg0) {
			}

			@Override
			public void onFinish() {
				if (mBleSendProxy.isAllowPairTimeOut()) {
					mBroadcastNotifier.broadCastBleException(1);
					mCountDownTimer.start();
				}
			}
		};
		common_tabactivity_tab_container.setVisibility(View.GONE);
		initAddMenu();
		// Because real-time mode is cleared here, the first onStart always runs
		// startFetchTimedata(1).
		mReceiveProtocol.setRealTime(false);
		mBleSendProxy.registerScanObserver(this);

		// An alert fragment that survived recreation is dismissed, since mAlertFragment is null in
		// the new instance and showNoticeDialog would otherwise add a second one.
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager
				.findFragmentByTag(DravaFenBabyAlertFragment.class.getName());
		VolleyLog.e("fragment=" + fragment);
		if (fragment != null) {
			((DravaFenBabyAlertFragment) fragment).dismiss();
			fragmentManager.beginTransaction().remove(fragment);
		}

	}

	private void initAddMenu() {

		// Sizes come from dimension resources as pixel values.
		int fab_raduis = getResources().getDimensionPixelSize(
				R.dimen.arc_button_radius);
		int fab_content_raduis = getResources().getDimensionPixelSize(
				R.dimen.arc_button_content_radius);
		int sub_raduis = getResources().getDimensionPixelSize(
				R.dimen.arc_sub_radius);
		int arc_menu_radius = getResources().getDimensionPixelSize(
				R.dimen.arc_menu_radius);

		float density = ScreenConfig.ScreenDesity;
		FrameLayout.LayoutParams fab_params = new FrameLayout.LayoutParams(fab_raduis, fab_raduis);
		fab_params.setMargins(0, 0, 0, 0);
		FrameLayout.LayoutParams fab_content_params = new FrameLayout.LayoutParams(fab_content_raduis,
				fab_content_raduis);
		fab_content_params.setMargins(0, 0, 0, 0);
		ImageView fabIconNew = new ImageView(this);
		fabIconNew.setImageResource(R.drawable.ic_baby_add);
		fabIconNew.setLayoutParams(fab_params);
		// The add button is built hidden (GONE) and serves as the anchor for the arc menu.
		mFloatingActionButton = new FloatingActionButton.Builder(this)
				.setContentView(fabIconNew, fab_content_params)
				.setPosition(5).setLayoutParams(fab_params)
				.setParent(mAddFrameLayout).build();
		mFloatingActionButton.setVisibility(View.GONE);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(sub_raduis, sub_raduis);

		SubActionButton.Builder builder = new SubActionButton.Builder(this);
		builder.setLayoutParams(layoutParams);
		ImageView height = new ImageView(this);
		ImageView weight = new ImageView(this);

		FrameLayout.LayoutParams iconp = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		iconp.setMargins(0, 0, 0, 0);

		height.setImageResource(R.drawable.ic_baby_height);
		weight.setImageResource(R.drawable.ic_baby_weight);

		// Sub-items fan out between 225 and 315 degrees; their order (height, then weight) sets
		// the indices used below.
		mFloatingActionMenu = new FloatingActionMenu.Builder(this)
				.addSubActionView(builder.setContentView(height, iconp).build())
				.addSubActionView(builder.setContentView(weight, iconp).build())
				.attachTo(mFloatingActionButton).setRadius(arc_menu_radius)
				.setStartAngle(225).setEndAngle(315).build();
		mFloatingActionMenu.getSubActionItems().get(0).view
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mFloatingActionMenu.close(true);
						VolleyLog.e("height");
					}
				});
		mFloatingActionMenu.getSubActionItems().get(1).view
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mFloatingActionMenu.close(true);
						VolleyLog.e("weight");
					}
				});
		// The add icon turns 0 to 45 degrees while the menu opens and back when it closes; the
		// blur view is visible only while the menu is open.
		mFloatingActionMenu
				.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {

					@Override
					public void onMenuOpened(FloatingActionMenu menu) {
						fabIconNew.setRotation(0);
						PropertyValuesHolder pvhR = PropertyValuesHolder
								.ofFloat(View.ROTATION, 45);
						ObjectAnimator.ofPropertyValuesHolder(fabIconNew, pvhR)
								.start();
						mBlurView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onMenuClosed(FloatingActionMenu menu) {
						fabIconNew.setRotation(45);
						PropertyValuesHolder pvhR = PropertyValuesHolder
								.ofFloat(View.ROTATION, 0);
						ObjectAnimator.ofPropertyValuesHolder(fabIconNew, pvhR)
								.start();
						mBlurView.setVisibility(View.GONE);
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();
		if (DravaFenCheckActivity.isExitApp) {
			finish();
			// Clearing the flag on exit drops any pending notification message.
			isShowNotification = false;
			return;
		}
		// The static message is shown once, and the flag is cleared first so the next resume does
		// not show it again.
		if (isShowNotification) {
			isShowNotification = false;
			showNotification(NOtifyMsg);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// isSignOut is captured before the reset because exitMain sets it and also unregisters the
		// scan observer.
		boolean wasExited = isSignOut;
		isSignOut = false;
		if (DravaFenCheckActivity.isExitApp) {
			finish();
			return;
		}
		// An earlier exit removed the observer, so it is registered again here.
		if (wasExited) {
			mBleSendProxy.registerScanObserver(this);
		}
		// Start order: pull messages, start scanning, start the timeout, then schedule the first
		// stop/restart cycle after 3000 ms.
		mMessageReq.pullMesssgages();
		mBleSendProxy.startPairScan();
		mCountDownTimer.start();
		mScanHandler.sendEmptyMessageDelayed(MSG_CHECKSCAN_SCANING,
				CHECK_SCAN_DELAY);
		if (!mReceiveProtocol.isRealTime()) {
			// When not in real-time mode, timed-data fetching is switched with 1 here and with 0
			// in onStop.
			mBleSendProxy.startFetchTimedata(1);
		}
		NotificationManagerCompat notificationManager = NotificationManagerCompat
				.from(this);
		notificationManager.cancelAll();
		// Alerts queued while the screen was stopped are shown without sound.
		if (!DravaFenAlertModule.getInsatnce().isEmpty()) {
			showNoticeDialog(false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pending cycle messages are removed before the scan stops, so no delayed restart can
		// start it again after onStop.
		mScanHandler.removeMessages(MSG_CHECKSCAN_RESTARTSCAN);
		mScanHandler.removeMessages(MSG_CHECKSCAN_SCANING);
		mCountDownTimer.cancel();
		mBleSendProxy.stopPairScan();
		if (!mReceiveProtocol.isRealTime()) {
			mBleSendProxy.startFetchTimedata(0);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered here as well as in exitMain, which covers the case where the screen is
		// destroyed without an exit event.
		mBleSendProxy.UnregisterScanObserver(this);
		RequestManager.getInstance().getmCommonReq().clearData();
	}

	@Override
	public void dissmiss() {
		mAlertFragment = null;
	}

	@Override
	public void showNotification(String msg) {
		// An open promotion dialog is dismissed; then a non-cancelable dialog opens with msg as
		// its title and an OK button that closes it.
		if (mPromotionAlertDialog != null && mPromotionAlertDialog.isShowing()) {
			mPromotionAlertDialog.dismiss();
		}
		if (mPromotionAlertDialog != null && mPromotionAlertDialog.isShowing()) {
		} else {
			mPromotionAlertDialog = new AlertDialog(this);
			mPromotionAlertDialog
					.builder()
					.setCancelable(false)
					.setTitle(msg)
					.setPositiveButton(getResources().getString(R.string.ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mPromotionAlertDialog.dismiss();
								}
							});
			mPromotionAlertDialog.show();
		}
	}

	@Override
	public void scanResult(BluetoothDevice device, int rssi) {
		BluetoothModule module = mBleSendProxy.getmBluetoothModule();
		// Scanning is stopped and the result ignored if the device is already paired or pairing,
		// the user has exited, or DFU mode is active.
		if (module.isIsPaired() || module.isPairing() || isSignOut
				|| mBleSendProxy.isDfuMode()) {

			module.stopScan(getClass().getName() + "isSignOut=" + isSignOut);
			return;
		}
		// On the target device the timeout is cancelled and scanning stops before pairing begins,
		// so the countdown cannot report an exception during pairing.
		if (module.isTargetDevice(device.getAddress())) {
			mCountDownTimer.cancel();
			module.stopScan(getClass().getName());
			mBroadcastNotifier.broadCastHideBle();
			try {
				// startPair is called by name through executeMethodOn; a missing method is only
				// printed.
				DravaFenApplication.executeMethodOn(0,
						module, "startPair", device.getAddress());
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} else {
			// A non-target device stops the scan only when the module reports a null device.
			if (module.isNullDevice()) {
				module.stopScan(getClass().getName());
			}

		}
	}

	@Subscriber
	private void bleToggle(BleTag.BleToggle toggle) {
		// BLE on restarts the full 15-second countdown, and BLE off cancels it; the null checks
		// cover events that arrive before onCreate builds the timer.
		if (toggle == BleTag.BleToggle.on) {
			if (mCountDownTimer != null)
				mCountDownTimer.start();
		} else {
			if (mCountDownTimer != null)
				mCountDownTimer.cancel();
		}
	}

	@Subscriber(tag = "exit")
	private void exitMain(AccountTag.ExitType type) {

		RequestManager.getInstance().removemErrorListener();
		// Both branches stop the scan cycle, set isSignOut so scanResult stops scanning, and drop
		// the observer. Only SignOut also signs out, clears the stored access token and returns to
		// the start screen.
		if (type == AccountTag.ExitType.SignOut) {
			mScanHandler.removeMessages(MSG_CHECKSCAN_RESTARTSCAN);
			mScanHandler.removeMessages(MSG_CHECKSCAN_SCANING);
			isSignOut = true;
			mBleSendProxy.terminateConnectionPaired(false, "signout");
			mAccountReq.sign_out();
			mBleSendProxy.UnregisterScanObserver(this);
			PreviousUserInfo.clearAccessToken();
			DravaFenStartActivity.showClearTop(this);
			return;
		} else {
			mScanHandler.removeMessages(MSG_CHECKSCAN_RESTARTSCAN);
			mScanHandler.removeMessages(MSG_CHECKSCAN_SCANING);
			isSignOut = true;

			mBleSendProxy.terminateConnectionPaired(false,
					"reSync");
			mBleSendProxy.UnregisterScanObserver(this);
			ActivityProxy.moveToChoiceActivity(this, true);
		}

	}

	@Subscriber(tag = "STARTALARM")
	private void babyStartAlarmListener(BabyAlertPackage bap) {
		// While a dialog is open the alarm goes to it over "NotifyAlarmToDialog"; otherwise it is
		// queued and a dialog with sound is opened.
		if (mAlertFragment != null) {
			EventBus.getDefault().post(bap, "NotifyAlarmToDialog");
		} else {
			DravaFenAlertModule.getInsatnce().addBabyAlertPackage(bap);
			showNoticeDialog(true);
		}

	}

	private void showNoticeDialog(boolean isPlaySound) {
		// Only one alert dialog at a time; the dissmiss callback resets mAlertFragment so the next
		// alarm can open a new one.
		if (mAlertFragment == null) {
			mAlertFragment = new DravaFenBabyAlertFragment();
			mAlertFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			mAlertFragment.setCancelable(false);
			mAlertFragment.setPlaySound(isPlaySound);
			// In the background the fragment is not shown and is dropped, so queued alarms are
			// shown when the screen starts again.
			if (!DravaFenApplication.isBackground()) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				mAlertFragment.show(fragmentManager,
						DravaFenBabyAlertFragment.class.getName());
				if (isPlaySound) {
					// The app acknowledgement is sent only when sound is requested and the
					// module's alert data is nonzero.
					int data = DravaFenAlertModule.getInsatnce().getAlertData();
					if (data != 0) {
						mBleSendProxy.sendBabyAlertAck(BleProxy.BabyAckType.app,
								data);
					}
				}
			} else {
				mAlertFragment = null;
			}
		}
	}
	
}
