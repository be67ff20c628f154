package com.dravafen.fragment.baby.set;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProfileForBaby;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.ToastUtil;
import com.dravafen.fragment.CommonTitleFragment;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The baby monitor's alerts (wake, face down, temperature, humidity), one on/off row each. A tap
 * saves the flipped switch to the server; once the profile comes back it is sent to the monitor.
 */
public class DravaFenBabyFunctionFragment extends CommonTitleFragment {
	private static final int[] TITLES = { R.string.baby_alert_wake, R.string.baby_alert_face_down,
			R.string.baby_alert_temperature, R.string.baby_alert_humidity };

	private LayoutInflater mLayoutInflater;
	private MyAdapter mMyAdapter;
	private AccountReq mAccountReq = RequestManager.getInstance().getmAccountReq();

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected View getFragmentlistView(LayoutInflater inflater, Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		View rootView = inflater.inflate(R.layout.dravafen_setting_function_fragment_layout, null);
		AbPullToRefreshView pullView = (AbPullToRefreshView) rootView.findViewById(R.id.mPullRefreshView);
		pullView.setPullRefreshEnable(false);
		pullView.setLoadMoreEnable(false);
		ListView listView = (ListView) rootView.findViewById(R.id.mListView);
		listView.setDivider(null);
		mMyAdapter = new MyAdapter();
		listView.setAdapter(mMyAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickAlert(position);
			}
		});
		return rootView;
	}

	@Override
	protected View getMainTitle(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_setting_function_title_layout, null);
		view.findViewById(R.id.arrow_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DravaFenCommonTabActivity) getActivity()).onBackPressed();
			}
		});
		return view;
	}

	private ProfileForBaby getProfile() {
		Account account = mAccountReq.getAccount();
		return account == null ? null : account.getmProfileForBaby();
	}

	/**
	 * Row order: wake, face down, temperature, humidity.
	 */
	private static int getAlert(ProfileForBaby profile, int row) {
		switch (row) {
		case 0:
			return profile.getIs_on_wake_alert();
		case 1:
			return profile.getIs_on_face_down_alert();
		case 2:
			return profile.getIs_on_t_alert();
		default:
			return profile.getIs_on_h_alert();
		}
	}

	private void onClickAlert(int row) {
		ProfileForBaby profile = getProfile();
		if (profile == null || row < 0 || row >= TITLES.length) {
			return;
		}
		int value = getAlert(profile, row) == 1 ? 0 : 1;
		Map<String, String> map;
		if (row == 0) {
			map = profile.getWakeAlertMap(value);
		} else if (row == 1) {
			map = profile.getOnBackAlertMap(value);
		} else if (row == 2) {
			map = profile.getTAlertMap(value);
		} else {
			map = profile.getHAlertMap(value);
		}
		EventBus.getDefault().post(AccountTag.WaitType.waitting, "wait");
		mAccountReq.updatebabyProfile(map);
	}

	/**
	 * The server's reply replaces the profile; the rows show it and the monitor gets the flags.
	 */
	@Subscriber(tag = "information")
	private void informationListener(AccountTag.AccountCheck check) {
		EventBus.getDefault().post(AccountTag.WaitType.cancel_waitting, "wait");
		if (check == AccountTag.AccountCheck.success) {
			mMyAdapter.notifyDataSetChanged();
			BleProxy bleProxy = BleProxy.getInstance();
			if (bleProxy.isPaired()) {
				bleProxy.startLeaningdata();
			}
		} else if (check == AccountTag.AccountCheck.fail) {
			ToastUtil.showCenter(R.string.check_network);
		}
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Object getItem(int position) {
			return TITLES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.item_function_setting, parent, false);
			}
			((TextView) view.findViewById(R.id.tv_title)).setText(TITLES[pos]);
			((TextView) view.findViewById(R.id.tv_subtitle)).setText(null);
			ProfileForBaby profile = getProfile();
			((TextView) view.findViewById(R.id.tv_value)).setText(profile != null && getAlert(profile, pos) == 1
					? R.string.setting_open : R.string.setting_closed);
			return view;
		}
	}
}
