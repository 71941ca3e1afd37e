/*
 * Checks the list dialogs behind several main-screen entries, and the paging of long lists,
 * against the seeded server. listOf taps an entry, waits for a new AlertDialog, reads every
 * adapter item as a string, and dismisses the dialog so the next call waits for a fresh one.
 * scrolledToEnd lays a ListView out at its last row, which is how a list reaches its end and asks
 * for its next page. It runs inside waitUntil, so each poll can add one more page until the
 * expected count is reached.
 */
package com.quanevan.tyty.inst.select;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListAdapter;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppDriver;

/** The app's lists of books, papers, shows and points, paged by the list loaders, from the main screen. */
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

    /** The rows of the list dialog the main screen's entry shows. */
    private List<String> listOf(int entry) {
        // The dialog showing before the tap is kept so the wait can tell the new list from it.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        AppDriver.clickText(main.findViewById(R.id.main_entries), main.getString(entry));
        AppDriver.waitUntil("the list", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter rows = dialog.getListView().getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            shown.add(String.valueOf(rows.getItem(i)));
        }
        // Dismissing the dialog keeps it from being taken for the next entry's list.
        dialog.dismiss();
        return shown;
    }

    @Test
    public void listsBooksPapersShowsAndPoints() {
        assertEquals(List.of("我的课件"), listOf(R.string.main_my_papers));
        assertEquals(List.of("英语配音秀"), listOf(R.string.main_shows));
        assertEquals(List.of("小明 3", "小红 5"), listOf(R.string.main_points));
        // Summed over the teachers: 小明 3 + 4 comes first.
        assertEquals(List.of("小明 7", "小红 5"), listOf(R.string.main_point_sums));
    }

    /** Lays the list out scrolled to its last row, as a finger scrolling to the end would. */
    static boolean scrolledToEnd(android.widget.ListView list, int count) {
        // Selecting the last row does nothing until the list is measured and laid out, so a fixed
        // 1080 by 1000 pass follows it.
        list.setSelection(list.getCount() - 1);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1000);
        // True only when the count is exactly the expected number; any other count makes the
        // caller's wait poll again.
        return list.getCount() == count;
    }

    /** Long lists load page after page as they are scrolled to the end; an empty one says so. */
    @Test
    public void longListsLoadTheirNextPageAtTheEnd() {
        // Shows 2 to 105 are added, 104 in all, so with the one seeded show there are 105.
        for (int i = 2; i <= 105; i++) {
            com.google.gson.JsonObject show = new com.google.gson.JsonObject();
            show.addProperty("title", "配音秀" + i);
            show.addProperty("contentType", "EduShow");
            driver.server.store.add("shows", show);
        }
        // Books b4 to b203 are added, 200 in all, which leaves three of the expected 203 from the
        // seed.
        for (int i = 4; i <= 203; i++) {
            com.google.gson.JsonObject book = new com.google.gson.JsonObject();
            book.addProperty("mediaId", "b" + i);
            book.addProperty("title", "教材" + i);
            book.addProperty("bookType", "book");
            driver.server.store.add("medias", book);
        }
        AppDriver.clickText(main.findViewById(R.id.main_entries), main.getString(R.string.main_shows));
        AppDriver.waitUntil("the shows", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        android.widget.ListView shows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        AppDriver.waitUntil("all 105 shows", () -> scrolledToEnd(shows, 105));
        // Index 104 is the 105th row, the last show added.
        assertEquals("配音秀105", shows.getAdapter().getItem(104));
        ShadowDialog.getLatestDialog().dismiss();

        android.app.Activity books = AppDriver.openEntry(main, R.string.main_my_books);
        android.widget.ListView bookList = books.findViewById(R.id.e4_search_list);
        // The book list lives in an activity and not a dialog, but it pages the same way.
        AppDriver.waitUntil("all 203 books", () -> scrolledToEnd(bookList, 203));
        assertEquals("教材203", bookList.getAdapter().getItem(202));

        // No points: the list says so.
        driver.server.store.list("points").remove(0);
        // The seed holds two points, the 小明 and 小红 rows above, so two removals leave none.
        driver.server.store.list("points").remove(0);
        AppDriver.clickText(main.findViewById(R.id.main_entries), main.getString(R.string.main_points));
        AppDriver.waitUntil("the points", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // With no rows, the dialog shows description_no_data as its message instead of a list.
        assertEquals(main.getString(R.string.description_no_data),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
