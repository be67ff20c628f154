/*
 * Shared setup and teardown for clip tests. signIn resets the host and signs a user in with a
 * profile through the app's own requests. withClip adds a bound, paired and advertising clip, and
 * close undoes both. network switches the connectivity the app sees. shown, dialog and has look
 * for a visible text in the latest dialog's view tree.
 */
package com.dravafen.app.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravafen.app.DravaFenJson;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.dfu.DfuDelegate;
import com.dravafen.app.dfu.Devices;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.ServerSession;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Test helper: a clip user signed up, logged in and with a profile, through the app's own requests. */
final class ClipUser {

    private ClipUser() {
    }

    static AccountReq signIn(String identifier) throws Exception {
        AppHost.server();
        AppHost.reset();
        AppHost.grant();
        ProductType.mCurreentProductType = ProductType.Clip;
        AccountReq account = ServerSession.signIn(identifier);
        account.updateProfile(DravaFenJson.getInfoMap("Ann", "female", "1990-03-07", 55, 165, "kg", "cm"));
        // Returns only once the profile is in the account, so callers can use it at once.
        AppHost.await(() -> account.getAccount().getmProfileForAdult() != null);
        return account;
    }

    /** A signed-in user whose clip is bound and paired; the clip then advertises while not connected. */
    static StandInDevice withClip(String identifier, String address) throws Exception {
        signIn(identifier);
        StandInDevice clip = new StandInDevice(StandInDevice.CLIP, address);
        // Binding counts as done once the clip has an owner.
        Devices.bindAndPair(clip, () -> !clip.getOwner().isEmpty());
        clip.startAdvertising();
        return clip;
    }

    /** Ends the screens and drops the clip's link, so nothing of a test reaches the next one. */
    static void close(StandInDevice clip) {
        AppHost.close();
        // The DFU mode flag lives in a singleton, so it is cleared here, or it would stay set for
        // the next test.
        DfuDelegate.getInstance().setDfuMode(false);
        if (clip != null) {
            clip.stopAdvertising();
            clip.drop();
        }
        // Waits until the app no longer sees the clip as paired.
        AppHost.await(() -> !BleProxy.getInstance().isPaired());
    }

    /** The phone's network up (Wi-Fi) or down, as the app's checks see it; no broadcast. */
    static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline. Up gives a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The dialog showing last, if it shows the text (title, message or button), else null. */
    static Dialog shown(int text) {
        return shown(RuntimeEnvironment.getApplication().getString(text));
    }

    static Dialog shown(String text) {
        // Only the most recently created dialog is checked; an earlier dialog still showing is not
        // found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && has(dialog.getWindow().getDecorView(), text) ? dialog : null;
    }

    /** As shown(text), failing when that dialog is not showing. */
    static Dialog dialog(int text) {
        Dialog dialog = shown(text);
        assertTrue(dialog != null);
        return dialog;
    }

    private static boolean has(View view, String text) {
        // contentEquals compares with any CharSequence, so styled text matches by its characters.
        // A matching TextView counts only when visible; an invisible match returns false and its
        // parent goes on to its other children.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.getVisibility() == View.VISIBLE;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (has(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
