/*
 * Lists the signed-in account's alarms from DataManager. mAlarmItems is the only list the adapter
 * reads, and refreshAdapter reloads it after every change. Add and a row tap fill AlarmInstance
 * before opening the edit screen. The switch stores the flipped flag and sends the account's full
 * alarm list over BleProxy. Bus events from the clip also trigger a reload.
 */
package com.dravafen.fragment.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.communication.AlarmAckPackage;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.Account;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.database.AlarmItem;
import com.dravafen.app.util.SpannableResources;
import com.dravafen.app.util.ToastUtil;
import com.dravafen.fragment.CommonTitleFragment;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * The clip's alarms: the account's AlarmItem rows with an on/off switch each. Add and a row tap
 * open DravaFenEditAlarmFragment (which saves, deletes and calls refreshAdapter); a switch is
 * stored and the whole list sent to the clip.
 */
public class DravaFenAlarmFragment extends CommonTitleFragment {

    private DataManager mDataManager = DataManager.getInstance();
    private BleProxy mBleSendProxy = BleProxy.getInstance();
    private LayoutInflater mLayoutInflater;
    private ListView mListView;
    private MyAdapter mMyAdapter;
    /**
     * Cleared and refilled in place by refreshAdapter, so the adapter keeps reading the same list
     * object.
     */
    private List<AlarmItem> mAlarmItems = new ArrayList<AlarmItem>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering on attach and unregistering on detach keeps the bus from calling a detached
        // fragment. The private subscriber methods are found through their annotations.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View getFragmentlistView(LayoutInflater layoutInflater, Bundle savedInstanceState) {
        mLayoutInflater = layoutInflater;
        View customView = layoutInflater.inflate(R.layout.fragment_alarm_repeat, null);
        PullToRefreshListView pullList = (PullToRefreshListView) customView.findViewById(R.id.pull_refresh_list);
        mListView = pullList.getRefreshableView();
        mListView.setDivider(null);
        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Header rows (the pull-to-refresh header) come before the alarms.
                int pos = i - mListView.getHeaderViewsCount();
                if (pos >= 0 && pos < mAlarmItems.size()) {
                    AlarmInstance.getAlarmInstance().startEdit(mAlarmItems.get(pos));
                    openEdit();
                }
            }
        });
        // The adapter is set before this first load, so the rows appear at once.
        refreshAdapter();
        return customView;
    }

    @Override
    protected View getMainTitle(LayoutInflater layoutInflater) {
        View title = layoutInflater.inflate(R.layout.fragment_alarm_list_title, null);
        title.findViewById(R.id.arrow_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DravaFenCommonTabActivity) getActivity()).onBackPressed();
            }
        });
        title.findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAdd();
            }
        });
        return title;
    }

    private String getUid() {
        Account account = RequestManager.getInstance().getmAccountReq().getAccount();
        // Null when no account is signed in; the list then stays empty.
        return account == null ? null : account.getUid();
    }

    private void onClickAdd() {
        // The clip holds five alarms (tags 0 to 4); -1 means every slot is taken.
        int nextTag = mDataManager.getNextAlarmItemTag(getUid());
        if (nextTag < 0) {
            ToastUtil.showCenter(R.string.alarm_full);
            return;
        }
        // Add mode is set before the edit screen opens, because that screen reads it from
        // AlarmInstance.
        AlarmInstance.getAlarmInstance().startAdd(nextTag);
        openEdit();
    }

    private void openEdit() {
        ((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(new DravaFenEditAlarmFragment(),
                "DravaFenEditAlarmFragment", true);
    }

    /**
     * Switches one alarm on or off, stores it and sends the account's alarms to the clip. Like
     * saving in the edit screen, it needs the clip paired.
     */
    private void onClickSwitch(AlarmItem item) {
        if (!mBleSendProxy.isPaired()) {
            ToastUtil.showCenter(R.string.noconnected);
            return;
        }
        // The flag is flipped on the row object, which is also the object the adapter shows.
        item.setActivate(!item.getActivate());
        mDataManager.updateAlarmItem(item);
        // The clip always receives the account's full list, read back from the database after the
        // update.
        mBleSendProxy.syncAlarm(mDataManager.getAlarmItems(item.getUid()));
        refreshAdapter();
    }

    /**
     * Reloads the rows from the database; the edit screen calls it after add, update and delete.
     */
    public void refreshAdapter() {
        // Clearing first means a signed-out account or a null result leaves an empty list rather
        // than old rows.
        mAlarmItems.clear();
        String uid = getUid();
        List<AlarmItem> items = uid == null ? null : mDataManager.getAlarmItems(uid);
        if (items != null) {
            mAlarmItems.addAll(items);
        }
        // The adapter is null until the view has been created, so an early bus event only refills
        // the list.
        if (mMyAdapter != null) {
            mMyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The clip switched off a one-time alarm that went off.
     */
    @Subscriber(tag = "alrmstart", mode = ThreadMode.MAIN)
    private void alarmStart(AlarmAckPackage ack) {
        refreshAdapter();
    }

    @Subscriber(tag = "alrmcomplete", mode = ThreadMode.MAIN)
    private void alarmComplete(AlarmAckPackage ack) {
        refreshAdapter();
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAlarmItems.size();
        }

        @Override
        public Object getItem(int i) {
            return mAlarmItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position stands in as the id; rows have no stable id here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemHolder holder;
            // A recycled row view reuses its holder, so findViewById runs only once per view.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.item_alarm_list, viewGroup, false);
                holder = new ItemHolder();
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.tv_repeat = (TextView) view.findViewById(R.id.tv_repeat);
                holder.imgv_switch = (ImageView) view.findViewById(R.id.imgv_switch);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }
            final AlarmItem item = mAlarmItems.get(i);
            holder.tv_time.setText(SpannableResources.getStringHHMM(item.getHour(), item.getMinute(),
                    getResources().getDimensionPixelSize(R.dimen.font_largest), false));
            holder.tv_name.setText(item.getName());
            holder.tv_repeat.setText(AlarmUtil.getRepeat(item.getRepeat(), R.string.alarm_repeat_desc1));
            holder.imgv_switch.setImageResource(item.getActivate() ? R.drawable.me_realtime_alarm_on_2
                    : R.drawable.me_realtime_alarm_off);
            // The listener is set again on every bind, because a recycled view may now show a
            // different alarm. The final item captures this row's alarm.
            holder.imgv_switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickSwitch(item);
                }
            });
            return view;
        }
    }

    /**
     * Caches a row's views, stored as the row view's tag.
     */
    class ItemHolder {
        TextView tv_time;
        TextView tv_name;
        TextView tv_repeat;
        ImageView imgv_switch;
    }
}
