/*
 * Builds the settings screen: getFragmentlistView inflates a pull-to-refresh list, adds a profile
 * header, a sign-out footer and a MyAdapter of eight rows, and sends row clicks either to
 * SettingProxy screens or to child fragments added through DravaFenCommonTabActivity. The fragment
 * registers with the default EventBus in onAttach and unregisters in onDetach, so its three
 * subscribers run only between those calls. A pull sends an updateProfile request, and the pull
 * indicator stops when informationListener receives an AccountCheck event, which on success also
 * redraws the header and rows. refreshData and newmessage rebuild the rows, so the message badge
 * is read again from DravaFenControl and the posture-alert text from profileForAdult.
 */
package com.dravafen.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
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

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.model.ProfileForAdult;
import com.dravafen.app.proxy.SettingProxy;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.util.GlideCircleTransform;
import com.dravafen.app.util.SpannableResources;
import com.dravafen.app.util.TimeZoneUtils;
import com.dravafen.fragment.alarm.DravaFenAlarmFragment;
import com.dravafen.fragment.set.DravaFenFunctionSitSettingFragment;
import com.dravafen.fragment.set.DravaFenTargetSettingFragment;
import com.zaldeto.widget.WebCircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Settings screen: a pull-to-refresh list with a profile header, eight menu rows and a sign-out
 * footer. It listens on the default EventBus for profile, message and alert changes while
 * attached.
 */
public class DravaFenSettingFragment extends CommonTitleFragment {
	/**
	 * Adult profile taken when the view is built; row 1 of the adapter reads its posture-alert
	 * value and refreshData writes it. It stays null when there was no account or profile at that
	 * time, and informationListener only reads a local copy, so it does not set this field.
	 */
	ProfileForAdult profileForAdult;
	DataManager dataManager;
	private PullToRefreshListView mAbPullToRefreshListView = null;
	private ListView mListView = null;
	/**
	 * Header view holding the avatar, title and username; it is added to the list as position 0.
	 */
	private View mheadLinearLayout = null;
	private TextView itemsTitle = null;
	/**
	 * Gets the avatar URL directly, while circle_img below gets the same URL loaded by Glide.
	 */
	private WebCircleImageView main_avatar = null;
	private TextView itemsText = null;
	private ImageView circle_img; 
	private Button dravafen_exit = null;

	private LayoutInflater mLayoutInflater;

	/**
	 * Taken from the RequestManager singleton when the fragment object is constructed; every
	 * account read in this class goes through it, so later calls to getAccount can return a newer
	 * account than the one used to build the header.
	 */
	private AccountReq mAccountReq = RequestManager.getInstance().getmAccountReq();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Paired with the unregister in onDetach, so the subscriber methods below receive events
		// only while the fragment is attached.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected View getFragmentlistView(LayoutInflater layoutInflater, Bundle savedInstanceState) {
		mLayoutInflater = layoutInflater;		
		// Read once to fill the header: a null account, or an account without an adult profile,
		// falls back to the stored username as the title.
		Account account = mAccountReq.getAccount();
		
		View root = layoutInflater.inflate(R.layout.dravafen_setting_layout, null);
		mAbPullToRefreshListView = (PullToRefreshListView) root.findViewById(R.id.pull_refresh_expandable_list);
		mListView = mAbPullToRefreshListView.getRefreshableView();
		mListView.setDivider(null);

