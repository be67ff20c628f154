/*
 * Drives each settings job end to end, as a user would. SettingsStart signs up, binds the clip and
 * launches the app, and each test then clicks through the settings list. Where it can, a test
 * checks the outcome three ways: what the screens show, what the server returns for the account,
 * and the packets the clip was sent. Waits go through AppHost.await, because saves, packets and
 * server calls finish asynchronously.
 */
package com.dravafen.fragment.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import antistatic.spinnerwheel.AbstractWheel;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenClipActivity;
import com.dravafen.app.activity.DravaFenMainActivity;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.database.AlarmItem;
import com.dravafen.app.storage.database.Notice;
import com.dravafen.fragment.DravaFenSettingFragment;
import com.dravafen.host.AppHost;
import com.dravafen.host.AppServer;

import java.io.OutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The clip's settings jobs, each from the program's start (logged in, clip bound) through the
 * main screen's settings button.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own SettingsStart, with a
     * fresh account and clip address.
     */
    private final SettingsStart app = new SettingsStart();

    @After
    public void stop() {
        // Runs even after a failed test, so no open activity or pairing carries over into the next
        // one.
        app.stop();
    }

    @Test
    public void serverMessagesBecomeNoticesWithABadgeNewestFirstInPages() throws Exception {
        app.signUp();
        // Messages reach the server before launch, so they are waiting when the app starts. The 2
        // ms sleeps give each message a later time than the last, so newest-first has a single
        // order.
        for (int i = 1; i <= 10; i++) {
            AppServer.message(app.identifier, "note " + i);
            Thread.sleep(2);
        }
        app.launch();
        BGABadgeImageView settingsIcon = app.main.findViewById(R.id.imgv_setting);
        AppHost.await(settingsIcon::isShowBadge);
        ListView rows = SettingsStart.list(app.settings(), R.id.pull_refresh_expandable_list);
        // The first data row comes after the list's header views, and its icon must carry the same
        // unread badge.
        assertTrue(((BGABadgeImageView) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.itemsIcon)).isShowBadge());
        app.row(2);
        ListView notices = SettingsStart.list(app.shown("dravaFenMessageBoxFragment"), R.id.pull_refresh_message_list);
        assertEquals("note 10", ((Notice) notices.getItemAtPosition(notices.getHeaderViewsCount())).getContent());
        // Ten messages were sent, but the first page holds 8 rows, counted without header and
        // footer views.
        assertEquals(8, notices.getCount() - notices.getHeaderViewsCount() - notices.getFooterViewsCount());
        notices.setSelection(notices.getCount() - 1);
        AppHost.run(100);
        // After scrolling to the last row, an upward pull on the pull-to-refresh wrapper (the
        // list's grandparent) loads the next page. That brings the total to 10, with the oldest,
        // note 1, last.
        SettingsStart.pull((View) notices.getParent().getParent(), true);
        AppHost.await(() -> notices.getCount() - notices.getHeaderViewsCount() - notices.getFooterViewsCount() == 10);
        assertEquals("note 1", ((Notice) notices.getItemAtPosition(notices.getHeaderViewsCount() + 9)).getContent());
        // Reading the notices is expected to have cleared the badge on the settings icon.
        assertFalse(settingsIcon.isShowBadge());
    }

    @Test
    public void profileAndAvatarGoToTheServerAndTheRoundAvatarShows() throws Exception {
        app.start();
        DravaFenSettingFragment settings = app.settings();
        app.row(1);
        View person = app.shown("piFragment").getView();
        AppHost.run(100);
        // Under the avatar and account row, the fields show down to the last, the weight
        View weight = person.findViewById(R.id.weight);
        int[] at = new int[2];
        weight.getLocationInWindow(at);
        // The weight field's bottom edge, in window coordinates, must lie within the decor view's
        // height.
        assertTrue(at[1] + weight.getHeight() <= app.main.getWindow().getDecorView().getHeight());
        ((EditText) person.findViewById(R.id.username)).setText("Bea");
        person.findViewById(R.id.save).performClick();
        TextView nick = settings.getView().findViewById(R.id.itemsTitle);
        // The save is complete once the profile screen has gone and the settings row shows the new
        // nickname; the server must then hold it too.
        AppHost.await(() -> app.find("piFragment") == null && nick.getText().toString().equals("Bea"));
        assertTrue(app.get("/api/user/get-profile").contains("\"nick\":\"Bea\""));

        // A photo from the camera, through the FileProvider, cropped by the system's cropper.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.row(1);
        app.shown("piFragment").getView().findViewById(R.id.portrait_1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ContentResolver resolver = app.main.getContentResolver();
        // The test plays the camera. It writes a 300x200 red JPEG to the output URI the app
        // passed, then returns RESULT_OK with null data, as a camera does when given an output
        // URI.
        Intent camera = shadowOf(app.main).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream out = resolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(app.main).receiveResult(camera, Activity.RESULT_OK, null);
        // Then the test plays the cropper: it reads the photo from the crop intent's data URI and
        // writes a 150x150 scaled copy to the crop's output URI.
        Intent crop = shadowOf(app.main).getNextStartedActivityForResult().intent;
        Bitmap taken = BitmapFactory.decodeStream(resolver.openInputStream(crop.getData()));
        try (OutputStream out = resolver.openOutputStream(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createScaledBitmap(taken, 150, 150, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(app.main).receiveResult(crop, Activity.RESULT_OK, new Intent());

        ImageView round = settings.getView().findViewById(R.id.itemsIcon_img);
        AppHost.await(() -> app.find("piFragment") == null && round.getDrawable() != null);
        Bitmap shown = Bitmap.createBitmap(round.getWidth(), round.getHeight(), Bitmap.Config.ARGB_8888);
        round.draw(new Canvas(shown));
        // Pixel (1,1), near the corner, must be fully transparent, which shows the avatar is drawn
        // round. The opaque centre must be the photo's red (red above 200, green below 60).
        assertEquals(0, Color.alpha(shown.getPixel(1, 1)));
        int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Color.alpha(centre) == 255 && Color.red(centre) > 200 && Color.green(centre) < 60);
        assertTrue(app.get("/api/user/get-profile").contains("avatar_url"));
    }

    @Test
    public void stepGoalIsSavedSentAndShownOnTheMainScreen() throws Exception {
        app.start();
        assertTrue(app.clip.walk(false, 600, 2000, 900, 100, 0, 0));
        TextView finish = app.main.findViewById(R.id.sport_progress_finish);
        // The text is expected to hold 25 under the 8000-step goal and 20 once the goal is 10000,
        // for the same walk. For example, 2000 steps are 25 per cent of 8000 and 20 per cent of
        // 10000.
        AppHost.await(() -> finish.getText().toString().contains(" 25 "));
        app.settings();
        app.row(4);
        Fragment goal = app.shown("DravaFenTargetSettingFragment");
        ((AbstractWheel) goal.getView().findViewById(R.id.day)).setCurrentItem(5);
        // Wheel item 5, set above, must stand for 10000 steps, as the server and packet checks
        // below expect.
        goal.getView().findViewById(R.id.popup_errormode_ok).performClick();
        AppHost.await(() -> finish.getText().toString().contains(" 20 "));
        assertTrue(app.get("/api/sport/get-goals").contains("\"goal_value\":\"10000\""));
        byte[] leaning = app.clip.written(0xF5);
        // The goal is read little-endian from bytes 4 and 5: 10000 is 0x2710, so byte 4 holds 0x10
        // and byte 5 holds 0x27.
        assertEquals(10000, (leaning[4] & 0xFF) | (leaning[5] & 0xFF) << 8);
    }

    @Test
    public void vibrationStrengthGoesToTheClipAndTheServer() throws Exception {
        app.start();
        app.settings();
        app.function(3);
        View shake = app.shown("DravaFenShakeStrengthSettingFragment").getView();
        SeekBar bar = shake.findViewById(R.id.seekbar);
        // The default strength is progress 100. Moving the bar to 200 must send level 3 in an 0xF7
        // packet straight away, before Save is pressed.
        assertEquals(100, bar.getProgress());
        bar.setProgress(200);
        AppHost.await(() -> app.clip.written(0xF7) != null && app.clip.written(0xF7)[1] == 3);
        shake.findViewById(R.id.save).performClick();
        AppHost.await(() -> app.find("DravaFenShakeStrengthSettingFragment") == null);
        assertTrue(app.get("/api/user/get-profile").contains("\"bad_posture_alert_level\":\"3\""));
        // The 0xF5 packet carries the same level in the low four bits of byte 19.
        assertEquals(3, app.clip.written(0xF5)[19] & 0x0F);
    }

    @Test
    public void airConditionerFollowsTheClipsGestures() throws Exception {
        app.start();
        app.settings();
        app.function(4);
        TextView command = app.shown("MideaDemoFragment").getView().findViewById(R.id.tv_cmd_title);
        // Each send from the clip must change the command title: the first to the open command,
        // the second to temperature up.
        assertTrue(app.clip.send(8, 0x1E, 1));
        AppHost.await(() -> command.getText().toString().equals(app.main.getString(R.string.midea_openAc)));
        assertTrue(app.clip.send(8, 0x1E, 3));
        AppHost.await(() -> command.getText().toString().equals(app.main.getString(R.string.midea_tempUp)));
        // The air conditioner as its server reports it (an unknown command changes nothing).
        AppHost.await(() -> app.get("/api/midea/send-cmd?cmd=0").contains("on, 27 C"));
    }

    /** Adding from the list is DravaFenAlarmFragmentTest's; this one lists, edits, repeats and deletes. */
    @Test
    public void anAlarmIsListedEditedOnRepeatDaysAndDeletedEachSentToTheClip() throws Exception {
        app.signUp();
        // The alarm goes straight into the database before launch: 7 o'clock, no repeat days,
        // switched on.
        AlarmItem wake = new AlarmItem();
        wake.setUid(app.account.getAccount().getUid());
        wake.setName("wake");
        wake.setHour(7);
        wake.setRepeat(0);
        wake.setActivate(true);
        DataManager.getInstance().insertAlarmItem(wake);
        app.launch();
        app.settings();
        app.row(5);
        ListView rows = SettingsStart.list(app.shown("DravaFenAlarmFragment"), R.id.pull_refresh_list);
        assertEquals("wake", ((AlarmItem) rows.getItemAtPosition(rows.getHeaderViewsCount())).getName());

        SettingsStart.click(rows, rows.getHeaderViewsCount());
        View edit = app.shown("DravaFenEditAlarmFragment").getView();
        ((TimePicker) edit.findViewById(R.id.timepicker)).setCurrentHour(8);
        edit.findViewById(R.id.ll_selector).performClick();
        ListView days = SettingsStart.list(app.shown("DravaFenAlarmRepeatFragment"), R.id.pull_refresh_list);
        // Two day rows are picked; the stored repeat of 5 is binary 101, one set bit per chosen
        // day.
        SettingsStart.click(days, 1);
        SettingsStart.click(days, 3);
        app.main.onBackPressed();
        // Waits for the edit screen to be resumed again after back, so Save is clicked on a
        // resumed screen.
        app.shown("DravaFenEditAlarmFragment");
        edit.findViewById(R.id.tv_save).performClick();
        // In the 0xF4 packet, byte 2 holds the hour (8) and byte 4 holds the repeat mask (5).
        AppHost.await(() -> app.clip.written(0xF4) != null && app.clip.written(0xF4)[2] == 8);
        assertEquals(5, app.clip.written(0xF4)[4]);
        AlarmItem stored = DataManager.getInstance().getAlarmItems(wake.getUid()).get(0);
        assertEquals(8, stored.getHour());
        assertEquals(5, stored.getRepeat());

        SettingsStart.click(rows, rows.getHeaderViewsCount());
        app.shown("DravaFenEditAlarmFragment").getView().findViewById(R.id.bt_delete_alarm).performClick();
        // Deleting is expected to send an 0xF4 packet with byte 1 set to zero. It must also empty
        // the stored alarms and leave the list with only its header and footer views.
        AppHost.await(() -> app.clip.written(0xF4)[1] == 0);
        assertTrue(DataManager.getInstance().getAlarmItems(wake.getUid()).isEmpty());
        assertEquals(rows.getHeaderViewsCount() + rows.getFooterViewsCount(), rows.getCount());
    }

    @Test
    public void deviceInformationThenResyncRebindsTheClip() throws Exception {
        app.start();
        app.settings();
        app.row(6);
        View device = app.shown("dravafenFragment").getView();
        assertEquals("Clip+", ((TextView) device.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals("1.9.0", ((TextView) device.findViewById(R.id.tv_device_version)).getText().toString());
        ListView rows = device.findViewById(R.id.mListView);
        // The device list's first row is a map whose itemstext entry must read 30%.
        assertEquals("30%", ((Map<?, ?>) rows.getItemAtPosition(0)).get("itemstext"));
        device.findViewById(R.id.dravafen_exit).performClick();
        // The exit button must lead to the clip activity, whose start button becomes visible only
        // after a wait.
        AppHost.await(() -> AppHost.top() instanceof DravaFenClipActivity);
        View start = AppHost.top().findViewById(R.id.clip_start);
        AppHost.await(() -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        // Starting again must bring up a new main activity, not the old one, with the clip paired
        // again.
        AppHost.await(() -> AppHost.top() instanceof DravaFenMainActivity && AppHost.top() != app.main
                && BleProxy.getInstance().isPaired());
        // After rebinding, the account's uid must end with the owner the clip reports.
        assertTrue(app.account.getAccount().getUid().endsWith(app.clip.getOwner()));
    }

    @Test
    public void helpPagesAndBuyOpenTheirAddresses() throws Exception {
        app.start();
        app.settings();
        app.row(7);
        String[] tags = { "manulFragment", "dravaFenFeedbackFragment", "DravaFenHideFragment" };
        String[] paths = { "/site/manual", "/site/feedback?lang=", "/site/privacy" };
        // Help rows 1 to 3 each open a web page whose URL starts with the server address plus the
        // matching path. Back then returns to the help list for the next row.
        for (int i = 0; i < tags.length; i++) {
            SettingsStart.click(SettingsStart.list(app.shown("helpFragment"), R.id.lv_help), i + 1);
            WebView page = app.shown(tags[i]).getView().findViewById(R.id.webview);
            assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(AppHost.server() + paths[i]));
            app.main.onBackPressed();
        }
        app.main.onBackPressed();
        app.row(8);
        // Read right after the click. Any AppHost.await or run would call follow, which takes
        // queued intents off the application's list and skips those with no component.
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals(app.main.getString(R.string.buy_url), buy.getDataString());
    }
}
