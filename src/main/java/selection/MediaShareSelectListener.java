package selection;

import com.quanevan.service.media.model.SMedia;
import com.quanevan.service.social.model.SShare;

import callback.FinishCallback;

/**
 * What a selection screen does with a picked book (media) or share. Each kind of pick goes by
 * several names: a listener overrides one name of each group, and every name of the group leads
 * to it (each calls the next). The result says whether the pick was taken; the callback hears
 * how it ended.
 */
public interface MediaShareSelectListener {

    // ---- a book (media) was picked: selectMedia, onSelectMedia, onMediaSelected

    default boolean selectMedia(SMedia media, FinishCallback callback) {
        return onSelectMedia(media, callback);
    }

    default boolean onSelectMedia(SMedia media, FinishCallback callback) {
        return onMediaSelected(media, callback);
    }

    default boolean onMediaSelected(SMedia media, FinishCallback callback) {
        return selectMedia(media, callback);
    }

    // ---- a share was picked: onSelectShare, onShareSelected

    default boolean onSelectShare(SShare share, FinishCallback callback) {
        return onShareSelected(share, callback);
    }

    default boolean onShareSelected(SShare share, FinishCallback callback) {
        return onSelectShare(share, callback);
    }

    // ---- a share was picked from a collection or library (courseware, AGC):
    // onShareChosen, onShareClicked, onSelectCollectionShare, onSelectAgcShare

    default boolean onShareChosen(SShare share, FinishCallback callback) {
        return onShareClicked(share, callback);
    }

    default boolean onShareClicked(SShare share, FinishCallback callback) {
        return onSelectCollectionShare(share, callback);
    }

    default boolean onSelectCollectionShare(SShare share, FinishCallback callback) {
        return onSelectAgcShare(share, callback);
    }

    default boolean onSelectAgcShare(SShare share, FinishCallback callback) {
        return onShareChosen(share, callback);
    }
}
