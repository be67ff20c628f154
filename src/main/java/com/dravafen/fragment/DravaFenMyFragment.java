/*
 * Builds a personal status screen: a title bar with the device connection state, chat and settings
 * entries, and a pull-to-refresh expandable list of recorded events under a paged header. A
 * posture reminder toggle reads its on/off flag from the logged-in account's sit parameters
 * through initData. When tapped, the toggle writes the new flag back with updateProfile. While the
 * device is paired, that change then starts a Handler chain that sends the sensitivity and then a
 * timestamp to the device, retrying each once a second. Connection callbacks and event bus
 * subscribers update the status text, the toggle state and the settings badge.
 */
package com.dravafen.fragment;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.android.framework.customview.smoothprogressbar.SmoothProgressBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProfileForAdult;
import com.dravafen.app.model.DravaFenData;
import com.dravafen.app.model.SitParams;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.util.ResetFontStyle;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.fragment.me.DravaFenChartFragment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.simple.eventbus.Subscriber;

/**
 * tv_statu is assigned only in getMainTitle, yet getFragmentlistView writes to it, so the title
 * must be built before the list view. The newmessage subscriber likewise needs mBGAsettings, which
 * is also assigned in getMainTitle.
 */
public class DravaFenMyFragment extends DravaFenBaseMyFragment {
    private ImageView chat_icon;
    ImageView img_between;
    private BGABadgeImageView mBGAsettings;
    /**
     * Adapter over the events held by mCommonReq; it is created in getFragmentlistView and rebound
     * by refreshListData.
     */
    private MyExpandableAdapter mExpandableAdapter;
    /**
     * Set from the inflater passed to getFragmentlistView so the adapter can inflate rows later.
     */
    private LayoutInflater mLayoutInflater;
    TextView tv_statu;
    TextView tv_statuTextView;
    private ExpandableListView mExpandableListView = null;
    /**
     * Sit parameters loaded by the last toggle or by newmessage1. The Handler reads their
     * sensitivity when message 1 runs, so this must be set before that chain starts.
     */
    SitParams sitParams = null;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    protected View getFragmentlistView(LayoutInflater layoutInflater, Bundle savedInstanceState) {
        mLayoutInflater = layoutInflater;
        // Page titles indexed by ViewPager page: 0 sit, 1 sport, 2 sleep. The header label always
        // shows title[index] of the selected page.
        final String[] title = {
                getString(R.string.sit), getString(R.string.sport),
                getString(R.string.sleep)
        };
        final View view = layoutInflater.inflate(R.layout.pull_to_refresh__me_list, null );

        tv_statuTextView = (TextView) view.findViewById(R.id.tv_statu);
        mViewStub = (ViewStub) view.findViewById(R.id.viewstup_promot);
        img_between = (ImageView) view.findViewById(R.id.img_between);
        img_between.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A flag of 0 means the reminder is currently off, so a tap turns it on and saves
                // 1; any other value is treated as on and saves 0. For example, flag 0 gives the
                // on icon, the open text and onClickSave1(1).
                if (initData() == 0) {
                    img_between.setImageResource(R.drawable.me_realtime_alarm_on_2);
                    tv_statuTextView.setText(getString(R.string.Reminderopen));
                    onClickSave1(1);
                } else {
                    img_between.setImageResource(R.drawable.me_realtime_alarm_off);
                    tv_statuTextView.setText(getString((R.string.Reminderclosed)));
                    onClickSave1(0);
                }
            }
        });

        /**
         * 进入时设备没连接
         */
        if (!mBleSendProxy.isPaired() && !mBleSendProxy.isNullDevice()) {
            // This branch covers a device that exists but is not paired yet, shown as connecting.
            // The else branch handles a paired device, where the toggle is enabled, and no device
            // at all, where it is disabled.
            img_between.setClickable(false);//如果进入activity时设备就没有连接上，那么按钮不能点击
            tv_statu.setText(getString(R.string.connecting));
            tv_statu.setTextColor(getResources().getColor(R.color.font_baby));
            img_between.setImageResource(R.drawable.me_realtime_alarm_off);
            tv_statuTextView.setText(getString(R.string.closed1));
        }
        else {
            // setImageStatu makes the toggle clickable in both of its cases, so the unpaired
            // branch below must disable it again afterwards.
            setImageStatu();
            if (mBleSendProxy.isPaired()) {
                tv_statu.setText(getString(R.string.Connected));
                tv_statu.setTextColor(getResources().getColor(R.color.sense_sit));
            } else {
                tv_statu.setText(getString(R.string.noconnected));
                tv_statu.setTextColor(getResources().getColor(R.color.font_baby));
                img_between.setClickable(false);
                img_between.setImageResource(R.drawable.me_realtime_alarm_off);
                tv_statuTextView.setText(getString(R.string.closed1));
            }
        }
        // BOTH enables pull-down and pull-up, which map to the two callbacks below.
        mAbPullToRefreshListView = (PullToRefreshExpandableListView) view.findViewById(R.id.pull_refresh_expandable_list);
        mAbPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mExpandableListView = mAbPullToRefreshListView.getRefreshableView();
        mAbPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> b) {
            	// Pull-down first pushes locally held protocol data to the server, then asks
            	// mCommonReq to fetch all activities and last events, passing a counter that
            	// starts at 4.
            	ClipProtocol.getInstance().getmReceiveProtocol().refreshLocalToServer();
                mCommonReq.pullAllActivitiesAndLastEvents(null, new AtomicInteger(4));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> b) {
                // Pull-up requests the latest events starting from mCommonReq's current from-time.
                // The refresh indicator is ended in refreshListData via onRefreshComplete.
                mCommonReq.get_latest_events(mCommonReq.getFromtime(), true);
            }
        });

        mExpandableAdapter = new MyExpandableAdapter();
        // initHeaderView prepares mHeaderView, which is added below, after the indicator header.
        initHeaderView(layoutInflater,mExpandableListView);
        mExpandableListView.setDivider(null);// 不显示分割线
        // A null indicator hides the expand arrow, since getGroupView expands every group anyway.
        mExpandableListView.setGroupIndicator(null);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.ex_headview, null);
        headerView.setVisibility(View.VISIBLE);
        // The indicator header is added first, so it sits above mHeaderView in the list.
        mExpandableListView.addHeaderView(headerView);

        final LinearLayout llsLayout = (LinearLayout) headerView.findViewById(R.id.ll_view);
        final TextView tv_sleep = (TextView) headerView.findViewById(R.id.tv_sleep);
        // Page 0 is highlighted at start to match the initial label and the hidden
        // temperature/humidity row.
        llsLayout.getChildAt(0).setBackgroundResource(R.drawable.bg_view_checked);//默认选中第一页
        tv_sleep.setText(title[0]);
        rl_temp_humidity.setVisibility(View.GONE);// 隐藏温湿度


        mExpandableListView.addHeaderView(mHeaderView);
        // Both headers are added before setAdapter, because on older Android versions ListView
        // rejects addHeaderView once an adapter is set.
        mExpandableListView.setAdapter(mExpandableAdapter);
        /**
         * 滑动首页信息监听
         */
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Only the indicator child whose index equals the page is checked and drives the
                // label; every other child is set to unchecked.
                for(int i=0;i<llsLayout.getChildCount();i++){
                    View layout=llsLayout.getChildAt(i);// 获得每一个子View
                    if(index==i){
                        layout.setBackgroundResource(R.drawable.bg_view_checked);
                        tv_sleep.setText(title[i]);
                    }else{
                        layout.setBackgroundResource(R.drawable.bg_view_uncheck);
                    }
                }
                // The temperature/humidity row belongs to page 2, the sleep page, only.
                if(index==2){
                    rl_temp_humidity.setVisibility(View.VISIBLE);//显示温湿度
                }else{
                    rl_temp_humidity.setVisibility(View.GONE);//隐藏温湿度
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });

        return view;
    }

    @Override
    protected View getMainTitle(LayoutInflater layoutInflater) {
        View mTitleView = layoutInflater.inflate(R.layout.fragment_my_title_layout, null);
        mSmoothProgressBar = (SmoothProgressBar) mTitleView.findViewById(R.id.loading_progressbar);
        tv_statu = (TextView) mTitleView.findViewById(R.id.tv_statu);
        mDivider = mTitleView.findViewById(R.id.my_divider);

        // The progress bar shows only while a device exists but is not paired, matching the
        // connecting state set in getFragmentlistView; otherwise the divider takes its place.
        if (mBleSendProxy.isPaired() || mBleSendProxy.isNullDevice()) {
            mSmoothProgressBar.setVisibility(View.INVISIBLE);
            mDivider.setVisibility(View.VISIBLE);
        } else {
            mSmoothProgressBar.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.INVISIBLE);
        }


        mSmoothProgressBar.setSmoothProgressDrawableColors(getResources()
                .getIntArray(R.array.gplus_colors));// 设置进度动画颜色
        mSmoothProgressBar.setSmoothProgressDrawableSeparatorLength(0);// 设置间隔
        mSmoothProgressBar.setSmoothProgressDrawableSpeed(2.0f);// 设置动画速度 值越大动画越快 越小越慢

        // 聊天图标和聊天事件
        chat_icon = (ImageView) mTitleView.findViewById(R.id.chat_icon);
        chat_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the receive protocol's stack before pushing the chart fragment onto the
                // activity under the tag chatFragment.
                ClipProtocol.getInstance().getmReceiveProtocol().clearStack();
                DravaFenChartFragment mDravaFenChartFragment = new DravaFenChartFragment();
                ((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(mDravaFenChartFragment, "chatFragment", true);
            }
        });

        // 设备状态图标
        devicestatus = (ImageView) mTitleView.findViewById(R.id.devicestatus);
        // The icon reflects the pairing state at the moment the title is built.
        if (mBleSendProxy.isPaired()) {
            devicestatus.setImageResource(R.drawable.device_status);
        } else {
            devicestatus.setImageResource(R.drawable.device_status_gray);
        }
        devicestatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // 设置按钮和设置按钮事件
        mBGAsettings = (BGABadgeImageView) mTitleView.findViewById(R.id.imgv_setting);
        // mBGAsettings must be assigned before this call, because checkMessage shows or hides its
        // badge.
        checkMessage();
        mBGAsettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DravaFenSettingFragment mDravaFenSettingFragment = new DravaFenSettingFragment();
                ((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(mDravaFenSettingFragment, "dravaFenSettingFragment", true);
            }
        });

        return mTitleView;
    }
    /**
     * 设备连接成功
     */
    @Override
    public		void	connectSuccess() {
        // Re-enables the toggle and restores its icon and text from the saved flag, undoing
        // disconnect_fail.
        setImageStatu();
        /**图片的选择、文字的选择*/
        tv_statu.setText(R.string.Connected);
        tv_statu.setTextColor(getResources().getColor(R.color.sense_sit));
    }
    @Override
    public void disconnect_fail() {
        tv_statu.setText(getString(R.string.noconnected));
        tv_statu.setTextColor(getResources().getColor(R.color.font_baby));
        img_between.setImageResource(R.drawable.me_realtime_alarm_off);
        img_between.setClickable(false);
        tv_statuTextView.setText(getString(R.string.closed1));
    }

    /**
     * 根据提醒开关刷新按钮图标和文字，并使按钮可点击
     */
    public void setImageStatu(){
        // Only a flag of exactly 1 shows on; 0, a missing profile or any other value shows off.
        // Both branches enable the toggle, so callers must disable it afterwards when the device
        // is not paired.
        if(initData() == 1){
            img_between.setImageResource(R.drawable.me_realtime_alarm_on_2);
            img_between.setClickable(true);
            tv_statuTextView.setText(getString(R.string.Reminderopen));
        }else{
            img_between.setImageResource(R.drawable.me_realtime_alarm_off);
            img_between.setClickable(true);
            tv_statuTextView.setText(getString(R.string.Reminderclosed));
        }
    }

    /**
     * 设备已连接时按提醒开关刷新按钮图标
     */
    public void setImg() {
        // Changes only the icon, and only while paired; the text and clickability are left as they
        // are.
        if (initData() == 1) {
            if (mBleSendProxy.isPaired()) {
                img_between.setImageResource(R.drawable.me_realtime_alarm_on_2);
            }
        } else {
            if (mBleSendProxy.isPaired()) {
                img_between.setImageResource(R.drawable.me_realtime_alarm_off);
            }
        }
    }

    /**
     * 初始化获取sit中的状态
     */
    public int initData() {
        // Returns the posture alert flag from the current account's adult profile, or 0 when no
        // account or profile is loaded, so a logged-out state reads as off.
        AccountReq mAccountReq = RequestManager.getInstance().getmAccountReq();
        Account account = mAccountReq.getAccount();
        if (account != null) {
            ProfileForAdult mProfileForAdult = account.getmProfileForAdult();
            if (mProfileForAdult != null) {
                return mProfileForAdult.getmSitParams().getIs_on_posture_alert();
            }
        }
        return 0;
    }
    /**
     * 按钮控件 更新服务器和本地
     */
    private void onClickSave1(int s) {
        // Saves the flag into the profile's sit params and sends their map through updateProfile.
        // With no account or profile nothing is saved, but the device chain below still runs when
        // paired.
        AccountReq mAccountReq = RequestManager.getInstance().getmAccountReq();
        Account account = mAccountReq.getAccount();
        ProfileForAdult mProfileForAdult = null;
        if (account != null)
            mProfileForAdult = account.getmProfileForAdult();
        if (mProfileForAdult != null) {
            // Stores the params in the field the Handler reads for the sensitivity.
            sitParams = mProfileForAdult.getmSitParams();
            sitParams.setIs_on_posture_alert(s);
            mAccountReq.updateProfile(sitParams.getMap());
        }
        // Dropping pending messages 1 and 2 first keeps a single send chain running, so rapid
        // toggles do not stack retries.
        handler.removeMessages(1);
        handler.removeMessages(2);
        if(mBleSendProxy.isPaired()){
            // startLeaningdata is sent first; the sensitivity follows one second later as message
            // 1, and the timestamp a second after that as message 2.
            mBleSendProxy.startLeaningdata();
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Subscriber(tag = "newmessage1")
    private void newmessage1(String message) {
        AccountReq mAccountReq = RequestManager.getInstance().getmAccountReq();
        Account account = mAccountReq.getAccount();
        sitParams = account.getmProfileForAdult().getmSitParams();
        handler.removeMessages(1);
        handler.removeMessages(2);
        if(mBleSendProxy.isPaired()){
            mBleSendProxy.startLeaningdata();
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    protected void refreshListData() {
        // Rebinds the adapter to mCommonReq's current events, then stamps the last update time and
        // ends whichever pull refresh is active.
        mExpandableAdapter.refresh();
        mAbPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeZoneUtils.getLastRefreshTime(getActivity()));
        mAbPullToRefreshListView.onRefreshComplete();
    }

    /**
     * 依次下发灵敏度和时间戳，失败时每秒重试
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 parses the sensitivity string as an int, so a non-numeric value throws
            // NumberFormatException here. On success, removing message 1 drops any duplicate
            // pending send before message 2 is scheduled one second later; on failure, message 1
            // is retried after one second.
            if (msg.what == 1) {
                if (mBleSendProxy.startSensendata(Integer.parseInt(sitParams.getSensitivity()))) {
                    handler.removeMessages(1);
                    //设置开启发送时间戳
                    handler.sendEmptyMessageDelayed(2, 1000);
                } else {
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            } else if (msg.what == 2) {
                // The timestamp is retried every second until it succeeds. Only onDestroy otherwise
                // stops the chain, so a refusing device keeps this message cycling until then.
                if (mBleSendProxy.startTimeData()) {
                    handler.removeMessages(2);
                } else {
                    handler.sendEmptyMessageDelayed(2, 1000);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Passing null removes every pending callback and message, so no device send or retry runs
        // after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 接收是否有新的消息
     */
    @Subscriber(tag = "newmessage")
    private void newmessage(String message) {
        // The badge is re-evaluated each time a newmessage event is posted.
        checkMessage();
    }
    /**
     * Shows each event as a group row with one child row holding its six description and value
     * texts. Both rows read the same DravaFenData at the group position.
     */
    class MyExpandableAdapter extends BaseExpandableListAdapter {
        private ArrayList<DravaFenData> mDravaFenDatas;
        private View.OnClickListener groupOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        };
        private View.OnClickListener childonClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        };
        /**
         * Event count at the previous refresh, used to detect growth. A value of 0 means there was
         * no earlier load, so the first load never scrolls.
         */
        private int mPreCount = 0;

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Notifies right after registration so the newly attached list queries the counts at
            // once.
            super.registerDataSetObserver(observer);
            notifyDataSetChanged();
        }

        /**
         * 刷新数据
         */
        public void refresh() {
            // The list is taken from mCommonReq as is; a null list yields zero groups and zero
            // children.
            mDravaFenDatas = mCommonReq.getmDravaFenDatas();
            notifyDataSetChanged();
            // For example, 10 events before and 12 now, with rows on screen, triggers the scroll.
            // Going from 0 to 12 only records 12.
            if (mDravaFenDatas != null && mPreCount != 0) {
                // 如果数据更新了就平滑的滚动一小段距离
                if (mDravaFenDatas.size() > mPreCount && mExpandableListView.getChildCount() > 0) {
                    // The step is the list height divided by the visible child count, roughly one
                    // row. For example, 1200 px with 6 children scrolls 200 px over 1000 ms. No
                    // scroll happens while the list has no child.
                    mExpandableListView.smoothScrollBy(mExpandableListView.getHeight() / mExpandableListView.getChildCount(), 1000);
                }
            }
            // The size is remembered so the next refresh can compare against it.
            if (mDravaFenDatas == null)
                mPreCount = 0;
            else
                mPreCount = mDravaFenDatas.size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // childPosition is ignored, since each group's single child is backed by the same
            // event.
            return mDravaFenDatas.get(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions; hasStableIds reports them as unstable.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            ItemHolder holder = null;
            // On first use, the six TextViews are looked up once and cached in an ItemHolder;
            // recycled views reuse the holder from their tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_history_list, parent, false);
                holder = new ItemHolder();
                holder.tv_desc_left = (TextView) convertView.findViewById(R.id.tv_left_desc);
                holder.tv_desc_center = (TextView) convertView.findViewById(R.id.tv_center_desc);
                holder.tv_desc_right = (TextView) convertView.findViewById(R.id.tv_right_desc);
                holder.tv_value_left = (TextView) convertView.findViewById(R.id.tv_left_value);
                holder.tv_value_center = (TextView) convertView.findViewById(R.id.tv_center_value);
                holder.tv_value_right = (TextView) convertView.findViewById(R.id.tv_right_value);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            convertView.setOnClickListener(childonClickListener);
            DravaFenData mDravaFenData = mDravaFenDatas.get(groupPosition);
            holder.tv_desc_left.setText(mDravaFenData.getDesc_left());
            holder.tv_desc_center.setText(mDravaFenData.getDesc_center());
            holder.tv_desc_right.setText(mDravaFenData.getDesc_right());
            holder.tv_value_left.setText(mDravaFenData.getValue_left());
            holder.tv_value_center.setText(mDravaFenData.getValue_center());
            holder.tv_value_right.setText(mDravaFenData.getValue_right());
            holder.position = groupPosition;
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // One detail row per event once a list is loaded.
            return mDravaFenDatas == null ? 0 : 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mDravaFenDatas.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mDravaFenDatas == null ? 0 : mDravaFenDatas.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupItemHolder holder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.group_history_list, parent, false);
                holder = new GroupItemHolder();
                holder.imgv_status = (ImageView) convertView.findViewById(R.id.imgv_status);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
                holder.tv_start = (TextView) convertView.findViewById(R.id.tv_start_time);
                holder.imgv_map = (ImageView) convertView.findViewById(R.id.imgv_map);
                convertView.setTag(holder);
            } else {
                holder = (GroupItemHolder) convertView.getTag();
            }
            // A position past the end of the list returns the view without rebinding it.
            if (groupPosition >= mDravaFenDatas.size())
                return convertView;
            convertView.setOnClickListener(groupOnClickListener);
            DravaFenData mDravaFenData = mDravaFenDatas.get(groupPosition);
            holder.imgv_status.setImageResource(mDravaFenData.getStatus_type_id());
            holder.tv_status.setText(mDravaFenData.getDesc_status());
            int font_large = getResources().getDimensionPixelSize(R.dimen.font_large);
            // The duration text is styled black at the font_large pixel size through
            // ResetFontStyle.
            holder.tv_duration.setText(ResetFontStyle.resetSleepStringFont1(mDravaFenData.getDesc_duration(), Color.BLACK, font_large));
            holder.tv_start.setText(mDravaFenData.getDesc_from());
            holder.imgv_map.setVisibility(View.INVISIBLE);
            holder.position = groupPosition;
            // Expanding each group as it is drawn keeps every child row visible, so each event
            // shows as a two-row item.
            mExpandableListView.expandGroup(groupPosition);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which shift when events are added, so they are not stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return false;
        }
    }

    /**
     * Cache of a child row's views, stored in that row's tag.
     */
    class ItemHolder {
        protected TextView tv_desc_left;
        protected TextView tv_desc_center;
        protected TextView tv_desc_right;
        protected TextView tv_value_left;
        protected TextView tv_value_center;
        protected TextView tv_value_right;
        protected int position;
    }

    /**
     * Cache of a group row's views, stored in that row's tag.
     */
    class GroupItemHolder {
        protected ImageView imgv_status;
        protected ImageView imgv_map;
        protected TextView tv_status;
        protected TextView tv_duration;
        protected TextView tv_start;
        protected int position;
    }


    /**
     * 获取没读的消息的相关
     */
    private void checkMessage() {
        Account account = RequestManager.getInstance().getmAccountReq().getAccount();
        // The badge shows when the boolean stored under the account's uid is true. That value
        // defaults to false, and with no account the badge is hidden.
        if ((account != null) && DravaFenControl.restoreBoolean(account.getUid(), false)) {
            mBGAsettings.showCirclePointBadge();
        } else {
            mBGAsettings.hiddenBadge();
        }
    }

}
