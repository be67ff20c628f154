/*
 * Shows the signed-in account's baby notices from DataManager in a pull-to-refresh list and pages
 * further back on demand. The adapter loads the first page when it is created, using the current
 * time as the cutoff because its list is still empty. Pulling up from the end posts MSG_REFRESH to
 * a handler, which fetches the notices created before the last shown one and appends them. An
 * EventBus event tagged NotifyBabyMsgRefresh instead replaces the whole list with the full notice
 * list. onAttach must run before the view is built, because the adapter reads DataManager through
 * the field it sets.
 */
package com.dravafen.fragment.baby.set;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.model.Account;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.database.BabyNotice;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.app.util.ToastUtil;
import com.dravafen.fragment.CommonTitleFragment;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
* 消息盒子
*/
public class DravaFenBabyMessageBoxFragment extends CommonTitleFragment {
    private PullToRefreshListView mPullToRefreshListView;
    private DataManager mDataBaseManager;
    private MyAdapter mMyAdapter;
    private LayoutInflater mLayoutInflater;
    /**
     * Taken from the RequestManager singleton when the fragment is constructed; the adapter and
     * the handler ask it for the current account each time they load, so a missing account is seen
     * at that moment.
     */
    private AccountReq mAccountReq = RequestManager.getInstance().getmAccountReq();
    /**
     * Indicator icons indexed by notice type minus one, so type 1 shows the first icon and type 5
     * the fifth.
     */
    private static int[] ImgIds = { R.drawable.ic_alert_wakeup, R.drawable.ic_alert_onback,
            R.drawable.ic_alert_temp_high, R.drawable.ic_alert_temp_low, R.drawable.ic_alert_humidity_high };
    /**
     * The only message the handler processes; queued copies are removed before a new one is sent
     * and again on detach.
     */
    private static final int MSG_REFRESH = 1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDataBaseManager = DataManager.getInstance();
        // Paired with the unregister in onDetach, so the subscriber method only receives events
        // while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View getFragmentlistView(LayoutInflater mLayoutInflater,
            Bundle savedInstanceState) {
        // Kept in the field because the adapter inflates its rows with it.
        this.mLayoutInflater = mLayoutInflater;
        View _ret = mLayoutInflater.inflate(R.layout.fragment_message_box, null);
        mPullToRefreshListView = (PullToRefreshListView) _ret
                .findViewById(R.id.pull_refresh_message_list);
        // Only pulling up at the end of the list starts a refresh, which is how older notices are
        // paged in.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        Resources _res = getResources();
        ILoadingLayout _load_layout = mPullToRefreshListView
                .getLoadingLayoutProxy();
        // The nulls clear the last-updated text and the loading image, leaving only the three
        // labels set below.
        _load_layout.setLastUpdatedLabel(null);
        _load_layout.setLoadingDrawable(null);
        _load_layout.setPullLabel(_res.getString(R.string.message_pull));
        _load_layout.setRefreshingLabel(_res.getString(R.string.message_pulling));
        _load_layout.setReleaseLabel(_res.getString(R.string.message_pulled));

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Nothing is reloaded on a pull-down; completing at once just hides the indicator.
                mPullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Removing first means several pulls made before the handler runs lead to a single
                // load.
                mLocalhandler.removeMessages(MSG_REFRESH);
                mLocalhandler.sendEmptyMessage(MSG_REFRESH);
            }
        });

        ListView _listView = mPullToRefreshListView.getRefreshableView();
        _listView.setDivider(null);

        mMyAdapter = new MyAdapter();
        _listView.setAdapter(mMyAdapter);
        return _ret;
    }

    /**
     * Created with the fragment through the no-argument Handler constructor, so messages run on
     * the looper of the thread that constructed it.
     */
    private Handler mLocalhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case MSG_REFRESH:
                // Completes the refresh before any early exit, so the indicator stops even when
                // there is no account or no data.
                mPullToRefreshListView.onRefreshComplete();
                // As in the adapter, nothing is loaded when no account is present.
                Account _account = mAccountReq.getAccount();
                if (_account == null) {
                    break;
                }
                // The cutoff is the create time of the last row: if the last shown notice has
                // create time T, only notices before T are requested, and with an empty list the
                // cutoff is now.
                List<BabyNotice> _list = mDataBaseManager.getBabyNoticeListBeforeTime(_account.getUid(), mMyAdapter.getLastUpdateTime());
                if (_list == null || _list.size() == 0) {
                    // An empty page shows a centred toast and leaves the list unchanged.
                    ToastUtil.showCenter(R.string.nomoredata);
                    return;
                }
                mMyAdapter.refresh(_list);
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    };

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
        return _ret;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops a queued load so the handler does not touch the list after the fragment is
        // detached.
        mLocalhandler.removeMessages(MSG_REFRESH);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adapter over an in-memory list of notices; refresh(List) appends a page and refresh()
     * rebuilds the list.
     */
    private class MyAdapter extends BaseAdapter {
        public MyAdapter() {
            // Field initializers run before this body, so mBabyNotices already exists here; with
            // no account the list starts empty.
            Account _account = mAccountReq.getAccount();
            if (_account != null) {
                mBabyNotices.addAll(mDataBaseManager.getBabyNoticeListBeforeTime(_account.getUid(), getLastUpdateTime()));
            }
        }

        private List<BabyNotice> mBabyNotices = new ArrayList<BabyNotice>();

        private void refresh(List<BabyNotice> list) {
            mBabyNotices.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * The paging cutoff used by the handler and by the first load.
         */
        public long getLastUpdateTime() {
            if (mBabyNotices == null || mBabyNotices.size() == 0) {
                return System.currentTimeMillis();
            } else {
                return mBabyNotices.get(mBabyNotices.size() - 1).getCreatetime();
            }
        }

        /**
         * Full reload used by the event; without an account the current rows are kept rather than
         * cleared.
         */
        public void refresh() {
            Account _account = mAccountReq.getAccount();
            if (_account != null) {
                mBabyNotices.clear();
                mBabyNotices.addAll(mDataBaseManager
                        .getBabyNoticeList(_account.getUid()));
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mBabyNotices == null ? 0 : mBabyNotices.size();
        }

        @Override
        public Object getItem(int position) {

            return mBabyNotices.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Positions double as ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            ItemHolder holder;

            // Rows are recycled: a new row stores its views in an ItemHolder tag, and a recycled
            // row reuses that holder instead of looking the views up again.
            if (convertView == null) {
                holder = new ItemHolder();
                itemView = mLayoutInflater.inflate(R.layout.item_message, parent, false);
                holder.imgv_indicator = (ImageView) itemView.findViewById(R.id.imgv_indicator);
                holder.tv_date = (TextView) itemView.findViewById(R.id.tv_date);
                holder.tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ItemHolder) itemView.getTag();
            }
            BabyNotice _babyNotice = mBabyNotices.get(position);
            holder.tv_desc.setText(_babyNotice.getSubtitle());
            holder.tv_date.setText(TimeZoneUtils.getMessageDate(_babyNotice.getCreate_time()));
            // Converts the 1-based notice type to a 0-based index; type 3, for example, becomes
            // index 2 and shows the third icon.
            int _type = _babyNotice.getType().intValue() - 1;
            holder.imgv_indicator.setImageResource(ImgIds[_type]);

            return itemView;
        }
    }

    private class ItemHolder {
        public ImageView imgv_indicator;
        public TextView  tv_date;
        public TextView  tv_desc;
    }

    @Subscriber(tag = "NotifyBabyMsgRefresh")
    private void babynoticeListener(String msg) {
        // The event can arrive after attach but before the view and adapter exist, in which case
        // it is ignored.
        if (mMyAdapter != null) {
            mMyAdapter.refresh();
        }
    }
}
