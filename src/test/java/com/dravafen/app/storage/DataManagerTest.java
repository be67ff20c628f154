/*
 * Exercises DataManager's storage against a database opened on Robolectric's application before
 * each test. The tests cover the upload queue per uid, alarms keyed by uid and tag, user info per
 * identifier and product type, and notice paging newest first. Every test works through the
 * DataManager singleton, and DataBaseManager.init must run before any DAO or query is used.
 */
package com.dravafen.app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravafen.app.storage.database.AlarmItem;
import com.dravafen.app.storage.database.Notice;
import com.dravafen.app.storage.database.Sport;
import com.dravafen.app.storage.database.UpLoadRecord;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataManagerTest {

    private final DataManager dm = DataManager.getInstance();

    @Before
    public void openDatabase() {
        DataBaseManager.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void receivedWalkIsStoredQueuedAndDeletedAfterConfirmedUpload() {
        // isNull is true for a uid with nothing stored at the start, and it is checked false again
        // once the inserts below are done.
        assertTrue(dm.isNull("u1"));
        // As the history walk path stores a record: a Sport row, then the upload queue.
        Sport walk = new Sport();
        walk.setUid("u1");
        walk.setSport_item_id(3);
        walk.setSteps(120);
        walk.setCalorie(4.5f);
        walk.setDuration(60);
        walk.setStart_time(System.currentTimeMillis() - 1000);
        walk.setUpload_status(true);
        walk.setIsFromserver(false);
        // insert fills the generated id into walk, which is checked just below.
        dm.getSportDao().insert(walk);
        dm.insertUpLoadData("u1", "{\"walk_step\":120}", "sport|walk_step:120", "sport", 3, true);

        assertNotNull(walk.getId());
        assertFalse(dm.isNull("u1"));
        List<UpLoadRecord> queue = dm.getUpLoadList("u1");
        assertEquals(1, queue.size());
        assertEquals("sport", queue.get(0).getTag());
        assertEquals("{\"walk_step\":120}", queue.get(0).getJsonstr());
        // Counts are kept per uid, so a uid with nothing queued gives 0 even while u1 has a
        // record.
        assertEquals(0, dm.getUpLoadItemCount("u2"));
        // What the upload does once the server answers result 1.
        dm.deleteUpLoadRecords(queue);
        assertEquals(0, dm.getUpLoadItemCount("u1"));
    }

    @Test
    public void alarmsAreKeptPerUidAndTag() {
        // With no alarms stored for u1, the next free tag is 0.
        assertEquals(0, dm.getNextAlarmItemTag("u1"));
        assertTrue(dm.insertAlarmItem(alarm("u1", 0, 7, 30)));
        assertTrue(dm.insertAlarmItem(alarm("u1", 1, 8, 0)));
        assertTrue(dm.insertAlarmItem(alarm("u2", 0, 6, 15)));

        assertEquals(2, dm.getAlarmItems("u1").size());
        assertEquals(8, dm.getAlarmItem("u1", 1).getHour());
        assertEquals(6, dm.getAlarmItem("u2", 0).getHour());
        assertNull(dm.getAlarmItem("u2", 1));
        // Tags 0 and 1 are taken for u1, so the next is 2; u2's tag 0 does not count toward u1.
        assertEquals(2, dm.getNextAlarmItemTag("u1"));
        // The candidate's own time is 0:00, yet the result is true: the hour and minute passed in
        // (8, 0) are what is compared, and they match u1's tag 1 alarm.
        assertTrue(dm.isRepeatAlarmItem(alarm("u1", 2, 0, 0), 8, 0));

        AlarmItem first = dm.getAlarmItem("u1", 0);
        first.setActivate(false);
        dm.updateAlarmItem(first);
        assertFalse(dm.getAlarmItem("u1", 0).getActivate());
        dm.deleteAlarmItem(first);
        // After tag 0 is deleted, the next tag is 0 again while tag 1 is still taken, so the
        // lowest free tag is reused.
        assertEquals(0, dm.getNextAlarmItemTag("u1"));
    }

    @Test
    public void userInfoIsFoundByIdentifierAndProductType() throws Exception {
        dm.setUsername("ann@example.com");
        // The same identifier keeps separate user info for product types 0 and 1; the second write
        // does not overwrite the first.
        dm.updateUserInfo("ann@example.com", "{\"uid\":\"u1\"}", 0);
        dm.updateUserInfo("ann@example.com", "{\"uid\":\"u9\"}", 1);
        dm.updateLastTime(1234L, 0);
        dm.updateBattery(80, true, false, 0);

        assertEquals("u1", dm.getJsonUserInfo("ann@example.com", 0).getString("uid"));
        assertEquals("u9", dm.getJsonUserInfo("ann@example.com", 1).getString("uid"));
        assertEquals(1234L, dm.getLastTime(0));
        assertEquals(80, dm.getBattery(0));
        // Product type 1 never had a last time or battery set, so the defaults -1 and 0 come back.
        assertEquals(-1, dm.getLastTime(1));
        assertEquals(0, dm.getBattery(1));
    }

    @Test
    public void noticesPageNewestFirst() {
        for (int i = 1; i <= 10; i++) {
            Notice notice = new Notice();
            notice.setUid("u1");
            notice.setContent("n" + i);
            notice.setCreatetime(i * 1000L);
            dm.getNoticeDao().insert(notice);
        }
        // Ten notices are created at 1000 to 10000 ms, all before the 20000 cutoff. A page holds
        // eight of them, newest first: n10 down to n3.
        List<Notice> page = dm.getNoticeListBeforeTime("u1", 20000L);
        assertEquals(8, page.size());
        assertEquals("n10", page.get(0).getContent());
        assertEquals("n3", page.get(7).getContent());
        // Using the oldest shown time as the new cutoff gives the last two, n2 then n1, so the
        // cutoff is exclusive and n3 is not repeated.
        List<Notice> next = dm.getNoticeListBeforeTime("u1", page.get(7).getCreatetime());
        assertEquals(2, next.size());
        assertEquals("n2", next.get(0).getContent());
    }

    /**
     * Builds an alarm with repeat 0, activated, named "alarm", at the given uid, tag and time.
     */
    private static AlarmItem alarm(String uid, int tag, int hour, int minute) {
        AlarmItem item = new AlarmItem();
        item.setUid(uid);
        item.setTag(tag);
        item.setHour(hour);
        item.setMinute(minute);
        item.setRepeat(0);
        item.setName("alarm");
        item.setActivate(true);
        return item;
    }
}
