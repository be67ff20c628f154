/*
 * Lets the user add a new alarm or edit an existing one, chosen by whether the shared
 * AlarmInstance holds a current item. The screen fills a time picker, a name field and a repeat
 * description from that item, or builds a fresh item with the next tag and no repeat. Repeat days
 * are edited in a separate fragment that changes the AlarmInstance mask and calls refreshAlarmDesc
 * when it pauses; save then copies that mask, the picked time and the name into the item. Save and
 * delete write through DataManager, send the account's full alarm list to the device when paired,
 * refresh the alarm list fragment and go back.
 */
package com.dravafen.fragment.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.Account;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.database.AlarmItem;
import com.dravafen.app.util.ToastUtil;
import com.dravafen.fragment.CommonTitleFragment;

import java.lang.reflect.Field;
import java.util.List;

public class DravaFenEditAlarmFragment extends CommonTitleFragment {

    private TextView tv_repeate_desc;
    private TextView tv_save;

    private EditText editText;
    private TimePicker mTimePicker;

    private Button bt_delete;

    /**
     * Device link; its paired state decides whether save is enabled and whether changes are sent
     * to the device.
     */
    private BleProxy mBleSendProxy = BleProxy.getInstance();

    /**
     * Shared with the repeat fragment: it supplies the item being edited, the next tag, the add
     * flag and the pending repeat mask.
     */
    private AlarmInstance mAlarmInstance = AlarmInstance.getAlarmInstance();

