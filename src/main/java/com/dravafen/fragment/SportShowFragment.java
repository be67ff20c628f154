/*
 * Lists either the aerobic or the anaerobic exercises, chosen by the static SHOW_TYPE, and opens
 * the matching exercise fragment through DravaFenCommonTabActivity.addMoreSportFragment when a row
 * is tapped. SHOW_TYPE is read when the title and the adapter are built and again on each click,
 * so it must be set before this fragment creates its views and left unchanged while the list is
 * shown; otherwise title, rows and click targets can disagree. The back arrow pops the support
 * back stack.
 */
package com.dravafen.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.fragment.moresport.DeepSquatFragment;
import com.dravafen.fragment.moresport.HealthyWalkFragment;
import com.dravafen.fragment.moresport.JackJumpFragment;
import com.dravafen.fragment.moresport.JoggingFragment;
import com.dravafen.fragment.moresport.PlankFragment;
import com.dravafen.fragment.moresport.PullUpFragment;
import com.dravafen.fragment.moresport.PushUpFragment;
import com.dravafen.fragment.moresport.RopeSkiippingFragment;
import com.dravafen.fragment.moresport.SeatedEasyTwistFragment;
import com.dravafen.fragment.moresport.SideBendFragment;
import com.dravafen.fragment.moresport.SitupFragment;
import com.dravafen.fragment.moresport.UpstairsFragment;

import java.util.ArrayList;
import java.util.List;

public class SportShowFragment extends CommonTitleFragment {

	/**
	 * Static, so it is shared by every instance and outlives any one fragment; it stays aerobic
	 * until other code assigns it.
	 */
	public static SportShowType SHOW_TYPE = SportShowType.aerobic; // 当前显示的运动类型

	/**
	 * Selects the list: aerobic has seven rows and anaerobic five.
	 */
	public enum SportShowType {
		aerobic, anaerobic;
	}

	private LayoutInflater mLayoutInflater;

