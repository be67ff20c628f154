/*
 * Builds the shoe home screen: a pull-to-refresh expandable list with a header row, filled from
 * the DravaFenData list held by mCommonReq. Pulling down uploads local data and then requests all
 * activities and last events; pulling up requests the latest events from mCommonReq's from-time.
 * When refreshListData runs, the adapter re-reads the list, the last-updated label is set and the
 * pull spinner stops. The title bar shows the pairing state and opens the chart, settings and map
 * screens by adding fragments to the host activity, which the casts require to be a
 * DravaFenCommonTabActivity.
 */
package com.dravafen.fragment.shoe;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.framework.customview.smoothprogressbar.SmoothProgressBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.communication.ClipProtocol;
import com.dravafen.app.model.DravaFenData;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.fragment.me.DravaFenMapFragment;
import com.dravafen.fragment.shoe.me.DravaFenShoeChartFragment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 功能：首页
 */
public class DravaFenShoeMyFragment extends DravaFenShoeWeatherBaseMyFragment {
    /**
     * Inner list of the pull-to-refresh wrapper; the adapter reads its height and child count to
     * scroll, and expands groups on it.
     */
    private ExpandableListView mExpandableListView = null;
    /**
     * Kept from onCreateView so the adapter can inflate group and child rows later.
     */
    protected LayoutInflater mLayoutInflater;
    private MyExpandableAdapter mExpandableAdapter;
    protected ImageView chat_icon;

