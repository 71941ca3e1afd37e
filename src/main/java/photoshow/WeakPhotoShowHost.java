/*
 * Forwards host queries to a PhotoShowHost held only through a weak reference, so holding this
 * object does not keep that host from being garbage collected. Each forwarding method reads the
 * reference once into a local. When the host has been collected, it falls back instead of calling
 * it: boolean queries return false, object queries return null, and setPointReadMode does nothing.
 * shouldShowHelp is the exception: it is computed by PhotoShowDefaults from this wrapper rather
 * than forwarded.
 */
package photoshow;

import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.photoshow.ePhotoShowPlayMode;
import com.quanevan.tyty.common.model.photoshow.ePhotoShowRecordMode;
import com.quanevan.tyty.common.model.photoshow.ePointReadMode;
import com.quanevan.tyty.common.tools.PhotoShowDefaults;
import com.quanevan.tyty.common.tools.PhotoShowHost;
import com.quanevan.tyty.common.tools.HelpDialog;

import java.lang.ref.WeakReference;

import photoconfig.PhotoShowConfig;

public class WeakPhotoShowHost implements HelpDialog {

    /**
     * Assigned only in the constructor. get() returns null once the host is collected, and each
     * forwarding method checks for that.
     */
    private WeakReference<PhotoShowHost> viewRef = null;

    /**
     * A null view gives a reference that is empty from the start, so every query takes its
     * fallback.
     */
    public WeakPhotoShowHost(PhotoShowHost view) {
        viewRef = new WeakReference<PhotoShowHost>(view);
    }

    @Override
    public boolean isAutoPlay() {
        // Reading get() once into a local means the host cannot be collected between the null
        // check and the call.
        PhotoShowHost view = viewRef.get();
        return view != null ? view.isAutoPlay() : false;
    }

    @Override
    public boolean isLoopPlay() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.isLoopPlay() : false;
    }

    @Override
    public boolean isVoiceBook() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.isVoiceBook() : false;
    }

    @Override
    public boolean isOxBook() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.isOxBook() : false;
    }

    @Override
    public boolean isDubbing() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.isDubbing() : false;
    }

    @Override
    public boolean isOxStyle() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.isOxStyle() : false;
    }

    @Override
    public String getLessonId() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.getLessonId() : null;
    }

    @Override
    public boolean isFollowRead() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.isFollowRead() : false;
    }

    @Override
    public String getTitle() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.getTitle() : null;
    }

    @Override
    public String getBookId() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.getBookId() : null;
    }

    @Override
    public eBVShowType getShowType() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.getShowType() : null;
    }

    @Override
    public boolean hasRecord() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.hasRecord() : false;
    }

    @Override
    public PhotoShowConfig getPhotoConfig() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.getPhotoConfig() : null;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isWholePage() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.isWholePage() : false;
    }

    @Override
    public boolean isVideo() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.isVideo() : false;
    }

    @Override
    public boolean shouldShowHelp() {
        // Passes this wrapper, not the host, so PhotoShowDefaults reads its flags through the same
        // false and null fallbacks.
        return PhotoShowDefaults.shouldShowHelp(this);
    }

    @Override
    public boolean isFullScreen() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.isFullScreen() : false;
    }

    @Override
    public boolean isHomework() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.isHomework() : false;
    }

    @Override
    public void setPointReadMode(ePointReadMode pointReadMode, boolean isFromShow) {
        PhotoShowHost view = viewRef.get();
        if (view != null) {
            view.setPointReadMode(pointReadMode, isFromShow);
        }
    }

    @Override
    public ePhotoShowPlayMode getPlayMode() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.getPlayMode() : null;
    }

    @Override
    public ePhotoShowRecordMode getRecordMode() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.getRecordMode() : null;
    }

    @Override
    public boolean isPreview() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.isPreview() : false;
    }

    @Override
    public boolean isOnlineMode() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.isOnlineMode() : false;
    }

    @Override
    public boolean isEditMode() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.isEditMode() : false;
    }

    @Override
    public boolean isHideText() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.isHideText() : false;
    }

    @Override
    public boolean isLandscape() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.isLandscape() : false;
    }

    @Override
    public boolean isCheckMode() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.isCheckMode() : false;
    }

    @Override
    public boolean isWaitingRecord() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.isWaitingRecord() : false;
    }

    @Override
    public boolean isAnswerMode() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.isAnswerMode() : false;
    }

    @Override
    public boolean isQuestionMode() {
        PhotoShowHost view = viewRef.get();
        return view != null ? view.isQuestionMode() : false;
    }

    @Override
    public void showHelp() {
        PhotoShowHost view = viewRef.get();
        // Forwards only when the host also implements HelpDialog. The instanceof test is also
        // false for a collected (null) host, so no separate null check is needed.
        if (view instanceof HelpDialog) {
            ((HelpDialog) view).showHelp();
        }
    }

    @Override
    public int getCurrentIndex() {
        return 0;
    }
}