		// 设置下拉刷新监听器
		mAbPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@SuppressWarnings({ "unused", "unchecked" })
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The request is sent with an empty parameter map; the pull indicator keeps
				// spinning until informationListener calls onRefreshComplete.
				HashMap<String, String> params = new HashMap<String, String>();
				mAccountReq.updateProfile(params);
			}
		});
		mheadLinearLayout = mLayoutInflater.inflate(R.layout.setting_head_layout, null);
		main_avatar = (WebCircleImageView) mheadLinearLayout.findViewById(R.id.itemsIcon);
		circle_img = (ImageView) mheadLinearLayout.findViewById(R.id.itemsIcon_img);
		itemsTitle = (TextView) mheadLinearLayout.findViewById(R.id.itemsTitle);
		dataManager = DataManager.getInstance();
		if (account != null) {
			profileForAdult = account.getmProfileForAdult();
			if (profileForAdult != null) {
				// The same avatar URL feeds two views: WebCircleImageView loads it itself and
				// Glide loads it into circle_img through GlideCircleTransform.
				main_avatar.setUrl(profileForAdult.getAvatar_url());
				/* 设置圆形头像 */
				Glide.with(getActivity()) 
                .load(profileForAdult.getAvatar_url())
                .transform(new GlideCircleTransform(getActivity())) 
                .into(circle_img);	
				itemsTitle.setText(profileForAdult.getNick());
			} else {
				itemsTitle.setText(dataManager.getUsername());
			}
		} else {
			itemsTitle.setText(dataManager.getUsername());
		}
		itemsText = (TextView) mheadLinearLayout.findViewById(R.id.itemsText);
		// The subtitle always shows the stored username, whichever text the title took above.
		itemsText.setText(dataManager.getUsername());

		View dravafen_foot_layout = mLayoutInflater.inflate(R.layout.setting_foot_layout, null);
		dravafen_exit = (Button) dravafen_foot_layout.findViewById(R.id.dravafen_exit);
		dravafen_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sign-out is only posted as an event under the "exit" tag; the subscriber of that
				// tag carries it out.
				EventBus.getDefault().post(AccountTag.ExitType.SignOut, "exit");
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header view takes position 0, so adapter row n arrives here as n + 1, and
				// the footer follows the eight rows; position 0 matches no branch and does
				// nothing.
				DravaFenCommonTabActivity activity = (DravaFenCommonTabActivity) getActivity();
				if (position == 1) {
					SettingProxy.moveToPerson(activity);

				} else if (position == 2) {
					// Clears the flag stored under the user id; MyAdapter reads that flag as the
					// message badge, so the badge changes only the next time the rows are rebuilt
					// or refreshed.
					Account account = mAccountReq.getAccount();
					if (account != null) {
						DravaFenControl.saveBoolean(account.getUid(), false);
					}

					SettingProxy.moveToMessage(activity);
				} else if (position == 3) {
					DravaFenFunctionSitSettingFragment preferencefsitFragment = new DravaFenFunctionSitSettingFragment();
					DravaFenCommonTabActivity curActivity = (DravaFenCommonTabActivity) getActivity();
					curActivity.addFragmentWithoutBottom(preferencefsitFragment, DravaFenFunctionSitSettingFragment.class.getSimpleName(), true);

				} else if (position == 4){
					DravaFenTargetSettingFragment preferencefSportFragment = new DravaFenTargetSettingFragment();
					DravaFenCommonTabActivity curActivity = (DravaFenCommonTabActivity) getActivity();

					curActivity.addFragmentWithoutBottom(preferencefSportFragment, DravaFenTargetSettingFragment.class.getSimpleName(), true);
				}
				else if (position == 5) {
					DravaFenAlarmFragment preferencealertFragment = new DravaFenAlarmFragment();
					DravaFenCommonTabActivity curActivity = (DravaFenCommonTabActivity)getActivity();
					curActivity.addFragmentWithoutBottom(preferencealertFragment, DravaFenAlarmFragment.class.getSimpleName(), true);
				} else if (position == 6) {
					SettingProxy.moveToDevice(activity);
				} else if (position == 7) {
					SettingProxy.moveToHelp(activity);
				} else if (position == 8) {
					SettingProxy.moveToBuy(activity);
				} else if (position == 9) {
					SettingProxy.moveToFunction(activity);
				}
			}
		});

		// Header and footer are added before setAdapter; on older Android versions adding a header
		// after the adapter is set throws IllegalStateException.
		mListView.addHeaderView(mheadLinearLayout);
		mListView.addFooterView(dravafen_foot_layout);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);

		return root;
	}

	@Override
	protected View getMainTitle(LayoutInflater inflater) {
		View root = inflater.inflate(R.layout.fragment_setting_title_layout, null);
		View leftArrow = root.findViewById(R.id.arrow_left);
		leftArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((DravaFenCommonTabActivity) getActivity()).onBackPressed();
			}
		});
		return root;
	}

	/**
	 * A message of "1" or "0" is stored as the posture-alert switch. Other strings only rebuild
	 * the list. profileForAdult is set only when the view was built with an account and profile;
	 * if it is null, a "1" or "0" message only rebuilds the list.
	 */
	@Subscriber(tag = "TAG")
	public void refreshData(String msg) {
		// Only "1" or "0" reach parseInt, so it cannot throw here; the value goes into the sit
		// params of profileForAdult, which row 1 of the new adapter reads.
		if ((msg.equals("1") || msg.equals("0")) && profileForAdult != null) {
			profileForAdult.getmSitParams().setIs_on_posture_alert(
					Integer.parseInt(msg));
		}
		// A new adapter is built rather than calling notifyDataSetChanged, so the message row's
		// badge flag is read again from DravaFenControl.
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Subscriber(tag = "information")
	private void informationListener(AccountTag.AccountCheck check) {
		// The event can arrive before getFragmentlistView has built the views; in that case it is
		// ignored.
		if (mAbPullToRefreshListView == null) {
			return;
		}
		// The pull indicator stops on success and on failure alike; only success updates the
		// last-updated label, the rows and the header.
		mAbPullToRefreshListView.onRefreshComplete();
		if (check == AccountTag.AccountCheck.success) {
			mAbPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeZoneUtils.getLastRefreshTime2(getActivity()));
			Account account = mAccountReq.getAccount();

			if (account != null) {
				// The list is redrawn before the header is refreshed. The header is left as it is
				// when the account has no adult profile.
				mAdapter.notifyDataSetChanged();
				ProfileForAdult profileForAdult = account.getmProfileForAdult();
				if (profileForAdult != null) {
				main_avatar.setUrl(profileForAdult.getAvatar_url());
				itemsTitle.setText(profileForAdult.getNick());
				/* 设置圆形头像 */
				Glide.with(getActivity())
                .load(profileForAdult.getAvatar_url())
                .transform(new GlideCircleTransform(getActivity())) 
                .into(circle_img);
				}
				itemsText.setText(DataManager.getInstance().getUsername());
			}
		}
	}

	/**
	 * Replaced by a new instance in refreshData; newmessage and informationListener act on
	 * whichever instance is current.
	 */
	private MyAdapter mAdapter;

	@Subscriber(tag = "newmessage")
	private void newmessage(String msg) {
		if (mAdapter != null) {
			// Reloads the badge flag in place on the existing adapter rather than creating a new
			// one; nothing happens if no adapter has been built yet.
			mAdapter.refresh();
		}
	}

	/**
	 * One row: its title string id, icon drawable id and whether it shows a dot badge; only the
	 * first row's flag is taken from storage, the other seven are false.
	 */
	class AdapterItem {
		public AdapterItem(int t, int m, boolean isR) {
			titlId = t;
			imgId = m;
			isAddRed = isR;
		}

		public int titlId;
		public int imgId;
		public boolean isAddRed;// 是否添加小红点
	}

	/**
	 * Fixed list of eight rows. Their order must match the click positions in getFragmentlistView
	 * and the per-row branches in getView.
	 */
	class MyAdapter extends BaseAdapter {

		private List<AdapterItem> mAdapterItems = new ArrayList<AdapterItem>();

		public MyAdapter() {
			mAdapterItems.clear();
			Account account = mAccountReq.getAccount();
			// With no account the badge flag stays false; otherwise it is the value stored under
			// the user id, defaulting to false.
			boolean isAddRed = false;
			if (account != null) {
				isAddRed = DravaFenControl.restoreBoolean(account.getUid(), false);
			}
			AdapterItem item = new AdapterItem(R.string.settting_baby_message, R.drawable.ic_setting_sense_message, isAddRed);
			mAdapterItems.add(item);
			AdapterItem item1 = new AdapterItem(R.string.function_sit_alert_title, R.drawable.ic_pos_alert, false);
			mAdapterItems.add(item1);
			AdapterItem item2 = new AdapterItem(R.string.function_activity_goal_title, R.drawable.ico_goal, false);
			mAdapterItems.add(item2);
			AdapterItem item3 = new AdapterItem(R.string.function_alarm_alert_title, R.drawable.ic_alarm, false);
			mAdapterItems.add(item3);
			AdapterItem item4 = new AdapterItem(R.string.settting_clip_device, R.drawable.ic_setting_dravafen, false);
			mAdapterItems.add(item4);
			AdapterItem item5 = new AdapterItem(R.string.settting_clip_help, R.drawable.ic_setting_help, false);
			mAdapterItems.add(item5);
			AdapterItem item6 = new AdapterItem(R.string.settting_clip_buy, R.drawable.ic_setting_buy, false);
			mAdapterItems.add(item6);
			mAdapterItems.add(new AdapterItem(R.string.settting_baby_function, R.drawable.ic_setting_function, false));
		}

		public void refresh() {
			// Empties the list and notifies before refilling it, then notifies again once all
			// eight rows are back; the rows match the constructor's except for the first row's
			// title resource.
			mAdapterItems.clear();
			notifyDataSetChanged();
			Account account = mAccountReq.getAccount();
			boolean isAddRed = false;
			if (account != null) {
				isAddRed = DravaFenControl.restoreBoolean(account.getUid(), false);
			}
			AdapterItem item = new AdapterItem(R.string.settting_clip_message, R.drawable.ic_setting_sense_message, isAddRed);
			mAdapterItems.add(item);
			AdapterItem item1 = new AdapterItem(R.string.function_sit_alert_title, R.drawable.ic_pos_alert, false);
			mAdapterItems.add(item1);
			AdapterItem item2 = new AdapterItem(R.string.function_activity_goal_title, R.drawable.ico_goal, false);
			mAdapterItems.add(item2);
			AdapterItem item3 = new AdapterItem(R.string.function_alarm_alert_title, R.drawable.ic_alarm, false);
			mAdapterItems.add(item3);
			AdapterItem item4 = new AdapterItem(R.string.settting_clip_device, R.drawable.ic_setting_dravafen, false);
			mAdapterItems.add(item4);

			AdapterItem item5 = new AdapterItem(R.string.settting_clip_help, R.drawable.ic_setting_help, false);
			mAdapterItems.add(item5);
			AdapterItem item6 = new AdapterItem(R.string.settting_clip_buy, R.drawable.ic_setting_buy, false);
			mAdapterItems.add(item6);
			mAdapterItems.add(new AdapterItem(R.string.settting_baby_function, R.drawable.ic_setting_function, false));
			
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
			// Holder pattern: a new row view caches its child views in an ItemHoder tag and a
			// recycled convertView reuses them, so the properties set below must be set again on
			// every call.
			ItemHoder hoder = null;
			View view = null;
			if (convertView == null) {
				view = mLayoutInflater.inflate(R.layout.setting_list_layout, parent, false);
				hoder = new ItemHoder();
				hoder.imgv_icon = (BGABadgeImageView) view.findViewById(R.id.itemsIcon);
				hoder.imgv_arrow = (ImageView) view.findViewById(R.id.itemsGo);
				hoder.tv_title = (TextView) view.findViewById(R.id.itemsTitle);
				hoder.tv_msg = (TextView) view.findViewById(R.id.items_msg);
				hoder.view = view;
				view.setTag(hoder);
			} else {
				view = convertView;
				hoder = (ItemHoder) convertView.getTag();
			}

			AdapterItem item = mAdapterItems.get(position);
			hoder.tv_title.setText(item.titlId);
			hoder.imgv_icon.setImageResource(item.imgId);
			if (position == 1 && position == 2) {
				hoder.tv_msg.setVisibility(View.VISIBLE);
			} else {
				hoder.tv_msg.setVisibility(View.GONE);
			}

			// Row 0 is the message row: its dot badge follows isAddRed and its message text is
			// hidden.
			if (position == 0) {
				if (item.isAddRed) {
					hoder.imgv_icon.showCirclePointBadge();
				} else {
					hoder.imgv_icon.hiddenBadge();
				}
				hoder.tv_msg.setVisibility(View.GONE);
			}
			// Row 1 shows the open text only when the posture-alert value is exactly 1; 0 or any
			// other value shows closed, and so does a null profile.
			if (position == 1) {
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				if (profileForAdult != null) {
					ssb.append(profileForAdult.getmSitParams().getIs_on_posture_alert() ==1 ? getResources().getString(R.string.setting_open) : getResources().getString(R.string.setting_closed));
				} else {
					ssb.append(getResources().getString(R.string.setting_closed));
				}
				hoder.tv_msg.setVisibility(View.VISIBLE);
				hoder.tv_msg.setText(ssb);
			}

			// Row 2 shows the step target stored for the current username and product type,
			// formatted by SpannableResources.getSteps with the sense_white23 colour and the
			// normal font size.
			if (position == 2) {
				// 预填充目标
				SpannableStringBuilder targetStr = SpannableResources
						.getSteps(dataManager.getTarget(dataManager.getUsername(), ProductType.mCurreentProductType), getResources().getColor(R.color.sense_white23), getResources().getDimensionPixelSize(R.dimen.font_normal), false);

				hoder.tv_msg.setText(targetStr);
				hoder.tv_msg.setVisibility(View.VISIBLE);
			}

			return view;
		}
	}

	/**
	 * Cached child views of one settings row, kept as the row view's tag by getView.
	 */
	class ItemHoder {
		public ImageView imgv_arrow;
		public BGABadgeImageView imgv_icon;
		public TextView tv_title;
		public TextView tv_msg;
		public View view;
		public SpannableStringBuilder value;
	}
}
