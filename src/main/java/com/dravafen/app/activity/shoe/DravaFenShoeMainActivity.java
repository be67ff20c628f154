/*
 * Main screen for the shoe device. It hosts the tab fragments and an arc-shaped floating menu that
 * opens real-time sport fragments, shows pushed notification dialogs, and drives Bluetooth pair
 * scanning through mScanHandler. onCreate builds the UI, registers as scan observer and, when
 * unpaired, starts a pair scan guarded by a 50 s timeout. onStart begins a 7 s check loop that
 * stops the scan and restarts it 2 s later, and onStop removes that loop. scanResult starts
 * pairing when the target device appears, while the exit event handlers clear the handler, set
 * isSignOut and leave the screen.
 */
package com.dravafen.app.activity.shoe;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.framework.customview.arcmenu.FloatingActionButton;
import com.android.framework.customview.arcmenu.FloatingActionMenu;
import com.android.framework.customview.arcmenu.SubActionButton;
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
import com.dravafen.app.dfu.BluetoothModule;
import com.dravafen.app.dfu.ScanObserver;
import com.dravafen.app.model.PreviousUserInfo;
import com.dravafen.app.proxy.ActivityProxy;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.MessageReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.service.CheckAppService;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.fragment.healthkit.HealthKitGoalFragment;
import com.dravafen.fragment.moresport.BaseRealTimeFragment;
import com.dravafen.fragment.moresport.HealthyWalkFragment;
import com.dravafen.fragment.moresport.JackJumpFragment;
import com.dravafen.fragment.moresport.JoggingFragment;
import com.dravafen.fragment.moresport.RopeSkiippingFragment;
import com.dravafen.fragment.shoe.DravaFenShoeMyFragment;

import org.simple.eventbus.Subscriber;

