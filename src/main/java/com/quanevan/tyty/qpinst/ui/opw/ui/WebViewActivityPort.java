/*
 * A portrait CommonH5Activity that adds the page title beside the back button. Callers start it
 * through open or openPage, which put the URL under ".Url" and the title under "title". onCreate
 * adds the title only when that extra is present and the base setup has not already finished the
 * screen.
 */
package com.quanevan.tyty.qpinst.ui.opw.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quanevan.tyty.common.activity.CommonH5Activity;
import com.quanevan.tyty.inst.R;

/**
 * 竖屏网页：CommonH5Activity 的网页，返回键旁边显示页面标题（extra "title"）。
 */
public class WebViewActivityPort extends CommonH5Activity {
    public static void open(Activity activity, String url, String title) {
        // Here the earlier pages are always kept, so this opens a new page on top of them.
        openPage(activity, url, title, true);
    }

    /**
     * keepPrevious false closes the web pages opened before this one (and what was opened above
     * them), so only the new page is left.
     */
    public static void openPage(Activity activity, String url, String title, boolean keepPrevious) {
        Intent intent = new Intent(activity, WebViewActivityPort.class);
        intent.putExtra(".Url", url);
        intent.putExtra("title", title);
        if (!keepPrevious) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        // With no title the header is left as the base class built it. If the base onCreate
        // already finished the screen, no views are touched.
        if (title == null || isFinishing()) {
            return;
        }
        setTitle(title);
        // The title goes into the back button's parent, so that button's container must be a
        // ViewGroup.
        ViewGroup headerBar = (ViewGroup) findView(R.id.webview_back_btn).getParent();
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setSingleLine(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(ContextCompat.getColor(this, R.color.ls_color_black));
        // A width of 0 with weight 1 makes the title take the space left beside the back button,
        // and the single-line setting stops it from wrapping.
        headerBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }
}
