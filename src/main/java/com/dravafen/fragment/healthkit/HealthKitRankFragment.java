/*
 * Shows a ranking screen for the current health goal held by the shared HealthKitReq: a header
 * with the user's own completion state, standard and real value, then a list of ranked users with
 * like counts. Building the list view calls pullRank. Results arrive as EventBus events tagged
 * HealthRankTag, AddGoodTag and RemoveGoodTag, and each handler re-reads data from HealthKitReq
 * and refreshes the adapter. Tapping a row's star area records that row's index in the adapter and
 * calls addGood or removeGood, and the matching reply handler passes the recorded index to
 * oppositeOp. The fragment registers with EventBus in onAttach and unregisters in onDetach.
 */
package com.dravafen.fragment.healthkit;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.dialog.GoalAlertDialog;
import com.dravafen.app.model.User;
import com.dravafen.app.model.health.HealthTitle;
import com.dravafen.app.server.HealthKitReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.fragment.CommonTitleFragment;
import com.zaldeto.widget.WebCircleImageView;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class HealthKitRankFragment extends CommonTitleFragment {

	private ListView mListView;
	private MyAdapter mMyAdapter;
	private LayoutInflater mLayoutInflater;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Obtained once when the fragment is constructed; it supplies the current goal and the ranked
	 * users, and it sends every request made here.
	 */
	private HealthKitReq mHealthKitReq = RequestManager.getInstance().getmHealthKitReq();
	private HealthTitle mHealthTitle;
	private TextView tv_complete;
	private TextView tv_star;
	private TextView tv_real_value;
	private TextView tv_ranklist;
	private ImageView imgv_status;
	private LinearLayout ll_title;
	private TextView tv_goal;
	private GoalAlertDialog mGoalAlertDialog;
	/**
	 * mColor and mFontSize are filled in onAttach from resources and handed to getShowRealValue
	 * whenever the real-value text is built.
	 */
	private int mColor;
	private int mFontSize;
	private LinearLayout ll_rank_header;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registering makes the @Subscriber methods below receive tagged posts; onDetach undoes it
		// so a detached fragment gets no events.
		EventBus.getDefault().register(this);
		mColor = getResources().getColor(R.color.sense_white2);
		mFontSize = getResources().getDimensionPixelSize(R.dimen.font_largest);

	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected View getFragmentlistView(LayoutInflater inflater, Bundle arg1) {
		// Kept for MyAdapter.getView, which inflates every row with it.
		mLayoutInflater = inflater;
		View rootView = inflater.inflate(R.layout.fragment_healthkit_rank, null);
		// Must be read before initheader runs, because the header is filled from this goal.
		mHealthTitle = mHealthKitReq.getmCurHealthTitle();
		mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		// With the default divider removed, this only sets the gap between rows: 4 times
		// ScreenConfig.ScreenDesity, truncated to an int, so 1.5 gives 6 px.
		mListView.setDividerHeight((int) (ScreenConfig.ScreenDesity * 4));
		mMyAdapter = new MyAdapter();
		// 添加头部
		mListView.addHeaderView(initheader(inflater, mListView));
		mListView.setAdapter(mMyAdapter);
		// Requests the rank list for this goal id; the list shows no rows (getCount returns 0)
		// until listenHealthRank calls refresh.
		mHealthKitReq.pullRank(String.valueOf(mHealthTitle.getId()));
		return rootView;
	}

	@Override
	protected View getMainTitle(LayoutInflater inflater) {
		View rootView = inflater.inflate(R.layout.fragment_message_title, null);
		ImageView imageView = (ImageView) rootView.findViewById(R.id.imgv_back);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Posts "ranked" under tag TAG_PULL_GOLAS before going back, so any subscribers to
				// that tag are told as the screen closes.
				EventBus.getDefault().post("ranked", "TAG_PULL_GOLAS");
				((DravaFenCommonTabActivity) getActivity()).onBackPressed();
			}
		});
		TextView tv_date = (TextView) rootView.findViewById(R.id.tv_date);
		// 标题显示目标名称
		tv_date.setText(mHealthKitReq.getmCurHealthTitle().getGoal_name());
		return rootView;
	}

	@Subscriber(tag = "HealthRankTag")
	private void listenHealthRank(HealthKitReq.ServerStatus serverStatus) {
		cancelRoundProcessDialog();
		if (serverStatus == HealthKitReq.ServerStatus.Ok) {
			mMyAdapter.refresh();
			// 自己是否完成挑战
			if (mHealthTitle.isComplete()) {
				// 自己完成挑战
				tv_complete.setText(R.string.rank_complete);
				imgv_status.setImageResource(R.drawable.ic_healthkit_complete);
			} else {
				// 自己未完成挑战
				tv_complete.setText(R.string.rank_uncomplete);
				imgv_status.setImageResource(R.drawable.ic_healthkit_uncomplete);
				// Only the incomplete branch sets these backgrounds; the complete branch leaves
				// whatever background was set before.
				ll_rank_header.setBackgroundResource(R.color.basecolor);
				mListView.setBackgroundResource(R.color.basecolor);
			}
			tv_star.setText(String.valueOf(mHealthTitle.getStandard()));
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
			mHealthTitle.getShowRealValue(spannableStringBuilder, mColor, mFontSize);
			tv_real_value.setText(spannableStringBuilder);
			tv_goal.setText(mHealthTitle.getGoal_title());
		} else {
			mMyAdapter.refresh();
		}
	}

	@Subscriber(tag = "AddGoodTag")
	private void listenAddGoodTag(HealthKitReq.ServerStatus serverStatus) {
		if (serverStatus == HealthKitReq.ServerStatus.Ok) {
			mHealthKitReq.oppositeOp(mMyAdapter.getClickPos());
			mMyAdapter.refresh();
		}
	}

	@Subscriber(tag = "RemoveGoodTag")
	private void listenRemoveGoodTag(HealthKitReq.ServerStatus serverStatus) {
		if (serverStatus == HealthKitReq.ServerStatus.Ok) {
			mHealthKitReq.oppositeOp(mMyAdapter.getClickPos());
			mMyAdapter.refresh();
		}
	}

	/** 给某个用户点赞 */
	private void giveGoodToUser(String id, String uid) {
		mHealthKitReq.addGood(id, uid);
	}

	/** 给某个用户取消点赞 */
	private void cancelGoodToUser(String id, String uid) {
		mHealthKitReq.removeGood(id, uid);
	}

	// 排行榜适配器
	private class MyAdapter extends BaseAdapter {
		/**
		 * Null until the first refresh; getCount treats null as an empty list.
		 */
		private List<User> mUsers;

		/**
		 * Takes the current list from HealthKitReq and reveals the rank-list label once at least
		 * one user exists; nothing here hides the label again.
		 */
		private void refresh() {
			mUsers = mHealthKitReq.getmRankUsers();
			if(mUsers!=null && mUsers.size()>0){
				tv_ranklist.setVisibility(View.VISIBLE);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mUsers == null ? 0 : mUsers.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mUsers.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the view-holder pattern: child views are looked up once when a row is inflated,
			// then taken from the tag when convertView is recycled.
			ItemHoder itemHoder = null;
			if (convertView == null) {
				itemHoder = new ItemHoder();
				convertView = mLayoutInflater.inflate(R.layout.item_healthkit_rank, parent, false);
				itemHoder.ll_star = (LinearLayout) convertView.findViewById(R.id.ll_star);
				itemHoder.webCircleImageView = (WebCircleImageView) convertView.findViewById(R.id.webCircleView);
				itemHoder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				itemHoder.tv_star = (TextView) convertView.findViewById(R.id.tv_star);
				itemHoder.tv_favour = (TextView) convertView.findViewById(R.id.tv_favour);
				itemHoder.iv_favour = (ImageView) convertView.findViewById(R.id.iv_favour);
				convertView.setTag(itemHoder);
			} else {
				itemHoder = (ItemHoder) convertView.getTag();
			}
			User user = mUsers.get(position);
			// The position tag lets the one shared mClickListener know which row was tapped; for
			// example, tapping the third row's star area gives tag 2.
			itemHoder.ll_star.setTag(new Integer(position));
			itemHoder.ll_star.setOnClickListener(mClickListener);
			itemHoder.webCircleImageView.setUrl(user.mProfile.getAvatar_url());
			itemHoder.tv_name.setText(user.mProfile.getNick());
			itemHoder.tv_star.setText(String.valueOf(user.mRankShoeInfo.getReal_value()));
			itemHoder.tv_favour.setText(String.valueOf(user.mRankShoeInfo.getGoal_good()));
			if (user.mRankShoeInfo.isGood()) {
				// 我是否给该用户点过赞
				itemHoder.iv_favour.setImageResource(R.drawable.ic_healthkit_favour);
			} else {
				itemHoder.iv_favour.setImageResource(R.drawable.ic_healthkit_favour_grey);
			}
			return convertView;

		}

		private View.OnClickListener mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is set in getView; the size check skips a tag from a row bound to an
				// older, longer list.
				Object object = v.getTag();
				if (object != null) {
					Integer integer = (Integer) object;
					if (integer != null && integer < mUsers.size()) {
						clickPos = integer;
						User user = mUsers.get(clickPos);
						// Users already liked get removeGood and others get addGood, both keyed by
						// the goal id and the user's uid.
						if (user.mRankShoeInfo.isGood()) {
							cancelGoodToUser(String.valueOf(mHealthTitle.getId()), user.uid);
						} else {
							giveGoodToUser(String.valueOf(mHealthTitle.getId()), user.uid);
						}
					}
				}
			}
		};
		/**
		 * Index of the last tapped row, read by the AddGoodTag and RemoveGoodTag handlers.
		 */
		private int clickPos;
		
		public int getClickPos() {
			return clickPos;
		}

	}

	// 列表项的缓存结构体
	static class ItemHoder {
		LinearLayout ll_star;
		WebCircleImageView webCircleImageView;
		TextView tv_name;
		TextView tv_star;
		TextView tv_favour;
		ImageView iv_favour;
	}

	// 添加listView头部
	private View initheader(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.header_healthkit_rank, container, false);
		ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		ll_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 有点击事件，显示对话框
				showGoalDialog(mHealthTitle.getGoal_name(), mHealthTitle.getCate_name(), mHealthTitle.getGoal_noti(),
						mHealthTitle.isComplete());
			}
		});
		ll_rank_header = (LinearLayout) view.findViewById(R.id.ll_rank_header);
		tv_ranklist = (TextView) view.findViewById(R.id.tv_ranklist);
		// INVISIBLE rather than GONE keeps the label's space until refresh shows it.
		tv_ranklist.setVisibility(View.INVISIBLE);
		imgv_status = (ImageView) view.findViewById(R.id.imageView1);
		tv_complete = (TextView) view.findViewById(R.id.tv_complete);
		tv_goal = (TextView) view.findViewById(R.id.tv_goal);
		tv_star = (TextView) view.findViewById(R.id.tv_star);
		tv_real_value = (TextView) view.findViewById(R.id.tv_real_value);
		// Header fields start from the goal data present at creation; listenHealthRank rewrites
		// them when the rank reply arrives.
		tv_goal.setText(mHealthTitle.getGoal_title());
		if (mHealthTitle.isComplete()) {
			// 自己完成挑战
			tv_complete.setText(R.string.rank_complete);
			imgv_status.setImageResource(R.drawable.ic_healthkit_complete);
		} else {
			// 自己未完成挑战
			tv_complete.setText(R.string.rank_uncomplete);
			imgv_status.setImageResource(R.drawable.ic_healthkit_uncomplete);
			// mListView is already set here because getFragmentlistView assigns it before calling
			// this method.
			mListView.setBackgroundResource(R.color.basecolor);
		}
		tv_star.setText(String.valueOf(mHealthTitle.getStandard()));
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		mHealthTitle.getShowRealValue(spannableStringBuilder, mColor, mFontSize);
		tv_real_value.setText(spannableStringBuilder);
		return view;

	}

	// 弹出对话框
	private void showGoalDialog(String goal, String item, String desc, boolean status) {
		// A new dialog is built whenever none is showing; while one is open, it is only refilled
		// with the new values.
		if (mGoalAlertDialog == null || !mGoalAlertDialog.isShowing()) {
			mGoalAlertDialog = new GoalAlertDialog(getActivity());
			mGoalAlertDialog.builder();
			mGoalAlertDialog.setCancelable(false);
			mGoalAlertDialog.fillBlank(goal, item, desc, status);
			mGoalAlertDialog.show();
		} else {
			mGoalAlertDialog.fillBlank(goal, item, desc, status);
		}

	}

}
