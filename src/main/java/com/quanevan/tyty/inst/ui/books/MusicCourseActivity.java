package com.quanevan.tyty.inst.ui.books;

import android.content.Context;

import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 一个乐谱文件夹里的课件列表。
 */
public class MusicCourseActivity extends ExtrasActivity {

    public static void launch(Context context, boolean isFolder, String title, String contentId, eAgcType agcType, String snapshotUrl,
                              boolean showCreateItem, boolean showSearch, SGroupInfo classGroupInfo, boolean showMyUpload, Paper paper) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, MusicCourseActivity.class,
                "isFolder", isFolder, "title", title, "contentId", contentId, "agcType", agcType,
                "snapshotUrl", snapshotUrl, "showCreateItem", showCreateItem, "showSearch", showSearch,
                "classGroupInfo", classGroupInfo, "showMyUpload", showMyUpload, "paper", paper));
    }
}
