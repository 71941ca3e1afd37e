package com.quanevan.tyty.inst.activity;

import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SAgcAudio;
import com.quanevan.service.user.model.SongModel;
import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 设置转页点：给一段音乐的各页标出翻页时间。Extras: "song", "contentUrls" (the pages' image URLs as a
 * JSON array), "mode" (new / course / edit), and per mode "newWork", "course", "title", "audio".
 * The first commit only opens it: plain form that shows what it was opened with.
 */
public class PageTurningPointActivty extends ExtrasActivity {
    private static Intent newIntent(BaseActivity activity, SongModel song, String contentUrls, String mode) {
        Intent intent = new Intent(activity, PageTurningPointActivty.class);
        intent.putExtra("song", song);
        intent.putExtra("contentUrls", contentUrls);
        intent.putExtra("mode", mode);
        return intent;
    }

    /** A new work: the points only come back in the result. */
    public static void startForNew(BaseActivity activity, SongModel song, String contentUrls, boolean newWork,
                                   ActivityHost.ActivityResultCallback callback) {
        Intent intent = newIntent(activity, song, contentUrls, "new");
        intent.putExtra("newWork", newWork);
        activity.startForResult(intent, callback);
    }

    /** An existing work: course is the kind of content (课程/曲目), title the work's title. */
    public static void startForCourse(BaseActivity activity, SongModel song, String contentUrls, String course,
                                      String title, ActivityHost.ActivityResultCallback callback) {
        Intent intent = newIntent(activity, song, contentUrls, "course");
        intent.putExtra("course", course);
        intent.putExtra("title", title);
        activity.startForResult(intent, callback);
    }

    /** Edits the points already set on audio. */
    public static void startForEdit(BaseActivity activity, SongModel song, String contentUrls, boolean newWork,
                                    SAgcAudio audio, String title, ActivityHost.ActivityResultCallback callback) {
        Intent intent = newIntent(activity, song, contentUrls, "edit");
        intent.putExtra("newWork", newWork);
        intent.putExtra("audio", audio);
        intent.putExtra("title", title);
        activity.startForResult(intent, callback);
    }
}
