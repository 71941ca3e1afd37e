/*
 * Drives the work editor through the ways the create-work media dialog can start it, against the
 * driver's seeded server, and checks what the server stores when a work is saved. Robolectric
 * records started activities without running them, so the static helpers answer each requested
 * screen by hand. nextRequest drains the queued requests until one matches. galleryAnswers,
 * cropAnswers and drawingAnswers deliver a result against the matched request. editorOpenedBy
 * launches the editor from its request, so a flow runs: media dialog, helper screens, editor, save
 * dialog. GivenSound makes recorded files non-empty, and DeviceSongs serves a song list under the
 * media authority.
 */
package com.quanevan.tyty.inst.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.PageTurningPointActivty;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.customView.MedialSelector.CameraActivity;
import com.quanevan.tyty.inst.customView.MedialSelector.SmartCropImageActivity;
import com.quanevan.tyty.inst.ui.brushes.DrawingBoardActivity;
import com.quanevan.tyty.inst.ui.homework.custom.CreateAgcActivity;
import com.quanevan.tyty.inst.ui.homework.custom.SongPickerDialog;
import com.quanevan.tyty.inst.ui.homework.custom.textmode.HomeWorkTextModeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.AppDriver;

/**
 * The work editor (CreateAgcActivity with CreateWorksView), from the main screen's 新建作品:
 * pictures, camera, drawing, attachment, recording, writing, a song, video; the page menu; saving,
 * editing a saved work, and the status check before a video.
 */
@RunWith(RobolectricTestRunner.class)
public class WorksEditorTest {
    /**
     * Replaced in one test by a driver on another seed; tearDown stops whichever driver is
     * current.
     */
    private AppDriver driver;
    /**
     * Set by each test's login; createFrom reads it, so it must be set before createFrom is
     * called.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("works_editor.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Taps the main screen's 新建作品; the media dialog it shows. */
    static Dialog openCreateWork(MainActivity main) {
        // The entry is found by its label among the main screen's entries, and the dialog it opens
        // is the latest one shown.
        AppDriver.clickText(main.findViewById(R.id.main_entries), main.getString(R.string.main_create_work));
        return ShadowDialog.getLatestDialog();
    }