public class DravaFenShoeMainActivity extends DravaFenShareActivity implements
		DravaFenAlertModule.NotificationListener, ScanObserver {
	/**
	 * Tags handed to addTabFragment; onCreate uses entry 0 for the Me tab and entry 2 for the
	 * health goal tab.
	 */
	private static final String[] FragmentTAGS = new String[] { "TabMy",
			"TabFriends", "TabSetting" };

	/**
	 * Static pending-notification state read by onResume: when the flag is true it is cleared and
	 * NOtifyMsg is shown once in a dialog.
	 */
	public static boolean isShowNotification = false;
	public static String NOtifyMsg = null;
	/**
	 * Delays are in milliseconds: the 7 s scan check period, the 2 s gap before restarting a
	 * stopped scan, and the 50 s pair timeout.
	 */
	private static final int CHECK_SCAN_DELAY = 7 * 1000;
	private static final int CHECK_RESTARTSCAN_DELAY = 2 * 1000;
	private static final int CHECK_SCAN_TIMEOUT = 50 * 1000;
	private static final int MSG_CHECKSCAN_SCANING = 12;
	private static final int MSG_CHECKSCAN_RESTARTSCAN = 13;
	private static final int MSG_SCAN_TIMEOUT = 14;

	/**
	 * Set by exitMain so that later scanResult calls stop the scan instead of pairing; onStart
	 * reads it once and resets it, re-registering the observer that exitMain removed.
	 */
	private boolean isSignOut = false;
	private MessageReq mMessageReq = RequestManager.getInstance()
			.getmMessageReq();
	private ReceiveProtocol mReceiveProtocol = ClipProtocol.getInstance()
			.getmReceiveProtocol();
	private BaseRealTimeFragment mBaseRealTimeFragment;
	/**
	 * Runs on the main thread and handles three messages. The scan check re-posts itself every 7 s
	 * until onStop or exitMain removes it; for example, with onStart at 0 s it checks at 7 s,
	 * restarts the scan at 9 s if stopPairScan returned true, and checks again at 14 s.
	 */
	private Handler mScanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECKSCAN_SCANING:
				// Dropping any queued copy before re-posting keeps at most one check pending, even
				// when onStart posts an extra one.
				removeMessages(MSG_CHECKSCAN_SCANING);
				sendEmptyMessageDelayed(MSG_CHECKSCAN_SCANING,
						CHECK_SCAN_DELAY);
				if (mBleSendProxy.stopPairScan()) {
					sendEmptyMessageDelayed(MSG_CHECKSCAN_RESTARTSCAN,
							CHECK_RESTARTSCAN_DELAY);
				}
				break;
			case MSG_CHECKSCAN_RESTARTSCAN:
				removeMessages(MSG_CHECKSCAN_RESTARTSCAN);
				mBleSendProxy.startPairScan();
				break;
			case MSG_SCAN_TIMEOUT:
				removeMessages(MSG_SCAN_TIMEOUT);
				// The timeout only broadcasts exception code 1 when the proxy allows a pair
				// timeout; otherwise it is silently consumed.
				if (mBleSendProxy.isAllowPairTimeOut()) {
					mBroadcastNotifier.broadCastBleException(1);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens this screen with a left-slide transition and no intent flags.
	 */
	public static void show(Activity mContext) {
		Intent smsIntent = new Intent();
		smsIntent.setClass(mContext, DravaFenShoeMainActivity.class);
		mContext.startActivity(smsIntent);
		mContext.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP finishes any activities stacked above an existing instance of this
	 * screen in the task, so returning here does not leave them behind.
	 */
	public static void showClearTop(Activity mContext) {
		Intent intent = new Intent();
		intent.setClass(mContext, DravaFenShoeMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}

	/**
	 * Event-bus subscriber for the "wait" tag: waitting shows the progress dialog, and any other
	 * value cancels it.
	 */
	@Subscriber(tag = "wait")
	private void waitListener(final AccountTag.WaitType type) {
		if (type == AccountTag.WaitType.waitting) {
			DravaFenShoeMainActivity.this.showProgressDialog();
		} else {
			DravaFenShoeMainActivity.this.cancelProgressDialog();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishing before any setup means nothing is registered for a screen that is closing;
		// onStart and onResume repeat the same check.
		if (DravaFenCheckActivity.isExitApp) {
			finish();
			return;
		}

		DravaFenApplication.INSTANCE.checkRestoreAccount();
		mAccountReq = RequestManager.getInstance().getmAccountReq();
		RequestManager.getInstance().getmCommonReq().reset();

		addTabFragment(ll_me, new DravaFenShoeMyFragment(), FragmentTAGS[0]);
		addTabFragment(ll_health, new HealthKitGoalFragment(), FragmentTAGS[2]);

		// The selected tab comes from the saved bundle key "focusedtab" and falls back to tab 0 on
		// a fresh start.
		int focusedTab = savedInstanceState != null ? savedInstanceState
				.getInt("focusedtab", 0) : 0;
		selectTabFragment(focusedTab);
		initAddMenu();
		// Starting in non-real-time mode makes onStart and onStop send startFetchTimedata 1 and 0
		// respectively.
		mReceiveProtocol.setRealTime(false);
		// Registration comes before the pair scan starts so that the very first results reach
		// scanResult.
		mBleSendProxy.registerScanObserver(this);

		// Only an unpaired device scans here; the 50 s timeout is cancelled by scanResult when the
		// target is found.
		if (!mBleSendProxy.isPaired()) {
			mBleSendProxy.startPairScan();
			mScanHandler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT,
					CHECK_SCAN_TIMEOUT);
		}

	}

	/**
	 * Builds the four sub-menu cells, each a vertical layout with an icon and a bold white
	 * single-line label. Both are sized from width: for width 90 px the icon is 60 x 60 px and the
	 * label is 60 px wide. The array order (walk, jogging, rope, jumping jacks) must match the
	 * indices 0 to 3 that initAddMenu uses for click listeners.
	 */
	private LinearLayout[] initSubMenus(int width) {
		ImageView icon1 = new ImageView(this);
		ImageView icon2 = new ImageView(this);
		ImageView icon3 = new ImageView(this);
		ImageView icon4 = new ImageView(this);
		icon1.setImageResource(R.drawable.ic_healthwalk);
		icon2.setImageResource(R.drawable.ic_jogging);
		icon3.setImageResource(R.drawable.ic_rope);
		icon4.setImageResource(R.drawable.ic_jackjump);

		LinearLayout[] arry = new LinearLayout[4];
		LinearLayout layout1 = new LinearLayout(this);
		layout1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout1.setOrientation(LinearLayout.VERTICAL);
		layout1.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(width
				* 2 / 3, width * 2 / 3);
		layout1.addView(icon1, mParams);

		TextView text1 = new TextView(this);
		text1.setTypeface(text1.getTypeface(), Typeface.BOLD);
		text1.setText(R.string.healthwalk_title);
		text1.setTextColor(getResources().getColor(R.color.sense_white));
		text1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.font_small));
		text1.setLayoutParams(new LinearLayout.LayoutParams(width * 2 / 3,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Top label padding of 4 density-scaled pixels, e.g. 8 px at density 2.0; the int cast
		// truncates fractional results.
		int text_padding = (int) (ScreenConfig.ScreenDesity * 4);
		text1.setPadding(0, text_padding, 0, 0);
		text1.setSingleLine();
		text1.setGravity(Gravity.CENTER_HORIZONTAL);
		// addView with mParams replaces the label's own layout params, so the label box is laid
		// out at width*2/3 in both directions.
		layout1.addView(text1, mParams);

		arry[0] = layout1;

		LinearLayout layout2 = new LinearLayout(this);
		layout2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout2.setOrientation(LinearLayout.VERTICAL);
		layout2.setGravity(Gravity.CENTER_HORIZONTAL);
		mParams = new LinearLayout.LayoutParams(width * 2 / 3, width * 2 / 3);
		layout2.addView(icon2, mParams);

		TextView text2 = new TextView(this);
		text2.setTypeface(text2.getTypeface(), Typeface.BOLD);
		text2.setText(R.string.jogging_title);
		text2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.font_small));
		text2.setLayoutParams(new LinearLayout.LayoutParams(width * 2 / 3,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		text_padding = (int) (ScreenConfig.ScreenDesity * 4);
		text2.setPadding(0, text_padding, 0, 0);
		text2.setSingleLine();
		text2.setGravity(Gravity.CENTER_HORIZONTAL);
		text2.setTextColor(getResources().getColor(R.color.sense_white));
		text2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.font_small));
		layout2.addView(text2, mParams);

		arry[1] = layout2;

		LinearLayout layout3 = new LinearLayout(this);
		layout3.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout3.setOrientation(LinearLayout.VERTICAL);
		layout3.setGravity(Gravity.CENTER_HORIZONTAL);
		mParams = new LinearLayout.LayoutParams(width * 2 / 3, width * 2 / 3);
		layout3.addView(icon3, mParams);

		TextView text3 = new TextView(this);
		text3.setTypeface(text3.getTypeface(), Typeface.BOLD);
		text3.setText(R.string.rope_title);
		text3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.font_small));
		text3.setLayoutParams(new LinearLayout.LayoutParams(width * 2 / 3,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		text_padding = (int) (ScreenConfig.ScreenDesity * 4);
		text3.setPadding(0, text_padding, 0, 0);
		text3.setSingleLine();
		text3.setGravity(Gravity.CENTER_HORIZONTAL);
		text3.setTextColor(getResources().getColor(R.color.sense_white));
		text3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.font_small));
		layout3.addView(text3, mParams);

		arry[2] = layout3;

		LinearLayout layout4 = new LinearLayout(this);
		layout4.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout4.setOrientation(LinearLayout.VERTICAL);
		layout4.setGravity(Gravity.CENTER_HORIZONTAL);
		mParams = new LinearLayout.LayoutParams(width * 2 / 3, width * 2 / 3);
		layout4.addView(icon4, mParams);

		TextView text4 = new TextView(this);
		text4.setTypeface(text4.getTypeface(), Typeface.BOLD);
		text4.setText(R.string.jumpjacks_title);
		text4.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.font_small));
		text4.setLayoutParams(new LinearLayout.LayoutParams(width * 2 / 3,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		text_padding = (int) (ScreenConfig.ScreenDesity * 4);
		text4.setPadding(0, text_padding, 0, 0);
		text4.setSingleLine();
		text4.setGravity(Gravity.CENTER_HORIZONTAL);
		text4.setTextColor(getResources().getColor(R.color.sense_white));
		text4.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.font_small));
		layout4.addView(text4, mParams);

		arry[3] = layout4;

		return arry;
	}

	/**
	 * Creates the add button inside mAddFrameLayout and attaches a four-item arc menu spanning 225
	 * to 315 degrees. Its radius is 1.2 times arc_menu_radius, truncated: 100 px becomes 120 px.
	 */
	private void initAddMenu() {
		Resources resources = getResources();
		int bt_dimension = resources
				.getDimensionPixelSize(R.dimen.arc_button_radius);
		int contentImageDimension = resources
				.getDimensionPixelSize(R.dimen.arc_button_content_radius);
		int subImageDimension = resources
				.getDimensionPixelSize(R.dimen.arc_sub_radius);
		int menu_radius = (int) (resources
				.getDimensionPixelSize(R.dimen.arc_menu_radius) * 1.2);
		float mScreenDensity = ScreenConfig.ScreenDesity;

		FrameLayout.LayoutParams fabusParams = new FrameLayout.LayoutParams(
				bt_dimension, bt_dimension);
		fabusParams.setMargins(0, 0, 0, 0);
		FrameLayout.LayoutParams fabParams = new FrameLayout.LayoutParams(
				contentImageDimension, contentImageDimension);
		fabParams.setMargins(0, 0, 0, 0);

		final ImageView fabIconNew = new ImageView(this);
		fabIconNew.setImageResource(R.drawable.ic_tab_add);
		fabIconNew.setLayoutParams(fabusParams);

		mFloatingActionButton = new FloatingActionButton.Builder(this)
				.setContentView(fabIconNew, fabParams)
				.setPosition(5)
				.setLayoutParams(fabusParams).setParent(mAddFrameLayout)
				.build();

		FrameLayout.LayoutParams masParams = new FrameLayout.LayoutParams(
				subImageDimension, subImageDimension);
		SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
		itemBuilder.setLayoutParams(masParams);

		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		contentParams.setMargins(0, 0, 0, 0);
		// Passing the sub-button size makes each icon two thirds of its sub-button.
		LinearLayout[] layouts = initSubMenus(subImageDimension);

		mFloatingActionMenu = new FloatingActionMenu.Builder(this)
				.addSubActionView(
						itemBuilder.setContentView(layouts[0], contentParams)
								.build())
				.addSubActionView(
						itemBuilder.setContentView(layouts[1], contentParams)
								.build())
				.addSubActionView(
						itemBuilder.setContentView(layouts[2], contentParams)
								.build())
				.addSubActionView(
						itemBuilder.setContentView(layouts[3], contentParams)
								.build()).attachTo(mFloatingActionButton)
				.setRadius(menu_radius).setStartAngle(225).setEndAngle(315)
				.build();
		((FloatingActionMenu.Item) mFloatingActionMenu.getSubActionItems().get(
				0)).view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click only records the chosen fragment; onMenuClosed adds it. If the menu is
				// not open, the choice stays pending until the next close.
				mBaseRealTimeFragment = new HealthyWalkFragment();
				if (mFloatingActionMenu.isOpen()) {
					mFloatingActionMenu.close(true);
				}
			}
		});
		((FloatingActionMenu.Item) mFloatingActionMenu.getSubActionItems().get(
				1)).view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaseRealTimeFragment = new JoggingFragment();
				if (mFloatingActionMenu.isOpen()) {
					mFloatingActionMenu.close(true);
				}
			}
		});
		((FloatingActionMenu.Item) mFloatingActionMenu.getSubActionItems().get(
				2)).view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBaseRealTimeFragment = new RopeSkiippingFragment();
				if (mFloatingActionMenu.isOpen()) {
					mFloatingActionMenu.close(true);
				}
			}
		});
		((FloatingActionMenu.Item) mFloatingActionMenu.getSubActionItems().get(
				3)).view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBaseRealTimeFragment = new JackJumpFragment();
				if (mFloatingActionMenu.isOpen()) {
					mFloatingActionMenu.close(true);
				}
			}
		});
		// Opening turns the add icon from 0 to 45 degrees and shows the blur overlay; closing
		// reverses both and then commits any pending sport fragment.
		mFloatingActionMenu
				.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
					@Override
					public void onMenuOpened(FloatingActionMenu menu) {
						// rotate the add icon to an "x"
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
						if (mBaseRealTimeFragment != null) {
							// The fragment's class name is used as its tag, and the field is
							// cleared afterwards so a later close with no selection adds nothing.
							addMoreSportFragment(
									mBaseRealTimeFragment,
									mBaseRealTimeFragment.getClass().getName(),
									true);
							mBaseRealTimeFragment = null;
						}
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();
		if (DravaFenCheckActivity.isExitApp) {
			finish();
			isShowNotification = false;
			return;
		}
		// The listener is registered here and removed in onPause, so only the foreground screen
		// receives showNotification calls.
		DravaFenAlertModule.getInsatnce().registerNotificationListener(this);
		if (isShowNotification) {
			isShowNotification = false;
			showNotification(NOtifyMsg);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		DravaFenAlertModule.getInsatnce().UnregisterNotificationListener();
	}

	@Override
	protected void onStart() {
		// Reset on every start; onStop skips the stop-fetch call if something has set it true in
		// between.
		CheckAppService.isReadyShowMap = false;
		// Captured before the reset so the re-registration below still knows an exit happened.
		boolean wasExited = isSignOut;
		isSignOut = false;
		super.onStart();
		if (DravaFenCheckActivity.isExitApp) {
			finish();
			return;
		}
		// An earlier exit removed the observer, so it is registered again here.
		if (wasExited) {
			mBleSendProxy.registerScanObserver(this);
		}
		mMessageReq.pullMesssgages();
		// Starts the periodic scan check loop that onStop removes again.
		mScanHandler.sendEmptyMessageDelayed(MSG_CHECKSCAN_SCANING,
				CHECK_SCAN_DELAY);
		if (!mReceiveProtocol.isRealTime()) {
			mBleSendProxy.startFetchTimedata(1);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the check loop is removed here; the pair timeout stays armed across stops and is
		// removed in onDestroy.
		mScanHandler.removeMessages(MSG_CHECKSCAN_RESTARTSCAN);
		mScanHandler.removeMessages(MSG_CHECKSCAN_SCANING);
		if (!mReceiveProtocol.isRealTime() && !CheckAppService.isReadyShowMap) {
			mBleSendProxy.startFetchTimedata(0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mScanHandler.removeMessages(MSG_SCAN_TIMEOUT);
		mBleSendProxy.UnregisterScanObserver(this);
		RequestManager.getInstance().getmCommonReq().clearData();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void showNotification(final String msg) {

		// Any visible dialog is dismissed first, so the second check creates a fresh
		// non-cancelable dialog titled with the message unless the old one is still showing.
		if ((mPromotionAlertDialog != null) && mPromotionAlertDialog.isShowing()) {
			mPromotionAlertDialog.dismiss();
		}

		if ((mPromotionAlertDialog == null) || !mPromotionAlertDialog.isShowing()) {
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
	public void scanResult(BluetoothDevice device, int isrssi) {
		// Any of these states (already paired, pairing in progress, signed out, or DFU mode) means
		// this result must not start a pairing, so the scan is stopped with a reason string that
		// records isSignOut.
		BluetoothModule bluetoothModule = mBleSendProxy.getmBluetoothModule();
		if (bluetoothModule.isIsPaired() || bluetoothModule.isPairing()
				|| isSignOut
				|| mBleSendProxy.isDfuMode()) {
			bluetoothModule
					.stopScan(getClass().getName() + "isSignOut=" + isSignOut);
			return;
		}

		// A target match cancels the timeout and stops the scan before pairing, so the timeout
		// cannot fire during the pairing attempt.
		if (bluetoothModule.isTargetDevice(device.getAddress())) {
			mScanHandler.removeMessages(MSG_SCAN_TIMEOUT);
			bluetoothModule.stopScan(getClass().getName());
			mBroadcastNotifier.broadCastHideBle();
			try {
				// startPair is looked up by name through executeMethodOn, which is why
				// NoSuchMethodException is caught and printed.
				DravaFenApplication.executeMethodOn(0, bluetoothModule,
						"startPair", device.getAddress());
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} else if (bluetoothModule.isNullDevice()) {
			bluetoothModule.stopScan(getClass().getName());
		}

	}

	@Override
	@Subscriber
	protected void notifyBleConnect(final BleTag.BleConnect action) {
		// The base class handles the event first; a disconnect then re-arms the 50 s timeout,
		// removing any pending one so only a single timeout is queued.
		super.notifyBleConnect(action);
		if (action == BleTag.BleConnect.Disconnected) {
			mScanHandler.removeMessages(MSG_SCAN_TIMEOUT);
			mScanHandler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT,
					CHECK_SCAN_TIMEOUT);
		}
	}

	/**
	 * Turning Bluetooth on arms the 50 s timeout. Turning it off drops any pending timeout and
	 * fires one immediately, so isAllowPairTimeOut is checked at once.
	 */
	@Subscriber
	private void bleToggle(final BleTag.BleToggle action) {
		if (action == BleTag.BleToggle.on) {
			mScanHandler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT,
					CHECK_SCAN_TIMEOUT);
		} else {
			mScanHandler.removeMessages(MSG_SCAN_TIMEOUT);
			mScanHandler.sendEmptyMessage(MSG_SCAN_TIMEOUT);
		}
	}

	@Subscriber(tag = "exit")
	private void exitMain(final AccountTag.ExitType exitType) {
		RequestManager.getInstance().removemErrorListener();
		// SignOut also signs the account out and clears the stored access token, then returns to
		// the start screen with CLEAR_TOP. The other exit type tags the disconnect "reSync" and
		// moves to the choice screen instead.
		if (exitType == AccountTag.ExitType.SignOut) {
			mScanHandler.removeMessages(MSG_CHECKSCAN_RESTARTSCAN);
			mScanHandler.removeMessages(MSG_CHECKSCAN_SCANING);
			mScanHandler.removeMessages(MSG_SCAN_TIMEOUT);
			isSignOut = true;
			mBleSendProxy.terminateConnectionPaired(false, "signout");
			mAccountReq.sign_out();
			PreviousUserInfo.clearAccessToken();
			mBleSendProxy.UnregisterScanObserver(DravaFenShoeMainActivity.this);
			DravaFenStartActivity.showClearTop(DravaFenShoeMainActivity.this);
		} else {
			mScanHandler.removeMessages(MSG_CHECKSCAN_RESTARTSCAN);
			mScanHandler.removeMessages(MSG_CHECKSCAN_SCANING);
			mScanHandler.removeMessages(MSG_SCAN_TIMEOUT);
			isSignOut = true;
			mBleSendProxy.terminateConnectionPaired(false, "reSync");
			mBleSendProxy.UnregisterScanObserver(DravaFenShoeMainActivity.this);
			ActivityProxy.moveToChoiceActivity(DravaFenShoeMainActivity.this,
					true);
		}
	}

}
