package com.quanevan.tyty.inst.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.social.model.SUserStats;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.activity.CreatePosterActivity;
import com.quanevan.tyty.common.tools.PosterUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import share.ShareAgcHelper;
import share.rank.ShareRankDialog;
import testsupport.AppDriver;

/** J16: a work's poster, shared as a picture; the ranking captured and shared. */
@RunWith(RobolectricTestRunner.class)
public class PosterShareTest {
    private AppDriver driver;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("posters.json"));
        ShareAgcHelper.sharedImages.clear();
        main = AppDriver.login("wanglaoshi", "abc123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The poster screen as CreatePosterActivity.launch opens it from the main screen. */
    private CreatePosterActivity openPoster(String workId) {
        PosterUtils.Paramter p = new PosterUtils.Paramter();
        p.contentType = eContentType.Agc;
        p.contentId = workId;
        p.userId = "u7";
        p.qcodeUrl = driver.serverUrl + "/works/" + workId;
        CreatePosterActivity.launch(main, p, null);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return AppDriver.start(CreatePosterActivity.class, intent);
    }

    private static String text(android.app.Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    /** The view showing this text under root, or null. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps 分享 on the share popup on top and returns the Intent it sent. */
    private Intent tapShare(android.app.Activity host) {
        Dialog popup = ShadowDialog.getLatestDialog();
        withText(popup.getWindow().getDecorView(), host.getString(R.string.button_f_xiang)).performClick();
        AppDriver.idle();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void posterShowsTheWorkAndItsUserThenShares() {
        CreatePosterActivity poster = openPoster("w1");
        AppDriver.waitUntil("the poster", () -> "小星星 弹奏".equals(text(poster, R.id.content_title))
                && "小明".equals(text(poster, R.id.content_author)) && "5".equals(text(poster, R.id.star_num))
                && text(poster, R.id.progress_desc).startsWith("累计"));
        assertEquals("三年级 钢琴", text(poster, R.id.user_desc));
        assertEquals("2", text(poster, R.id.flower_num));
        assertEquals("1", text(poster, R.id.medal_num));
        assertEquals("累计打卡4天，连续打卡3天，共学习90分钟", text(poster, R.id.progress_desc));
        assertEquals(View.VISIBLE, poster.findViewById(R.id.content_detail_qcode).getVisibility());

        AppDriver.click(poster, R.id.share_btn);
        tapShare(poster);
        assertEquals(1, ShareAgcHelper.sharedImages.size());
        assertTrue(new File(ShareAgcHelper.sharedImages.get(0)).length() > 0);
    }

    @Test
    public void missingWorkIsReportedAndPosterStillShowsTheUser() {
        CreatePosterActivity poster = openPoster("w9");
        AppDriver.waitUntil("the refusal", () -> "获取内容失败：作品不存在".equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.waitUntil("the counters", () -> "5".equals(text(poster, R.id.star_num)));
    }

    @Test
    public void rankingShowsTopThreeAndRowsToTenThenShares() {
        List<SUserStats> stats = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            SUserStats s = new SUserStats();
            s.user = new SUser();
            s.user.userId = "s" + i;
            s.user.nickname = "学生" + i;
            s.count = 100 - i;
            stats.add(s);
        }
        ShareRankDialog dialog = new ShareRankDialog(main, stats, null, null);
        dialog.show();
        // Captured once laid out: the dialog closes and the share popup shows the picture.
        AppDriver.waitUntil("the share popup", () -> ShadowDialog.getLatestDialog() != dialog);
        assertTrue(!dialog.isShowing());
        View captured = dialog.findViewById(R.id.image_parent);
        assertTrue(withText(captured, "学生1") != null && withText(captured, "学生3") != null);
        // Ranks 4 to 10 as rows, after the top-3 header.
        assertEquals("学生4", dialog.pager.getItem(0).user.nickname);
        assertEquals(7, dialog.pager.getCount());
        tapShare(main);
        assertEquals(1, ShareAgcHelper.sharedImages.size());
        assertTrue(new File(ShareAgcHelper.sharedImages.get(0)).length() > 0);
    }

    /** Long press on the mini-program code: the saved picture is announced to the gallery. */
    @Test
    public void longPressSavesTheMiniProgramCode() {
        // No server call fills the institution's mini-program fields yet; set as the profile would.
        com.quanevan.tyty.common.app.AppContext.account.institution.wechatProgUrl = driver.serverUrl + "/files/qr1";
        com.quanevan.tyty.common.app.AppContext.account.institution.wechatProgTitle = "家长小程序";
        ui.dialog.SavePhotoDialog dialog = new ui.dialog.SavePhotoDialog(main);
        dialog.show();
        assertEquals("家长小程序", String.valueOf(((TextView) dialog.findViewById(R.id.min_d_tv)).getText()));
        // Robolectric's gallery keeps what is written to its new entries in memory.
        java.io.ByteArrayOutputStream gallery = new java.io.ByteArrayOutputStream();
        for (int id = 0; id < 4; id++) {
            shadowOf(main.getContentResolver()).registerOutputStream(android.content.ContentUris.withAppendedId(
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), gallery);
        }
        dialog.findViewById(R.id.min_long_iv).performLongClick();
        AppDriver.waitUntil("the save", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(main).getBroadcastIntents().get(0).getAction());
        assertTrue(gallery.size() > 0);

        // A code the server no longer has: the save fails and says so.
        com.quanevan.tyty.common.app.AppContext.account.institution.wechatProgUrl = driver.serverUrl + "/files/gone";
        ui.dialog.SavePhotoDialog stale = new ui.dialog.SavePhotoDialog(main);
        stale.show();
        stale.findViewById(R.id.min_long_iv).performLongClick();
        AppDriver.waitUntil("the failure", () -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
