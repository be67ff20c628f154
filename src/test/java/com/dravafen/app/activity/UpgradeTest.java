/*
 * Robolectric tests of the update offers on the main screen. They cover new clip firmware
 * downloaded and sent over DFU, a package that fails to install, a download whose cached copy is
 * damaged, a new app handed to the installer, and the help screen's version check with nothing new
 * or with no server. Files are placed in AppServer.folder for the server to offer, and close
 * deletes the one in placed and closes the clip. offerFirmware drives a clip up to the accepted
 * firmware offer, and Observer lets a test override only the download callback it needs.
 */
package com.dravafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.dravafen.app.R;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.dfu.DfuDelegate;
import com.dravafen.app.download.FileDownLoadObserver;
import com.dravafen.app.download.FileDownLoadSubject;
import com.dravafen.app.server.ServerUrl;
import com.dravafen.app.util.FileCacheUtil;
import com.dravafen.fragment.set.DravaFenHelpSettingFragment;
import com.dravafen.host.AppHost;
import com.dravafen.host.AppServer;
import com.dravafen.stub.device.StandInDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Firmware (DFU) and app updates that the server offers. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private StandInDevice clip;
    private File placed;

    @After
    public void close() {
        ClipUser.close(clip);
        if (placed != null) {
            placed.delete();
        }
    }

    @Test
    public void newFirmwareIsDownloadedAndSentToTheClip() throws Exception {
        offerFirmware(true);
        // The progress dialog is taken before the transfer ends, so the same dialog can be checked
        // after success.
        Dialog progress = ClipUser.dialog(R.string.dfu_alert_progress_start_title);
        AppHost.await(() -> ClipUser.shown(R.string.dfu_alert_progress_success_msg1) != null);
        assertEquals(110, ((ProgressBar) progress.findViewById(R.id.progressBar1)).getProgress());
        // Confirming the success message closes the dialog, and by then the app has left DFU mode.
        progress.findViewById(R.id.btn_pos).performClick();
        AppHost.run(100);
        assertFalse(progress.isShowing());
        assertFalse(DfuDelegate.getInstance().isDfuMode());
    }

    @Test
    public void aFirmwareThatFailsToInstallShowsTheFailure() throws Exception {
        // With valid false, the server offers plain text under the zip's name, so the install
        // fails.
        offerFirmware(false);
        AppHost.await(() -> ClipUser.shown(R.string.dfu_alert_progress_fail_msg1) != null);
        assertFalse(DfuDelegate.getInstance().isDfuMode());
    }

    @Test
    public void aDownloadThatFailsItsMd5IsNotOffered() throws Exception {
        clip = ClipUser.withClip("md5@example.com", "C0:FF:EE:00:03:03");
        // The server holds a good package, but a one-byte file of the same name sits in the app's
        // download cache for the clip.
        placed = firmware("clip+-1.9.1.zip", true);
        // A damaged copy left in the download folder.
        try (FileOutputStream out = new FileOutputStream(new File(FileCacheUtil.getDirCache("/dravafen_clip"), placed.getName()))) {
            out.write(1);
        }
        // A concurrent list, because the await below reads it while notifyError adds to it.
        List<String> failed = new CopyOnWriteArrayList<>();
        FileDownLoadObserver observer = new Observer() {
            @Override
            public void notifyError(String url, String msg) {
                failed.add(url);
            }
        };
        FileDownLoadSubject.getInstance().registerObservers(observer);
        try {
            AppHost.launch(DravaFenMainActivity.class, null);
            // A charged clip reconnecting is what makes the app check for firmware, as in
            // offerFirmware.
            clip.battery = 80;
            clip.drop();
            AppHost.await(() -> !failed.isEmpty());
            AppHost.run(500);
            assertNull(ClipUser.shown(R.string.dfu_alert_title));
        } finally {
            // The observer is unregistered even when an assertion fails, so it does not see later
            // tests' downloads.
            FileDownLoadSubject.getInstance().unRegisterObservers(observer);
        }
    }

    @Test
    public void aNewAppIsDownloadedAndHandedToTheInstaller() throws Exception {
        ClipUser.signIn("app@example.com");
        // An app package of 20000 zero bytes. The install intent's data must end in this name.
        placed = new File(AppServer.folder(), "app-1.1.apk");
        try (FileOutputStream out = new FileOutputStream(placed)) {
            out.write(new byte[20000]);
        }
        DravaFenMainActivity main = AppHost.launch(DravaFenMainActivity.class, null);
        AppHost.await(() -> ClipUser.shown(R.string.upgrade_title) != null);
        ClipUser.dialog(R.string.upgrade_title).findViewById(R.id.btn_pos).performClick();
        AppHost.await(() -> ClipUser.shown(R.string.upgrade_install_downloadsucceed) != null);
        ClipUser.dialog(R.string.upgrade_install_downloadsucceed).findViewById(R.id.btn_pos).performClick();
        // Robolectric records the intent started for a result rather than opening the installer,
        // so its action, APK type and file are checked directly.
        Intent install = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("/app-1.1.apk"));
    }

    @Test
    public void withNothingNewTheVersionScreenSaysSo() throws Exception {
        clip = ClipUser.withClip("latest@example.com", "C0:FF:EE:00:03:04");
        DravaFenMainActivity main = AppHost.launch(DravaFenMainActivity.class, null);
        // The help settings fragment holds the upgrade row. run lets the fragment attach before
        // the row is looked up.
        main.addFragmentWithoutBottom(new DravaFenHelpSettingFragment(), "helpFragment", true);
        AppHost.run(100);
        main.findViewById(R.id.rl_app_upgrade).performClick();
        AppHost.await(() -> main.findViewById(R.id.ll_checked) != null
                && main.findViewById(R.id.ll_checked).getVisibility() == View.VISIBLE);
        // Checking has ended and shows the checked state. No update dialog appears, since this
        // test placed no app package.
        assertEquals(View.GONE, main.findViewById(R.id.ll_checking).getVisibility());
        assertNull(ClipUser.shown(R.string.upgrade_title));
    }

    @Test
    public void aCheckThatCannotReachTheServerEndsWithoutSayingLatest() throws Exception {
        clip = ClipUser.withClip("unreached@example.com", "C0:FF:EE:00:03:05");
        DravaFenMainActivity main = AppHost.launch(DravaFenMainActivity.class, null);
        AppHost.await(BleProxy.getInstance()::isPaired);
        main.addFragmentWithoutBottom(new DravaFenHelpSettingFragment(), "helpFragment", true);
        AppHost.run(100);
        // The server address is read from a system property. It is sent to a closed local port and
        // restored in the finally, so later tests reach the server again.
        String server = System.getProperty(ServerUrl.PROPERTY);
        System.setProperty(ServerUrl.PROPERTY, "http://127.0.0.1:1"); // nothing listens there
        try {
            main.findViewById(R.id.rl_app_upgrade).performClick();
            AppHost.await(() -> main.findViewById(R.id.ll_checking) != null
                    && main.findViewById(R.id.ll_checking).getVisibility() == View.GONE);
        } finally {
            System.setProperty(ServerUrl.PROPERTY, server);
        }
        // The checking view went away, but the checked view stays hidden because no answer came.
        assertEquals(View.GONE, main.findViewById(R.id.ll_checked).getVisibility());
    }

    /** A clip with firmware 1.9.0 connects to the main screen, charged, while 1.9.1 is on the server; the user accepts. */
    private void offerFirmware(boolean valid) throws Exception {
        // The valid and the failing run use different accounts and addresses.
        clip = ClipUser.withClip(valid ? "dfu@example.com" : "dfufail@example.com", valid ? "C0:FF:EE:00:03:01" : "C0:FF:EE:00:03:02");
        placed = firmware("clip+-1.9.1.zip", valid);
        AppHost.launch(DravaFenMainActivity.class, null);
        // A charged clip is checked for new firmware when it connects.
        clip.battery = 80;
        clip.drop();
        AppHost.await(() -> ClipUser.shown(R.string.dfu_alert_title) != null);
        // Accepting sends the clip the bootloader command, and StandInDevice drops its link in
        // answer, hence the await for the unpaired state.
        ClipUser.dialog(R.string.dfu_alert_title).findViewById(R.id.btn_pos).performClick();
        // The clip restarts into its bootloader; the app waits 5 s before it starts the DFU.
        AppHost.await(() -> !BleProxy.getInstance().isPaired());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /**
     * With zip true, writes a zip holding one application.bin of 4096 zero bytes. Otherwise it
     * writes plain text under the same name, which is not a zip.
     */
    private static File firmware(String name, boolean zip) throws Exception {
        File file = new File(AppServer.folder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (zip) {
                ZipOutputStream z = new ZipOutputStream(out);
                z.putNextEntry(new ZipEntry("application.bin"));
                z.write(new byte[4096]);
                z.closeEntry();
                z.finish();
            } else {
                out.write("not a firmware package".getBytes());
            }
        }
        return file;
    }

    /**
     * Gives the other callbacks empty bodies, so an anonymous subclass overrides only notifyError.
     */
    private abstract static class Observer implements FileDownLoadObserver {
        @Override
        public void refreshProgress(String url, int progress) {
        }

        @Override
        public void downloadComplete(String url) {
        }

        @Override
        public void notifyUnzip(String type) {
        }
    }
}
