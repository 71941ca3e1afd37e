package com.quanevan.tyty.inst.teach;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import testsupport.AppDriver;

/** The steps the teaching tests share: login to the main screen, its entries, list dialogs. */
final class TeachSupport {
    private TeachSupport() {
    }

    static MainActivity login(String user) {
        return AppDriver.login(user, "abc123");
    }

    /** Taps the main screen's entry. */
    static void entry(MainActivity main, int title) {
        AppDriver.clickText(main.findViewById(R.id.main_entries), main.getString(title));
    }

    /** Waits for the list dialog the entry shows and taps its row with the text. */
    static void pick(String text) {
        AppDriver.waitUntil("the list", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter() != null);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.contentEquals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(list).performItemClick(i);
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
