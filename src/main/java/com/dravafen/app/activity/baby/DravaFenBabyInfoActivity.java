/*
 * Collects a baby's profile (name, sex, birthday, height, weight and diaper size) and submits it
 * through the shared AccountReq. Each read-only field opens its own inflated wheel-picker view
 * through AbDialogUtil; that picker's OK button writes the chosen value back into the field and
 * into a member variable. The flags isname and isbrith gate the next button, which sends the
 * values together with defaults for any height or weight never picked. The reply arrives as an
 * EventBus event tagged "information", so the activity is registered only between onStart and
 * onStop.
 */
package com.dravafen.app.activity.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.view.wheel.AbNumericWheelAdapter;
import com.ab.view.wheel.AbStringWheelAdapter;
import com.ab.view.wheel.AbWheelUtil;
import com.ab.view.wheel.AbWheelView;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.DravaFenJson;
import com.dravafen.app.proxy.ActivityProxy;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.ToastUtil;
import com.zaldeto.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 宝宝资料
 */
public class DravaFenBabyInfoActivity extends AbActivity {

    private View brithView = null;
    private View heightView = null;
    private View weightView = null;
    private View diapersView = null;
    private ScrollView scrollview = null;
    private EditText edit_name = null;
    private EditText edit_brith = null;
    private EditText edit_height = null;
    private EditText edit_weight = null;
    /**
     * Starts as "m" and is set to "m" or "f" only by the two sex icons, so a user who never taps
     * either submits "m".
     */
    private String sex = "m";
    /**
     * Stays 0 until the height picker is confirmed; submission reads it only when isheight is true
     * and otherwise sends 45.
     */
    private int height = 0;
    /**
     * Stays 0 until the weight picker is confirmed; submission reads it only when isweight is true
     * and otherwise sends 3.
     */
    private int weight = 0;
    private ImageView msex = null;
    private ImageView fsex = null;
    private Button next = null;
    private TextView info_error = null;
    /**
     * These four flags record which inputs have a value: the name flag follows the text, and each
     * of the other three turns true on its picker's OK and is never reset here.
     */
    private boolean isname = false;
    private boolean isbrith = false;
    private boolean isheight = false;
    private boolean isweight = false;
    private AccountReq mAccountReq;
    /**
     * Holds the birthday text passed to the server; it stays null until the birthday picker's OK
     * button runs, and the next button stays disabled until then.
     */
    private String mBirthday;
    /**
     * Replaced by a new dialog on each submit; it stays null until the first submit, which is why
     * cancelRoundProcessDialog checks it.
     */
    private Dialog mDialog;
    private EditText edit_diapers_size;
    /**
     * Sent as the diaper size; it stays "M" unless the diaper picker's OK button overwrites it
     * with the selected array entry.
     */
    private String mDiapers_size = "M";
    /**
     * Static, so it is shared by every instance and outlives any one of them; onCreate and onStart
     * close the screen at once while it is false.
     */
    static boolean isHistory = true;
    /**
     * Label text that the diaper picker puts in front of the chosen size.
     */
    private String mDiapers;

