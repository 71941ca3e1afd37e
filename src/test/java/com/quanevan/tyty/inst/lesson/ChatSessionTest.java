/*
 * Checks the chat session that follows the app's sign-in and sign-out. Signing in opens the chat
 * login, the local chat database, contacts, groups, nickname and message summaries. Signing out
 * from settings ends the session on the chat server, and another teacher's sign-in then logs in a
 * new chat account. The second test calls the chat manager's login2 directly to check switching
 * users, a failed login and a user with "0" as the chat name. tearDown logs chat out before
 * stopping the driver so that no chat session carries over into the next test.
 */
package com.quanevan.tyty.inst.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.quanevan.tyty.inst.settings.SystemSettingTest.list;
import static com.quanevan.tyty.inst.settings.SystemSettingTest.row;
import static com.quanevan.tyty.inst.settings.SystemSettingTest.tapInDialog;
import static com.quanevan.tyty.inst.settings.SystemSettingTest.withText;

import android.widget.CompoundButton;

import com.easemob.chatui.LiveDataBus;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.UserLoginV2Activity;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.activity.main.SystemSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import testsupport.AppDriver;

/** The chat session, started by the sign-in and ended by the sign-out. */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("lesson_chat.json"));
    }

    @After
    public void tearDown() {
        AppContext.chat.logout2();
        driver.stop();
    }

    /**
     * Fills in the login screen and taps login, then returns the main activity started from the
     * intent that login fired. The agreement box is clicked only when it is unticked, because
     * clicking it while ticked would untick it.
     */
    static MainActivity login(UserLoginV2Activity login, String user, String password) {
        AppDriver.type(login, R.id.input_username_edittext, user);
        AppDriver.type(login, R.id.input_password_edittext, password);
        if (!((CompoundButton) login.findViewById(R.id.login_checkbox)).isChecked()) {
            AppDriver.click(login, R.id.login_checkbox_layout);
        }
        AppDriver.click(login, R.id.login_btn);
        return AppDriver.start(MainActivity.class, AppDriver.waitForScreen(login));
    }

    /**
     * Looks up the chat server's stored account by chat name. The result may be null, which online
     * treats as offline.
     */
    private JsonObject chatAccount(String name) {
        return driver.server.store.find("chatAccounts", name);
    }

    /**
     * An account counts as online only when it exists, has an online field and that field is true.
     */
    private static boolean online(JsonObject account) {
        return account != null && account.has("online") && account.get("online").getAsBoolean();
    }

    @Test
    public void signInStartsTheChatSessionAndSignOutEndsIt() {
        // Clears the group-change value so that the wait further down sees only a value posted
        // after this sign-in.
        LiveDataBus.get().with("group_change").setValue(null);
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        AppDriver.waitUntil("chat signed in", () -> "hx_u1".equals(EMClient.getInstance().getCurrentUser()));
        // The user database access is null until the chat database is open, so it is checked
        // before its users are loaded.
        AppDriver.waitUntil("contacts in the local chat db", () -> AppContext.chat.getUserDao2() != null
                && AppContext.chat.getUserDao2().loadAllUsers().size() == 2);
        // The contacts come back as their chat names, in this order.
        assertEquals(Arrays.asList("hx_s1", "hx_s2"), AppContext.chat.getUserDao2().loadAllUsers());
        AppDriver.waitUntil("the groups synced", () -> LiveDataBus.get().with("group_change").getValue() != null);
        assertEquals(1, AppContext.chat.getGroupManager().getAllGroups().size());
        // The nickname reaches the chat server only after sign-in, so the test waits until the
        // field exists before reading it.
        AppDriver.waitUntil("the nickname on the chat server", () -> chatAccount("hx_u1").has("nickname"));
        assertEquals("王老师", chatAccount("hx_u1").get("nickname").getAsString());
        // A text message's summary is its content with a message-type prefix.
        assertEquals("[消息]明天几点上课？", AppContext.chat.getLastMessageSummary("hx_s1"));

        // Settings: chat no-disturb on mutes the chat notifications; then sign out.
        SystemSettingActivity settings = AppDriver.openEntry(main, R.string.main_settings);
        // The settings rows load after the screen opens, so the list and its adapter are checked
        // for null before the row count.
        AppDriver.waitUntil("the settings rows", () -> list(settings) != null && list(settings).getAdapter() != null
                && list(settings).getAdapter().getCount() > 0);
        assertFalse(AppContext.chat.isMsgNotificationOff());
        // Turning no-disturb on takes two dialog taps, first to enable it and then to confirm.
        row(settings, "聊天消息免打扰").performClick();
        tapInDialog("开启");
        tapInDialog("确定");
        assertTrue(AppContext.chat.isMsgNotificationOff());

        withText(settings.getWindow().getDecorView(), "退出").performClick();
        tapInDialog("确定");
        // The local client is signed out as soon as the logout is confirmed, while the chat
        // server's offline state is waited for on the next line.
        assertFalse(EMClient.getInstance().isLoggedIn());
        AppDriver.waitUntil("the chat server hears the logout", () -> !online(chatAccount("hx_u1")));

        // Another teacher signs in: a new chat account, registered with its password.
        UserLoginV2Activity again = AppDriver.next(settings);
        login(again, "lilaoshi", "xyz789");
        AppDriver.waitUntil("chat signed in as the other user", () -> "hx_u2".equals(EMClient.getInstance().getCurrentUser()));
        assertEquals("u2_tyty", chatAccount("hx_u2").get("password").getAsString());
        assertTrue(online(chatAccount("hx_u2")));
    }

    /**
     * A chat user switch logs the old user out and the new one in; a wrong password leaves the
     * session out with its db closed; no chat name logs nobody in; summaries follow the last
     * message's kind.
     */
    @Test
    public void switchesUsersAndHandlesFailedLogins() {
        AppDriver.login("wanglaoshi", "abc123");
        AppDriver.waitUntil("chat signed in", () -> "hx_u1".equals(EMClient.getInstance().getCurrentUser()));
        // Waits until the last message of the second contact is loaded, because its summary is
        // read next.
        AppDriver.waitUntil("the messages", () -> AppContext.chat.hasLastMessage("hx_s2"));
        assertEquals("[语音]", AppContext.chat.getLastMessageSummary("hx_s2"));
        // A chat name with no messages gives an empty summary and no last message.
        assertEquals("", AppContext.chat.getLastMessageSummary("hx_nobody"));
        assertFalse(AppContext.chat.hasLastMessage("hx_nobody"));

        // The user passed in carries only an id and a chat name.
        AppContext.chat.login2(user("u2", "hx_u2"));
        AppDriver.waitUntil("switched to the new chat user", () -> "hx_u2".equals(EMClient.getInstance().getCurrentUser()));
        AppDriver.waitUntil("the old user logged out", () -> !online(chatAccount("hx_u1")));
        assertTrue(online(chatAccount("hx_u2")));
        AppDriver.waitUntil("the new user's db", () -> AppContext.chat.getUserDao2() != null);
        // The new user's database opens empty, and the old user's last messages are no longer
        // found.
        assertTrue(AppContext.chat.getUserDao2().loadAllUsers().isEmpty());
        assertFalse(AppContext.chat.hasLastMessage("hx_s1"));

        AppContext.chat.login2(user("u3", "hx_u3"));
        // After the failed login the database access returns null, the client is not logged in and
        // the account is not online.
        AppDriver.waitUntil("the failed login closes the chat db", () -> AppContext.chat.getUserDao2() == null);
        assertFalse(EMClient.getInstance().isLoggedIn());
        assertFalse(online(chatAccount("hx_u3")));

        AppContext.chat.login2(user("u4", "0"));
        // Lets queued work run before checking that the chat name "0" logged nobody in and created
        // no account.
        AppDriver.idle();
        assertFalse(EMClient.getInstance().isLoggedIn());
        assertNull(chatAccount("0"));
    }

    /**
     * Builds a user with only the two fields that login2 is given in these tests.
     */
    private static SUser user(String id, String chatName) {
        SUser user = new SUser();
        user.userId = id;
        user.hxUsername = chatName;
        return user;
    }
}
