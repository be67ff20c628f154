package com.dravafen.app.activity;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.dravafen.app.DravaFenJson;
import com.dravafen.app.R;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.dfu.Devices;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.ServerSession;
import com.dravafen.host.AppHost;
import com.dravafen.stub.device.StandInDevice;

import org.robolectric.shadows.ShadowDialog;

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
        AppHost.await(() -> account.getAccount().getmProfileForAdult() != null);
        return account;
    }

    /** A signed-in user whose clip is bound and paired; the clip then advertises while not connected. */
    static StandInDevice withClip(String identifier, String address) throws Exception {
        signIn(identifier);
        StandInDevice clip = new StandInDevice(StandInDevice.CLIP, address);
        Devices.bindAndPair(clip, () -> !clip.getOwner().isEmpty());
        clip.startAdvertising();
        return clip;
    }

    /** Ends the screens and drops the clip's link, so nothing of a test reaches the next one. */
    static void close(StandInDevice clip) {
        AppHost.close();
        if (clip != null) {
            clip.stopAdvertising();
            clip.drop();
        }
        AppHost.await(() -> !BleProxy.getInstance().isPaired());
    }

    /** The dialog showing last, with the given title or message. */
    static Dialog dialog(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        String wanted = dialog.getContext().getString(text);
        TextView title = dialog.findViewById(R.id.txt_title);
        TextView msg = dialog.findViewById(R.id.txt_msg);
        assertTrue(wanted.contentEquals(title.getText()) || wanted.contentEquals(msg.getText()));
        return dialog;
    }
}
