/*
 * Shows the shared homework pickers as dialogs over one activity and fills task settings from what
 * was picked. Each picker or loader hands its result to a ResultCallback only on success;
 * cancelling, an empty list, nothing ticked or a failed request reports nothing, so callers must
 * not wait on the callback. Lessons are usually fetched with loadLessons or loadChapterLessons and
 * then passed to pickLessons or pickLesson. fillBook and fillLesson write into the caller's
 * setting, and fillLesson must come after fillBook because it overwrites contentId and contentType
 * with the lesson's values.
 */
package helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.media.model.SMedia;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.select.media.SelectBookActivity_H;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;
import resources.ResourceUtil;

/**
 * The small pickers the homework editors share: a book of the user's, lessons of a book or of a
 * chapter, a task's requirement text and its number of times. Cancelling a picker reports nothing.
 */
public class ContentPicker {
    /**
     * Page size for both lesson requests. Each request asks for offset 0 and this many items, and
     * no further pages are fetched.
     */
    private static final int MAX_ITEMS = 200;

    /**
     * Every dialog is built on this activity, and pickBook casts it to BaseActivity, so it must be
     * one for that picker.
     */
    private final Activity activity;

    public ContentPicker(Activity activity) {
        this.activity = activity;
    }

    /** The kind of book a task of this type is made from. */
    public static eBookType bookTypeOf(eTaskType type) {
        // listen maps to audio, watchVideo and video map to video, and dubbing maps to
        // dubbing_video. Every other task type falls back to a plain book.
        if (type == eTaskType.listen) {
            return eBookType.audio;
        }
        if (type == eTaskType.watchVideo || type == eTaskType.video) {
            return eBookType.video;
        }
        if (type == eTaskType.dubbing) {
            return eBookType.dubbing_video;
        }
        return eBookType.book;
    }

    /** One of the user's books of the kind, in the book picker. */
    public void pickBook(eBookType bookType, ResultCallback<SMedia> callback) {
        // The cast throws ClassCastException when the activity given to the constructor is not a
        // BaseActivity.
        SelectBookActivity_H.pick((BaseActivity) activity, bookType, callback);
    }

    /** The lessons of a book, in order. */
    public void loadLessons(String mediaId, ResultCallback<List<SSimpleLesson>> callback) {
        // The callback runs only when ResponseChecker accepts the response and the response
        // carries a lesson list. Otherwise nothing is reported.
        ServiceHub.serviceApi.getSimpleLessons(0, MAX_ITEMS, mediaId, "", (response, e) -> {
            if (ResponseChecker.check(activity, response, e, ResourceUtil.getString(R.string.e4_get_lessons))
                    && response.simpleLessons != null) {
                callback.onResult(response.simpleLessons);
            }
        });
    }

    /** The lessons of a chapter, in order. */
    public void loadChapterLessons(String chapterId, ResultCallback<List<SSimpleLesson>> callback) {
        // Same flow as loadLessons, but this request takes the chapter id and the empty string
        // before the offset and the count.
        ServiceHub.serviceApi.loadLessonsOfChapter(chapterId, "", 0, MAX_ITEMS, (response, e) -> {
            if (ResponseChecker.check(activity, response, e, ResourceUtil.getString(R.string.e4_get_lessons))
                    && response.simpleLessons != null) {
                callback.onResult(response.simpleLessons);
            }
        });
    }

