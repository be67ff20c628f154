/*
 * Runs a screen that names a Bluetooth shoe, binds it through the shared BleProxy and then
 * registers it with the server. Control moves through EventBus events. A ShoeBindTag event reports
 * whether the connected device matches and enables the bind button. The button stores the
 * validated name and calls releaseBindProcess. A "bind_notify" event sends the device_bind
 * request, and a "devicebind" event delivers the server result. mConnectStatuse records the
 * current stage. detach ends the bus registration and the proxy bind, and it runs only once.
 */
package com.dravafen.app.activity.shoe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyLog;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.hkm.ui.processbutton.iml.ActionProcessButton;
import com.ios.widget.dialog.AlertDialog;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.DravaFenJson;
import com.dravafen.app.ble.DeviceInfo;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.proxy.ActivityProxy;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.util.SPUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DravaFenShoeBindDetailActivity extends Activity {

    /**
     * Request code passed to enableBle; onActivityResult only logs when it comes back with
     * RESULT_OK.
     */
    private static final int REQUEST_ENBALE_BLE_CODE = 2;

    private EditText editText;

    /**
     * Tag of the EventBus events that carry a UidStatus to listenShoneBind.
     */
    public static final String ShoeBindTag = "ShoeBindTag";

    private BleProxy mBleProxy;

    private ActionProcessButton mActionProcessButton;

    private AwesomeValidation mAwesomeValidation;

    /* background view */
    private LinearLayout rl_shoe;

    private ImageView iv_shoe;

    private LinearLayout ll_notice;

    /**
     * Set by detach so that the calls from onBackPressed and onDestroy unregister and end the bind
     * only the first time.
     */
    private boolean isDetach = false;

    private TextView tv_connect_status;

    private TextView tv_promot;

    private AlertDialog mBluetoothDialog;

    /**
     * The only place this stage is read is the shoe image click, which retries only in
     * RetryConnet.
     */
    private ConnectStatuse mConnectStatuse = ConnectStatuse.Idle;

    private enum ConnectStatuse {
        Idle, Connecting, RetryConnet, Connected, Binding, Binded, BindFail
    }

    /**
     * Opens this screen from the given activity with a left slide animation.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, DravaFenShoeBindDetailActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_diffshoe);
        ((TextView) findViewById(R.id.dravafen_friend)).setText(R.string.title_ble_bind);
        // BleProxy is a process-wide singleton, so the name shown here is the one it already
        // holds.
        mBleProxy = BleProxy.getInstance();

        rl_shoe = (LinearLayout) findViewById(R.id.rl_shoe);
        rl_shoe.setOnTouchListener(scollTouchListener);
        mActionProcessButton = (ActionProcessButton) findViewById(R.id.bt_bind);
        tv_connect_status = (TextView) findViewById(R.id.tv_connect_status);
        tv_promot = (TextView) findViewById(R.id.tv_promot);
        tv_promot.setVisibility(View.GONE);

        ll_notice = (LinearLayout) findViewById(R.id.ll_notice);
        iv_shoe = (ImageView) findViewById(R.id.iv_shoe);
        editText = (EditText) findViewById(R.id.edit_name);
        editText.setText(mBleProxy.getDeviceName());
        editText.clearFocus();

        mActionProcessButton.setMode(ActionProcessButton.Mode.ENDLESS);
        // The button stays disabled until a ShoeBindTag event reports Same or Different.
        mActionProcessButton.setEnabled(false);
        ll_notice.setVisibility(View.INVISIBLE);

        findViewById(R.id.arrow_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mActionProcessButton.setOnClickNormalState(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkBleEnable only prompts to turn on Bluetooth, and validation and binding
                // below run whatever the prompt's outcome.
                checkBleEnable();
                // The name must match letters and spaces only, so "Run Shoe" passes while "Shoe2"
                // fails and shows the error text.
                if (mAwesomeValidation.validate()) {
                    mAwesomeValidation.clear();
                    editText.setEnabled(false);
                    mActionProcessButton.setEnabled(false);
                    mConnectStatuse = ConnectStatuse.Binding;
                    tv_connect_status.setText(R.string.hint_ble_binding);
                    // With this library, progress 10 shows the endless in-progress state, 100
                    // switches to complete and -1 switches to error. devicebindListener sets the
                    // last two.
                    mActionProcessButton.setProgress(10);
                    // The trimmed name is stored on the proxy before the bind process is released.
                    mBleProxy.setDeviceName(editText.getText().toString().trim());
                    mBleProxy.releaseBindProcess();
                }
            }
        }).build();

        mActionProcessButton.setOnClickCompleteState(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionProcessButton.setEnabled(false);
                // detach runs before leaving, so the bus registration and the proxy bind end
                // before the main screen is brought back.
                detach();
                ActivityProxy.moveToMainActivityClearTop(DravaFenShoeBindDetailActivity.this);
            }
        }).build();

        mActionProcessButton.setOnErrorClickState(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConnectStatuse = ConnectStatuse.Binding;
                tv_connect_status.setText(R.string.hint_ble_binding);
                tv_promot.setVisibility(View.GONE);
                mActionProcessButton.setProgress(10);
                // Re-posting "bind_notify" routes to bindSucc and repeats only the server request,
                // not the Bluetooth connection.
                EventBus.getDefault().post("msg", "bind_notify");
            }
        });

        iv_shoe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The image is disabled for the duration of the click and enabled again in the
                // same handler.
                iv_shoe.setEnabled(false);
                // A tap starts a new connection only after an Error or Disconnected status moved
                // the stage to RetryConnet.
                if (mConnectStatuse == ConnectStatuse.RetryConnet) {
                    startBind();
                }
                iv_shoe.setEnabled(true);
            }
        });

        isDetach = false;
        // Registration comes after the listeners exist, and setupView then builds the validator
        // that the bind button needs.
        EventBus.getDefault().register(this);
        setupView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also ends the bind, and the isDetach guard keeps the later onDestroy call from
        // repeating it.
        detach();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        detach();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENBALE_BLE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                VolleyLog.e("REQUEST_ENBALE_BLE_CODE ok ");
            }
        }
    }

    /**
     * A touch on the background hides the keyboard and consumes only ACTION_DOWN.
     */
    private View.OnTouchListener scollTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideKeyboard();
                return true;
            }
            return false;
        }
    };

    /**
     * Connects only when the proxy has a target address, and shows the connecting status first.
     */
    private void startBind() {
        mActionProcessButton.setEnabled(false);
        String targetAddr = mBleProxy.getmTargetAddr();
        if (targetAddr != null) {
            mConnectStatuse = ConnectStatuse.Connecting;
            tv_connect_status.setText(R.string.hint_ble_connecting);
            try {
                // Invokes "startBind" on the proxy's Bluetooth module by name with the target
                // address. If no such method is found, the exception is dropped and the status
                // stays at connecting.
                DravaFenApplication.executeMethodOn(0, mBleProxy.getmBluetoothModule(),
                        "startBind", targetAddr);
            } catch (NoSuchMethodException e) {
            }
        }

    }

    /**
     * Sets the initial connecting status when a target address exists and creates the validator
     * for the name field.
     */
    private void setupView() {
        mActionProcessButton.setEnabled(false);
        String targetAddr = mBleProxy.getmTargetAddr();
        if (targetAddr != null) {
            mConnectStatuse = ConnectStatuse.Connecting;
            tv_connect_status.setText(R.string.hint_ble_connecting);
        }
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        mAwesomeValidation.addValidation(editText, "[a-zA-Z\\s]+",
                getResources().getString(R.string.error_validate_shoe_name));
    }

    /**
     * Unregisters from the bus, then tells the proxy to terminate the bind and release the
     * process.
     */
    private void detach() {
        if (!isDetach) {
            isDetach = true;
            EventBus.getDefault().unregister(this);
            mBleProxy.terminateBleBind();
            mBleProxy.releaseBindProcess();
        }
    }

    /**
     * Result of comparing the connected device's id, delivered under ShoeBindTag.
     */
    public enum UidStatus {
        Same, Different, Error, Disconnected
    }

    @Subscriber(tag = ShoeBindTag)
    private void listenShoneBind(UidStatus uidstatus) {

        // Same and Different both mark the device connected and enable binding. Different also
        // shows the notice.
        if (uidstatus == UidStatus.Same) {
            mActionProcessButton.setEnabled(true);
            VolleyLog.e("bind the same shoe!");
            mConnectStatuse = ConnectStatuse.Connected;
            tv_connect_status.setText(R.string.hint_ble_connected);
            rl_shoe.setBackgroundColor(getResources().getColor(R.color.blue_normal));
            ll_notice.setVisibility(View.INVISIBLE);

        } else if (uidstatus == UidStatus.Different) {
            mActionProcessButton.setEnabled(true);
            VolleyLog.e("bind different shoe !");
            ll_notice.setVisibility(View.VISIBLE);
            mConnectStatuse = ConnectStatuse.Connected;
            tv_connect_status.setText(R.string.hint_ble_connected);
            rl_shoe.setBackgroundColor(getResources().getColor(R.color.blue_normal));
        } else {
            // Error and Disconnected both disable binding, whiten the background and set
            // RetryConnet so a shoe tap reconnects.
            mActionProcessButton.setEnabled(false);
            ll_notice.setVisibility(View.INVISIBLE);
            rl_shoe.setBackgroundColor(getResources().getColor(R.color.sense_white1));
            mConnectStatuse = ConnectStatuse.RetryConnet;
            tv_connect_status.setText(R.string.hint_ble_reconnect);
        }

    }

    @Subscriber(tag = "bind_notify")
    private void bindSucc(String tag) {
        // The "isBind" flag is written before the server has answered.
        SPUtil.put("isBind", "true");
        DravaFenJson dravaFenJson = new DravaFenJson();
        DeviceInfo deviceInfo = DataManager.getInstance().getmDeviceInfo();
        // The show name fills both name arguments, together with the proxy's primary service,
        // firmware and hardware values.
        RequestManager.getInstance()
                .getmAccountReq()
                .device_bind(
                        dravaFenJson.getDeviceMap(deviceInfo.getShowDeviceName(), deviceInfo.getShowDeviceName(),
                                mBleProxy.getPrimaryService(), deviceInfo.getFireware(),
                                deviceInfo.getHardare()));
    }

    @Subscriber(tag = "devicebind")
    private void devicebindListener(AccountTag.BindReq bindReq) {
        // On success the field and button are re-enabled, and the button is moved to its complete
        // state so the next click leaves the screen.
        if (bindReq == AccountTag.BindReq.Success) {
            editText.setEnabled(true);
            mActionProcessButton.setEnabled(true);
            mActionProcessButton.setProgress(100);
            mConnectStatuse = ConnectStatuse.Binded;
            tv_connect_status.setText(R.string.hint_ble_bind_success);
            // Saves the current product type under the logged-in username.
            DravaFenControl.saveBabyInt(DataManager.getInstance().getUsername(),
                    ProductType.mCurreentProductType);
        } else {
            mConnectStatuse = ConnectStatuse.BindFail;
            tv_connect_status.setText(R.string.hint_ble_bind_failure);
            editText.setEnabled(true);
            mActionProcessButton.setEnabled(true);
            // Progress -1 puts the button in its error state, so the next click goes to the retry
            // handler. tv_promot shows the retry prompt.
            mActionProcessButton.setProgress(-1);
            tv_promot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * open mobile ble
     */
    private void checkBleEnable() {
        // The dialog is built on the first need and then reused, and it is shown only if it is not
        // already visible.
        if (!mBleProxy.isEnableBle()) {
            if (mBluetoothDialog == null) {
                Resources resources = getResources();
                mBluetoothDialog = new AlertDialog(this);
                mBluetoothDialog
                        .builder()
                        .setCancelable(false)
                        .setTitle(resources.getString(R.string.ble_dialog_title))
                        .setPositiveButton(resources.getString(R.string.ble_dialog_ok),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Asks the proxy to enable Bluetooth with the request code
                                        // that onActivityResult checks.
                                        mBleProxy.enableBle(DravaFenShoeBindDetailActivity.this,
                                                REQUEST_ENBALE_BLE_CODE);
                                    }
                                })
                        .setNegativeButton(resources.getString(R.string.ble_dialog_cancel),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mBluetoothDialog.dismiss();
                                    }
                                });
            }
            if (!mBluetoothDialog.isShowing()) {
                mBluetoothDialog.show();
            }
        }
    }

    /**
     * Hides the keyboard only when a view has focus, then drops focus from the name field.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            editText.clearFocus();
        }
    }

}
