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
import com.dravafen.app.model.SportDetailData;

import java.lang.reflect.Field;

/**
 * Day-by-day pager over the sport day pages; it opens on the day the caller stored with
 * SportDetailData.setmCurDate, and each selected day loads its own cell.
 */
public class DravaFenSportChartFragments extends Fragment {
	private SportDetailData mSportDetailData;

	public DravaFenSportChartFragments() {
		mSportDetailData = ServerTransaction.getInstance().getmSportDetailData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_uthsleeps, container, false);
		ViewPager mViewPager = (ViewPager) view.findViewById(R.id.viewpage_uthsleep);
		mViewPager.setAdapter(new SportPageAdapter(getChildFragmentManager()));
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mSportDetailData.setmCurDate(position);
				mSportDetailData.createThCell(position).get_sport_stat_detail();
			}
		});
		mViewPager.setCurrentItem(mSportDetailData.getmCurDate());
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

	class SportPageAdapter extends FragmentPagerAdapter {
		private SparseArray<Fragment> mSparseArray = new SparseArray<Fragment>();

		public SportPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment mFragment = mSparseArray.get(position);
			if (mFragment == null) {
				mFragment = new DravaFenSportChartFragment();
				Bundle bundle = new Bundle();
				bundle.putInt(DravaFenSportChartFragment.ARG_KEY, position);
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
