/*
 * Hosts one InnerCoursewareSubview full screen and acts as its SubviewContainer. launch packs its
 * arguments into extras through ScreenLauncher. onCreate rebuilds the subview's Parameter from
 * those extras, adds header buttons, then adds the subview. addSubview stores the subview in
 * folder, attaches it and refreshes its list. Closing the subview or clearing the container
 * finishes the activity, and onDestroy releases the subview.
 */
package com.quanevan.tyty.inst.ui.books;

import android.content.Context;
import android.os.Bundle;

import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;
import com.quanevan.tyty.inst.ui.mine.InnerCoursewareSubview;

import app.common.JsonUtils;
import app.ui.header.HeaderTitleBar;
import ui.base.LayoutSubview;
import ui.base.SubviewBase;
import ui.base.SubviewContainer;

/**
 * 一个乐谱文件夹里的课件列表：InnerCoursewareSubview 独占一屏，头部的按钮新建、搜索（打开者要时）并设它的删除、排序模式。
 */
public class MusicCourseActivity extends ViewBaseActivity implements SubviewContainer {
    /**
     * Assigned in addSubview. The header click handlers read it, and they can only run after
     * onCreate has added the subview.
     */
    private InnerCoursewareSubview folder;

    public static void launch(Context context, boolean isFolder, String title, String contentId, eAgcType agcType, String snapshotUrl,
                              boolean showCreateItem, boolean showSearch, SGroupInfo classGroupInfo, boolean showMyUpload, Paper paper) {
        // agcType travels as its enum name and classGroupInfo and paper as JSON, per
        // ScreenLauncher.putExtra. Null arguments are left out, so the readers fall back to null
        // or false.
        ScreenLauncher.open(context, ScreenLauncher.intent(context, MusicCourseActivity.class,
                "isFolder", isFolder, "title", title, "contentId", contentId, "agcType", agcType,
                "snapshotUrl", snapshotUrl, "showCreateItem", showCreateItem, "showSearch", showSearch,
                "classGroupInfo", classGroupInfo, "showMyUpload", showMyUpload, "paper", paper));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InnerCoursewareSubview.Parameter param = parameter();
        // The activity is handed in as mSubviewStock before the subview is built from param.
        param.mSubviewStock = this;
        HeaderTitleBar header = new HeaderTitleBar(getIntent().getStringExtra("title"));
        setHeaderBar(header);
        if (getIntent().getBooleanExtra("showCreateItem", false)) {
            header.addTextButton(R.string.courseware_create).setOnClickListener(v -> folder.pickSongAndCreate(false, null));
        }
        if (getIntent().getBooleanExtra("showSearch", false)) {
            ColorFiltButton search = header.addTextButton(R.string.button_s_suo);
            // The callback given for the search state does nothing.
            search.setOnClickListener(v -> folder.onNameButtonClicked(search, searching -> { }));
        }
        // Both the delete and sort buttons are shown here; subclasses overriding onCreate can pass
        // false to leave either out.
        addModeButtons(header, true, true);
        addSubview(new InnerCoursewareSubview(this, param));
    }

    /** The folder the extras name. */
    protected InnerCoursewareSubview.Parameter parameter() {
        InnerCoursewareSubview.Parameter param = new InnerCoursewareSubview.Parameter();
        param.folderPaper = JsonUtils.fromJson(getIntent().getStringExtra("paper"), Paper.class);
        param.mCoursewareId = getIntent().getStringExtra("contentId");
        String agcType = getIntent().getStringExtra("agcType");
        // A missing extra gives null. A name that is not an eAgcType constant makes valueOf throw
        // IllegalArgumentException.
        param.mAgcType = agcType == null ? null : eAgcType.valueOf(agcType);
        param.mClassGroupInfo = JsonUtils.fromJson(getIntent().getStringExtra("classGroupInfo"), SGroupInfo.class);
        param.isShowMyUpload = getIntent().getBooleanExtra("showMyUpload", false);
        return param;
    }

    /**
     * The delete button sets select mode 1 and the sort button mode 6. The last button, always
     * added, sets mode 0.
     */
    protected void addModeButtons(HeaderTitleBar header, boolean sortable, boolean deletable) {
        if (deletable) {
            header.addTextButton(R.string.button_s_chu).setOnClickListener(v -> folder.setSelectMode(1));
        }
        if (sortable) {
            header.addTextButton(R.string.button_p_xu).setOnClickListener(v -> folder.setSelectMode(6));
        }
        header.addTextButton(R.string.button_q_xiao).setOnClickListener(v -> folder.setSelectMode(0));
    }

    @Override
    public void addSubview(SubviewBase subview) {
        // The cast assumes an InnerCoursewareSubview; any other subview throws ClassCastException.
        folder = (InnerCoursewareSubview) subview;
        ((LayoutSubview) subview).attachTo(getContentContainer());
        // The list is loaded as soon as the subview is attached to the content container.
        folder.refreshList();
    }

    @Override
    public void clearAll() {
        finish();
    }

    /** The folder's close button closes the screen. */
    @Override
    public void closeSubview() {
        finish();
    }

    @Override
    public int size() {
        // The container always reports exactly one subview.
        return 1;
    }

    @Override
    protected void onDestroy() {
        // The subview is released before the activity's own teardown in super.onDestroy.
        folder.release();
        super.onDestroy();
    }
}
