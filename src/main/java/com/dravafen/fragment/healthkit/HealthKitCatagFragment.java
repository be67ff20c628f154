/*
 * Shows the fitness goal categories in a pull-to-refresh list and opens the goal-adding screen for
 * the one tapped. On creation it shows a progress dialog, asks the shared HealthKitReq to fetch
 * categories, and binds the adapter to whatever list that object already holds. The fetch result
 * arrives as an event bus message tagged "HealthCatagTag", which closes the dialog and rebinds the
 * adapter to the request object's current list. The chosen category is stored in that shared
 * object as an index, and the back button posts an event that makes the goal list screen fetch its
 * goals again.
 */
package com.dravafen.fragment.healthkit;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.model.health.HealthCatag;
import com.dravafen.app.server.HealthKitReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.fragment.CommonTitleFragment;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 健身目标设置--category
 *
 */
public class HealthKitCatagFragment extends CommonTitleFragment {
    private static final int DESIGN_WIDTH = 1242;
    private static final int DESIGN_HEIGHT = 689;
    private PullToRefreshListView mPullToRefreshListView;
    private MyAdapter mMyAdapter;
    private LayoutInflater mLayoutInflater;
    private HealthKitReq mHealthKitReq;

    /**
     * Gets the shared request object and registers for event bus delivery; onDetach unregisters,
     * so the subscriber methods only run between attach and detach.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHealthKitReq = RequestManager.getInstance().getmHealthKitReq();
        EventBus.getDefault().register(this);
    }

    public void onDetach() {
        super.onDetach();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View getFragmentlistView(LayoutInflater mLayoutInflater2, Bundle savedInstanceState) {
        View fragmentView = mLayoutInflater2.inflate(R.layout.fragment_healthkit, null);
        mLayoutInflater = mLayoutInflater2;

        mPullToRefreshListView = (PullToRefreshListView) fragmentView.findViewById(R.id.pull_refresh_message_list);
        // Only pulling from the end of the list is enabled, and no refresh listener is set, so the
        // gesture starts no fetch here.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ListView listView = mPullToRefreshListView.getRefreshableView();

        mMyAdapter = new MyAdapter();
        // Row height keeps a fixed 458:1242 ratio to the screen width; multiplying before dividing
        // keeps integer precision, so a 1080 px wide screen gives 1080 * 458 / 1242 = 398 px.
        int mHeight = ScreenConfig.ScreenW * 458 / 1242;
        mMyAdapter.setmHeight(mHeight);

        listView.setDivider(null);
        listView.setAdapter(mMyAdapter);

        // The dialog stays up until listenHealthCatag runs; the refresh right after the fetch
        // request shows any categories the request object already holds.
        showRoundProcessDialog();
        mHealthKitReq.pullHealthCatag();
        mMyAdapter.refresh();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Stores the clicked position minus one as the current category index before the
                // goal-adding screen opens, so a click at position 1 selects category 0.
                mHealthKitReq.setmCurHealthCatag(arg2 - 1);
                HealthKitAddGoalFragment fragment = new HealthKitAddGoalFragment();
                ((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(fragment,
                        "healthKitAddGoalFragment", true);
            }
        });
        return fragmentView;
    }

    @Override
    protected View getMainTitle(LayoutInflater layoutInflater) {
        View mMainTitle = layoutInflater.inflate(R.layout.fragment_message_title, null);

        ImageView imgv_back = (ImageView) mMainTitle.findViewById(R.id.imgv_back);
        imgv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HealthKitGoalFragment subscribes to this tag and fetches its goals again, so the
                // goal list is reloaded when the user leaves this screen.
                EventBus.getDefault().post("catag", "TAG_PULL_GOLAS");
                ((DravaFenCommonTabActivity) getActivity()).onBackPressed();
            }
        });

        TextView tv_date = (TextView) mMainTitle.findViewById(R.id.tv_date);
        tv_date.setText(R.string.health_catag_title);

        return mMainTitle;
    }

    static class ItemHolder {
        RelativeLayout rl_catag_item;
        NetworkImageView networkImageView;
        TextView tv_title;
        TextView tv_arrow;
        TextView tv_thumpup;
    }

    private class MyAdapter extends BaseAdapter {
        /**
         * Volley's image loader from the application object, used by every NetworkImageView row to
         * fetch category images.
         */
        private ImageLoader imageLoader = DravaFenApplication.INSTANCE.getImageLoader();
        private List<HealthCatag> mHealthCatags;
        private int mHeight;
        private ViewGroup.LayoutParams layoutParams;

        public MyAdapter() {
        }

        public void setmHeight(int mHeight) {
            this.mHeight = mHeight;
        }

        public void refresh() {
            // Takes the list reference straight from the request object, so the rows always show
            // that object's latest data after notifyDataSetChanged.
            mHealthCatags = mHealthKitReq.getmHealthCatags();

            notifyDataSetChanged();
        }

        public int getCount() {
            // Before the first fetch completes the list may be null; reporting zero rows keeps the
            // ListView from calling getView.
            return mHealthCatags == null ? 0 : mHealthCatags.size();
        }

        public Object getItem(int index) {
            return mHealthCatags.get(index);
        }

        public long getItemId(int index) {
            return index;
        }

        public View getView(int index, View view, ViewGroup parent) {
            ItemHolder itemHolder;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.item_heath_menu, parent, false);
                itemHolder = new ItemHolder();
                itemHolder.rl_catag_item = (RelativeLayout) view.findViewById(R.id.rl_catag_item);
                itemHolder.networkImageView = (NetworkImageView) view.findViewById(R.id.niv);
                itemHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                itemHolder.tv_arrow = (TextView) view.findViewById(R.id.tv_arrow);
                itemHolder.tv_thumpup = (TextView) view.findViewById(R.id.tv_thumpup);
                view.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) view.getTag();
            }
            // The height is applied on every bind, not only when the row is inflated, so recycled
            // rows also get the screen-scaled height.
            layoutParams = itemHolder.rl_catag_item.getLayoutParams();
            layoutParams.height = mHeight;
            itemHolder.rl_catag_item.setLayoutParams(layoutParams);

            HealthCatag hc = mHealthCatags.get(index);
            itemHolder.networkImageView.setImageUrl(hc.getH_img(), imageLoader);
            itemHolder.tv_title.setText(hc.getH_name());
            // The stored colour int is turned into "#" plus hex digits for Color.parseColor. A
            // value such as 0xFF3366 becomes "#ff3366". The digits are padded to at least six, so
            // plain RGB values with leading zero digits still parse.
            itemHolder.tv_title.setTextColor(Color.parseColor(String.format("#%06x", hc.getH_text_color())));
            // Same hex conversion as the title, so the arrow always matches the title colour.
            itemHolder.tv_arrow.setTextColor(Color.parseColor(String.format("#%06x", hc.getH_text_color())));
            itemHolder.tv_thumpup.setText(String.valueOf(hc.getH_user_count()));
            return view;
        }
    }

    /**
     * Every status, including failures, closes the dialog and rebinds the adapter to the current
     * list; on failure the rows show whatever the request object still holds.
     */
    @Subscriber(tag = "HealthCatagTag")
    private void listenHealthCatag(HealthKitReq.ServerStatus serverStatus) {
        cancelRoundProcessDialog();
        if (serverStatus == HealthKitReq.ServerStatus.Ok) {
            mMyAdapter.refresh();
        } else if (serverStatus == HealthKitReq.ServerStatus.Empty) {
            mMyAdapter.refresh();
        } else {
            mMyAdapter.refresh();
        }
    }

}
