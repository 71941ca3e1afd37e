/*
 * Shows the signed-in user's playlist in a music player that fills the screen. A
 * MusicPlayerSubview_H is attached to a bare FrameLayout and bound to a PlaylistController, which
 * then loads the list for the session user's id. The activity is also the player's
 * PlayerViewCallback, and it answers isReadyToPlay with false. reloadPlaylist reloads the list the
 * controller holds, and onDestroy releases the player.
 */
package com.quanevan.tyty.inst.ui.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.customView.MusicPlayer.MusicPlayerPlaylistViewNew;
import com.quanevan.tyty.inst.customView.MusicPlayer.MusicPlayerPresenter;
import com.quanevan.tyty.inst.customView.MusicPlayer.MusicPlayerSubview_H;

import app.music.playlist.PlaylistController;
import lesson.LessonRecorder;

/**
 * "My listening": the music player (MusicPlayerSubview_H) bound to the user's own playlist
 * (PlaylistController, with the "recent learning" and "my listening" tabs).
 */
public class MyPlaylistActivity extends BaseActivity implements MusicPlayerPresenter.PlayerViewCallback {
    private MusicPlayerSubview_H player;
    private PlaylistController playlist;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MyPlaylistActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        // Passing this as the callback argument makes the player call the PlayerViewCallback
        // methods below.
        player = new MusicPlayerSubview_H(this, null, false, true, this,
                MusicPlayerPlaylistViewNew.ESpeedPosition.BOTTOM, true, null);
        player.setAddToPlaylistEnabled(true);
        player.attachParent(root);
        player.setTimeLimitVisible(true);
        player.setDownloadListener(new LessonRecorder(true));
        playlist = new PlaylistController(this, true);
        // The controller is bound to the player before any music is loaded into it.
        player.bindPlaylist(playlist);
        // The user id is read from the current session, so this screen expects a signed-in user.
        // The result lambda does nothing with success.
        playlist.reloadWithKeyword(AppContext.session.user.userId, false, success -> { });
    }

    /** Shows the playlist's music afresh from the server, as after music was added to it. */
    public void reloadPlaylist() {
        // This reuses the controller's current music item, so the same list is fetched again
        // rather than a different one.
        playlist.loadPlaylistMusic(playlist.getMusicItem(), null);
    }

    @Override
    protected void onDestroy() {
        // The player is released before the activity's own teardown.
        player.release();
        super.onDestroy();
    }

    @Override
    public void refreshPlaylist() {
    }

    @Override
    public void showMessage(String msg) {
    }

    @Override
    public boolean isReadyToPlay() {
        // This always reports that the player is not ready to play.
        return false;
    }

    @Override
    public void onPlayStart() {
    }

    @Override
    public void onPlayPause() {
    }
}
