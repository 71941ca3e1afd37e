package dorredex;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.eOpenMode;
import com.quanevan.tyty.common.model.bookview.BookViewTask;
import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.bookview.task.BaseTaskElement;

import callback.FinishCallback;
import launcher.WorkcellTaskOpener;

/**
 * Opens the day's tasks from the today-task list, the way the homework cards open theirs
 * (WorkcellTaskOpener): locked tasks are unlocked first, lectures and exam papers have their own
 * screens.
 */
public class TaskOpener {
    /**
     * A locked task asks to be unlocked (granted tells whether it is open now) and true is
     * returned; an open task returns false at once.
     */
    public static boolean tryUnlock(BaseActivity activity, BookViewTask task, FinishCallback granted) {
        return WorkcellTaskOpener.checkLocked(activity, task, granted);
    }

    /** A task whose related lesson is locked: the lock is explained; granted hears a refresh (true). */
    public static void unlockRelated(BaseActivity activity, BaseTaskElement task, FinishCallback granted) {
        WorkcellTaskOpener.checkRelatedLocked(activity, task, granted);
    }

    /** A lecture (Oxford reading) task, opened in the mode given. */
    public static void openOxfordTask(BaseActivity activity, eOpenMode openMode, BookViewTask task,
                                      ActivityHost.ActivityResultCallback resultCallback) {
        WorkcellTaskOpener.openLecture(activity, openMode, task, resultCallback);
    }

    /** An exam paper task, to answer (or only to look at, in preview). */
    public static void openExaminationPaper(BaseActivity activity, BookViewTask task, boolean previewMode,
                                            ActivityHost.ActivityResultCallback resultCallback) {
        WorkcellTaskOpener.openPaper(activity, task, previewMode, resultCallback);
    }

    /**
     * Opens the task's content, shown as showType (or the task's own way); comeFrom goes with it.
     * The result callback hears the screen's result, the finish callback whether it opened.
     */
    public static void openTask(BaseActivity activity, BookViewTask task, eBVShowType showType, boolean helpBook,
                                boolean previewMode, String comeFrom, ActivityHost.ActivityResultCallback resultCallback,
                                FinishCallback finishCallback) {
        WorkcellTaskOpener.openTask(activity, task, showType, helpBook, previewMode, comeFrom, resultCallback, finishCallback);
    }
}
