/*
 * Shared steps for the class tests: log in through the test driver, open a main-screen entry, wait
 * for a class to appear in its list and pick it. Picking a row climbs from the view that shows a
 * text up to the AdapterView around it and clicks through that list, so the screen's own item
 * listener runs. inputDialog searches Robolectric's record of shown dialogs for the newest one
 * that is still open and holds a text field.
 */
package com.quanevan.tyty.inst.classes;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.group.ClassPagesActivity;

import testsupport.AppDriver;

/** The user's way in: launcher, login, the main screen's entry. */
final class Classes {
    private Classes() {
    }

    static MainActivity login(String user, String password) {
        return AppDriver.login(user, password);
    }

    static void tap(MainActivity main, int entry) {
        // The entry is found by its shown label, read from the string resource, inside the main
        // screen's entry container.
        AppDriver.clickText(main.findViewById(R.id.main_entries), main.getString(entry));
    }

    /** The window of the dialog shown last that asks for text. */
    static android.view.View inputDialog() {
        // Robolectric keeps every dialog shown so far in order, so walking from the end returns
        // the newest dialog that is still showing and has a text field, and skips dismissed
        // dialogs and those without input.
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.app.Dialog d = shown.get(i);
            if (d.isShowing() && hasInput(d.getWindow().getDecorView())) {
                return d.getWindow().getDecorView();
            }
        }
        throw new AssertionError("no dialog asks for text");
    }

    /**
     * Depth-first search that stops at the first EditText, so a dialog counts however deep its
     * text field sits.
     */
    private static boolean hasInput(android.view.View v) {
        if (v instanceof android.widget.EditText) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (hasInput(((android.view.ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the list row that shows this text. */
    static void pick(android.app.Activity screen, String text) {
        android.view.View row = AppDriver.findText(screen.getWindow().getDecorView(), text);
        android.view.View list = row;
        // The text must sit inside an AdapterView; otherwise the climb runs off the top of the
        // view tree.
        while (!(list instanceof android.widget.AdapterView)) {
            list = (android.view.View) list.getParent();
        }
        android.widget.AdapterView<?> adapterView = (android.widget.AdapterView<?>) list;
        // getPositionForView maps the row back to its adapter position, and the id passed is 0;
        // idle then lets the work that the click posted run.
        adapterView.performItemClick(row, adapterView.getPositionForView(row), 0);
        AppDriver.idle();
    }

    /** Logs in as the principal, opens the entry, and picks the class. */
    static ClassPagesActivity openClass(AppDriver driver, int entry, String className) {
        return openClass(driver, "zhouxiaozhang", "boss888", entry, className);
    }

    static ClassPagesActivity openClass(AppDriver driver, String user, String password, int entry, String className) {
        MainActivity main = login(user, password);
        ClassPagesActivity screen = AppDriver.openEntry(main, entry);
        // The class list loads asynchronously, so the pick waits until the class name is in the
        // view tree, because the row could not be found any earlier.
        AppDriver.waitUntil("the classes", () -> AppDriver.findText(screen.getWindow().getDecorView(), className) != null);
        pick(screen, className);
        // Returns the list screen itself, not what the pick opens; callers that need the next
        // activity get it from the driver.
        return screen;
    }
}
