/*
 * Hosts a ViewPager of detail pages, with one DravaFenThSleepChatFragment per position, created on
 * demand and cached by position. Selecting a page stores its position in the shared detail data
 * and starts a load for that position's cell. The result then reaches the page with the matching
 * position through its observer callbacks. The pager opens at the position the shared data reports
 * as current.
 */
package com.dravafen.fragment.me.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravafen.app.R;
import com.dravafen.app.model.ServerTransaction;
import com.dravafen.app.model.ThDetailData;

import java.lang.reflect.Field;

public class DravaFenThSleepFragments extends Fragment {
	/**
	 * Shared detail data from the ServerTransaction singleton; it is the same object each page
	 * observes.
	 */
	private ThDetailData mThDetailData;


	private UthSleepPageAdapter uthSleepPageAdapter;

	public DravaFenThSleepFragments() {
		mThDetailData = ServerTransaction.getInstance().getmThDetailData();

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_uthsleeps, container,
				false);
		ViewPager mViewPager = (ViewPager) view
				.findViewById(R.id.viewpage_uthsleep);
		uthSleepPageAdapter = new UthSleepPageAdapter(getChildFragmentManager());
		mViewPager.setAdapter(uthSleepPageAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				 // The selected position is recorded before its cell is created and its load
				 // started.
				 mThDetailData.setmCurSeletPos(position);
				// 动态加载数据
				mThDetailData.createThCell(position).get_sleep_stat_with_more();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mViewPager.setCurrentItem(mThDetailData.getmCurPos());
		return view;
	}
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private mChildFragmentManager field by reflection. A
			// missing field or refused access is rethrown as an unchecked RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	// 下面是pageAdapter
	class UthSleepPageAdapter extends FragmentPagerAdapter {
		/**
		 * Cache of created pages by position, filled in getItem and emptied in destroyItem. As a
		 * result, getFragment returns null for pages that were destroyed or never built.
		 */
		private SparseArray<Fragment> mSparseArray=new SparseArray<Fragment>();
		public UthSleepPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment mFragment=mSparseArray.get(position);
			if(mFragment==null){
				mFragment= new DravaFenThSleepChatFragment();
				Bundle bundle=new Bundle();
				// The position becomes the page's mPos, the key it matches against observer
				// callbacks.
				bundle.putInt(DravaFenThSleepChatFragment.ARG_KEY, position);
				mFragment.setArguments(bundle);
				mSparseArray.append(position, mFragment);
			}
			return mFragment;
		}
		public Fragment getFragment(int position){
			return mSparseArray.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mSparseArray.remove(position);
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			// Positions run from 0 to Integer.MAX_VALUE - 1. The last one equals the value a page
			// falls back to when it has no arguments.
			return Integer.MAX_VALUE;
		}

	}
}
