/*
 * Connects incoming gesture events to command requests and BLE actions while the fragment is
 * attached. On attach, it creates the HTTP request object, registers itself for that object's
 * status callbacks and subscribes to the event bus. If the BLE proxy is paired, it also switches
 * the receive protocol to real-time and starts fetching time data with argument 20. Each gesture
 * number sets the title text and sends the same number through sendCmd. A status report whose code
 * matches the last gesture, and is 1 or 2, is forwarded to controlMidea. Detaching reverses the
 * setup in the opposite order.
 */
package com.dravafen.fragment.moresport;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyLog;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.communication.ReceiveProtocol;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.server.MideaHttpRequest;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MideaDemoFragment  extends Fragment implements View.OnClickListener,MideaHttpRequest
                .MideaHttpCallBack{
    /**
     * Tag that listenMideaGesture subscribes to; events posted with any other tag never reach this
     * fragment.
     */
    public static final String EVENTTAG = "MideaTag";
    private TextView tv_cmd_title ,tv_cmd_desc;
    protected BleProxy mBleSendProxy = BleProxy.getInstance();
    private ReceiveProtocol mReceiveProtocol = ClipProtocol.getInstance().getmReceiveProtocol();
    /**
     * Last gesture received from the event bus; it starts at 0, and reportStatus compares each
     * result code against it.
     */
    private int mGestureMode;
    private MideaHttpRequest mMideaHttpRequest;

    public MideaDemoFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The request object and its callback must exist before the event bus registration,
        // because a gesture event calls sendCmd on it.
        mMideaHttpRequest = new MideaHttpRequest();
        mMideaHttpRequest.registerMideaHttpCallBack(this);
        EventBus.getDefault().register(this);
        OpenAc();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_midea, container, false);
        rootView.findViewById(R.id.imgv_close).setOnClickListener(this);
        rootView.findViewById(R.id.bt_complete).setOnClickListener(this);
        tv_cmd_title = (TextView)rootView.findViewById(R.id.tv_cmd_title);
        tv_cmd_desc = (TextView)rootView.findViewById(R.id.tv_cmd_desc);
        return rootView;
    }

    @Override
    public void onDetach() {
        // Undoes onAttach in reverse: closeAc first, then the event bus unregistration, then
        // removal of the HTTP callback.
        super.onDetach();
        closeAc();
        EventBus.getDefault().unregister(this);
        mMideaHttpRequest.UnregisterMideaHttpCallBack();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_close:
                onClickClose();
                break;
            case R.id.bt_complete:
                onClickClose();
                break;
        }
    }

    @Override
    public void reportStatus(int resultCode, boolean isSuccess, String msg) {
        //1为开2为关
        VolleyLog.e("status=%d msg=%s",resultCode,msg);
        // Example: after gesture 1, a report of 1 calls controlMidea(1). A report of 2 after
        // gesture 1 does nothing. Gesture 3 followed by report 3 also does nothing.
        if (mGestureMode == resultCode) {
            if (resultCode == 1) {
                mBleSendProxy.controlMidea(1);
            } else if (resultCode ==2 ){
                mBleSendProxy.controlMidea(2);
            }
        }

    }

    @Subscriber(tag = EVENTTAG)
    private void listenMideaGesture(Integer gesture) {
        // The value is stored before the switch, so numbers outside 1 to 7 still replace
        // mGestureMode but change no text and send nothing.
        mGestureMode = gesture;
        switch (mGestureMode) {
            case 1://开启
                tv_cmd_title.setText(R.string.midea_openAc);
                mMideaHttpRequest.sendCmd(1);
                break;
            case 2://关闭
                tv_cmd_title.setText(R.string.midea_closeAc);
                mMideaHttpRequest.sendCmd(2);
                break;
            case 3:// 高温
                tv_cmd_title.setText(R.string.midea_tempUp);
                mMideaHttpRequest.sendCmd(3);
                break;
            case 4://  低温
                tv_cmd_title.setText(R.string.midea_tempDown);
                mMideaHttpRequest.sendCmd(4);
                break;
            case 5: //功能切换
                tv_cmd_title.setText(R.string.midea_modeChange);
                mMideaHttpRequest.sendCmd(5);
                break;
            case 6: //风速 +
                tv_cmd_title.setText(R.string.midea_windSetUp);
                mMideaHttpRequest.sendCmd(6);
                break;
            case 7: //风速 -
                tv_cmd_title.setText(R.string.midea_windSetDown);
                mMideaHttpRequest.sendCmd(7);
                break;
        }
    }

    private void onClickClose() {
        ((DravaFenCommonTabActivity) getActivity()).onBackPressed();
    }

    private void OpenAc() {
        VolleyLog.e("OpenAc");
         // Nothing changes when the proxy is not paired; closeAc makes the same check.
         if (mBleSendProxy.isPaired()) {
             mReceiveProtocol.setRealTime(true);
             mBleSendProxy.startFetchTimedata(20);
        }

    }


    private void closeAc() {
         if (mBleSendProxy.isPaired()) {
             mReceiveProtocol.setRealTime(false);
             // Restores the fetch argument to 1, replacing the 20 that OpenAc set.
             mBleSendProxy.startFetchTimedata(1);
        }
        VolleyLog.e("closeAc");
    }
}
