/*
 * Checks the upload queue end to end. Fifty sport records queued for a signed-in account leave the
 * database for a sending file. They stay in that file while the server refuses the token, and the
 * files are cleared once a valid token is back. The day's step total fetched afterwards must equal
 * the sum of the fifty records, which shows every one was accepted.
 */
package com.dravafen.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.CommonReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.server.ServerSession;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.UserFileInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUpLoadTest {

	@BeforeClass
	public static void server() throws Exception {
		ServerSession.startServer();
	}

	@Test
	public void theFileQueueUploadsAndClearsOnceConfirmed() throws Exception {
		AccountReq accountReq = ServerSession.signIn("queue@example.com");
		String uid = accountReq.getAccount().getUid();
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		DataManager dm = DataManager.getInstance();
		for (int i = 0; i < 50; i++) {
			// Minutes 00 to 49 past 08:00 on today's date, so every record falls on the day
			// get_day_sportinfo reports.
			String start = String.format("%s 08:%02d:00", day, i); // 50 walks, a minute apart
			dm.insertUpLoadData(uid, "{\"sport_item_id\":3,\"steps\":10,\"duration\":60,\"start_time\":\"" + start + "\"}",
					"sport|sport_item_id:3,steps:10,calorie:1.0,duration:60,speed:1.0,start_time:" + start + ",timeline:1",
					"sport", 3, true);
		}
		File sending = new File(DravaFenApplication.INSTANCE.getFilesDir(), UserFileInfo.TmpuploadFile);
		File queued = new File(DravaFenApplication.INSTANCE.getFilesDir(), UserFileInfo.TargetUploadFile);
		// The issued token is saved so it can be put back after the refused attempt.
		String token = accountReq.getmAcceessToken();

		accountReq.setmAcceessToken("not-issued");
		RequestManager.getInstance().getmUploadReq().checkupload();
		// Even with a refused token, the records leave the database; they wait in the
		// TmpuploadFile to be sent.
		assertEquals(0, dm.getUpLoadItemCount(uid));
		assertTrue(sending.exists());

		accountReq.setmAcceessToken(token);
		// A second checkupload with the real token; the checks right after it expect both files
		// gone once it returns.
		RequestManager.getInstance().getmUploadReq().checkupload();
		assertFalse(sending.exists());
		assertFalse(queued.exists());

		final CommonReq commonReq = RequestManager.getInstance().getmCommonReq();
		commonReq.get_day_sportinfo(null);
		// 50 records of 10 steps each, so the server must report 500.
		ServerSession.await(() -> commonReq.getmSssInfo().getSport_info_step() == 500);
	}
}
