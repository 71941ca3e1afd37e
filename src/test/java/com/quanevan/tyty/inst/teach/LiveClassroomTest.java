/*
 * Checks, under Robolectric and against a fake server seeded from teach.json, how picking a live
 * lecture on the main screen opens LiveRTCActivity. Each test logs in through TeachSupport and
 * calls enter, which gathers every intent the main screen started. It then starts the room from
 * the single intent, waits for its main container and inspects the room's users, its role flags
 * and the controller class that the controller helper reads by reflection. Each test gets a fresh
 * AppDriver from setUp, and tearDown stops it.
 */
package com.quanevan.tyty.inst.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.live.LiveRTCActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppDriver;

/** Entering a live lecture's classroom: IM ids filled in, IM sign-in, the controller by type and role. */
@RunWith(RobolectricTestRunner.class)
public class LiveClassroomTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("teach.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Picks the lecture from the main screen's live entry; the classroom screens it asked for. */
    private static List<Intent> enter(MainActivity main, String lecture) {
        TeachSupport.entry(main, R.string.main_live_class);
        TeachSupport.pick(lecture);
        List<Intent> started = new ArrayList<>();
        // enter polls for a fixed 1500 ms rather than returning on the first intent. A lecture
        // that opens no room then yields an empty list, and a room started twice shows up as two
        // intents, which is what the size assertions count.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            AppDriver.idle();
            // getNextStartedActivity removes each intent it returns, so this inner loop drains all
            // pending starts on every pass and no intent is counted twice.
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                started.add(i);
            }
        }
        return started;
    }

    private static String controller(LiveRTCActivity room) throws Exception {
        // The controller is read from the liveController field by reflection. Returning only the
        // simple class name lets tests compare it to a string, and null means no controller was
        // ever set.
        java.lang.reflect.Field field = LiveRTCActivity.class.getDeclaredField("liveController");
        field.setAccessible(true);
        Object controller = field.get(room);
        return controller == null ? null : controller.getClass().getSimpleName();
    }

    @Test
    public void theTeacherEntersAOneToManyClassOnceItsImIdsAreFilledIn() throws Exception {
        MainActivity main = TeachSupport.login("wanglaoshi");
        // Only the live lectures the teacher gives are offered.
        TeachSupport.entry(main, R.string.main_live_class);
        // This first opening of the entry only checks the offered list, waiting until the
        // teacher's live lecture appears in the latest dialog.
        AppDriver.waitUntil("the lectures", () -> AppDriver.findText(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "节奏直播课") != null);
        assertNull(AppDriver.findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "线下合唱课"));
        // The picker is dismissed before enter opens the entry again, so the later lookups see a
        // fresh dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        List<Intent> started = enter(main, "节奏直播课");
        assertEquals(1, started.size());
        LiveRTCActivity room = AppDriver.start(LiveRTCActivity.class, started.get(0));
        AppDriver.waitUntil("the room", () -> room.findViewById(R.id.live_main_contain) != null);
        // im_u1 and im_u2 are the IM ids seeded for the teacher and the assistant, and these
        // checks show the room's users were filled with them.
        assertEquals("im_u1", room.getTeacherUser().txImUserId);
        assertEquals("im_u2", room.getAssistantUser().txImUserId);
        assertTrue(room.isCurrentUserTeacher());
        assertEquals("OneToManyTeacherController", controller(room));
        assertEquals(room.getString(R.string.message_live_room_friendly_tips), ShadowToast.getTextOfLatestToast());
        // Back goes to the controller, which leaves the room.
        room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(room.isFinishing());
    }

    @Test
    public void rolesAndMissingPeoplePickTheRoom() throws Exception {
        MainActivity main = TeachSupport.login("wanglaoshi");
        // Every IM id known: the room starts once, and the assistant gets the public course's assistant room.
        List<Intent> started = enter(main, "音乐公开课");
        // A count of one shows that opening the public course started the room exactly once.
        assertEquals(1, started.size());
        LiveRTCActivity room = AppDriver.start(LiveRTCActivity.class, started.get(0));
        AppDriver.waitUntil("the room", () -> room.findViewById(R.id.live_main_contain) != null);
        assertTrue(room.isCurrentUserAssistant());
        assertTrue(room.isPublicCourse());
        assertEquals("PublicAssistantController", controller(room));

        // A teacher the server does not know: the room does not open.
        assertEquals(0, enter(main, "一对一直播课").size());

        // An assistant the server does not know is dropped; the room still opens.
        started = enter(main, "视唱直播课");
        assertEquals(1, started.size());
        LiveRTCActivity second = AppDriver.start(LiveRTCActivity.class, started.get(0));
        AppDriver.waitUntil("the room", () -> second.findViewById(R.id.live_main_contain) != null);
        // The room still opens with a lecture whose assistant field is null, and it falls back to
        // the plain one-to-many teacher controller.
        assertNull(second.getLecture().assistant);
        assertEquals("OneToManyTeacherController", controller(second));
    }

    @Test
    public void withoutAnImIdTheRoomCloses() throws Exception {
        MainActivity main = TeachSupport.login("zhaolaoshi");
        List<Intent> started = enter(main, "赵老师直播课");
        assertEquals(1, started.size());
        LiveRTCActivity room = AppDriver.start(LiveRTCActivity.class, started.get(0));
        // Success here means the room finishes on its own once the IM sign-in fails.
        AppDriver.waitUntilTicking("the IM sign-in to give up", 500, room::isFinishing);
        // The controller stays null after the failure, yet getRoom is still set, so the room
        // object exists even though no controller was chosen.
        assertNull(controller(room));
        assertFalse(room.getRoom() == null);
    }
}
