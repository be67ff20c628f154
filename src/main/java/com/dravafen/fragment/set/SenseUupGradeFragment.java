/*
 * Runs the version screen's update checks: first the app version, then the paired device's
 * firmware (DFU). checkAppUpgrade starts the app check; the CommonReq callbacks either offer an
 * app download via dialogs or, on "latest", any other error or a declined update, chain into
 * checkFireWareUpgrade. A firmware check that reports version 1 downloads the firmware, then asks
 * the user and drives the DFU progress dialog from DFU broadcasts. Download observers, broadcasts
 * and dialog buttons post to mUpgradeHandler, and the listeners registered in onAttach are removed
 * in onDetach.
 */
package com.dravafen.fragment.set;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyLog;
import com.ios.widget.dialog.AlertDialog;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.ble.DeviceInfo;
import com.dravafen.app.broadcastCenter.BroadcastNotifier;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.dfu.DfuCheckListener;
import com.dravafen.app.dfu.DfuDelegate;
import com.dravafen.app.dialog.AlertAppUpgradeDialog;
import com.dravafen.app.dialog.AlertAppUpgradeDialog.AppUpgradeState;
import com.dravafen.app.dialog.AlertUpgradeDialog;
import com.dravafen.app.dialog.AlertUpgradeDialog.UpgradeState;
import com.dravafen.app.download.FileDownLoadBlock;
import com.dravafen.app.download.FileDownLoadObserver;
import com.dravafen.app.download.FileDownLoadSubject;
import com.dravafen.app.server.CommonReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.FileCacheUtil;
import com.dravafen.app.util.FileUtilities;
import com.dravafen.fragment.CommonTitleFragment;

import java.io.File;

/**
 * Implements both the app-version and the firmware-check callbacks so this one screen can run the
 * two checks in sequence and merge their results into the ll_checking and ll_checked rows.
 */
