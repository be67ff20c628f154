/*
 * Checks that the jumping-jacks help button opens the help fragment with the workout's title. The
 * help page must be loaded from the server address read from the system property
 * ServerUrl.PROPERTY. The test waits until the help fragment is the top fragment and then compares
 * the WebView's last loaded URL.
 */
package com.dravafen.fragment.moresport;

import static com.dravafen.app.activity.ClipWorkouts.click;
import static com.dravafen.app.activity.ClipWorkouts.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dravafen.app.R;
import com.dravafen.app.activity.ClipWorkouts;
import com.dravafen.app.activity.DravaFenMainActivity;
import com.dravafen.app.server.ServerUrl;
import com.dravafen.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Item 6: a workout's help button opens its help page from the server setting. */
@RunWith(RobolectricTestRunner.class)
public class SportHelpTest {
    private DravaFenMainActivity main;

    @After
    public void finish() {
        ClipWorkouts.finish();
    }

    @Test
    public void helpButtonLoadsTheWorkoutsPageFromTheServer() throws Exception {
        // No device is passed, because only the help page is tested.
        main = ClipWorkouts.mainScreen("help@example.com", null);
        JackJumpFragment jacks = ClipWorkouts.open(main, true, 3);
        click(jacks, R.id.imgv_help);
        AppHost.await(() -> ClipWorkouts.top(main) instanceof SportHelpFragment);
        SportHelpFragment help = (SportHelpFragment) ClipWorkouts.top(main);
        assertEquals(main.getString(R.string.jumpjacks_title), text(help, R.id.dravafen_friend));
        WebView page = help.getView().findViewById(R.id.webview);
        // The id 17 in the query is the same sport item id that jumping jacks are stored under in
        // the OtherSport rows.
        assertEquals(System.getProperty(ServerUrl.PROPERTY) + "/site/sport-help?id=17&lan=2",
                shadowOf(page).getLastLoadedUrl());
    }
}
