/*
 * Runs the firmware-update (DFU) flow for the connected BLE device on top of the tabbed base
 * activity. When DfuDelegate reports a new version, a download observer is registered and a
 * FileDownLoadBlock is run through the application executor. The download result is posted to
 * mDfuHandler, which shows a confirm prompt and then a progress dialog whose show listener calls
 * BleProxy.sendDfuCmd. Progress and status broadcasts are turned into handler messages, and the
 * handler drives the dialog to its success or failure state. The broadcast receiver and error
 * listener are held from onCreate to onDestroy, and the check listener and download observer from
 * onStart to onStop.
 */
package com.dravafen.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.volley.VolleyLog;
import com.ios.widget.dialog.AlertDialog;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.ble.DeviceInfo;
import com.dravafen.app.broadcastCenter.BroadcastNotifier;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.dfu.DfuCheckListener;
import com.dravafen.app.dfu.DfuDelegate;
import com.dravafen.app.dialog.AlertUpgradeDialog;
import com.dravafen.app.download.FileDownLoadBlock;
import com.dravafen.app.download.FileDownLoadObserver;
import com.dravafen.app.download.FileDownLoadSubject;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;

/**
 * Receives version-check results through DfuCheckListener and authorization failures through
 * RequestManager.ErrorListener, and turns both into dialogs.
 */
class DravaFenDfuActivity extends DravaFenCommonTabActivity implements DfuCheckListener, RequestManager.ErrorListener
{
    //发送DFU反馈消息
    private static final int MSG_DFU_PROGRESS = 8;
    /**
     * Progress and status messages carry the broadcast's integer value in arg1, so the handler
     * needs no extras or objects.
     */
    private static final int MSG_DFU_STATUS = 9;

    /**
     * Download outcomes are posted as empty messages, so dialog work runs on the handler's looper
     * thread and not inside the observer callback.
     */
    private static final int MSG_DFU_DOWNLOAD_SUCC = 10;
    private static final int MSG_DFU_DOWNLOAD_FAIL = 11;

    /**
     * Read once in onCreate and not refreshed, so its upgrade URL is the one current at creation
     * time.
     */
    private DeviceInfo mDeviceInfo;

    protected BroadcastNotifier mBroadcastNotifier;

    /**
     * The download subject, BLE proxy and DFU delegate are process-wide singletons that outlive
     * this activity, which is why every registration below is undone in a lifecycle callback.
     */
    protected FileDownLoadSubject mFileDownLoadSubject = FileDownLoadSubject.getInstance();

    protected BleProxy mBleSendProxy = BleProxy.getInstance();

    /**
     * Each dialog is built lazily on first use and then reused, so its text and buttons are fixed
     * at first creation.
     */
    private AlertDialog mAlertDialog, mAuthorizedAlertDialog;

    /**
     * Non-null only from popAlertProgressDialog until its dismiss listener clears it, so every
     * handler path checks it for null and isShow before updating.
     */
    private AlertUpgradeDialog mAlertUpgradeDialog;

    private DfuDelegate mDfuDelegate = DfuDelegate.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The notifier must exist before the receiver is registered, and onDestroy uses the same
        // instance to unregister it.
        mBroadcastNotifier = new BroadcastNotifier(this);

        mDeviceInfo = DataManager.getInstance().getmDeviceInfo();

        // Stays registered until onDestroy, so broadcasts that arrive after onStop still post
        // messages to mDfuHandler.
        mBroadcastNotifier.registerBroadcastReceiver(mDfuBroadcastReceiver,
                "DFU_UPGRADE_PROGRESS",
                "DFU_UPGRADE_STATUS");

