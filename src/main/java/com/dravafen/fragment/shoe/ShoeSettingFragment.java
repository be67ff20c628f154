/*
 * Shows a settings screen: a pull-to-refresh list with a header, three fixed rows (messages,
 * device, help) and a footer exit button. The header shows the account avatar, nickname and
 * username. getFragmentlistView builds the views and fills the header from the current Account, or
 * from the stored username when there is no account or profile. It also wires row clicks to
 * SettingProxy screens. Pulling the list sends a profile update request, and the spinner stops and
 * the header is refilled when an "information" event arrives. A "newmessage" event rebuilds the
 * rows so the message badge follows the per-account flag kept in DravaFenControl, and the fragment
 * listens for events from attach to detach.
 */
package com.dravafen.fragment.shoe;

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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProfileForAdult;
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

public class ShoeSettingFragment extends CommonTitleFragment {
	// 列表
	private PullToRefreshListView mAbPullToRefreshListView = null;
	private ListView mListView = null;
	private View mheadLinearLayout = null;
	private TextView itemsTitle = null;
	private WebCircleImageView main_avatar = null;
	private TextView itemsText = null;
	private Button dravafen_exit = null;

	private MyAdapter mAdapter;

	/**
	 * Taken from the RequestManager singleton; getAccount() is called at each use so the latest
	 * Account is read rather than one cached here.
	 */
	private AccountReq mAccountReq = RequestManager.getInstance().getmAccountReq();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered in onAttach and unregistered in onDetach, so events can arrive before the
		// list views exist; the subscribers below check for null for that reason.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Kept from getFragmentlistView for MyAdapter.getView, so rows can only be inflated after that
	 * method has run.
	 */
	private LayoutInflater mLayoutInflater;

