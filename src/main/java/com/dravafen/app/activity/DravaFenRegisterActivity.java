/*
 * Drives an account sign-up screen where a user enters a phone number or email, asks for a
 * verification code, sets a password twice and accepts the terms. Text watchers and the terms
 * toggle keep five boolean flags, and after each change the register button is enabled only when
 * all five hold. Button clicks hand requests to the shared AccountReq. The outcomes come back as
 * tagged EventBus events to the two Subscriber methods, which close the progress dialog shown
 * before each request. A two-minute countdown timer locks the code button after a successful code
 * request, and it is cancelled on failure or when the activity is destroyed.
 */
package com.dravafen.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.DravaFenJson;
import com.dravafen.app.proxy.ActivityProxy;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.ToastUtil;
import com.zaldeto.utils.StringUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DravaFenRegisterActivity extends DravaFenCommonActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dravafen_register_layout);
        // The request object is fetched before init so that the click listeners built there can
        // call it.
        mAccountReq = RequestManager.getInstance().getmAccountReq();
        this.init();
    }

    /**
     * Closes the screen with right-slide animations; only the back arrow image uses this, while
     * the hardware back key takes the path in onKeyDown.
     */
    private void onBack() {
        this.finish();
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    private void init() {

        // Touching the scroll area hides the soft keyboard, as handled by scollTouchListener.
        this.findViewById(R.id.scrollview).setOnTouchListener(scollTouchListener);
        this.findViewById(R.id.imgv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        register_name_error = (TextView) this.findViewById(R.id.register_name_error);
        register_verification_error = (TextView) this.findViewById(R.id.register_verification_error);
        register_password_error = (TextView) this.findViewById(R.id.register_password_error);
        register_re_password_error = (TextView) this.findViewById(R.id.register_re_password_error);

        useName = (EditText) this.findViewById(R.id.register_name);
        useName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the name clears the taken-name state, so the code button works again
                // for the new value, and it hides the stale name error.
                isexit = false;
                register_name_error.setVisibility(View.INVISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness is tracked here; the phone-or-email format check waits until a
                // button is pressed.
                if (!TextUtils.isEmpty(useName.getText().toString())) {
                    isname = true;
                } else {
                    isname = false;
                }

                // The same five-flag gate is repeated in every watcher and in the terms toggle, so
                // a change to the enabling rule must be made in each copy or the button state will
                // depend on which field was edited last.
                if (isname && isverification && ispassword && isrepassword && iscondition) {
                    bt_register.setEnabled(true);
                } else {
                    bt_register.setEnabled(false);
                }

            }
        });

        useVerification = (EditText) this.findViewById(R.id.register_verification);
        useVerification.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                register_verification_error.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (!TextUtils.isEmpty(useVerification.getText().toString())) {
                    isverification = true;
                } else {
                    isverification = false;
                }

                if (isname && isverification && ispassword && isrepassword && iscondition) {
                    bt_register.setEnabled(true);
                } else {
                    bt_register.setEnabled(false);
                }
            }

        });

        bt_get_verification = (Button) this.findViewById(R.id.sign_icon_send_cn);
        bt_get_verification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A code is only requested for a name that passes StringUtil's mobile-number or
                // email check, and the trimmed value is sent. Once the server has reported the
                // name as taken, isexit stays true and clicks are ignored until the name text
                // changes.
                if (StringUtil.isMobileNO(useName.getText().toString())
                        || StringUtil.isEmail(useName.getText().toString())) {
                    if (isexit) {
                        return;
                    }
                    // The dialog is dismissed in verificationlistener, so each request needs a
                    // verification event to close it.
                    showRoundProcessDialog();
                    mAccountReq.verification(useName.getText().toString().trim());
                } else {
                    register_name_error.setText(getString(R.string.register_name_error));
                    register_name_error.setVisibility(View.VISIBLE);
                }
            }
        });

        usePassword = (EditText) this.findViewById(R.id.register_password);
        // 0x81 is the text input class combined with the password variation, so typed characters
        // are masked.
        usePassword.setInputType(0x81);
        // Password input types switch the field to a monospace face, and resetting it keeps these
        // fields in the same font as the others.
        usePassword.setTypeface(Typeface.DEFAULT);
        usePassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                register_password_error.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(usePassword.getText().toString())) {
                    ispassword = true;
                } else {
                    ispassword = false;
                }

                if (isname && isverification && ispassword && isrepassword && iscondition) {
                    bt_register.setEnabled(true);
                } else {
                    bt_register.setEnabled(false);
                }
            }
        });

        useRepassword = (EditText) this.findViewById(R.id.register_re_password);
        // Same masked input and typeface setup as the first password field.
        useRepassword.setInputType(0x81);
        useRepassword.setTypeface(Typeface.DEFAULT);
        useRepassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                register_re_password_error.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(useRepassword.getText().toString())) {
                    isrepassword = true;
                } else {
                    isrepassword = false;
                }

                if (isname && isverification && ispassword && isrepassword && iscondition) {
                    bt_register.setEnabled(true);
                } else {
                    bt_register.setEnabled(false);
                }
            }
        });

        agree = (ImageView) this.findViewById(R.id.sign_icon_agree);
        agree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Terms start out accepted. Unchecking disables register at once, while rechecking
                // enables it only if the other four flags also hold.
                if (iscondition) {
                    agree.setImageResource(R.drawable.sign_icon_agree_disable);
                    iscondition = false;
                    bt_register.setEnabled(false);
                } else {
                    agree.setImageResource(R.drawable.sign_icon_agree);
                    iscondition = true;

                    if (isname && isverification && ispassword && isrepassword && iscondition) {
                        bt_register.setEnabled(true);
                    } else {
                        bt_register.setEnabled(false);
                    }
                }
            }
        });

        condition = (TextView) this.findViewById(R.id.register_agree_condition);
        // The terms label is a string resource rendered as HTML.
        condition.setText(Html.fromHtml(getResources().getString(R.string.register_agree_condition)));
        condition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String uri = null;

                // Picks one of two terms pages by the application's language check and opens it in
                // whatever app handles ACTION_VIEW for that URI.
                if (DravaFenApplication.INSTANCE.isChinese()) {
                    uri = "http://m.vendor.example/site/terms/1";
                } else {
                    uri = "http://m.vendor.example/site/terms/2";
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(uri);
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        bt_register = (Button) this.findViewById(R.id.bt_register);
        // Starts disabled because the four field flags start false; only the watchers and the
        // terms toggle turn it on.
        bt_register.setEnabled(false);
        bt_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in field order and stop at the first failure, so only that field's
                // error is shown. For example, name "abc" fails the phone/email check before the
                // code is looked at. A valid email with password "abc12" passes the emptiness
                // checks but fails the length rule, since 5 < 6.
                if (isname && isverification && ispassword && isrepassword && iscondition) {
                    if (!(StringUtil.isMobileNO(useName.getText().toString()) || StringUtil.isEmail(useName.getText()
                            .toString()))) {
                        register_name_error.setVisibility(View.VISIBLE);
                        return;
                    }

                    if (TextUtils.isEmpty(useVerification.getText().toString())) {
                        register_verification_error.setVisibility(View.VISIBLE);
                        return;
                    }

                    if (TextUtils.isEmpty(usePassword.getText().toString())) {
                        register_password_error.setVisibility(View.VISIBLE);
                        return;
                    }

                    if (usePassword.getText().length() < 6) {
                        // This overwrites the password error text, so later showings of the same
                        // view keep the length message.
                        register_password_error.setText(R.string.register_password_six_error);
                        register_password_error.setVisibility(View.VISIBLE);
                        return;
                    }

                    if (!usePassword.getText().toString().equals(useRepassword.getText().toString())) {
                        register_re_password_error.setVisibility(View.VISIBLE);
                        return;
                    }

                    showRoundProcessDialog();
                    // DravaFenJson builds the request body from code, name and password, and name
                    // and password are also passed on separately. The result arrives through
                    // registerlistener.
                    mAccountReq.register(
                            DravaFenJson.getRegisterinfo(useVerification.getText().toString(), useName.getText().toString(),
                                    usePassword.getText().toString()), useName.getText().toString(), usePassword
                                    .getText().toString());

                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registering in onStart and unregistering in onStop means tagged results posted while the
        // screen is stopped are not handled by this activity, and those results do not dismiss the
        // progress dialog.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // gone.
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * Receives the outcome of mAccountReq.register posted under the "register" tag. Success moves
     * on to the information screen, "other" is shown as a verification code error, and "fail"
     * shows a centered network toast. Any other value only dismisses the dialog.
     */
    @Subscriber(tag = "register")
    private void registerlistener(AccountTag.AccountCheck result) {
        cancelRoundProcessDialog();
        if (result == AccountTag.AccountCheck.success) {
            ActivityProxy.moveToInfomationActivity(DravaFenRegisterActivity.this);
        } else if (result == AccountTag.AccountCheck.other) {
            register_verification_error.setVisibility(View.VISIBLE);
        } else if (result == AccountTag.AccountCheck.fail) {
            ToastUtil.showCenter(R.string.check_network);
        }
    }

    /**
     * Receives the outcome of mAccountReq.verification. On success a fresh countdown starts.
     * "other" marks the name as existing, restores the plain code button text and shows the
     * taken-name message, while "fail" offers a resend. Both failure paths cancel any running
     * countdown and re-enable the button.
     */
    @Subscriber(tag = "verification")
    private void verificationlistener(AccountTag.AccountCheck result) {
        cancelRoundProcessDialog();
        if (result == AccountTag.AccountCheck.success) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_verification_succ),
                    Toast.LENGTH_LONG).show();
            // With 120000 ms and a 1000 ms interval, the button counts down roughly from 120
            // seconds before onFinish re-enables it.
            time = new TimeCount(120000, 1000); // 构造CountDownTimer对象
            time.start();
        } else if (result == AccountTag.AccountCheck.other) {
            isexit = true;
            if (time != null) {
                time.cancel();
            }
            bt_get_verification.setEnabled(true);
            bt_get_verification.setText(R.string.bt_get_verication);
            register_name_error.setText(R.string.register_name_have);

            register_name_error.setVisibility(View.VISIBLE);
        } else if (result == AccountTag.AccountCheck.fail) {
            if (time != null) {
                time.cancel();
            }
            bt_get_verification.setEnabled(true);
            bt_get_verification.setText(R.string.bt_resend);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_network),
                    Toast.LENGTH_LONG).show();
        }
    }

    private AccountReq mAccountReq;
    
    private EditText useName;
    private EditText useVerification;
    private EditText usePassword;
    private EditText useRepassword;

    private Button bt_register = null;
    private Button bt_get_verification = null;
    private ImageView agree = null;
    private TextView condition = null;

    private TextView register_name_error = null; // 注册页面名字栏提示信息
    private TextView register_verification_error = null; // 注册页面验证码栏提示信息
    private TextView register_password_error = null; // 注册页面密码栏提示信息
    private TextView register_re_password_error = null; // 注册密码重复栏提示信息

    private boolean isname = false; // 名字栏是否有内容
    private boolean isverification = false; // 验证码栏是否有内容
    private boolean ispassword = false; // 密码栏是否有内容
    private boolean isrepassword = false; // 密码重复栏是否有内容
    private boolean iscondition = true; // 是否同意服务条款
    /**
     * Set only by the "other" verification result and cleared by any edit of the name field.
     */
    private boolean isexit = false; // 用户名是否存在
    /**
     * Null until the first successful code request; every use checks for null first.
     */
    private TimeCount time;

    /**
     * Timer that keeps the code button disabled and shows the seconds left, then turns it into a
     * resend button.
     */
    private class TimeCount extends CountDownTimer {
        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            bt_get_verification.setEnabled(true);
            bt_get_verification.setText(R.string.bt_resend);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            bt_get_verification.setEnabled(false);
            // Integer division drops the fraction, so 119500 ms left shows as 119 followed by the
            // seconds suffix string.
            bt_get_verification.setText(millisUntilFinished / 1000 + getResources().getString(R.string.walk_second));
        }
    }

    private View.OnTouchListener scollTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent arg1) {
            // Only the down event is consumed, hiding the keyboard with HIDE_NOT_ALWAYS. Returning
            // true there skips the view's own handling of that down event, while later events of
            // the gesture return false and reach the view.
            if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }
            return false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key dismisses any progress dialog and goes to the start screen via
        // DravaFenStartActivity.showClearTop instead of onBack's animated finish. The method
        // returns false for every key and never calls the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelRoundProcessDialog();
            DravaFenStartActivity.showClearTop(this);
        }
        return false;
    }

}