        RequestManager.getInstance().addmErrorListener(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Version-check callbacks reach this activity only while it is started.
        mDfuDelegate.registerCheckListener(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        mDfuDelegate.unregisterCheckListener(this);
        // Unregistering the observer stops a later download result from posting, and the removals
        // drop anything already queued, so a result that lands during stop is lost rather than
        // shown.
        mFileDownLoadSubject.unRegisterObservers(mDfuDownLoadObserver);

        mDfuHandler.removeMessages(MSG_DFU_STATUS);
        mDfuHandler.removeMessages(MSG_DFU_PROGRESS);
        mDfuHandler.removeMessages(MSG_DFU_DOWNLOAD_SUCC);
        mDfuHandler.removeMessages(MSG_DFU_DOWNLOAD_FAIL);
    }

    @Override
    protected void onDestroy()
    {
        // Mirrors the two registrations in onCreate, and runs before super.onDestroy.
        mBroadcastNotifier.unRegisterBroadCastReceiver(mDfuBroadcastReceiver);
        RequestManager.getInstance().removemErrorListener(this);
        super.onDestroy();
    }

    /**
     * General request errors are ignored here; only authorizedError reacts.
     */
    @Override
    public void reportError(String errorMsg, int responseCode)
    {

    }

    @Override
    public void authorizedError()
    {
        // The paired connection is ended with true as soon as the error arrives. The OK button
        // later ends it again with false, ends the bind, and returns to the start activity with
        // clear-top.
        mBleSendProxy.terminateConnectionPaired(true, "authorizedError");

        // Not cancelable, so the only way out is the OK path that tears down the connection.
        if (mAuthorizedAlertDialog == null)
        {
            final Resources res = getResources();
            mAuthorizedAlertDialog = new AlertDialog(this);
            mAuthorizedAlertDialog.builder()
                    .setCancelable(false)
                    .setTitle(res.getString(R.string.authorized_dialog_title))
                    .setMsg(res.getString(R.string.authorized_dialog_msg))
                    .setPositiveButton(res.getString(R.string.ok), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            mBleSendProxy.terminateConnectionPaired(false, "Authorized");
                            mBleSendProxy.terminateConnectionBind(false);
                            DravaFenStartActivity.showClearTop(DravaFenDfuActivity.this);
                        }
                    });
        }

