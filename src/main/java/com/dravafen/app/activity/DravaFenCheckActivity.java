/*
 * Splash screen that waits for storage and location permissions and an enabled GPS provider, then
 * decides which screen to open next. initData restores the saved user. With no saved user or no
 * token it schedules the start screen; otherwise it checks the token online or logs in from local
 * data. Server replies arrive as EventBus events tagged "check", "information", "loginprofile" and
 * "logintarget", which chain further requests and end in a delayed handler message. Every delayed
 * jump uses getdelaytime, so the splash stays up for at least SCREEN_TIME counted from the start
 * of initData.
 */
package com.dravafen.app.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.VolleyLog;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.DravaFenFile;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.PreviousUserInfo;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.proxy.ActivityProxy;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.AccountTag.AccountCheck;
import com.dravafen.app.server.CommonReq.InitStackListener;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.util.AlertUtils;
import com.dravafen.app.util.AlertUtils.IClickButton;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.FileCacheUtil;
import com.zaldeto.utils.PermissionSettingPage;
import com.zaldeto.utils.PermissionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DravaFenCheckActivity extends DravaFenCommonActivity {

	/**
	 * When set, the next onCreate, onStart or onResume clears it and finishes this activity, so it
	 * takes effect only once.
	 */
	public static boolean isExitApp = false;

	/**
	 * One message code per destination screen; removeAllMsgs cancels all four.
	 */
	private static final int MSG_JUMP_START = 1;
	private static final int MSG_JUMP_WELCOME = 2;
	private static final int MSG_JUMP_CHOICE = 3;
	private static final int MSG_JUMP_MAIN = 4;

	// minimum splash screen duration in ms
	private static final int SCREEN_TIME = 3000;

	private PreviousUserInfo mPreviousUserInfo;
	private AccountReq mAccountReq;
	/**
	 * Set when initData begins, while mEndInitDataTime is set just before each delayed jump;
	 * getdelaytime subtracts their gap from SCREEN_TIME.
	 */
	private long mStartInitDataTime = 0;
	private long mEndInitDataTime = 0;
	/**
	 * Stops initData from running twice when both the permission callback and onResume reach it;
	 * onStop resets it so startup runs again after the activity returns.
	 */
	private boolean mInitDataStarted = false;

	private DataManager mDataBaseManager;
	private AlertUtils alertUtilsDigp;  //open gps alert
	private LocationManager locationManager;

	public DravaFenCheckActivity() {
		super();
		mDataBaseManager = DataManager.getInstance();
	}

	/**
	 * Each jump first cancels every pending jump, so if several destinations were scheduled only
	 * the first one delivered navigates.
	 */
	private Handler mLocalHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_JUMP_CHOICE:
				removeAllMsgs();
				releaseCache();
				ActivityProxy.moveToChoiceActivity(DravaFenCheckActivity.this, false);
				break;
			case MSG_JUMP_MAIN:
				removeAllMsgs();
				releaseCache();
				ActivityProxy.moveToMainActivity(DravaFenCheckActivity.this);
				break;
			case MSG_JUMP_START:
				removeAllMsgs();
				releaseCache();
				DravaFenStartActivity.show(DravaFenCheckActivity.this);
				break;
			case MSG_JUMP_WELCOME:
				removeAllMsgs();
				releaseCache();
				WelcomeActivity.showNohistory(DravaFenCheckActivity.this);
				break;

			default:
				super.dispatchMessage(msg);
				break;
			}
		}
	};

	/*
	 * Start dravafen activity is root
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alertUtilsDigp = new AlertUtils();
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// A launcher MAIN intent reaching an instance that is not the task root means the task
		// already exists, so this duplicate splash closes instead of stacking on top.
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}

		if (isExitApp == true) {
			isExitApp = false;
			finish();
			return;
		}

		// The title feature must be requested before setContentView, or the window feature request
		// fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dravafen_logo_layout);
		mAccountReq = RequestManager.getInstance().getmAccountReq();
		
		XXPermissions.with(this).constantRequest() //可设置被拒绝后继续申请，直到用户授权或者永久拒绝
		.permission(Permission.Group.STORAGE, Permission.Group.LOCATION)
		.request(new OnPermission() {

			@Override
			public void hasPermission(List<String> granted, boolean isAll) {
				// Startup continues only when every requested permission is granted: initData if
				// GPS is on, otherwise the GPS dialog unless it is already showing.
				if (isAll) {
					alertUtils.closeDialog();
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						initData();
					}else if(!alertUtilsDigp.isShowDiglog()){
						GPSSetting();
					}
				}
			}

			@Override
			public void noPermission(List<String> denied, boolean quick) {

				List<String> list = PermissionUtils.transformText(DravaFenCheckActivity.this, denied);
				String permissionDescription = getBaseContext()
						.getString(R.string.message_permission_always_failed,
								TextUtils.join("\n", list));
				// Only when quick is true does a dialog list the denied permissions; confirming
				// opens the permission settings page with request code 404 and cancelling finishes
				// the activity. When quick is false nothing is shown here.
				if (quick) {
					alertUtils.setTitle(getString(R.string.title_dialog));
					alertUtils.setMsg(permissionDescription);
					alertUtils.displayDiago(DravaFenCheckActivity.this, new IClickButton() {
						@Override
						public void ensure() {
							PermissionSettingPage.start(DravaFenCheckActivity.this, false, 404);
						}

						@Override
						public void cancel() {
							finish();
						}
					});
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isExitApp == true) {
			isExitApp = false;
			finish();
			return;
		}
		// Registered here and unregistered in onStop, so the tagged subscribers below receive
		// events only while the activity is started.
		EventBus.getDefault().register(this);
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isExitApp == true) {
			isExitApp = false;
			finish();
			return;
		}
			
			// Repeats the permission and GPS check so that coming back from the settings page or
			// the location settings resumes startup; the mInitDataStarted guard keeps it from
			// running twice.
			if (XXPermissions.isHasPermission(this, Permission.Group.STORAGE)
					&& XXPermissions.isHasPermission(this, Permission.Group.LOCATION)) {

				if (alertUtils.isShowDiglog()) {
					alertUtils.closeDialog();
				}
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					initData();
				}else if(!alertUtilsDigp.isShowDiglog()){
					GPSSetting();
				}
			}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Detaching the init-stack listener and the bus here, and resetting mInitDataStarted,
		// means the next onResume restarts initData from the beginning.
		RequestManager.getInstance().removeInitStack();
		EventBus.getDefault().unregister(this);
		mInitDataStarted = false;
	}

	@Override
	protected void onDestroy() {
		// Cancelling pending jumps before destruction keeps a delayed message from opening a
		// screen after this activity is gone.
		removeAllMsgs();
		super.onDestroy();
	}

	private void removeAllMsgs() {
		mLocalHandler.removeMessages(MSG_JUMP_CHOICE);
		mLocalHandler.removeMessages(MSG_JUMP_MAIN);
		mLocalHandler.removeMessages(MSG_JUMP_START);
		mLocalHandler.removeMessages(MSG_JUMP_WELCOME);
	}

	/*
	 * load data to database
	 * */
	private void initData() {
		if (mInitDataStarted) {
			return;
		}
		mInitDataStarted = true;
		mStartInitDataTime = System.currentTimeMillis();
		mPreviousUserInfo = PreviousUserInfo.restorePref();
		// No saved user: the cache directory is wiped and the database initialised only the first
		// time, as recorded by the KEY_INIT_DATABASE flag, then the start screen follows.
		if (mPreviousUserInfo == null) {
			boolean isWipeData = DravaFenControl.restoreOtherBoolean("KEY_INIT_DATABASE", false);
			if (!isWipeData) {
				// Init之前需要删除老文件
				AppUtil.clearLocalFiles(FileCacheUtil.getDirCache("dravafen"));
				DataManager.init(DravaFenApplication.INSTANCE);
				DravaFenControl.saveOtherBoolean("KEY_INIT_DATABASE", true);
			}
			mEndInitDataTime = System.currentTimeMillis();
			mLocalHandler.sendEmptyMessageDelayed(MSG_JUMP_START, getdelaytime());
		} else {
			if (mPreviousUserInfo.getAccesstoken() == null) {
				mEndInitDataTime = System.currentTimeMillis();
				mLocalHandler.sendEmptyMessageDelayed(MSG_JUMP_START, getdelaytime());
			} else {
				DataManager.init(DravaFenApplication.INSTANCE);
				if (mPreviousUserInfo.getAccesstoken() != null) {
					DataManager.getInstance().setUsername(mPreviousUserInfo.getIdentifier());
					// The product type is restored per identifier, defaulting to 0, and decides
					// which profile request check makes later.
					ProductType.mCurreentProductType = DravaFenControl.restoreBabyInt(mPreviousUserInfo.getIdentifier(), 0);
					AppUtil.moveUeserinfoToDatabase(mPreviousUserInfo.getIdentifier());
					// Online, the token check answers through the "check" subscriber; offline,
					// loginLocal uses the stored data directly.
					if (AppUtil.isNetworkAvailable(this)) {
						mAccountReq.check_accesstoken(mPreviousUserInfo.getAccesstoken());
					}else {
						loginLocal();
					}
				}
			}
		}
	}

	/*
	 * check gps open
	 * */
	private void GPSSetting(){
		// The dialog appears only while GPS is still disabled. Confirming opens the system
		// location settings, and coming back runs onResume, which checks again; cancelling
		// finishes the activity.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			alertUtilsDigp.setMsg(getString(R.string.message_permission_always_failed_gps));
			alertUtilsDigp.setTitle(getString(R.string.title_dialog));
			alertUtilsDigp.displayDiago(this, new IClickButton() {

				@Override
				public void ensure() {
					alertUtilsDigp.closeDialog();
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
					startActivityForResult(intent,0); //此为设置完成后返回到获取界面 
				}

				@Override
				public void cancel() {
					finish();
				}
			});

		}
	}

	@Subscriber(tag = "check")
	private void check(AccountCheck key) {
		if (key == AccountCheck.success) {
			// Without a saved user this path opens the start screen at once, without the splash
			// delay.
			if (mPreviousUserInfo == null) {
				DravaFenStartActivity.show(this);
			} else {
				// 1 is the baby product type
				if (ProductType.mCurreentProductType == ProductType.BabyCare) {
					mAccountReq.get_babyprofile(mPreviousUserInfo.getAccesstoken());
				} else {
					mAccountReq.get_myprofile(mPreviousUserInfo.getAccesstoken());
				}
			}
		} else if (key == AccountCheck.other) {
			// A token rejected as "other" deletes the stored info file before going to the start
			// screen.
			DravaFenFile DravaFenIdentifierFile = new DravaFenFile(
					5, "dravafen",
					"info");
			if (DravaFenIdentifierFile.FileExist()) {
				DravaFenIdentifierFile.FileDelete();
			}
			mEndInitDataTime = System.currentTimeMillis();
			mLocalHandler.sendEmptyMessageDelayed(MSG_JUMP_START, getdelaytime());
		} else if (key == AccountCheck.fail) {
			cancelRoundProcessDialog();
			if (mPreviousUserInfo == null) {
				mEndInitDataTime = System.currentTimeMillis();
				mLocalHandler.sendEmptyMessageDelayed(MSG_JUMP_START, getdelaytime());
			} else {
				loginLocal();
			}
		}
	}

	@Subscriber(tag = "information")
	private void listenUpdatProfile(AccountCheck key) {
		if (key == AccountCheck.success) {
			// Non-BabyCare users still need their target fetched, which leads to logintarget.
			// BabyCare users go straight to the version check and stack setup.
			if (ProductType.mCurreentProductType != ProductType.BabyCare) {
				mAccountReq.gettarget();
			} else {
				cancelRoundProcessDialog();
				String appVersionFromSP = DravaFenControl.restoreString("appversion", "0");
				String appVersionFromApk = AppUtil.getVersion(DravaFenCheckActivity.this);
				// The stored app version (default "0") must equal the installed one to load the
				// stack; otherwise the welcome screen follows, e.g. stored "0" against installed
				// "2.1" goes to welcome.
				if (appVersionFromSP.equalsIgnoreCase(appVersionFromApk)) {
					RequestManager.getInstance().addInitStack(mInitStackListener);
					boolean bInitStatck = mDataBaseManager.initStack(mAccountReq
							.getAccount().getUid());
					// A false return means no callback will come, so checkFail is called directly
					// to reach the main screen.
					if (!bInitStatck) {
						mInitStackListener.checkFail();
					}
				} else {
					mEndInitDataTime = System.currentTimeMillis();
					mLocalHandler.sendEmptyMessageDelayed(MSG_JUMP_WELCOME, getdelaytime());
				}
			}
		} else if (key == AccountCheck.other) {
			cancelRoundProcessDialog();
			mEndInitDataTime = System.currentTimeMillis();
			mLocalHandler.sendEmptyMessageDelayed(MSG_JUMP_CHOICE, getdelaytime());
		} else if (key == AccountCheck.fail) {
			cancelRoundProcessDialog();
			loginLocal();
		}
	}

	@Subscriber(tag = "loginprofile")
	private void loginprofile(AccountCheck key) {
		if (key == AccountCheck.success) {
			Account a = mAccountReq.getAccount();
			// The device time zone is uploaded when the account has none or a different one (case
			// ignored), e.g. account "UTC" on a device in "Europe/Berlin" sends
			// time_zone=Europe/Berlin; login continues through loginLocal either way.
			if (a != null && (a.getTimeZone() == null
					|| !a.getTimeZone().equalsIgnoreCase(TimeZone.getDefault().getID()))) {
				// 上传时区到服务器
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("time_zone", TimeZone.getDefault().getID());
				mAccountReq.updateProfile(params);
			}
			cancelRoundProcessDialog();
			loginLocal();
			
		} else if (key == AccountCheck.Empty) {
			cancelRoundProcessDialog();
			mEndInitDataTime = System.currentTimeMillis();
			mLocalHandler.sendEmptyMessageDelayed(MSG_JUMP_CHOICE, getdelaytime());
		} else if (key == AccountCheck.other) {
			cancelRoundProcessDialog();
			mEndInitDataTime = System.currentTimeMillis();
			mLocalHandler.sendEmptyMessageDelayed(MSG_JUMP_CHOICE, getdelaytime());
		} else if (key == AccountCheck.fail) {
			cancelRoundProcessDialog();
			loginLocal();
		}
	}

	@Subscriber(tag = "logintarget")
	private void logintarget(AccountCheck key) {
		if (key == AccountCheck.success) {
			cancelRoundProcessDialog();
			String appVersionFromSP = DravaFenControl.restoreString("appversion", "0");
			String appVersionFromApk = AppUtil.getVersion(DravaFenCheckActivity.this);
			if (appVersionFromSP.equalsIgnoreCase(appVersionFromApk)) {
				RequestManager.getInstance().addInitStack(mInitStackListener);
				boolean bInitStatck = mDataBaseManager.initStack(mAccountReq
						.getAccount().getUid());
				if (!bInitStatck) {
					mInitStackListener.checkFail();
				}
			} else {
				mEndInitDataTime = System.currentTimeMillis();
				mLocalHandler.sendEmptyMessageDelayed(MSG_JUMP_WELCOME, getdelaytime());
			}
		} else if (key == AccountCheck.other) {
			VolleyLog.e("login target other");
			cancelRoundProcessDialog();
			mEndInitDataTime = System.currentTimeMillis();
			mLocalHandler.sendEmptyMessageDelayed(MSG_JUMP_CHOICE, getdelaytime());
		} else if (key == AccountCheck.fail) {
			VolleyLog.e("login target fail");
			cancelRoundProcessDialog();
			loginLocal();
		}
	}

	/**
	 * Both outcomes remove the listener and open the main screen; a failed stack load does not
	 * block entry.
	 */
	private InitStackListener mInitStackListener = new InitStackListener() {
		@Override
		public void checkSuccess() {
			RequestManager.getInstance().removeInitStack();
			mEndInitDataTime = System.currentTimeMillis();
			mLocalHandler.sendEmptyMessageDelayed(MSG_JUMP_MAIN, getdelaytime());
		}

		@Override
		public void checkFail() {
			RequestManager.getInstance().removeInitStack();
			mEndInitDataTime = System.currentTimeMillis();
			mLocalHandler.sendEmptyMessageDelayed(MSG_JUMP_MAIN, getdelaytime());
		}
	};

	/**
	 * Logs in from stored data: it needs a saved identifier, installs the saved token on the
	 * shared request object and loads the account. A loaded account goes through the same version
	 * check as the online paths; a failed load goes to the choice screen; no identifier goes to
	 * the start screen. mPreviousUserInfo must be non-null here.
	 */
	private void loginLocal() {
		if (mPreviousUserInfo.getIdentifier() != null) {
			RequestManager.getInstance().getmAccountReq()
					.setmAcceessToken(mPreviousUserInfo.getAccesstoken());
			AppUtil.moveUeserinfoToDatabase(mPreviousUserInfo.getIdentifier());// move sd to DB
			DataManager.getInstance().setUsername(mPreviousUserInfo.getIdentifier());
			boolean bInitUser = mAccountReq.initAccount();
			if (bInitUser) {
				String appVersionFromSP = DravaFenControl.restoreString("appversion", "0");
				String appVersionFromApk = AppUtil.getVersion(DravaFenCheckActivity.this);
				if (appVersionFromSP.equalsIgnoreCase(appVersionFromApk)) {
					RequestManager.getInstance().addInitStack(mInitStackListener);
					boolean bInitStatck = mDataBaseManager.initStack(mAccountReq
							.getAccount().getUid());
					if (!bInitStatck) {
						mInitStackListener.checkFail();
					}
				} else {
					mEndInitDataTime = System.currentTimeMillis();
					mLocalHandler.sendEmptyMessageDelayed(MSG_JUMP_WELCOME, getdelaytime());
				}
			} else {
				mEndInitDataTime = System.currentTimeMillis();
				mLocalHandler.sendEmptyMessageDelayed(MSG_JUMP_CHOICE, getdelaytime());
			}
		} else {
			mEndInitDataTime = System.currentTimeMillis();
			mLocalHandler.sendEmptyMessageDelayed(MSG_JUMP_START, getdelaytime());
		}
	}

	/**
	 * Returns SCREEN_TIME minus the time spent since initData began, clamped at 0. E.g. 1200 ms of
	 * loading gives a 1800 ms delay, and 4000 ms gives 0. The elapsed time includes any network
	 * round trips.
	 */
	private long getdelaytime() {
		long decideSreenTime = SCREEN_TIME;
		long delayTime = 0;
		delayTime = decideSreenTime - (mEndInitDataTime - mStartInitDataTime);
		if (delayTime < 0) {
			delayTime = 0;
		}
		return delayTime;
	}

	private void releaseCache() {
	}

}
