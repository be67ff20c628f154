/*
 * Lists the goals of the health category currently selected in HealthKitReq as expandable groups,
 * each with one child that shows the goal's details and a participate button. Building the view
 * asks HealthKitReq to pull the category's goals; the result arrives as an EventBus event tagged
 * HealthCatagGoalTag, which makes the adapter reread the list from HealthKitReq. Tapping
 * participate shows a progress dialog, sends addGoal and records the group's position in
 * mCurParticipate, and the AddGoalTag event then pulls the goals again. While mCurParticipate is
 * -1 the adapter saves each group's expand state; once it is set, the next refresh shifts those
 * states up by one from that group.
 */
package com.dravafen.fragment.healthkit;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.model.health.HealthCatag;
import com.dravafen.app.model.health.HealthCatagGoal;
import com.dravafen.app.server.HealthKitReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.fragment.CommonTitleFragment;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class HealthKitAddGoalFragment extends CommonTitleFragment {

    private LayoutInflater                  mLayoutInflater;
    private PullToRefreshExpandableListView mPullToRefreshExpandableListView;
    private ExpandableListView              mExpandableListView;
    private MyExpandableAdapter             mExpandableAdapter;
    /**
     * Group position of the goal whose participate button was last tapped, or -1 when no shift of
     * expand states is pending.
     */
    private int                             mCurParticipate = -1;
    private HealthKitReq                    mHealthKitReq;
    private HealthCatag                     mHealthCatag;

    
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister in onDetach, so the two subscriber methods only run while
        // attached.
        EventBus.getDefault().register(this);
        mHealthKitReq = RequestManager.getInstance().getmHealthKitReq();
        // The category is read once on attach, and every pull in this fragment uses its id.
        mHealthCatag = mHealthKitReq.getmCurHealthCatag();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View getFragmentlistView(LayoutInflater mLayoutInflater,
            Bundle savedInstanceState) {
        View _ret = mLayoutInflater.inflate(
                R.layout.fragment_healthkit_add_goal, null);
        this.mLayoutInflater = mLayoutInflater;
        mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) _ret
                .findViewById(R.id.pull_refresh_expandable_list);
        mExpandableListView = mPullToRefreshExpandableListView
                .getRefreshableView();
        mExpandableListView.setDivider(null);
        // A gap of 8 scaled by ScreenConfig.ScreenDesity and truncated to int; at 2.0 it is 16
        // pixels.
        mExpandableListView.setDividerHeight((int) (8 * ScreenConfig.ScreenDesity));
        mExpandableAdapter = new MyExpandableAdapter(getActivity());
        mExpandableListView.setAdapter(mExpandableAdapter);
        // The default indicator is hidden because getGroupView draws its own arrow.
        mExpandableListView.setGroupIndicator(null);
        // The list stays empty until the HealthCatagGoalTag event for this request arrives.
        mHealthKitReq.pullHealthCatagGoals(String.valueOf(mHealthCatag.getH_id()));
        // A rebuilt view starts with no pending shift from an earlier tap.
        mCurParticipate = -1;
        return _ret;
    }
    
    
    
    
    @Override
    protected View getMainTitle(LayoutInflater inflater) {
        View _ret = inflater.inflate(R.layout.fragment_message_title, null);
        ImageView _back_bt = (ImageView) _ret.findViewById(R.id.imgv_back);
        _back_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((DravaFenCommonTabActivity) getActivity()).onBackPressed();
            }
        });

        TextView _tv = (TextView) _ret.findViewById(R.id.tv_date);
        _tv.setText(getResources().getString(R.string.health_add));

        return _ret;
    }
    
    
    @Subscriber(tag = "HealthCatagGoalTag")
    private void listenHealthCatagGoal(HealthKitReq.ServerStatus status) {
        // Every result closes the dialog, including the one shown by addGoal when a successful add
        // leads here through a new pull.
        cancelRoundProcessDialog();
        if (status == HealthKitReq.ServerStatus.Ok) {
            mExpandableAdapter.refresh();
        } else if (status == HealthKitReq.ServerStatus.Empty) {
            mExpandableAdapter.refresh();
        } else {
            // On failure the pending shift is dropped, so the redraw keeps the groups' expand
            // states as they are.
            mCurParticipate = -1;
            mExpandableAdapter.refresh();
        }
    }
    
    @Subscriber(tag = "AddGoalTag")
    private void listenAddGoal(HealthKitReq.ServerStatus status) {
        if (status == HealthKitReq.ServerStatus.Ok) {
            // On success mCurParticipate stays set, so the refresh triggered by the newly pulled
            // list applies the shift; pullHealthGoals is called as well.
            mHealthKitReq.pullHealthCatagGoals(String.valueOf(mHealthCatag.getH_id()));
            mHealthKitReq.pullHealthGoals();
        } else if (status == HealthKitReq.ServerStatus.Empty) {
            mHealthKitReq.pullHealthCatagGoals(String.valueOf(mHealthCatag.getH_id()));
            // With an Empty result the list is still pulled again, but the refresh it leads to
            // will not shift expand states.
            mCurParticipate = -1;
        } else {
            mCurParticipate = -1;
            // Failure ends the add here: the dialog closes and the list redraws without a shift.
            cancelRoundProcessDialog();
            mExpandableAdapter.refresh();
        }
    }
    
    private void addGoal(String goal_id) {
        // The dialog stays up until one of the two subscriber methods closes it.
        showRoundProcessDialog();
        mHealthKitReq.addGoal(String.valueOf(goal_id));
    }

    static class ItemGroupHolder {
        RelativeLayout rl_group;
        ImageView      iv_collapse;
        TextView       tv_title, tv_desc;
    }

    static class ItemChildHolder {
        TextView tv_add_goal_desc, tv_day_goal, tv_day_complete_num;
        Button   bt_participate;
    }
    
    /**
     * Carried in a participate button's tag so the shared listener knows which row and goal was
     * tapped.
     */
    class ClickHolder {
        public int position;
        public String goal_id;
    }

    class MyExpandableAdapter extends BaseExpandableListAdapter {
        /**
         * Expand state last drawn for each group position; getGroupView fills it and refresh
         * clears it at the end.
         */
        private SparseBooleanArray     mSparseBooleanArray = new SparseBooleanArray();
        private List<HealthCatagGoal>  mHealthCatagGoals;
        private int                    mLColorCollapse, mLColorExpand;
        
        public MyExpandableAdapter(Context ctx) {
            // Group rows use the white colour when expanded and the light base colour when
            // collapsed.
            mLColorCollapse = ctx.getResources().getColor(R.color.sense_light_base);
            mLColorExpand = ctx.getResources().getColor(R.color.sense_white);
        }

        public void refresh() {
            // The list object is read again from HealthKitReq on each refresh rather than copied.
            mHealthCatagGoals = mHealthKitReq.getmHealthCatagGoals();
            notifyDataSetChanged();

            if (mCurParticipate >= 0) {
                // from the participated group on, each group takes the saved expand state of the next one
                for (int i = mCurParticipate; i < mSparseBooleanArray.size() - 1; i = i + 1) {
                    if (mSparseBooleanArray.get(i + 1)) {
                        mExpandableListView.expandGroup(i);
                    } else {
                        mExpandableListView.collapseGroup(i);
                    }
                }
                mCurParticipate = -1;
            }
            // Cleared so states saved under old positions are not reused; groups record theirs
            // again as they are drawn.
            mSparseBooleanArray.clear();
        }

        @Override
        public int getGroupCount() {
            return mHealthCatagGoals == null ? 0 : mHealthCatagGoals.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Once the list is loaded each group has one child, holding the details of the same
            // goal.
            return mHealthCatagGoals == null ? 0 : 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mHealthCatagGoals.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The child is the same goal object as its group.
            return mHealthCatagGoals.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            ItemGroupHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(
                        R.layout.item_catag_goal_group, parent, false);
                holder = new ItemGroupHolder();
                holder.rl_group = (RelativeLayout) convertView.findViewById(R.id.rl_group);
                holder.iv_collapse = (ImageView) convertView
                        .findViewById(R.id.iv_collapse);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (ItemGroupHolder)convertView.getTag();
            }
            HealthCatagGoal _item = mHealthCatagGoals.get(groupPosition);
            if (isExpanded) {
                holder.rl_group.setBackgroundColor(mLColorExpand);
            } else {
                holder.rl_group.setBackgroundColor(mLColorCollapse);
            }
            holder.tv_title.setText(_item.getGoal_name());
            holder.tv_desc.setText(String.valueOf(_item.getUser_count()));
            if (isExpanded) {
                holder.iv_collapse
                        .setImageResource(R.drawable.ic_healthkit_arrow_expand);
            } else {
                holder.iv_collapse
                        .setImageResource(R.drawable.ic_healthkit_arrow_collapse);
            }
            // While a participate is pending, saving stops, so the states from before the tap
            // survive for refresh to shift.
            if (mCurParticipate == -1) {
                mSparseBooleanArray.put(groupPosition, isExpanded);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {

            ItemChildHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(
                        R.layout.item_catag_goal_child, parent, false);
                holder = new ItemChildHolder();
                holder.bt_participate = (Button) convertView.findViewById(R.id.bt_participate);
                holder.tv_add_goal_desc = (TextView) convertView.findViewById(R.id.tv_add_goal_desc);
                holder.tv_day_complete_num = (TextView) convertView.findViewById(R.id.tv_day_complete_num);
                holder.tv_day_goal = (TextView) convertView.findViewById(R.id.tv_day_goal);
                convertView.setTag(holder);
            } else {
                holder = (ItemChildHolder)convertView.getTag();
            }
            HealthCatagGoal _item = mHealthCatagGoals.get(groupPosition);
            // A fresh ClickHolder on each bind ties a recycled button to this row's position and
            // goal id.
            ClickHolder tmp_click_holder = new ClickHolder();
            tmp_click_holder.position = groupPosition;
            tmp_click_holder.goal_id = String.valueOf(_item.getId());
            holder.bt_participate.setTag(tmp_click_holder);
            // One listener serves all rows; it reads the row from the button's tag.
            holder.bt_participate.setOnClickListener(mOnClickListener);
            holder.tv_day_goal.setText(_item.getGoal_title());
            holder.tv_add_goal_desc.setText(_item.getGoal_des());
            holder.tv_day_complete_num.setText(String.valueOf(_item.getGoal_user_count()));
            
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
        
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Object _objs = v.getTag();
                if (_objs != null) {
                    ClickHolder _pos = (ClickHolder) _objs;
                    addGoal(_pos.goal_id);
                    // The position is recorded after the request is sent and is consumed by the
                    // next refresh that finds it set.
                    mCurParticipate = _pos.position;
                }
            }
        };
        
    }
}