        // Repeated authorization errors reuse the one dialog and never show it twice.
        if (!mAuthorizedAlertDialog.isShowing())
            mAuthorizedAlertDialog.show();
    }

    //检测到有最新DFU版本，下载升级包
    @Override
    public void avaiableDfuVersion(int isAvaiable)
    {
        // Only the value 1 starts a download; any other value does nothing.
        if (isAvaiable == 1 )
        {
            // The observer is registered before the block is submitted, so a fast completion
            // cannot be missed.
            mFileDownLoadSubject.registerObservers(mDfuDownLoadObserver);

            FileDownLoadBlock fileDownLoadBlock = new FileDownLoadBlock(mDeviceInfo.getUpgrade_url(), "/dravafen_clip");
            DravaFenApplication.executeOn(1, fileDownLoadBlock);
        }
    }

    /**
     * Dismisses only the download prompt, and only if it is showing; the progress and
     * authorization dialogs are untouched.
     */
    protected void cancelOtherDialog()
    {
        if (mAlertDialog != null && mAlertDialog.isShowing()) mAlertDialog.dismiss();
    }

    //弹出升级进度对话框
    private void popAlertProgressDialog()
    {
        final Resources res = getResources();
        // A new dialog is created on every call, replacing any reference still held in the field.
        mAlertUpgradeDialog = new AlertUpgradeDialog(this);
        mAlertUpgradeDialog.builder()
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(res.getString(R.string.dfu_alert_progress_confirm_bt), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Outside DFU mode the button closes the dialog only in the UpgradeSuccess
                        // or UpgradeFailure state, so in any other state it does nothing. Inside
                        // DFU mode it always closes.
                        if (!DfuDelegate.getInstance().isDfuMode())
                        {
                            if (mAlertUpgradeDialog.getmUpgradeState() == AlertUpgradeDialog.UpgradeState.UpgradeFailure)
                                mAlertUpgradeDialog.dismiss();
                            else if (mAlertUpgradeDialog.getmUpgradeState() == AlertUpgradeDialog.UpgradeState.UpgradeSuccess)
                                mAlertUpgradeDialog.dismiss();
                        } else
                            mAlertUpgradeDialog.dismiss();
                    }
                });

        mAlertUpgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Every dismissal clears DFU mode and restarts scanning with false. Nulling the
                // field makes later progress or status messages skip the dialog.
                mDfuDelegate.setDfuMode(false);

                mBleSendProxy.startScan(false);

                mAlertUpgradeDialog = null;
            }
        });

        mAlertUpgradeDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                Resources res = getResources();
                // Sets the start texts through downloadSucceed, then startUpgrade sets the same
                // strings again, because the dialog is now showing.
                mAlertUpgradeDialog.downloadSucceed(res.getString(R.string.dfu_alert_progress_start_title),
                        res.getString(R.string.dfu_alert_progress_start_msg1),
                        res.getString(R.string.dfu_alert_progress_start_msg2),
                        res.getString(R.string.dfu_alert_progress_confirm_bt));

                startUpgrade();

                // Sending needs a paired connection. If there is none, the dialog shows fail_msg2;
                // if the send returns false, it shows fail_msg1.
                if (mBleSendProxy.isPaired())
                {
                    //重置dfu发送的计数器
                    mBleSendProxy.setmTryCount(0);

                    //发送dfu命令
                    boolean sendSucc = mBleSendProxy.sendDfuCmd();

                    if (!sendSucc)
                        mAlertUpgradeDialog.upgradeError(res.getString(R.string.dfu_alert_progress_success_title),
                                res.getString(R.string.dfu_alert_progress_fail_msg1),
                                res.getString(R.string.dfu_alert_progress_error_bt));
                } else
                    mAlertUpgradeDialog.upgradeError(res.getString(R.string.dfu_alert_progress_success_title),
                            res.getString(R.string.dfu_alert_progress_fail_msg2), res.getString(R.string.dfu_alert_progress_error_bt));
            }
        });

        mAlertUpgradeDialog.show();
    }


    /**
     * 下载文件的监听
     */
    private FileDownLoadObserver mDfuDownLoadObserver = new FileDownLoadObserver()
    {
        @Override
        public void notifyError(String url, String msg)
        {
            // Unregisters itself after one result, so each download posts at most one message.
            mDfuHandler.sendEmptyMessage(MSG_DFU_DOWNLOAD_FAIL);

            mFileDownLoadSubject.unRegisterObservers(this);
        }

        @Override
        public void downloadComplete(String fileName)
        {
            mDfuHandler.sendEmptyMessage(MSG_DFU_DOWNLOAD_SUCC);

            mFileDownLoadSubject.unRegisterObservers(this);
        }

        @Override
        public void notifyUnzip(String fileName)
        {

        }

        @Override
        public void refreshProgress(String fileName, int progress)
        {

        }
    };

    private Handler mDfuHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                //下载升级包成功
                case MSG_DFU_DOWNLOAD_SUCC:
                    dfuDownloadSucc();
                    break;

                //下载升级包失败
                case MSG_DFU_DOWNLOAD_FAIL:

                    // A failed download is consumed silently: no dialog, and the observer has
                    // already removed itself.
                    break;

                //DFU固件升级进度
                case MSG_DFU_PROGRESS:
                    if (mAlertUpgradeDialog != null && mAlertUpgradeDialog.isShow())
                    {
                        int progress = msg.arg1;
                        // Progress is shifted by 10 before display; a broadcast of 0 shows 10 and
                        // 100 shows 110, matching the 110 that dfuSucc sets.
                        progress += 10;
                        mAlertUpgradeDialog.setProgress(progress);
                    }
                    break;

                case MSG_DFU_STATUS:
                    // Codes -2, -1, -5 and -8 are only logged. -6 means success, and -7 plus each
                    // code logged with an error name means failure. Any other value is ignored.
                    int flag = msg.arg1;
                    if (flag == -2)
                        VolleyLog.e("dfu starting");
                    else if (flag == -1)
                        VolleyLog.e("dfu connecting");
                    else if (flag == -5)
                        VolleyLog.e("dfu disconnecting");
                    else if (flag == -8)
                        VolleyLog.e("dfu disconnected");
                    else if (flag == -6)
                    {
                        dfuSucc();
                    } else if (flag == -7)
                    {
                        dfuFail();
                    } else if (flag == 4102)
                    {
                        VolleyLog.e("dfu ERROR_SERVICE_NOT_FOUND=" + flag);
                        dfuFail();
                    } else if (flag == 4101)
                    {
                        VolleyLog.e("dfu ERROR_SERVICE_DISCOVERY_NOT_STARTED=" + flag);
                        dfuFail();
                    } else if (flag == 4096)
                    {
                        VolleyLog.e("dfu ERROR_DEVICE_DISCONNECTED=" + flag);
                        dfuFail();
                    } else if (flag == 4106)
                    {
                        VolleyLog.e("dfu ERROR_BLUETOOTH_DISABLED=" + flag);
                        dfuFail();
                    } else if (flag == 4103)
                    {
                        VolleyLog.e("dfu ERROR_CHARACTERISTICS_NOT_FOUND=" + flag);
                        dfuFail();
                    } else if (flag == 4104)
                    {
                        VolleyLog.e("dfu ERROR_INVALID_RESPONSE=" + flag);
                        dfuFail();
                    } else if (flag == 3)
                    {
                        VolleyLog.e("dfu ERROR_TYPE_DFU_REMOTE=" + flag);
                        dfuFail();
                    } else if (flag == 0)
                    {
                        VolleyLog.e("dfu ERROR_TYPE_OTHER=" + flag);
                        dfuFail();
                    } else if (flag == 4100)
                    {
                        VolleyLog.e("dfu ERROR_TYPE_OTHER=" + flag);
                        dfuFail();
                    } else if (flag == 4097)
                    {
                        VolleyLog.e("dfu ERROR_FILE_NOT_FOUND=" + flag);
                        dfuFail();
                    } else if (flag == 4098)
                    {
                        VolleyLog.e("dfu ERROR_FILE_ERROR=" + flag);
                        dfuFail();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private BroadcastReceiver mDfuBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action.equals("DFU_UPGRADE_PROGRESS"))
            {
                // A progress broadcast without the extra reads as 0 and displays as 10.
                int flag = intent.getIntExtra("UPGRADE_PROGRESS", 0);

                mDfuHandler.obtainMessage(MSG_DFU_PROGRESS, flag, 0).sendToTarget();
            } else if (action.equals("DFU_UPGRADE_STATUS"))
            {
                // A status broadcast without the extra defaults to -2 and is only logged as "dfu
                // starting".
                int flag = intent.getIntExtra("UPGRADE_STATUS", -2);

                mDfuHandler.obtainMessage(MSG_DFU_STATUS, flag, 0).sendToTarget();
            }
        }
    };

    private void dfuDownloadSucc()
    {
        // Built once; each later successful download re-shows the same prompt, and its button
        // opens a fresh progress dialog.
        if (mAlertDialog == null)
        {
            mAlertDialog = new AlertDialog(this);
            final Resources res = getResources();

            mAlertDialog.builder()
                    .setTitle(res.getString(R.string.dfu_alert_title))
                    .setMsg(res.getString(R.string.dfu_alert_msg))
                    .setPositiveButton(res.getString(R.string.dfu_alert_bt), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            popAlertProgressDialog();
                        }
                    });
        }
        mAlertDialog.show();
    }

    private void startUpgrade()
    {
        // Has an effect only while the progress dialog exists and is showing.
        if (mAlertUpgradeDialog != null && mAlertUpgradeDialog.isShow())
        {
            final Resources res = getResources();
            mAlertUpgradeDialog.startUpgrade(res.getString(R.string.dfu_alert_progress_start_title),
                    res.getString(R.string.dfu_alert_progress_start_msg1), res.getString(R.string.dfu_alert_progress_start_msg2),
                    res.getString(R.string.dfu_alert_progress_confirm_bt));
        }
    }

    /**
     * 升级成功
     */
    private void dfuSucc()
    {
        if (mAlertUpgradeDialog != null && mAlertUpgradeDialog.isShow())
        {
            // 110 equals a raw progress of 100 after the handler's +10 shift, so success always
            // shows a full bar.
            mAlertUpgradeDialog.setProgress(110);
            final Resources res = getResources();
            mAlertUpgradeDialog.upgradeSuccess(res.getString(R.string.dfu_alert_progress_success_title)
                    , res.getString(R.string.dfu_alert_progress_success_msg1), res.getString(R.string.dfu_alert_progress_exit_bt));
        }
    }

    /**
     * 升级失败
     */
    private void dfuFail()
    {
        // Clears DFU mode even when no dialog is showing, whereas dfuSucc changes nothing without
        // a dialog. The error text is the same fail_msg1 used for a failed send.
        DfuDelegate.getInstance().setDfuMode(false);
        if (mAlertUpgradeDialog != null && mAlertUpgradeDialog.isShow())
        {
            final Resources res = getResources();
            mAlertUpgradeDialog
                    .upgradeError(res.getString(R.string.dfu_alert_progress_success_title),
                            res.getString(R.string.dfu_alert_progress_fail_msg1),
                            res.getString(R.string.dfu_alert_progress_error_bt));
        }
    }

}