	@Override
	protected View getFragmentlistView(LayoutInflater inflater, Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		// Read once to fill the header; later changes reach the header only through
		// informationListener.
		Account acc = mAccountReq.getAccount();
		// 将布局文件转化为view对象
		View dashboard_view = inflater.inflate(R.layout.shoe_setting_layout, null);
		// 为ListView添加内容
		mAbPullToRefreshListView = (PullToRefreshListView) dashboard_view.findViewById(R.id.pull_refresh_expandable_list);
		mListView = mAbPullToRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		mAbPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The refresh only sends the update request. onRefreshComplete is called in
				// informationListener, so the spinner keeps turning until an "information" event
				// arrives.
				HashMap<String, String> map = new HashMap<String, String>();
				mAccountReq.updateProfile(map);
			}
		});

		mheadLinearLayout = inflater.inflate(R.layout.setting_head_shoe_layout, null);
		main_avatar = (WebCircleImageView) mheadLinearLayout.findViewById(R.id.itemsIcon);
		itemsTitle = (TextView) mheadLinearLayout.findViewById(R.id.itemsTitle);
		DataManager dm = DataManager.getInstance();
		// With no account or no adult profile, the title falls back to the stored username and the
		// avatar is left unset.
		if (acc != null) {
			ProfileForAdult mProfileForAdult = acc.getmProfileForAdult();
			if (mProfileForAdult != null) {
				main_avatar.setUrl(mProfileForAdult.getAvatar_url());
				itemsTitle.setText(mProfileForAdult.getNick());
			} else {
				itemsTitle.setText(dm.getUsername());
			}
		} else {
			itemsTitle.setText(dm.getUsername());
		}

		itemsText = (TextView) mheadLinearLayout.findViewById(R.id.itemsText);
		// The second header line always shows the stored username, whatever the profile holds.
		itemsText.setText(dm.getUsername());
		// add Footer
		View footView = inflater.inflate(R.layout.setting_foot_layout, null);
		dravafen_exit = (Button) footView.findViewById(R.id.dravafen_exit);
		dravafen_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No sign-out work is done here; it posts SignOut under the "exit" tag for
				// whichever subscriber handles it.
				EventBus.getDefault().post(AccountTag.ExitType.SignOut, "exit");
			}
		});

		// The pull-to-refresh frame takes list position 0 and the header view added below position
		// 1, so adapter item n is reported as position n + 2 and the footer comes after the last item.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DravaFenCommonTabActivity act = (DravaFenCommonTabActivity) getActivity();
				// Position 1 is the header view, which opens the person screen; positions 2, 3 and
				// 4 are the message, device and help rows.
				if (position == 1) {
					SettingProxy.moveToPerson(act);
				} else if (position == 2) {
					Account mAccount = mAccountReq.getAccount();
					if (mAccount != null) {
						// Clears the per-account new-message flag before opening messages; the
						// badge on the row stays until refresh() runs or a new MyAdapter is built.
						DravaFenControl.saveBoolean(mAccount.getUid(), false);
					}
					// 消息
					SettingProxy.moveToMessage(act);
				} else if (position == 3) {
					SettingProxy.moveToDevice(act);
				} else if (position == 4) {
					SettingProxy.moveToHelp(act);
				} else if (position == 5) {
					SettingProxy.moveToHelp(act);
				} else if (position == 6) {
					SettingProxy.moveToBuy(act);
				}
			}
		});

		mAdapter = new MyAdapter();

		// Header and footer are added before setAdapter because older ListView versions throw
		// IllegalStateException when addHeaderView comes after setAdapter.
		mListView.addHeaderView(mheadLinearLayout);
		mListView.addFooterView(footView);
		mListView.setAdapter(mAdapter);

		return dashboard_view;
	}

	@Override
	protected View getMainTitle(LayoutInflater inflater) {
		View title_view = inflater.inflate(R.layout.fragment_setting_title_layout, null);
		View settingRule = title_view.findViewById(R.id.arrow_left);
		// The left arrow hands back navigation to the hosting activity's onBackPressed.
		settingRule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DravaFenCommonTabActivity) getActivity()).onBackPressed();
			}
		});
		return title_view;
	}

	@Subscriber(tag = "information")
	private void informationListener(AccountTag.AccountCheck type) {
		if (mAbPullToRefreshListView == null) {
			return;
		}
		// Stops the spinner for any result. Only a success updates the last-refresh label, the
		// rows and the header.
		mAbPullToRefreshListView.onRefreshComplete();
		if (type == AccountTag.AccountCheck.success) {
			mAbPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeZoneUtils.getLastRefreshTime2(getActivity()));
			Account acc = mAccountReq.getAccount();
			if (acc != null) {
				mAdapter.notifyDataSetChanged();
				ProfileForAdult mInfo = acc.getmProfileForAdult();
				// Without an adult profile the avatar and nickname keep their earlier values,
				// while the username line is still refreshed.
				if (mInfo != null) {
					main_avatar.setUrl(mInfo.getAvatar_url());
					itemsTitle.setText(mInfo.getNick());
				}
				itemsText.setText(DataManager.getInstance().getUsername());
			}
		}
	}

	// 新消息红点提示
	@Subscriber(tag = "newmessage")
	private void newmessage(String type) {
		// mAdapter is null until getFragmentlistView has run, so a "newmessage" event that arrives
		// earlier is dropped.
		if (mAdapter != null) {
			mAdapter.refresh();
		}
	}

	/**
	 * View holder stored in each row's tag, so getView looks up child views only when a row is
	 * first inflated.
	 */
	class ItemHoder {
		public TextView tv_title;
		public ImageView imgv_arrow;
		public BGABadgeImageView imgv_icon;
	}

	/**
	 * Holds exactly three rows in a fixed order: message, device, help. Only the message row's
	 * badge flag is read, from DravaFenControl under the account uid, and it is false when there
	 * is no account.
	 */
	class MyAdapter extends BaseAdapter {
		private List<AdapterItem> mAdapterItems = new ArrayList<AdapterItem>();

		public MyAdapter() {
			mAdapterItems.clear();

			Account mAccount = mAccountReq.getAccount();
			boolean isHaveNewMessage = false;
			if (mAccount != null) {
				isHaveNewMessage = DravaFenControl.restoreBoolean(mAccount.getUid(), false);
			}
			AdapterItem item = new AdapterItem(R.string.settting_baby_message, R.drawable.ic_setting_sense_message, isHaveNewMessage);
			mAdapterItems.add(item);

			item = new AdapterItem(R.string.settting_baby_device, R.drawable.ic_setting_dravafen, false);
			mAdapterItems.add(item);
			item = new AdapterItem(R.string.settting_baby_help, R.drawable.ic_setting_help, false);
			mAdapterItems.add(item);

		}

		/**
		 * Rebuilds the same three rows with a freshly read badge flag, then tells the list to
		 * redraw. Clearing first keeps the count at three instead of growing on each call.
		 */
		public void refresh() {
			mAdapterItems.clear();

			Account mAccount = mAccountReq.getAccount();
			boolean isHaveNewMessage = false;
			if (mAccount != null) {
				isHaveNewMessage = DravaFenControl.restoreBoolean(mAccount.getUid(), false);
			}

			AdapterItem item = new AdapterItem(R.string.settting_baby_message, R.drawable.ic_setting_sense_message, isHaveNewMessage);
			mAdapterItems.add(item);
			item = new AdapterItem(R.string.settting_baby_device, R.drawable.ic_setting_dravafen, false);
			mAdapterItems.add(item);
			item = new AdapterItem(R.string.settting_baby_help, R.drawable.ic_setting_help, false);
			mAdapterItems.add(item);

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
			// Ids are just the adapter index, which is enough because the rows never change order.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHoder item;
			if (convertView == null) {
				// Inflates against the parent with attachToRoot false, so the row gets the list's
				// layout params without being attached twice.
				convertView = mLayoutInflater.inflate(R.layout.item_shoe_seeting, parent, false);
				item = new ItemHoder();

				item.imgv_icon = (BGABadgeImageView) convertView.findViewById(R.id.itemsIcon);
				item.imgv_arrow = (ImageView) convertView.findViewById(R.id.itemsGo);
				item.tv_title = (TextView) convertView.findViewById(R.id.itemsTitle);
				convertView.setTag(item);
			} else {
				item = (ItemHoder) convertView.getTag();
			}
			AdapterItem info = mAdapterItems.get(position);
			item.tv_title.setText(info.titlId);
			item.imgv_icon.setImageResource(info.imgId);

			// only the message item carries the new-message badge
			if (position == 0) {
				// Here position is the adapter index, so 0 is the message row even though
				// onItemClick reports it as 2; the badge is shown or hidden from its flag.
				if (info.isAddRed) {
					item.imgv_icon.showCirclePointBadge();
				} else {
					item.imgv_icon.hiddenBadge();
				}
			}
			return convertView;
		}
	}

	/**
	 * Plain row data: the string resource id for the title, the drawable id for the icon, and
	 * whether the red badge is shown.
	 */
	class AdapterItem {
		public AdapterItem(int tId, int imgId, boolean isAdd) {
			this.titlId = tId;
			this.imgId = imgId;
			this.isAddRed = isAdd;
		}

		public int titlId;
		public int imgId;
		public boolean isAddRed;
	}
}
