/*
 * Base for real-time sport screens. It loads the account, adult profile and best results, and
 * relays BLE connect and disconnect events from EventBus into one Handler. Every Handler message
 * goes to the subclass's onHandMsg, while subclasses supply the mode commands, pause and resume,
 * and control clicks. The base adds shared reactions: title updates on BLE changes, a delayed hide
 * message, the countdown sound, popup dismissal and GPS indicator hiding. onAttach must run before
 * the account fields are read. tv_title must be set before any BLE helper runs.
 */
package com.dravafen.fragment.moresport;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.WindowManager;
import android.widget.TextView;

import com.ios.widget.dialog.AlertDialog;
import com.dravafen.app.R;
import com.dravafen.app.ble.BleTag;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.BestComplete;
import com.dravafen.app.model.ProfileForAdult;
import com.dravafen.app.popwindow.TimerCountPop;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.tag.GpsTag;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public abstract class BaseRealTimeFragment extends Fragment {
    protected final static int MAXCAPACITY = 20;

    protected MediaPlayer mMediaPlayer;
    protected AlertDialog mAlertDialog;

    protected final static long LIMIT_SPORTTIME = 30;
    /**
     * Seven days in milliseconds: 7*24*60*60 = 604800, then times 1000L gives 604,800,000.
     */
    protected final static long SUM_TIME = 7 * 24 * 60 * 60 * 1000L;

    public static final String[] Counter = {"3", "2", "1", "GO"};
    protected int mCounter = 0;

    protected final static int ANIMATION_DELAY = 600;

    /**
     * Codes 1 to 9 are handled by the subclass's onHandMsg. The base posts MSG_BLE_CONNECT,
     * MSG_BLE_DISCONNECT and MSG_HIDE_BLE, and cancels the count and timeout codes.
     */
    protected final static int MSG_REFRESH = 1;
    protected final static int MSG_STARTCMD = 2;
    protected final static int MSG_BLE_DISCONNECT = 3;
    protected final static int MSG_BLE_CONNECT = 4;
    protected final static int MSG_COUNT = 5;
    protected final static int MSG_TIME_OUT1 = 6;
    protected final static int MSG_TIME_OUT2 = 7;
    protected final static int MSG_HIDE_BLE = 8;
    protected final static int MSG_BLE_CONNECT_TIME_OUT = 9;

    protected String mTitle;
    protected TextView tv_title;

    protected TimerCountPop mTimerCountPop;
    protected Account mAccount;

    protected AccountReq mAccountReq;

    protected DataManager mDataBaseManager;
    protected BestComplete mBestComplete;
    protected ProfileForAdult mProfileForAdult;

    protected BleProxy mBleSendProxy;

    public enum ControlState {
        START, STOP
    }

    protected ControlState mControlState;

    protected abstract boolean pauseMode();

    protected abstract boolean resumeMode();

    protected abstract void onHandMsg(Message msg);

    protected abstract void onClickControl();

    protected abstract void enterMode(int commandVale);

    /**
     * Only singletons are fetched here; account data is read in onAttach, when an Activity exists.
     */
    public BaseRealTimeFragment() {
        super();
        this.mBleSendProxy = BleProxy.getInstance();
        this.mControlState = ControlState.START;
        this.mAccountReq = RequestManager.getInstance().getmAccountReq();
        this.mDataBaseManager = DataManager.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAccount = mAccountReq.getAccount();
        mProfileForAdult = mAccount.getmProfileForAdult();
        // Syncing first means the following getmBestComplete returns the synced object.
        mAccount.syncBestComplete();
        mBestComplete = mAccount.getmBestComplete();
        // Paired with unregister in onDetach, so subscribers get events only while attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscriber
    private void bleConnect(BleTag.BleConnect connected) {
        // Posting to mLocalHandler moves handling onto the handler's thread. BleConnect values
        // other than Success and Disconnected are ignored.
        if(connected == BleTag.BleConnect.Success) {
            mLocalHandler.sendEmptyMessage(MSG_BLE_CONNECT);
        }else if(connected == BleTag.BleConnect.Disconnected) {
            mLocalHandler.sendEmptyMessage(MSG_BLE_DISCONNECT);
        }
    }


    protected void startPlayCount() {
        // A new player is created on each call. Only IllegalStateException from start is caught.
        mMediaPlayer = MediaPlayer.create(getActivity(), R.raw.count_down);
        try {
            mMediaPlayer.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer arg0) {
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    protected void popodismiss() {
        // Cancelling pending MSG_COUNT stops the countdown. The window alpha goes back to fully
        // opaque, and the sound stops if it is playing.
        mLocalHandler.removeMessages(MSG_COUNT);
        WindowManager.LayoutParams params = getActivity().getWindow()
                .getAttributes();
        params.alpha = 1f;
        getActivity().getWindow().setAttributes(params);
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }


    /**
     * Built without a Looper, so it binds to the looper of the thread that constructs the
     * fragment.
     */
    protected Handler mLocalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onHandMsg(msg);
        }
    };

    protected void bledisconnect() {
        // Pending timeout messages are cleared so they cannot fire while the link is down. Then
        // mode command 0x0b is sent and the reconnecting text is shown.
        mLocalHandler.removeMessages(MSG_TIME_OUT1);
        mLocalHandler.removeMessages(MSG_TIME_OUT2);
        mLocalHandler.removeMessages(MSG_BLE_CONNECT_TIME_OUT);
        enterMode(0x0b);
        tv_title.setText(R.string.ble_try_reconnection);
    }


    protected void bleconnect() {
        mLocalHandler.removeMessages(MSG_BLE_CONNECT_TIME_OUT);
        tv_title.setText(R.string.ble_connection_succ);
        tv_title.setTextColor(getResources().getColor(R.color.sense_white));
        // MSG_HIDE_BLE arrives 2000 ms later with arg1 and arg2 set to 0. Its handling is up to
        // the subclass.
        mLocalHandler.sendMessageDelayed(
                mLocalHandler.obtainMessage(MSG_HIDE_BLE, 0, 0) , 2000);
    }

    protected void bleConnnectTimeOut() {
        mLocalHandler.removeMessages(MSG_BLE_CONNECT_TIME_OUT);
    }

    /**
     * With true, the mode is resumed and command 2 sent only when the state is STOP. In START only
     * the title is restored. With false, onClickControl runs instead.
     */
    protected void hideBle(boolean enterMode) {
        mLocalHandler.removeMessages(MSG_BLE_CONNECT_TIME_OUT);
        tv_title.setText(mTitle);
        tv_title.setTextColor(getResources().getColor(R.color.sense_white));
        if(enterMode) {
            if(mControlState == ControlState.STOP) {
                resumeMode();
                enterMode(2);
            }
        }else{
            onClickControl();
        }
    }

    protected void hideGpsIndicator() {
        // Each post is tagged, so only subscribers with a matching tag receive it.
        EventBus.getDefault().post(GpsTag.GpsRunStatus.dismiss , "GpsIndicator");
        EventBus.getDefault().post("GpsHideDialog" , "GpsHideDialog");
    }
}
