package com.quanevan.tyty.inst.select;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppDriver;

/** From the main screen, the user's textbooks searched, and an exam book's papers picked for a live class. */
@RunWith(RobolectricTestRunner.class)
public class SelectCategoryTest {
    private AppDriver driver;
    private com.quanevan.tyty.inst.activity.main.MainActivity main;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("select_lessons.json"));
        main = AppDriver.login("wanglaoshi", "abc123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The user's textbooks from the main screen, narrowed by a name searched for, all shown again once the search is cleared. */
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

    /** A book picked for a live class from the main screen; an exam book lists its papers one tab per teaching material. */
    @Test
    public void examPapersByTeachingMaterial() {
        android.app.Activity books = AppDriver.openEntry(main, com.quanevan.tyty.inst.R.string.main_live_book_lessons);
        AppDriver.waitUntil("the books", () -> AppDriver.findText(books.getWindow().getDecorView(), "新概念英语") != null);
        SelectCourseTest.clickRow(books.getWindow().getDecorView(), "新概念英语");
        AppDriver.waitUntil("the paper screen", () -> org.robolectric.Shadows.shadowOf(books).peekNextStartedActivity() != null);
        com.quanevan.tyty.inst.ui.select.media.SelectLessonsActivity screen = AppDriver.next(books);
        android.view.View decor = screen.getWindow().getDecorView();
        AppDriver.waitUntil("the papers", () -> AppDriver.findText(decor, "期中测验") != null);
        assertNull(AppDriver.findText(decor, "期末测验"));
        AppDriver.clickText(decor, "第二套");
        AppDriver.waitUntil("the other papers", () -> AppDriver.findText(decor, "期末测验") != null);
    }
}
