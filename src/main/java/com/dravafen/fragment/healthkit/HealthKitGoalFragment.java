/*
 * Lists the user's current fitness goals in a pull-to-refresh list whose rows can be swiped open
 * to reveal a delete button. The goal data lives in the shared HealthKitReq; this screen asks it
 * to fetch goals when the view is built, on pull-down, after a successful delete, and when the
 * category screen posts TAG_PULL_GOLAS. Each fetch result arrives as a "HealthGoalTag" event,
 * which ends the refresh animation and dialog and rebinds the adapter. A delete sends removeGoal
 * and shows a dialog; the "RemoveGoalTag" result either triggers a new fetch or closes the dialog.
 * Tapping a row opens the rank screen for that goal, and tapping its indicator icon opens a dialog
 * describing the goal.
 */
package com.dravafen.fragment.healthkit;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.framework.customview.swipemuenulistview.SwipeMenu;
import com.android.framework.customview.swipemuenulistview.SwipeMenuCreator;
import com.android.framework.customview.swipemuenulistview.SwipeMenuItem;
import com.android.framework.customview.swipemuenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.customview.PullToRefreshSwipeMenuListView;
import com.dravafen.app.dialog.GoalAlertDialog;
import com.dravafen.app.model.health.HealthTitle;
import com.dravafen.app.server.HealthKitReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.fragment.CommonTitleFragment;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 当前目标
 *
 */
public class HealthKitGoalFragment extends CommonTitleFragment {
    private TextView tv_add_goal;
    private PullToRefreshSwipeMenuListView mPullToRefreshSwipeMenuListView;
    private SwipeMenuListView mSwipeMenuListView;
    private MyAdapter mMyAdapter;
    private LayoutInflater mLayoutInflater;
    private HealthKitReq mHealthKitReq;
    /**
     * HealthKitCatagFragment posts to this same literal tag from its back button, so the two
     * strings must stay equal.
     */
    public static final String TAG_PULL_GOLAS = "TAG_PULL_GOLAS";
    /**
     * Kept between taps so an already showing dialog is refilled instead of stacking a second one.
     */
    private GoalAlertDialog mGoalAlertDialog;

    /**
     * Builds one delete item per swipe menu, so the menu click handler only ever sees item index 0
     * as delete.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            // set item width
            deleteItem.setWidth(dp2px(90));
            // set a icon
            deleteItem.setIcon(R.drawable.ic_delete);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * Gets the shared request object and registers for event bus delivery; onDetach unregisters,
     * so the subscriber methods only run while attached.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHealthKitReq = RequestManager.getInstance().getmHealthKitReq();
        EventBus.getDefault().register(this);
    }

    protected View getFragmentlistView(LayoutInflater mLayoutInflater2, Bundle savedInstanceState) {
        View fragmentView = mLayoutInflater2.inflate(R.layout.fragment_health_goal, null);
        mLayoutInflater = mLayoutInflater2;

        mPullToRefreshSwipeMenuListView = (PullToRefreshSwipeMenuListView) fragmentView
                .findViewById(R.id.swipemuenulistview);
        mPullToRefreshSwipeMenuListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // A pull-down only asks for a new fetch; the spinner stops later in listenHealthGoalReq
        // through onRefreshComplete.
        mPullToRefreshSwipeMenuListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                mHealthKitReq.pullHealthGoals();
            }
        });

        mSwipeMenuListView = mPullToRefreshSwipeMenuListView.getRefreshableView();
        mMyAdapter = new MyAdapter();
        mSwipeMenuListView.setDivider(null);
        // Row spacing is 4 dp scaled by the stored screen density, for example 12 px at density
        // 3.0; the divider drawable is cleared first.
        mSwipeMenuListView.setDividerHeight((int) (4.0f * ScreenConfig.ScreenDesity));
        mSwipeMenuListView.setMenuCreator(creator);

        mSwipeMenuListView.setAdapter(mMyAdapter);
        // Fetch first, then bind any goals the request object already holds so the list is not
        // blank while waiting.
        mHealthKitReq.pullHealthGoals();
        mMyAdapter.refresh();

        mSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is passed on unchanged as the index of the goal whose rank
                // screen opens.
                jumptoRank(position);
            }
        });

        // set MenuItemClickListener
        mSwipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item the creator adds, the delete button.
                switch (index) {
                case 0:
                    // remove
                    removeItem(position);
                    break;
                }
                return false;
            }
        });

        mSwipeMenuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end

            }
        });
        return fragmentView;
    }

    @Override
    protected View getMainTitle(LayoutInflater layoutInflater) {
        View mMainTitle = layoutInflater.inflate(R.layout.fragment_healthkit_title, null);
        tv_add_goal = (TextView) mMainTitle.findViewById(R.id.tv_add_goal);
        tv_add_goal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAdd();
            }
        });
        return mMainTitle;
    }

    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Ok and Empty both reattach the adapter and rebind it to the latest list; any other status
     * only stops the dialog and refresh spinner, leaving the old rows showing.
     */
    @Subscriber(tag = "HealthGoalTag")
    private void listenHealthGoalReq(HealthKitReq.ServerStatus serverStatus) {
        cancelRoundProcessDialog();
        mPullToRefreshSwipeMenuListView.onRefreshComplete();
        if (serverStatus == HealthKitReq.ServerStatus.Ok) {
            mSwipeMenuListView.setAdapter(mMyAdapter);
            mMyAdapter.refresh();
        } else if (serverStatus == HealthKitReq.ServerStatus.Empty) {
            mSwipeMenuListView.setAdapter(mMyAdapter);
            mMyAdapter.refresh();
        }
    }

