package launcher;

import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.media.model.SElmTask;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.media.model.gson.eActiveOrigin;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.service.social.model.eOpenMode;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.model.bookview.BookViewTask;
import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.bookview.eLoadStoryType;
import com.quanevan.tyty.common.model.bookview.task.BaseTaskElement;
import com.quanevan.tyty.common.model.bookview.task.CustomTaskElement;
import com.quanevan.tyty.common.model.task.TaskElement;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.homework.custom.dotask.CustomTaskExplainActivity;

import app.common.ToastUtils;
import callback.FinishCallback;
import lock.LessonLockUtil;
import story.LockChecker;
import story.StoryActivity;

/**
 * Opens the tasks of a homework card (workcell): a task's content in the story screen (listened,
 * played, tested or dubbed), custom tasks in their explanation screen, lectures and exam papers;
 * and first asks to unlock tasks and lessons that are locked.
 */
public class WorkcellTaskOpener {
    /** Extra of the story screen: where the task was opened from (sent back when it is finished). */
    private static final String EXTRA_COME_FROM = "comeFrom";
    /** Extra of the story screen: the task is opened from a help book. */
    private static final String EXTRA_HELP_BOOK = "isHelpBook";

    /**
     * A locked task asks to be unlocked (the callback hears whether it is open now) and true is
     * returned; an open task returns false at once.
     */
    public static boolean checkLocked(BaseActivity activity, BookViewTask task, FinishCallback callback) {
        if (task == null || !task.isLocked()) {
            return false;
        }
        LockChecker.requestUnlock(activity, task.getElement(), eActiveOrigin.dorredex, true, callback);
        return true;
    }

    /** A task whose related lesson is locked: the lock is explained; the callback hears a refresh (true). */
    public static void checkRelatedLocked(BaseActivity activity, BaseTaskElement task, FinishCallback callback) {
        SSimpleLesson lesson = new SSimpleLesson();
        lesson.lessonId = task.getLessonId();
        lesson.contentId = task.getLessonId();
        lesson.contentType = task.getLessonContentType();
        lesson.title = task.getTitle();
        LessonLockUtil.show(activity, lesson, eActiveOrigin.dorredex, true, callback);
    }

    /**
     * Opens the task: custom, video and practice tasks in their explanation; the others' content
     * in the story screen, shown as forceShowType (or the task's own way). comeFrom goes with it
     * and comes back with the screen's finish event. The result callback hears the screen's
     * result; the finish callback whether it opened.
     */
    public static void openTask(BaseActivity activity, BookViewTask task, eBVShowType forceShowType, boolean isHelpBook,
                                boolean isPreviewMode, String comeFrom, ActivityHost.ActivityResultCallback resultCallback,
                                FinishCallback finishCallback) {
        TaskElement element = task.getElement();
        eTaskType type = task.getTaskType();
        if (type == eTaskType.custom || type == eTaskType.video || type == eTaskType.practice) {
            CustomTaskExplainActivity.start(activity, new CustomTaskElement(element, isPreviewMode), task.isOverdue());
            if (finishCallback != null) {
                finishCallback.onFinish(true);
            }
            return;
        }
        SShare share = shareOf(task);
        if (type == eTaskType.dubbing) {
            share.bookType = eBookType.dubbing_video;
        }
        eBVShowType showType = forceShowType != null ? forceShowType : task.defaultShowType();
        openStory(activity, share, showType, isPreviewMode, isHelpBook, comeFrom, resultCallback, finishCallback);
    }

    /** A lecture task, opened in the mode given (teaching, or previewing it). */
    public static void openLecture(BaseActivity activity, eOpenMode openMode, BookViewTask task,
                                   ActivityHost.ActivityResultCallback resultCallback) {
        SShare share = shareOf(task);
        share.mOpenMode = openMode;
        openStory(activity, share, eBVShowType.Play, openMode == eOpenMode.oxford_preview, false, null, resultCallback, null);
    }

    /** An exam paper task, to answer (or only to look at, in preview). */
    public static void openPaper(BaseActivity activity, BookViewTask task, boolean isPreviewMode,
                                 ActivityHost.ActivityResultCallback resultCallback) {
        SShare share = shareOf(task);
        share.hasExam = true;
        share.isShowScore = true;
        openStory(activity, share, eBVShowType.Exam, isPreviewMode, false, null, resultCallback, null);
    }

    /** The share (content) of the task, as the story screen takes it. */
    private static SShare shareOf(BookViewTask task) {
        TaskElement element = task.getElement();
        SElmTask elmTask = element == null ? null : element.task;
        SShare share = new SShare();
        share.title = task.getTitle();
        share.lessonId = task.getLessonId();
        share.contentId = task.getContentId();
        share.contentType = task.getContentType();
        share.mediaId = element != null && element.mediaId != null ? element.mediaId : task.getContentId();
        if (elmTask != null) {
            share.sourceContentId = elmTask.sourceContentId;
            share.sourceContentType = elmTask.sourceContentType;
            share.contentIndexes = elmTask.contentIndexs;
            share.examUrl = elmTask.examUrl;
        }
        share.isWatchVideo = task.getTaskType() == eTaskType.watchVideo;
        share.hasAudio = task.hasAudio();
        share.hasVideo = task.hasVideo();
        return share;
    }

    /** The content's lesson is loaded first (the screen shows it loads), then the story screen opens. */
    private static void openStory(BaseActivity activity, SShare share, eBVShowType showType, boolean preview,
                                  boolean isHelpBook, String comeFrom, ActivityHost.ActivityResultCallback resultCallback,
                                  FinishCallback finishCallback) {
        String contentId = share.contentId != null ? share.contentId : share.mediaId;
        activity.showLoading();
        AppContext.contentManager.loadLessonAudio(contentId, share.contentType, null, null, (success, lesson) ->
                AppContext.runtime.mainHandler.post(() -> {
                    activity.hideLoading();
                    boolean opened = success && lesson != null && activity.isAlive();
                    if (opened) {
                        Intent intent = ScreenLauncher.intent(activity, StoryActivity.class,
                                StoryActivity.EXTRA_SHARE, share,
                                StoryActivity.EXTRA_LOAD_TYPE, eLoadStoryType.noRecord,
                                StoryActivity.EXTRA_SHOW_TYPE, showType,
                                StoryActivity.EXTRA_MODE, preview ? "preview" : "play",
                                EXTRA_HELP_BOOK, isHelpBook,
                                EXTRA_COME_FROM, comeFrom);
                        ScreenLauncher.openForResult(activity, intent, resultCallback);
                    } else if (activity.isAlive()) {
                        ToastUtils.show(activity, activity.getString(com.quanevan.tyty.inst.R.string.e2_story_load_failed));
                    }
                    if (finishCallback != null) {
                        finishCallback.onFinish(opened);
                    }
                }));
    }
}
