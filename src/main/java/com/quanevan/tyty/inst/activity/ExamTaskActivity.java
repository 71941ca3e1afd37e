/*
 * Builds a vertical layout in code with a line of title and author and one play/pause button. It
 * then asks the social service for the work's content with getAgc and hands the chosen URL to the
 * screen's AudioPlayHelper. Each click reads the helper's state, so until that callback sets a
 * source the button only shows a toast. The helper lives as long as the activity and is released
 * in onDestroy.
 */
package com.quanevan.tyty.inst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SShare;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.homework.custom.AudioPlayHelper;

import app.common.ToastUtils;
import util.NicknameUtils;

/**
 * 配音作品（extras "SShare", "isOtherUser", "isEditMode"）：作品名、作者，作品的声音（getAgc 读出的
 * agcAudio，没有时用 agcVideo）可以播放、暂停。
 */
public class ExamTaskActivity extends BaseActivity {
    /**
     * Shared by the click handler, the getAgc callback and onDestroy; the callback is what gives
     * it a source.
     */
    private final AudioPlayHelper player = new AudioPlayHelper();

    /** isOtherUser: the share is someone else's. */
    public static void start(BaseActivity activity, SShare share, boolean isOtherUser, boolean isEditMode,
                             ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(activity, ExamTaskActivity.class);
        intent.putExtra("SShare", share);
        intent.putExtra("isOtherUser", isOtherUser);
        intent.putExtra("isEditMode", isEditMode);
        activity.startForResult(intent, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // start always puts this extra, so share is taken as non-null; without it, share.title
        // throws a NullPointerException.
        SShare share = (SShare) getIntent().getSerializableExtra("SShare");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        // Title and nickname are joined by two spaces on a single line.
        title.setText(share.title + "  " + NicknameUtils.getName(share.user));
        root.addView(title);
        Button play = new Button(this);
        play.setText(R.string.work_play);
        play.setOnClickListener(v -> {
            // No source means getAgc has not answered yet, failed, or found neither audio nor
            // video.
            if (player.getSource() == null) {
                ToastUtils.showTextRes(this, R.string.work_no_audio);
            } else if (player.isPlaying()) {
                player.pause();
                // The label names the next action: after pausing it offers play again.
                play.setText(R.string.work_play);
            } else {
                player.play();
                play.setText(R.string.work_pause);
            }
        });
        root.addView(play);
        setContentView(root);
        // The answer is asynchronous, so clicks before it arrives reach the no-audio branch.
        ServiceHub.socialService.getAgc(share.contentType, share.contentId, (response, e) -> {
            // A failed check or a null content leaves the source unset.
            if (ResponseChecker.checkQuietly(response, e, "") && response.content != null) {
                // The audio URL wins; the video URL is used only when there is no audio, and null
                // when there is neither.
                player.setSource(response.content.agcAudio != null ? response.content.agcAudio.audioUrl
                        : response.content.agcVideo != null ? response.content.agcVideo.videoUrl : null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
