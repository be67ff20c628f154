/*
 * Shows the baby's activity history as an expandable list under a title bar, with one group per
 * record and exactly one detail child under it. Pull-to-refresh is enabled in both directions.
 * Pulling down syncs local data to the server and then re-requests activities and last events.
 * Pulling up asks for events from the stored start time. When the base class calls
 * refreshListData, the adapter re-reads the record list from mBabyReq, the refresh indicator is
 * stopped, and the list may scroll a little if new rows arrived.
 */
package com.dravafen.fragment.baby;

import android.database.DataSetObserver;
import android.os.Bundle;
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
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.fragment.baby.me.DravaFenBabyChartFragment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DravaFenMyBabyFragment extends DravaFenBaseMyBabyFragment {

    /**
     * Set in getFragmentlistView and read by the adapter's refresh to scroll. It stays null until
     * that method has run.
     */
    private ExpandableListView mExpandableListView = null;
    private MyExpandableAdapter mExpandableAdapter;
    /**
     * Saved so the adapter can inflate group and child rows long after getFragmentlistView
     * returns.
     */
    protected LayoutInflater mLayoutInflater;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected View getFragmentlistView(final LayoutInflater layoutInflater, Bundle savedInstanceState) {
        // Must be stored before the adapter is created below, because every getGroupView and
        // getChildView inflates with this field.
        mLayoutInflater = layoutInflater;
        initVariables();

        View mView = layoutInflater.inflate(R.layout.pull_to_refresh__me_list, null);
        mViewStub = (ViewStub) mView.findViewById(R.id.viewstup_promot);

        mAbPullToRefreshListView = (PullToRefreshExpandableListView) mView.findViewById(R.id.pull_refresh_expandable_list);
        // BOTH turns on pull-down and pull-up, so both callbacks of the OnRefreshListener2 below
        // can fire.
        mAbPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mExpandableListView = mAbPullToRefreshListView.getRefreshableView();
        mAbPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                //下拉刷新
                ClipProtocol.getInstance().getmReceiveProtocol().refreshLocalToServer();
                // A fresh counter starting at 2 is passed with each pull, so no count is carried
                // over from an earlier refresh.
                mBabyReq.pullAllActivitiesAndLastEvents(null, new AtomicInteger(2));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Loads events starting from the time mBabyReq reports as its current start point.
                mBabyReq.get_latest_events(mBabyReq.getFromtime(), true);

            }
        });

        mExpandableAdapter = new MyExpandableAdapter();
        // The header must exist before addHeaderView, and on older ListView versions headers must
        // be added before setAdapter, so these calls keep this order.
        initHeaderView(layoutInflater, mExpandableListView);
        mExpandableListView.setDivider(null);
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.addHeaderView(mHeaderView);
        mExpandableListView.setAdapter(mExpandableAdapter);
        return mView;
    }

    @Override
    protected View getMainTitle(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_my_baby_title, null);
        mSmoothProgressBar = (SmoothProgressBar) view.findViewById(R.id.loading_progressbar);
        mDivider = (View) view.findViewById(R.id.my_divider);
        // The paired state is read only once, when the title is inflated. Paired means progress
        // bar hidden and divider shown; unpaired means the reverse. Nothing here updates them
        // later.
        if(mBleSendProxy.isPaired()) {
            mSmoothProgressBar.setVisibility(View.INVISIBLE);
            mDivider.setVisibility(View.VISIBLE);
        }else{
            mSmoothProgressBar.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.INVISIBLE);
        }

        mSmoothProgressBar.setSmoothProgressDrawableColors(getResources().getIntArray(R.array.gbaby_colors));
        mSmoothProgressBar.setSmoothProgressDrawableSeparatorLength(0);
        mSmoothProgressBar.setSmoothProgressDrawableSpeed(2f);

        devicestatus = (ImageView) view.findViewById(R.id.devicestatus);
        if (mBleSendProxy.isPaired()){
            devicestatus.setImageResource(R.drawable.ic_baby_device_connected);
        } else {
            devicestatus.setImageResource(R.drawable.device_status_gray);
        }
        devicestatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
            }
        });

        view.findViewById(R.id.chat_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The receive protocol's stack is cleared before the chart fragment is pushed. The
                // cast requires the host activity to be a DravaFenCommonTabActivity, or it throws
                // ClassCastException.
                ClipProtocol.getInstance().getmReceiveProtocol().clearStack();
                DravaFenBabyChartFragment dravaFenBabyChartFragment = new DravaFenBabyChartFragment();
                DravaFenCommonTabActivity dravaFenCommonTabActivity = (DravaFenCommonTabActivity) getActivity();
                dravaFenCommonTabActivity.addFragmentWithoutBottom(dravaFenBabyChartFragment, "babychatFragment", true);
            }
        });
        view.findViewById(R.id.imgv_setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DravaFenSettingBabyFragment dravaFenSettingBabyFragment = new DravaFenSettingBabyFragment();
                DravaFenCommonTabActivity dravaFenCommonTabActivity = (DravaFenCommonTabActivity) getActivity();
                dravaFenCommonTabActivity.addFragmentWithoutBottom(dravaFenSettingBabyFragment, "dravaFenSettingBabyFragment", true);
            }
        });

        return view;
    }

    @Override
    protected void refreshListData() {
        mExpandableAdapter.refresh();
        mAbPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeZoneUtils.getLastRefreshTime(getActivity()));
        mAbPullToRefreshListView.onRefreshComplete();
    }

    /**
     * View holder stored in a group row's tag, so that recycled rows skip repeated findViewById
     * calls.
     */
    class GroupItemHolder {
        protected int position;
        protected TextView tv_duration, tv_status, tv_start;
        protected ImageView imgv_status;
    }

    /**
     * View holder for the one detail row under each group, holding three description/value pairs.
     */
    class ItemHolder {
        protected int position;
        protected TextView tv_desc_center, tv_desc_left, tv_desc_right, tv_value_left, tv_value_center, tv_value_right;
    }

    /**
     * Each group is one DravaFenData and has exactly one child showing the same record's detail, so
     * getChild ignores childPosition.
     */
    class MyExpandableAdapter extends BaseExpandableListAdapter {
        /**
         * Shares the list returned by mBabyReq.getmDravaFenDatas(); it is not copied. It stays
         * null until the first refresh.
         */
        private ArrayList<DravaFenData> mDravaFenDatas;
        /**
         * Size of the list at the previous refresh. Zero means no earlier data, which disables the
         * auto-scroll.
         */
        private int mPreCount = 0;

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mDravaFenDatas.get(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Always 0, since each group has one child; hasStableIds is false, so these ids are
            // not treated as stable.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            ItemHolder holder;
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
            // Bound from the group's record, because the child is that record's detail;
            // childPosition is not used.
            DravaFenData dravaFenData = mDravaFenDatas.get(groupPosition);
            holder.tv_desc_left.setText(dravaFenData.getDesc_left());
            holder.tv_desc_center.setText(dravaFenData.getDesc_center());
            holder.tv_desc_right.setText(dravaFenData.getDesc_right());
            holder.tv_value_left.setText(dravaFenData.getValue_left());
            holder.tv_value_center.setText(dravaFenData.getValue_center());
            holder.tv_value_right.setText(dravaFenData.getValue_right());
            holder.position = groupPosition;

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // One child for every group once data is loaded; 0 before the first refresh.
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupItemHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.group_baby_history_list, parent, false);
                holder = new GroupItemHolder();
                holder.imgv_status = (ImageView) convertView.findViewById(R.id.imgv_status);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
                holder.tv_start = (TextView) convertView.findViewById(R.id.tv_start_time);
                convertView.setTag(holder);
            } else {
                holder = (GroupItemHolder) convertView.getTag();
            }
            // Guards against a position past the end of the list, for example while the list
            // shrinks between refreshes; the row is then returned unbound.
            if (groupPosition >= mDravaFenDatas.size())
                return convertView;
            DravaFenData dravaFenData = mDravaFenDatas.get(groupPosition);
            holder.imgv_status.setImageResource(dravaFenData.getStatus_type_id());
            holder.tv_status.setText(dravaFenData.getDesc_status());
            holder.tv_duration.setText(dravaFenData.getDesc_duration());
            holder.tv_start.setText(dravaFenData.getDesc_from());
            holder.position = groupPosition;
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Notifies right after registering, so a list attached before the first refresh still
         * queries the counts.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            notifyDataSetChanged();
        }

        /**
         * Re-reads the shared list, redraws, and scrolls only when rows were added since a
         * non-empty previous load. Example: previous count 10, new size 12, list height 800 px
         * with 8 visible children: the list scrolls 800/8 = 100 px over 1000 ms. The getChildCount
         * check prevents division by zero.
         */
        public void refresh() {
            mDravaFenDatas = mBabyReq.getmDravaFenDatas();
            notifyDataSetChanged();
            if (mDravaFenDatas != null && mPreCount != 0 && mDravaFenDatas.size() > mPreCount
                    && mExpandableListView.getChildCount() > 0) {
                mExpandableListView.smoothScrollBy(mExpandableListView.getHeight() / mExpandableListView.getChildCount(), 1000);
            }
            // Recorded after the comparison above, so the next refresh compares against this size;
            // a null list resets it to 0.
            mPreCount = mDravaFenDatas == null ? 0 : mDravaFenDatas.size();
        }
    }
}
