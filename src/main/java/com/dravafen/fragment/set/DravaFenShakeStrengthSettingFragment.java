/*
 * Sets the vibration strength for bad-posture alerts with a seek bar, sending each new level to a
 * paired device as it changes and saving it to the account profile on Save. Progress p maps to
 * level (p+100)/100, so 0–99 is level 1 and 100–199 is level 2, and releasing the thumb snaps it
 * to the nearest hundred. Failed device sends are remembered in mHasFalse and mFalseStrength and
 * retried when a TAG_SHAKE event arrives. Save posts a wait event and calls updateProfile, and the
 * "information" event reports the outcome. The fragment is on the EventBus from onAttach to
 * onDetach.
 */
package com.dravafen.fragment.set;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProfileForAdult;
import com.dravafen.app.model.SitParams;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.ToastUtil;
import com.dravafen.fragment.CommonTitleFragment;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * SenseU震动强度设置
 *
 */
public class DravaFenShakeStrengthSettingFragment extends CommonTitleFragment implements View.OnClickListener {

    /**
     * Tag that listenShake subscribes to; the Integer payload is not read.
     */
    public static final String TAG_SHAKE = "shakeack";

    private BleProxy mBleSendProxy=BleProxy.getInstance();
    private SeekBar seekbar=null;
    private AccountReq mAccountReq;
    private int mPrevious;
    /**
     * mShakeStrength is the current level; mFalseStrength is the level of the last failed send,
     * still pending while mHasFalse is true.
     */
    private int mShakeStrength,mFalseStrength;
    private boolean mHasFalse;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fetched here because both initView and onClickSave read the account through it.
        mAccountReq = RequestManager.getInstance().getmAccountReq();
        // Registers the "information" and TAG_SHAKE subscribers; unregistered in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View getFragmentlistView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shake_strength, null);

        initView(view);
        initlistener();

        return view;
    }

    private void initlistener() {
        seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImp());
    }

    @Override
    protected View getMainTitle(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_setting_function_sit_title_layout, null);
        View arrow_left = view.findViewById(R.id.arrow_left);
        arrow_left.setOnClickListener(this);
        TextView title = (TextView) view.findViewById(R.id.dravafen_friend);
        title.setText(R.string.function_shake_strength_title);
        View save = view.findViewById(R.id.save);
        save.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The back arrow and Save views share this listener and are told apart by id.
        switch (v.getId()) {
            case R.id.arrow_left:
                onClickBack();
                break;
            case R.id.save:
                onClickSave();
                break;
        }
    }

    private void onClickBack() {
        ((DravaFenCommonTabActivity) getActivity()).onBackPressed();
    }

    /**
     * With no account or profile, Save does nothing. If the stored level already equals the
     * current one, it only navigates back without a request. Otherwise it sends the single field
     * bad_posture_alert_level as a string, e.g. level 3 becomes "3", and waits for the
     * "information" event.
     */
    private void onClickSave() {
        Account account = mAccountReq.getAccount();
        ProfileForAdult profile = null;
        if (account != null) {
            profile = account.getmProfileForAdult();
        }
        if (profile != null) {
            SitParams param = profile.getmSitParams();
            if (param != null && param.getbad_posture_alert_level() == mShakeStrength) {
                ((DravaFenCommonTabActivity) getActivity()).onBackPressed();
                return;
            }
            Map<String, String> mTempVarMap = new HashMap<String, String>();
            mTempVarMap.put("bad_posture_alert_level", String.valueOf(mShakeStrength));
            // The wait indicator is shown before the request; informationListener cancels it
            // whatever the outcome.
            EventBus.getDefault().post(AccountTag.WaitType.waitting, "wait");
            mAccountReq.updateProfile(mTempVarMap);
        }
    }

    private void initView(View view) {
        seekbar=(SeekBar)view.findViewById(R.id.seekbar);

        Account account = mAccountReq.getAccount();
        ProfileForAdult profile = null;
        if (account != null) {
            profile = account.getmProfileForAdult();
        }
        if (profile != null) {
            SitParams param = profile.getmSitParams();
            if(param!=null){
                // Converts the stored level to progress with (level-1)*100, e.g. level 3 gives
                // 200, which the progress formula maps back to 3.
                mShakeStrength = param.getbad_posture_alert_level();
                mPrevious=(mShakeStrength-1)*100;
                seekbar.setEnabled(true);
                seekbar.setProgress(mPrevious);
            }
        }
        else {
            // The seek bar is disabled only when there is no profile; a profile without params
            // leaves the bar in its default state and the level at 0.
            seekbar.setEnabled(false);
            seekbar.setProgress(0);
        }
    }

    @Subscriber(tag="information")
    private void informationListener(AccountTag.AccountCheck check) {
        // Cancels the wait first for every outcome. Success refreshes the function settings
        // fragment, calls startLeaningdata if the device is paired, and goes back; fail shows a
        // network toast; other does nothing.
        EventBus.getDefault().post(AccountTag.WaitType.cancel_waitting, "wait");
        if (check == AccountTag.AccountCheck.success) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // The fragment is looked up by the tag the activity returns for "functionFragment", so
            // its list shows the newly saved level.
            Fragment fragment = fragmentManager.findFragmentByTag(((DravaFenCommonTabActivity) getActivity())
                    .getTag("functionFragment"));
            if (fragment != null) {
                DravaFenFunctionSettingFragment functionfragment = (DravaFenFunctionSettingFragment) fragment;
                functionfragment.refreshAdapter();
            }
            if (mBleSendProxy.isPaired()){
                mBleSendProxy.startLeaningdata();
            }
            ((DravaFenCommonTabActivity) getActivity()).onBackPressed();
        }
        else if (check == AccountTag.AccountCheck.fail) {
            ToastUtil.showCenter(R.string.check_network);
        }
        else if (check == AccountTag.AccountCheck.other) {
        }
    }

    @Subscriber(tag=TAG_SHAKE)
    private void listenShake(Integer integer) {
        // Retries only while a previous send failed and the device is paired. Success clears the
        // flag; another failure keeps the flag and replaces the pending level with mShakeStrength.
        if(mHasFalse){
            if (mBleSendProxy.isPaired()){
                if(mBleSendProxy.startShakeStrength(mFalseStrength))
                {
                    mHasFalse=false;
                }
                else {
                    mHasFalse=true;
                    mFalseStrength = mShakeStrength;
                }
            }
        }
    }

    private class OnSeekBarChangeListenerImp implements SeekBar.OnSeekBarChangeListener{
        /*****************************
         * 滑动的监听器
         *****************************/
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
            // Acts only when the computed level changes, so dragging within one hundred sends
            // nothing; e.g. 250 and 299 both give level 3.
            if(mShakeStrength != ((seekBar.getProgress()+100)/100)){
                mShakeStrength = ((seekBar.getProgress()+100)/100);
                if(mBleSendProxy.isPaired()) {
                    // A failed send stores its level for the retry in listenShake.
                    if (!mBleSendProxy.startShakeStrength(mShakeStrength)) {
                        mHasFalse=true;
                        mFalseStrength = mShakeStrength;
                    }
                    else mHasFalse=false;
                }
                mPrevious = seekBar.getProgress()+100;
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        /****************************
         * 手势离开seekbar后的监听器
         ****************************/
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Snaps to the nearest multiple of 100: 149 gives 199/100*100 = 100, and 150 gives
            // 200. Snapping can raise the level, e.g. 150 is level 2 but 200 is level 3, and
            // SeekBar then calls onProgressChanged, which sends the new level.
            seekBar.setProgress((seekBar.getProgress()+50)/100 * 100);
        }
    }
}
