package com.dravafen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenClipActivity;
import com.dravafen.app.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeFragmentTest {

    @Test
    public void theLastWelcomePageMovesOnToBinding() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.vp_welcome);
        assertEquals(WelcomeFragment.Ids.length, pager.getAdapter().getCount());
        pager.setCurrentItem(WelcomeFragment.Ids.length - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        WelcomeFragment last = (WelcomeFragment) pager.getAdapter().instantiateItem(pager, WelcomeFragment.Ids.length - 1);
        last.getView().findViewById(R.id.bt_welcome_start).performClick();

        // No device is bound yet, so the clip's bind screen comes next.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DravaFenClipActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
