/*
 * Robolectric tests that battery records from a clip reach the server and leave DataManager's
 * upload queue for the account's uid only after they arrive. battery sends a live record and
 * powers reads back what the server holds, so each await checks both ends.
 */
package com.dravafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.host.AppHost;
import com.dravafen.host.AppServer;
import com.dravafen.stub.device.StandInDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Records from the clip uploaded in the background (biz/sync). The file queue for 50 or more
 * records is FileUpLoadTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipUploadTest {

    private static final String USER = "upload@example.com";
    private StandInDevice clip;

    @After
    public void close() {
        ClipUser.network(true);
        ClipUser.close(clip);
    }

    @Test
    public void recordsAreSentAndDroppedOnceConfirmedAlsoWhenTheNetworkReturns() throws Exception {
        clip = ClipUser.withClip(USER, "C0:FF:EE:00:06:01");
        String uid = RequestManager.getInstance().getmAccountReq().getAccount().getUid();
        DataManager dm = DataManager.getInstance();
        clip.battery(85, false);
        AppHost.await(() -> powers(USER).equals("[85]") && dm.getUpLoadItemCount(uid) == 0);

        ClipUser.network(false);
        clip.battery(84, false);
        // With the network off, the record stays queued. After the 300 run, the server still has
        // only the first level.
        AppHost.await(() -> dm.getUpLoadItemCount(uid) == 1);
        AppHost.run(300);
        assertEquals("[85]", powers(USER));

        ClipUser.network(true);
        // The connectivity broadcast prompts the retry. The queued record then goes out and is
        // dropped from the queue, giving [85, 84].
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.await(() -> powers(USER).equals("[85, 84]") && dm.getUpLoadItemCount(uid) == 0);
    }

    @Test
    public void historyIsSentOnceItsLastAnnouncedRecordArrives() throws Exception {
        clip = ClipUser.withClip("history@example.com", "C0:FF:EE:00:06:02");
        // push returns false unless the clip is connected with notifications on, so pairing is
        // awaited before history is sent.
        AppHost.await(BleProxy.getInstance()::isPaired);
        // Two battery records kept by the clip while out of range, with no live record after them
        assertTrue(clip.history(new int[] { 6, 1, 0, 61 }, new int[] { 6, 1, 0, 62 }));
        // Each packet {6, 1, 0, level} is the same frame that battery(level, false) sends: record
        // 6, status 1. The guide packet announced two, so both levels arrive in order.
        AppHost.await(() -> powers("history@example.com").equals("[61, 62]"));
    }

    /** The battery levels the server has received, in order. */
    private static String powers(String identifier) {
        // Joins the power levels with ", ". Records 85 then 84 give "[85, 84]". Records with other
        // tags are skipped, and no power records give "[]".
        StringBuilder levels = new StringBuilder();
        for (JSONObject r : AppServer.records(identifier)) {
            if ("power".equals(r.optString("tag"))) {
                levels.append(levels.length() == 0 ? "" : ", ").append(r.optInt("power"));
            }
        }
        return "[" + levels + "]";
    }
}
