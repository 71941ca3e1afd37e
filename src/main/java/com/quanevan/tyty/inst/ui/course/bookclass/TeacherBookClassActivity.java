/*
 * Hosts the teacher's book-class page. It sets the header title, attaches a
 * TeacherBookClassFragment to the content container, and forwards back presses and release to it.
 */
package com.quanevan.tyty.inst.ui.course.bookclass;

import android.content.Context;
import android.os.Bundle;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import app.ui.header.HeaderTitleBar;
import resources.ResourceUtil;

/**
 * 老师的约课日历：放一个 TeacherBookClassFragment。
 */
public class TeacherBookClassActivity extends ViewBaseActivity {
    private TeacherBookClassFragment fragment;

    public static void start(Context context) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, TeacherBookClassActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderBar(new HeaderTitleBar(ResourceUtil.getString(R.string.g1_book_class_title)));
        fragment = new TeacherBookClassFragment(this);
        fragment.attachTo(getContentContainer());
    }

    @Override
    public void onBackPressed() {
        // The page gets the back press first, and the activity closes only when the page returns
        // false.
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onRelease() {
        // Releases the page together with the activity; fragment is null if onCreate never got
        // that far.
        if (fragment != null) {
            fragment.release();
        }
    }
}
