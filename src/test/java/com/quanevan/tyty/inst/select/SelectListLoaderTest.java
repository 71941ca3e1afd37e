package com.quanevan.tyty.inst.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.quanevan.service.media.model.SMedia;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.inst.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.listloader.MediaListLoader;
import app.listloader.PaperListLoader;
import testsupport.AppDriver;

/** J42: the paged list sources, signed in, against the server's lists. */
@RunWith(RobolectricTestRunner.class)
public class SelectListLoaderTest {
    private AppDriver driver;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("select_lessons.json"));
        main = AppDriver.login("wanglaoshi", "abc123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The titles of the page from start, count long; null when the load failed. */
    private static <T> List<String> page(UserSelectable<T> source, int start, int count, java.util.function.Function<T, String> title) {
        Object[] result = new Object[2];
        source.load(start, count, (items, e) -> {
            result[0] = items;
            result[1] = e == null ? "" : e;
        });
        AppDriver.waitUntil("the page", () -> result[1] != null);
        if (result[0] == null) {
            return null;
        }
        List<String> titles = new ArrayList<>();
        for (Object item : (List<?>) result[0]) {
            titles.add(title.apply((T) item));
        }
        return titles;
    }

    @Test
    public void pagesBooksAndPapers() {
        UserSelectable<SMedia> books = MediaListLoader.createAll(main, eBookType.book, null);
        assertEquals(List.of("新概念英语", "剑桥英语"), page(books, 0, 2, m -> m.title));
        assertEquals(List.of("自编教材"), page(books, 2, 2, m -> m.title));
        assertEquals(List.of("剑桥英语", "自编教材"), page(MediaListLoader.createAll(main, eBookType.book, () -> "英语"), 0, 20, m -> m.title));
        assertEquals(List.of("剑桥英语"), page(MediaListLoader.createFavorites(main, eBookType.book, null), 0, 20, m -> m.title));
        assertEquals(List.of("自编教材"), page(MediaListLoader.createUgc(main, eBookType.book, null), 0, 20, m -> m.title));

        assertEquals(List.of("我的课件"), page(PaperListLoader.create(main, eBookType.book, null, () -> "u1"), 0, 20, (Paper p) -> p.title));

        assertEquals(List.of("英语配音秀"), page(new app.listloader.ShowListLoader(main, "获取作品秀失败", com.quanevan.service.common.model.eContentType.EduShow), 0, 20, w -> w.title));
        assertEquals(List.of("小明", "小红"), page(new app.listloader.TeacherPointListLoader(main, "获取积分失败", "u1"), 0, 20, p -> p.user.nickname));
        // Summed over the teachers: 小明 3 + 4 comes first.
        assertEquals(List.of("小明:7", "小红:5"), page(new app.listloader.SummariesLoader(main, "获取积分失败"), 0, 20, p -> p.user.nickname + ":" + p.points));

        // The server gone: the page fails, and the user is told.
        driver.stop();
        assertNull(page(books, 0, 2, m -> m.title));
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
