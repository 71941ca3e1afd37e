// Stand-in for the view-binding class that the Android build generates from its layout.
package com.quanevan.tyty.inst.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quanevan.tyty.inst.R;

/**
 * 视图绑定：layout/activity_home_work_text_mode（文字模式课件页）。
 */
public final class ActivityHomeWorkTextModeBinding {

    private final LinearLayout rootView;

    /** 完成按钮 */
    public final Button bt;

    private ActivityHomeWorkTextModeBinding(LinearLayout rootView, Button bt) {
        this.rootView = rootView;
        this.bt = bt;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityHomeWorkTextModeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityHomeWorkTextModeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_home_work_text_mode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityHomeWorkTextModeBinding bind(View rootView) {
        Button bt = rootView.findViewById(R.id.bt);
        if (bt == null) {
            // Generated bindings put the full resource name in this message, not the bare ID that
            // this stub gives.
            throw new NullPointerException("Missing required view with ID: bt");
        }
        return new ActivityHomeWorkTextModeBinding((LinearLayout) rootView, bt);
    }
}