    /**
     * Sets the static flag to true before launching, so the new instance passes the checks in
     * onCreate and onStart, then plays the slide-in transition.
     */
    public static void showHistory(Activity activity) {
        isHistory = true;
        Intent intent = new Intent();
        intent.setClass(activity, DravaFenBabyInfoActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * @see AbActivity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the flag is false, the activity finishes before a layout is set, so init and every
        // field lookup are skipped.
        if (!isHistory) {
            finish();
            return;
        }
        setContentView(R.layout.activity_info_baby);
        // Submissions go through this shared request object; their result comes back only through
        // informationListener.
        mAccountReq = RequestManager.getInstance().getmAccountReq();
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration has to happen here rather than in onCreate, because onStop unregisters on
        // every stop and a restarted activity must subscribe again.
        if (!isHistory) {
            finish();
            return;
        }
        // Registers so that informationListener gets the "information" event posted after a
        // profile update.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void init() {

        scrollview = (ScrollView) this.findViewById(R.id.scrollview);
        // Scroll-area touches close the pickers and the keyboard; see scollTouchListener.
        scrollview.setOnTouchListener(scollTouchListener);

        info_error = (TextView) this.findViewById(R.id.info_error);
        //输入姓名
        edit_name = (EditText) this.findViewById(R.id.username);
        edit_name.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus closes picker dialogs so they do not cover the keyboard. Losing
                // focus hides the keyboard that typing the name opened.
                if (hasFocus) {
                    AbDialogUtil.removeDialog(edit_brith.getContext());
                    AbDialogUtil.removeDialog(heightView.getContext());
                    AbDialogUtil.removeDialog(weightView.getContext());
                } else {
                    InputMethodManager imm = (InputMethodManager) DravaFenBabyInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit_name.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        });
        edit_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the error shown after a rejected name or an "other" server reply.
                info_error.setVisibility(View.INVISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Recomputes the name flag on every change, so clearing the field disables next
                // again even after a birthday was chosen.
                if (!TextUtils.isEmpty(edit_name.getText().toString())) {                //监听到有值则为true
                    isname = true;
                } else {
                    isname = false;
                }
                if (isname && isbrith) {                            //当有出生滚轮参数值和昵称输入框里有值时，next按钮才会被启用
                    next.setEnabled(true);
                } else {
                    next.setEnabled(false);
                }

            }
        });

        //退出当前界面
        findViewById(R.id.arrow_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the loading dialog, if one was shown, before leaving, so it does not
                // outlive the activity's window.
                cancelRoundProcessDialog();
                finish();
            }
        });

        //引用滚轮内容文件
        brithView = mInflater.inflate(R.layout.choose_three, null);
        heightView = mInflater.inflate(R.layout.choose_two, null);
        weightView = mInflater.inflate(R.layout.choose_two, null);
        diapersView = mInflater.inflate(R.layout.choose_one, null);

        //生日输入框
        edit_brith = (EditText) this.findViewById(R.id.birthday);
        // TYPE_NULL keeps the soft keyboard from opening on these four fields; their values come
        // only from the pickers.
        edit_brith.setInputType(InputType.TYPE_NULL);   //关闭软键盘
        //身高输入框
        edit_height = (EditText) this.findViewById(R.id.height);
        edit_height.setInputType(InputType.TYPE_NULL);
        //体重输入框
        edit_weight = (EditText) this.findViewById(R.id.weight);
        edit_weight.setInputType(InputType.TYPE_NULL);
        //尿布码数
        edit_diapers_size = (EditText) this.findViewById(R.id.edit_diapers_size);
        edit_diapers_size.setInputType(InputType.TYPE_NULL);

        // Each picker field has both a focus listener and a click listener. In touch mode, the
        // first tap on an EditText only gives it focus and fires no click, and later taps while it
        // is focused fire only click, so both paths must open the picker.
        edit_brith.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focus may come from the name field, whose keyboard would otherwise stay over
                    // the picker.
                    hideKeyboard();
                    if (heightView.getVisibility() == View.VISIBLE)
                        AbDialogUtil.removeDialog(heightView.getContext());
                    if (weightView.getVisibility() == View.VISIBLE)
                        AbDialogUtil.removeDialog(weightView.getContext());
                    if (diapersView.getVisibility() == View.VISIBLE)
                        AbDialogUtil.removeDialog(diapersView.getContext());
                    // A view with a parent is already in a shown dialog; adding it again would
                    // throw, because a View can have only one parent.
                    if (brithView.getParent() == null) {
                        AbDialogUtil.showFragment(brithView);
                    }

                }
            }
        });
        edit_brith.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (heightView.getVisibility() == View.VISIBLE)
                    AbDialogUtil.removeDialog(heightView.getContext());
                if (weightView.getVisibility() == View.VISIBLE)
                    AbDialogUtil.removeDialog(weightView.getContext());
                if (diapersView.getVisibility() == View.VISIBLE)
                    AbDialogUtil.removeDialog(diapersView.getContext());
                if (brithView.getParent() == null) {
                    AbDialogUtil.showFragment(brithView);
                }
            }
        });

        edit_height.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The visibility checks close any other open picker first, so at most one
                    // picker dialog is shown at a time.
                    if (edit_brith.getVisibility() == View.VISIBLE)
                        AbDialogUtil.removeDialog(edit_brith.getContext());
                    if (weightView.getVisibility() == View.VISIBLE)
                        AbDialogUtil.removeDialog(weightView.getContext());
                    if (diapersView.getVisibility() == View.VISIBLE)
                        AbDialogUtil.removeDialog(diapersView.getContext());
                    if (heightView.getParent() == null) {
                        AbDialogUtil.showFragment(heightView);
                    }
                }
            }
        });
        edit_height.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edit_brith.getVisibility() == View.VISIBLE)
                    AbDialogUtil.removeDialog(edit_brith.getContext());
                if (weightView.getVisibility() == View.VISIBLE)
                    AbDialogUtil.removeDialog(weightView.getContext());
                if (diapersView.getVisibility() == View.VISIBLE)
                    AbDialogUtil.removeDialog(diapersView.getContext());
                if (heightView.getParent() == null) {
                    AbDialogUtil.showFragment(heightView);
                }
            }
        });

        edit_weight.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (edit_brith.getVisibility() == View.VISIBLE)
                        AbDialogUtil.removeDialog(edit_brith.getContext());
                    if (heightView.getVisibility() == View.VISIBLE)
                        AbDialogUtil.removeDialog(heightView.getContext());
                    if (diapersView.getVisibility() == View.VISIBLE)
                        AbDialogUtil.removeDialog(diapersView.getContext());
                    if (weightView.getParent() == null) {
                        AbDialogUtil.showFragment(weightView);
                    }
                }
            }
        });
        edit_weight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edit_brith.getVisibility() == View.VISIBLE)
                    AbDialogUtil.removeDialog(edit_brith.getContext());
                if (heightView.getVisibility() == View.VISIBLE)
                    AbDialogUtil.removeDialog(heightView.getContext());
                if (diapersView.getVisibility() == View.VISIBLE)
                    AbDialogUtil.removeDialog(diapersView.getContext());
                if (weightView.getParent() == null) {
                    AbDialogUtil.showFragment(weightView);
                }
            }
        });

        edit_diapers_size.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (edit_brith.getVisibility() == View.VISIBLE)
                        AbDialogUtil.removeDialog(edit_brith.getContext());
                    if (heightView.getVisibility() == View.VISIBLE)
                        AbDialogUtil.removeDialog(heightView.getContext());
                    if (weightView.getVisibility() == View.VISIBLE)
                        AbDialogUtil.removeDialog(weightView.getContext());
                    if (diapersView.getParent() == null) {
                        AbDialogUtil.showFragment(diapersView);
                    }
                }
            }
        });
        edit_diapers_size.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edit_brith.getVisibility() == View.VISIBLE)
                    AbDialogUtil.removeDialog(edit_brith.getContext());
                if (heightView.getVisibility() == View.VISIBLE)
                    AbDialogUtil.removeDialog(heightView.getContext());
                if (weightView.getVisibility() == View.VISIBLE)
                    AbDialogUtil.removeDialog(weightView.getContext());
                if (diapersView.getParent() == null) {
                    AbDialogUtil.showFragment(diapersView);
                }
            }
        });

        // The pickers must be set up before any field can be touched, because their OK listeners
        // are what write the values and flags.
        initWheelBrith(brithView, edit_brith);
        initWheelHeight(heightView);
        initWheelWeight(weightView);
        initWheeldiapers(diapersView);
        //性别选择（男）
        msex = (ImageView) this.findViewById(R.id.sign_icon_male_selected);
        msex.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swaps the two icons' images so only the tapped sex looks selected, then
                // re-evaluates the same name-and-birthday gate used elsewhere.
                fsex.setImageResource(R.drawable.ic_girl_unselected);
                msex.setImageResource(R.drawable.ic_boy_selected);
                sex = "m";
                if (isname && isbrith) {                         //当有出生滚轮参数值和昵称输入框里有值时，next按钮才会被启用
                    next.setEnabled(true);
                } else {

                    next.setEnabled(false);
                }

            }
        });
        //性别选择（女）
        fsex = (ImageView) this.findViewById(R.id.sign_icon_female_selected);
        fsex.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                fsex.setImageResource(R.drawable.ic_girl_selected);
                msex.setImageResource(R.drawable.ic_boy_unselected);
                sex = "f";
                if (isname && isbrith) {                             //当有出生滚轮参数值和昵称输入框里有值时，next按钮才会被启用
                    next.setEnabled(true);
                } else {
                    next.setEnabled(false);
                }

            }
        });
        //宝宝信息提交
        next = (Button) this.findViewById(R.id.sign_icon_next_cn);
        // Disabled at start because neither the name nor the birthday has a value yet.
        next.setEnabled(false);						//默认为禁用
        next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name is checked with StringUtil.isRegular only at submit; if it fails, the
                // error text is shown and no request is sent.
                if (!StringUtil.isRegular(edit_name.getText().toString())) {
                    info_error.setVisibility(View.VISIBLE);

                } else {
                    {
                        // Repeats the gate the enabled state already enforces, so the loading
                        // dialog and the request are started only with both a name and a birthday.
                        if (isname && isbrith) {							//下一步按钮已启用，才显示加载动画
                            showRoundProcessDialog();
                            // An unpicked weight is sent as 3 and an unpicked height as 45. For
                            // example, a user who picks only a birthday submits weight 3, height
                            // 45 and diaper size "M".
                            mAccountReq.updatebabyProfile(DravaFenJson.getInfoBabyMap(edit_name.getText().toString(), sex, mBirthday, isweight ? weight : 3, isheight ? height : 45, mDiapers_size));

                        }
                    }

                }
            }
        });
    }

    //显示加载动画
    private void showRoundProcessDialog() {
        // The content view is set after show, because an AlertDialog installs its own layout when
        // it is first shown, and that would replace a view set earlier.
        mDialog = new AlertDialog.Builder(DravaFenBabyInfoActivity.this).create();
        mDialog.show();
        mDialog.setContentView(R.layout.loading_process_dialog_color);

    }

    //关闭加载动画
    private void cancelRoundProcessDialog() {
        // Cancelling is skipped when no submit has created a dialog yet.
        if (mDialog != null) {
            mDialog.cancel();
        }
    }

    /**
     * @see AbActivity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * @see AbActivity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    //时间滚轮资源初始化
    private void initWheelBrith(View layout, final TextView date) {
        final AbWheelView mWheelViewY = (AbWheelView) layout.findViewById(R.id.wheelView1);
        final AbWheelView mWheelViewM = (AbWheelView) layout.findViewById(R.id.wheelView2);
        final AbWheelView mWheelViewD = (AbWheelView) layout.findViewById(R.id.wheelView3);
        Button okBtn = (Button) layout.findViewById(R.id.okBtn);
        mWheelViewY.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
        mWheelViewM.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
        mWheelViewD.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
        // The date wheels are built around today's year, month and day. Calendar.MONTH starts at
        // 0, hence the +1.
        Calendar c = Calendar.getInstance();
        int curYear = c.get(Calendar.YEAR);
        int curMonth = c.get(Calendar.MONTH) + 1;//通过Calendar算出的月数要+1
        int curDate = c.get(Calendar.DATE);
        // A throwaway TextView and okBtn are handed to the helper. The listener set on okBtn below
        // replaces any click listener the helper put there, since a View keeps only one
        // OnClickListener.
        AbWheelUtil.initWheelDatePicker(null, new TextView(this), mWheelViewY, mWheelViewM, mWheelViewD, okBtn, okBtn, curYear, curMonth, curDate, c.get(Calendar.YEAR) - 2, 2, false);

        //滚轮按钮点击事件
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog that holds this picker before reading the wheels; the wheel
                // views stay readable after removal.
                AbDialogUtil.removeDialog(v.getContext());
                int iCurYearItem = mWheelViewY.getCurrentItem();
                int iCurMonthItem = mWheelViewM.getCurrentItem();
                int iCurDateItem = mWheelViewD.getCurrentItem();
                // Each wheel item is passed through Integer.parseInt, which drops leading zeros: a
                // month item "03" adds just "3" to the string. The joined Y-M-D text is then
                // passed to AbStrUtil.dateTimeFormat, and its result is what is stored and shown.
                String mDate = Integer.parseInt(mWheelViewY.getAdapter().getItem(iCurYearItem)) + "-" + Integer.parseInt(mWheelViewM.getAdapter().getItem(iCurMonthItem)) + "-" +
                        Integer.parseInt(mWheelViewD.getAdapter().getItem(iCurDateItem));
                mBirthday = AbStrUtil.dateTimeFormat(mDate);
                edit_brith.setText(mBirthday);
                // The first confirmed birthday makes the flag true, and nothing in this class sets
                // it back to false.
                isbrith = true;
                if (isname && isbrith) {
                    next.setEnabled(true);
                } else {
                    next.setEnabled(false);
                }

            }
        });

    }

    //身高滚轮资源初始化
    private void initWheelHeight(View layout) {							//身高的滚轮初始化
        final AbWheelView mWheelView1 = (AbWheelView) layout.findViewById(R.id.wheelView1);
        // The wheel offers the whole numbers 45 to 90 and is cyclic, so scrolling past 90 wraps to
        // 45.
        AbNumericWheelAdapter numericWheelAdapter = new AbNumericWheelAdapter(45, 90); //初始化滚轮范围
        mWheelView1.setAdapter(numericWheelAdapter);
        mWheelView1.setCyclic(true);
        mWheelView1.setCurrentItem(66);        //默认显示的初始位置
        mWheelView1.setValueTextSize(35);
        mWheelView1.setLabelTextSize(35);
        mWheelView1.setLabelTextColor(0x80000000);
        mWheelView1.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));

        final AbWheelView mWheelView2 = (AbWheelView) layout.findViewById(R.id.wheelView2);
        List<String> names = new ArrayList<String>();
        // The second wheel holds a single unit label, which is shown after the number in the field
        // and is not sent to the server.
        names.add(DravaFenApplication.INSTANCE.getResources().getString(R.string.limi_value));
        AbStringWheelAdapter timeWeekAdapter = new AbStringWheelAdapter(names);
        mWheelView2.setAdapter(timeWeekAdapter);
        mWheelView2.setCyclic(false);
        mWheelView2.setCurrentItem(1);
        mWheelView2.setValueTextSize(35);
        mWheelView2.setLabelTextSize(35);
        mWheelView2.setLabelTextColor(0x80000000);
        mWheelView2.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));

        //滚轮按钮点击事件
        Button okBtn = (Button) layout.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AbDialogUtil.removeDialog(v.getContext());

                // The field shows the number and the unit separated by a space, while the height
                // field stores only the parsed number.
                String heightUnit = mWheelView1.getAdapter().getItem(mWheelView1.getCurrentItem())
                        + " "
                        + mWheelView2.getAdapter().getItem(
                        mWheelView2.getCurrentItem());
                edit_height.setText(heightUnit);
                // Parses the selected numeric item, so height always falls within the adapter's
                // 45–90 range once confirmed.
                height = Integer.parseInt(mWheelView1.getAdapter().getItem(mWheelView1.getCurrentItem()));
                isheight = true;
                if (isname && isbrith) {
                    next.setEnabled(true);
                } else {
                    next.setEnabled(false);
                }

            }
        });

    }

    //体重滚轮资源初始化
    private void initWheelWeight(View layout) {                         //体重的滚轮初始化
        final AbWheelView mWheelView1 = (AbWheelView) layout.findViewById(R.id.wheelView1);
        // Weight choices are the whole numbers 2 to 15, cyclic like the height wheel.
        AbNumericWheelAdapter numericWheelAdapter = new AbNumericWheelAdapter(2, 15);
        mWheelView1.setAdapter(numericWheelAdapter);
        mWheelView1.setCyclic(true);
        mWheelView1.setCurrentItem(7);
        mWheelView1.setValueTextSize(35);
        mWheelView1.setLabelTextSize(35);
        mWheelView1.setLabelTextColor(0x80000000);
        mWheelView1.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));

        final AbWheelView mWheelView2 = (AbWheelView) layout.findViewById(R.id.wheelView2);
        List<String> names = new ArrayList<String>();
        names.add(DravaFenApplication.INSTANCE.getResources().getString(R.string.kg_value));
        AbStringWheelAdapter timeWeekAdapter = new AbStringWheelAdapter(names);
        mWheelView2.setAdapter(timeWeekAdapter);
        mWheelView2.setCyclic(false);
        mWheelView2.setCurrentItem(1);
        mWheelView2.setValueTextSize(35);
        mWheelView2.setLabelTextSize(35);
        mWheelView2.setLabelTextColor(0x80000000);
        mWheelView2.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));

        //滚轮按钮点击事件
        Button okBtn = (Button) layout.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AbDialogUtil.removeDialog(v.getContext());

                // The displayed text joins the number and the unit label with a space, while the
                // weight field keeps only the integer.
                String weightUnit = mWheelView1.getAdapter().getItem(mWheelView1.getCurrentItem()) + " " + mWheelView2.getAdapter().getItem(mWheelView2.getCurrentItem());
                edit_weight.setText(weightUnit);
                weight = Integer.parseInt(mWheelView1.getAdapter().getItem(mWheelView1.getCurrentItem()));
                isweight = true;
                if (isname && isbrith) {
                    next.setEnabled(true);
                } else {
                    next.setEnabled(false);
                }

            }
        });
    }

    //尿布码数滚轮资源初始化
    private void initWheeldiapers(View layout) {
        // Label text read from resources and put before the chosen size in the field.
        mDiapers = getResources().getString(R.string.info_baby_diapers_size);

        final AbWheelView mWheelView2 = (AbWheelView) layout.findViewById(R.id.wheelView1);
        // The size choices come from a string array resource, and the selected entry is sent as it
        // is.
        String[] sizes = DravaFenApplication.INSTANCE.getResources().getStringArray(R.array.info_baby_diaper_sizes);
        List<String> names = Arrays.asList(sizes);

        AbStringWheelAdapter sizeAdapter = new AbStringWheelAdapter(names);
        mWheelView2.setAdapter(sizeAdapter);
        mWheelView2.setCyclic(false);
        mWheelView2.setCurrentItem(1);
        mWheelView2.setValueTextSize(35);
        mWheelView2.setLabelTextSize(35);
        mWheelView2.setLabelTextColor(0x80000000);
        mWheelView2.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
        //滚轮按钮点击事件
        Button okBtn = (Button) layout.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AbDialogUtil.removeDialog(v.getContext());
                // The selected array entry becomes the value submitted as the diaper size.
                mDiapers_size = mWheelView2.getAdapter().getItem(mWheelView2.getCurrentItem());
                String diaperSize = mDiapers + mDiapers_size;
                edit_diapers_size.setText(diaperSize);
                // Unlike the other pickers, this one enables next only when name, birthday, height
                // and weight all have values.
                if (isname && isbrith && isheight && isweight) {           //当昵称、出生、身高、体重都有值时，next按钮才会被启用
                    next.setEnabled(true);
                } else {
                    next.setEnabled(false);
                }

            }
        });

    }

    /**
     * 宝宝信息提交监听
     */

    @Subscriber(tag = "information")
    private void informationListener(AccountTag.AccountCheck check) {
        // The loading dialog closes whatever the outcome.
        cancelRoundProcessDialog();
        // Success moves on via ActivityProxy.moveToTargetActivity. An "other" reply shows the same
        // error text as a rejected name. A "fail" reply shows a centred network toast. Any other
        // value only closes the dialog.
        if (check == AccountTag.AccountCheck.success) {
            ActivityProxy.moveToTargetActivity(this);
        } else if (check == AccountTag.AccountCheck.other) {
            info_error.setVisibility(View.VISIBLE);

        } else if (check == AccountTag.AccountCheck.fail) {
            ToastUtil.showCenter(R.string.check_network);
        }

    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses whichever view has focus, since the keyboard is tied to its window token; with no
        // focused view, nothing is hidden.
        View localView = getCurrentFocus();
        if (localView != null)
            imm.hideSoftInputFromWindow(localView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 设置滚轴隐藏或点击editText隐藏滚轮
     */
    private OnTouchListener scollTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is handled: it hides the keyboard and closes visible pickers.
            // Returning true consumes that down event, so the ScrollView's own handling skips it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    hideKeyboard();

                    if (brithView.getVisibility() == View.VISIBLE)        //滚轮为可见状态时，隐藏该滚轮
                        AbDialogUtil.removeDialog(brithView.getContext());
                    if (weightView.getVisibility() == View.VISIBLE)
                        AbDialogUtil.removeDialog(weightView.getContext());
                    if (heightView.getVisibility() == View.VISIBLE)
                        AbDialogUtil.removeDialog(heightView.getContext());
                    if (diapersView.getVisibility() == View.VISIBLE)
                        AbDialogUtil.removeDialog(diapersView.getContext());
                    return true;
                // Move events, and every other action, return false, so the ScrollView still
                // handles them.
                case MotionEvent.ACTION_MOVE:
                    break;
            }
            return false;
        }
    };
}
