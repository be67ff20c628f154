/*
 * Hosts a bottom tab bar in which each tab owns a FrameLayout inside one shared container, and
 * pushes detail fragments over the whole activity. addTabFragment is called once per tab, in
 * order. The tab's index becomes both its container id (index + 1) and its tab view's tag.
 * selectTabFragment swaps which container is visible and which tab view is selected. Detail
 * fragments get tags prefixed with the current tab index, so onBackPressed can tell whether the
 * visible tab has anything to pop. The activity also keeps a progress dialog, a list of error
 * observers and a "me" badge refreshed from the stored account flag.
 */
package com.dravafen.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.android.framework.customview.arcmenu.FloatingActionButton;
import com.android.framework.customview.arcmenu.FloatingActionMenu;
import com.dravafen.app.R;
import com.dravafen.app.model.Account;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DravaFenControl;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public abstract class DravaFenCommonTabActivity extends FragmentActivity implements
        View.OnClickListener {
    private static final int DEFAULT_TABS = 2;
    /**
     * Marks that no tab exists yet; it is the starting value of mCurrentIndex.
     */
    private static final int INVALID_TAB_INDEX = -1;
    private static final String TAG = "CommonTabActivity";
    private static final boolean DEBUG = true;

    private FrameLayout mTabFragmentContainer;
    /**
     * Tab containers indexed by tab index; selectTabFragment and addTabFragment look them up by
     * that index.
     */
    private ArrayList<FrameLayout> mFragmentContainers = new ArrayList<FrameLayout>(DEFAULT_TABS);
    /**
     * Tab bar views in the order they were added; selectTabFragment indexes this list with the tab
     * index as well.
     */
    private ArrayList<View> mTabContainers = new ArrayList<View>(DEFAULT_TABS);
    private int mTabCount = 0;
    /**
     * Index of the visible tab; also the prefix that ties detail-fragment tags to a tab.
     */
    private int mCurrentIndex = INVALID_TAB_INDEX;

    protected LinearLayout common_tabactivity_tab_container;
    protected View mBlurView;
    protected FloatingActionMenu mFloatingActionMenu;
    protected FloatingActionButton mFloatingActionButton;
    protected LinearLayout ll_health, ll_me;

    protected FrameLayout mAddFrameLayout;
    protected BGABadgeImageView imgv_me;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_tabactivity_layout);
        mTabFragmentContainer = (FrameLayout) findViewById(R.id.common_tabactivity_fragment_container);
        mBlurView = findViewById(R.id.mBlurView);
        // Starts hidden; while shown, a tap on it closes the floating action menu.
        mBlurView.setVisibility(View.GONE);
        mBlurView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionMenu();
            }
        });
        ll_me = (LinearLayout) findViewById(R.id.ll_me);
        imgv_me = (BGABadgeImageView) findViewById(R.id.imgv_me);
        // Runs after imgv_me is looked up, because checkMessage sets or clears its badge.
        checkMessage();
        ll_health = (LinearLayout) findViewById(R.id.ll_health);
        mAddFrameLayout = (FrameLayout) findViewById(R.id.frm);
        common_tabactivity_tab_container = (LinearLayout) findViewById(R.id.common_tabactivity_tab_container);
    }

    /**
     * add tab fragment to activity
     *
     * @param view     the tab bar view
     * @param fragment tab fragment content
     * @param tag      the fragment tag, the tag name can't be start with current
     *                 index e.g. String.valueOf(mCurrentIndex)
     */
    public void addTabFragment(View view, Fragment fragment, String tag) {
        // Tags beginning with an index string are reserved for detail fragments. For example, on
        // the second call mCurrentIndex is 0, so "0home" is rejected. On the first call the
        // reserved prefix is "-1".
        if (tag.startsWith(String.valueOf(mCurrentIndex))) {
            throw new IllegalArgumentException("tag name can't start with index tag=" + tag
                    + " currentInex=" + mCurrentIndex);
        }
        // The new tab becomes current: on the third call mTabCount becomes 3 and mCurrentIndex
        // becomes 2.
        ++mTabCount;
        final int oldIndex = mCurrentIndex;
        mCurrentIndex = mTabCount - 1;
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setVisibility(View.VISIBLE);
        // The container id comes from the index, so the fragment transaction below can target this
        // exact FrameLayout.
        frameLayout.setId(getLayoutIdByIndex(mCurrentIndex));
        mTabFragmentContainer.addView(frameLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mFragmentContainers.add(frameLayout);

        // fragment container view visibility config
        if (oldIndex != INVALID_TAB_INDEX) {
            mFragmentContainers.get(oldIndex).setVisibility(View.INVISIBLE);
        }
        getSupportFragmentManager().beginTransaction()
                .add(getLayoutIdByIndex(mCurrentIndex), fragment, tag).commit();

        if (view != null) {
            // The Integer tag is what onClick reads to know which tab to select.
            view.setTag(mCurrentIndex);
            view.setOnClickListener(this);
            mTabContainers.add(view);
        }
    }

    /**
     * 不带fab的添加fragment到回退栈
     */
    public void addFragmentWithoutBottom(Fragment fragment, String tag, boolean addToBackStack) {
        //关闭fab菜单
        if (mFloatingActionMenu.isOpen()) {
            mFloatingActionMenu.close(true);
        }
        // Prefixes the tag with the tab index: on tab 1, "detail" becomes "1detail". If a fragment
        // with that tag already exists, the call does nothing, so repeated pushes are ignored.
        tag = mCurrentIndex + tag;
        if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }
        final FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                R.anim.slide_in_right, R.anim.slide_out_right);
        // Adds to the activity-wide container, not the tab's own FrameLayout, so the fragment
        // covers the tab bar area too.
        t.add(R.id.common_tabactivity, fragment, tag);
        if (addToBackStack) {
            // The back stack entry is named with the same prefixed tag.
            t.addToBackStack(tag);
        }
        t.commit();
    }

    /**
     * 返回带当前tab索引前缀的Tag
     *
     * @param tag 注意 带入的部分Tag需要唯一性
     */
    public String getTag(String tag) {
        // Builds the same index-prefixed tag the add methods use, so callers can look up fragments
        // they pushed on the current tab.
        return mCurrentIndex + tag;
    }

    /**
     * 添加fragment到回退栈
     */
    public void addMainFragment(Fragment fragment, String tag, boolean addToBackStack) {
        //关闭fab菜单
        if (mFloatingActionMenu.isOpen()) {
            mFloatingActionMenu.close(true);
        }
        // Same steps as addFragmentWithoutBottom: prefix the tag, skip duplicates, then slide
        // horizontally.
        tag = mCurrentIndex + tag;
        if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }
        final FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                R.anim.slide_in_right, R.anim.slide_out_right);
        t.add(R.id.common_tabactivity, fragment, tag);
        if (addToBackStack) {
            t.addToBackStack(tag);
        }
        t.commit();
    }

    /**
     * 添加fragment到回退栈
     * 上下动画
     */
    public void addMoreSportFragment(Fragment fragment, String tag, boolean addToBackStack) {
        //关闭fab菜单
        if (mFloatingActionMenu.isOpen()) {
            mFloatingActionMenu.close(true);
        }
        tag = mCurrentIndex + tag;
        if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }
        final FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // Uses vertical slide animations instead of horizontal ones; otherwise it works like
        // addMainFragment.
        t.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_top,
                R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        t.add(R.id.common_tabactivity, fragment, tag);
        if (addToBackStack) {
            t.addToBackStack(tag);
        }
        t.commit();
    }


    /**
     * select the tab fragment
     *
     * @param index fragment index
     */
    protected void selectTabFragment(int index) {

        Log.d(TAG, "selectTabFragment currentIndex=" + mCurrentIndex + " intent to=" + index);

        // Reselecting the visible tab does nothing.
        if (index == mCurrentIndex) {
            return;
        }
        if (mCurrentIndex != INVALID_TAB_INDEX) {
            // Hides the old tab and closes an open action menu before the switch.
            mFragmentContainers.get(mCurrentIndex).setVisibility(View.INVISIBLE);

            if (mFloatingActionMenu != null) {
                if (mFloatingActionMenu.isOpen()) {
                    mFloatingActionMenu.close(true);
                }
            }
        }
        // Deselects the old tab view before mCurrentIndex changes, because afterwards the old
        // index is lost.
        mTabContainers.get(mCurrentIndex).setSelected((false));
        mCurrentIndex = index;
        mFragmentContainers.get(mCurrentIndex).setVisibility(View.VISIBLE);
        mTabContainers.get(mCurrentIndex).setSelected(true);

        // Posts "selected" under tag "TAG_PULL_GOLAS" only when tab 1 becomes visible.
        if (mCurrentIndex == 1) {
            EventBus.getDefault().post("selected", "TAG_PULL_GOLAS");
        }

    }

    public int getCurrentTabIndex() {
        return mCurrentIndex;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Only views registered by addTabFragment carry an Integer tag, so other clicks are
        // ignored.
        if (tag instanceof Integer) {
            int index = ((Integer) tag).intValue();
            if (index != mCurrentIndex) {
                selectTabFragment(index);
            }
        }
    }

    /**
     * Pops the back stack when a fragment of the current tab is found,
     * goes to the home screen when the back stack is empty.
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();

        // With no fragment list, the default back handling runs.
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            // An empty back stack sends the user to the home screen instead of closing the
            // activity.
            if (fm.getBackStackEntryCount() == 0) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            } else {
                // Pops the most recent back stack entry if any fragment's tag starts with the
                // current index, for example "0detail" while on tab 0. If none matches, the
                // activity finishes.
                for (Fragment f : fragments) {
                    if (f != null) {
                        if (f.getTag().startsWith(String.valueOf(mCurrentIndex))) {
                            fm.popBackStack();
                            return;
                        }
                    }
                }
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    public void hideActionMenu() {
        // Checks for null before use, so this can be called even when no menu is set.
        if (mFloatingActionMenu != null) {
            if (mFloatingActionMenu.isOpen()) {
                mFloatingActionMenu.close(true);
            }
        }
    }


    private ProgressDialog pd;

    public void showProgressDialog() {
        // Dismisses any earlier dialog first, so only the newest one stays referenced in pd.
        cancelProgressDialog();
        pd = ProgressDialog.show(this, "", getResources().getString(R.string.upgrading));
    }

    public void cancelProgressDialog() {
        if (pd != null) pd.dismiss();
    }

    private List<MainActivityObserver> mActivityObservers = new ArrayList<MainActivityObserver>();

    public interface MainActivityObserver {
        void confirmAckError();

    }

    /**
     * 注册监听
     */
    public void registerActivityObserver(MainActivityObserver ob) {

        // Ignores observers that are already registered, so each one is notified at most once per
        // call.
        if (mActivityObservers.indexOf(ob) == -1) {
            mActivityObservers.add(ob);
        }
    }

    /**
     * 注销监听
     */
    public void UnregisterActivityObserver(MainActivityObserver ob) {

        // Unregistering an observer that was never added has no effect.
        if (mActivityObservers.indexOf(ob) != -1) {
            mActivityObservers.remove(ob);
        }
    }

    /**
     * 通知所有监听者
     */
    protected void notifyconfirmAckError() {

        // Notifies observers in the order they registered.
        if (mActivityObservers.size() > 0) {
            for (MainActivityObserver ob : mActivityObservers) {
                ob.confirmAckError();
            }
        }
    }

    /**
     * Called for events posted with tag "newmessage"; the message itself is ignored and the badge
     * is simply re-read.
     */
    @Subscriber(tag = "newmessage")
    private void newmessage(String message) {
        checkMessage();
    }

    private void checkMessage() {
        Account account = RequestManager.getInstance().getmAccountReq().getAccount();
        if (account != null) {
            // Reads a stored flag keyed by the account uid, defaulting to false. True shows a dot
            // on imgv_me; false, or no account, hides it.
            if (DravaFenControl.restoreBoolean(account.getUid(), false)) {
                imgv_me.showCirclePointBadge();
            } else {
                imgv_me.hiddenBadge();
            }
        } else {
            imgv_me.hiddenBadge();
        }

    }


    private int getLayoutIdByIndex(int index) {
        // Offsets by one, so tab 0 gets id 1, tab 1 gets id 2, and so on.
        return index + 1;
    }


}