    /**
     * Kept so onDetach can undo the background set in onCreateView.
     */
    private View main_bg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_me_shoe,
                container, false);

        main_bg = view.findViewById(R.id.main_bg);
        AppUtil.setBackground(main_bg, getResources(), R.drawable.bg_shoe_main);

        mLayoutInflater = inflater;
        initVariables();
        initTitle(view);

        // mViewStub, mAbPullToRefreshListView, mSmoothProgressBar, mDivider and mHeaderView are
        // inherited fields, assigned here.
        mViewStub = (ViewStub) view.findViewById(R.id.viewstup_promot);

        mAbPullToRefreshListView = (PullToRefreshExpandableListView) view.findViewById(R.id.pull_refresh_expandable_list);
        // BOTH enables pull-down and pull-up, so both callbacks below can fire.
        mAbPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mExpandableListView = mAbPullToRefreshListView.getRefreshableView();

        mAbPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ExpandableListView> refreshView) {
                /**
                 * 下拉刷新时先上传一次本地数据，再拉取全部活动和最近事件
                 */
                ClipProtocol.getInstance().getmReceiveProtocol().refreshLocalToServer();
                mCommonReq.pullAllActivitiesAndLastEvents(null, new AtomicInteger(4));
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ExpandableListView> refreshView) {
                /**
                 * 上拉时从 fromtime 起拉取最近事件
                 */
                mCommonReq.get_latest_events(mCommonReq.getFromtime(), true);
            }
        });
        // The adapter is created now, but it is attached only after the header is added.
        mExpandableAdapter = new MyExpandableAdapter();
        // Fills the inherited mHeaderView, which is added to the list below.
        initHeaderView(inflater, mExpandableListView);
        mExpandableListView.setDivider(null);
        // No divider and no expand arrow; every group is expanded as it is bound, so an arrow
        // would have no use.
        mExpandableListView.setGroupIndicator(null);

        // On older Android versions, headers must be added before setAdapter or the list throws
        // IllegalStateException.
        mExpandableListView.addHeaderView(mHeaderView);
        mExpandableListView.setAdapter(mExpandableAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the AppUtil.setBackground call made in onCreateView.
        AppUtil.clearBackground(main_bg);
    }

    /**
     * Binds the title bar. It runs once per view creation, so pairing state is read only at that
     * moment.
     */
    private void initTitle(View view) {

        mSmoothProgressBar = (SmoothProgressBar) view
                .findViewById(R.id.loading_progressbar);
        mDivider = view.findViewById(R.id.my_divider);

        //判断是否已经配对，显示或隐藏
        if (mBleSendProxy.isPaired()) {
            // Paired shows the divider and hides the progress bar; unpaired does the reverse, so
            // exactly one of the two is visible.
            mSmoothProgressBar.setVisibility(View.INVISIBLE);
            mDivider.setVisibility(View.VISIBLE);
        } else {
            mSmoothProgressBar.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.INVISIBLE);
        }

        mSmoothProgressBar
                .setSmoothProgressDrawableColors(getResources().getIntArray(
                        R.array.gplus_colors));
        // A separator length of 0 leaves no gaps between the bar's moving segments.
        mSmoothProgressBar.setSmoothProgressDrawableSeparatorLength(0);
        mSmoothProgressBar.setSmoothProgressDrawableSpeed(2);

        //图表图标
        chat_icon = (ImageView) view.findViewById(R.id.chat_icon);
        chat_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipProtocol.getInstance().getmReceiveProtocol().clearStack();
                DravaFenShoeChartFragment fragment = new DravaFenShoeChartFragment();
                ((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(fragment, "DravaFenShoeChartFragment", true);
            }
        });

        //设备状态（无功能，只显示已连接或断开状态）
        devicestatus = (ImageView) view.findViewById(R.id.devicestatus);
        if (mBleSendProxy.isPaired()) {
            devicestatus.setImageResource(R.drawable.device_status);
        } else {
            devicestatus
                    .setImageResource(R.drawable.ic_shoe_disconnected_device);
        }
        devicestatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        //设置界面入口
        view.findViewById(R.id.imgv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到设置界面
                ShoeSettingFragment fragment = new ShoeSettingFragment();
                ((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(fragment, "ShoeSettingFragment", true);
            }
        });
    }

    /**
     * Replaces the empty hook in DravaFenShoeWeatherBaseMyFragment. The adapter is refreshed first
     * so the rows hold the new data before onRefreshComplete hides the pull header, whichever
     * direction started the refresh.
     */
    @Override
    protected void refreshListData() {
        mExpandableAdapter.refresh();
        mAbPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeZoneUtils.getLastRefreshTime(getActivity()));
        mAbPullToRefreshListView.onRefreshComplete();
    }

    /**
     * Adapter over mCommonReq's DravaFenData list with one group per entry and exactly one child per
     * group, the child showing the same entry as its group. A null list shows as empty.
     */
    class MyExpandableAdapter extends BaseExpandableListAdapter {

        /**
         * The list returned by mCommonReq, replaced on each refresh; it is null until the first
         * refresh, which gives zero groups.
         */
        private ArrayList<DravaFenData> mDravaFenDatas;

        /**
         * Opens the map only for entries that have a location; the entry is passed through
         * mCommonReq before the map fragment is added. The index comes from the holder tag set in
         * getGroupView.
         */
        private View.OnClickListener groupOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupItemHolder mItemHolder = (GroupItemHolder) v.getTag();
                DravaFenData mDravaFenData = mDravaFenDatas.get(mItemHolder.position);
                if (mDravaFenData.isHas_location()) {
                    DravaFenMapFragment dravaFenMapFragment = new DravaFenMapFragment();
                    mCommonReq.setmDravaFenData(mDravaFenData);
                    ((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(dravaFenMapFragment, "DravaFenMapFragment", true);
                }
            }
        };

        /**
         * Same behaviour as the group listener; the child holder's position is the group index, so
         * both rows of one entry open the same map.
         */
        private View.OnClickListener childonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemHolder mItemHolder = (ItemHolder) v.getTag();
                DravaFenData mDravaFenData = mDravaFenDatas.get(mItemHolder.position);
                if (mDravaFenData.isHas_location()) {
                    DravaFenMapFragment dravaFenMapFragment = new DravaFenMapFragment();
                    mCommonReq.setmDravaFenData(mDravaFenData);
                    ((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(dravaFenMapFragment, "DravaFenMapFragment", true);
                }
            }
        };

        /**
         * List size at the previous refresh; 0 before the first refresh or after a null list.
         */
        private int mPreCount = 0;

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            // setAdapter registers an observer, so this notification makes the newly attached list
            // draw the current data at once.
            notifyDataSetChanged();
        }

        public void refresh() {
            mDravaFenDatas = mCommonReq.getmDravaFenDatas();

            notifyDataSetChanged();

            // Scrolls only when the list grew since an earlier non-empty refresh and views are on
            // screen. For example, height 1200 with 8 child views (the header counts) scrolls 150
            // px over 1000 ms, about one row.
            if (mDravaFenDatas != null && mPreCount != 0 && mDravaFenDatas.size() > mPreCount
                    && mExpandableListView.getChildCount() > 0) {
                mExpandableListView.smoothScrollBy(mExpandableListView.getHeight() / mExpandableListView.getChildCount(), 1000);
            }
            // A null list stores 0, so the next non-null refresh does not scroll.
            mPreCount = mDravaFenDatas == null ? 0 : mDravaFenDatas.size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The child mirrors its group, so childPosition is ignored and the group's entry is
            // returned.
            return mDravaFenDatas.get(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Each group has only child 0, so every child id is 0.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ItemHolder mHolder;
            // A recycled row reuses the holder kept in its tag; a new row looks up its views once
            // and stores them.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_history_list, parent, false);
                mHolder = new ItemHolder();

                mHolder.tv_desc_left = (TextView) convertView.findViewById(R.id.tv_left_desc);
                mHolder.tv_desc_center = (TextView) convertView.findViewById(R.id.tv_center_desc);
                mHolder.tv_desc_right = (TextView) convertView.findViewById(R.id.tv_right_desc);
                mHolder.tv_value_left = (TextView) convertView.findViewById(R.id.tv_left_value);
                mHolder.tv_value_center = (TextView) convertView.findViewById(R.id.tv_center_value);
                mHolder.tv_value_right = (TextView) convertView.findViewById(R.id.tv_right_value);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ItemHolder) convertView.getTag();
            }
            // Set on every bind; the click reads the holder back from the view's tag.
            convertView.setOnClickListener(childonClickListener);

            DravaFenData mDravaFenData = mDravaFenDatas.get(groupPosition);
            mHolder.tv_desc_left.setText(mDravaFenData.getDesc_left());
            mHolder.tv_desc_center.setText(mDravaFenData.getDesc_center());
            mHolder.tv_desc_right.setText(mDravaFenData.getDesc_right());
            mHolder.tv_value_left.setText(mDravaFenData.getValue_left());
            mHolder.tv_value_center.setText(mDravaFenData.getValue_center());
            mHolder.tv_value_right.setText(mDravaFenData.getValue_right());

            // Child rows store the group index, because the click handler indexes mDravaFenDatas by
            // group.
            mHolder.position = groupPosition;
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // One child per group whenever the list exists; this child row shows the entry's left,
            // center and right values.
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
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupItemHolder mHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.group_history_list, parent, false);
                mHolder = new GroupItemHolder();
                mHolder.imgv_status = (ImageView) convertView.findViewById(R.id.imgv_status);
                mHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                mHolder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
                mHolder.tv_start = (TextView) convertView.findViewById(R.id.tv_start_time);
                mHolder.imgv_map = (ImageView) convertView.findViewById(R.id.imgv_map);

                convertView.setTag(mHolder);
            } else {
                mHolder = (GroupItemHolder) convertView.getTag();
            }

            // If the list is shorter than the requested position, the row is returned unbound and
            // without a click listener.
            if (groupPosition >= mDravaFenDatas.size()) {
                return convertView;
            }

            convertView.setOnClickListener(groupOnClickListener);

            DravaFenData mDravaFenData = mDravaFenDatas.get(groupPosition);
            // status_type_id is used directly as a drawable resource id.
            mHolder.imgv_status.setImageResource(mDravaFenData.getStatus_type_id());
            mHolder.tv_status.setText(mDravaFenData.getDesc_status());
            mHolder.tv_duration.setText(mDravaFenData.getDesc_duration());
            mHolder.tv_start.setText(mDravaFenData.getDesc_from());
            if (mDravaFenData.isHas_location()) {
                mHolder.imgv_map.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so rows with and without a
                // location line up.
                mHolder.imgv_map.setVisibility(View.INVISIBLE);
            }

            mHolder.position = groupPosition;
            // Expands each group as it is bound, so every child row shows without a tap.
            mExpandableListView.expandGroup(groupPosition);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions and shift when the list changes, so they are reported as
            // unstable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child clicks are handled by the row's own listener set in getChildView, not by list
            // selection.
            return false;
        }
    }

    /**
     * Holder kept in a group row's tag; position is the entry index that groupOnClickListener
     * reads.
     */
    class GroupItemHolder {
        protected int position;
        protected TextView tv_status;
        protected TextView tv_duration;
        protected TextView tv_start;
        protected ImageView imgv_status;
        protected ImageView imgv_map;
    }

    /**
     * Holder kept in a child row's tag; position holds the group index, not the child index.
     */
    class ItemHolder {
        protected int position;
        protected TextView tv_desc_left;
        protected TextView tv_desc_center;
        protected TextView tv_desc_right;
        protected TextView tv_value_left;
        protected TextView tv_value_center;
        protected TextView tv_value_right;
    }
}
