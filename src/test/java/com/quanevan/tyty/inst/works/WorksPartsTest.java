/*
 * Robolectric tests that drive the app through AppDriver against a local server seeded from a
 * works-editor fixture. Each test logs in, opens the create-from-file dialog's menus or
 * main-screen entries, taps views by their visible text, and checks the dialogs shown, the screen
 * started and the records the server stored. A new driver is built before each test and stopped
 * after it, so every test starts from the seed. One test reaches a private static method of the
 * dialog through reflection to count the results its callback receives.
 */
package com.quanevan.tyty.inst.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;


import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.homework.custom.CreateAgcActivity;
import com.quanevan.tyty.inst.ui.homework.custom.CreateFromFileDialog;
import com.quanevan.tyty.inst.ui.homework.custom.SelectMediaDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppDriver;

/**
 * The create-from-file dialog. (The content pager and the evaluate-media dialog: the review in
 * MusicScoreGridTest; the photo-show record controls: the story in LessonDownloadTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class WorksPartsTest {
    /**
     * Holds the seeded server and its store, which the assertions read; built in setUp and stopped
     * in tearDown.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("works_editor.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void drawingFromTheCreateMenuOpensTheEditorOnceWithThePage() throws Exception {
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        Dialog media = WorksEditorTest.openCreateWork(main);
        // Tapping the palette entry must close the media dialog; idle runs the queued main-looper
        // work so isShowing reflects the click.
        media.findViewById(R.id.g1_media_palette).performClick();
        AppDriver.idle();
        assertFalse(media.isShowing());
        // Hands the drawing board a solid-colour picture as its result. The colour only tells this
        // answer apart from the second one given below.
        WorksEditorTest.drawingAnswers(main, WorksEditorTest.picture(0xFF123456));
        CreateAgcActivity editor = WorksEditorTest.editorOpenedBy(main);
        // Drains every remaining started-for-result intent. Any further intent aimed at
        // CreateAgcActivity would mean the editor opened twice. The loop ends when the shadow
        // returns null.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult other; (other = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            assertFalse(other.intent.getComponent() != null
                    && CreateAgcActivity.class.getName().equals(other.intent.getComponent().getClassName()));
        }
        assertEquals("1", WorksEditorTest.text(editor, R.id.tv_page_total));

        // Saving asks for a name in a new dialog, so the latest dialog is that prompt; the save
        // counts as done once the editor is finishing.
        AppDriver.clickText(editor.getWindow().getDecorView(), "保存");
        Dialog name = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AppDriver.typeInto(name.getWindow().getDecorView(), "小鸟");
        AppDriver.clickText(name.getWindow().getDecorView(), "确定");
        AppDriver.waitUntil("the save", editor::isFinishing);
        // Reads the first stored work, then its first page's items. The drawn picture is expected
        // as the third item, and its contentUrl must point at the test server, meaning it was
        // uploaded.
        JsonArray items = driver.server.store.list("agcs").get(0).getAsJsonObject().getAsJsonArray("pages")
                .get(0).getAsJsonObject().getAsJsonArray("items");
        JsonObject mix = items.get(2).getAsJsonObject();
        assertEquals("PagePhotoMix", mix.get("fileType").getAsString());
        assertTrue(mix.get("contentUrl").getAsString().startsWith(driver.serverUrl));

        // The board's result reaches the caller's callback once (the menus pass callbacks that do nothing).
        List<Boolean> finished = new ArrayList<>();
        // The method is private and static, so it is looked up by its exact parameter types. A
        // changed signature makes getDeclaredMethod throw NoSuchMethodException.
        java.lang.reflect.Method board = CreateFromFileDialog.class.getDeclaredMethod("startDrawingBoard", CreateFromFileDialog.class,
                com.quanevan.common.UI.activity.BaseActivity.class, CreateAgcActivity.CreateNewAgcParmeter.class, callback.FinishCallback.class);
        board.setAccessible(true);
        // A null receiver works because the method is static. The callback appends every boolean
        // it receives, so the list records how many results arrived.
        board.invoke(null, new CreateFromFileDialog(), main, new CreateAgcActivity.CreateNewAgcParmeter(false, null, "", false, null),
                (callback.FinishCallback) finished::add);
        WorksEditorTest.drawingAnswers(main, WorksEditorTest.picture(0xFF654321));
        // Exactly one true result passes; a second delivery, or a false one, fails.
        assertEquals(List.of(true), finished);
    }

    @Test
    public void mediaTypeMenuGroupsTheFormsAndOpensTheEditor() {
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        CreateAgcActivity.CreateNewAgcParmeter parameter = new CreateAgcActivity.CreateNewAgcParmeter(false, null, "课件", false, null);
        // The title passed in must appear at the top of the menu, above the three group headings
        // checked next.
        new CreateFromFileDialog().showMediaTypeMenu(main, parameter, "钢琴课");
        Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View root = menu.getWindow().getDecorView();
        for (String shown : new String[]{"钢琴课", "视频模式", "音频模式", "画板模式"}) {
            assertTrue(shown, AppDriver.findText(root, shown) != null);
        }
        // Picking the audio entry closes the menu and sets local_audio on the same parameter
        // object. It then starts the editor as the next activity.
        AppDriver.clickText(root, "音频");
        assertFalse(menu.isShowing());
        assertEquals(SelectMediaDialog.eSelectMediaMode.local_audio, parameter.mSelectMediaMode);
        assertEquals(CreateAgcActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A material library without audio leaves the audio group out.
        material.MaterialLibrary library = new material.MaterialLibrary();
        library.audioEnabled = false;
        AppContext.settings.myMaterialLibrary = library;
        new CreateFromFileDialog().showMediaTypeMenu(main, parameter, "钢琴课");
        root = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(null, AppDriver.findText(root, "音频模式"));
        assertTrue(AppDriver.findText(root, "画板模式") != null);
        // The settings object is static and shared, so the library is cleared for later tests.
        AppContext.settings.myMaterialLibrary = null;
    }

    /** The forms a work can be handed in as, in the side panel from the main screen. */
    @Test
    public void signPanelListsTheFourFormsOfAWork() {
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        AppDriver.clickText(main.findViewById(R.id.main_entries), main.getString(R.string.main_sign_types));
        AppDriver.idle();
        // Takes the first fragment as the panel; the panel must be the only fragment at that
        // point.
        androidx.fragment.app.DialogFragment panel = (androidx.fragment.app.DialogFragment)
                main.getSupportFragmentManager().getFragments().get(0);
        android.view.View root = panel.getDialog().getWindow().getDecorView();
        for (String form : new String[]{"录音", "录视频", "拍照画板", "输入文字完成写作"}) {
            assertNotNull(form, AppDriver.findText(root, form));
        }
    }

    /** The text-mode page from the main screen, its writing view above the done button. */
    @Test
    public void textModePageOpensWithItsWritingView() {
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        com.quanevan.tyty.inst.ui.homework.custom.textmode.HomeWorkTextModeActivity page =
                AppDriver.openEntry(main, R.string.main_text_mode);
        assertNotNull(page.findViewById(R.id.home_work_text_mode_view));
        // With nothing written, tapping the button keeps the page open.
        AppDriver.click(page, R.id.bt);
        assertFalse(page.isFinishing());
    }
}
