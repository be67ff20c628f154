/*
 * Builds the baby settings screen: a pull-to-refresh list with a profile header, five fixed menu
 * rows (message, device, function, help, buy) and a sign-out footer. Pulling down requests a
 * profile update through AccountReq. The result comes back on the EventBus tag "information",
 * which ends the refresh and refreshes the header. Row clicks go to SettingProxy by list position.
 * A "newmessage" event rebuilds the rows so that the message row's red badge follows the flag
 * stored in DravaFenControl. EventBus registration is tied to attach and detach.
 */
package com.dravafen.fragment.baby;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.android.volley.VolleyLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProfileForBaby;
import com.dravafen.app.proxy.SettingProxy;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.fragment.CommonTitleFragment;
import com.zaldeto.widget.WebCircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DravaFenSettingBabyFragment extends CommonTitleFragment {
    private LayoutInflater mLayoutInflater;
    private PullToRefreshListView mAbPullToRefreshListView = null;
    private ListView mListView = null;
    private MyAdapter mAdapter;
    private View mheadLinearLayout = null;
    private TextView itemsTitle = null;
    private WebCircleImageView main_avatar = null;
    private TextView itemsText = null;
    private Button dravafen_exit = null;
    /**
     * Fetched in onAttach, so it is available to getFragmentlistView, the adapter constructor and
     * the subscribers.
     */
    private AccountReq mAccountReq;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAccountReq = RequestManager.getInstance().getmAccountReq();
        // Registered here and unregistered in onDetach, so the subscribers below only receive
        // events while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View getFragmentlistView(final LayoutInflater layoutInflater, Bundle savedInstanceState) {
        mLayoutInflater = layoutInflater;
        View mView = layoutInflater.inflate(R.layout.dravafen_setting_layout, null);
        mAbPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.pull_refresh_expandable_list);
        mListView = mAbPullToRefreshListView.getRefreshableView();
        mListView.setDivider(null);

        mAbPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // An empty parameter map is sent; completion arrives later through
                // informationListener, which calls onRefreshComplete.
                HashMap<String, String> params = new HashMap<>();
                mAccountReq.updatebabyProfile(params);
            }
        });

        mheadLinearLayout  = layoutInflater.inflate(R.layout.setting_head_layout, null);
        main_avatar = (WebCircleImageView) mheadLinearLayout.findViewById(R.id.itemsIcon);
        itemsTitle = (TextView) mheadLinearLayout.findViewById(R.id.itemsTitle);

        // The avatar URL and baby nickname are used only when both the account and its baby
        // profile exist. Otherwise the avatar gets a null URL and the title falls back to the
        // stored username.
        Account account = mAccountReq.getAccount();
        DataManager dataManager = DataManager.getInstance();
        if (account == null) {
            main_avatar.setUrl(null);
            itemsTitle.setText(dataManager.getUsername());
        } else {
            ProfileForBaby babyProfile = account.getmProfileForBaby();
            if (babyProfile == null) {
                main_avatar.setUrl(null);
                itemsTitle.setText(dataManager.getUsername());
            } else {
                String displayUrl = babyProfile.getAvatar_url();
                main_avatar.setUrl(displayUrl);

                itemsTitle.setText(babyProfile.getNick());
            }
        }

        itemsText = (TextView) mheadLinearLayout.findViewById(R.id.itemsText);
        // The secondary text always shows the stored username, whichever title branch was taken.
        itemsText.setText(DataManager.getInstance().getUsername());

        View footView = layoutInflater.inflate(R.layout.setting_foot_layout, null);
        dravafen_exit = (Button) footView.findViewById(R.id.dravafen_exit);
        dravafen_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-out is only posted as the enum value with tag "exit"; the subscriber
                // elsewhere acts on it.
                EventBus.getDefault().post(AccountTag.ExitType.SignOut, "exit");
            }
        });
        // Position 0 is the pull-to-refresh header, position 1 the profile header
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the headers, so adapter row i is clicked as position i + 2.
                // Example: the message row (adapter 0) is position 2, and buy (adapter 4) is
                // position 6. The footer and any other position do nothing.
                DravaFenCommonTabActivity dravaFenCommonTabActivity = (DravaFenCommonTabActivity) getActivity();
                if(position == 1){
                    SettingProxy.moveToPerson(dravaFenCommonTabActivity);
                }else if(position ==2){
                    Account account = mAccountReq.getAccount();
                    String babyUid = (null == account) ? null : account.getUid();
                    // Clears the stored badge flag for this baby uid (null when there is no
                    // account) before opening messages. The next adapter build then shows the
                    // message row without the red dot.
                    DravaFenControl.saveBabyBoolean(babyUid,false);
                    SettingProxy.moveToMessage(dravaFenCommonTabActivity);
                } else if(position == 3){
                    SettingProxy.moveToDevice(dravaFenCommonTabActivity);
                } else if (position ==4){
                    SettingProxy.moveToFunction(dravaFenCommonTabActivity);
                } else if (position ==5){
                    SettingProxy.moveToHelp(dravaFenCommonTabActivity);
                } else if (position ==6){
                    SettingProxy.moveToBuy(dravaFenCommonTabActivity);
                }
            }
        });

        mAdapter = new MyAdapter();
        // Header and footer are added before setAdapter, so the ListView wraps the adapter with
        // them in place.
        mListView.addHeaderView(mheadLinearLayout);
        mListView.addFooterView(footView);
        mListView.setAdapter(mAdapter);
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected View getMainTitle(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_setting_title_layout, null);
        view.findViewById(R.id.arrow_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DravaFenCommonTabActivity dravaFenCommonTabActivity = (DravaFenCommonTabActivity) getActivity();
                // The back arrow defers to the host activity's back handling, which again requires
                // a DravaFenCommonTabActivity.
                dravaFenCommonTabActivity.onBackPressed();
            }
        });
        return view;
    }

    /**
     * Handles the result of updatebabyProfile. The indicator is stopped for every result, but the
     * label, rows and header are updated only on success.
     */
    @Subscriber(tag = "information")
    private void informationListener(AccountTag.AccountCheck result) {
        // The event can arrive before getFragmentlistView has built the list, when there is
        // nothing to update yet.
        if (mAbPullToRefreshListView == null) {
            return;
        }
        mAbPullToRefreshListView.onRefreshComplete();
        if (result == AccountTag.AccountCheck.success) {
            mAbPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeZoneUtils.getLastRefreshTime2(getActivity()));
            Account account = mAccountReq.getAccount();
            mAdapter.notifyDataSetChanged();
            // The header is left as it is when there is no account or baby profile.
            ProfileForBaby babyProfile = account == null ? null : account.getmProfileForBaby();
            if (babyProfile != null) {
                main_avatar.setUrl(babyProfile.getAvatar_url());
                itemsTitle.setText(babyProfile.getNick());
            }
        }
    }

    @Subscriber(tag = "newmessage")
    private void newmessage(String respone) {
        // Both are set in getFragmentlistView, the header being added just before the adapter is
        // attached. Events that arrive before the view exists are ignored.
        if (mAdapter != null && mListView.getHeaderViewsCount() > 0) {
            mAdapter.refresh();
        }
    }

    /**
     * Holds the five menu rows in the order the click handler expects: message, device, function,
     * help, buy. Only the message row reads a badge flag.
     */
    private class MyAdapter extends BaseAdapter {
        private List<AdapterItem> mAdapterItems = new ArrayList<>();

        public MyAdapter() {
            VolleyLog.e("MyAdapter");
            AdapterItem adapterItem;
            Account account = mAccountReq.getAccount();
            String babyUid = (null == account) ? null : account.getUid();
            // The flag is keyed by the baby uid and defaults to false when nothing has been
            // stored.
            boolean isAddRed = DravaFenControl.restoreBabyBoolean(babyUid,false);
            adapterItem = new AdapterItem(R.string.settting_baby_message, R.drawable.ic_setting_sense_message,isAddRed);
            mAdapterItems.add(adapterItem);

            adapterItem = new AdapterItem(R.string.settting_baby_device, R.drawable.ic_setting_dravafen,false);
            mAdapterItems.add(adapterItem);

            adapterItem = new AdapterItem(R.string.settting_baby_function, R.drawable.ic_setting_function,false);
            mAdapterItems.add(adapterItem);

            adapterItem = new AdapterItem(R.string.settting_baby_help, R.drawable.ic_setting_help,false);
            mAdapterItems.add(adapterItem);

            adapterItem = new AdapterItem(R.string.settting_baby_buy, R.drawable.ic_setting_buy,false);
            mAdapterItems.add(adapterItem);
        }

        /**
         * Rebuilds the same five rows so the message badge re-reads its stored flag. The list is
         * notified once after clearing and again after refilling.
         */
        public void refresh() {
            mAdapterItems.clear();
            notifyDataSetChanged();
            AdapterItem adapterItem;
            Account account = mAccountReq.getAccount();
            String babyUid = (null == account) ? null : account.getUid();
            boolean isAddRed = DravaFenControl.restoreBabyBoolean(babyUid,false);
            adapterItem = new AdapterItem(R.string.settting_baby_message, R.drawable.ic_setting_sense_message,isAddRed);
            mAdapterItems.add(adapterItem);

            adapterItem = new AdapterItem(R.string.settting_baby_device, R.drawable.ic_setting_dravafen,false);
            mAdapterItems.add(adapterItem);

            adapterItem = new AdapterItem(R.string.settting_baby_function, R.drawable.ic_setting_function,false);
            mAdapterItems.add(adapterItem);

            adapterItem = new AdapterItem(R.string.settting_baby_help, R.drawable.ic_setting_help,false);
            mAdapterItems.add(adapterItem);

            adapterItem = new AdapterItem(R.string.settting_baby_buy, R.drawable.ic_setting_buy,false);
            mAdapterItems.add(adapterItem);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mAdapterItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mAdapterItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHoder hoder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.setting_list_layout, parent, false);
                hoder = new ItemHoder();
                hoder.imgv_icon = (BGABadgeImageView) convertView.findViewById(R.id.itemsIcon);
                hoder.imgv_arrow = (ImageView) convertView.findViewById(R.id.itemsGo);
                hoder.tv_title = (TextView) convertView.findViewById(R.id.itemsTitle);
                convertView.setTag(hoder);
            } else {
                hoder = (ItemHoder) convertView.getTag();
            }
            AdapterItem adapterItem = mAdapterItems.get(position);
            hoder.tv_title.setText(adapterItem.titlId);
            hoder.imgv_icon.setImageResource(adapterItem.imgId);
            // Only row 0, the message row, has its badge shown or hidden here; other rows do not
            // touch the badge.
            if (0 == position){
                if (adapterItem.isAddRed){
                    hoder.imgv_icon.showCirclePointBadge();
                } else{
                    hoder.imgv_icon.hiddenBadge();
                }
            }

            return convertView;
        }
    }

    /**
     * Immutable row description: title string resource, icon drawable resource, and whether the
     * badge dot is wanted.
     */
    private class AdapterItem {
        private int titlId;
        private int imgId;
        private boolean isAddRed;

        private AdapterItem(int titlId, int imgId,boolean isRed) {
            super();
            this.titlId = titlId;
            this.imgId = imgId;
            this.isAddRed = isRed;
        }
    }

    /**
     * View holder kept in each recycled row's tag; getView binds the title and icon through it.
     */
    class ItemHoder {
        public ImageView imgv_arrow;
        public BGABadgeImageView imgv_icon;
        public TextView tv_title;
    }
}
