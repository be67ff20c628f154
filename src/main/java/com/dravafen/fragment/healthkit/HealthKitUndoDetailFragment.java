/*
 * Shows the current goal's title above two tabbed pages, a goal page and the empty circle page,
 * inside a pager whose own swipes are swallowed by a touch listener. The title bar's left arrow
 * goes back through the host activity, and the save button, relabelled as add, opens
 * HealthKitAddGoalFragment. MyAdapter creates the two page fragments on demand and tracks the live
 * ones by position in a SparseArray.
 */
package com.dravafen.fragment.healthkit;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.framework.viewpagerindicator.TabPageLightIndicator;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.model.health.HealthTitle;
import com.dravafen.app.server.HealthKitReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.fragment.CommonTitleFragment;

import java.lang.reflect.Field;

import org.simple.eventbus.EventBus;

public class HealthKitUndoDetailFragment extends CommonTitleFragment {

	private TabPageLightIndicator mTabPageLightIndicator;
	private ViewPagerNoScroll mViewPager;
	private TextView tv_add;
	private MyAdapter mMyAdapter;
	private HealthKitReq mHealthKitReq;
	private HealthTitle mHealthTitle;
	/**
	 * This array also fixes the page count: its two ids give pages 0 and 1 and their tab titles.
	 */
	public   static  int[] PagesTitleIds = { R.string.health_submenu_goal, R.string.health_submenu_circle };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mHealthKitReq = RequestManager.getInstance().getmHealthKitReq();
		// Read in onAttach because getMainTitle later uses it for the title text.
		mHealthTitle =  mHealthKitReq.getmCurHealthTitle();
		EventBus.getDefault().register(this);

	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
		// After detaching, the support Fragment's private mChildFragmentManager field is set to
		// null by reflection; a missing or inaccessible field is rethrown as RuntimeException.
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected View getFragmentlistView(LayoutInflater inflater, Bundle arg1) {
		
		  // Wraps the activity in the HealthStyledIndicator theme so the cloned inflater styles
		  // this layout with it, while the passed inflater stays unchanged.
		  Context context = new ContextThemeWrapper(getActivity(),R.style.HealthStyledIndicator); 
		  LayoutInflater localInflater =  inflater.cloneInContext(context); 
		
		
		View rootView = localInflater.inflate(R.layout.fragment_healthkit_detail, null);
		mTabPageLightIndicator = (TabPageLightIndicator) rootView.findViewById(R.id.indicator_light);
		mViewPager = (ViewPagerNoScroll) rootView.findViewById(R.id.my_viewpager);
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning true consumes every touch, so the user cannot swipe the pager.
				return true;
			}
		});
		// The child fragment manager scopes the page fragments to this fragment.
		mMyAdapter = new MyAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mMyAdapter);
		mTabPageLightIndicator.setViewPager(mViewPager);
		return rootView;
	}

	@Override
	protected View getMainTitle(LayoutInflater inflater) {
		View rootView = inflater.inflate(R.layout.title_common, null);
		ImageView imageView = (ImageView) rootView.findViewById(R.id.arrow_left);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		TextView tv_dest = (TextView)rootView.findViewById(R.id.tv_title);
		tv_dest.setText(mHealthTitle.getGoal_title());
		tv_add = (TextView) rootView.findViewById(R.id.save);
		tv_add.setText(R.string.health_add);
		tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickAddGoal();
			}
		});
		return rootView;
	}

	private void back() {
		((DravaFenCommonTabActivity) getActivity()).onBackPressed();
	}

	// 点击添加目标
	private void onClickAddGoal() {
		HealthKitAddGoalFragment fragment = new HealthKitAddGoalFragment();
		((DravaFenCommonTabActivity) getActivity()).addFragmentWithoutBottom(fragment, "healthKitAddGoalFragment", true);
	}

	class MyAdapter extends FragmentPagerAdapter {
		private SparseArray<Fragment> mSparseArray = new SparseArray<Fragment>();

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base class can return a fragment the manager already holds without calling
			// getItem, so recording the result here keeps mSparseArray in step with the live
			// pages.
			Object object = super.instantiateItem(container, position);
			if (object instanceof Fragment) {
				mSparseArray.put(position, (Fragment) object);
			}
			return object;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = mSparseArray.get(position);
			if (fragment != null) {
				return fragment;
			} else {
				// Any position other than 0 or 1 returns null; getCount keeps positions within
				// those two.
				if (position == 0) {
					fragment = new HealthKitGoalFragment();
					mSparseArray.append(position, fragment);
				} else if (position == 1) {
					fragment = new HealthKitUndoCircleFragment();
					mSparseArray.append(position, fragment);
				} 
				return fragment;
			}
		}

		@Override
		public int getCount() {
			return PagesTitleIds.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Dropping the entry makes the next getItem for this position build a fresh fragment.
			mSparseArray.remove(position);// 从管理中干掉
		}

		/**
		 * Returns null for a page that is not currently instantiated.
		 */
		public Fragment getFragment(int position) {
			return mSparseArray.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getResources().getString(PagesTitleIds[position]);
		}

	}

}
