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

/** J42: the app's lists of books, papers, shows and points, paged by the list loaders, from the main screen. */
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
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        AppDriver.clickText(main.findViewById(R.id.main_entries), main.getString(entry));
        AppDriver.waitUntil("the list", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter rows = dialog.getListView().getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            shown.add(String.valueOf(rows.getItem(i)));
        }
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
}
