/*
 * Covers the school moments screens opened from the main screen. Each test signs in as the account
 * it needs, opens the screen and waits for the list. It may then post through the header's create
 * dialog, switch tabs or switch subjects, and checks both the list rows and the stub server's
 * stored moments. The view-tree search helpers find buttons and fields by their text or by type,
 * so the tests depend on visible labels rather than ids for the header and dialog controls.
 */
package com.quanevan.tyty.inst.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.SchoolMomentActivity;
import com.quanevan.tyty.inst.activity.SchoolMomentNewActivity;
import com.quanevan.tyty.inst.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppDriver;

/** The school's moments, from the main screen: the list, posting one, and the tabbed screen. */
@RunWith(RobolectricTestRunner.class)
public class SchoolMomentTest {
    /**
     * Seeded from moments.json per test and stopped in tearDown.
     */
    private AppDriver driver;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // No login happens here; each test signs in as its own account.
        driver = new AppDriver(AppDriver.seed("moments.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private static String row(ListView list, int i) {
        // Renders row i through the adapter with no recycled view and reads the text of its text1
        // view.
        return String.valueOf(list.getAdapter().getView(i, null, list).<TextView>findViewById(android.R.id.text1).getText());
    }

    /** The view showing this text under root, or null. */
    static android.view.View withText(android.view.View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The header's create button: "＋" in the new style (the default), 发动态 in the old. */
    private static android.view.View createButton(SchoolMomentActivity screen) {
        android.view.View decor = screen.getWindow().getDecorView();
        android.view.View plus = withText(decor, "\uFF0B");
        // Returns null when neither style's button exists, which is how a user who cannot post is
        // detected.
        return plus != null ? plus : withText(decor, screen.getString(R.string.button_create_moment));
    }

    /** Taps 发动态, types the text and taps 发布. */
    private static void post(SchoolMomentActivity screen, String text) {
        createButton(screen).performClick();
        AppDriver.idle();
        // The create button must open an AlertDialog containing a text field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) withHint(dialog.getWindow().getDecorView())).setText(text);
        // The positive button publishes the text; idling afterwards lets the request and the list
        // update run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /**
     * Depth-first search for the first EditText under root, or null.
     */
    private static android.view.View withHint(android.view.View root) {
        if (root instanceof EditText) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = withHint(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void adminSeesSchoolMomentsAndPostsOne() {
        main = AppDriver.login("zhouxiaozhang", "boss888");
        SchoolMomentActivity screen = AppDriver.openEntry(main, R.string.main_moments);
        ListView list = screen.findViewById(R.id.d2_moment_list);
        // The list shows two of the school's moments; the store holds five in all, as the count
        // check below confirms.
        AppDriver.waitUntil("the moments", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("声乐班新学期开课", row(list, 0));
        assertEquals("本周六举行钢琴汇报演出", row(list, 1));

        // A harmless slip first: posting nothing is refused by the server, and nothing is stored.
        post(screen, "   ");
        AppDriver.waitUntil("the refusal", () -> "发布动态失败：动态内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, driver.server.store.list("moments").size());

        // The surrounding spaces are trimmed: both the new top row and the stored content are the
        // bare text.
        post(screen, "  下周一放假一天 ");
        AppDriver.waitUntil("the new moment", () -> list.getAdapter().getCount() == 3);
        assertEquals("下周一放假一天", row(list, 0));
        JsonObject stored = driver.server.store.where("moments", "content", "下周一放假一天").get(0);
        // The stored moment names the admin's user id u4 and targets institution 10001.
        assertEquals("u4", stored.get("userId").getAsString());
        assertEquals("10001", stored.get("targetId").getAsString());
        assertEquals("已发布", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teacherReadsButCannotPost() {
        main = AppDriver.login("wanglaoshi", "abc123");
        SchoolMomentActivity screen = AppDriver.openEntry(main, R.string.main_moments);
        ListView list = screen.findViewById(R.id.d2_moment_list);
        AppDriver.waitUntil("the moments", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // A teacher's header has the create button in neither style.
        assertNull(createButton(screen));
    }

    @Test
    public void signedOutScreenClosesBeforeItsSetup() {
        main = AppDriver.login("wanglaoshi", "abc123");
        AppContext.session.clear();
        // Built with no intent after the session was cleared; the screen must finish before
        // inflating its list.
        SchoolMomentActivity screen = Robolectric.buildActivity(SchoolMomentActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertNull("no list set up", screen.findViewById(R.id.d2_moment_list));
    }

    /** 班级圈和学校动态 from the main screen: the chosen tab is remembered for the next time. */
    @Test
    public void tabbedScreenRemembersTheChosenTab() {
        main = AppDriver.login("zhouxiaozhang", "boss888");
        // The events entry opens the tabbed screen. It is built through a controller so it can be
        // destroyed, which records the chosen tab.
        AppDriver.clickText(main.findViewById(R.id.main_entries), main.getString(R.string.main_events));
        org.robolectric.android.controller.ActivityController<SchoolMomentNewActivity> first =
                Robolectric.buildActivity(SchoolMomentNewActivity.class, AppDriver.waitForScreen(main)).setup();
        ListView list = first.get().findViewById(R.id.d2_moment_list);
        // The class tab: the moments of the user's classes only.
        AppDriver.waitUntil("the moments", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("声乐一班汇报课", row(list, 0));
        String manage = first.get().getString(R.string.button_w_guan_w);
        // The class tab first: the manage button shows only on the school tab.
        assertEquals(android.view.View.GONE, withText(first.get().getWindow().getDecorView(), manage).getVisibility());
        // Tab index 1 is the school tab. After destroy, its index is kept as "1" in
        // kidsSetting.mLastMainContest.
        first.get().getTopMenuHeader().getTabMenu().getChildAt(1).performClick();
        AppDriver.idle();
        first.pause().stop().destroy();
        assertEquals("1", AppContext.kidsSetting.mLastMainContest);

        SchoolMomentNewActivity again = AppDriver.openEntry(main, R.string.main_events);
        // Reopening starts on the school tab, where the manage button is visible.
        assertEquals(android.view.View.VISIBLE, withText(again.getWindow().getDecorView(), manage).getVisibility());
    }

    /** A manager switches the subject from the title's arrow; the list and posts are the new institution's. */
    @Test
    public void subjectSwitchReloadsTheList() {
        main = AppDriver.login("sunxiaozhang", "boss999");
        SchoolMomentActivity screen = AppDriver.openEntry(main, R.string.main_moments);
        ListView list = screen.findViewById(R.id.d2_moment_list);
        AppDriver.waitUntil("the moments", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // This moment of institution 10003 is added after the first load, so it shows only once
        // the list reloads.
        JsonObject other = new JsonObject();
        other.addProperty("targetId", "10003");
        other.addProperty("targetType", "institution");
        other.addProperty("momentType", "inst_moment");
        other.addProperty("content", "钢琴班的动态");
        other.addProperty("createTime", System.currentTimeMillis());
        driver.server.store.add("moments", other);

        // The title text is the instMoment item's title; tapping it opens the subject list.
        withText(screen.getWindow().getDecorView(),
                com.quanevan.tyty.common.tools.MenuItemHelper.getTitle(com.quanevan.service.apppages.model.eMainItemActionType.instMoment)).performClick();
        AppDriver.waitUntil("the subjects", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog subjects = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the second subject switches the account to institution 10003, as the assertions
        // below confirm.
        shadowOf(subjects.getListView()).performItemClick(1);
        AppDriver.waitUntil("the reload", () -> list.getAdapter().getCount() == 1);
        assertEquals("钢琴班的动态", row(list, 0));
        assertEquals("10003", com.quanevan.service.common.global.GlobalConfig.current.account.institutionCode);

        post(screen, "钢琴考级报名");
        AppDriver.waitUntil("the new moment", () -> list.getAdapter().getCount() == 2);
        // A post made after the switch targets the new institution.
        assertEquals("10003", driver.server.store.where("moments", "content", "钢琴考级报名").get(0).get("targetId").getAsString());
    }
}
