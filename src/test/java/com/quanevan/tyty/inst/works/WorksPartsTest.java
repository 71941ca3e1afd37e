package com.quanevan.tyty.inst.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanevan.service.social.model.SAgcAudio;
import com.quanevan.service.social.model.SAgcContent;
import com.quanevan.service.social.model.SAgcVideo;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.PhotoShowHost;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.homework.custom.ContentPagerAdapter;
import com.quanevan.tyty.inst.ui.homework.custom.CreateAgcActivity;
import com.quanevan.tyty.inst.ui.homework.custom.CreateFromFileDialog;
import com.quanevan.tyty.inst.ui.homework.custom.EvaluateMediaDialog;
import com.quanevan.tyty.inst.ui.homework.custom.SelectMediaDialog;
import com.zhy.autolayout.AutoLinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import photoshow.PhotoShowRecordControls;
import photoshow.WeakPhotoShowHost;
import testsupport.AppDriver;

/**
 * J34 content pager, J35 create-from-file and evaluate-media dialogs, J36 photo-show record
 * controls.
 */
@RunWith(RobolectricTestRunner.class)
public class WorksPartsTest {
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
        media.findViewById(R.id.g1_media_palette).performClick();
        AppDriver.idle();
        assertFalse(media.isShowing());
        WorksEditorTest.drawingAnswers(main, WorksEditorTest.picture(0xFF123456));
        CreateAgcActivity editor = WorksEditorTest.editorOpenedBy(main);
        for (org.robolectric.shadows.ShadowActivity.IntentForResult other; (other = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            assertFalse(other.intent.getComponent() != null
                    && CreateAgcActivity.class.getName().equals(other.intent.getComponent().getClassName()));
        }
        assertEquals("1", WorksEditorTest.text(editor, R.id.tv_page_total));

        AppDriver.clickText(editor.getWindow().getDecorView(), "保存");
        Dialog name = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AppDriver.typeInto(name.getWindow().getDecorView(), "小鸟");
        AppDriver.clickText(name.getWindow().getDecorView(), "确定");
        AppDriver.waitUntil("the save", editor::isFinishing);
        JsonArray items = driver.server.store.list("agcs").get(0).getAsJsonObject().getAsJsonArray("pages")
                .get(0).getAsJsonObject().getAsJsonArray("items");
        JsonObject mix = items.get(2).getAsJsonObject();
        assertEquals("PagePhotoMix", mix.get("fileType").getAsString());
        assertTrue(mix.get("contentUrl").getAsString().startsWith(driver.serverUrl));

        // The board's result reaches the caller's callback once (the menus pass callbacks that do nothing).
        List<Boolean> finished = new ArrayList<>();
        java.lang.reflect.Method board = CreateFromFileDialog.class.getDeclaredMethod("startDrawingBoard", CreateFromFileDialog.class,
                com.quanevan.common.UI.activity.BaseActivity.class, CreateAgcActivity.CreateNewAgcParmeter.class, callback.FinishCallback.class);
        board.setAccessible(true);
        board.invoke(null, new CreateFromFileDialog(), main, new CreateAgcActivity.CreateNewAgcParmeter(false, null, "", false, null),
                (callback.FinishCallback) finished::add);
        WorksEditorTest.drawingAnswers(main, WorksEditorTest.picture(0xFF654321));
        assertEquals(List.of(true), finished);
    }

    @Test
    public void mediaTypeMenuGroupsTheFormsAndOpensTheEditor() {
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        CreateAgcActivity.CreateNewAgcParmeter parameter = new CreateAgcActivity.CreateNewAgcParmeter(false, null, "课件", false, null);
        new CreateFromFileDialog().showMediaTypeMenu(main, parameter, "钢琴课");
        Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View root = menu.getWindow().getDecorView();
        for (String shown : new String[]{"钢琴课", "视频模式", "音频模式", "画板模式"}) {
            assertTrue(shown, AppDriver.findText(root, shown) != null);
        }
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
        AppContext.settings.myMaterialLibrary = null;
    }

    /** J23: the forms a work can be handed in as, in the side panel from the main screen. */
    @Test
    public void signPanelListsTheFourFormsOfAWork() {
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        AppDriver.clickText(main.findViewById(R.id.main_entries), main.getString(R.string.main_sign_types));
        AppDriver.idle();
        androidx.fragment.app.DialogFragment panel = (androidx.fragment.app.DialogFragment)
                main.getSupportFragmentManager().getFragments().get(0);
        android.view.View root = panel.getDialog().getWindow().getDecorView();
        for (String form : new String[]{"录音", "录视频", "拍照画板", "输入文字完成写作"}) {
            assertNotNull(form, AppDriver.findText(root, form));
        }
    }

    /** J32: the text-mode page from the main screen, its writing view above the done button. */
    @Test
    public void textModePageOpensWithItsWritingView() {
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        com.quanevan.tyty.inst.ui.homework.custom.textmode.HomeWorkTextModeActivity page =
                AppDriver.openEntry(main, R.string.main_text_mode);
        assertNotNull(page.findViewById(R.id.home_work_text_mode_view));
        AppDriver.click(page, R.id.bt);
        assertFalse(page.isFinishing());
    }

