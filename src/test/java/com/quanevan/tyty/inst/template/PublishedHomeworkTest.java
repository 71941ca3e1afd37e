/*
 * Exercises the published homework library opened from the main screen, with the server seeded
 * from "templates.json". The tests cover the top level and a clock-in set, publishing and its
 * refusal for empty homework, deleting and editing from a card's menu, editing a set with a new
 * cover, reordering by long press, and the sign panel. Most tests wait for a card title with
 * waitShown, reach a view inside that card with cardView, and tap it. Each outcome is then checked
 * both in the rendered text and in the driver's server store.
 */
package com.quanevan.tyty.inst.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.homework.dialog.CollectionDeleteDialog;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.homework.CollectionHomeworkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppDriver;

/** The published homework library from the main screen: the top level, then a clock-in set. */
@RunWith(RobolectricTestRunner.class)
public class PublishedHomeworkTest {
    /**
     * Built anew for each test; the assertions read its server.store and serverUrl, and tearDown
     * must call stop() on it.
     */
    private AppDriver driver;
    private CollectionHomeworkActivity screen;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("templates.json"));
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        // setUp does not wait for the list here; each test first waits for the card title it
        // needs.
        screen = AppDriver.openEntry(main, R.string.main_task_example);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void listsTopLevelThenOpensClockInSet() {
        // The top level shows the homework and the set, but not the homework that lives inside the
        // set.
        waitShown(screen, "古诗朗读");
        String text = TemplateLibraryTest.shown(screen);
        assertTrue(text, text.contains("暑期打卡集"));
        assertFalse("inside the set", text.contains("打卡第一天"));

        AppDriver.clickText(screen.getWindow().getDecorView(), "暑期打卡集");
        // Tapping the set opens a second screen of the same class, listing only the set's
        // contents.
        CollectionHomeworkActivity set = AppDriver.next(screen);
        waitShown(set, "打卡第一天");
        assertFalse(TemplateLibraryTest.shown(set).contains("古诗朗读"));
    }

    @Test
    public void publishesAfterTheCheckPasses() {
        waitShown(screen, "古诗朗读");
        // ll_state is the card's publish control. It first shows a tips dialog of class
        // CollectionDeleteDialog, which must be confirmed.
        cardView("古诗朗读", R.id.ll_state).performClick();
        AppDriver.idle();
        AppDriver.waitUntil("the publish tips", () -> ShadowDialog.getLatestDialog() instanceof CollectionDeleteDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_que_ding).performClick();
        AppDriver.idle();
        // check → poll (5 s later) → push
        AppDriver.waitUntil("published", () -> driver.server.store.find("pubDorredexes", "p1").has("hasPublishCollection"));
        // After the store is marked, the card must show the published label, and publisheStatus,
        // spelled as the store spells it, must read "published".
        AppDriver.waitUntil("the card", () -> TemplateLibraryTest.shown(screen).contains("已发布"));
        assertEquals("published", driver.server.store.find("pubDorredexes", "p1").get("publisheStatus").getAsString());
    }

    @Test
    public void emptyHomeworkIsNotPublished() {
        waitShown(screen, "空白作业");
        // p2 gets only the hint toast; its record must gain no recordStatus, so the publish
        // request was never sent.
        cardView("空白作业", R.id.ll_state).performClick();
        AppDriver.waitUntil("the hint", () -> "还没有作业，请先添加".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(driver.server.store.find("pubDorredexes", "p2").has("recordStatus"));
    }

    @Test
    public void deletesFromTheCardMenu() {
        waitShown(screen, "空白作业");
        // ll_action opens the card's popup menu. "删除" there, then the confirm dialog, removes
        // record p2 and its card, while "古诗朗读" stays.
        cardView("空白作业", R.id.ll_action).performClick();
        AppDriver.idle();
        AppDriver.clickText(AppDriver.latestPopup(), "删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_que_ding).performClick();
        AppDriver.idle();
        AppDriver.waitUntil("the card gone", () -> !TemplateLibraryTest.shown(screen).contains("空白作业"));
        assertNull(driver.server.store.find("pubDorredexes", "p2"));
        assertTrue(TemplateLibraryTest.shown(screen).contains("古诗朗读"));
    }

    @Test
    public void editFromTheCardMenuOpensTheTemplateEditor() {
        waitShown(screen, "古诗朗读");
        cardView("古诗朗读", R.id.ll_action).performClick();
        AppDriver.idle();
        // The edit item opens CreateCardPracticeActivity_V. The save writes the new title to the
        // "dorredexes" record with id p1, not to the published record.
        AppDriver.clickText(AppDriver.latestPopup(), screen.getString(R.string.button_b_ji_bian));
        com.quanevan.tyty.inst.ui.homework.CreateCardPracticeActivity_V editor = AppDriver.next(screen);
        AppDriver.type(editor, R.id.card_title_edit, "古诗朗读二");
        AppDriver.click(editor, R.id.btn_save);
        // A finishing editor marks the end of the save; the store is read only after that.
        AppDriver.waitUntil("saved", editor::isFinishing);
        assertEquals("古诗朗读二", driver.server.store.find("dorredexes", "p1").get("title").getAsString());
    }

    @Test
    public void editsClockInSetWithNewCoverUploadedFirst() throws Exception {
        waitShown(screen, "暑期打卡集");
        cardView("暑期打卡集", R.id.ll_action).performClick();
        AppDriver.idle();
        AppDriver.clickText(AppDriver.latestPopup(), "修改");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.EditText name = dialog.findViewById(R.id.et_name);
        // The rename dialog opens filled with the set's current title.
        assertEquals("暑期打卡集", name.getText().toString());
        // A name of only spaces must be refused like an empty one, with the same toast.
        name.setText("  ");
        dialog.findViewById(R.id.tv_que_ding).performClick();
        AppDriver.idle();
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());

        name.setText("寒假打卡集");
        dialog.findViewById(R.id.iv_cover).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult album =
                org.robolectric.Shadows.shadowOf(screen).getNextStartedActivityForResult();
        // The cover tap must request ACTION_GET_CONTENT. The result is fed back by hand through
        // receiveResult with the original intent.
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, album.intent.getAction());
        java.io.File picture = java.io.File.createTempFile("cover", ".png");
        // A 32 by 32 bitmap is compressed to PNG into the temp file, which becomes the chosen
        // picture.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(32, 32, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        org.robolectric.Shadows.shadowOf(screen).receiveResult(album.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(picture)));
        // Idling lets the activity result reach the dialog before confirm is tapped.
        AppDriver.idle();
        dialog.findViewById(R.id.tv_que_ding).performClick();
        AppDriver.waitUntil("the set renamed", () -> TemplateLibraryTest.shown(screen).contains("寒假打卡集"));
        com.google.gson.JsonObject set = driver.server.store.find("pubDorredexes", "c1");
        assertEquals("寒假打卡集", set.get("title").getAsString());
        // The stored cover must equal the url recorded for upload 0, so the picture is uploaded
        // before the set is saved.
        assertEquals(driver.server.store.list("uploads").get(0).getAsJsonObject().get("url").getAsString(),
                set.get("snapshotUrl").getAsString());
    }

    @Test
    public void longPressMovesClockInSetToTheTop() {
        waitShown(screen, "暑期打卡集");
        // A long press on fl_ranking moves the set to the top. The condition compares the two
        // titles' positions in the rendered text, which follows view order.
        cardView("暑期打卡集", R.id.fl_ranking).performLongClick();
        AppDriver.waitUntil("sorted", () -> {
            String text = TemplateLibraryTest.shown(screen);
            return text.indexOf("暑期打卡集") >= 0 && text.indexOf("暑期打卡集") < text.indexOf("古诗朗读");
        });
        // The store must record order 0 for set c1.
        assertEquals(0, driver.server.store.find("pubDorredexes", "c1").get("order").getAsInt());
    }

    /** No screen opens the sign panel yet; shown over this screen, it lists the four ways to sign. */
    @Test
    public void signPanelShowsFourCards() {
        com.quanevan.tyty.inst.ui.homework.dialog.sign.HomeWorkSignDialog panel =
                new com.quanevan.tyty.inst.ui.homework.dialog.sign.HomeWorkSignDialog();
        // The dialog is shown through the activity's fragment manager, and idling lets its view be
        // created before getView is read.
        panel.show(screen.getSupportFragmentManager(), "sign");
        AppDriver.idle();
        RecyclerView list = findRecycler(panel.getView());
        // A RecyclerView adds no item views until it is measured and laid out, so the text
        // collected below would be empty without this explicit 1080 by 1920 pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(4, list.getAdapter().getItemCount());
        StringBuilder text = new StringBuilder();
        TemplateLibraryTest.collect(list, text);
        for (String title : new String[] {"录音", "录视频", "写作", "拍照画板"}) {
            assertTrue(text.toString(), text.toString().contains(title));
        }
    }

    /**
     * Depth-first search in child order; it returns the first RecyclerView found, or null when the
     * tree has none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view with the id on the card that shows the title. */
    private View cardView(String title, int id) {
        // Starting from the TextView with the title, it climbs parents until it reaches the
        // RecyclerView's direct child, which is the card item. It then looks the id up only within
        // that card, so same-id views on other cards are never picked.
        View card = AppDriver.findText(screen.getWindow().getDecorView(), title);
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        return card.findViewById(id);
    }

    /**
     * Static and package-visible, so it is not tied to this class's screen field.
     */
    static void waitShown(android.app.Activity activity, String text) {
        try {
            AppDriver.waitUntil(text, () -> TemplateLibraryTest.shown(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(TemplateLibraryTest.shown(activity) + " toast="
                    + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }
}
