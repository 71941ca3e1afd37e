package story;

import android.text.TextUtils;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.eOpenType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.bookview.eLoadStoryType;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import app.common.ToastUtils;
import callback.FinishCallback;

/**
 * Opens a story (the content of a share: a lesson, a book, a dubbing video): its lesson is loaded
 * with everything it needs first (the screen shows it is loading), then the story screen opens to
 * play, edit or preview it. The callback, when given, gets whether it opened.
 */
public class StoryLoader {
    private static final String MODE_PLAY = "play";
    private static final String MODE_EDIT = "edit";
    private static final String MODE_PREVIEW = "preview";

    /** What content of a share is to be loaded: its content id (the media id when it has none) and type. */
    public static class Request {
        public final SShare share;
        public final String mediaId;
        public final String contentId;
        public final eContentType contentType;

        public Request(SShare share) {
            this.share = share;
            this.mediaId = share.mediaId;
            this.contentId = !TextUtils.isEmpty(share.contentId) ? share.contentId : share.mediaId;
            this.contentType = share.contentType;
        }
    }

    /** The content of a share that is shared on (its material is downloaded). */
    public static class ShareRequest extends Request {
        public ShareRequest(SShare share) {
            super(share);
        }
    }

    /** The content of a share that is opened as a story. */
    public static class StoryRequest extends Request {
        public StoryRequest(SShare share) {
            super(share);
        }
    }

    /** The same, as some screens name it: id and type of the content. */
    public static class StoryParam extends Request {
        public final String id;
        public final eContentType type;

        public StoryParam(SShare share) {
            super(share);
            this.id = contentId;
            this.type = contentType;
        }
    }

    /** Plays the share's content, shown as showType (and opened as openType when given). */
    public static void load(BaseActivity activity, SShare share, eLoadStoryType loadType, eBVShowType showType,
                            eOpenType openType, FinishCallback callback) {
        open(activity, new Request(share), loadType, showType, openType, MODE_PLAY, callback);
    }

    public static void openStory(BaseActivity activity, SShare share, eLoadStoryType loadType, eBVShowType showType,
                                 eOpenType openType, FinishCallback callback) {
        load(activity, share, loadType, showType, openType, callback);
    }

    public static void load(BaseActivity activity, StoryRequest request, eLoadStoryType loadType, FinishCallback callback) {
        open(activity, request, loadType, eBVShowType.Play, null, MODE_PLAY, callback);
    }

    public static void loadForEdit(BaseActivity activity, StoryRequest request, eLoadStoryType loadType, FinishCallback callback) {
        open(activity, request, loadType, eBVShowType.Play, null, MODE_EDIT, callback);
    }

    public static void loadForPreview(BaseActivity activity, StoryRequest request, eLoadStoryType loadType, FinishCallback callback) {
        open(activity, request, loadType, eBVShowType.Play, null, MODE_PREVIEW, callback);
    }

    public static void open(BaseActivity activity, StoryParam param, eLoadStoryType loadType, FinishCallback callback) {
        open(activity, param, loadType, eBVShowType.Play, null, MODE_PLAY, callback);
    }

    public static void openPreview(BaseActivity activity, StoryParam param, eLoadStoryType loadType, FinishCallback callback) {
        open(activity, param, loadType, eBVShowType.Play, null, MODE_PREVIEW, callback);
    }

    private static void open(BaseActivity activity, Request request, eLoadStoryType loadType, eBVShowType showType,
                             eOpenType openType, String mode, FinishCallback callback) {
        activity.showLoading();
        AppContext.contentManager.loadLessonAudio(request.contentId, request.contentType, null, null, (success, lesson) ->
                AppContext.runtime.mainHandler.post(() -> {
                    activity.hideLoading();
                    boolean opened = success && lesson != null && activity.isAlive();
                    if (opened) {
                        activity.startActivity(ScreenLauncher.intent(activity, StoryActivity.class,
                                StoryActivity.EXTRA_SHARE, request.share,
                                StoryActivity.EXTRA_LOAD_TYPE, loadType,
                                StoryActivity.EXTRA_SHOW_TYPE, showType,
                                StoryActivity.EXTRA_OPEN_TYPE, openType,
                                StoryActivity.EXTRA_MODE, mode));
                    } else if (activity.isAlive()) {
                        ToastUtils.show(activity, activity.getString(R.string.e2_story_load_failed));
                    }
                    if (callback != null) {
                        callback.onFinish(opened);
                    }
                }));
    }
}
