/*
 * Drives the institution app under Robolectric against a stub server seeded from
 * classes_school.json, checking a class member's recordings, works, evaluation results and
 * dubbing, and a principal's bills. setUp builds a new AppDriver from the seed for every test and
 * tearDown stops it, so rows a test adds to driver.server.store are added to that test's own
 * driver. Most tests open the works page of class 声乐一班 with Classes.openClass, wait for the
 * member's row, pick it, then check the rows shown or the screens those rows start. Rows come from
 * the server, so tests poll with AppDriver.waitUntil rather than asserting at once.
 */
package com.quanevan.tyty.inst.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quanevan.service.social.model.SShare;
import com.quanevan.tyty.common.activity.CreatePosterActivity;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.UserRecordActivity;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.group.ClassPagesActivity;
import com.quanevan.tyty.inst.ui.homework.CustomeHomeworkReviewActivity;
import com.quanevan.tyty.inst.ui.user.ShowBillActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppDriver;

/** A member's works (成员作品) and the principal's bills (账单). */
@RunWith(RobolectricTestRunner.class)
public class UserWorksAndBillsTest {
    /**
     * Rebuilt before and stopped after every test; tests seed extra rows into its server store
     * before opening the screens that read them.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("classes_school.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void listsAMembersWorksAndOpensThem() {
        ClassPagesActivity screen = Classes.openClass(driver, R.string.main_user_works, "声乐一班");
        AppDriver.waitUntil("the people", () -> AppDriver.findText(screen.getWindow().getDecorView(), "李小明") != null);
        Classes.pick(screen, "李小明");
        AppDriver.waitUntil("the recordings", () -> AppDriver.findText(screen.getWindow().getDecorView(), "晨读录音") != null);
        // The member's recordings show first; the 创作作品 tab switches the list to the member's
        // works, which must hold both seeded works and leave out 送别, a work of someone else.
        AppDriver.clickText(screen.getWindow().getDecorView(), "创作作品");
        AppDriver.waitUntil("the works", () -> AppDriver.findText(screen.getWindow().getDecorView(), "小星星") != null
                && AppDriver.findText(screen.getWindow().getDecorView(), "茉莉花") != null);
        assertNull("another's work", AppDriver.findText(screen.getWindow().getDecorView(), "送别"));

        Classes.pick(screen, "小星星");
        // getNextStartedActivity takes the intent out of Robolectric's queue, so the later pick
        // reads its own intent, not this one.
        Intent record = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("sh1", ((SShare) record.getSerializableExtra("SShare")).shareId);
        // The record screen gets the share under "SShare" (here sh1) and CanAddFlower true; the
        // default false makes a missing extra fail the check.
        assertTrue(record.getBooleanExtra("CanAddFlower", false));

        // This work opens the homework review screen instead of the record screen, so the target
        // depends on the kind of work.
        Classes.pick(screen, "茉莉花");
        Intent review = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomeHomeworkReviewActivity.class.getName(), review.getComponent().getClassName());
    }

    /** A member's work, made into its poster from the work's record. */
    @Test
    public void aWorksPosterShowsTheWorkAndItsAuthor() {
        ClassPagesActivity screen = Classes.openClass(driver, R.string.main_user_works, "声乐一班");
        AppDriver.waitUntil("the people", () -> AppDriver.findText(screen.getWindow().getDecorView(), "李小明") != null);
        Classes.pick(screen, "李小明");
        AppDriver.waitUntil("the recordings", () -> AppDriver.findText(screen.getWindow().getDecorView(), "晨读录音") != null);
        AppDriver.clickText(screen.getWindow().getDecorView(), "创作作品");
        AppDriver.waitUntil("the works", () -> AppDriver.findText(screen.getWindow().getDecorView(), "小星星") != null);
        Classes.pick(screen, "小星星");
        UserRecordActivity record = AppDriver.next(screen);
        // The record screen's poster button starts CreatePosterActivity; AppDriver.next returns
        // that started screen.
        AppDriver.clickText(record.getWindow().getDecorView(), record.getString(R.string.user_record_poster));
        CreatePosterActivity poster = AppDriver.next(record);
        // All four fields are polled together because the poster fills them from loaded data; the
        // title is the work's title plus " 弹奏", and the progress line is only known to have
        // arrived once it starts with 累计.
        AppDriver.waitUntil("the poster", () -> "小星星 弹奏".equals(text(poster, R.id.content_title))
                && "李小明".equals(text(poster, R.id.content_author)) && "5".equals(text(poster, R.id.star_num))
                && text(poster, R.id.progress_desc).startsWith("累计"));
        assertEquals("2", text(poster, R.id.flower_num));
        assertEquals("累计打卡1天，连续打卡1天，共学习20分钟", text(poster, R.id.progress_desc));
    }

