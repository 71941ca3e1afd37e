package com.quanevan.tyty.inst.course;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.UserLoginV2Activity;
import com.quanevan.tyty.inst.activity.main.MainActivity;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppDriver;

/** The courses tests' common steps: the server with a seed, login, and the main screen's entries. */
abstract class CourseTestBase {
    AppDriver driver;
    MainActivity main;

    void open(String seed, String user, String password) throws Exception {
        driver = new AppDriver(AppDriver.seed(seed));
        UserLoginV2Activity login = AppDriver.openLoginFromLauncher();
        AppDriver.type(login, R.id.input_username_edittext, user);
        AppDriver.type(login, R.id.input_password_edittext, password);
        if (!((CompoundButton) login.findViewById(R.id.login_checkbox)).isChecked()) {
            AppDriver.click(login, R.id.login_checkbox_layout);
        }
        AppDriver.click(login, R.id.login_btn);
        main = AppDriver.start(MainActivity.class, AppDriver.waitForScreen(login));
    }

    @After
    public void tearDown() {
        if (driver != null) {
            driver.stop();
        }
    }

    /** Taps the main screen's entry with this title. */
    void entry(int title) {
        LinearLayout entries = main.findViewById(R.id.main_entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button b = (Button) entries.getChildAt(i);
            if (main.getString(title).contentEquals(b.getText())) {
                b.performClick();
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no entry " + main.getString(title));
    }

    /** The dialog shown last, once it shows. */
    static android.app.Dialog dialog() {
        AppDriver.waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the item of the list dialog shown last. */
    static void pick(int index) {
        AppDriver.waitUntil("a list dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(index);
        AppDriver.idle();
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static View root(android.app.Dialog d) {
        return d.getWindow().getDecorView();
    }

    static void waitToast(String text) {
        AppDriver.waitUntil("toast " + text, () -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
}
