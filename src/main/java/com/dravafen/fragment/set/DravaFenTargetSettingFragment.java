/*
 * Lets the user pick a daily step target on a wheel and saves it through the account server. The
 * wheel lists 46 values from 5000 to 50000 and starts at the stored target. The OK button is
 * enabled only while the selection differs from that starting index. Pressing it shows a wait
 * indicator and sends an update request. The reply arrives as an event bus post that this fragment
 * receives only while resumed; on success the new target is stored locally, the function settings
 * list is refreshed, a paired BLE proxy starts its data task and the fragment closes.
 */
package com.dravafen.fragment.set;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.util.ToastUtil;
import com.dravafen.fragment.CommonTitleFragment;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DravaFenTargetSettingFragment extends CommonTitleFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private Button popup_errormode_ok = null;
    private ImageView arrow_left = null;

    /**
     * Wheel whose item index i stands for a target of 5000 + 1000 * i steps.
     */
    private AbstractWheel day = null;

    /**
     * Index currently selected on the wheel; it is turned back into steps both when sending the
     * request and when storing the confirmed result.
     */
    private int newdata = 0;

    /**
     * Index of the target loaded when the view was built; it is the baseline that decides whether
     * OK is enabled and whether a click sends anything.
     */
    private int mWeelIndex;

    private AccountReq mAccountReq = RequestManager.getInstance().getmAccountReq();

    @Override
    protected View getFragmentlistView(LayoutInflater inflater, Bundle bundle) {
        View layout = inflater.inflate(R.layout.dravafen_setting_target_fragment_layout, null);

        // Step targets from 5000 to 50000 in steps of 1000
        String[] weeks = new String[46];
        for (int i = 0; i < weeks.length; i++) {
            weeks[i] = String.valueOf(5000 + 1000 * i);
        }

        DataManager dataManager = DataManager.getInstance();
        int target = (int) dataManager.getTarget(dataManager.getUsername(), ProductType.mCurreentProductType);

        // Maps a stored target to its wheel index with integer division, so values between steps
        // round down: 12500 gives (12500 - 5000) / 1000 = 7, the "12000" item. Targets under 5000
        // give zero or less, e.g. 3000 gives -2, which is clamped to the first item.
        mWeelIndex = (target - 5000) / 1000;
        if (mWeelIndex < 0) {
            mWeelIndex = 0;
        }

        // Starts the selection at the stored value so nothing counts as changed until the user
        // scrolls.
        newdata = mWeelIndex;
        day = (AbstractWheel) layout.findViewById(R.id.day);

        ArrayWheelAdapter<String> adapter1 = new ArrayWheelAdapter<String>(
                DravaFenApplication.INSTANCE, weeks);
        adapter1.setTextSize(30);
        day.setViewAdapter(adapter1);

        // Positioned before the changing listener is attached, so this initial move cannot reach
        // the listener, which uses the button that is only looked up further down.
        day.setCurrentItem(mWeelIndex);

        day.setVisibleItems(5);

        day.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                newdata = newValue;

                // Scrolling back to the original value disables OK again.
                if (newdata != mWeelIndex) {
                    popup_errormode_ok.setEnabled(true);
                } else {
                    popup_errormode_ok.setEnabled(false);
                }

            }
        });

        popup_errormode_ok = (Button) layout.findViewById(R.id.popup_errormode_ok);
        popup_errormode_ok.setEnabled(false);
        popup_errormode_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Repeats the enabled-state check so an unchanged target never sends a request.
                if (newdata != mWeelIndex) {
                    // Shows a wait indicator; updateTargetListener cancels it when the reply event
                    // arrives.
                    EventBus.getDefault().post(AccountTag.WaitType.waitting, "wait");

                    DataManager dataManager = DataManager.getInstance();
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("goal_name", "跑步");
                    // Sends the id of the stored goal record so the server updates that record.
                    parameters.put("user_exercise_goal_id", String.valueOf(dataManager.getTargetid(dataManager.getUsername(), ProductType.mCurreentProductType)));
                    parameters.put("goal_freq", "day");
                    // Converts the wheel index back to steps, e.g. index 7 sends "12000".
                    parameters.put("goal_value", String.valueOf(5000 + 1000 * newdata));
                    mAccountReq.updatetarget(parameters);
                }

            }
        });

        return layout;
    }

    @Override
    protected View getMainTitle(LayoutInflater inflater) {
        View layout = inflater.inflate(R.layout.fragment_setting_target_title_layout, null);

        arrow_left = (ImageView) layout.findViewById(R.id.arrow_left);
        arrow_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((DravaFenCommonTabActivity) getActivity()).onBackPressed();

            }
        });

        return layout;
    }

    /**
     * Receives the outcome of updatetarget; it is delivered only while the fragment is registered,
     * between onResume and onPause.
     */
    @Subscriber(tag = "uodatetarget")
    private void updateTargetListener(AccountTag.AccountCheck param) {

        // Cancels the wait indicator before branching, so it is dismissed for every outcome.
        EventBus.getDefault().post(AccountTag.WaitType.cancel_waitting, "wait");

        if (param == AccountTag.AccountCheck.success) {

            DataManager dataManager = DataManager.getInstance();
            // Stores the value computed from the current wheel index, not a value taken from the
            // reply.
            dataManager.updateTarget(dataManager.getUsername(), 5000 + 1000 * newdata, ProductType.mCurreentProductType);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Refreshes the function settings list, if that fragment still exists, so it shows the
            // new target.
            Fragment funcFragment = fragmentManager.findFragmentByTag(((DravaFenCommonTabActivity) getActivity()).getTag("functionFragment"));
            if (funcFragment != null) {
                DravaFenFunctionSettingFragment fragment = (DravaFenFunctionSettingFragment) funcFragment;
                fragment.refreshAdapter();
            }

            BleProxy bleProxy = BleProxy.getInstance();

            EventBus.getDefault().post("222", "TAG");

            // The BLE data task is started only when a device is paired.
            if (bleProxy.isPaired()) {
                bleProxy.startLeaningdata();
            }

            ((DravaFenCommonTabActivity) getActivity()).onBackPressed();

        } else if (param == AccountTag.AccountCheck.fail) {

            // On failure the fragment stays open with the selection intact, so the user can press
            // OK again.
            ToastUtil.showCenter(R.string.check_network);

        } else if (param == AccountTag.AccountCheck.other) {

        } else {

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

}
