package com.quanevan.tyty.inst.select;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.quanevan.service.social.model.LSCategory;
import com.quanevan.service.social.model.SShare;
import com.quanevan.tyty.inst.ui.select.media.CategorySharePresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import callback.FinishCallback;
import stubserver.AppServer;
import testsupport.AppDriver;

/** J43: the exam categories of the shares picker, loaded (and retried) from the server; shares toggled by id. */
@RunWith(RobolectricTestRunner.class)
public class SelectCategoryTest {
    private AppDriver driver;
    private AppServer restarted;
    private com.quanevan.tyty.inst.activity.main.MainActivity main;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("select_lessons.json"));
        main = AppDriver.login("wanglaoshi", "abc123");
    }

    @After
    public void tearDown() {
        if (restarted != null) {
            restarted.stop();
        }
    }

    @Test
    public void loadsCategoriesAgainAfterAFailureAndTogglesShares() throws Exception {
        List<String> shown = new ArrayList<>();
        List<SShare> changed = new ArrayList<>();
        CategorySharePresenter presenter = new CategorySharePresenter(new categoryview.CategoryListView() {
            @Override
            public void showCategory(LSCategory category) {
                shown.add(category.title);
            }

            @Override
            public void reload() {
            }
        }, new selectlistener.ShareSelectListener() {
            @Override
            public void onShareChanged(SShare share, FinishCallback callback) {
                changed.add(share);
            }

            @Override
            public boolean checkPermission() {
                return true;
            }
        });

        // The server is down: nothing shows, and it is asked again 5 s later, when it is back.
        driver.stop();
        org.robolectric.shadows.ShadowToast.reset();
        boolean[] loaded = new boolean[1];
        presenter.loadCategories(ok -> loaded[0] = ok);
        AppDriver.waitUntil("the failure", () -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertFalse(loaded[0]);
        assertNull(presenter.getCategoryTitles());
        restarted = new AppServer(driver.server.store);
        restarted.start(Integer.parseInt(driver.serverUrl.substring(driver.serverUrl.lastIndexOf(':') + 1)));
        AppDriver.waitUntilTicking("the retry", 500, () -> loaded[0]);
        assertArrayEquals(new String[]{"期中试卷", "期末试卷"}, presenter.getCategoryTitles());
        assertEquals(List.of("期中试卷"), shown);
        presenter.selectCategory(1);
        assertEquals("期末试卷", shown.get(1));

        // The same share shown under two categories is one pick.
        SShare inFirst = new SShare();
        inFirst.shareId = "s1";
        SShare inSecond = new SShare();
        inSecond.shareId = "s1";
        presenter.toggleShare(inFirst);
        assertTrue(presenter.isShareSelected(inSecond));
        presenter.toggleShare(inSecond);
        assertFalse(presenter.isShareSelected(inFirst));
        assertEquals(2, changed.size());
    }

    /** J43: the user's textbooks from the main screen, narrowed by a name searched for, all shown again once the search is cleared. */
    @Test
    public void searchesMyBooksByName() {
        android.app.Activity books = AppDriver.openEntry(main, com.quanevan.tyty.inst.R.string.main_my_books);
        android.view.View decor = books.getWindow().getDecorView();
        AppDriver.waitUntil("the books", () -> AppDriver.findText(decor, "自编教材") != null);
        AppDriver.clickText(decor, main.getString(com.quanevan.tyty.inst.R.string.button_s_suo));
        AppDriver.typeInto(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "英语");
        AppDriver.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertNull(AppDriver.findText(decor, "自编教材"));
        assertTrue(AppDriver.findText(decor, "剑桥英语") != null && AppDriver.findText(decor, "新概念英语") != null);
        AppDriver.clickText(decor, main.getString(com.quanevan.tyty.inst.R.string.button_q_xiao));
        assertTrue(AppDriver.findText(decor, "自编教材") != null);
    }

    /** Exam papers for a live class: one tab per teaching material, each listing its own papers. */
    @Test
    public void examPapersByTeachingMaterial() {
        com.quanevan.service.social.model.TeachingMaterialInfo first = new com.quanevan.service.social.model.TeachingMaterialInfo();
        first.id = "t1";
        first.name = "第一套";
        com.quanevan.service.social.model.TeachingMaterialInfo second = new com.quanevan.service.social.model.TeachingMaterialInfo();
        second.id = "t2";
        second.name = "第二套";
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                com.quanevan.tyty.inst.ui.select.media.SelectLessonsActivity.class);
        intent.putExtra("mediaId", "m1");
        intent.putExtra("kActivityLisstenerCreator", com.quanevan.tyty.inst.ui.select.media.SelectBookToOnlineLive.create(false));
        intent.putExtra("kPageDataRequesterCreator", com.quanevan.tyty.inst.ui.select.media.SelectLessonPageDataRequesterForExam.of(
                "m1", java.util.Arrays.asList(first, second), "期中"));
        com.quanevan.tyty.inst.ui.select.media.SelectLessonsActivity screen =
                AppDriver.start(com.quanevan.tyty.inst.ui.select.media.SelectLessonsActivity.class, intent);
        android.view.View decor = screen.getWindow().getDecorView();
        AppDriver.waitUntil("the papers", () -> AppDriver.findText(decor, "期中测验") != null);
        assertNull(AppDriver.findText(decor, "期末测验"));
        AppDriver.clickText(decor, "第二套");
        AppDriver.waitUntil("the other papers", () -> AppDriver.findText(decor, "期末测验") != null);
    }
}
