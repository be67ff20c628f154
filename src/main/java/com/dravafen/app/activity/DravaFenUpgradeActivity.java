/*
 * Base activity that adds an app-update flow on top of the BLE connection activity. In onStart it
 * asks CommonReq for a version check, but only when TimeZoneUtils.checkAppUpgrade allows it for
 * the SDF1 date and no upgrade dialog is showing. The appUpgrade callback stores the download URL,
 * saves the date and posts a message to show a prompt. Accepting the prompt opens a progress
 * dialog whose onShow starts a FileDownLoadBlock. The download observer reports back only through
 * mUpgradeHandler messages. Once the download has finished, the dialog's positive button installs
 * the APK. Dismissing the dialog stops the download, unregisters the observer and drops the
 * dialog.
 */
package com.dravafen.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.ios.widget.dialog.AlertDialog;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.dialog.AlertAppUpgradeDialog;
import com.dravafen.app.dialog.AlertAppUpgradeDialog.AppUpgradeState;
import com.dravafen.app.download.FileDownLoadBlock;
import com.dravafen.app.download.FileDownLoadObserver;
import com.dravafen.app.server.CommonReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.FileCacheUtil;
import com.dravafen.app.util.FileUtilities;
import com.dravafen.app.util.TimeZoneUtils;

import java.io.File;

/*
 * Checks for a new app version, downloads and installs it
 * */
class DravaFenUpgradeActivity extends DravaFenBleConnectActivity implements CommonReq.AppUpgrqadeCheckListener{

	/**
	 * These are message codes for mUpgradeHandler. Every UI change in the flow runs in
	 * handleMessage in response to one of them.
	 */
	private static final int MSG_SHOW_UPGRADE_DIALOG = 1;
	private static final int MSG_START_UPGRADE = 2;
	private static final int MSG_DOWNLOAD_PROGRESS = 3;
	private static final int MSG_DOWNLOAD_COMPLETE = 4;
	private static final int MSG_DOWNLOAD_ERROR = 5;

	private CommonReq mCommonReq;

	private AlertDialog mAlertDialog;
	/*
	 * Download url of the new app version
	 * */
	private String mUpgrade_url;

	private AlertAppUpgradeDialog mAlertAppUpgradeDialog;

	/**
	 * The observer never touches views directly. It only posts messages to mUpgradeHandler, which
	 * handles them on the thread that created it.
	 */
	private FileDownLoadObserver mUpgradeFileDownLoadObserver = new FileDownLoadObserver() {

		@Override
		public void refreshProgress(String requestTag, int progress) {
			// The progress value travels in arg1.
			mUpgradeHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS, progress, 0).sendToTarget();
		}

		@Override
		public void notifyError(String requestTag, String errorMsg) {
			// Clearing the block reference lets the positive button start a new download after an
			// error (see the null check in its listener).
			mFileDownLoadBlock = null;
			mUpgradeHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
		}

		@Override
		public void downloadComplete(String requestTag) {
			mFileDownLoadSubject.unRegisterObservers(this);
			mUpgradeHandler.sendEmptyMessage(MSG_DOWNLOAD_COMPLETE);
		}

