/*
 * Keeps a stack of subviews in one content container. The score grid is always at index 0, and
 * folders pushed later cover it. Only the top subview is visible: addSubview hides the old top,
 * and closeSubview detaches the top and shows the one below. The header's mode and submit buttons
 * go to the top subview when it is an InnerCoursewareSubview, and to the grid otherwise. The grid
 * gets this activity as its SubviewContainer, so it is the grid that pushes folders.
 */
package com.quanevan.tyty.inst.ui.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.ui.header.HeaderTitleBar;
import ui.base.LayoutSubview;
import ui.base.SubviewBase;
import ui.base.SubviewContainer;

/**
 * The music-score grid (SchoolCommonMusicSubview): the school's scores, or the user's own uploads
 * ("myUpload"). Folders open on top of it (InnerCoursewareSubview); the header's buttons set the
 * mode of the grid on top: delete, share, send to a category, sort; 完成 runs the mode's action.
 */
public class SchoolMusicActivity extends ViewBaseActivity implements SubviewContainer {
    /**
     * Index 0 is the grid added in onCreate, and neither closeSubview nor clearAll removes it, so
     * grid() and top() both work once onCreate has run.
     */
    private final List<SubviewBase> stack = new ArrayList<>();

    /** The main screen's entry: the school's scores or the user's own uploads. */
    public static void choose(Activity activity) {
        // which is the row tapped: row 1 (the second row) starts the screen with myUpload true,
        // and row 0 starts it with false.
        new android.app.AlertDialog.Builder(activity)
                .setItems(new String[]{activity.getString(R.string.courseware_school_music), activity.getString(R.string.courseware_my_music)},
                        (dialog, which) -> start(activity, which == 1))
                .setNegativeButton(R.string.button_q_xiao, null)
                .show();
    }

    public static void start(Activity activity, boolean myUpload) {
        activity.startActivity(ScreenLauncher.intent(activity, SchoolMusicActivity.class, "myUpload", myUpload));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean myUpload = getIntent().getBooleanExtra("myUpload", false);
        HeaderTitleBar header = new HeaderTitleBar(getString(myUpload ? R.string.courseware_my_music : R.string.courseware_school_music));
        setHeaderBar(header);
        header.addTextButton(R.string.courseware_create).setOnClickListener(v -> grid().onCreateClick());
        // These numbers are the mode values passed on: 1, 2, 5 and 6 come from the four action
        // buttons in order, and the last button passes 0.
        header.addTextButton(R.string.button_s_chu).setOnClickListener(v -> setMode(1));
        header.addTextButton(R.string.button_f_xiang).setOnClickListener(v -> setMode(2));
        header.addTextButton(R.string.courseware_to_category).setOnClickListener(v -> setMode(5));
        header.addTextButton(R.string.button_p_xu).setOnClickListener(v -> setMode(6));
        header.addTextButton(R.string.button_w_cheng).setOnClickListener(v -> submit());
        header.addTextButton(R.string.button_q_xiao).setOnClickListener(v -> setMode(0));

        SchoolCommonMusicSubview.Parameter parameter = new SchoolCommonMusicSubview.Parameter();
        parameter.isShowMyUpload = myUpload;
        // Giving the grid this activity as its container is how folders reach addSubview and
        // closeSubview.
        parameter.mSubviewStock = this;
        addSubview(new SchoolCommonMusicSubview(this, parameter));
    }

    private SchoolCommonMusicSubview grid() {
        return (SchoolCommonMusicSubview) stack.get(0);
    }

    private SubviewBase top() {
        return stack.get(stack.size() - 1);
    }

    private void setMode(int mode) {
        // Only the top subview gets the mode, so the grid keeps its own mode while a folder is
        // open over it.
        if (top() instanceof InnerCoursewareSubview) {
            ((InnerCoursewareSubview) top()).setSelectMode(mode);
        } else {
            grid().setViewMode(mode);
        }
    }

    private void submit() {
        if (top() instanceof InnerCoursewareSubview) {
            ((InnerCoursewareSubview) top()).onSubmitClicked();
        } else {
            grid().bottomAction();
        }
    }

    @Override
    public void addSubview(SubviewBase subview) {
        if (!stack.isEmpty()) {
            // The covered subview is hidden rather than detached, so it keeps its state until
            // closeSubview shows it again.
            top().setVisibility(View.GONE);
        }
        stack.add(subview);
        ((LayoutSubview) subview).attachTo(getContentContainer());
        // The refresh comes after attachTo, so the folder is already in the container when its
        // first page arrives.
        if (subview instanceof InnerCoursewareSubview) {
            // A folder loads its first page once it shows.
            ((InnerCoursewareSubview) subview).refreshList();
        }
    }

    @Override
    public void clearAll() {
        // Subviews are popped one at a time so that each folder is detached in turn, and the loop
        // stops with only the grid left.
        while (stack.size() > 1) {
            closeSubview();
        }
    }

    @Override
    public void closeSubview() {
        // When only the grid is left, nothing is closed.
        if (stack.size() > 1) {
            SubviewBase closed = stack.remove(stack.size() - 1);
            closed.detach();
            top().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int size() {
        return stack.size();
    }

    @Override
    protected void onDestroy() {
        // Releases every subview still on the stack, including the grid.
        for (SubviewBase subview : stack) {
            ((LayoutSubview) subview).release();
        }
        super.onDestroy();
    }
}