    @Test
    public void evaluateDialogShowsOnlyImageVideoAndFraming() {
        ExtrasActivity screen = Robolectric.buildActivity(ExtrasActivity.class).setup().get();
        List<Integer> picked = new ArrayList<>();
        EvaluateMediaDialog dialog = new EvaluateMediaDialog(screen, SelectMediaDialog.defaultOptions());
        dialog.setHideVideoModeContainer(true);
        dialog.setOnItemSelectedListener(picked::add);
        dialog.show();
        AppDriver.idle();
        assertEquals(View.GONE, dialog.findViewById(R.id.select_media_audio_container).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.select_media_write_container).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.select_media_video_mode_container).getVisibility());
        dialog.findViewById(R.id.select_media_image_container).performClick();
        dialog.findViewById(R.id.select_media_framing_btn).performClick();
        AppDriver.idle();
        assertEquals(List.of(1, 12), picked);

        // Without picture frames there is no framing button.
        AppContext.settings.pictureFrameEnabled = false;
        EvaluateMediaDialog plain = new EvaluateMediaDialog(screen, SelectMediaDialog.defaultOptions());
        plain.show();
        AppDriver.idle();
        assertEquals(View.GONE, plain.findViewById(R.id.select_media_framing_btn).getVisibility());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.select_media_video_mode_container).getVisibility());
        AppContext.settings.pictureFrameEnabled = true;
    }

    @Test
    public void contentPagerCountsWhatItShows() {
        ExtrasActivity screen = Robolectric.buildActivity(ExtrasActivity.class).setup().get();
        ViewPager pager = new ViewPager(screen);
        AutoLinearLayout controls = new AutoLinearLayout(screen);
        screen.setContentView(controls);
        controls.addView(pager);
        int[] seen = new int[2];

        // A video work whose page list came back empty shows the video: one page.
        SAgcContent video = new SAgcContent();
        video.pages = new ArrayList<>();
        video.agcVideo = new SAgcVideo();
        video.agcVideo.videoUrl = "http://example.invalid/v.mp4";
        ContentPagerAdapter adapter = new ContentPagerAdapter(screen, controls, pager, false);
        adapter.setContent(video, null);
        adapter.setPageListener((position, count) -> {
            seen[0] = position;
            seen[1] = count;
        }, true);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(1, seen[1]);

        // A whole-work audio in three parts.
        SAgcContent audio = new SAgcContent();
        audio.pages = new ArrayList<>();
        audio.agcAudio = new SAgcAudio();
        audio.agcAudio.audioUrl = "http://example.invalid/a.m4a";
        audio.agcAudio.breakpoint = "3,7,12";
        ContentPagerAdapter audioAdapter = new ContentPagerAdapter(screen, controls, pager, false);
        audioAdapter.setContent(audio, null);
        audioAdapter.setPageListener((position, count) -> seen[1] = count, true);
        assertEquals(3, seen[1]);

        // Two pictures: two pages.
        List<String> photos = List.of("/sdcard/a.jpg", "/sdcard/b.jpg");
        ContentPagerAdapter photoAdapter = new ContentPagerAdapter(screen, controls, pager, false);
        photoAdapter.setContent(new SAgcContent().createPhotoAgc(photos), null);
        photoAdapter.setPageListener((position, count) -> seen[1] = count, true);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, seen[1]);
    }

    @Test
    public void photoShowRecordControlsFollowTheAnswerState() {
        ExtrasActivity screen = Robolectric.buildActivity(ExtrasActivity.class).setup().get();
        View root = LayoutInflater.from(screen).inflate(R.layout.photoshow_record_group, null);
        boolean[] ox = {true};
        PhotoShowHost host = (PhotoShowHost) Proxy.newProxyInstance(PhotoShowHost.class.getClassLoader(),
                new Class<?>[]{PhotoShowHost.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isOxBook":
                        case "isOxStyle":
                            return ox[0];
                        case "getLessonId":
                            return "l1";
                        default:
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        WeakPhotoShowHost weak = new WeakPhotoShowHost(host);
        assertTrue(weak.isOxBook());
        assertEquals("l1", weak.getLessonId());

        PhotoShowRecordControls controls = new PhotoShowRecordControls(root, weak);
        assertFalse(controls.isRecordGroupShown());
        assertEquals(View.GONE, controls.playRecordLayout.getVisibility());

        // Answering: record and play show; a question hides them again.
        controls.updateLayout(false, "l1");
        assertTrue(controls.isRecordGroupShown());
        assertEquals(View.VISIBLE, controls.recordLayout.getVisibility());
        assertEquals(View.VISIBLE, controls.playRecordLayout.getVisibility());
        controls.setPlayRecordVisible(false);
        assertEquals(View.GONE, controls.playRecordIcon.getVisibility());
        controls.updateLayout(true, "l1");
        assertFalse(controls.isRecordGroupShown());
        assertEquals(View.GONE, controls.recordLayout.getVisibility());
        assertEquals(View.GONE, controls.translateLayout.getVisibility());
    }
}