    /** Any number of the lessons (at least one) are ticked. */
    public void pickLessons(List<SSimpleLesson> lessons, ResultCallback<List<SSimpleLesson>> callback) {
        // An empty list shows no dialog and reports nothing.
        if (lessons.isEmpty()) {
            return;
        }
        String[] titles = titlesOf(lessons);
        // Starts all false, so nothing is preselected. The tick listener writes into this array
        // and the OK button reads it; index i lines up with lessons.get(i) because titlesOf keeps
        // the list order.
        boolean[] checked = new boolean[titles.length];
        new AlertDialog.Builder(activity)
                .setTitle(R.string.e4_select_lessons)
                .setMultiChoiceItems(titles, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setNegativeButton(R.string.button_q_xiao, null)
                .setPositiveButton(R.string.button_q_ding, (dialog, which) -> {
                    List<SSimpleLesson> picked = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            picked.add(lessons.get(i));
                        }
                    }
                    // Confirming with nothing ticked behaves like cancelling: nothing is reported.
                    if (!picked.isEmpty()) {
                        callback.onResult(picked);
                    }
                })
                .show();
    }

    /** One lesson, among those from index first to last (both included). */
    public void pickLesson(List<SSimpleLesson> lessons, int first, int last, ResultCallback<Integer> callback) {
        // Clamps the range into the list. For example, with 5 lessons, first -2 and last 9 give
        // from 0 and to 4. If first is past the end, from exceeds to and no dialog is shown.
        int from = Math.max(first, 0);
        int to = Math.min(last, lessons.size() - 1);
        if (from > to) {
            return;
        }
        // subList's end index is exclusive, hence to + 1.
        String[] titles = titlesOf(lessons.subList(from, to + 1));
        // which counts within the shown sublist, so from is added back to give the index in the
        // full list. For example, with from 3, tapping the second row reports 4.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.e4_select_lessons)
                .setItems(titles, (dialog, which) -> callback.onResult(from + which))
                .setNegativeButton(R.string.button_q_xiao, null)
                .show();
    }

    /** A text (e.g. a practice's requirement); an empty answer keeps value. */
    public void editText(String title, String value, String hint, ResultCallback<String> callback) {
        // A multi-line box prefilled with the current value. The hint only shows once the box is
        // cleared.
        EditText input = new EditText(activity);
        input.setSingleLine(false);
        input.setText(value);
        input.setHint(hint);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setNegativeButton(R.string.button_q_xiao, null)
                .setPositiveButton(R.string.button_q_ding, (dialog, which) -> {
                    // A blank or whitespace-only answer is reported as the old value. OK always
                    // reports, even when nothing changed.
                    String text = input.getText().toString().trim();
                    callback.onResult(TextUtils.isEmpty(text) ? value : text);
                })
                .show();
    }

    /** A positive number; anything else keeps value. */
    public void editCount(String title, int value, ResultCallback<Integer> callback) {
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The box is prefilled with at least 1. For example, a value of 0 shows "1".
        input.setText(String.valueOf(Math.max(value, 1)));
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setNegativeButton(R.string.button_q_xiao, null)
                .setPositiveButton(R.string.button_q_ding, (dialog, which) -> {
                    // Starts as the old value, so text that is not a number leaves it unchanged.
                    int count = value;
                    try {
                        // An empty box, or a number too large for an int, throws
                        // NumberFormatException and keeps the old value.
                        count = Integer.parseInt(input.getText().toString().trim());
                    } catch (NumberFormatException ignored) {
                        // 没填数字：次数不变
                    }
                    // Zero is replaced by the old value. For example, with value 3, typing 0
                    // reports 3.
                    callback.onResult(count > 0 ? count : value);
                })
                .show();
    }

    /** The task is made from the book. */
    public static void fillBook(STaskSetting setting, SMedia media) {
        // The book id serves as both the media id and the content id, and the book title becomes
        // the task title.
        setting.mediaId = media.mediaId;
        setting.mediaTitle = media.title;
        setting.contentId = media.mediaId;
        setting.taskTitle = media.title;
        setting.contentType = media.contentType;
    }

    /** The task is made from the lesson (of its book). */
    public static void fillLesson(STaskSetting setting, SSimpleLesson lesson) {
        // An empty lesson mediaId keeps whatever media id the setting already has, such as the one
        // fillBook wrote.
        if (!TextUtils.isEmpty(lesson.mediaId)) {
            setting.mediaId = lesson.mediaId;
        }
        setting.lessonId = lesson.lessonId;
        setting.lessonTitle = lesson.title;
        // Falls back to the lesson id when the lesson has no content id.
        setting.contentId = lesson.contentId != null ? lesson.contentId : lesson.lessonId;
        setting.contentType = lesson.getContentType();
        setting.chapterId = lesson.chapterId;
        setting.taskSanpShotUrl = lesson.snapshotUrl;
        setting.paidBookType = lesson.paidBookType;
        setting.isEmpty = false;
        setting.enabled = true;
    }

    /**
     * Keeps the list order, so dialog positions index straight back into the list.
     */
    private static String[] titlesOf(List<SSimpleLesson> lessons) {
        String[] titles = new String[lessons.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = lessons.get(i).title;
        }
        return titles;
    }
}
