/*
 * Tests AddStaffActivity, reached from the main screen's add-staff entry while signed in as the
 * school admin of classes_school.json. Inputs are found by walking the decor view tree depth
 * first: the first EditText is the search box, and other fields are found by their hint text.
 * Results are checked straight in the fake server's store, using the accounts records for the user
 * and a group's teacherIds for class membership. setUp waits for a class name, so each test starts
 * with the class checkboxes loaded from the server.
 */
package com.quanevan.tyty.inst.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.manage.AddStaffActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testsupport.AppDriver;

/** Adding staff from the main screen's 添加员工: search, add an existing user, register a new one. */
@RunWith(RobolectricTestRunner.class)
public class AddStaffTest {
    private AppDriver driver;
    private AddStaffActivity screen;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("classes_school.json"));
        MainActivity main = Classes.login("zhouxiaozhang", "boss888");
        Classes.tap(main, R.string.main_add_staff);
        screen = AppDriver.next(main);
        // The class list arrives from the server; without this wait a test could act on a
        // half-loaded screen.
        AppDriver.waitUntil("the classes", () -> shown("声乐一班"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private View root() {
        return screen.getWindow().getDecorView();
    }

    private boolean shown(String text) {
        return AppDriver.findText(root(), text) != null;
    }

    /**
     * Relies on the search box being the first EditText in depth-first order, before any form
     * field.
     */
    private void search(String account) {
        ((EditText) firstEdit(root())).setText(account);
        AppDriver.clickText(root(), "搜索");
    }

    /**
     * Visits children in index order and returns the first EditText found at any depth, or null
     * when the tree has none.
     */
    private static View firstEdit(View v) {
        if (v instanceof EditText) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = firstEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the group's ids for the given key in stored order. A group without that key gives an
     * empty list, so a missing array reads the same as an empty one.
     */
    private List<String> members(String group, String key) {
        List<String> ids = new java.util.ArrayList<>();
        JsonObject g = driver.server.store.find("groups", group);
        if (g.has(key)) {
            g.getAsJsonArray(key).forEach(e -> ids.add(e.getAsString()));
        }
        return ids;
    }

    @Test
    public void addsAFoundUserAndRegistersANewOne() {
        // A found user outside any school: added as a teacher, with an end date and a class.
        search("chenlaoshi");
        AppDriver.waitUntil("the found user", () -> shown("陈老师"));
        ((EditText) findHint(root(), "姓名")).setText("陈静老师");
        AppDriver.clickText(root(), "保存资料");
        AppDriver.waitUntil("the new name", () -> "陈静老师".equals(driver.server.store.find("accounts", "t9").get("nickname").getAsString()));
        AppDriver.waitUntil("updated", () -> shown("已更新"));
        ((CheckBox) AppDriver.findText(root(), "钢琴二班")).setChecked(true);
        ((EditText) findHint(root(), "有效期至（如 2027-12-31）")).setText("2027-12-31");
        AppDriver.clickText(root(), "添加到本校");
        // The add is complete once t9 is in g2's teacherIds. startsWith on the end date allows a
        // time part after the typed date.
        AppDriver.waitUntil("added", () -> members("g2", "teacherIds").contains("t9"));
        JsonObject chen = driver.server.store.find("accounts", "t9");
        assertEquals("10001", chen.get("instId").getAsString());
        assertEquals("groupTeacher", chen.get("role").getAsString());
        assertTrue(chen.get("endDate").getAsString().startsWith("2027-12-31"));
        // Exact list equality also shows that t9 was added once and not twice.
        assertEquals(List.of("t9"), members("g2", "teacherIds"));

        // A phone number nobody has: registered, and reported as created.
        search("13700000077");
        AppDriver.waitUntil("not found", () -> shown("该账号未注册"));
        AppDriver.clickText(root(), "添加到本校");
        AppDriver.waitUntil("created", () -> shown("已创建"));
        // The new account has no known id, so it is looked up by its mobile number; the first
        // match is taken.
        JsonObject fresh = driver.server.store.where("accounts", "mobile", "13700000077").get(0);
        assertEquals("10001", fresh.get("instId").getAsString());
        assertNotNull(fresh.get("id"));
    }

    @Test
    public void refusesShortOddAndTakenAccounts() {
        // A five-character account and one with a space are refused on the screen at once, so no
        // wait is needed. The two taken accounts need the server, so those checks wait.
        search("abc12");
        assertTrue(shown(screen.getString(R.string.message_tst_qsrsjhhyhm6_12zfyn)));
        search("abc 1234");
        assertTrue(shown(screen.getString(R.string.message_tst_can_only_contain_letters_numbers_and_underscores)));
        search("wanglaoshi");
        AppDriver.waitUntil("in the school", () -> shown(screen.getString(R.string.message_tst_the_user_is_already_in_the_school)));
        search("liulaoshi");
        AppDriver.waitUntil("in another school",
                () -> shown(screen.getString(R.string.message_alt_account_invailable_for_using_in_other_inst_comfirm_please)));
    }

    private static View findHint(View v, String hint) {
        if (v instanceof EditText && hint.contentEquals(((EditText) v).getHint())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findHint(((android.view.ViewGroup) v).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A search while the server can't be reached tells that the network failed, and the screen stays. */
    @Test
    public void aSearchWithoutTheServerTellsTheNetworkFailed() {
        // Port 1 on the loopback address refuses connections, so the search request fails and the
        // screen shows its network message.
        com.quanevan.service.common.global.GlobalConfig.setDomain("http://127.0.0.1:1", false);
        search("chenlaoshi");
        AppDriver.waitUntil("told", () -> shown(screen.getString(R.string.message_tst_network_connect_fail_try_it_later)));
    }
}
