package com.dravafen.fragment.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.dravafen.app.R;
import com.dravafen.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The clip's settings jobs, each from the program's start (logged in, clip bound) through the
 * main screen's settings button.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private SettingsStart app;

    @Before
    public void start() throws Exception {
        app = new SettingsStart().start();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void stepGoalIsSavedSentAndShownOnTheMainScreen() throws Exception {
        assertTrue(app.clip.walk(false, 600, 2000, 900, 100, 0, 0));
        TextView finish = app.main.findViewById(R.id.sport_progress_finish);
        AppHost.await(() -> finish.getText().toString().contains(" 25 "));
        app.settings();
        app.row(4);
        Fragment goal = app.shown("DravaFenTargetSettingFragment");
        ((AbstractWheel) goal.getView().findViewById(R.id.day)).setCurrentItem(5);
        goal.getView().findViewById(R.id.popup_errormode_ok).performClick();
        AppHost.await(() -> finish.getText().toString().contains(" 20 "));
        assertTrue(app.get("/api/sport/get-goals").contains("\"goal_value\":\"10000\""));
        byte[] leaning = app.sent(0xF5);
        assertEquals(10000, (leaning[4] & 0xFF) | (leaning[5] & 0xFF) << 8);
    }

    @Test
    public void helpPagesAndBuyOpenTheirAddresses() throws Exception {
        app.settings();
        app.row(7);
        String[] tags = { "manulFragment", "dravaFenFeedbackFragment", "DravaFenHideFragment" };
        String[] paths = { "/site/manual", "/site/feedback?lang=", "/site/privacy" };
        for (int i = 0; i < tags.length; i++) {
            SettingsStart.click(SettingsStart.list(app.shown("helpFragment"), R.id.lv_help), i + 1);
            WebView page = app.shown(tags[i]).getView().findViewById(R.id.webview);
            assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(AppHost.server() + paths[i]));
            app.main.onBackPressed();
        }
        app.main.onBackPressed();
        app.row(8);
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals(app.main.getString(R.string.buy_url), buy.getDataString());
    }
}