	@Override
	protected View getFragmentlistView(LayoutInflater layoutInflater, Bundle savedInstanceState) {
		// Kept for MyAdapter.getView, which inflates rows after this method has returned.
		mLayoutInflater = layoutInflater;
		View view = layoutInflater.inflate(R.layout.fragment_sport_show, null,
				false);

		ListView lv_show = (ListView) view.findViewById(R.id.lv_sport_show);
		// The adapter reads SHOW_TYPE in its constructor, so the rows are fixed from this moment.
		MyAdapter myAdapter = new MyAdapter();
		lv_show.setAdapter(myAdapter);
		lv_show.setDivider(null);

		lv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onMyItemClick(position);
			}
		});

		return view;
	}

	@Override
	protected View getMainTitle(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_plus_title, null, false);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);

		if (SportShowFragment.SHOW_TYPE == SportShowType.aerobic) { // 有氧运动，无氧运动
			tv_title.setText(R.string.sport_plus_aerobic);
		} else {
			tv_title.setText(R.string.sport_plus_anaerobic);
		}

		View arrow = view.findViewById(R.id.arrow_left);
		arrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}
		});

		return view;
	}

	private void exit() {
		// getActivity returns null once the fragment is detached, so a late tap does nothing.
		FragmentActivity fa = getActivity();
		if (null != fa) {
			FragmentManager fm = fa.getSupportFragmentManager();
			// Popping only while resumed avoids committing a fragment transaction after the
			// activity state is saved, which the support FragmentManager rejects with
			// IllegalStateException.
			if (null != fm && isResumed()) {
				fm.popBackStack();
			}
		}
	}

	private void onMyItemClick(int pos) {
		// The case numbers must match the order in which MyAdapter adds rows for the same
		// SHOW_TYPE; with no header, the position is the adapter index, e.g. aerobic position 2 is
		// the stair row and opens UpstairsFragment. Any other position falls to default and does
		// nothing.
		DravaFenCommonTabActivity activity = (DravaFenCommonTabActivity) getActivity();
		if (SportShowFragment.SHOW_TYPE == SportShowType.aerobic) { // 有氧运动
			switch (pos) {
			case 0:
				HealthyWalkFragment healthyWalkFragment = new HealthyWalkFragment();
				activity.addMoreSportFragment(healthyWalkFragment,
						HealthyWalkFragment.class.getSimpleName(), true);
				break;

			case 1:
				JoggingFragment joggingFragment = new JoggingFragment();
				activity.addMoreSportFragment(joggingFragment,
						JoggingFragment.class.getSimpleName(), true);
				break;

			case 2:
				UpstairsFragment upstairsFragment = new UpstairsFragment();
				activity.addMoreSportFragment(upstairsFragment,
						UpstairsFragment.class.getSimpleName(), true);
				break;

			case 3:
				JackJumpFragment jackJumpFragment = new JackJumpFragment();
				activity.addMoreSportFragment(jackJumpFragment,
						JackJumpFragment.class.getSimpleName(), true);
				break;

			case 4:
				RopeSkiippingFragment ropeSkiippingFragment = new RopeSkiippingFragment();
				activity.addMoreSportFragment(ropeSkiippingFragment,
						RopeSkiippingFragment.class.getSimpleName(), true);
				break;

			case 5:
				SideBendFragment sideBendFragment = new SideBendFragment();
				activity.addMoreSportFragment(sideBendFragment,
						SideBendFragment.class.getSimpleName(), true);
				break;

			case 6:
				SeatedEasyTwistFragment seatedEasyTwistFragment = new SeatedEasyTwistFragment();
				activity.addMoreSportFragment(seatedEasyTwistFragment,
						SeatedEasyTwistFragment.class.getSimpleName(), true);
				break;

			default:
				break;
			}
		} else { // 无氧运动
			switch (pos) {
			case 0:
				DeepSquatFragment deepSquatFragment = new DeepSquatFragment();
				activity.addMoreSportFragment(deepSquatFragment,
						DeepSquatFragment.class.getSimpleName(), true);
				break;

			case 1:
				PlankFragment plankFragment = new PlankFragment();
				activity.addMoreSportFragment(plankFragment,
						PlankFragment.class.getSimpleName(), true);
				break;

			case 2:
				SitupFragment situpFragment = new SitupFragment();
				activity.addMoreSportFragment(situpFragment,
						SitupFragment.class.getSimpleName(), true);
				break;

			case 3:
				PushUpFragment pushUpFragment = new PushUpFragment();
				activity.addMoreSportFragment(pushUpFragment,
						PushUpFragment.class.getSimpleName(), true);
				break;

			case 4:
				PullUpFragment pullUpFragment = new PullUpFragment();
				activity.addMoreSportFragment(pullUpFragment,
						PullUpFragment.class.getSimpleName(), true);
				break;

			default:
				break;
			}
		}
	}

	// 自定义Item
	private static class Item {
		int sportDrawableId; // 运动标识
		int sportStrId; // 运动文字标识
		int levelDrawableId; // 运动等级标识

		public Item(int drawable, int strId, int levelId) {
			this.sportDrawableId = drawable;
			this.sportStrId = strId;
			this.levelDrawableId = levelId;
		}
	}

	/**
	 * Cached child views of one exercise row, stored as the row view's tag.
	 */
	private static class HolderItem {
		ImageView imgv_indicator;
		TextView tv_title;
		ImageView imgv_level;
		ImageView imgv_divider;
	}

	// ListView适配器
	class MyAdapter extends BaseAdapter {
		/**
		 * Filled once in the constructor from SHOW_TYPE at that moment; changing SHOW_TYPE later
		 * does not alter an existing adapter.
		 */
		private List<Item> items = new ArrayList<Item>();

		public MyAdapter() {
			// Each Item holds the exercise icon, its title string and an intensity drawable, one
			// of low, normal or high.
			if (SHOW_TYPE == SportShowType.aerobic) { // 有氧运动
				items.add(new Item(R.drawable.ic_healthwalk,
						R.string.healthwalk_title, R.drawable.ic_intensity_normal));
				items.add(new Item(R.drawable.ic_jogging,
						R.string.jogging_title, R.drawable.ic_intensity_high));
				items.add(new Item(R.drawable.ic_floor, R.string.stair_title,
						R.drawable.ic_intensity_high));
				items.add(new Item(R.drawable.ic_jackjump,
						R.string.jumpjacks_title, R.drawable.ic_intensity_normal));
				items.add(new Item(R.drawable.ic_rope, R.string.rope_title,
						R.drawable.ic_intensity_high));
				items.add(new Item(R.drawable.ic_sidebend,
						R.string.sidebend_title, R.drawable.ic_intensity_low));
				items.add(new Item(R.drawable.ic_seatedeasytwist,
						R.string.seatedeasytwist_title, R.drawable.ic_intensity_low));
			} else { // 无氧运动
				items.add(new Item(R.drawable.ic_deepsquat, R.string.squat_title,
						R.drawable.ic_intensity_normal));
				items.add(new Item(R.drawable.ic_plank, R.string.plank_title,
						R.drawable.ic_intensity_normal));
				items.add(new Item(R.drawable.ic_situp, R.string.crunch_title,
						R.drawable.ic_intensity_high));
				items.add(new Item(R.drawable.ic_pushup, R.string.pushups_title,
						R.drawable.ic_intensity_high));
				items.add(new Item(R.drawable.ic_pullup, R.string.pullups_title,
						R.drawable.ic_intensity_normal));
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderItem holder = null;
			View view = null;
			// Holder pattern: a new view caches its four child views in a HolderItem tag, and a
			// recycled convertView reuses them, so every property below is set again on each call.
			if (convertView == null) {
				holder = new HolderItem();
				view = mLayoutInflater.inflate(R.layout.item_sport_show, parent,
						false);
				holder.imgv_indicator = (ImageView) view
						.findViewById(R.id.imgv_indicator);
				holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
				holder.imgv_level = (ImageView) view.findViewById(R.id.imgv_level);
				holder.imgv_divider = (ImageView) view
						.findViewById(R.id.imgv_divider);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (HolderItem) convertView.getTag();
			}

			Item item = items.get(position);
			holder.imgv_indicator.setImageResource(item.sportDrawableId);
			holder.tv_title.setText(item.sportStrId);
			holder.imgv_level.setImageResource(item.levelDrawableId);
			// The divider is hidden on the last row only, e.g. index 6 of seven aerobic rows or
			// index 4 of five anaerobic rows; INVISIBLE keeps its space, and the else branch
			// restores it on a recycled view that was last shown as the final row.
			if (position == items.size() - 1) {
				holder.imgv_divider.setVisibility(View.INVISIBLE);
			} else {
				holder.imgv_divider.setVisibility(View.VISIBLE);
			}

			return view;
		}
	}
}