		@Override
		public void notifyUnzip(String requestTag) {

		}

	};

	private Handler mUpgradeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_UPGRADE_DIALOG:
			{
				showAlertDialog();
			}
			break;			
			case MSG_START_UPGRADE:
			{
				startUpgrade();
			}
			break;
			case MSG_DOWNLOAD_PROGRESS:
			{
				// Late download events are dropped once the dialog has been dismissed or never
				// existed.
				if (mAlertAppUpgradeDialog == null || (!mAlertAppUpgradeDialog.isShow())) {
					return;
				}
				mAlertAppUpgradeDialog.setProgress(msg.arg1);
			}
			break;
			case MSG_DOWNLOAD_COMPLETE:
			{
				if (mAlertAppUpgradeDialog == null || (!mAlertAppUpgradeDialog.isShow())) {
					return;
				}
				Resources mResources = getResources();
				mAlertAppUpgradeDialog.downloadSucceed(mResources.getString(R.string.upgrade_install_downloadsucceed));
			}
			break;
			case MSG_DOWNLOAD_ERROR:
			{
				if (mAlertAppUpgradeDialog == null || (!mAlertAppUpgradeDialog.isShow())) {
					return;
				}
				Resources mResources = getResources();
				mAlertAppUpgradeDialog.downloadError(mResources.getString(R.string.upgrade_install_error), 
						mResources.getString(R.string.upgrade_install_downloaderror));
			}
			break;

			default:
				break;
			}
		}		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCommonReq = RequestManager.getInstance().getmCommonReq();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The listener is added here and removed in onStop, so upgrade callbacks only arrive while
		// the activity is started.
		mCommonReq.addmAppUpgrqadeCheckListener(this);
		//check the application upgrade.
		if (TimeZoneUtils.checkAppUpgrade(TimeZoneUtils.DravaFenDateFormate.SDF1, false) && (mAlertAppUpgradeDialog == null || (!mAlertAppUpgradeDialog.isShow()))) {
			mCommonReq.checkAppUpgrade(AppUtil.getVersion(this));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mCommonReq.removemAppUpgrqadeCheckListener();
		// Pending messages are cleared so that no dialog is shown and no download is started after
		// the activity has stopped.
		mUpgradeHandler.removeMessages(MSG_SHOW_UPGRADE_DIALOG);
		mUpgradeHandler.removeMessages(MSG_START_UPGRADE);
		mUpgradeHandler.removeMessages(MSG_DOWNLOAD_PROGRESS);
		mUpgradeHandler.removeMessages(MSG_DOWNLOAD_COMPLETE);
		mUpgradeHandler.removeMessages(MSG_DOWNLOAD_ERROR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the same value startinStall passes to AppUtil.installApk. If that
		// result comes back cancelled, BLE scanning resumes.
		if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
			mBleSendProxy.startScan(false);
		}
	}

	@Override
	public void appUpgrade(String newVersion, String url) {
		mUpgrade_url = url;
		// The current date is saved in the same SDF1 format that checkAppUpgrade reads in onStart.
		TimeZoneUtils.SaveCurDate(TimeZoneUtils.DravaFenDateFormate.SDF1, false);
		mUpgradeHandler.sendEmptyMessage(MSG_SHOW_UPGRADE_DIALOG);
	}

	private void showAlertDialog(){
		// The prompt is built once and reused. The cancel button has no action of its own.
		if(mAlertDialog==null){
			Resources mResources = getResources();
			mAlertDialog = new AlertDialog(this);
			mAlertDialog.builder()
			.setTitle(mResources.getString(R.string.upgrade_title))
			.setMsg(mResources.getString(R.string.upgrade_desc))
			.setPositiveButton(mResources.getString(R.string.upgrade_ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					mUpgradeHandler.sendEmptyMessage(MSG_START_UPGRADE);
				}
			})
			.setNegativeButton(mResources.getString(R.string.cancel), new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}
		mAlertDialog.show();
	}
	
	/**
	 * It is volatile because the observer's notifyError clears it while the dialog's click
	 * listener reads it to tell whether a download is running.
	 */
	private volatile FileDownLoadBlock mFileDownLoadBlock;

	private void startUpgrade(){
		final Resources mResources = getResources();
		if (mAlertAppUpgradeDialog == null) {
			mAlertAppUpgradeDialog = new AlertAppUpgradeDialog(this);
			mAlertAppUpgradeDialog.builder().setCanceledOnTouchOutside(false)
			.setTitle(mResources.getString(R.string.upgrade_install_title))
			.setMsg1(mResources.getString(R.string.upgrade_install_downloading))
			.setPositiveButton(mResources.getString(R.string.upgrade_ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Before completion, a non-null block means a download is still running, so
					// the tap is ignored. A null block means the last attempt failed, and the
					// download is restarted.
					if (mAlertAppUpgradeDialog.getmUpgradeState() != AppUpgradeState.DownLoadComplete) {
						if (mFileDownLoadBlock != null) {
							return;
						}
						mFileDownLoadSubject.registerObservers(mUpgradeFileDownLoadObserver);
						mAlertAppUpgradeDialog.startDownload(mResources.getString(R.string.upgrade_ok), mResources.getString(R.string.upgrade_install_downloading));
						mFileDownLoadBlock = new FileDownLoadBlock(mUpgrade_url, "/dravafen_clip");
						DravaFenApplication.executeOn(1, mFileDownLoadBlock);
					} else {					
						startinStall();
					}				
				}
			})
			.setNegativeButton(mResources.getString(R.string.cancel), new OnClickListener() {
				@Override
				public void onClick(View v) {
					mAlertAppUpgradeDialog.dismiss();
				}
			});
			// Dismissal is the single cleanup path: it stops any running block, detaches the
			// observer and nulls the dialog, so the next startUpgrade builds a new one.
			mAlertAppUpgradeDialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mFileDownLoadBlock != null) {
						mFileDownLoadBlock.setStop(true);
					}
					mFileDownLoadSubject.unRegisterObservers(mUpgradeFileDownLoadObserver);
					mAlertAppUpgradeDialog = null;
				}
			});	
			// The download starts as soon as the dialog appears; the positive button only restarts
			// it after an error.
			mAlertAppUpgradeDialog.setOnShowListener(new OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					mFileDownLoadSubject.registerObservers(mUpgradeFileDownLoadObserver);
					mAlertAppUpgradeDialog.startDownload(mResources.getString(R.string.upgrade_ok), mResources.getString(R.string.upgrade_install_downloading));
					mFileDownLoadBlock = new FileDownLoadBlock(mUpgrade_url, "/dravafen_clip");
					DravaFenApplication.executeOn(1, mFileDownLoadBlock);
				}
			});
		}
		if (!mAlertAppUpgradeDialog.isShow()) {
			mAlertAppUpgradeDialog.show();
		}
	}

	private void startinStall(){
		if (mUpgrade_url != null) {
			mBleSendProxy.terminateConnectionPaired(false, "startinStall");
			// The APK path is the "/dravafen_clip" cache directory, the same folder given to
			// FileDownLoadBlock, plus the file name taken from the URL. The paired BLE connection
			// is ended before the installer is launched.
			AppUtil.installApk(this, FileCacheUtil.getDirCache("/dravafen_clip")+File.separator+FileUtilities.stripFileName(mUpgrade_url), 1);
		}
	}

	@Override
	public void appReportError(String errorMsg) {
	}
}
