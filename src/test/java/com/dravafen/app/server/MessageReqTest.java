/*
 * Checks that fetching messages stores a notice the server queued for a signed-in account and
 * writes a per-uid flag. The server starts once for the class, then an account signs in and
 * AppServer queues one message for it. pullMesssgages is called, and the main looper is pumped
 * until the flag is written, before the notices are read back from storage.
 */
package com.dravafen.app.server;

import static org.junit.Assert.assertEquals;

import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.storage.database.Notice;
import com.dravafen.host.AppServer;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageReqTest {

	@BeforeClass
	public static void server() throws Exception {
		ServerSession.startServer();
	}

	@Test
	public void aMessageFetchStoresNoticesAndSetsTheUnreadFlag() throws Exception {
		final String uid = ServerSession.signIn("notice@example.com").getAccount().getUid();
		AppServer.message("notice@example.com", "Your goal was liked");

		RequestManager.getInstance().getmMessageReq().pullMesssgages();
		// restoreBoolean with a default of false returns true only once the flag has been written
		// true for this uid, so the wait ends after the fetched answer has been handled.
		ServerSession.await(() -> DravaFenControl.restoreBoolean(uid, false));

		// Long.MAX_VALUE as the cutoff takes notices of any creation time, so the one stored
		// notice must be the only one.
		List<Notice> notices = DataManager.getInstance().getNoticeListBeforeTime(uid, Long.MAX_VALUE);
		assertEquals(1, notices.size());
		assertEquals("Your goal was liked", notices.get(0).getContent());
	}
}
