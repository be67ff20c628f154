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
import com.dravafen.app.model.SitDetailData;

import java.lang.reflect.Field;

/**
 * Day-by-day pager over the sitting-posture day pages; it opens on the day the caller stored with
 * SitDetailData.setmCurDate, and each selected day loads its own cell.
 */
public class DravaFenSitpieChartFragments extends Fragment {
	private SitDetailData mSitDetailData;

	public DravaFenSitpieChartFragments() {
		mSitDetailData = ServerTransaction.getInstance().getmSitDetailData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_uthsleeps, container, false);
		ViewPager mViewPager = (ViewPager) view.findViewById(R.id.viewpage_uthsleep);
		mViewPager.setAdapter(new SitPageAdapter(getChildFragmentManager()));
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mSitDetailData.setmCurDate(position);
				mSitDetailData.createThCell(position).get_sit_stat();
			}
		});
		mViewPager.setCurrentItem(mSitDetailData.getmCurDate());
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// As in DravaFenThSleepFragments: a reattached pager must not keep the old child manager.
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

	class SitPageAdapter extends FragmentPagerAdapter {
		private SparseArray<Fragment> mSparseArray = new SparseArray<Fragment>();

		public SitPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment mFragment = mSparseArray.get(position);
			if (mFragment == null) {
				mFragment = new DravaFenSitPieChatFragment();
				Bundle bundle = new Bundle();
				bundle.putInt(DravaFenSitPieChatFragment.ARG_KEY, position);
				mFragment.setArguments(bundle);
				mSparseArray.append(position, mFragment);
			}
			return mFragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mSparseArray.remove(position);
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			// The last index, Integer.MAX_VALUE - 1, is today.
			return Integer.MAX_VALUE;
		}
	}
}