    /** An evaluated recording shows the text of its evaluation's results, fetched into an emptied folder. */
    @Test
    public void anEvaluatedRecordingShowsItsResults() throws Exception {
        // The whole seed is reparsed with each "@server" placeholder replaced by the live server
        // URL, and only its shares replace the store's, so their file URLs point at the running
        // stub server.
        com.google.gson.JsonObject here = com.google.gson.JsonParser.parseString(
                driver.server.store.data.toString().replace("@server", driver.serverUrl)).getAsJsonObject();
        driver.server.store.data.add("shares", here.get("shares"));
        // sh5 is a deep copy of sh4, so the changes below leave sh4 as seeded.
        com.google.gson.JsonObject paged = driver.server.store.find("shares", "sh4").deepCopy();
        paged.addProperty("id", "sh5");
        paged.addProperty("shareId", "sh5");
        paged.addProperty("title", "分页录音");
        // Gson parses leniently, so the single quotes are accepted; each "@" becomes the server
        // URL, turning '@/files/r2' into a server file path. The pages are listed out of order:
        // index 2 (id "12") before index 1 (id "3").
        paged.add("evaluateRecord", com.google.gson.JsonParser.parseString(("{'contentId':'l1','evaluateType':'PageRead','pageEvaluateRecords':["
                + "{'id':'12','index':2,'fileUrls':['@/files/r2']},{'id':'3','index':1,'fileUrls':['@/files/r1']}]}").replace("@", driver.serverUrl)));
        driver.server.store.list("shares").add(paged);
        // The result files of the evaluation.
        driver.server.store.data.add("uploads", com.google.gson.JsonParser.parseString(AppDriver.seed("dotask_evaluate.json"))
                .getAsJsonObject().get("uploads"));
        ClassPagesActivity screen = Classes.openClass(driver, R.string.main_user_works, "声乐一班");
        AppDriver.waitUntil("the people", () -> AppDriver.findText(screen.getWindow().getDecorView(), "李小明") != null);
        Classes.pick(screen, "李小明");
        AppDriver.waitUntil("the recordings", () -> AppDriver.findText(screen.getWindow().getDecorView(), "晨读录音") != null);
        // A leftover file in download/WholeRead under the app's root path; opening the evaluated
        // recording must remove it before its own results are fetched.
        java.io.File stale = new java.io.File(com.quanevan.tyty.common.app.AppContext.environment.rootPath + "/download/WholeRead/old.xml");
        stale.getParentFile().mkdirs();
        java.nio.file.Files.write(stale.toPath(), "{\"context\":\"old\"}".getBytes());
        Classes.pick(screen, "晨读录音");
        UserRecordActivity record = AppDriver.next(screen);
        // The evaluation's lines are joined by a line break in one text view.
        AppDriver.waitUntil("the evaluation", () -> AppDriver.findText(record.getWindow().getDecorView(), "Good morning\nHow are you") != null);
        assertTrue("an earlier evaluation's file", !stale.exists());
        // Its recording was not kept as a work: nothing to play.
        org.robolectric.shadows.ShadowToast.reset();
        // The toast shadow is reset just before, so the toast read next is the one this tap
        // raised.
        AppDriver.clickText(record.getWindow().getDecorView(), "播放");
        assertEquals("这个作品没有声音", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Read page by page: the pages' results in the order of their pages ("3" before "12").
        record.finish();
        // Ordering the pages by id as text would put "12" before "3"; expecting the same text as
        // the whole read shows the pages are taken by their index.
        Classes.pick(screen, "分页录音");
        UserRecordActivity pages = AppDriver.next(screen);
        AppDriver.waitUntil("the evaluation", () -> AppDriver.findText(pages.getWindow().getDecorView(), "Good morning\nHow are you") != null);
    }

    /** A member's dubbing work: its sound plays and pauses. */
    @Test
    public void aMembersDubbingWorkPlays() {
        // A dubbing share for the member and the agc w5 it names through contentId; the agc's
        // audio URL is on the stub server.
        driver.server.store.add("shares", com.google.gson.JsonParser.parseString("{id:'sh5', shareId:'sh5', contentId:'w5',"
                + " title:'小猪佩奇配音', contentType:'Dubbing', mediaType:'dubbing', user:{userId:'s1', nickname:'李小明'}}").getAsJsonObject());
        driver.server.store.add("agcs", com.google.gson.JsonParser.parseString("{id:'w5', contentType:'Dubbing',"
                + " agcAudio:{audioUrl:'" + driver.serverUrl + "/files/a5'}}").getAsJsonObject());
        // Every media source reports a 3000 ms duration and no preparation delay, so the shadow
        // player can prepare and play.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        ClassPagesActivity screen = Classes.openClass(driver, R.string.main_user_works, "声乐一班");
        AppDriver.waitUntil("the people", () -> AppDriver.findText(screen.getWindow().getDecorView(), "李小明") != null);
        Classes.pick(screen, "李小明");
        AppDriver.clickText(screen.getWindow().getDecorView(), "配音作品");
        AppDriver.waitUntil("the dubbing", () -> AppDriver.findText(screen.getWindow().getDecorView(), "小猪佩奇配音") != null);
        Classes.pick(screen, "小猪佩奇配音");
        com.quanevan.tyty.inst.activity.ExamTaskActivity work = AppDriver.next(screen);
        // The work's title and author are joined by two spaces.
        assertNotNull(AppDriver.findText(work.getWindow().getDecorView(), "小猪佩奇配音  李小明"));
        // The click is repeated on each poll until the button reads 暂停, which covers clicks made
        // before the sound is ready.
        AppDriver.waitUntil("its sound", () -> {
            AppDriver.clickText(work.getWindow().getDecorView(), "播放");
            return AppDriver.findText(work.getWindow().getDecorView(), "暂停") != null;
        });
        // Pausing turns the button back to 播放.
        AppDriver.clickText(work.getWindow().getDecorView(), "暂停");
        assertNotNull(AppDriver.findText(work.getWindow().getDecorView(), "播放"));
    }

    /**
     * Reads the text of the TextView with this id; String.valueOf turns a null text into "null",
     * while a missing view fails with NullPointerException.
     */
    private static String text(android.app.Activity a, int id) {
        return String.valueOf(((android.widget.TextView) a.findViewById(id)).getText());
    }

    @Test
    public void showsMyBillsOnly() {
        // A principal's account: its bills list must show its own paid 3600 and unpaid 3800 bills
        // and not the 999 one.
        MainActivity main = Classes.login("zhouxiaozhang", "boss888");
        Classes.tap(main, R.string.main_bills);
        ShowBillActivity bills = AppDriver.next(main);
        AppDriver.waitUntil("the bills", () -> AppDriver.findText(bills.getWindow().getDecorView(), "￥ 3600") != null);
        android.view.View paid = AppDriver.findText(bills.getWindow().getDecorView(), "￥ 3600");
        // The status is searched inside the amount's parent view, which ties each status to its
        // own row, not just to any place on screen.
        assertNotNull(AppDriver.findText((android.view.View) paid.getParent(), "已支付"));
        android.view.View unpaid = AppDriver.findText(bills.getWindow().getDecorView(), "￥ 3800");
        assertNotNull(AppDriver.findText((android.view.View) unpaid.getParent(), "未支付"));
        assertNull(AppDriver.findText(bills.getWindow().getDecorView(), "￥ 999"));
    }
}