    static File picture(int color) throws IOException {
        File file = File.createTempFile("pic", ".png");
        // Each picture is a 16×16 bitmap filled with a single colour, so files made with different
        // colours differ. PNG is lossless, so the quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the gallery the screen opened last with these pictures. */
    static void galleryAnswers(Activity screen, File... files) {
        // files[0] is read without a check, so at least one file is required. The first file
        // becomes the clip's raw-Uri item with an empty label and the rest are appended, so the
        // answer reaches the app as ClipData, not setData.
        ShadowActivity.IntentForResult gallery = nextRequest(screen, i -> Intent.ACTION_GET_CONTENT.equals(i.getAction()));
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        data.setClipData(clip);
        // The result goes against the matched request's Intent, so its request code is the one the
        // screen used; idle then runs the screen's handling.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, data);
        AppDriver.idle();
    }

    /** Runs the looper until the screen asks for a screen like this one (others it asked for are passed over). */
    static ShadowActivity.IntentForResult nextRequest(Activity screen, java.util.function.Predicate<Intent> wanted) {
        // A one-element array lets the lambda pass the match out.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        AppDriver.waitUntil("the screen asked for", () -> {
            // Each getNextStartedActivityForResult removes a request from the queue, so requests
            // that don't match are dropped for good, and a later nextRequest can't find them. When
            // the queue is empty the lambda returns false, and waitUntil runs the looper and tries
            // again.
            for (ShadowActivity.IntentForResult r; (r = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
                if (wanted.test(r.intent)) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The editor the screen opens, once it opens it. */
    static CreateAgcActivity editorOpenedBy(Activity screen) {
        // The editor is started by an explicit Intent, so it is matched by component class name.
        return AppDriver.start(CreateAgcActivity.class, nextRequest(screen, i -> i.getComponent() != null
                && CreateAgcActivity.class.getName().equals(i.getComponent().getClassName())).intent);
    }

    /** Answers the crop screen the screen opened with the cropped picture. */
    static void cropAnswers(Activity screen, File cropped) {
        ShadowActivity.IntentForResult crop = nextRequest(screen, i -> i.getComponent() != null
                && SmartCropImageActivity.class.getName().equals(i.getComponent().getClassName()));
        // The crop screen answers with only the path of the cropped file, under EXTRA_CROP_IMAGE.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(SmartCropImageActivity.EXTRA_CROP_IMAGE, cropped.getPath()));
        AppDriver.idle();
    }

    /** Answers the drawing board the screen opened with a drawing flattened into this picture. */
    static void drawingAnswers(Activity screen, File image) {
        ShadowActivity.IntentForResult board = nextRequest(screen, i -> i.getComponent() != null
                && DrawingBoardActivity.class.getName().equals(i.getComponent().getClassName()));
        JsonObject result = new JsonObject();
        // The board's result is a JSON string; only imagePath is set here, though the board itself
        // also returns a drawing file.
        result.addProperty("imagePath", image.getPath());
        shadowOf(screen).receiveResult(board.intent, Activity.RESULT_OK,
                new Intent().putExtra(DrawingBoardActivity.EXTRA_RESULT, result.toString()));
        AppDriver.idle();
    }

    static String text(Activity screen, int id) {
        // getText returns a CharSequence, which String.valueOf turns into a plain String for
        // comparison.
        return String.valueOf(((TextView) screen.findViewById(id)).getText());
    }

    @Test
    public void teacherMakesAWorkOfPicturesAndSavesIt() throws Exception {
        main = AppDriver.login("wanglaoshi", "abc123");
        Dialog media = openCreateWork(main);
        media.findViewById(R.id.g1_media_photo).performClick();
        AppDriver.idle();
        // With picture frames on (the default) one picture is picked and cropped.
        galleryAnswers(main, picture(0xFFFF0000));
        // The crop is answered with a darker picture, so the editor's first page is the cropped
        // file, not the one picked in the gallery.
        cropAnswers(main, picture(0xFF880000));
        CreateAgcActivity editor = editorOpenedBy(main);
        // The editor opens on page 1 of 1.
        assertEquals("1", text(editor, R.id.tv_page_current));
        assertEquals("1", text(editor, R.id.tv_page_total));

        // Through the editor's add button: a picture as an attachment, then a drawing.
        AppDriver.click(editor, R.id.content_add_btn);
        // The add menu item is found by the attachment label. A gallery picture added this way
        // becomes a new page without a crop step.
        AppDriver.clickText(editor.getWindow().getDecorView(), editor.getString(R.string.g1_media_attach));
        galleryAnswers(editor, picture(0xFF00FF00));
        assertEquals("2", text(editor, R.id.tv_page_total));
        AppDriver.click(editor, R.id.content_add_btn);
        AppDriver.clickText(editor.getWindow().getDecorView(), editor.getString(R.string.description_h_ban));
        // The drawing adds a third page, and the editor moves to it.
        drawingAnswers(editor, picture(0xFF0000FF));
        assertEquals("3", text(editor, R.id.tv_page_total));
        assertEquals("3", text(editor, R.id.tv_page_current));

        // The page menu: go to page 1, then delete it there, after the confirm.
        AppDriver.click(editor, R.id.tv_page_current);
        // The page menu is a popup. It is measured and laid out at 400×800 by hand, so that its
        // rows exist and can be found and clicked.
        View menu = AppDriver.latestPopup();
        menu.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 400, 800);
        // Tapping a row's label jumps the editor to that page.
        AppDriver.clickText(menu, "第1页");
        assertEquals("1", text(editor, R.id.tv_page_current));
        ViewGroup firstRow = (ViewGroup) AppDriver.findText(menu, "第1页").getParent();
        // Child 1 of a row is its delete control, and it acts only after the confirm dialog below.
        firstRow.getChildAt(1).performClick();
        AppDriver.idle();
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals("2", text(editor, R.id.tv_page_total));

        // Save: the name asked for, the pictures uploaded, the work stored.
        AppDriver.clickText(editor.getWindow().getDecorView(), "保存");
        Dialog name = ShadowDialog.getLatestDialog();
        // A harmless slip first: an empty name is refused in the dialog.
        AppDriver.typeInto(name.getWindow().getDecorView(), " ");
        // A single space counts as empty. The dialog stays open and shows an inline message; no
        // save is sent.
        AppDriver.clickText(name.getWindow().getDecorView(), "确定");
        assertTrue(name.isShowing());
        assertTrue(AppDriver.findText(name.getWindow().getDecorView(), "作品名称不能为空").isShown());
        AppDriver.typeInto(name.getWindow().getDecorView(), "春天的画");
        AppDriver.clickText(name.getWindow().getDecorView(), "确定");
        // The editor finishes only after the server stored the work, so the store is read after
        // this wait.
        AppDriver.waitUntil("the save", editor::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JsonArray agcs = driver.server.store.list("agcs");
        assertEquals(1, agcs.size());
        JsonObject work = agcs.get(0).getAsJsonObject();
        assertEquals("春天的画", work.get("title").getAsString());
        assertEquals("u1", work.get("userId").getAsString());
        assertEquals(2, work.getAsJsonArray("pages").size());
        // Two pages remain, so there are two uploads; the deleted first page's file was never
        // uploaded.
        assertEquals(2, driver.server.store.list("uploads").size());
        String url = work.getAsJsonArray("pages").get(0).getAsJsonObject().getAsJsonArray("items").get(0)
                .getAsJsonObject().get("contentUrl").getAsString();
        // Page files are stored as URLs on the driver's server, not as local paths.
        assertTrue(url, url.startsWith(driver.serverUrl));
        // The red first page went; the attachment and the drawing are left, in that order.
        assertEquals("PagePhotoMix", work.getAsJsonArray("pages").get(1).getAsJsonObject().getAsJsonArray("items")
                .get(0).getAsJsonObject().get("fileType").getAsString());
    }
    /** A practice made for a courseware folder is kept in that folder once saved. */
    @Test
    public void aWorkMadeForACoursewareFolderIsKeptInIt() throws Exception {
        main = AppDriver.login("wanglaoshi", "abc123");
        // Opens the same media dialog through CreateFromFileDialog instead of the main screen's
        // entry. Its parameter carries folder id f1 and the practice type.
        new com.quanevan.tyty.inst.ui.homework.custom.CreateFromFileDialog().showSelectMediaDialog(main,
                new CreateAgcActivity.CreateNewAgcParmeter(true, "f1", main.getString(R.string.main_create_work), false,
                        com.quanevan.service.social.model.eAgcType.practice),
                main.getString(R.string.main_create_work));
        ShadowDialog.getLatestDialog().findViewById(R.id.g1_media_photo).performClick();
        AppDriver.idle();
        galleryAnswers(main, picture(0xFFFF0000));
        cropAnswers(main, picture(0xFF880000));
        CreateAgcActivity editor = editorOpenedBy(main);
        AppDriver.clickText(editor.getWindow().getDecorView(), "保存");
        Dialog name = ShadowDialog.getLatestDialog();
        AppDriver.typeInto(name.getWindow().getDecorView(), "课件里的画");
        AppDriver.clickText(name.getWindow().getDecorView(), "确定");
        // Saving also adds a "coursewares" record whose folderId is f1 and whose contentId is the
        // new work's id, and the test waits for that record to appear.
        AppDriver.waitUntil("the work in the folder", () -> !driver.server.store.where("coursewares", "folderId", "f1").isEmpty());
        JsonObject kept = driver.server.store.where("coursewares", "folderId", "f1").get(0);
        assertEquals(driver.server.store.list("agcs").get(0).getAsJsonObject().get("id").getAsString(), kept.get("contentId").getAsString());
    }

    @Test
    public void aPageDraggedInThePageMenuIsSavedInItsNewPlace() throws Exception {
        main = AppDriver.login("wanglaoshi", "abc123");
        // No idle is needed here, because galleryAnswers' nextRequest runs the looper itself while
        // waiting.
        openCreateWork(main).findViewById(R.id.g1_media_photo).performClick();
        galleryAnswers(main, picture(0xFFFF0000));
        File cropped = picture(0xFF880000);
        cropAnswers(main, cropped);
        CreateAgcActivity editor = editorOpenedBy(main);
        AppDriver.click(editor, R.id.content_add_btn);
        AppDriver.clickText(editor.getWindow().getDecorView(), editor.getString(R.string.g1_media_attach));
        galleryAnswers(editor, picture(0xFF00FF00));
        AppDriver.click(editor, R.id.content_add_btn);
        AppDriver.clickText(editor.getWindow().getDecorView(), editor.getString(R.string.description_h_ban));
        File drawing = picture(0xFF0000FF);
        drawingAnswers(editor, drawing);
        assertEquals("3", text(editor, R.id.tv_page_current));

        // The shown third page is dragged up two places in the page menu and let go there.
        AppDriver.click(editor, R.id.tv_page_current);
        // Laid out by hand like the other page menus, so the RecyclerView creates view holders for
        // all three rows.
        View menu = AppDriver.latestPopup();
        menu.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 400, 800);
        // The label's grandparent is the RecyclerView that lists the pages.
        RecyclerView list = (RecyclerView) AppDriver.findText(menu, "第3页").getParent().getParent();
        // ItemTouchHelper attaches itself to the list as an item decoration, so decoration 0 is
        // the helper. Its private callback is read by reflection, so the drag can be driven
        // through the callback's own onMove and clearView.
        java.lang.reflect.Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(0));
        RecyclerView.ViewHolder third = list.findViewHolderForAdapterPosition(2);
        // The same holder is moved twice, from position 2 to 1 and then to 0, as a drag passes
        // each neighbour; clearView then ends the drag as a release would.
        drag.onMove(list, third, list.findViewHolderForAdapterPosition(1));
        drag.onMove(list, third, list.findViewHolderForAdapterPosition(0));
        drag.clearView(list, third);
        AppDriver.idle();
        // The page being shown moved to the top, so it is now page 1 of 3.
        assertEquals("1", text(editor, R.id.tv_page_current));
        assertEquals("3", text(editor, R.id.tv_page_total));

        saveAs(editor, "换了顺序");
        AppDriver.waitUntil("the save", editor::isFinishing);
        JsonArray pages = driver.server.store.list("agcs").get(0).getAsJsonObject().getAsJsonArray("pages");
        // The drawing went first, the picture after it, the attachment last.
        assertEquals(drawing.getName(), uploadedName(pages, 0));
        // The drawing's and the cropped picture's uploads keep their temp-file names. The
        // attachment's upload doesn't start with "pic", which tells it apart.
        assertEquals(cropped.getName(), uploadedName(pages, 1));
        assertTrue(!uploadedName(pages, 2).startsWith("pic"));
    }

    /** The name of the file uploaded for this page's first item. */
    private String uploadedName(JsonArray pages, int page) {
        // The page's first item's URL is matched against each upload's url. If none matches, null
        // is returned and the caller's equality check fails.
        String url = pages.get(page).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject()
                .get("contentUrl").getAsString();
        for (com.google.gson.JsonElement upload : driver.server.store.list("uploads")) {
            if (upload.getAsJsonObject().get("url").getAsString().equals(url)) {
                return upload.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }

    /** Picks 新建作品 and one of its media forms; the editor the main screen opens. */
    private CreateAgcActivity createFrom(int mediaId) {
        Dialog media = openCreateWork(main);
        // The media choice is picked in a freshly opened dialog, and idle runs its handling before
        // the editor's request is sought.
        media.findViewById(mediaId).performClick();
        AppDriver.idle();
        return editorOpenedBy(main);
    }

    /** Taps 保存 and names the work. */
    private static void saveAs(CreateAgcActivity editor, String title) {
        AppDriver.clickText(editor.getWindow().getDecorView(), "保存");
        Dialog name = ShadowDialog.getLatestDialog();
        // The title is typed and confirmed, but nothing checks that the dialog closed; the callers
        // wait on the editor or the store.
        AppDriver.typeInto(name.getWindow().getDecorView(), title);
        AppDriver.clickText(name.getWindow().getDecorView(), "确定");
    }

    private JsonObject onlyItem(JsonObject work) {
        JsonArray pages = work.getAsJsonArray("pages");
        // Asserts the work has exactly one page and returns that page's first item.
        assertEquals(1, pages.size());
        JsonArray items = pages.get(0).getAsJsonObject().getAsJsonArray("items");
        return items.get(0).getAsJsonObject();
    }

    /** The recorder (Robolectric's) writes the sound the test gives into its output file. */
    @Implements(MediaRecorder.class)
    public static class GivenSound extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // super.stop runs first so the shadow's own state is kept. Then fixed bytes are
            // written at the recorder's output path, so the app finds a non-empty file to play and
            // upload.
            super.stop();
            try {
                Files.write(Paths.get(getOutputPath()), new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p'});
            } catch (IOException e) {
                // An IOException becomes an AssertionError, so a failed write fails the test
                // outright.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    @Config(shadows = GivenSound.class)
    public void teacherRecordsAnAudioWorkPlaysItAndSavesIt() {
        // Every MediaPlayer source reports 3000 ms, which the editor shows as 00:03.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        main = AppDriver.login("wanglaoshi", "abc123");
        // Choosing record starts recording at once, with no gallery or other screen in between.
        CreateAgcActivity editor = createFrom(R.id.g1_media_record);
        // Recording starts at once, with its dialog; 完成 ends it.
        Dialog recording = ShadowDialog.getLatestDialog();
        // Pressing 完成 in the recording dialog ends the recording and closes the dialog.
        AppDriver.clickText(recording.getWindow().getDecorView(), "完成");
        assertTrue(!recording.isShowing());
        TextView state = editor.findViewById(R.id.tv_state);
        // After recording, the state line shows the play hint; pressing play switches it to the
        // pause text.
        assertEquals(editor.getString(R.string.description_djbofly), String.valueOf(state.getText()));
        assertEquals("00:03", text(editor, R.id.tv_time));
        AppDriver.click(editor, R.id.iv_play);
        assertEquals("点击暂停", String.valueOf(state.getText()));

        saveAs(editor, "我的录音");
        AppDriver.waitUntil("the save", editor::isFinishing);
        JsonObject work = driver.server.store.list("agcs").get(0).getAsJsonObject();
        JsonObject audio = onlyItem(work);
        assertEquals("PageAudio", audio.get("fileType").getAsString());
        assertTrue(audio.get("contentUrl").getAsString().startsWith(driver.serverUrl));
        // The audio is the work's only page content, so it is the only upload.
        assertEquals(1, driver.server.store.list("uploads").size());
    }

    @Test
    @Config(shadows = GivenSound.class)
    public void teacherRecordsOverAPicturePage() throws Exception {
        main = AppDriver.login("wanglaoshi", "abc123");
        // RECORD_AUDIO is granted before the voice-over button is used.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        openCreateWork(main).findViewById(R.id.g1_media_photo).performClick();
        galleryAnswers(main, picture(0xFFFF0000));
        cropAnswers(main, picture(0xFF880000));
        CreateAgcActivity editor = editorOpenedBy(main);
        AppDriver.click(editor, R.id.content_add_btn);
        AppDriver.clickText(editor.getWindow().getDecorView(), editor.getString(R.string.g1_media_attach));
        galleryAnswers(editor, picture(0xFF00FF00));
        // The left arrow steps back from page 2 to page 1, where the voice-over is recorded.
        AppDriver.click(editor, R.id.content_page_left);
        assertEquals("1", text(editor, R.id.tv_page_current));

        // The first page's voice-over: the record button shows the page has one.
        AppDriver.click(editor, R.id.edit_content_add_audio);
        // The voice-over dialog is ended with 完成, in the same way as a standalone recording.
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "完成");
        View record = editor.findViewById(R.id.edit_content_add_audio);
        assertTrue(record.isSelected());
        // Deleting the other page leaves this one, still with its recording.
        AppDriver.click(editor, R.id.tv_page_current);
        View menu = AppDriver.latestPopup();
        menu.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 400, 800);
        ((ViewGroup) AppDriver.findText(menu, "第2页").getParent()).getChildAt(1).performClick();
        // Deleting page 2 from the menu leaves page 1, and the record button stays selected for
        // it.
        AppDriver.idle();
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals("1", text(editor, R.id.tv_page_total));
        assertTrue(record.isSelected());

        saveAs(editor, "配音的画");
        AppDriver.waitUntil("the save", editor::isFinishing);
        JsonArray items = driver.server.store.list("agcs").get(0).getAsJsonObject().getAsJsonArray("pages")
                .get(0).getAsJsonObject().getAsJsonArray("items");
        // The voice-over is stored as the page's second item, after its picture. The picture and
        // the recording make two uploads.
        assertEquals("PageAudio", items.get(1).getAsJsonObject().get("fileType").getAsString());
        assertEquals(2, driver.server.store.list("uploads").size());
    }

    @Test
    public void teacherWritesAPageAndItsTextIsKeptAsPositionText() {
        main = AppDriver.login("wanglaoshi", "abc123");
        CreateAgcActivity editor = createFrom(R.id.g1_media_write);
        // Nothing written yet: saving is refused.
        AppDriver.clickText(editor.getWindow().getDecorView(), "保存");
        // With nothing written yet, saving shows this toast before any name dialog, and nothing is
        // stored.
        assertEquals("文字描述不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, driver.server.store.list("agcs").size());

        HomeWorkTextModeView writing = editor.findViewById(R.id.writing_view);
        // The words are typed into the writing view itself.
        AppDriver.typeInto(writing, "今天学会了一首新歌");
        saveAs(editor, "我的日记");
        AppDriver.waitUntil("the save", editor::isFinishing);
        JsonObject work = driver.server.store.list("agcs").get(0).getAsJsonObject();
        assertEquals("我的日记", work.get("title").getAsString());
        JsonObject item = onlyItem(work);
        assertEquals("WritingText", item.get("fileType").getAsString());
        // The item's content is itself a JSON string, whose "text" key holds the words typed.
        JsonObject text = JsonParser.parseString(item.get("content").getAsString()).getAsJsonObject();
        assertEquals("今天学会了一首新歌", text.get("text").getAsString());
    }

    @Test
    public void videoIsUploadedBeforeTheEditorAndTheStatusCheckGuardsIt() throws Exception {
        // Signs in with the second seeded account; the later part of the test expires its account
        // record u2.
        main = AppDriver.login("lilaoshi", "abc456");
        Dialog media = openCreateWork(main);
        media.findViewById(R.id.g1_media_video).performClick();
        ShadowActivity.IntentForResult gallery = nextRequest(main, i -> Intent.ACTION_GET_CONTENT.equals(i.getAction()));
        assertEquals("video/*", gallery.intent.getType());
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p'});
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // The picked video is uploaded before the editor opens, so the upload is awaited first.
        AppDriver.waitUntil("the upload", () -> driver.server.store.list("uploads").size() == 1);
        CreateAgcActivity editor = editorOpenedBy(main);
        assertEquals("1", text(editor, R.id.tv_page_total));
        saveAs(editor, "我的演奏");
        AppDriver.waitUntil("the save", editor::isFinishing);
        JsonObject work = driver.server.store.list("agcs").get(0).getAsJsonObject();
        // The work's agcVideo points at the one uploaded file.
        assertEquals(driver.server.store.list("uploads").get(0).getAsJsonObject().get("url").getAsString(),
                work.getAsJsonObject("agcVideo").get("videoUrl").getAsString());

        // The school ends the account's validity while the teacher is in the app; the status
        // check before the next video stops it, and no gallery opens.
        driver.server.store.find("accounts", "u2").addProperty("endDate", "2020-01-01 00:00:00");
        // Drains every queued start request, so the final null check sees only what the second tap
        // asks for.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // the screens opened so far
        }
        media = openCreateWork(main);
        media.findViewById(R.id.g1_media_video).performClick();
        // The status check goes to the server, so the refusal toast is awaited. After it, no
        // gallery request has been queued.
        AppDriver.waitUntil("the refusal", () -> "账号已到期，不能上传".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void teacherSetsWhereEachPictureTurnsOverASong() throws Exception {
        File song = File.createTempFile("star", ".mp3");
        // songs is static and shared, so each test clears it first. A row is title, path and
        // duration in ms.
        DeviceSongs.songs.clear();
        DeviceSongs.songs.add(new Object[]{"小星星", song.getPath(), 95600});
        // Registers DeviceSongs under the media authority, so the app's MediaStore queries reach
        // it.
        Robolectric.buildContentProvider(DeviceSongs.class).create("media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(95600, 0));
        main = AppDriver.login("wanglaoshi", "abc123");
        openCreateWork(main).findViewById(R.id.g1_media_photo).performClick();
        galleryAnswers(main, picture(0xFFFF0000));
        cropAnswers(main, picture(0xFF880000));
        CreateAgcActivity editor = editorOpenedBy(main);
        AppDriver.click(editor, R.id.content_add_btn);
        AppDriver.clickText(editor.getWindow().getDecorView(), editor.getString(R.string.g1_media_attach));
        galleryAnswers(editor, picture(0xFF00FF00));
        // The editor's own song step (its song dialog can't be reached from its menu: 音频 there
        // makes an audio work), with the phone's song.
        java.lang.reflect.Field view = CreateAgcActivity.class.getDeclaredField("worksView");
        view.setAccessible(true);
        ((com.quanevan.tyty.inst.ui.homework.custom.dotask.CreateWorksView) view.get(editor))
                .setPagePoints(com.quanevan.tyty.inst.customView.MedialSelector.SongLibraryManager.getInstance().querySongs(editor).get(0));
        ShadowActivity.IntentForResult request = nextRequest(editor, i -> i.getComponent() != null
                && PageTurningPointActivty.class.getName().equals(i.getComponent().getClassName()));
        PageTurningPointActivty points = AppDriver.start(PageTurningPointActivty.class, request.intent);
        // Two pages, and the screen starts on page 1.
        assertEquals("第1/2页", text(points, R.id.page_point_page));
        // 翻页 before the music plays is refused.
        AppDriver.click(points, R.id.page_point_mark);
        // Marking a page turn before play is refused with this toast.
        assertEquals("请先播放音乐", ShadowToast.getTextOfLatestToast());
        AppDriver.click(points, R.id.page_point_done);
        // Done is refused while a page is still without its turning point.
        assertEquals("还有1页没有设置翻页点", ShadowToast.getTextOfLatestToast());
        AppDriver.click(points, R.id.page_point_play);
        // 40 s of looper time pass while the song plays, so the mark ends page 1 at 40 s and moves
        // on to 2/2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        AppDriver.click(points, R.id.page_point_mark);
        assertEquals("第2/2页", text(points, R.id.page_point_page));
        // The last page needs no mark, so done is accepted now.
        AppDriver.click(points, R.id.page_point_done);
        shadowOf(editor).receiveResult(request.intent, shadowOf(points).getResultCode(), shadowOf(points).getResultIntent());
        AppDriver.idle();
        // The editor holds the song with the first page ending at 40 s and the last with the song.
        com.quanevan.service.social.model.SAgcAudio audio = ((com.quanevan.tyty.inst.ui.homework.custom.dotask.CreateWorksView)
                view.get(editor)).getPresenter().getAudio();
        // Breakpoints are whole seconds, separated by commas: 40 comes from the mark, and the
        // 95600 ms song length comes out as 96.
        assertEquals("40,96", audio.breakpoint);
        assertEquals(song.getPath(), audio.audioUrl);
    }

    @Test
    public void teacherDrawsOnTheBoardAndTheDrawingBecomesAPage() {
        main = AppDriver.login("wanglaoshi", "abc123");
        // The palette entry opens the drawing board directly, with no gallery step.
        openCreateWork(main).findViewById(R.id.g1_media_palette).performClick();
        ShadowActivity.IntentForResult request = nextRequest(main, i -> i.getComponent() != null
                && DrawingBoardActivity.class.getName().equals(i.getComponent().getClassName()));
        DrawingBoardActivity board = AppDriver.start(DrawingBoardActivity.class, request.intent);
        // Saving an empty board is refused.
        AppDriver.click(board, R.id.drawing_save);
        // Saving a blank board is refused with this toast, and the board stays open.
        assertEquals("还没有画", ShadowToast.getTextOfLatestToast());
        assertTrue(!board.isFinishing());
        View paper = board.findViewById(R.id.drawing_board);
        // All three events share one timestamp; down at (10,10), then move and up at (100,80) draw
        // a single stroke.
        long t = android.os.SystemClock.uptimeMillis();
        paper.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        paper.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, 80, 0));
        paper.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, 80, 0));
        AppDriver.click(board, R.id.drawing_save);
        assertTrue(board.isFinishing());
        JsonObject result = JsonParser.parseString(shadowOf(board).getResultIntent()
                .getStringExtra(DrawingBoardActivity.EXTRA_RESULT)).getAsJsonObject();
        // The board's JSON result names two non-empty files, imagePath and drawing.
        assertTrue(new File(result.get("imagePath").getAsString()).length() > 0);
        assertTrue(new File(result.get("drawing").getAsString()).length() > 0);
        // Once the board's result is delivered, the main screen opens the editor with the drawing
        // as its one page.
        shadowOf(main).receiveResult(request.intent, shadowOf(board).getResultCode(), shadowOf(board).getResultIntent());
        AppDriver.idle();
        CreateAgcActivity editor = editorOpenedBy(main);
        assertEquals("1", text(editor, R.id.tv_page_total));
    }

    @Test
    public void teacherCropsThePickedPictureToItsLeftHalf() throws Exception {
        main = AppDriver.login("wanglaoshi", "abc123");
        openCreateWork(main).findViewById(R.id.g1_media_photo).performClick();
        galleryAnswers(main, picture(0xFFFF0000));
        ShadowActivity.IntentForResult request = nextRequest(main, i -> i.getComponent() != null
                && SmartCropImageActivity.class.getName().equals(i.getComponent().getClassName()));
        SmartCropImageActivity crop = AppDriver.start(SmartCropImageActivity.class, request.intent);
        // 确定 before any part is dragged out: told to drag one, nothing handed back.
        AppDriver.click(crop, R.id.crop_ok);
        // Pressing OK with no area dragged is refused with this toast, and no result is returned.
        assertEquals("请在图上拖出要裁剪的部分", ShadowToast.getTextOfLatestToast());
        assertTrue(!crop.isFinishing());
        View image = crop.findViewById(R.id.crop_image);
        long t = android.os.SystemClock.uptimeMillis();
        // Dragging from the view's top-left corner to the middle of its bottom edge selects the
        // left half.
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE,
                image.getWidth() / 2f, image.getHeight(), 0));
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP,
                image.getWidth() / 2f, image.getHeight(), 0));
        AppDriver.click(crop, R.id.crop_ok);
        assertTrue(crop.isFinishing());
        String path = shadowOf(crop).getResultIntent().getStringExtra(SmartCropImageActivity.EXTRA_CROP_IMAGE);
        // The source is the file the crop screen was given, read from its request's EXTRA_IMAGE.
        Bitmap source = android.graphics.BitmapFactory.decodeFile(request.intent.getStringExtra(SmartCropImageActivity.EXTRA_IMAGE));
        Bitmap cropped = android.graphics.BitmapFactory.decodeFile(path);
        // The cropped width is half the source width, by integer division: for this test's 16 px
        // picture that is 8 px. The height is the full height.
        assertEquals(source.getWidth() / 2, cropped.getWidth());
        assertEquals(source.getHeight(), cropped.getHeight());
        shadowOf(main).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        AppDriver.idle();
        CreateAgcActivity editor = editorOpenedBy(main);
        assertEquals("1", text(editor, R.id.tv_page_total));
    }

    @Test
    @Config(shadows = GivenSound.class)
    public void teacherRecordsAVideoWithTheCameraAndItIsUploaded() {
        main = AppDriver.login("lilaoshi", "abc456");
        // CAMERA is granted, and GivenSound makes the recorder's output file non-empty.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        openCreateWork(main).findViewById(R.id.g1_media_capture_video).performClick();
        ShadowActivity.IntentForResult request = nextRequest(main, i -> i.getComponent() != null
                && CameraActivity.class.getName().equals(i.getComponent().getClassName()));
        CameraActivity camera = AppDriver.start(CameraActivity.class, request.intent);
        // Stopped after a second: too short, thrown away, the camera stays.
        AppDriver.click(camera, R.id.camera_record);
        // After 1 s of looper time, stopping is refused with this toast, and the camera stays open
        // to record again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppDriver.click(camera, R.id.camera_record);
        assertEquals("录制时间太短，至少3秒", ShadowToast.getTextOfLatestToast());
        assertTrue(!camera.isFinishing());
        AppDriver.click(camera, R.id.camera_record);
        // After 5.5 s the timer shows whole seconds, 00:05. Stopping then finishes the camera with
        // EXTRA_PATH.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("00:05", text(camera, R.id.camera_time));
        AppDriver.click(camera, R.id.camera_record);
        assertTrue(camera.isFinishing());
        String path = shadowOf(camera).getResultIntent().getStringExtra(CameraActivity.EXTRA_PATH);
        shadowOf(main).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The video is uploaded under its own file name before the editor opens.
        AppDriver.waitUntil("the upload", () -> driver.server.store.list("uploads").size() == 1);
        assertEquals(new File(path).getName(), driver.server.store.list("uploads").get(0).getAsJsonObject().get("name").getAsString());
        CreateAgcActivity editor = editorOpenedBy(main);
        assertEquals("1", text(editor, R.id.tv_page_total));
    }

    @Test
    public void aWorkWhoseOnlyPageIsDeletedIsNotSaved() throws Exception {
        main = AppDriver.login("wanglaoshi", "abc123");
        Dialog media = openCreateWork(main);
        // A phone without a camera is told so.
        media.findViewById(R.id.g1_media_capture_photo).performClick();
        // Without FEATURE_CAMERA_ANY, the capture entry only shows the unsupported toast. The
        // feature is then switched on and the dialog reopened.
        assertEquals(main.getString(R.string.message_tst_your_device_not_support_this_function), ShadowToast.getTextOfLatestToast());
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        openCreateWork(main).findViewById(R.id.g1_media_capture_photo).performClick();
        // The camera gives its small picture; it is cropped as a gallery one is.
        ShadowActivity.IntentForResult camera = nextRequest(main, i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        AppDriver.idle();
        cropAnswers(main, picture(0xFF880000));
        CreateAgcActivity editor = editorOpenedBy(main);
        assertEquals("1", text(editor, R.id.tv_page_total));
        // btn_delete removes the current page after the confirm, leaving 0 pages.
        AppDriver.click(editor, R.id.btn_delete);
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals("0", text(editor, R.id.tv_page_total));
        saveAs(editor, "空作品");
        // Even after naming, an empty work is refused with this toast; nothing is stored and the
        // editor stays open.
        assertEquals("请先添加图片", ShadowToast.getTextOfLatestToast());
        assertEquals(0, driver.server.store.list("agcs").size());
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void teacherEditsHerSavedWorkButNotAnotherTeachers() throws Exception {
        // The class's driver is stopped and replaced with one on a different seed; tearDown then
        // stops the replacement.
        driver.stop();
        driver = new AppDriver(AppDriver.seed("works_edit.json"));
        main = AppDriver.login("wanglaoshi", "abc123");
        // As the courseware list opens it: the saved work fetched by id, then edited.
        CreateAgcActivity.startEdit(main, new CreateAgcActivity.AgcParam("w1", null, eContentType.Agc), null, null);
        CreateAgcActivity editor = editorOpenedBy(main);
        AppDriver.waitUntil("the work", () -> editor.findViewById(R.id.tv_page_total) != null);
        assertEquals("2", text(editor, R.id.tv_page_total));
        AppDriver.click(editor, R.id.btn_delete);
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        AppDriver.clickText(editor.getWindow().getDecorView(), "保存");
        Dialog name = ShadowDialog.getLatestDialog();
        // The name dialog is prefilled with the stored title, and confirming keeps it.
        assertTrue(AppDriver.findText(name.getWindow().getDecorView(), "秋天的树叶") != null);
        AppDriver.clickText(name.getWindow().getDecorView(), "确定");
        AppDriver.waitUntil("the save", editor::isFinishing);
        JsonObject work = driver.server.store.find("agcs", "w1");
        // The saved work now has version 2 and one page. There are no uploads, because the
        // remaining page was already on the server.
        assertEquals(2, work.get("version").getAsInt());
        assertEquals(1, work.getAsJsonArray("pages").size());
        assertEquals(0, driver.server.store.list("uploads").size());

        // Another teacher's work opens, but the server keeps it as it was.
        CreateAgcActivity.startEdit(main, new CreateAgcActivity.AgcParam("w2", null, eContentType.Agc), null, null);
        // w2 belongs to another account. It still opens, but the server refuses the save.
        CreateAgcActivity other = editorOpenedBy(main);
        AppDriver.waitUntil("the work", () -> other.findViewById(R.id.tv_page_total) != null);
        AppDriver.clickText(other.getWindow().getDecorView(), "保存");
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The refusal shows as this toast, w2 keeps version 1, and the editor stays open.
        AppDriver.waitUntil("the refusal", () -> "保存失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, driver.server.store.find("agcs", "w2").get("version").getAsInt());
        assertTrue(!other.isFinishing());
    }

    /** The phone's music library (MediaStore) with the songs a test puts on it. */
    public static class DeviceSongs extends ContentProvider {
        /**
         * Static, so it is shared across tests and provider instances; tests fill it before
         * registering the provider.
         */
        static final List<Object[]> songs = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor uses the projection the app asked for, and each row needs exactly that
            // many values, or addRow throws. Selection, args and sort order are ignored, so every
            // song is returned.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] song : songs) {
                cursor.addRow(song);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void teacherMakesAWorkOfASongOnThePhone() throws Exception {
        File song = File.createTempFile("star", ".mp3");
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        DeviceSongs.songs.clear();
        DeviceSongs.songs.add(new Object[]{"小星星", song.getPath(), 95600});
        // This song's file doesn't exist, so the picker leaves it out.
        DeviceSongs.songs.add(new Object[]{"已删掉的歌", "/sdcard/none.mp3", 1000});
        Robolectric.buildContentProvider(DeviceSongs.class).create("media");
        // Both the metadata retriever and the media player report 95600 ms for the real file,
        // which shows as 01:36.
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "95600");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(95600, 0));

        main = AppDriver.login("wanglaoshi", "abc123");
        CreateAgcActivity editor = createFrom(R.id.g1_media_local_audio);
        // The song picker opens after the editor, so the test waits until the latest dialog is a
        // SongPickerDialog.
        AppDriver.waitUntil("the songs", () -> ShadowDialog.getLatestDialog() instanceof SongPickerDialog);
        Dialog songs = ShadowDialog.getLatestDialog();
        // The song list is found by firstList's depth-first search of the dialog's views.
        ListView list = firstList(songs.getWindow().getDecorView());
        // Only the song whose file is there is offered, with its length.
        assertEquals(1, list.getAdapter().getCount());
        // The entry is the song's title, two spaces, then its length as mm:ss.
        assertEquals("小星星  01:36", list.getAdapter().getItem(0));
        // Selects position 0 with no row view, which picks the song for the editor.
        list.performItemClick(null, 0, 0);
        AppDriver.idle();
        assertEquals("01:36", text(editor, R.id.tv_time));

        // A work of one song is renamed and saved by the editor itself; it stays open.
        saveAs(editor, "小星星");
        // The editor stays open after this save, so the test waits on the store and the toast
        // rather than on isFinishing.
        AppDriver.waitUntil("the save", () -> driver.server.store.list("agcs").size() == 1);
        AppDriver.waitUntil("the saved message", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject work = driver.server.store.list("agcs").get(0).getAsJsonObject();
        JsonObject audio = work.getAsJsonObject("agcAudio");
        assertTrue(audio.get("audioUrl").getAsString().startsWith(driver.serverUrl));
        // A single page ends with the song, so there is one breakpoint, 96.
        assertEquals("96", audio.get("breakpoint").getAsString());
        assertEquals("小星星", work.get("title").getAsString());
    }

    /**
     * Searches depth-first, in pre-order, and returns the first ListView it finds, or null if the
     * tree has none.
     */
    private static ListView firstList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