public class SenseUupGradeFragment extends CommonTitleFragment implements CommonReq.AppUpgrqadeCheckListener,
		DfuCheckListener {

	private AlertDialog mAppAlertDialog;// 应用升级对话框
	/**
	 * Set by appUpgrade; mUpgrade_url is both the download source and, through its stripped file
	 * name, the APK path that startinStall rebuilds.
	 */
	private String mAvailable_ver, mUpgrade_url;// 实时更新的ver版本网址
	private CommonReq mCommonReq;
	private AlertAppUpgradeDialog mAlertAppUpgradeDialog;// 升级的dialog
	/**
	 * Kept so the dismiss listener can stop an app download that is still running.
	 */
	private FileDownLoadBlock mFileDownLoadBlock;
	protected static final int REQUEST_INSALL_CODE = 1;
	/**
	 * Shared download subject; both observers below register on it and have to be unregistered, or
	 * they keep getting callbacks after their dialog or this screen is gone.
	 */
	protected FileDownLoadSubject mFileDownLoadSubject = FileDownLoadSubject.getInstance();
	/**
	 * ll_checking is visible while a check runs; ll_checked is made visible only in reportError,
	 * when both checks ended with "latest".
	 */
	private LinearLayout ll_checking;
	private LinearLayout ll_checked;
	protected BroadcastNotifier mBroadcastNotifier;
	protected DeviceInfo mDeviceInfo;

	/**
	 * dfu升级代理类
	 */
	private BleProxy mBleSendProxy = BleProxy.getInstance();

	/**
	 * app程序更新状态
	 */
	private boolean isLatest;

	@Override
	protected View getFragmentlistView(LayoutInflater inflater, Bundle mSavedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_upgrade, null);
		ll_checking = (LinearLayout) view.findViewById(R.id.ll_checking);
		ll_checked = (LinearLayout) view.findViewById(R.id.ll_checked);
		// Only the app check starts here; the firmware check is chained after it in appReportError
		// or in the cancel buttons.
		checkAppUpgrade();
		return view;
	}

	@Override
	protected View getMainTitle(LayoutInflater mInflater) {
		View view = mInflater.inflate(R.layout.fragment_setting_help_title_layout, null);
		View iBtn = view.findViewById(R.id.arrow_left);
		// The back arrow casts the host to DravaFenCommonTabActivity, so hosting this fragment in
		// any other activity throws ClassCastException on click.
		iBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((DravaFenCommonTabActivity) getActivity()).onBackPressed();
			}
		});
		TextView titleText = (TextView) view.findViewById(R.id.dravafen_friend);
		titleText.setText(R.string.help_version);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Listeners are added here and removed in onDetach, so callbacks only reach this fragment
		// while it is attached.
		mCommonReq = RequestManager.getInstance().getmCommonReq();
		mCommonReq.addmAppUpgrqadeCheckListener(this);
		// mDfuDelegate is declared further down, but field initialisers run at construction, so it
		// is already set when onAttach runs.
		mDfuDelegate.registerCheckListener(this);
		mDeviceInfo = DataManager.getInstance().getmDeviceInfo();
		mBroadcastNotifier = new BroadcastNotifier(getActivity());
		// Only these two actions reach mDfuBroadcastReceiver; it forwards their extras to the
		// handler as MSG_DFU_PROGRESS and MSG_DFU_STATUS.
		mBroadcastNotifier.registerBroadcastReceiver(mDfuBroadcastReceiver,
				"DFU_UPGRADE_PROGRESS",
				"DFU_UPGRADE_STATUS");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Removing every listener first keeps late network, download, broadcast or DFU events from
		// reaching a detached fragment.
		mCommonReq.removemAppUpgrqadeCheckListener();
		mBroadcastNotifier.unRegisterBroadCastReceiver(mDfuBroadcastReceiver);
		mFileDownLoadSubject.unRegisterObservers(mDfuDownLoadObserver);
		mDfuDelegate.unregisterCheckListener(this);
		
		// Pending messages are dropped because their cases call getResources() and show dialogs,
		// which need an attached activity.
		mUpgradeHandler.removeMessages(MSG_DOWNLOAD_COMPLETE);
		mUpgradeHandler.removeMessages(MSG_DOWNLOAD_ERROR);
		mUpgradeHandler.removeMessages(MSG_DOWNLOAD_PROGRESS);
		mUpgradeHandler.removeMessages(MSG_SHOW_UPGRADE_DIALOG);
		mUpgradeHandler.removeMessages(MSG_SHOW_UPGRADE_DIALOG);
		mUpgradeHandler.removeMessages(MSG_DFU_DOWNLOAD_FAIL);
		mUpgradeHandler.removeMessages(MSG_DFU_DOWNLOAD_SUCC);
		mUpgradeHandler.removeMessages(MSG_DFU_PROGRESS);
		mUpgradeHandler.removeMessages(MSG_DFU_STATUS);
	}

	/** 升级的消息 **/
	private static final int MSG_SHOW_UPGRADE_DIALOG = 1;
	private static final int MSG_START_UPGRADE = 2;
	private static final int MSG_DOWNLOAD_PROGRESS = 3;
	private static final int MSG_DOWNLOAD_COMPLETE = 4;
	private static final int MSG_DOWNLOAD_ERROR = 5;
	/**
	 * Codes 8 to 11 belong to the firmware flow; for MSG_DFU_PROGRESS and MSG_DFU_STATUS, arg1
	 * carries the broadcast value.
	 */
	private static final int MSG_DFU_PROGRESS = 8;
	private static final int MSG_DFU_STATUS = 9;
	private static final int MSG_DFU_DOWNLOAD_SUCC = 10;
	private static final int MSG_DFU_DOWNLOAD_FAIL = 11;

	/**
	 * A Handler built without a Looper binds to the thread that creates the fragment; observers,
	 * receivers and buttons post here so dialog and view work happens on that thread.
	 */
	private Handler mUpgradeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 应用升级
			case MSG_SHOW_UPGRADE_DIALOG:
				showAppAlertDialog();
				break;
			case MSG_START_UPGRADE:
				startAppUpgrade();
				break;
			case MSG_DOWNLOAD_PROGRESS:
				// The percentage from refreshProgress arrives in arg1 and is applied only while
				// the download dialog is on screen.
				if (mAlertAppUpgradeDialog != null && mAlertAppUpgradeDialog.isShow()) {
					mAlertAppUpgradeDialog.setProgress(msg.arg1);
				}
				break;
			case MSG_DOWNLOAD_COMPLETE:
				if (mAlertAppUpgradeDialog != null && mAlertAppUpgradeDialog.isShow()) {
					Resources resources = getResources();
					String title = resources.getString(R.string.upgrade_install_downloadsucceed);
					mAlertAppUpgradeDialog.downloadSucceed(title);
				}
				break;
			case MSG_DOWNLOAD_ERROR:
				if (mAlertAppUpgradeDialog != null && mAlertAppUpgradeDialog.isShow()) {
					Resources resources = getResources();
					String msg1 = resources.getString(R.string.upgrade_install_error);
					String msg2 = resources.getString(R.string.upgrade_install_downloaderror);
					mAlertAppUpgradeDialog.downloadError(msg1, msg2);
				}
				break;
			/** dfu升级 **/
			case MSG_DFU_PROGRESS:
				if (mAlertUpgradeDialog != null && mAlertUpgradeDialog.isShow()) {
					// The bar runs 10 above the DFU percentage: a broadcast of 40 shows 50, and a
					// finished transfer maps to the 110 that dfuSucc sets.
					mAlertUpgradeDialog.setProgress(msg.arg1 + 10);
				}
				break;
			case MSG_DFU_STATUS:
				// arg1 is the status extra, and -2 is also its default when the extra is missing.
				// -2, -1, -5 and -8 only log; -6 ends in success; -7 and each listed error code
				// log their label and fail; any other value does nothing.
				if (msg.arg1 == -2) {
					VolleyLog.e("dfu starting");
				}else if (msg.arg1 == -1) {
					VolleyLog.e("dfu connecting");
				}else if (msg.arg1 == -5) {
					VolleyLog.e("dfu disconnecting");
				}else if (msg.arg1 == -8) {
					VolleyLog.e("dfu disconnected");
				}else if (msg.arg1 == -6) {
					// dfu升级结束
					dfuSucc();
				} else if (msg.arg1 == -7) {
					// dfu升级结束
					dfuFail();
				}else if(msg.arg1 == 4102){
					VolleyLog.e("dfu "+"ERROR_SERVICE_NOT_FOUND="+msg.arg1);
					dfuFail();
				}else if(msg.arg1 == 4101){
					VolleyLog.e("dfu "+"ERROR_SERVICE_DISCOVERY_NOT_STARTED="+msg.arg1);
					dfuFail();
				}else if(msg.arg1 == 4096){
					VolleyLog.e("dfu "+"ERROR_DEVICE_DISCONNECTED="+msg.arg1);
					dfuFail();
				}else if(msg.arg1 == 4106){
					VolleyLog.e("dfu "+"ERROR_BLUETOOTH_DISABLED="+msg.arg1);
					dfuFail();
				}else if(msg.arg1 == 4103){
					VolleyLog.e("dfu "+"ERROR_CHARACTERISTICS_NOT_FOUND="+msg.arg1);
					dfuFail();
				}else if(msg.arg1 == 4104){
					VolleyLog.e("dfu "+"ERROR_INVALID_RESPONSE="+msg.arg1);
					dfuFail();
				}else if(msg.arg1 == 3){
					VolleyLog.e("dfu "+"ERROR_TYPE_DFU_REMOTE="+msg.arg1);
					dfuFail();
				}else if(msg.arg1 == 0){
					VolleyLog.e("dfu "+"ERROR_TYPE_OTHER="+msg.arg1);
					dfuFail();
				}else if(msg.arg1 == 4100){
					VolleyLog.e("dfu "+"ERROR_TYPE_OTHER="+msg.arg1);
					dfuFail();
				}else if(msg.arg1 == 4097){
					VolleyLog.e("dfu "+"ERROR_FILE_NOT_FOUND="+msg.arg1);
					dfuFail();
				}else if(msg.arg1 == 4098){
					VolleyLog.e("dfu "+"ERROR_FILE_ERROR="+msg.arg1);
					dfuFail();
				}
				break;
			case MSG_DFU_DOWNLOAD_SUCC:
				dfuDownloadSucc();
				break;
			}
		}
	};

	/**
	 * 应用升级
	 */
	private FileDownLoadObserver mUpgradeFileDownLoadObserver = new FileDownLoadObserver() {
		@Override
		public void refreshProgress(String netUrl, int progress) {
			// Progress goes into arg1 with arg2 unused, so the dialog update runs on the handler's
			// thread instead of the caller's.
			mUpgradeHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS, progress, 0).sendToTarget();
		}

		@Override
		public void notifyUnzip(String netUrl) {
		}

		@Override
		public void downloadComplete(String netUrl) {
			// netUrl is not checked here, so unregistering on completion stops this observer from
			// reacting to later downloads on the shared subject.
			mFileDownLoadSubject.unRegisterObservers(this);
			mUpgradeHandler.sendEmptyMessage(MSG_DOWNLOAD_COMPLETE);
		}

		@Override
		public void notifyError(String netUrl, String errorMsg) {
			// An error leaves the observer registered; it is removed when the dialog is dismissed,
			// when the user retries and a later download completes, or in onDetach.
			mUpgradeHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
		}
	};

	/**
	 * 固件升级
	 */
	private FileDownLoadObserver mDfuDownLoadObserver = new FileDownLoadObserver() {
		@Override
		public void refreshProgress(String netUrl, int progress) {
		}

		@Override
		public void notifyUnzip(String netUrl) {
		}

		@Override
		public void notifyError(String netUrl, String errorMsg) {
			mUpgradeHandler.sendEmptyMessage(MSG_DFU_DOWNLOAD_FAIL);
			mFileDownLoadSubject.unRegisterObservers(this);
		}

		@Override
		public void downloadComplete(String netUrl) {
			mUpgradeHandler.sendEmptyMessage(MSG_DFU_DOWNLOAD_SUCC);
			mFileDownLoadSubject.unRegisterObservers(this);
		}
	};

	private BroadcastReceiver mDfuBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("DFU_UPGRADE_PROGRESS")) {
				// A missing progress extra reads as 0; a missing status extra reads as -2, which
				// the handler logs as "dfu starting".
				int progress = intent.getIntExtra("UPGRADE_PROGRESS", 0);
				mUpgradeHandler.obtainMessage(MSG_DFU_PROGRESS, progress, 0).sendToTarget();
			} else if (action.equals("DFU_UPGRADE_STATUS")) {
				int progress = intent.getIntExtra("UPGRADE_STATUS", -2);
				mUpgradeHandler.obtainMessage(MSG_DFU_STATUS, progress, 0).sendToTarget();
			}
		}
	};

	/****************** dfu升级 ***********************************/
	/**
	 * update dialog
	 */
	private AlertDialog mAlertDialog;
	private AlertUpgradeDialog mAlertUpgradeDialog;

	/**
	 * The version and URL are stored for the download and install steps; the firmware check waits
	 * until the user declines the app update.
	 */
	@Override
	public void appUpgrade(String available_ver, String upgrade_url) {
		mAvailable_ver = available_ver;
		mUpgrade_url = upgrade_url;
		mUpgradeHandler.sendEmptyMessage(MSG_SHOW_UPGRADE_DIALOG);
		ll_checking.setVisibility(View.GONE);
		ll_checked.setVisibility(View.GONE);
	}

	@Override
	public void appReportError(String error) {
		if (error != null && error.equalsIgnoreCase("latest")) {
			isLatest = true;
		}
		checkFireWareUpgrade();
	}

	@Override
	public void avaiableDfuVersion(int version) {
		if (version == 1) {
			mFileDownLoadSubject.registerObservers(mDfuDownLoadObserver);
			DravaFenApplication.executeOn(1,
					new FileDownLoadBlock(mDeviceInfo.getUpgrade_url(), "/dravafen_clip"));
			ll_checking.setVisibility(View.GONE);
			ll_checked.setVisibility(View.GONE);
		}
	}

	@Override
	public void reportError(String error, int severity) {
		// Severity 1 ends the check. ll_checked appears only when the app check set isLatest and
		// this error is also "latest"; for example, app "latest" with firmware "timeout" hides
		// both rows.
		if (severity == 1) {
			ll_checking.setVisibility(View.GONE);
			if (isLatest && error != null && error.equalsIgnoreCase("latest")) {
				ll_checked.setVisibility(View.VISIBLE);
			} else {
				ll_checked.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * app程序检查更新
	 */
	private void checkAppUpgrade() {
		// Reset so a "latest" from an earlier run cannot make reportError show ll_checked.
		isLatest = false;
		ll_checking.setVisibility(View.VISIBLE);
		ll_checked.setVisibility(View.GONE);
		mCommonReq.checkAppUpgrade(AppUtil.getVersion(getActivity()));
	}

	/**
	 * dfu的固件检查更新
	 */
	private boolean checkFireWareUpgrade() {
		// Returns whether a firmware check was started; without a paired device both rows are
		// hidden and false is returned, which the cancel buttons test.
		if (mBleSendProxy.isPaired()) {
			ll_checking.setVisibility(View.VISIBLE);
			ll_checked.setVisibility(View.GONE);
			DfuDelegate.getInstance().checkIfNeccessaryDfuPair();
			return true;
		} else {
			ll_checking.setVisibility(View.GONE);
			ll_checked.setVisibility(View.GONE);
			return false;
		}
	}

	/**
	 * 弹出应用的更新
	 */

	private void showAppAlertDialog() {
		// Built once and reused; the positive button posts MSG_START_UPGRADE instead of calling
		// startAppUpgrade directly.
		if (mAppAlertDialog == null) {
			Resources resources = getResources();
			String title = resources.getString(R.string.upgrade_title);
			String msg = resources.getString(R.string.upgrade_desc);
			String bt1 = resources.getString(R.string.upgrade_ok);
			String bt2 = resources.getString(R.string.cancel);
			mAppAlertDialog = new AlertDialog(getActivity());
			mAppAlertDialog.builder().setTitle(title).setMsg(msg)
					.setPositiveButton(bt1, new OnClickListener() {
						@Override
						public void onClick(View v) {
							mUpgradeHandler.sendEmptyMessage(MSG_START_UPGRADE);
						}
					}).setNegativeButton(bt2, new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Declining the app update falls through to the firmware check, the
							// same path appReportError takes.
							if (!checkFireWareUpgrade()) {
								ll_checking.setVisibility(View.GONE);
								ll_checked.setVisibility(View.GONE);
							}
						}
					});
		}
		mAppAlertDialog.show();
	}

	/**
	 * 开始应用升级
	 */
	private void startAppUpgrade() {
		final Resources resources = getResources();
		// Built lazily, and onDismiss sets it back to null, so each show after a dismissal builds
		// a new dialog with new listeners.
		if (mAlertAppUpgradeDialog == null) {
			mAlertAppUpgradeDialog = new AlertAppUpgradeDialog(getActivity());
			String title = resources.getString(R.string.upgrade_install_title);
			String msg = resources.getString(R.string.upgrade_install_downloading);
			String str_positive = resources.getString(R.string.upgrade_ok);
			String str_native = resources.getString(R.string.cancel);
			mAlertAppUpgradeDialog.builder().setCanceledOnTouchOutside(false).setTitle(title)
					.setMsg1(msg).setPositiveButton(str_positive, new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 判断下载的状态
							if (mAlertAppUpgradeDialog.getmUpgradeState() != AppUpgradeState.DownLoadComplete) {
								// 开始下载了 ，则进行注册下载
								mFileDownLoadSubject.registerObservers(mUpgradeFileDownLoadObserver);
								mAlertAppUpgradeDialog.startDownload(resources
										.getString(R.string.upgrade_ok), resources
										.getString(R.string.upgrade_install_downloading));
								// 开始下载
								mFileDownLoadBlock = new FileDownLoadBlock(mUpgrade_url,
										"/dravafen_clip");
								DravaFenApplication.executeOn(1, mFileDownLoadBlock);
							} else {
								startinStall();
							}
						}
					}).setNegativeButton(str_native, new OnClickListener() {

						@Override
						public void onClick(View v) {
							mAlertAppUpgradeDialog.dismiss();
							if (!checkFireWareUpgrade()) {
								ll_checking.setVisibility(View.GONE);
								ll_checked.setVisibility(View.GONE);
							}
						}
					});
			mAlertAppUpgradeDialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// 停止当前下载的数据
					if (mFileDownLoadBlock != null) {
						mFileDownLoadBlock.setStop(true);
					}
					mFileDownLoadSubject.unRegisterObservers(mUpgradeFileDownLoadObserver);
					mAlertAppUpgradeDialog = null;
				}
			});

			mAlertAppUpgradeDialog.setOnShowListener(new OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					// 当对话框展示的时候才开始下载
					mFileDownLoadSubject.registerObservers(mUpgradeFileDownLoadObserver);
					mAlertAppUpgradeDialog.startDownload(resources
							.getString(R.string.upgrade_ok), resources
							.getString(R.string.upgrade_install_downloading));
					// 开始下载
					mFileDownLoadBlock = new FileDownLoadBlock(mUpgrade_url, "/dravafen_clip");
					DravaFenApplication.executeOn(1, mFileDownLoadBlock);
				}
			});
		}
		// The isShow check prevents a second show when MSG_START_UPGRADE arrives while the dialog
		// is already up.
		if (!mAlertAppUpgradeDialog.isShow()) {
			mAlertAppUpgradeDialog.show();
		}
	}

	/**
	 * 安装app
	 */
	private void startinStall() {
		// The APK path is the cache directory for "/dravafen_clip" joined with
		// FileUtilities.stripFileName(mUpgrade_url); it must match the file that FileDownLoadBlock
		// wrote for the same URL and directory.
		if (mUpgrade_url != null) {
			// 开始安装签断开链接，并且不发送对话框
			mBleSendProxy.terminateConnectionPaired(false, "startinStall");
			String dic = FileCacheUtil.getDirCache("/dravafen_clip");
			String path = dic + File.separator + FileUtilities.stripFileName(mUpgrade_url);
			AppUtil.installApk(getActivity(), path, REQUEST_INSALL_CODE);
		}
	}

	/**
	 * 固件升级
	 */
	private void dfuDownloadSucc() {
		// && binds tighter than ||, so the firmware prompt is skipped while either the app-offer
		// dialog or the app-download dialog is showing, and the app update takes precedence.
		if (mAppAlertDialog != null && mAppAlertDialog.isShowing() || mAlertAppUpgradeDialog != null
				&& mAlertAppUpgradeDialog.isShow()) {
			return;
		}
		// 弹出框，询问是否进行升级
		if (mAlertDialog == null) {
			
			// Built once and reused; its only button opens the progress dialog that sends the DFU
			// command.
			mAlertDialog = new AlertDialog(getActivity());
			Resources resources = getResources();
			String title = resources.getString(R.string.dfu_alert_title);
			String msg = resources.getString(R.string.dfu_alert_msg);
			String str_confirm = resources.getString(R.string.dfu_alert_bt);
			mAlertDialog.builder().setTitle(title).setMsg(msg)
					.setPositiveButton(str_confirm, new OnClickListener() {

						@Override
						public void onClick(View v) {
							popAlertProgressDialog();
						}
					});
		}
		mAlertDialog.show();
	}

	/**
	 * Initialised at construction, before onAttach registers this fragment with it.
	 */
	private DfuDelegate mDfuDelegate = DfuDelegate.getInstance();

	private void popAlertProgressDialog() {
		final Resources resources = getResources();
		// A new progress dialog is made on each call; its dismiss listener clears the field, which
		// the handler checks before updating.
		mAlertUpgradeDialog = new AlertUpgradeDialog(getActivity());
		String str_confirm = resources.getString(R.string.dfu_alert_progress_confirm_bt);
		mAlertUpgradeDialog.builder().setCanceledOnTouchOutside(false)
				.setPositiveButton(str_confirm, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// In DFU mode any press closes the dialog; otherwise it closes only in the
						// failure or success state, so a press in any other state does nothing.
						if (!DfuDelegate.getInstance().isDfuMode()) {
							// 升级出错了
							if (mAlertUpgradeDialog.getmUpgradeState() == UpgradeState.UpgradeFailure) {
								mAlertUpgradeDialog.dismiss();
							} else if (mAlertUpgradeDialog.getmUpgradeState() == UpgradeState.UpgradeSuccess) {
								// 升级成功 ,消失
								mAlertUpgradeDialog.dismiss();
							}
						}else{
							mAlertUpgradeDialog.dismiss();
						}

					}
				});

		mAlertUpgradeDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismissal clears DFU mode and restarts scanning whatever the result, so the next
				// firmware run starts from a known mode.
				mDfuDelegate.setDfuMode(false);
				mBleSendProxy.startScan(false);
				mAlertUpgradeDialog = null;
			}
		});
		mAlertUpgradeDialog.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// On show, the dialog text switches to the started state, then the DFU command is
				// sent; without a pairing, or if sendDfuCmd returns false, the dialog shows the
				// error state at once.
				String version = resources.getString(R.string.dfu_alert_progress_start_title);
				String msg1 = resources.getString(R.string.dfu_alert_progress_start_msg1);
				String msg2 = resources.getString(R.string.dfu_alert_progress_start_msg2);
				String strbt = resources.getString(R.string.dfu_alert_progress_confirm_bt);
				mAlertUpgradeDialog.downloadSucceed(version, msg1, msg2, strbt);
				// 开始升级
				startUpgrade();
				// 当载入的时候，马上进入升级
				if (mBleSendProxy.isPaired()) {
					// 发送升级命令
					mBleSendProxy.setmTryCount(0);
					if (!mBleSendProxy.sendDfuCmd()) {
						String title = resources.getString(R.string.dfu_alert_progress_success_title);
						String msg = resources.getString(R.string.dfu_alert_progress_fail_msg1);
						String str_confirm = resources
								.getString(R.string.dfu_alert_progress_error_bt);
						mAlertUpgradeDialog.upgradeError(title, msg, str_confirm);
					}
				} else {
					String title = resources.getString(R.string.dfu_alert_progress_success_title);
					String msg = resources.getString(R.string.dfu_alert_progress_fail_msg2);
					String str_confirm = resources.getString(R.string.dfu_alert_progress_error_bt);
					mAlertUpgradeDialog.upgradeError(title, msg, str_confirm);
				}
			}
		});
		mAlertUpgradeDialog.show();
	}

	/**
	 * 开始升级
	 */
	private void startUpgrade() {
		// Does nothing unless the progress dialog is on screen.
		if (mAlertUpgradeDialog != null && mAlertUpgradeDialog.isShow()) {
			Resources resources = getResources();
			String version = resources.getString(R.string.dfu_alert_progress_start_title);
			String msg1 = resources.getString(R.string.dfu_alert_progress_start_msg1);
			String msg2 = resources.getString(R.string.dfu_alert_progress_start_msg2);
			String strbt = resources.getString(R.string.dfu_alert_progress_confirm_bt);
			mAlertUpgradeDialog.startUpgrade(version, msg1, msg2, strbt);
		}
	}

	/**
	 * dfu升级成功
	 */
	private void dfuSucc() {
		if (mAlertUpgradeDialog != null && mAlertUpgradeDialog.isShow()) {
			// 110 is 100 plus the offset of 10 added in MSG_DFU_PROGRESS, so the bar reads full.
			mAlertUpgradeDialog.setProgress(110);
			Resources resources = getResources();
			String title = resources.getString(R.string.dfu_alert_progress_success_title);
			String msg = resources.getString(R.string.dfu_alert_progress_success_msg1);
			String str_confirm = resources.getString(R.string.dfu_alert_progress_exit_bt);
			mAlertUpgradeDialog.upgradeSuccess(title, msg, str_confirm);
		}
	}

	/**
	 * dfu升级失败
	 */
	private void dfuFail() {
		// DFU mode is cleared even when no dialog is showing, so later button and dismiss logic
		// sees the device as out of DFU mode.
		DfuDelegate.getInstance().setDfuMode(false);
		if (mAlertUpgradeDialog != null && mAlertUpgradeDialog.isShow()) {
			Resources resources = getResources();
			String title = resources.getString(R.string.dfu_alert_progress_success_title);
			String msg = resources.getString(R.string.dfu_alert_progress_fail_msg1);
			String str_confirm = resources.getString(R.string.dfu_alert_progress_error_bt);
			mAlertUpgradeDialog.upgradeError(title, msg, str_confirm);
		}
	}
}
