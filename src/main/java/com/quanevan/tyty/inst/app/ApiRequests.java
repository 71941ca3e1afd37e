package com.quanevan.tyty.inst.app;

import android.app.Activity;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.ui.music.MyPlaylistActivity;
import com.quanevan.tyty.inst.ui.select.media.SelectLessonsAddToPlayerlist;

import helper.ContentPicker;
import selection.MediaShareSelectListener;

/**
 * The teacher app's own entry points that shared views reach through ApiRequests.instance.
 */
public class ApiRequests {

    public static final ApiRequests instance = new ApiRequests();

    public final Navigator navigator = new Navigator();

    /**
     * Opens the app's screens from views that have no screen of their own at hand: the screen in
     * front is the one that opens them.
     */
    public static class Navigator {

        /**
         * Opens the content picker whose picks are added to the user's playlist (see
         * SelectLessonsAddToPlayerlist and PlaylistHolder). Does nothing without a screen in front.
         */
        public void openAddMusic() {
            Activity current = AppContext.app.router.getCurrentActivity();
            if (current instanceof BaseActivity) {
                // A book of the user's, handed to the picker's listener (a book of lessons opens its lessons).
                new ContentPicker(current).pickBook(null, media -> ((MediaShareSelectListener) SelectLessonsAddToPlayerlist
                        .createBatchCreator(false).create((BaseActivity) current)).onMediaSelected(media, added -> {
                            // The lessons picked are in the playlist now: the player shows them.
                            if (added && current instanceof MyPlaylistActivity) {
                                ((MyPlaylistActivity) current).reloadPlaylist();
                            }
                        }));
            }
        }
    }
}
