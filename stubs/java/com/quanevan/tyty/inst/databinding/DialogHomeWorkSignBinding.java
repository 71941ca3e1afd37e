// Stand-in for the view-binding class that the Android build generates from its layout.
package com.quanevan.tyty.inst.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quanevan.tyty.inst.R;

/**
 * 视图绑定：layout/dialog_home_work_sign（选择作品形式的侧边对话框）。
 */
public final class DialogHomeWorkSignBinding {

    private final LinearLayout rootView;

    /** 作品形式列表 */
    public final RecyclerView recyclerView;

    private DialogHomeWorkSignBinding(LinearLayout rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogHomeWorkSignBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogHomeWorkSignBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_home_work_sign, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogHomeWorkSignBinding bind(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        if (recyclerView == null) {
            // Generated bindings give the full resource name here, not the bare ID.
            throw new NullPointerException("Missing required view with ID: recycler_view");
        }
        // The list is vertical (app:layoutManager, which this build's resources cannot declare).
        recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(rootView.getContext()));
        // Unlike generated bindings, bind also installs a new LinearLayoutManager, replacing any
        // existing one.
        return new DialogHomeWorkSignBinding((LinearLayout) rootView, recyclerView);
    }
}
