/*
 * Reads the sit-alert settings from the account's profile into fields, shows them, and lets each
 * row change one field. The switch and seek bar change their fields directly, while the time,
 * duration and repeat pickers answer later through EventBus tags that the subscriber methods
 * catch. Every change goes through refreshViews, which redraws all rows from the fields and also
 * clamps the duration. Saving copies the fields back into the profile's SitParams, shows the wait
 * state and asks the server to update. The "information" event then closes the wait state and, on
 * success, leaves the page; nothing reaches the profile before save.
 */
package com.dravafen.fragment.set;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProfileForAdult;
import com.dravafen.app.model.SitParams;
import com.dravafen.app.popwindow.NumberPickerPopWindow;
import com.dravafen.app.popwindow.TimePickerPopWindow;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.SpannableResources;
import com.dravafen.app.util.ToastUtil;
import com.dravafen.fragment.CommonTitleFragment;
import com.dravafen.fragment.alarm.AlarmUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The clip's sit-posture alert: on/off, sensitivity, three alert windows, the long-sitting
 * duration and the repeat days, edited here and saved to the profile. Once the server has it, the
 * "newmessage1" listener sends the settings to the clip.
 */
public class DravaFenFunctionSitSettingFragment extends CommonTitleFragment implements View.OnClickListener {

    /**
     * Sensitivity, in degrees, runs SENSITIVITY_RANGE either side of the clip's default; it is
     * shown as the difference from that default.
     */
    private static final int SENSITIVITY_DEFAULT = 20;
    /**
     * With these values the seek bar runs 0 to 20 and the stored sensitivity runs 10 to 30, and
     * progress 10 is the default.
     */
    private static final int SENSITIVITY_RANGE = 10;
    /**
     * The duration picker's entries, in hours; the stored duration is the entry's index.
     */
    private static final String[] DURATIONS = {"0.5", "1.0", "1.5", "2", "2.5"};
    /**
     * A picker starts from these times when its window is unset; they must be "HH:mm", since
     * showWindowPicker splits them on ':'.
     */
    private static final String DEFAULT_START = "09:00";
    private static final String DEFAULT_END = "18:00";

    /**
     * Taken in onAttach; it supplies the account whose SitParams this page edits, and it sends the
     * update.
     */
    private AccountReq mAccountReq;

    private ImageView imgv_sit_switch;
    private TextView tv_sensitivity;
    /**
     * One row per alert window; row i shows mStarts[i] and mEnds[i].
     */
    private TextView[] tv_windows = new TextView[3];
    private TextView tv_duration;
    private TextView tv_repeat;

    /**
     * 1 means on; any other value shows as off, and a tap turns it into 1.
     */
    private int mOn;
    private int mSensitivity = SENSITIVITY_DEFAULT;
    /**
     * Times are "HH:mm", and null means unset; a window shows as set only when both its start and
     * its end are non-null.
     */
    private String[] mStarts = new String[3];
    private String[] mEnds = new String[3];
    /**
     * Index into DURATIONS; refreshViews clamps it into range, so a save writes a valid index.
     */
    private int mDuration;
    /**
     * Passed as it is to the repeat page and formatted for display by AlarmUtil.getRepeat.
     */
    private int mRepeat;
    /**
     * The window the time picker is editing.
     */
    private int mWindow;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAccountReq = RequestManager.getInstance().getmAccountReq();
        // Kept registered while the repeat page is on top, so its mask still arrives.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Paired with the register in onAttach; after this no picker or server answer reaches the
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Walks account, adult profile, SitParams and returns null if any link is missing, so that
     * loading keeps the defaults and saving does nothing.
     */
    private SitParams getSitParams() {
        Account account = mAccountReq.getAccount();
        ProfileForAdult profile = account == null ? null : account.getmProfileForAdult();
        return profile == null ? null : profile.getmSitParams();
    }

