/*
 * Hosts a ViewPager of per-day sleep detail pages backed by the shared baby detail data from
 * ServerTransaction. Each page is a DravaFenThBabySleepChatFragment whose "POS" argument is its
 * pager position, cached in a SparseArray until the pager destroys it. Selecting a page stores the
 * position as the current selection and asks the cell for that position to load its sleep
 * statistics. The pager opens at the data's current position.
 */
package com.dravafen.fragment.baby.me.detail;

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
import com.dravafen.app.model.ThBabyDetailData;

import java.lang.reflect.Field;

/**
 * 宝宝详情
 */
public class DravaFenThBabySleepFragments extends Fragment {
	private UthSleepPageAdapter uthSleepPageAdapter;
	private ThBabyDetailData mThDetailData;
	public DravaFenThBabySleepFragments() {
		// Keeps the singleton's detail data, so the pager reads and updates the same object the
		// pages observe.
		mThDetailData = ServerTransaction.getInstance().getmBabyDetailData(); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View bchart = inflater.inflate(R.layout.fragment_uthsleeps, container, false);
		ViewPager viewpager = (ViewPager) bchart.findViewById(R.id.viewpage_uthsleep);
		uthSleepPageAdapter = new UthSleepPageAdapter(getChildFragmentManager());
		viewpager.setAdapter(uthSleepPageAdapter);
		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int pos) {
				// The position is stored first, then the cell for that position is created and
				// asked to load sleep data. The page fragment picks up the result through its
				// observer callback.
				mThDetailData.setmCurSeletPos(pos);
				mThDetailData.createThCell(pos).get_sleep_stat_with_more();
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
	
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	
		viewpager.setCurrentItem(mThDetailData.getmCurPos());

		return bchart;
	}
	
	 @Override
	    public void onDetach() {
	        super.onDetach();
	        try {
	            // Uses reflection to set the private mChildFragmentManager field of the support
	            // Fragment class to null. If the field is absent or inaccessible, a
	            // RuntimeException is thrown.
	            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	            childFragmentManager.setAccessible(true);
	            childFragmentManager.set(this, null);

	        } catch (NoSuchFieldException e) {
	            throw new RuntimeException(e);
	        } catch (IllegalAccessException e) {
	            throw new RuntimeException(e);
	        }
	 }

	class UthSleepPageAdapter extends FragmentPagerAdapter {
		/**
		 * Maps each pager position to the fragment built for it, so getItem returns the same
		 * instance until destroyItem removes it.
		 */
		private SparseArray<Fragment> mSparseArray = new SparseArray<Fragment>();

		public UthSleepPageAdapter(FragmentManager fm) {
			super(fm);

		}

		public Fragment getItem(int position) {
			// On a cache miss, a new page is built whose "POS" argument equals the position.
			Fragment findpagerItem = mSparseArray.get(position);
			if (findpagerItem == null) {
				findpagerItem = new DravaFenThBabySleepChatFragment();
				Bundle bundle = new Bundle();
				bundle.putInt(DravaFenThBabySleepChatFragment.ARG_KEY, position);
				findpagerItem.setArguments(bundle);
				mSparseArray.append(position, findpagerItem);
			}
			return findpagerItem;
		}

		public Fragment getFragment(int position) {
			// Returns null for positions that are not currently cached.
			return mSparseArray.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mSparseArray.remove(position);
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			// Reports Integer.MAX_VALUE pages, so positions run from 0 to Integer.MAX_VALUE - 1,
			// the chat fragment's default mPos.
			return Integer.MAX_VALUE;
		}

	}

}
