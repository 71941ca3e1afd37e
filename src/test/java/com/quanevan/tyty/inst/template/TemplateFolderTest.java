/*
 * Tests template folders in the template library, with the server seeded from
 * "hw5_collections.json". A folder opens its own screen listing only its templates. A folder is
 * created with an uploaded cover and then renamed through its row with the cover kept. A template
 * created from inside a folder is stored with that folder's collectionId. setUp waits for the
 * folder row "基础练习合集" before any test runs, and the checks use both TemplateLibraryTest.shown and
 * the driver's store.
 */
package com.quanevan.tyty.inst.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.homework.TaskTemplateCollectionActivity;
import com.quanevan.tyty.inst.ui.homework.TaskTemplateLibraryActivity;
import com.quanevan.tyty.inst.ui.homework.dialog.CollectionEditDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppDriver;

/** Template folders in the library: open one and list its templates, create one with a cover, rename it. */
@RunWith(RobolectricTestRunner.class)
public class TemplateFolderTest {
    /**
     * Built anew for each test; the assertions read its server.store and serverUrl, and tearDown
     * must call stop() on it.
     */
    private AppDriver driver;
    private TaskTemplateLibraryActivity library;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("hw5_collections.json"));
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        library = AppDriver.openEntry(main, R.string.main_templates);
        // The folder's row appearing means the first load is done before any test taps.
        AppDriver.waitUntil("the rows", () -> TemplateLibraryTest.shown(library).contains("基础练习合集"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void folderOpensWithItsTemplates() {
        // Templates inside a folder are not listed at the library's top level.
        assertFalse("inside the folder", TemplateLibraryTest.shown(library).contains("练耳模板"));
        AppDriver.clickText(library.getWindow().getDecorView(), "基础练习合集");
        // Tapping the folder opens a TaskTemplateCollectionActivity. It shows "练耳模板", which
        // belongs to the folder, and not "音阶练习模板", which does not.
        TaskTemplateCollectionActivity folder = AppDriver.next(library);
        AppDriver.waitUntil("the folder's templates", () -> TemplateLibraryTest.shown(folder).contains("练耳模板"));
        assertFalse(TemplateLibraryTest.shown(folder).contains("音阶练习模板"));
    }

    @Test
    public void createsFolderWithCoverThenRenamesIt() throws Exception {
        // btn_manage opens a popup menu whose create-folder item must show a CollectionEditDialog.
        AppDriver.click(library, R.id.btn_manage);
        AppDriver.clickText(AppDriver.latestPopup(), library.getString(R.string.button_create_template_folder));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CollectionEditDialog);
        // No name yet: asked for one, nothing stored.
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(library.getString(R.string.message_tst_input_name), ShadowToast.getTextOfLatestToast());

        AppDriver.typeInto(dialog.findViewById(R.id.et_name), "视唱合集");
        dialog.findViewById(R.id.layout_edit_cover).performClick();
        // The cover area must start an ACTION_GET_CONTENT picker. It is answered by hand with a
        // temp file URI.
        Intent gallery = Shadows.shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        java.io.File photo = java.io.File.createTempFile("cover", ".jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Shadows.shadowOf(library).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        dialog.findViewById(R.id.tv_confirm).performClick();
        AppDriver.waitUntil("the new folder in the list", () -> TemplateLibraryTest.shown(library).contains("视唱合集"));
        // The new record must have type "dorredexCollection", source "mine" and dorredexType
        // "serial". Its cover URL must be on the driver's server, with exactly one upload
        // recorded.
        JsonObject made = driver.server.store.where("dorredexes", "title", "视唱合集").get(0);
        assertEquals("dorredexCollection", made.get("pubDorredexType").getAsString());
        assertEquals("mine", made.get("source").getAsString());
        assertEquals("serial", made.get("dorredexType").getAsString());
        String cover = made.get("snapshotUrl").getAsString();
        assertTrue(cover, cover.startsWith(driver.serverUrl));
        assertEquals(1, driver.server.store.list("uploads").size());

        // Renamed through the row's edit button; the cover stays.
        View row = TemplateLibraryTest.find(library.getWindow().getDecorView(), "视唱合集");
        while (!(row.getParent() instanceof android.widget.ListView)) row = (View) row.getParent();
        // The row is the ListView child that holds the title; its edit button must open a new
        // CollectionEditDialog, not bring back the first one.
        AppDriver.clickText(row, library.getString(R.string.button_b_ji_bian));
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit instanceof CollectionEditDialog && edit != dialog);
        AppDriver.typeInto(edit.findViewById(R.id.et_name), "视唱精选合集");
        edit.findViewById(R.id.tv_confirm).performClick();
        AppDriver.waitUntil("renamed", () -> TemplateLibraryTest.shown(library).contains("视唱精选合集"));
        // Looking the record up by the created id shows the rename updated that same record, and
        // its snapshotUrl is unchanged.
        JsonObject renamed = driver.server.store.find("dorredexes", made.get("id").getAsString());
        assertEquals("视唱精选合集", renamed.get("title").getAsString());
        assertEquals(cover, renamed.get("snapshotUrl").getAsString());
    }

    /** A template made from the folder's menu (新建模板) is stored in that folder. */
    @Test
    public void aTemplateMadeInAFolderIsStoredInIt() {
        AppDriver.clickText(library.getWindow().getDecorView(), "基础练习合集");
        TaskTemplateCollectionActivity folder = AppDriver.next(library);
        // The folder header's menu offers the create-template item, which opens the template
        // editor.
        menuOf(folder.getWindow().getDecorView()).performClick();
        AppDriver.clickText(AppDriver.latestPopup(), folder.getString(R.string.button_create_template));
        com.quanevan.tyty.inst.ui.homework.CreateCardPracticeActivity_V editor = AppDriver.next(folder);
        AppDriver.type(editor, R.id.card_title_edit, "合集里的打卡");
        // hand_btn is the editor control that creates the template here.
        AppDriver.click(editor, R.id.hand_btn);
        AppDriver.waitUntil("created", () -> driver.server.store.where("dorredexes", "title", "合集里的打卡").size() == 1);
        JsonObject made = driver.server.store.where("dorredexes", "title", "合集里的打卡").get(0);
        assertTrue(made.toString(), made.has("collectionId"));
        // "k1" is the id the stored record must carry as its collectionId, tying it to the folder
        // it was made in.
        assertEquals("k1", made.get("collectionId").getAsString());
    }

    /** The header's menu button. */
    private static View menuOf(View view) {
        // Depth-first search in child order for the first SheetMenuControllerView; it returns null
        // when the tree has none.
        if (view instanceof com.quanevan.tyty.common.customView.SheetMenuControllerView) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = menuOf(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