    /**
     * On success the dialog shown by removeItem stays up until the follow-up goal fetch reports
     * back; on failure it is closed here.
     */
    @Subscriber(tag = "RemoveGoalTag")
    private void listenHealthRemoveGoalReq(HealthKitReq.ServerStatus serverStatus) {
        if (serverStatus == HealthKitReq.ServerStatus.Ok) {
            mHealthKitReq.pullHealthGoals();
        } else {
            cancelRoundProcessDialog();
        }
    }

    /**
     * Fired when the category screen's back button is pressed, so newly added goals appear on
     * return.
     */
    @Subscriber(tag = TAG_PULL_GOLAS)
    private void listenPullGoals(String res) {
        mHealthKitReq.pullHealthGoals();
    }

    private void onClickAdd() {
        HealthKitCatagFragment mHealthKitCatagFragment = new HealthKitCatagFragment();
        ((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(mHealthKitCatagFragment,
                "HealthKitCatagFragment", true);
    }

    /**
     * The selected index is stored in the shared request object before the rank screen is pushed.
     */
    private void jumptoRank(int selected) {
        mHealthKitReq.setmCurHealthTitle(selected);
        HealthKitRankFragment fragment = new HealthKitRankFragment();
        ((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(fragment, "HealthKitRankFragment", true);
    }

    /**
     * The swipe position indexes the adapter's list, and the goal's numeric id is sent as text to
     * removeGoal.
     */
    private void removeItem(int index) {
        HealthTitle healthTitle = (HealthTitle) mMyAdapter.getItem(index);
        mHealthKitReq.removeGoal(String.valueOf(healthTitle.getId()));
        showRoundProcessDialog();
    }

    /**
     * Converts dp to whole pixels using the current display metrics, for example 90 dp at density
     * 2.0 gives 180; needs the fragment to be attached for getResources.
     */
    private int dp2px(int time) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, time, this.getResources()
                .getDisplayMetrics());
    }

    private class MyAdapter extends BaseAdapter {
        private List<HealthTitle> mHealthTitles;

        public void refresh() {
            // Holds the request object's list reference, so getCount and getView reflect its
            // latest content after each notify.
            mHealthTitles = mHealthKitReq.getHealthTitles();
            notifyDataSetChanged();
        }

        public int getCount() {
            // Before the first fetch the list may be null; returning zero then keeps the ListView
            // from asking for rows.
            return mHealthTitles == null ? 0 : mHealthTitles.size();
        }

        public Object getItem(int index) {
            return mHealthTitles.get(index);
        }

        public long getItemId(int index) {
            return index;
        }

        public View getView(int index, View view, ViewGroup parent) {
            GoalViewHolder mGoalViewHolder;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.item_healthkit_goal, parent, false);
                mGoalViewHolder = new GoalViewHolder();
                mGoalViewHolder.imgv_indicator = (ImageView) view.findViewById(R.id.imgv_indicator);
                mGoalViewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                view.setTag(mGoalViewHolder);
            } else {
                mGoalViewHolder = (GoalViewHolder) view.getTag();
            }
            HealthTitle healthTitle = mHealthTitles.get(index);

            // The indicator is re-tagged on every bind because rows are recycled; the shared click
            // listener reads the goal from this tag.
            mGoalViewHolder.imgv_indicator.setTag(healthTitle);
            mGoalViewHolder.imgv_indicator.setOnClickListener(mIndicatorClickListener);
            mGoalViewHolder.tv_title.setText(healthTitle.getGoal_name());
            // The indicator icon shows whether this goal is complete.
            if (healthTitle.isComplete()) {// 完成
                mGoalViewHolder.imgv_indicator.setImageResource(R.drawable.ic_healthkit_complete);
            } else {
                mGoalViewHolder.imgv_indicator.setImageResource(R.drawable.ic_healthkit_uncomplete);
            }
            return view;
        }

    }

    /**
     * indicator点击事件
     */
    private View.OnClickListener mIndicatorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null tag means the view was never bound, so the tap is ignored.
            Object tag = v.getTag();
            if (tag != null) {
                HealthTitle item = (HealthTitle) tag;
                showGoalDialog(item.getGoal_name(), item.getCate_name(), item.getGoal_noti(), item.isComplete());
            }
        }
    };

    /**
     * 显示目标描述
     * 
     * @param goalName
     * @param cateName
     * @param goalZmiot
     * @param isComplete
     */
    private void showGoalDialog(String goalName, String cateName, String goalZmiot, boolean isComplete) {
        // If the dialog is already showing it is only refilled; otherwise a new non-cancelable
        // dialog is built, filled and shown.
        if (mGoalAlertDialog != null && mGoalAlertDialog.isShowing()) {
            mGoalAlertDialog.fillBlank(goalName, cateName, goalZmiot, isComplete);
        } else {
            mGoalAlertDialog = new GoalAlertDialog(getActivity());
            mGoalAlertDialog.builder();
            mGoalAlertDialog.setCancelable(false);
            mGoalAlertDialog.fillBlank(goalName, cateName, goalZmiot, isComplete);
            mGoalAlertDialog.show();
        }
    }

    static class GoalViewHolder {
        ImageView imgv_indicator;
        TextView tv_title;
    }

}
