/*
 * Runs the sign-in screen: it takes an identifier and a password and enables the login button only
 * while both fields are non-empty. It checks that the identifier is a mobile number or an email
 * before sending the login request through the shared AccountReq. Results come back as EventBus
 * events tagged "login", "information", "loginprofile" and "logintarget", and are received only
 * between onStart and onStop. The handlers chain further requests (time-zone update, baby profile,
 * target) and finally navigate to the information, bind or main screen. The round progress dialog
 * is shown on submit and is cancelled by whichever handler reaches an end state.
 */
package com.dravafen.app.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.PreviousUserInfo;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.model.ServerTransaction;
import com.dravafen.app.proxy.ActivityProxy;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.AccountTag.AccountCheck;
import com.dravafen.app.server.CommonReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.ToastUtil;
import com.zaldeto.utils.StringUtil;

import java.util.HashMap;
import java.util.TimeZone;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DravaFenLoginActivity extends DravaFenCommonActivity {

    /**
     * Shared singleton whose initStack(uid) result decides whether the init-stack listener's
     * failure path is taken directly.
     */
    private DataManager mDataBaseManager = DataManager.getInstance();
    private AccountReq mAccountReq;
    private View main_bg;
    private EditText useName;
    private Button bt_login;
    private TextView login_error;
    private TextView login_lostpassword;
    /**
     * isname and ispassword track whether each field is non-empty; the login button is enabled
     * only when both are true.
     */
    private boolean isname = false;
    private boolean ispassword = false;
    /**
     * Kept from onCreate and read only in logintarget for isNullDevice; the other handlers call
     * BleProxy.getInstance() directly.
     */
    BleProxy bleProxy;

    /**
     * Package-level helper that opens this screen with the left slide animation; onBack plays the
     * matching right slide when leaving.
     */
    static void show(Activity activity) {
        Intent intent = new Intent(activity, DravaFenLoginActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dravafen_login_layout);
        main_bg = findViewById(R.id.ll_content);

        bleProxy = BleProxy.getInstance();
        AppUtil.setBackground(main_bg, getResources(), R.drawable.bg);
        // A touch on the background hides the keyboard for whichever view has focus, and returns
        // true on ACTION_DOWN so the gesture is consumed there; other actions return false.
        main_bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View focus = DravaFenLoginActivity.this.getCurrentFocus();
                    if (focus != null) {
                        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(focus.getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                }
                return false;
            }
        });

        // Skipping login goes straight to the main screen without any request or stored account.
        findViewById(R.id.tv_skip_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityProxy.moveToMainActivity(DravaFenLoginActivity.this);
            }
        });
        // Fetched before init() so the login click and every event handler use this same request
        // object, including for getAccount() and the access token.
        mAccountReq = RequestManager.getInstance().getmAccountReq();
        init();
    }

    private void onBack() {
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    private void init() {

        findViewById(R.id.imgv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        bt_login = (Button) findViewById(R.id.bt_login);
        login_error = (TextView) findViewById(R.id.login_error);
        login_lostpassword = (TextView) findViewById(R.id.lost_password);
        // A saved identifier and password, when present and non-empty, prefill the fields and set
        // the matching flag, so a returning user can log in at once.
        PreviousUserInfo info = PreviousUserInfo.restorePref();

        useName = (EditText) findViewById(R.id.login_username);
        if (info != null && !TextUtils.isEmpty(info.getIdentifier())) {
            this.useName.setText(info.getIdentifier());
            // Puts the cursor after the restored text.
            useName.setSelection(info.getIdentifier().length(), info.getIdentifier().length());//调整光标位置
            isname = true;
        }
        // Any edit hides the error text; afterTextChanged then recomputes isname and the button
        // state. A field holding only spaces counts as non-empty here, although the click handler
        // trims it.
        this.useName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                login_error.setVisibility(View.GONE);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (!TextUtils.isEmpty(useName.getText().toString())) {
                    isname = true;
                } else {

                    isname = false;
                }
                if (isname && ispassword) {
                    bt_login.setEnabled(true);
                } else {
                    bt_login.setEnabled(false);
                }
            }

        });
        final EditText password = (EditText) findViewById(R.id.login_password);
        // With the password variation set, the platform switches to a monospace face, so DEFAULT
        // is set again to match the username field.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//设置为密码
        password.setTypeface(Typeface.DEFAULT);
        if (info != null && !TextUtils.isEmpty(info.getPassword())) {
            password.setText(info.getPassword());
            password.setSelection(info.getPassword().length(), info.getPassword().length());
            ispassword = true;
        }
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                login_error.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (!TextUtils.isEmpty(password.getText().toString())) {
                    ispassword = true;
                } else {
                    ispassword = false;
                }
                if (isname && ispassword) {
                    bt_login.setEnabled(true);
                } else {
                    bt_login.setEnabled(false);
                }
            }
        });

        // setText on restored values ran before the watchers were attached, so no watcher fired;
        // the prefilled state is applied to the button here once.
        if (isname && ispassword)
            bt_login.setEnabled(true);

        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The identifier is trimmed and must pass isMobileNO or isEmail, otherwise only
                // the error text is shown and nothing is sent; for example "abc" fails both. The
                // password is sent untrimmed.
                if (isname && ispassword) {
                    String user = useName.getText().toString().trim();
                    if (!StringUtil.isMobileNO(user) && !StringUtil.isEmail(user))
                        login_error.setVisibility(View.VISIBLE);
                    else {
                        showRoundProcessDialog();
                        mAccountReq.login(user,
                                password.getText().toString());
                    }
                }
            }
        });

        login_lostpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityProxy.moveToForgetWord(DravaFenLoginActivity.this);
            }
        });
    }

    /**
     * Opens the forgotten-password URL in any app that handles ACTION_VIEW; if none exists, the
     * exception is printed and the screen stays as it is.
     */
    private void jumpToForgotPasswd() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(RequestManager.getForgotPasswdUrl()));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means results arriving while the
        // screen is stopped are not handled here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Same removeInitStack call the listener makes before navigating, so it is also done when
        // the screen is left before a callback arrives.
        RequestManager.getInstance().removeInitStack();
    }

    @Override
    protected void onDestroy() {
        // The background is cleared before super.onDestroy() while main_bg is still set.
        AppUtil.clearBackground(main_bg);
        super.onDestroy();
    }

    /**
     * "other" disconnects with "reSync" and opens the information screen. On success, a stored
     * "appversion" (default "0") equal to the current version adds the listener and runs
     * initStack; if that returns false, checkFail is called directly. With a different version,
     * initStack's result is ignored and the flow goes to bind. Every other value, Empty included,
     * shows the network toast.
     */
    @Subscriber(tag = "loginprofile")
    private void loginprofile(AccountCheck ac) {
        if (ac == AccountCheck.other) {
            cancelRoundProcessDialog();
            BleProxy.getInstance().terminateConnectionPaired(false, "reSync");
            ActivityProxy.moveToInfomationActivity(DravaFenLoginActivity.this);
        } else if (ac == AccountCheck.success) {
            cancelRoundProcessDialog();
            if (DravaFenControl.restoreString("appversion", "0").equalsIgnoreCase(AppUtil.getVersion(this))) {
                RequestManager.getInstance().addInitStack(mInitStackListener);
                if (!mDataBaseManager.initStack(mAccountReq.getAccount().getUid()))
                    mInitStackListener.checkFail();
            } else {
                mDataBaseManager.initStack(mAccountReq.getAccount().getUid());
                BleProxy.getInstance().terminateConnectionPaired(false, "reSync");
                ActivityProxy.moveToBindActivity(DravaFenLoginActivity.this);
            }
        } else {
            cancelRoundProcessDialog();
            ToastUtil.showBottom(R.string.check_network);
        }
    }

    /**
     * Same version check as loginprofile, but "other" goes to bind. When the version differs and a
     * device exists, initStack true goes to main directly, and false calls checkFail without the
     * listener being added. Only fail shows the toast; Empty is ignored and the dialog stays up.
     */
    @Subscriber(tag = "logintarget")
    private void logintarget(AccountCheck ac) {
        if (ac == AccountCheck.other) {
            cancelRoundProcessDialog();
            BleProxy.getInstance().terminateConnectionPaired(false, "reSync");
            ActivityProxy.moveToBindActivity(DravaFenLoginActivity.this);
        } else if (ac == AccountCheck.success) {
            cancelRoundProcessDialog();
            if (DravaFenControl.restoreString("appversion", "0").equalsIgnoreCase(AppUtil.getVersion(this))) {
                RequestManager.getInstance().addInitStack(mInitStackListener);
                if (!mDataBaseManager.initStack(mAccountReq.getAccount().getUid()))
                    mInitStackListener.checkFail();
            } else {
                (BleProxy.getInstance()).terminateConnectionPaired(false, "reSync");
                if (bleProxy.isNullDevice()) {
                    mDataBaseManager.initStack(mAccountReq.getAccount().getUid());
                    ActivityProxy.moveToBindActivity(DravaFenLoginActivity.this);
                } else if (!mDataBaseManager.initStack(mAccountReq.getAccount().getUid())) {
                    mInitStackListener.checkFail();
                } else {
                    ActivityProxy.moveToMainActivity(DravaFenLoginActivity.this);
                }
            }
        } else if (ac == AccountCheck.fail) {
            cancelRoundProcessDialog();
            ToastUtil.showBottom(R.string.check_network);
        }
    }

    /**
     * "other" means the credentials were refused. Empty and success both reload the product type,
     * stored per username with default 0. BabyCare asks for the baby profile with the dialog still
     * shown. Otherwise Empty disconnects and opens information.
     */
    @Subscriber(tag = "login")
    private void login(AccountCheck ac) {
        if (ac == AccountCheck.other) {
            cancelRoundProcessDialog();
            login_error.setVisibility(View.VISIBLE);
        } else if (ac == AccountCheck.Empty) {
            ProductType.mCurreentProductType = DravaFenControl.restoreBabyInt(DataManager.getInstance().getUsername(), 0);
            if (ProductType.mCurreentProductType == ProductType.BabyCare) {
                mAccountReq.get_babyprofile(mAccountReq.getmAcceessToken());
            } else {
                cancelRoundProcessDialog();
                BleProxy.getInstance().terminateConnectionPaired(false, "reSync");
                ActivityProxy.moveToInfomationActivity(DravaFenLoginActivity.this);
            }
        } else if (ac == AccountCheck.success) {
            ProductType.mCurreentProductType = DravaFenControl.restoreBabyInt(DataManager.getInstance().getUsername(), 0);
            // On success, a null or different time zone (compared ignoring case) is sent first,
            // for example account "UTC" against device "Europe/Berlin". Only matching zones go on
            // to the baby profile or target. A null account skips the update.
            Account mAccount = mAccountReq.getAccount();
            if (mAccount != null && (mAccount.getTimeZone() == null ||
                    !mAccount.getTimeZone().equalsIgnoreCase(TimeZone.getDefault().getID()))) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("time_zone", TimeZone.getDefault().getID());
                mAccountReq.updateProfile(map);
            } else {
                if (ProductType.mCurreentProductType == ProductType.BabyCare) {
                    mAccountReq.get_babyprofile(mAccountReq.getmAcceessToken());
                } else
                    mAccountReq.gettarget();
            }
        } else if (ac == AccountCheck.fail) {
            cancelRoundProcessDialog();
            ToastUtil.showBottom(R.string.check_network);
        }
    }

    @Subscriber(tag = "information")
    private void listenInformation(AccountCheck ac) {
        if (ac == AccountCheck.other) {
            cancelRoundProcessDialog();
            login_error.setVisibility(View.VISIBLE);
        } else if (ac == AccountCheck.Empty) {
            // Empty reloads the product type as login does; success instead reads the static value
            // as the login handler last left it.
            ProductType.mCurreentProductType = DravaFenControl.restoreBabyInt(DataManager.getInstance().getUsername(), 0);

            if (ProductType.mCurreentProductType == ProductType.BabyCare) {
                mAccountReq.get_babyprofile(mAccountReq.getmAcceessToken());
            } else {
                cancelRoundProcessDialog();
                ActivityProxy.moveToBindActivity(DravaFenLoginActivity.this);
            }
        } else if (ac == AccountCheck.success) {
            if (ProductType.mCurreentProductType == ProductType.BabyCare) {
                mAccountReq.get_babyprofile(mAccountReq.getmAcceessToken());
            } else {
                mAccountReq.gettarget();
            }
        } else if (ac == AccountCheck.fail) {
            cancelRoundProcessDialog();
            ToastUtil.showBottom(R.string.check_network);
        }
    }

    /**
     * Both callbacks do the same thing: drop the init stack, clear pending transactions and open
     * the main screen, so a failed init still lets the user in.
     */
    private CommonReq.InitStackListener mInitStackListener = new CommonReq.InitStackListener() {
        @Override
        public void checkSuccess() {
            RequestManager.getInstance().removeInitStack();
            ServerTransaction.getInstance().clearAll();
            ActivityProxy.moveToMainActivity(DravaFenLoginActivity.this);
        }

        @Override
        public void checkFail() {
            RequestManager.getInstance().removeInitStack();
            ServerTransaction.getInstance().clearAll();
            ActivityProxy.moveToMainActivity(DravaFenLoginActivity.this);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the progress dialog first; the key is then passed to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            cancelRoundProcessDialog();
        return super.onKeyDown(keyCode, event);
    }
}