    /**
     * The item shown and saved; in add mode it is created here, and save and delete change or
     * remove this same object.
     */
    private AlarmItem mCurAlarmItem;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Pans rather than resizes while the name field has focus; onDetach sets resize back so
        // later screens are not left in pan mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected View getFragmentlistView(LayoutInflater layoutInflater, Bundle savedInstanceState) {
        View customView = layoutInflater.inflate(R.layout.fragment_alarm_edit, null);
        // A touch on the empty background hides the keyboard; returning true on ACTION_DOWN
        // consumes the gesture there.
        customView.setOnTouchListener(scollTouchListener);
        View ll_selector = customView.findViewById(R.id.ll_selector);
        ll_selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickRepeat();
            }
        });
        tv_repeate_desc = (TextView) customView.findViewById(R.id.tv_repeat_desc);
        editText = (EditText) customView.findViewById(R.id.edit_bookmark);
        mTimePicker = (TimePicker) customView.findViewById(R.id.timepicker);
        // Restyles each NumberPicker found in the picker's first child or one level below it. The
        // cast needs that first child to be a LinearLayout.
        LinearLayout llFirst = (LinearLayout) mTimePicker.getChildAt(0);
        int count = llFirst.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = llFirst.getChildAt(i);
            if (child instanceof NumberPicker) {
                setNumberPickerTextColor((NumberPicker) child, getResources());
            } else if (child instanceof LinearLayout) {
                llFirst = (LinearLayout) child;
                int count_l = llFirst.getChildCount();
                for (int j = 0; j < count_l; j++) {
                    View child_l = llFirst.getChildAt(j);
                    if (child_l instanceof NumberPicker) {
                        setNumberPickerTextColor((NumberPicker) child_l, getResources());
                    }
                }
            }
        }
        bt_delete = (Button) customView.findViewById(R.id.bt_delete_alarm);
        // A null item means add mode; otherwise the fields are filled from the stored alarm.
        mCurAlarmItem = mAlarmInstance.getmAlarmItem();
        if (mCurAlarmItem==null) {
            //设置添加模式
            bt_delete.setVisibility(View.GONE);
            mCurAlarmItem=new AlarmItem();
            Account account = RequestManager.getInstance().getmAccountReq().getAccount();
            mCurAlarmItem.setUid(account.getUid());
            //创建一个关联号的大小
            int mNextTag = mAlarmInstance.getmNextTag();
            mCurAlarmItem.setTag(mNextTag);
            // Starts with no repeat days, and the description is set straight to the default
            // resource.
            mCurAlarmItem.setRepeat(0);
            tv_repeate_desc.setText(R.string.alarm_repeat_desc1);
        }else{
            bt_delete.setVisibility(View.VISIBLE);
            bt_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickDelete();
                }
            });
            int repeat = mCurAlarmItem.getRepeat();
            // The stored mask and the default description resource are handed to AlarmUtil to
            // build the text.
            String repeatDesc = AlarmUtil.getRepeat(repeat, R.string.alarm_repeat_desc1);
            tv_repeate_desc.setText(repeatDesc);
            // Hour and minute are set here, before onResume switches the 12/24-hour mode.
            mTimePicker.setCurrentHour(mCurAlarmItem.getHour());
            mTimePicker.setCurrentMinute(mCurAlarmItem.getMinute());
            editText.setText(mCurAlarmItem.getName());
        }
        return customView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume so the picker follows the system 12/24-hour setting if it
        // changed while away.
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    protected View getMainTitle(LayoutInflater layoutInflater) {
        View title = layoutInflater.inflate(R.layout.fragment_alarm_edit_title, null);
        TextView tv_title = (TextView) title.findViewById(R.id.tv_title);
        // The title is chosen by the same null check that selects add mode when the view is built.
        if (mAlarmInstance.getmAlarmItem()==null){
            tv_title.setText(R.string.alarm_title2);
        }else{
            tv_title.setText(R.string.alarm_title1);
        }
        ImageView imgv_return = (ImageView) title.findViewById(R.id.arrow_left);
        imgv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                ((DravaFenCommonTabActivity) getActivity()).onBackPressed();
            }
        });
        tv_save = (TextView) title.findViewById(R.id.tv_save);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSave();
            }
        });
        // Save is enabled only if the device is paired when the title is built; this code does not
        // update it later.
        if (!mBleSendProxy.isPaired()) {
            tv_save.setEnabled(false);
        }else{
            tv_save.setEnabled(true);
        }
        return title;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard and any toast when leaving, including when the repeat fragment is
        // pushed on top.
        hideKeyboard();
        ToastUtil.hideToast();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private View.OnTouchListener scollTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction()==MotionEvent.ACTION_DOWN){
                hideKeyboard();
                return true;
            }else{
                return false;
            }
        }
    };

    /**
     * Called by the repeat fragment as it pauses. It reads the pending mask from AlarmInstance
     * rather than from the item, so the text shows changes that are not yet saved. The view must
     * already exist, since this writes to tv_repeate_desc.
     */
    public void refreshAlarmDesc() {
        String repeatDesc = AlarmUtil.getRepeat(mAlarmInstance.getmRepeat(), R.string.alarm_repeat_desc1);
        tv_repeate_desc.setText(repeatDesc);
    }

    private void onClickSave() {
        // Disabled first so a double tap cannot save twice; it is re-enabled only when a duplicate
        // is reported, since a successful save leaves the screen.
        tv_save.setEnabled(false);
        String sNameString = editText.getText().toString();
        // A blank or whitespace-only name becomes the default label; any other name is stored
        // trimmed.
        if (sNameString == null || sNameString.trim().equalsIgnoreCase("")) {
            sNameString = getResources().getString(R.string.alarm_bookmark_default);
            mCurAlarmItem.setName(sNameString);
        }else{
            mCurAlarmItem.setName(sNameString.trim());
        }
        DataManager mDataManager = DataManager.getInstance();
        // The add flag in AlarmInstance, not the null check used when building the view, picks the
        // branch.
        if (mAlarmInstance.isAdd()){
            //增加模式
            mCurAlarmItem.setHour(mTimePicker.getCurrentHour());
            mCurAlarmItem.setMinute(mTimePicker.getCurrentMinute());
            mCurAlarmItem.setActivate(true);
            // The repeat mask comes from AlarmInstance, where the repeat fragment left it.
            mCurAlarmItem.setRepeat(mAlarmInstance.getmRepeat());
            List<AlarmItem> alarmItems = mDataManager.getAlarmItems(mCurAlarmItem.getUid());
            // List.indexOf compares with AlarmItem.equals, so what counts as a duplicate is
            // defined there; a match shows a prompt and saves nothing.
            if (alarmItems != null && alarmItems.indexOf(mCurAlarmItem) >= 0) {
                ToastUtil.showCenter(R.string.alarm_repeat_promot);
                tv_save.setEnabled(true);
            } else {
                boolean insertBooleanValue = mDataManager.insertAlarmItem(mCurAlarmItem);
                if (insertBooleanValue) {
                    // After inserting, the account's whole list is read back and sent, so the
                    // device receives every alarm, not just the new one.
                    if (mBleSendProxy.isPaired()){
                        List<AlarmItem> alarmItemList = mDataManager.getAlarmItems(mCurAlarmItem.getUid());
                        boolean syncAlarm = mBleSendProxy.syncAlarm(alarmItemList);
                        Log.e("hu","" + syncAlarm);
                    }
                    // The list fragment is refreshed only if it is still registered under its tag;
                    // then this screen is popped.
                    Fragment fragment= getActivity().getSupportFragmentManager().findFragmentByTag(((DravaFenCommonTabActivity)getActivity()).getTag("DravaFenAlarmFragment"));
                    if (fragment!=null){
                        ((DravaFenAlarmFragment)fragment).refreshAdapter();
                    }
                    hideKeyboard();
                    ((DravaFenCommonTabActivity) getActivity()).onBackPressed();
                }
            }

        }else{
            //先判断是否一样
            if (mCurAlarmItem.getHour()==mTimePicker.getCurrentHour()&&mCurAlarmItem.getMinute()==mTimePicker.getCurrentMinute()){
                //可以直接更新
                mCurAlarmItem.setRepeat(mAlarmInstance.getmRepeat());
                // The time is unchanged, so the item is updated in place without a duplicate
                // check; the new name was already applied above.
                mCurAlarmItem.setActivate(true);
                mDataManager.updateAlarmItem(mCurAlarmItem);
                if (mBleSendProxy.isPaired()){
                    List<AlarmItem> alarmItems = mDataManager.getAlarmItems(mCurAlarmItem.getUid());
                    mBleSendProxy.syncAlarm(alarmItems);
                }
                Fragment fragment= getActivity().getSupportFragmentManager().findFragmentByTag(((DravaFenCommonTabActivity)getActivity()).getTag("DravaFenAlarmFragment"));
                if (fragment!=null){
                    ((DravaFenAlarmFragment)fragment).refreshAdapter();
                }
                hideKeyboard();
                ((DravaFenCommonTabActivity) getActivity()).onBackPressed();
            }else{
                //判断时间是否一样
                if (mDataManager.isRepeatAlarmItem(mCurAlarmItem,mTimePicker.getCurrentHour(),mTimePicker.getCurrentMinute())){
                    // The duplicate check uses the picked time before the item is changed, so a
                    // rejected edit leaves the item's hour and minute as they were.
                    ToastUtil.showCenter(R.string.alarm_repeat_promot);
                    tv_save.setEnabled(true);
                }else{
                    // Only after the check passes are the time, mask and active flag copied in and
                    // the item updated.
                    mCurAlarmItem.setHour(mTimePicker.getCurrentHour());
                    mCurAlarmItem.setMinute(mTimePicker.getCurrentMinute());
                    mCurAlarmItem.setRepeat(mAlarmInstance.getmRepeat());
                    mCurAlarmItem.setActivate(true);
                    mDataManager.updateAlarmItem(mCurAlarmItem);
                    if (mBleSendProxy.isPaired()){
                        List<AlarmItem> alarmItems = mDataManager.getAlarmItems(mCurAlarmItem.getUid());
                        mBleSendProxy.syncAlarm(alarmItems);
                    }
                    Fragment fragment= getActivity().getSupportFragmentManager().findFragmentByTag(((DravaFenCommonTabActivity)getActivity()).getTag("DravaFenAlarmFragment"));
                    if (fragment!=null){
                        ((DravaFenAlarmFragment)fragment).refreshAdapter();
                    }
                    hideKeyboard();
                    ((DravaFenCommonTabActivity) getActivity()).onBackPressed();
                }
            }
        }
    }

    private void hideKeyboard() {
        // Hides the keyboard using the focused view's window token; with no focused view there is
        // nothing to close.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 去掉NumberPicker左边距，并替换分割线
     */
    private static boolean setNumberPickerTextColor(NumberPicker picker, Resources res) {
        // Removes the picker's left margin, then replaces its private selection divider with the
        // app's list divider by reflection. The cast needs the layout params to be LinearLayout
        // params.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) picker.getLayoutParams();
        lp.leftMargin = 0;
        picker.setLayoutParams(lp);
        try {
            // If the field is missing or cannot be set, the error is printed and the picker keeps
            // its own divider; the method returns false in every case.
            Field f = picker.getClass().getDeclaredField(
                    "mSelectionDivider");
            f.setAccessible(true);
            f.set(picker, res.getDrawable(R.drawable.list_divider));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除闹钟
     */
    private void onClickDelete() {
        // Disabled first so a second tap cannot run the delete again before the screen closes.
        bt_delete.setEnabled(false);
        DataManager mDataManager = DataManager.getInstance();
        mDataManager.deleteAlarmItem(mCurAlarmItem);
        // When paired, the account's remaining alarms are read back and sent to the device.
        if (mBleSendProxy.isPaired()){
            List<AlarmItem> alarmItems = mDataManager.getAlarmItems(mCurAlarmItem.getUid());
            mBleSendProxy.syncAlarm(alarmItems);
        }
        Fragment fragment= getActivity().getSupportFragmentManager().findFragmentByTag(((DravaFenCommonTabActivity)getActivity()).getTag("DravaFenAlarmFragment"));
        if (fragment!=null){
            ((DravaFenAlarmFragment)fragment).refreshAdapter();
        }
        hideKeyboard();
        ((DravaFenCommonTabActivity) getActivity()).onBackPressed();
    }

    private void onClickRepeat() {
        // Pushes the repeat editor; its toggles go to AlarmInstance, and it calls refreshAlarmDesc
        // here when it pauses.
        DravaFenAlarmRepeatFragment fragment = new DravaFenAlarmRepeatFragment();
        ((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(fragment, "DravaFenAlarmRepeatFragment", true);
    }
}