    @Override
    protected View getMainTitle(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_setting_function_sit_title_layout, null);
        view.findViewById(R.id.arrow_left).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.dravafen_friend)).setText(R.string.function_sit_alert_title);
        view.findViewById(R.id.save).setOnClickListener(this);
        return view;
    }

    @Override
    protected View getFragmentlistView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_function_sit_setting, null);
        imgv_sit_switch = (ImageView) view.findViewById(R.id.imgv_sit_switch);
        imgv_sit_switch.setOnClickListener(this);
        tv_sensitivity = (TextView) view.findViewById(R.id.tv_sensitivity);
        SeekBar seekbar = (SeekBar) view.findViewById(R.id.seekbar_sensitivity);
        tv_windows[0] = (TextView) view.findViewById(R.id.tv_window0);
        tv_windows[1] = (TextView) view.findViewById(R.id.tv_window1);
        tv_windows[2] = (TextView) view.findViewById(R.id.tv_window2);
        view.findViewById(R.id.ll_window0).setOnClickListener(this);
        view.findViewById(R.id.ll_window1).setOnClickListener(this);
        view.findViewById(R.id.ll_window2).setOnClickListener(this);
        tv_duration = (TextView) view.findViewById(R.id.tv_duration);
        view.findViewById(R.id.ll_duration).setOnClickListener(this);
        tv_repeat = (TextView) view.findViewById(R.id.tv_repeat);
        view.findViewById(R.id.ll_repeat).setOnClickListener(this);

        // With no params the fields keep their defaults: off, default sensitivity, all windows
        // unset, duration index 0 and repeat 0.
        SitParams params = getSitParams();
        if (params != null) {
            mOn = params.getIs_on_posture_alert();
            // Sensitivity is stored as text; an unparsable value falls back to the default.
            try {
                mSensitivity = Integer.parseInt(params.getSensitivity());
            } catch (NumberFormatException e) {
                mSensitivity = SENSITIVITY_DEFAULT;
            }
            mStarts[0] = params.getBad_posture_alert_start_time();
            mEnds[0] = params.getBad_posture_alert_end_time();
            mStarts[1] = params.getBad_posture_alert_start_time_1();
            mEnds[1] = params.getBad_posture_alert_end_time_1();
            mStarts[2] = params.getBad_posture_alert_start_time_2();
            mEnds[2] = params.getBad_posture_alert_end_time_2();
            mDuration = params.getBad_posture_alert_duration();
            mRepeat = params.getBad_posture_alert_repeat();
        }
        // Clamps the loaded value into the bar's range and writes it back, so a save stays within
        // 10 to 30. Example: "35" gives offset min(10, 15) = 10, sensitivity 30 and progress 20;
        // "abc" gives 20, offset 0 and progress 10.
        int offset = Math.max(-SENSITIVITY_RANGE, Math.min(SENSITIVITY_RANGE, mSensitivity - SENSITIVITY_DEFAULT));
        mSensitivity = SENSITIVITY_DEFAULT + offset;
        seekbar.setMax(2 * SENSITIVITY_RANGE);
        seekbar.setProgress(offset + SENSITIVITY_RANGE);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress back, so 0 gives 10 and 20 gives 30; the listener is attached
                // after setProgress, so the initial progress does not fire it.
                mSensitivity = SENSITIVITY_DEFAULT + progress - SENSITIVITY_RANGE;
                refreshViews();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Draws the loaded values once; every later change calls refreshViews again.
        refreshViews();
        return view;
    }

    private void refreshViews() {
        imgv_sit_switch.setImageResource(mOn == 1 ? R.drawable.me_realtime_alarm_on_2 : R.drawable.me_realtime_alarm_off);
        tv_sensitivity.setText(SpannableResources.longProgressWarnshowinfo(mSensitivity - SENSITIVITY_DEFAULT,
                getResources().getColor(R.color.sense_sit)));
        for (int i = 0; i < tv_windows.length; i++) {
            if (mStarts[i] == null || mEnds[i] == null) {
                tv_windows[i].setText(R.string.sit_alert_window_none);
            } else {
                // The "～" here is the same separator that listenWindow splits on.
                tv_windows[i].setText(mStarts[i] + "～" + mEnds[i]);
            }
        }
        // Clamps before indexing, so a stored 7 shows "2.5" and a negative value shows "0.5"; the
        // clamped value replaces the field and is what a save writes.
        mDuration = Math.max(0, Math.min(DURATIONS.length - 1, mDuration));
        tv_duration.setText(DURATIONS[mDuration] + " " + getString(R.string.sit_show));
        tv_repeat.setText(AlarmUtil.getRepeat(mRepeat, R.string.alarm_repeat_desc1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_left:
                ((DravaFenCommonTabActivity) getActivity()).onBackPressed();
                break;
            case R.id.save:
                onClickSave();
                break;
            case R.id.imgv_sit_switch:
                mOn = mOn == 1 ? 0 : 1;
                refreshViews();
                break;
            case R.id.ll_window0:
                showWindowPicker(0);
                break;
            case R.id.ll_window1:
                showWindowPicker(1);
                break;
            case R.id.ll_window2:
                showWindowPicker(2);
                break;
            case R.id.ll_duration:
                // Opens on the current index with bounds 0 and 4; the chosen index comes back
                // through listenDuration.
                new NumberPickerPopWindow(getActivity(), mDuration, 0, DURATIONS.length - 1,
                        SitParams.EVENT_TAG_DURATION).showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.ll_repeat:
                DravaFenRepeatFragment repeatFragment = new DravaFenRepeatFragment();
                Bundle bundle = new Bundle();
                // The current value goes in under the repeat fragment's class name; the edited
                // value returns on EVENT_TAG_REPEAT to listenRepeat.
                bundle.putInt(DravaFenRepeatFragment.class.getName(), mRepeat);
                repeatFragment.setArguments(bundle);
                ((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(repeatFragment,
                        "DravaFenRepeatFragment", true);
                break;
        }
    }

    /**
     * The picker keeps the start before the end; its "HH:mm～HH:mm" comes back on the start tag.
     */
    private void showWindowPicker(int window) {
        // Recorded first so that listenWindow knows which window the answer belongs to.
        mWindow = window;
        // An unset window opens at 09:00 to 18:00; "08:30" splits into "08" and "30", giving hour
        // 8 and minute 30.
        String[] start = (mStarts[window] == null ? DEFAULT_START : mStarts[window]).split(":");
        String[] end = (mEnds[window] == null ? DEFAULT_END : mEnds[window]).split(":");
        int startHour = Integer.parseInt(start[0]);
        int startMinute = Integer.parseInt(start[1]);
        int endHour = Integer.parseInt(end[0]);
        int endMinute = Integer.parseInt(end[1]);
        TimePickerPopWindow pop = new TimePickerPopWindow(getActivity(), startHour, startMinute,
                SitParams.EVENT_TAG_START_TIME, endHour, endMinute);
        pop.setRangeTimeStart(endHour, endMinute);
        pop.setRangeTimeEnd(startHour, startMinute);
        pop.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    @Subscriber(tag = SitParams.EVENT_TAG_START_TIME)
    private void listenWindow(String window) {
        // The reply is "HH:mm～HH:mm"; for example "08:00～12:00" sets the current window to start
        // 08:00 and end 12:00.
        String[] times = window.split("～");
        mStarts[mWindow] = times[0];
        mEnds[mWindow] = times[1];
        refreshViews();
    }

    @Subscriber(tag = SitParams.EVENT_TAG_DURATION)
    private void listenDuration(Integer index) {
        // Not clamped here; refreshViews clamps it into the range of DURATIONS.
        mDuration = index;
        refreshViews();
    }

    @Subscriber(tag = SitParams.EVENT_TAG_REPEAT)
    private void listenRepeat(Integer repeat) {
        // The repeat page's value replaces the old one whole.
        mRepeat = repeat;
        refreshViews();
    }

    private void onClickSave() {
        // Without params nothing is saved and no wait state is shown, so the page just stays open.
        SitParams params = getSitParams();
        if (params == null) {
            return;
        }
        params.setIs_on_posture_alert(mOn);
        // Stored back as text, matching how it was parsed on load.
        params.setSensitivity(String.valueOf(mSensitivity));
        // Unset windows are written as null.
        params.setBad_posture_alert_start_time(mStarts[0]);
        params.setBad_posture_alert_end_time(mEnds[0]);
        params.setBad_posture_alert_start_time_1(mStarts[1]);
        params.setBad_posture_alert_end_time_1(mEnds[1]);
        params.setBad_posture_alert_start_time_2(mStarts[2]);
        params.setBad_posture_alert_end_time_2(mEnds[2]);
        params.setBad_posture_alert_duration(mDuration);
        params.setBad_posture_alert_repeat(mRepeat);
        // The wait state goes up before the request, and informationListener takes it down on any
        // answer.
        EventBus.getDefault().post(AccountTag.WaitType.waitting, "wait");
        mAccountReq.updateProfile(params.getMap());
    }

    /**
     * Every answer cancels the wait; success also refreshes the settings list, posts the new state
     * and closes this page, while any value other than success or fail does nothing more.
     */
    @Subscriber(tag = "information")
    private void informationListener(AccountTag.AccountCheck check) {
        EventBus.getDefault().post(AccountTag.WaitType.cancel_waitting, "wait");
        if (check == AccountTag.AccountCheck.success) {
            DravaFenCommonTabActivity activity = (DravaFenCommonTabActivity) getActivity();
            // Looks up the settings list under the tag the activity gives for "functionFragment";
            // if it is absent, only the refresh is skipped.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(activity.getTag("functionFragment"));
            if (fragment != null) {
                ((DravaFenFunctionSettingFragment) fragment).refreshAdapter();
            }
            // The settings list shows the switch; the main page sends the settings to the clip.
            EventBus.getDefault().post(String.valueOf(mOn), "TAG");
            EventBus.getDefault().post(AccountTag.NEWMESSAGE1, AccountTag.NEWMESSAGE1);
            activity.onBackPressed();
        } else if (check == AccountTag.AccountCheck.fail) {
            // On fail the page stays open with the edited values, so the save can be tried again.
            ToastUtil.showCenter(R.string.check_network);
        }
    }
}
