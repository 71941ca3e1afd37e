package com.quanevan.tyty.inst.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.select.media.SelectAgcGroupsActivity;
import com.quanevan.tyty.inst.ui.select.media.SelectAgcMusicCourse;
import com.quanevan.tyty.inst.ui.select.media.SelectAgcToSchoolCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppDriver;

/** J39: the school's coursewares, ticked and confirmed. */
@RunWith(RobolectricTestRunner.class)
public class SelectCoursewareTest {
    private AppDriver driver;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("select_lessons.json"));
        main = AppDriver.login("wanglaoshi", "abc123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void picksSchoolCoursewares() {
        SelectAgcGroupsActivity screen = AppDriver.openEntry(main, R.string.main_school_coursewares);
        View decor = screen.getWindow().getDecorView();
        AppDriver.waitUntil("the coursewares", () -> AppDriver.findText(decor, "☐ 乐理基础") != null);
        // Only the school's coursewares of the kind: not the music, nor the teacher's own.
        assertNull(AppDriver.findText(decor, "☐ 小星星"));
        assertNull(AppDriver.findText(decor, "☐ 我的课件"));
        View confirm = AppDriver.findText(decor, screen.getString(R.string.button_q_ding));
        assertFalse(confirm.isEnabled());

        SelectCourseTest.clickRow(decor, "☐ 钢琴入门");
        SelectCourseTest.clickRow(decor, "☐ 乐理基础");
        assertTrue(AppDriver.findText(decor, "☑ 乐理基础") != null);
        assertTrue(confirm.isEnabled());
        // Ticked twice is unticked.
        SelectCourseTest.clickRow(decor, "☑ 钢琴入门");
        confirm.performClick();
        AppDriver.idle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        SelectAgcToSchoolCommon.Parameter picked = CommonUtils.getParameter(shadowOf(screen).getResultIntent(), SelectAgcToSchoolCommon.Parameter.class);
        assertEquals(1, picked.mPaperList.size());
        assertEquals("p2", picked.mPaperList.get(0).contentId);
    }

    private Boolean shareInGroup(String groupId, String mediaId) {
        com.quanevan.service.social.model.SGroupInfo group = new com.quanevan.service.social.model.SGroupInfo();
        group.id = groupId;
        group.title = "一年级一班";
        com.quanevan.service.social.model.SShare share = new com.quanevan.service.social.model.SShare();
        share.mediaId = mediaId;
        share.contentType = com.quanevan.service.common.model.eContentType.Agc;
        Boolean[] result = new Boolean[1];
        ((SelectAgcMusicCourse) SelectAgcMusicCourse.createForGroup(com.quanevan.service.social.model.eAgcType.music_score, false, group)
                .create(main)).onShareSelected(share, ok -> result[0] = ok);
        AppDriver.waitUntil("the share", () -> result[0] != null);
        return result[0];
    }

    /** In a class, each tap shares that pick alone; a share that fails is told as failed. */
    @Test
    public void groupSharesEachPickOnce() {
        com.quanevan.service.social.model.SGroupInfo group = new com.quanevan.service.social.model.SGroupInfo();
        group.id = "g1";
        group.title = "一年级一班";
        SelectAgcMusicCourse pick = (SelectAgcMusicCourse) SelectAgcMusicCourse.createForGroup(
                com.quanevan.service.social.model.eAgcType.music_score, false, group).create(main);
        for (String mediaId : new String[]{"p1", "p3"}) {
            com.quanevan.service.social.model.SShare share = new com.quanevan.service.social.model.SShare();
            share.mediaId = mediaId;
            share.contentType = com.quanevan.service.common.model.eContentType.Agc;
            Boolean[] result = new Boolean[1];
            pick.onShareSelected(share, ok -> result[0] = ok);
            AppDriver.waitUntil("the share", () -> result[0] != null);
            assertEquals(true, result[0]);
        }
        java.util.List<com.google.gson.JsonObject> shared = driver.server.store.where("groupShares", "groupId", "g1");
        assertEquals(2, shared.size());
        assertEquals("p3", shared.get(1).get("mediaId").getAsString());

        assertEquals(false, shareInGroup("gone", "p2"));
        assertEquals(main.getString(com.quanevan.tyty.common.R.string.message_tst_add_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
