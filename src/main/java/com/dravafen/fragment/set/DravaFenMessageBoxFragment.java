/*
 * Shows the logged-in account's notices from the local database in a pull-to-refresh list that
 * pages toward older entries. Pulling down posts MSG_REFRESH_LATEST to mLocalhandler and pulling
 * up posts MSG_REFRESH. The handler queries DataManager for notices before a given time and either
 * replaces or extends the adapter's list. MyAdapter holds the loaded notices, and the creation
 * time of its last entry is the cursor for the next page. The database manager is taken in
 * onAttach, before the adapter exists, and pending messages are dropped in onDetach.
 */
package com.dravafen.fragment.set;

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
import com.dravafen.app.storage.database.Notice;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.app.util.ToastUtil;
import com.dravafen.fragment.CommonTitleFragment;

import java.util.ArrayList;
import java.util.List;

public class DravaFenMessageBoxFragment extends CommonTitleFragment {
	private PullToRefreshListView mPullToRefreshListView;
	private LayoutInflater mLayoutInflater;
	private MyAdapter mMyAdapter;
	/**
	 * Obtained once when the fragment is constructed. The current account is read from it on each
	 * load, so a logged-out state shows up on the next pull.
	 */
	private AccountReq mAccountReq = RequestManager.getInstance()
			.getmAccountReq();
	private DataManager mDataBaseManager;

	/**
	 * These are message codes for mLocalhandler: MSG_REFRESH appends the next older page, and
	 * MSG_REFRESH_LATEST reloads from the current time.
	 */
	private static final int MSG_REFRESH = 1;
	private static final int MSG_REFRESH_LATEST = 2;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// MyAdapter's constructor queries this manager, so it has to be set before
		// getFragmentlistView builds the adapter.
		mDataBaseManager = DataManager.getInstance();
	}

	@Override
	protected View getFragmentlistView(LayoutInflater inflater,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		View retView = inflater.inflate(R.layout.fragment_message_box, null);
		mPullToRefreshListView = (PullToRefreshListView) retView
				.findViewById(R.id.pull_refresh_message_list);
		// BOTH enables pulling at the top, which reloads the newest notices, and at the bottom,
		// which loads older ones.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		Resources resources = getResources();
		// The proxy from the no-argument call applies these labels to both the header and footer
		// loading layouts.
		ILoadingLayout startLabels = mPullToRefreshListView
				.getLoadingLayoutProxy();
		startLabels.setLastUpdatedLabel(null);
		startLabels.setLoadingDrawable(null);
		startLabels.setPullLabel(resources.getString(R.string.message_pull));
		startLabels.setRefreshingLabel(resources
				.getString(R.string.message_pulling));
		startLabels.setReleaseLabel(resources
				.getString(R.string.message_pulled));
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The load runs later on the handler's thread, where onRefreshComplete
						// ends the refreshing state the pull started.
						mLocalhandler.sendEmptyMessage(MSG_REFRESH_LATEST);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mLocalhandler.sendEmptyMessage(MSG_REFRESH);
					}
				});
		ListView mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		return retView;
	}

	@Override
	protected View getMainTitle(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_message_title, null);
		ImageView imgv_back = (ImageView) view.findViewById(R.id.imgv_back);
		imgv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DravaFenCommonTabActivity) getActivity()).onBackPressed();
			}
		});
		return view;
	}

	class MyAdapter extends BaseAdapter {
		/**
		 * This list starts empty, so getLastUpdateTime returns the current time during
		 * construction and the first query covers everything up to now.
		 */
		private List<Notice> mNotices = new ArrayList<Notice>();

		public MyAdapter() {
			// With no account logged in, the adapter starts empty and no query is made.
			Account account = mAccountReq.getAccount();
			if (account != null) {
				mNotices.addAll(mDataBaseManager.getNoticeListBeforeTime(
						account.getUid(), getLastUpdateTime()));
			}
		}

		/**
		 * Adds an older page after the current rows, which moves the cursor that getLastUpdateTime
		 * returns.
		 */
		public void refresh(List<Notice> list) {
			mNotices.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * Replaces every row, for the pull-down reload or to clear the list after a logout.
		 */
		public void refreshLatest(List<Notice> list) {
			mNotices.clear();
			mNotices.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * On an empty list this returns the current time. Otherwise it returns the last row's
		 * creation time: if that row was created at 1000, the next page asks for notices before
		 * 1000.
		 */
		public long getLastUpdateTime() {
			if (mNotices == null || mNotices.size() == 0) {
				return System.currentTimeMillis();
			} else {
				return mNotices.get(mNotices.size() - 1).getCreatetime();
			}
		}

		@Override
		public int getCount() {
			return mNotices == null ? 0 : mNotices.size();
		}

		@Override
		public Object getItem(int position) {
			return mNotices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row ID.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			// A row layout is inflated only when none is recycled. Its child views are cached in
			// an ItemHolder stored as the tag, so reused rows skip findViewById.
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = mLayoutInflater.inflate(R.layout.item_message,
						parent, false);
				holder.imgv_indicator = (ImageView) convertView
						.findViewById(R.id.imgv_indicator);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_desc = (TextView) convertView
						.findViewById(R.id.tv_desc);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			Notice notice = mNotices.get(position);
			holder.tv_desc.setText(notice.getContent());
			// The displayed date comes from getCreate_time, formatted by
			// TimeZoneUtils.getMessageDate.
			holder.tv_date.setText(TimeZoneUtils.getMessageDate(notice
					.getCreate_time()));

			return convertView;
		}

	}

	class ItemHolder {
		public ImageView imgv_indicator;
		public TextView tv_date;
		public TextView tv_desc;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * loads run there one message at a time.
	 */
	private Handler mLocalhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH: {
				// The refreshing state ends before any query, so the indicator stops even when
				// nothing is found.
				mPullToRefreshListView.onRefreshComplete();
				Account account = mAccountReq.getAccount();

				// As in the constructor, with no account logged in the database is not queried.
				if (account == null) {
					break;
				}
				List<Notice> list = mDataBaseManager.getNoticeListBeforeTime(
						account.getUid(), mMyAdapter.getLastUpdateTime());
				// An empty or null page leaves the list as it is and only shows a toast.
				if (list == null || list.size() == 0) {
					ToastUtil.showCenter(R.string.nomoredata);
				} else {
					mMyAdapter.refresh(list);
				}
			}
				break;
			case MSG_REFRESH_LATEST: {
				mPullToRefreshListView.onRefreshComplete();
				Account account = mAccountReq.getAccount();
				if (account == null) {
					// With no account, the list is cleared instead of left showing a previous
					// account's notices.
					mMyAdapter.refreshLatest(new ArrayList<Notice>());
					break;
				}
				// This queries from the current time, not from the cursor, so the list restarts at
				// the newest notices.
				List<Notice> list = mDataBaseManager.getNoticeListBeforeTime(
						account.getUid(), System.currentTimeMillis());
				if (list == null || list.size() == 0) {
					ToastUtil.showCenter(R.string.nomoredata);
				} else {
					mMyAdapter.refreshLatest(list);
				}
			}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		};
	};

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops queued loads so that no message touches the list or adapter after the fragment has
		// detached.
		mLocalhandler.removeMessages(MSG_REFRESH);
		mLocalhandler.removeMessages(MSG_REFRESH_LATEST);
	}

}
