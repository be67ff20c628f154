/*
 * Full-screen welcome pager that shows one WelcomeFragment per entry in WelcomeFragment.Ids and
 * records the current app version under "appversion". The adapter keeps the fragments currently
 * attached in a SparseArray keyed by position. getItem reuses a cached fragment and otherwise
 * creates one with its position passed as "keypos".
 */
package com.dravafen.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dravafen.app.R;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.util.AppUtil;
import com.dravafen.fragment.WelcomeFragment;

public class WelcomeActivity extends FragmentActivity {
    static void showNohistory(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, WelcomeActivity.class);
        // NO_HISTORY removes this screen from the back stack once the user leaves it, so back
        // never returns to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);   //LayoutParams.FLAG_FULLSCREEN表示全屏显示，非全屏下面为LayoutParams.FLAG_NOT_FULLSCREEN
        DravaFenControl.saveString("appversion", AppUtil.getVersion(this));
        setContentView(R.layout.activity_welcome);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_welcome);
        pager.setAdapter(new MyWelcomeAdapter(getSupportFragmentManager()));
    }

    private class MyWelcomeAdapter extends FragmentPagerAdapter {

        private SparseArray<Fragment> mSparseArray = new SparseArray<>();

        private MyWelcomeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return WelcomeFragment.Ids.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem may return a fragment the FragmentManager already holds, such
            // as one restored after recreation. That fragment is cached so getItem returns the
            // same instance.
            Object instantiateItem = super.instantiateItem(container, position);
            if (instantiateItem instanceof Fragment) {
                mSparseArray.put(position, (Fragment) instantiateItem);
            }
            return instantiateItem;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = mSparseArray.get(position);
            if (fragment == null) {
                fragment = new WelcomeFragment();
                Bundle data = new Bundle();
                data.putInt("keypos", position);
                // The page index is passed as the "keypos" argument so the fragment can choose its
                // content.
                fragment.setArguments(data);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The entry is removed when the page is destroyed, so the cache only holds attached
            // fragments.
            mSparseArray.remove(position);
        }
    }
}
