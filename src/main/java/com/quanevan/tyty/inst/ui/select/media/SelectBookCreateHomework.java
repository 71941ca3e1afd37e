package com.quanevan.tyty.inst.ui.select.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.common.ToastUtils;
import dialog.ConfirmDialog;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.LessonAssets;
import com.quanevan.service.media.model.PagePointReadItemArgus;
import com.quanevan.service.media.model.SMedia;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.SimpleLessonResponse;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.media.model.eVoiceAssessType;
import com.quanevan.service.social.model.SAgcAttach;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.Utils.SettingsCache;
import com.quanevan.tyty.inst.ui.select.media.iListener.SelectType;
import com.quanevan.tyty.inst.ui.select.media.iListener.eShowSelectType;

import selection.LessonSelectListener;
import selection.MediaShareSelectListener;
import selection.SelectArgs;
import selection.SelectionListener;

import callback.FinishCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tasks.TaskSettingStore;

import resources.ResourceUtil;

/**
 * Acts as all three selection listeners at once, so the book, lesson and share screens all
 * validate against one Parameter and write into its taskSettings list.
 */
public class SelectBookCreateHomework implements LessonSelectListener, MediaShareSelectListener, SelectionListener {
    /**
     * Host used for toasts, confirm dialogs and launching the lesson picker; getContext returns
     * it, so every toast depends on it being set.
     */
    private BaseActivity activity;
    /**
     * Holds the selection state; every validation and every add or remove goes through it, so it
     * must be set by Parameter.create before any listener method runs.
     */
    private Parameter parameter;

    /**
     * Tip shown when isAudioTypeBlocked refuses an audio book; the next two fields are the
     * matching tips for video books and dubbing-video books.
     */
    private final static int audioTypeTipRes = R.string.message_tst_ypkjzntjwm;
    private final static int videoTypeTipRes = R.string.message_tst_spkjzntjwy;
    private final static int dubbingTypeTipRes = R.string.message_tst_pykjzntjws;
    /**
     * Dialog built by the most recent showConfirmDialog call; each call replaces it with a new
     * one.
     */
    private ConfirmDialog dialog;

    /**
     * In auto serial mode, tells whether the next lesson pick sets the start or the end of the
     * range; a null lessonType in Parameter means a plain pick with no range.
     */
    public enum eSelectLessonType {
        startLesson,//表示选择开始lesson
        endLesson,//表示选择结束lesson
    }

    /**
     * Reached only through Parameter.create, which binds this listener to the host's current
     * activity and to the Parameter that created it.
     */
    private SelectBookCreateHomework(BaseActivity activity, Parameter parameter) {
        this.parameter = parameter;
        this.activity = activity;
    }

    /**
     * Leaves activity and parameter null, so the methods that read parameter work only on
     * instances built by Parameter.create.
     */
    public SelectBookCreateHomework() {
    }

    /**
     * Works as a toggle keyed on lessonId: a lesson already in taskSettings is removed, and any
     * other lesson is appended as a new entry. The callback gets true in both cases.
     */
    private void toggleMediaLesson(SMedia media, SSimpleLesson lesson, FinishCallback finishCallback) {
        boolean isNewTask = true;
        if (parameter.taskSettings != null && !parameter.taskSettings.isEmpty())
            for (int i = 0; i < parameter.taskSettings.size(); i++) {
                if (lesson.lessonId.equals(parameter.taskSettings.get(i).lessonId)) {
                    // Removing by index and then breaking at once means at most one matching entry
                    // is removed, and the loop never reads the shifted list.
                    parameter.taskSettings.remove(i);
                    isNewTask = false;
                    break;
                }
            }
        // The media title and id go into the template taskSetting first, because addLesson copies
        // contentId and mediaTitle from the template into the new entry.
        if (isNewTask) {
            parameter.taskSetting.mediaTitle = media.title;
            parameter.taskSetting.contentId = media.mediaId;
            parameter.addLesson(lesson);
        }

        finishCallback.onFinish(true);
    }

    /**
     * Same toggle as toggleMediaLesson, but it matches the share's mediaId against each entry's
     * contentId, and new entries are built by addShare as examination-paper content.
     */
    private void toggleShare(SShare share) {
        boolean isNewTask = true;
        for (STaskSetting setting : parameter.taskSettings) {
            if (setting.contentId.equals(share.mediaId)) {
                isNewTask = false;
                // The break right after remove ends the for-each before its iterator moves on over
                // the changed list.
                parameter.taskSettings.remove(setting);
                break;
            }
        }
        if (isNewTask) {
            // Set before addShare, which copies contentId and mediaTitle from the template
            // taskSetting.
            parameter.taskSetting.contentId = share.mediaId;
            parameter.taskSetting.mediaTitle = share.title;
            parameter.addShare(share);
        }
    }

    /**
     * Used as the ShareMediaLoader result handler. When isLessonValid rejects the lesson, its
     * toast is the only feedback and the callback is not called.
     */
    private void toggleLessonIfValid(SMedia media, SSimpleLesson lesson, FinishCallback finishCallback) {
        if (isLessonValid(lesson)) toggleMediaLesson(media, lesson, finishCallback);
    }

    /**
     * Agc lessons are added only in plan mode or in non-automatic serial mode. In plan mode with
     * pageAssign, other lessons are added straight away; in every other case they go through the
     * confirm dialog. Paths that store the lesson in mSelectedMap finish with false; the rest
     * finish with true.
     */
    private void onLessonSelected(SSimpleLesson lesson, int index, int page, FinishCallback finishCallback) {
        if (lesson.getContentType() != null && lesson.getContentType() == eContentType.Agc) {
            // Example: dorreDexType serial with IsAuto true fails both tests, so the Agc lesson is
            // refused with a toast and the callback is never called.
            if (parameter != null && (parameter.dorreDexType == eDorredexType.plan || (parameter.dorreDexType == eDorredexType.serial && !parameter.IsAuto))) {
                parameter.selectLessonIndex = index;
                parameter.addAgcLesson(lesson);
                finishCallback.onFinish(true);
                return;
            }
            ToastUtils.show(activity, R.string.message_tst_creation_not_support_add);
        } else {
            if (parameter.dorreDexType == eDorredexType.plan) {
                // With pageAssign, the lesson is added without a dialog or a validity check. It is
                // kept in mSelectedMap, which getSelectLessons exposes; the map is keyed by
                // lessonId, so a repeat pick replaces the map entry instead of adding a second
                // one.
                if (parameter.pageAssign) {
                    parameter.addLesson(lesson);
                    parameter.selectLessonIndex = index;
                    parameter.mSelectedMap.put(lesson.lessonId, lesson);
                    finishCallback.onFinish(false);
                } else {
                    // The callback runs only when the positive button is pressed. It validates the
                    // lesson again and finishes with true even when the lesson was rejected and
                    // nothing was added.
                    showConfirmDialog(lesson.title, new FinishCallback() {
                        @Override
                        public void onFinish(boolean bResult) {
                            if (isLessonValid(lesson)) {
                                parameter.addLesson(lesson);
                                parameter.selectLessonIndex = index;
                            }
                            finishCallback.onFinish(true);
                        }
                    });

                }
            } else {
                // Outside plan mode, every non-Agc pick is confirmed first. A valid pick under
                // pageAssign is also stored in mSelectedMap and finishes with false; the return
                // skips the final true.
                showConfirmDialog(lesson.title, new FinishCallback() {
                    @Override
                    public void onFinish(boolean bResult) {
                        if (isLessonValid(lesson)) {
                            parameter.addLesson(lesson);
                            parameter.selectLessonIndex = index;
                            if (parameter.pageAssign) {
                                parameter.mSelectedMap.put(lesson.lessonId, lesson);
                                finishCallback.onFinish(false);
                                return;
                            }
                        }
                        finishCallback.onFinish(true);
                    }
                });
            }
        }

    }

    /**
     * Builds the message as prefix string, then lesson title, then suffix string. Only the
     * positive button calls finishCallback, so cancelling leaves the selection unchanged and the
     * caller's callback is not called.
     */
    private void showConfirmDialog(String title, final FinishCallback finishCallback) {
        dialog = ConfirmDialog.create(activity);
        dialog.setTitleText(ResourceUtil.getString(R.string.title_xzkw));
        dialog.setMessageText(new String(new StringBuilder(ResourceUtil.getString(R.string.message_dig_x_ze))
                .append(title)
                .append(ResourceUtil.getString(R.string.message_zwgxzydkw))));
        dialog.setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao));
        dialog.setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), new ConfirmDialog.OnButtonClickListener() {

            @Override
            public void onClick(View v) {
                finishCallback.onFinish(true);
            }
        });
        dialog.show();
    }

    /**
     * Decides whether a lesson fits the current task; when it does not, the matching check method
     * shows a toast. In auto serial mode every task type passes: non-video types return true here,
     * and watchVideo reaches checkVideo, which has the same auto serial shortcut. Example: serial
     * mode, IsAuto true and taskType listen give true without reading hasAudio.
     */
    private boolean isLessonValid(SSimpleLesson lesson) {
        if (parameter.dorreDexType == eDorredexType.serial && parameter.IsAuto && parameter.taskSetting.taskType != eTaskType.watchVideo) {
            return true;
        } else {
            // Switches on taskSetting.taskType. Practice and custom accept any lesson; task types
            // without a case return false and show no toast.
            switch (parameter.taskSetting.taskType) {
                case practice: {
                    return true;
                }
                case custom: {
                    return true;
                }
                case listen: {
                    return checkAudio(lesson);
                }
                case watchVideo: {
                    return checkVideo(lesson);
                }
                case read: {
                    return checkRead(lesson);
                }
                case record: {
                    return checkPhoto(lesson);
                }
                case spell: {
                    return checkSpell(lesson);
                }
                case exam: {
                    return checkExam(lesson);
                }
                case dubbing: {
                    return checkDubbing(lesson);
                }
                default: {
                    return false;
                }
            }
        }

    }

    /**
     * Toasts when the lesson has no dubbing content and returns hasDubbing unchanged; the lesson
     * must be non-null here.
     */
    private boolean checkDubbing(SSimpleLesson lesson) {
        if (!lesson.hasDubbing) {
            ToastUtils.makeText(getContext(), ResourceUtil.getString(R.string.message_tst_book_has_not_dubbing), 0).show();
        }
        return lesson.hasDubbing;
    }

    /**
     * Auto serial mode skips the check, matching isLessonValid, so no toast appears there;
     * otherwise the result is hasExam.
     */
    private boolean checkExam(SSimpleLesson lesson) {
        if (parameter.dorreDexType == eDorredexType.serial && parameter.IsAuto) {
            return true;
        }
        if (!lesson.hasExam) {
            ToastUtils.makeText(getContext(), new StringBuilder(ResourceUtil.getString(R.string.message_tst_lesson_has_not_exam)), 0).show();
        }
        return lesson.hasExam;
    }

    /**
     * A null lesson counts as having no audio and gets the same toast.
     */
    private boolean checkAudio(SSimpleLesson lesson) {
        boolean result = lesson != null && lesson.hasAudio;
        if (!result) {
            ToastUtils.makeText(getContext(), new StringBuilder(ResourceUtil.getString(R.string.message_tst_gkwbbhypbntjdm)), 0).show();
        }
        return result;
    }

    /**
     * Accepts a lesson with photo, link or office content, or with video when the signed-in user
     * allows video for read tasks; a null lesson fails. Example: a lesson with only video fails
     * and shows the toast when that user setting is off.
     */
    private boolean checkRead(SSimpleLesson lesson) {
        boolean result = false;
        if (lesson != null) {
            if (lesson.hasPhoto || (lesson.hasVideo && AppContext.user.enableVideoSelectForReadTask()) || lesson.hasLink || lesson.hasOffice)
                result = true;
        }
        if (!result) {
            ToastUtils.makeText(getContext(), new StringBuilder(ResourceUtil.getString(R.string.description_tip_wkydnr)), 0).show();
        }
        return result;
    }

    /**
     * Record tasks need photo content; a null lesson fails.
     */
    private boolean checkPhoto(SSimpleLesson lesson) {
        boolean result = lesson != null && lesson.hasPhoto;
        if (!result) {
            ToastUtils.makeText(getContext(), new StringBuilder(ResourceUtil.getString(R.string.message_tst_gkwbbhtpbntjdl)), 0).show();
        }
        return result;
    }

    /**
     * Spell tasks are also judged by hasPhoto, but show their own toast text.
     */
    private boolean checkSpell(SSimpleLesson lesson) {
        boolean result = lesson != null && lesson.hasPhoto;

        if (!result) {
            ToastUtils.makeText(getContext(), new StringBuilder(ResourceUtil.getString(R.string.message_tst_gkebbhydnrbntjdz)), 0).show();
        }

        return result;
    }

    /**
     * Returns true at once in auto serial mode; otherwise the lesson needs hasVideo, and a null
     * lesson fails.
     */
    private boolean checkVideo(SSimpleLesson lesson) {
        if (parameter.dorreDexType == eDorredexType.serial && parameter.IsAuto) {
            return true;
        }
        boolean result = lesson != null && lesson.hasVideo;
        if (!result) {
            ToastUtils.makeText(getContext(), new StringBuilder(ResourceUtil.getString(R.string.description_tip_wspnr)), 0).show();
        }
        return result;

    }

    //选书选课时用到的检测
    private boolean validateLesson(SSimpleLesson lesson) {
        // Extra checks for the book and lesson pickers, run before isLessonValid. These are keyed
        // on parameter.taskType, while isLessonValid switches on taskSetting.taskType. Agc content
        // is refused outright in auto serial mode.
        if (lesson.getContentType() != null && lesson.getContentType() == eContentType.Agc && (parameter.dorreDexType == eDorredexType.serial && parameter.IsAuto)) {
            ToastUtils.show(activity, R.string.message_tst_creation_not_support_add);
            return false;
        }
        // Each check method toasts on failure itself, and the branch then shows its own toast
        // before returning false.
        if (parameter.taskType == eTaskType.exam && !checkExam(lesson)) {
            ToastUtils.showRes(getContext(), R.string.message_tst_lesson_has_not_exam);
            return false;
        }
        if (parameter.taskType == eTaskType.dubbing && !checkDubbing(lesson)) {
            ToastUtils.showString(getContext(), ResourceUtil.getString(R.string.message_tst_book_has_not_dubbing));
            return false;
        }
        if (parameter.taskType == eTaskType.record && !checkPhoto(lesson)) {
            ToastUtils.makeText(getContext(), new StringBuilder(ResourceUtil.getString(R.string.message_tst_gkwbbhtpbntjdl)), 0).show();
            return false;
        }
        if (parameter.taskType == eTaskType.listen && !checkAudio(lesson)) {
            ToastUtils.makeText(getContext(), new StringBuilder(ResourceUtil.getString(R.string.message_tst_gkwbbhypbntjdm)), 0).show();
            return false;
        }
        return true;
    }

    /**
     * Opens SelectLessonsActivity for the chosen media. It passes the media id, the voice assess
     * type and the show filter as strings, plus the Parameter so the lesson screen can rebuild
     * this listener. finishCallback is not called here.
     */
    private void startSelectLessons(SelectArgs selectArgs, FinishCallback finishCallback) {
        Intent intent = new Intent(activity, SelectLessonsActivity.class);
        intent.putExtra("mediaId", selectArgs.mediaId);
        if (selectArgs.voiceAssessType != null) {//朗读的评测方式
            intent.putExtra("kVoiceAssessType", selectArgs.voiceAssessType.toString());
        }

        if (getShowSelectType() != null) {
            intent.putExtra("kShowSelectTypes", String.valueOf(getShowSelectType()));
        }

        //周期性自动分配的任务设置开始结束课节；
        if (parameter.dorreDexType == eDorredexType.serial && parameter.IsAuto) {
            // A range pick always begins with the start lesson, and onLessonIndexSelected reads
            // the -1 boundary as "no start chosen yet".
            parameter.lessonType = eSelectLessonType.startLesson;
            parameter.targetLessonIndex = -1;//预先赋一个未选中状态
        }
        intent.putExtra("kActivityLisstenerCreator", parameter);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        activity.startForResult(intent, new ActivityHost.ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Only an OK result is forwarded. If the lesson screen is cancelled, this screen
                // stays open and keeps its current selection.
                if (resultCode == Activity.RESULT_OK) {
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            }
        });
    }

    /**
     * Maps exam to eExam and watchVideo to eVideo; any other task type gives null, and
     * startSelectLessons then adds no filter extra.
     */
    @Override
    public eShowSelectType getShowSelectType() {
        eShowSelectType showSelectType = null;
        if (parameter.taskType == eTaskType.exam) {
            showSelectType = eShowSelectType.eExam;
        } else if (parameter.taskType == eTaskType.watchVideo) {
            showSelectType = eShowSelectType.eVideo;
        }
        return showSelectType;
    }

    /**
     * 当点击的课再次点击时，删除该课
     */
    @Override
    public void updateLessonSelection(SSimpleLesson lesson, int selectedPageIndex) {
        // Tracks the number of picks in taskSetting.taskCount, adding one on an add and
        // subtracting one on a removal. Agc lessons are matched by mediaId against contentId;
        // other lessons are matched by lessonId. After the toggle, auto serial mode records the
        // tap as the range start or end.
        boolean bExist = false;
        for (STaskSetting setting : parameter.taskSettings) {
            // The Agc mode checks sit inside the loop, so when taskSettings is empty they are
            // skipped and the lesson is added below.
            if (lesson.getContentType() != null && lesson.getContentType().equals(eContentType.Agc)) {//样本task
                if (parameter == null) {
                    ToastUtils.show(activity, R.string.message_tst_creation_not_support_add);
                    return;
                }
                if (!(parameter.dorreDexType == eDorredexType.plan || (parameter.dorreDexType == eDorredexType.serial && !parameter.IsAuto))) {
                    ToastUtils.show(activity, R.string.message_tst_creation_not_support_add);
                    return;
                }

                if (setting.contentId.equals(lesson.mediaId)) {
                    bExist = true;
                    // The break follows remove at once, so the iterator is not advanced
                    // afterwards.
                    parameter.taskSettings.remove(setting);
                    parameter.mSelectedMap.remove(lesson.lessonId);
                    parameter.taskSetting.taskCount--;
                    break;
                }
            } else if (!TextUtils.isEmpty(setting.lessonId) && setting.lessonId.equals(lesson.lessonId)) {
                bExist = true;
                parameter.taskSettings.remove(setting);
                parameter.mSelectedMap.remove(lesson.lessonId);
                parameter.taskSetting.taskCount--;
                break;
            }
        }
        if (!bExist) {
            // Example: taskCount 2 and a new lesson give 3; tapping the same lesson again finds it
            // in the loop above and brings the count back to 2.
            parameter.taskSetting.taskCount++;

            if (lesson.getContentType() != null && lesson.getContentType().equals(eContentType.Agc)) {
                // Agc picks are recorded in TaskSettingStore and added through addAgcLesson, which
                // takes contentId from the lesson's own mediaId; they are not put into
                // mSelectedMap.
                TaskSettingStore.recordContent(lesson.mediaId, lesson.getContentType());
                parameter.addAgcLesson(lesson);
            } else {
                parameter.addLesson(lesson);
                parameter.mSelectedMap.put(lesson.lessonId, lesson);
            }
        }

        //如果是周期性自动分配出现点击勾选课的操作，数据保存到Setting对象
        if (parameter.dorreDexType == eDorredexType.serial && parameter.IsAuto && isLessonValid(lesson)) {
            // The first valid tap sets the start lesson and its page index, moves
            // targetLessonIndex there so later picks are checked against it, and switches to
            // endLesson. Each later tap sets the end and posts event 71 on the app event bus,
            // overwriting any end set before.
            if (parameter.lessonType == eSelectLessonType.startLesson) {
                parameter.taskSetting.lessonId = lesson.lessonId;
                parameter.taskSetting.taskTitle = lesson.title;
                parameter.taskSetting.mStartLessonIndex = selectedPageIndex;
                parameter.targetLessonIndex = selectedPageIndex;//选开始后选择范围为开始之后
                parameter.lessonType = eSelectLessonType.endLesson;
                ToastUtils.show(activity, R.string.message_tst_select_end_book);
            } else {
                parameter.taskSetting.endLessonId = lesson.lessonId;
                parameter.taskSetting.endLessonTitle = lesson.title;
                parameter.taskSetting.mEndLessonIndex = selectedPageIndex;
                AppContext.app.eventBus.post(71, null);
            }
        }
    }

    /**
     * Handles a whole-book pick. It copies the id, title, types and snapshot into the template
     * taskSetting and adds that same object to taskSettings. It then marks isOnlySelectBook and
     * finishes with true without opening the lesson screen.
     */
    public boolean addBookSelection(SelectArgs selectArgs, FinishCallback finishCallback) {
        TaskSettingStore.recordContentWithSource(selectArgs.mediaId, selectArgs.contentType, selectArgs.sourceContentId, selectArgs.sourceContentType);
        // contentId and mediaId get the same id, and mediaTitle and taskTitle the same title.
        parameter.taskSetting.contentId = parameter.taskSetting.mediaId = selectArgs.mediaId;
        parameter.taskSetting.mediaTitle = parameter.taskSetting.taskTitle = selectArgs.title;
        parameter.voiceAssessType = selectArgs.voiceAssessType;
        parameter.photoUrl = selectArgs.photoUrl;
        parameter.taskSetting.contentType = selectArgs.contentType;
        parameter.taskSetting.sourceContentId = selectArgs.sourceContentId;
        parameter.taskSetting.sourceContentType = selectArgs.sourceContentType;
        parameter.taskSetting.taskSanpShotUrl = selectArgs.photoUrl;
        parameter.taskSetting.lessonCount = selectArgs.lessonCount;
        // The template itself is added, not a copy, so later writes to taskSetting also show up in
        // this entry.
        parameter.taskSettings.add(parameter.taskSetting);
        parameter.isOnlySelectBook = true;
        finishCallback.onFinish(true);
        return false;
    }

    /**
     * Records the pick, then branches. Show content (AgcShow or EduShow) is added at once as the
     * template entry in taskSettings. Other media either finishes at once when only a book is
     * wanted, or opens the lesson picker. The false return is passed up by the selection handlers.
     */
    public boolean addMediaSelection(SelectArgs selectArgs, FinishCallback finishCallback) {
        TaskSettingStore.recordContentWithSource(selectArgs.mediaId, selectArgs.contentType, selectArgs.sourceContentId, selectArgs.sourceContentType);
        parameter.taskSetting.contentId = selectArgs.mediaId;
        parameter.taskSetting.mediaTitle = selectArgs.title;
        parameter.voiceAssessType = selectArgs.voiceAssessType;
        parameter.photoUrl = selectArgs.photoUrl;
        // In the show branch finishCallback is not called.
        if (selectArgs.contentType == eContentType.AgcShow || selectArgs.contentType == eContentType.EduShow) {
            parameter.taskSetting.contentType = selectArgs.contentType;

            parameter.taskSetting.sourceContentId = selectArgs.sourceContentId;
            parameter.taskSetting.sourceContentType = selectArgs.sourceContentType;
            parameter.taskSetting.taskSanpShotUrl = selectArgs.photoUrl;

            parameter.taskSettings.add(parameter.taskSetting);
            parameter.isOnlySelectBook = true;

        } else {
            // isOnlySelectBook is set by createParameterOnlyBook or by an earlier whole-book pick
            // in addBookSelection or the show branch.
            if (parameter.isOnlySelectBook) {
                finishCallback.onFinish(true);
            } else {
                startSelectLessons(selectArgs, finishCallback);
            }
        }

        return false;
    }

    /**
     * Filters a tapped book by task type before adding it: exam needs hasExam, dubbing needs a
     * dubbing_video book, book needs EduBook content, and practice accepts anything. Every other
     * type goes through the three book-type blocks in the order dubbing, audio, video, and the
     * first block that applies decides the toast.
     */
    @Override
    public boolean onMediaSelected(SMedia media, final FinishCallback finisCallback) {
        // 考试
        if (parameter.taskType == eTaskType.exam) {
            if (media.hasExam) {
                return addMediaSelection(SelectArgs.fromMedia(media), finisCallback);
            } else {
                ToastUtils.showRes(getContext(), R.string.message_tst_book_has_not_exam);
                return false;
            }
        }
        // 配音
        if (parameter.taskType == eTaskType.dubbing) {
            if (media.bookType == eBookType.dubbing_video) {
                return addMediaSelection(SelectArgs.fromMedia(media), finisCallback);
            } else {
                ToastUtils.showRes(getContext(), R.string.message_tst_book_has_not_dubbing);
                return false;
            }
        }
        // 整本课程
        if (parameter.taskType == eTaskType.book) {
            // Whole-book tasks accept only EduBook content; anything else is refused with a toast.
            if (media.contentType == eContentType.EduBook)
                return addBookSelection(SelectArgs.fromMedia(media), finisCallback);
            else {
                ToastUtils.makeText(getContext(), "无法添加，请选择整本课程", 0).show();
                return false;
            }
        }
        if (parameter.taskType == eTaskType.practice) {
            return addMediaSelection(SelectArgs.fromMedia(media), finisCallback);
        }
        // 其它类型的过滤
        if (isDubbingVideoBlocked(media.bookType)) {
            ToastUtils.makeText(getContext(), ResourceUtil.getString(dubbingTypeTipRes), 0).show();
            return false;
        }
        if (isAudioTypeBlocked(media.bookType)) {
            ToastUtils.makeText(getContext(), ResourceUtil.getString(audioTypeTipRes), 0).show();
            return false;
        }
        if (isVideoTypeBlocked(media.bookType)) {
            ToastUtils.makeText(getContext(), ResourceUtil.getString(videoTypeTipRes), 0).show();
            return false;
        }

        return addMediaSelection(SelectArgs.fromMedia(media), finisCallback);
    }

    /**
     * Dubbing-video books are allowed only for dubbing tasks. These three helpers read
     * taskSetting.taskType, not parameter.taskType.
     */
    private boolean isDubbingVideoBlocked(eBookType type) {
        return type == eBookType.dubbing_video && parameter.taskSetting.taskType != eTaskType.dubbing;
    }

    /**
     * Custom tasks accept any book; otherwise audio books are limited to listen and all tasks.
     */
    private boolean isAudioTypeBlocked(eBookType type) {
        eTaskType taskType = parameter.taskSetting.taskType;
        if (taskType == eTaskType.custom) return false;

        return type == eBookType.audio && taskType != eTaskType.listen && taskType != eTaskType.all;
    }

    /**
     * Custom tasks accept any book; otherwise video books are limited to read, watchVideo and all
     * tasks.
     */
    private boolean isVideoTypeBlocked(eBookType type) {
        eTaskType taskType = parameter.taskSetting.taskType;
        if (taskType == eTaskType.custom) return false;

        return type == eBookType.video && taskType != eTaskType.read && taskType != eTaskType.watchVideo && taskType != eTaskType.all;
    }

    /**
     * Handles a tapped share by content type. Show content is added directly only for custom
     * tasks; Agc content uses the same mode test as onLessonSelected and toggles through
     * updateLessonSelection; examination papers toggle through toggleShare. Everything else is
     * filtered by task type and by content checks, then its media and lesson are loaded and
     * toggled. Every path returns false, and results are reported through the callback.
     */
    @Override
    public boolean onShareSelected(SShare share, FinishCallback finisCallback) {
        if (share.contentType == eContentType.EduShow || share.contentType == eContentType.AgcShow) {
            if (parameter.taskType == eTaskType.custom) {
                parameter.taskSetting.contentId = share.mediaId;
                parameter.taskSetting.mediaTitle = share.title;
                parameter.taskSetting.sourceContentId = share.sourceContentId;
                parameter.taskSetting.sourceContentType = share.sourceContentType;
                // The share is turned into a lesson so addShowLesson can copy the source fields
                // just written into the template.
                parameter.addShowLesson(share.toAgcSimpleLesson());
                if (finisCallback != null) {
                    finisCallback.onFinish(true);
                }
            } else {
                ToastUtils.show(activity, R.string.message_tst_explain_not_support_add);
                if (finisCallback != null) {
                    finisCallback.onFinish(false);
                }
            }
            return false;
        } else if (share.contentType == eContentType.Agc) {
            if (parameter != null) {//计划课任务和自动分配课任务的添加
                if (parameter.dorreDexType == eDorredexType.plan || (parameter.dorreDexType == eDorredexType.serial && !parameter.IsAuto)) {
                    // When isLessonValid rejects the lesson, nothing is toggled and the callback
                    // is not called.
                    if (isLessonValid(share.toAgcSimpleLesson())) {
                        // Page index 0 is passed because a share has no list position; in these
                        // modes the auto serial block in updateLessonSelection does not run.
                        updateLessonSelection(share.toAgcSimpleLesson(), 0);
                        if (finisCallback != null) {
                            finisCallback.onFinish(true);
                        }
                    }
                    return false;
                }
            }
            ToastUtils.show(activity, R.string.message_tst_creation_not_support_add);
            return false;
        } else if (parameter.taskType == eTaskType.examinationPaper) {
            // The callback gets false whether or not a paper was toggled.
            if (isExaminationPaper(share))
                toggleShare(share);
            finisCallback.onFinish(false);
            return false;
        } else if (parameter.taskType == eTaskType.exam) {
            if (!isExamShare(share)) {
                ToastUtils.makeText(getContext(), ResourceUtil.getString(R.string.message_tst_book_has_not_exam), 0).show();
                return false;
            }
        } else if (parameter.taskType == eTaskType.dubbing) {
            if (!isDubbingShare(share)) {
                ToastUtils.makeText(getContext(), ResourceUtil.getString(R.string.message_tst_book_has_not_dubbing), 0).show();
                return false;
            }
        } else if (parameter.taskType == eTaskType.practice) {
        } else {

            // Practice tasks skip this branch; every other remaining task type goes through the
            // three book-type blocks.
            if (isDubbingVideoBlocked(share.bookType)) {
                ToastUtils.makeText(getContext(), ResourceUtil.getString(dubbingTypeTipRes), 0).show();
                return false;
            }
            if (isAudioTypeBlocked(share.bookType)) {
                ToastUtils.makeText(getContext(), ResourceUtil.getString(audioTypeTipRes), 0).show();
                return false;
            }
            if (isVideoTypeBlocked(share.bookType)) {
                ToastUtils.makeText(getContext(), ResourceUtil.getString(videoTypeTipRes), 0).show();
                return false;
            }
        }

        // 没有音频时只提示，不阻止添加
        if (share.contentType != eContentType.EduBook) {
            // EduBook shares skip this check and the content checks below.
            if (parameter.taskType == eTaskType.listen && !share.hasAudio) {
                ToastUtils.makeText(getContext(), ResourceUtil.getString(R.string.message_tst_gkwbbhypbntjdm), 0).show();
            }
        }

        // Read tasks need photo content, or photo or video when the user allows video for read
        // tasks.
        if (share.contentType != eContentType.EduBook) {
            if (parameter.taskType == eTaskType.read) {
                boolean result = false;
                if (AppContext.user.enableVideoSelectForReadTask()) {
                    if (share.hasPhoto || share.hasVideo) result = true;
                } else {
                    if (share.hasPhoto) result = true;
                }
                if (!result) {
                    ToastUtils.makeText(getContext(), ResourceUtil.getString(R.string.description_tip_wkydnr), 0).show();
                    return false;
                }
            }
        }

        // watchVideo tasks need hasVideo.
        if (share.contentType != eContentType.EduBook) {
            if (parameter.taskType == eTaskType.watchVideo && !share.hasVideo) {
                ToastUtils.makeText(getContext(), ResourceUtil.getString(R.string.description_tip_wspnr), 0).show();
                return false;
            }
        }

        // record tasks need hasPhoto.
        if (share.contentType != eContentType.EduBook) {
            if (parameter.taskType == eTaskType.record && !share.hasPhoto) {
                ToastUtils.makeText(getContext(), ResourceUtil.getString(R.string.message_tst_gkwbbhtpbntjdl), 0).show();
                return false;
            }
        }

        // Single shares cannot be added in auto serial mode. This test runs after the content
        // checks, so a toast from an earlier check can appear instead.
        if (parameter.dorreDexType == eDorredexType.serial && parameter.IsAuto) {
            ToastUtils.showString(getContext(), ResourceUtil.getString(R.string.description_autoassign_notsupport_single_courseware));
            return false;
        }

        // The loader hands the share's media and lesson to the lambda, which toggles the lesson by
        // lessonId only when it passes isLessonValid.
        new ShareMediaLoader(activity, share).loadMediaAndLesson((media, lesson) -> {
            toggleLessonIfValid(media, lesson, finisCallback);
        });

        return false;
    }

    /**
     * True only for ExaminationPaper content.
     */
    private boolean isExaminationPaper(SShare share) {
        boolean isExam = false;
        if (share.contentType == eContentType.ExaminationPaper)
            isExam = true;
        return isExam;
    }

    /**
     * Also requires the dubbing task type, so the result is false for any other task even with a
     * dubbing_video share.
     */
    private boolean isDubbingShare(SShare share) {
        return parameter.taskType == eTaskType.dubbing && share.bookType == eBookType.dubbing_video;
    }

    /**
     * Requires both hasExam and the exam task type.
     */
    private boolean isExamShare(SShare share) {
        return share.hasExam && parameter.taskType == eTaskType.exam;
    }

    /**
     * Factory for the common case; the four-argument constructor also copies pageAssign from the
     * task setting.
     */
    public static iActivityListenerCreator createParameter(eDorredexType dorreDexType, STaskSetting taskSetting, eTaskType taskType, boolean multipleChoce) {
        return new Parameter(dorreDexType, taskSetting, taskType, multipleChoce);
    }

    /**
     * Same as createParameter plus the Agc attachment list and the deduplication flag; this
     * constructor leaves pageAssign false.
     */
    public static iActivityListenerCreator createAgcParameter(eDorredexType dorreDexType, STaskSetting taskSetting, eTaskType taskType, boolean multipleChoce, List<SAgcAttach> sAgcAttacheList, boolean isSupportDeduplication) {
        return new Parameter(dorreDexType, taskSetting, taskType, multipleChoce, sAgcAttacheList, isSupportDeduplication);
    }

    /**
     * Also sets isOnlySelectBook, and copies IsAuto and pageAssign from the task setting.
     */
    public static iActivityListenerCreator createParameterOnlyBook(eDorredexType dorreDexType, STaskSetting taskSetting, eTaskType taskType, boolean multipleChoce, boolean isOnlySelectBook) {
        return new Parameter(dorreDexType, taskSetting, taskType, multipleChoce, isOnlySelectBook);
    }

    /**
     * Builds a lesson-range Parameter; taskType, IsAuto and pageAssign come from the task setting,
     * and selectLessonIndex is stored as targetLessonIndex.
     */
    public static iActivityListenerCreator createLessonParameter(eDorredexType dorreDexType, STaskSetting taskSetting, boolean multipleChoce, eSelectLessonType lessonType, int selectLessonIndex) {
        return new Parameter(dorreDexType, taskSetting, multipleChoce, lessonType, selectLessonIndex);
    }


    /**
     * Holds all selection state and creates the listener. taskSetting is the template for new
     * entries, taskSettings holds the picks so far, and mSelectedMap holds picked lessons by
     * lessonId in insertion order. Each add method builds a new STaskSetting, copying shared
     * fields from the template and item fields from the picked lesson or share.
     */
    public static class Parameter implements iActivityListenerCreator {
        public boolean multipleChoce;
        public eTaskType taskType;
        public eSelectLessonType lessonType;
        public eVoiceAssessType voiceAssessType;
        public eDorredexType dorreDexType;
        public STaskSetting taskSetting;
        public ArrayList<STaskSetting> taskSettings = new ArrayList<STaskSetting>();
        public List<SAgcAttach> sAgcAttacheList;
        public String photoUrl;
        /**
         * -1 means no boundary lesson yet; otherwise it is the list index that the next start or
         * end pick must respect.
         */
        public int targetLessonIndex = -1;
        /**
         * Index of the lesson most recently picked or reported through the selection callbacks.
         */
        public int selectLessonIndex;
        public boolean IsAuto = false;
        public boolean isUpdate = false;
        /**
         * When true, a non-show media pick finishes without opening the lesson picker.
         */
        public boolean isOnlySelectBook;
        /**
         * Lets a plan-mode pick skip the confirm dialog; addLesson also copies it into each new
         * entry.
         */
        public boolean pageAssign;
        /**
         * Page indexes copied into each entry made by addLesson.
         */
        public Integer[] contentIndexs;
        public boolean isSupportDeduplication = false;
        /**
         * Private, but the outer class reads it directly; LinkedHashMap keeps picks in selection
         * order.
         */
        private LinkedHashMap<String, SSimpleLesson> mSelectedMap = new LinkedHashMap<String, SSimpleLesson>();

        public Parameter() {
        }

        /**
         * Leaves pageAssign and IsAuto false.
         */
        public Parameter(eDorredexType dorreDexType, STaskSetting taskSetting, eTaskType taskType, boolean multipleChoce, List<SAgcAttach> sAgcAttacheList, boolean isSupportDeduplication) {
            this.dorreDexType = dorreDexType;
            this.taskSetting = taskSetting;
            this.taskType = taskType;
            this.multipleChoce = multipleChoce;
            this.sAgcAttacheList = sAgcAttacheList;
            this.isSupportDeduplication = isSupportDeduplication;
        }

        /**
         * The only constructor that sets isUpdate.
         */
        public Parameter(eDorredexType dorreDexType, STaskSetting taskSetting, boolean isUpdate, eTaskType taskType, boolean multipleChoce) {
            this.dorreDexType = dorreDexType;
            this.taskSetting = taskSetting;
            this.taskType = taskType;
            this.multipleChoce = multipleChoce;
            this.isUpdate = isUpdate;
        }

        /**
         * taskType is taken from the task setting, and selection is single-choice.
         */
        public Parameter(eDorredexType dorreDexType, STaskSetting taskSetting) {
            this.dorreDexType = dorreDexType;
            this.taskSetting = taskSetting;
            taskType = taskSetting.taskType;
            multipleChoce = false;
        }

        public Parameter(eDorredexType dorreDexType, STaskSetting taskSetting, eTaskType taskType, boolean multipleChoce) {
            this.dorreDexType = dorreDexType;
            this.taskSetting = taskSetting;
            this.taskType = taskType;
            this.multipleChoce = multipleChoce;
            // taskSetting must be non-null here, since pageAssign is read from it.
            this.pageAssign = taskSetting.pageAssign;

        }


        public Parameter(eDorredexType dorreDexType, STaskSetting taskSetting, eTaskType taskType, boolean multipleChoce, boolean pageAssign, Integer[] contentIndexs) {
            this.dorreDexType = dorreDexType;
            this.taskSetting = taskSetting;
            this.taskType = taskType;
            this.multipleChoce = multipleChoce;
            this.pageAssign = pageAssign;
            this.contentIndexs = contentIndexs;
        }

        //周期性自动分配上课课节选择开始或结束的列表
        public Parameter(eDorredexType dorreDexType, STaskSetting taskSetting, boolean multipleChoce, eSelectLessonType lessonType, int targetLessonIndex) {
            // targetLessonIndex is the boundary that onLessonIndexSelected checks the next range
            // pick against.
            this.dorreDexType = dorreDexType;
            this.taskSetting = taskSetting;
            this.multipleChoce = multipleChoce;
            this.lessonType = lessonType;
            this.targetLessonIndex = targetLessonIndex;
            this.taskType = taskSetting.taskType;
            this.IsAuto = taskSetting.isAuto;
            this.pageAssign = taskSetting.pageAssign;
        }

        /**
         * Chains to the four-argument constructor, so pageAssign is copied as well.
         */
        public Parameter(eDorredexType dorreDexType, STaskSetting taskSetting, eTaskType taskType, boolean multipleChoce, boolean isOnlySelectBook) {
            this(dorreDexType, taskSetting, taskType, multipleChoce);
            this.isOnlySelectBook = isOnlySelectBook;
            this.IsAuto = taskSetting.isAuto;
        }

        /**
         * Rebuilds the listener from this Parameter; the host activity must be a BaseActivity, or
         * the cast throws ClassCastException.
         */
        @Override
        public LessonSelectListener create(ActivityHost activity) {
            return new SelectBookCreateHomework((BaseActivity) activity.getActivity(), this);
        }

        /**
         * Agc entries take contentId and media title from the lesson itself rather than from the
         * template, and start and end at the same lesson.
         */
        public void addAgcLesson(SSimpleLesson lesson) {
            STaskSetting setting = new STaskSetting();
            setting.id = taskSetting.id;
            setting.contentType = lesson.getContentType();
            setting.taskType = taskSetting.taskType;
            setting.contentId = lesson.mediaId;
            setting.mediaTitle = lesson.title;
            setting.period = taskSetting.period;
            setting.lessonId = lesson.lessonId;
            setting.taskCount = taskSetting.taskCount;
            setting.lessonTitle = lesson.title;
            setting.taskTitle = lesson.title;
            setting.endLessonId = lesson.lessonId;
            setting.endLessonTitle = taskSetting.endLessonTitle;
            setting.taskSanpShotUrl = lesson.snapshotUrl;
            setting.enabled = true;
            taskSettings.add(setting);
        }

        /**
         * Like addAgcLesson but for a share: contentId and media title come from the template, and
         * examUrl is copied from the share.
         */
        public void addAgcShare(SShare sShare) {
            STaskSetting setting = new STaskSetting();
            setting.id = taskSetting.id;
            setting.contentType = sShare.contentType;
            setting.taskType = taskSetting.taskType;
            setting.contentId = taskSetting.contentId;
            setting.mediaTitle = taskSetting.mediaTitle;
            setting.period = taskSetting.period;
            setting.lessonId = sShare.lessonId;
            setting.taskCount = taskSetting.taskCount;
            setting.lessonTitle = sShare.title;
            setting.taskTitle = sShare.title;
            setting.endLessonId = sShare.lessonId;
            setting.endLessonTitle = taskSetting.endLessonTitle;
            setting.taskSanpShotUrl = sShare.snapshotUrl;
            setting.examUrl = sShare.examUrl;
            setting.enabled = true;
            taskSettings.add(setting);
        }

        /**
         * Custom tasks keep the lesson's own content type; all other task types are stored as
         * EduBook. Start and end lesson are the same, and pageAssign and contentIndexs come from
         * this Parameter.
         */
        public void addLesson(SSimpleLesson lesson) {
            STaskSetting setting = new STaskSetting();
            setting.id = taskSetting.id;
            setting.contentType = taskType == eTaskType.custom ? lesson.getContentType() : eContentType.EduBook;
            setting.taskType = taskSetting.taskType;
            setting.contentId = taskSetting.contentId;
            setting.mediaTitle = taskSetting.mediaTitle;
            setting.period = taskSetting.period;
            setting.lessonId = lesson.lessonId;
            setting.taskCount = taskSetting.taskCount;
            setting.lessonTitle = lesson.title;
            setting.taskTitle = lesson.title;
            setting.endLessonId = lesson.lessonId;
            setting.paidBookType = lesson.paidBookType;
            setting.endLessonTitle = taskSetting.endLessonTitle;
            setting.taskSanpShotUrl = lesson.snapshotUrl;
            setting.enabled = true;
            setting.pageAssign = pageAssign;
            setting.contentIndexs = contentIndexs;
            setting.chapterId = lesson.chapterId;
            taskSettings.add(setting);
        }

        /**
         * Always stored as ExaminationPaper content, with examUrl taken from the share.
         */
        public void addShare(SShare share) {
            STaskSetting setting = new STaskSetting();
            setting.id = taskSetting.id;
            setting.contentType = eContentType.ExaminationPaper;
            setting.taskType = taskSetting.taskType;
            setting.contentId = taskSetting.contentId;
            setting.mediaTitle = taskSetting.mediaTitle;
            setting.period = taskSetting.period;
            setting.lessonId = share.lessonId;
            setting.taskCount = taskSetting.taskCount;
            setting.lessonTitle = share.title;
            setting.taskTitle = share.title;
            setting.endLessonId = share.lessonId;
            setting.endLessonTitle = taskSetting.endLessonTitle;
            setting.taskSanpShotUrl = share.snapshotUrl;
            setting.examUrl = share.examUrl;
            setting.enabled = true;
            taskSettings.add(setting);
        }

        //添加展示的课件
        public void addShowLesson(SSimpleLesson lesson) {
            // Like addLesson, but it also copies sourceContentId and sourceContentType from the
            // template; onShareSelected fills those just before calling this.
            STaskSetting setting = new STaskSetting();
            setting.id = taskSetting.id;
            setting.contentType = taskType == eTaskType.custom ? lesson.getContentType() : eContentType.EduBook;
            setting.sourceContentId = taskSetting.sourceContentId;
            setting.sourceContentType = taskSetting.sourceContentType;
            setting.taskType = taskSetting.taskType;
            setting.contentId = taskSetting.contentId;
            setting.mediaTitle = taskSetting.mediaTitle;
            setting.period = taskSetting.period;
            setting.lessonId = lesson.lessonId;
            setting.taskCount = taskSetting.taskCount;
            setting.lessonTitle = lesson.title;
            setting.taskTitle = lesson.title;
            setting.endLessonId = lesson.lessonId;
            setting.endLessonTitle = taskSetting.endLessonTitle;
            setting.taskSanpShotUrl = lesson.snapshotUrl;
            setting.enabled = true;
            taskSettings.add(setting);
        }

        /**
         * Returns the live map, so changes made by the caller affect this Parameter.
         */
        public LinkedHashMap<String, SSimpleLesson> getSelectLessons() {
            return mSelectedMap;
        }
    }

    /**
     * Reads parameter.taskType, which can differ from taskSetting.taskType.
     */
    public eTaskType getTaskType() {
        return parameter.taskType;
    }


    /**
     * Only records the index; the selection lists are left untouched.
     */
    @Override
    public void onLessonIndexChanged(SSimpleLesson lesson, int index) {
        parameter.selectLessonIndex = index;
    }

    @Override
    public boolean isMultipleChoice() {
        return parameter.multipleChoce;
    }

    /**
     * Stores the Parameter so the next screen can rebuild this listener.
     */
    @Override
    public void writeToIntent(Intent intent) {
        CommonUtils.putListenerCreator(intent, parameter);
    }

    /**
     * Always false here, whatever Parameter.isSupportDeduplication holds.
     */
    @Override
    public boolean isDeduplicationOn() {
        return false;
    }

    @Override
    public boolean isSearchAllowed() {
        return false;
    }

    /**
     * The same mode test that gates many of the checks in this class.
     */
    @Override
    public boolean isAutoSerial() {
        return parameter.dorreDexType == eDorredexType.serial && parameter.IsAuto;
    }

    /**
     * Removes each listed lesson from taskSettings and mSelectedMap by lessonId, and lowers
     * taskCount once for each lesson found. Lessons with an empty id are skipped, and lessons not
     * found change nothing.
     */
    public void removeLessons(List<SSimpleLesson> lessonList) {
        for (SSimpleLesson lesson : lessonList) {
            if (!TextUtils.isEmpty(lesson.lessonId)) {
                for (STaskSetting setting : parameter.taskSettings) {
                    // Each entry's lessonId must be non-null here; the break right after remove
                    // stops the for-each from advancing over the changed list.
                    if (setting.lessonId.equals(lesson.lessonId)) {
                        parameter.taskSettings.remove(setting);
                        parameter.mSelectedMap.remove(lesson.lessonId);
                        parameter.taskSetting.taskCount--;
                        break;
                    }
                }
            }
        }

    }

    /**
     * For each entry whose lessonId has checked assets, collects the page indexes and point-read
     * items and writes them into that entry. The entries written this way are stored in
     * SettingsCache under a fixed key; entries with no checked assets are left out and keep their
     * old values.
     */
    @Override
    public void saveCheckedPages(Map<String, List<LessonAssets>> checkedLessonAssetsMap) {
        ArrayList<STaskSetting> checkedLessonList = new ArrayList<>();
        for (STaskSetting setting : parameter.taskSettings) {
            List<LessonAssets> lessonAssetsList = checkedLessonAssetsMap.get(setting.lessonId);
            if (lessonAssetsList != null && lessonAssetsList.size() > 0) {
                ArrayList<Integer> pageAssignlist = new ArrayList<>();
                ArrayList<PagePointReadItemArgus> pointReadItemArgusList = new ArrayList<>();
                for (int i = 0; i < lessonAssetsList.size(); i++) {
                    LessonAssets lessonAssets = lessonAssetsList.get(i);
                    try {
                        // A content index that is not an integer is logged and left out of the
                        // page list, but its point-read items are still kept. Example: indexes
                        // "3", "x", "5" give contentIndexs [3, 5].
                        int page = Integer.parseInt(lessonAssets.getContentIndex());
                        pageAssignlist.add(page);
                    } catch (NumberFormatException e) {
                        LSLogUtils.d("页面的index有误 == lessonAssets.getContentIndex()");
                    }

                    if (lessonAssets.getSelectItems() != null && lessonAssets.getSelectItems().size() > 0) {
                        pointReadItemArgusList.add(new PagePointReadItemArgus(lessonAssets.getContentIndex(), lessonAssets.getSelectItems()));
                    }
                }

                setting.contentIndexs = pageAssignlist.toArray(new Integer[pageAssignlist.size()]);
                if (pointReadItemArgusList.size() > 0) {
                    setting.workReadItems = pointReadItemArgusList;
                } else {
                    // An empty list rather than null, so every entry written here has the field
                    // set.
                    setting.workReadItems = new ArrayList<PagePointReadItemArgus>();
                }
                checkedLessonList.add(setting);
            }
        }
        SettingsCache.getInstance().put("taskSettingsOfcheckedPages", checkedLessonList);
    }

    /**
     * When selecting, runs validateLesson and then isLessonValid; otherwise it only asks
     * isLessonPlayable, which shows no toast.
     */
    public boolean isLessonSelectable(SSimpleLesson lesson, boolean isSelect) {
        if (isSelect) {
            if (!validateLesson(lesson)) {
                return false;
            } else {
                return isLessonValid(lesson);
            }
        } else {
            return isLessonPlayable(lesson);
        }
    }

    /**
     * Applies the same content rules as the check methods, keyed on parameter.taskType, but shows
     * no toasts. The only auto serial shortcut here is the Agc refusal, so exam and watchVideo are
     * still checked in that mode.
     */
    public boolean isLessonPlayable(SSimpleLesson lesson) {
        // 自动生成的作业，过滤样本
        if (lesson.getContentType() != null && lesson.getContentType() == eContentType.Agc) {
            if (parameter.dorreDexType == eDorredexType.serial && parameter.IsAuto) {
                return false;
            }
        }
        if (parameter.taskType == eTaskType.exam && !lesson.hasExam)
            return false;
        if (parameter.taskType == eTaskType.dubbing && !lesson.hasDubbing)
            return false;
        if (parameter.taskType == eTaskType.record && !lesson.hasPhoto)
            return false;
        if (parameter.taskType == eTaskType.listen && !lesson.hasAudio)
            return false;
        if (parameter.taskType == eTaskType.read && !lesson.hasPhoto && !(lesson.hasVideo && AppContext.user.enableVideoSelectForReadTask()) && !lesson.hasLink && !lesson.hasOffice)
            return false;
        if (parameter.taskType == eTaskType.watchVideo && !lesson.hasVideo) {
            return false;
        }
        if (parameter.taskType == eTaskType.spell && !lesson.hasPhoto) {
            return false;
        }
        return true;
    }

    /**
     * An invalid lesson stops here after its toast; in multiple-choice mode a valid click does
     * nothing further.
     */
    @Override
    public void onLessonClick(SSimpleLesson lesson, SelectType selectType, int index, int page, FinishCallback finishCallback) {
        if (!isLessonValid(lesson))
            return;
        if (!parameter.multipleChoce) {
            this.onLessonSelected(lesson, index, page, finishCallback);
        }
    }

    /**
     * Confirms a lesson picked by index. With no lessonType it just reports validity. In range
     * mode it checks the pick's order against targetLessonIndex and, once a boundary exists,
     * checks the lessons in between through the server.
     */
    @Override
    public void onLessonIndexSelected(SSimpleLesson lesson, int index, FinishCallback finishCallback) {
        if (!validateLesson(lesson))
            return;
        if (parameter.lessonType == null) {//提交选中的课时
            finishCallback.onFinish(isLessonValid(lesson));
        } else {
            // Example: with targetLessonIndex 2, a start pick at 4 is refused and a start at 1
            // passes. The end check mirrors this: an end pick at 1 against a boundary of 3 is
            // refused.
            if (parameter.lessonType == eSelectLessonType.startLesson && parameter.targetLessonIndex >= 0 && parameter.targetLessonIndex < index) {
                String message = ResourceUtil.getString(R.string.message_tst_starting_text_must_be_before_the_end_text);
                ToastUtils.makeText(getContext(), message, 0).show();
                return;
            }
            if (parameter.lessonType == eSelectLessonType.endLesson && parameter.targetLessonIndex > index) {
                String message = ResourceUtil.getString(R.string.message_tst_end_text_must_be_after_the_starting_text);
                ToastUtils.makeText(getContext(), message, 0).show();
                return;
            }

            // -1 means no boundary yet, so only the lesson itself is validated.
            if (parameter.targetLessonIndex == -1) {
                finishCallback.onFinish(isLessonValid(lesson));
            } else {
                verifyLessonRange(index, lesson, finishCallback);
            }
        }
    }

    /**
     * Like onShareSelected, but adds the share through addMediaSelection. Agc shares for practice
     * or book tasks need isMeHasAgcSpeech to be true, then follow the plan or manual-serial
     * toggle. Show content needs a custom task. Other shares go through the task-type filters,
     * without the per-content checks of onShareSelected.
     */
    @Override
    public boolean onShareChosen(SShare share, FinishCallback callback) {
        if (share.contentType == eContentType.Agc) {
            if (parameter != null && (parameter.taskType == eTaskType.practice || parameter.taskType == eTaskType.book)) {
                if (!AppContext.user.isMeHasAgcSpeech()) {
                    ToastUtils.show(activity, R.string.message_tst_creation_not_support_add);
                    return false;
                }
            }
            if (parameter != null) {//计划课任务和自动分配课任务的添加
                if (parameter.dorreDexType == eDorredexType.plan || (parameter.dorreDexType == eDorredexType.serial && !parameter.IsAuto)) {
                    if (isLessonValid(share.toAgcSimpleLesson())) {
                        updateLessonSelection(share.toAgcSimpleLesson(), 0);
                        if (callback != null) {
                            callback.onFinish(true);
                        }
                    }
                    return false;
                }
            }
            ToastUtils.show(activity, R.string.message_tst_creation_not_support_add);
            return false;
        } else if ((share.contentType == eContentType.EduShow || share.contentType == eContentType.AgcShow) && (parameter.taskType != eTaskType.custom)) {
            ToastUtils.show(activity, R.string.message_tst_explain_not_support_add);
            return false;
        } else {
            if (parameter.taskType == eTaskType.exam) {
                if (!share.hasExam) {
                    ToastUtils.showRes(getContext(), R.string.message_tst_book_has_not_exam);
                    return false;
                }
            } else if (parameter.taskType == eTaskType.dubbing) {
                if (!isDubbingShare(share)) {
                    ToastUtils.makeText(getContext(), ResourceUtil.getString(R.string.message_tst_book_has_not_dubbing), 0).show();
                    return false;
                }
            } else if (parameter.taskType == eTaskType.practice) {
            } else {
                if (isDubbingVideoBlocked(share.bookType)) {
                    ToastUtils.makeText(getContext(), ResourceUtil.getString(dubbingTypeTipRes), 0).show();
                    return false;
                }
                if (isAudioTypeBlocked(share.bookType)) {
                    ToastUtils.makeText(getContext(), ResourceUtil.getString(audioTypeTipRes), 0).show();
                    return false;
                }
                if (isVideoTypeBlocked(share.bookType)) {
                    ToastUtils.makeText(getContext(), ResourceUtil.getString(videoTypeTipRes), 0).show();
                    return false;
                }
            }

            // The share becomes SelectArgs and follows the media path: show content is added at
            // once, and other shares finish or open the lesson picker.
            return addMediaSelection(SelectArgs.fromShare(share), callback);
        }

    }

    public Parameter getParameter() {
        return parameter;
    }

    /**
     * The activity doubles as the Context for toasts.
     */
    private Context getContext() {
        return activity;
    }

    /**
     * listen, record and exam map to fixed messages; any other task type returns title as passed.
     */
    private String getNoTaskMessage(eTaskType taskType, String title) {
        String message = title;
        switch (taskType) {
            case listen:
                message = ResourceUtil.getString(R.string.message_dig_task_no_audio);
                break;
            case record:
                message = ResourceUtil.getString(R.string.message_dig_task_no_phto);
                break;
            case exam:
                message = ResourceUtil.getString(R.string.message_dig_task_no_exam);
                break;
        }
        return message;
    }

    // 检查开始与结束课节之间的课是否都缺少任务所需的内容
    private void verifyLessonRange(final int index, final SSimpleLesson lesson, final FinishCallback finishCallback) {
        // Fetches the book's lessons and checks every lesson between the new pick and
        // targetLessonIndex, both ends included, for the content the task needs: audio for listen,
        // photo for record. Only when every one of them lacks it does a notice dialog appear and
        // the pick stop; otherwise the callback gets the result of isLessonValid. Other task types
        // collect nothing and always go to the callback.
        ServiceHub.mediaService.getSimpleLessons(parameter.taskSetting.contentId, null, new ResponseCallback<SimpleLessonResponse>() {
            @Override
            public void onResponse(SimpleLessonResponse resp, Exception e) {
                // When ResponseChecker.check returns false, nothing further happens here.
                if (ResponseChecker.check(activity, resp, e, ResourceUtil.getString(R.string.message_tst_hqkbxsykw))) {

                    List<SSimpleLesson> nullLessons = new ArrayList<>();
                    StringBuilder ex = new StringBuilder(ResourceUtil.getString(R.string.message_sxkwzyxkw));
                    boolean isEmpty = false;
                    switch (parameter.taskSetting.taskType) {
                        case listen:
                            ex.append(ResourceUtil.getString(R.string.message_bbhypbntjd));
                            if (parameter.lessonType == eSelectLessonType.startLesson) {
                                // A start pick walks from the new index up to the boundary, and an
                                // end pick walks from the boundary up to the new index. The
                                // indexes go straight into resp.simpleLessons, so they must be
                                // valid positions in that list.
                                for (int i = index; i <= parameter.targetLessonIndex; i++) {
                                    // isEmpty is true when the lesson exists and has audio; a null
                                    // or audio-less lesson is collected.
                                    isEmpty = resp.simpleLessons.get(i) != null && resp.simpleLessons.get(i).hasAudio;
                                    if (!isEmpty)
                                        nullLessons.add(resp.simpleLessons.get(i));
                                }
                            } else if (parameter.lessonType == eSelectLessonType.endLesson) {
                                for (int i = parameter.targetLessonIndex; i <= index; i++) {
                                    isEmpty = resp.simpleLessons.get(i) != null && resp.simpleLessons.get(i).hasAudio;
                                    if (!isEmpty)
                                        nullLessons.add(resp.simpleLessons.get(i));
                                }
                            }
                            break;
                        case record:
                            ex.append(ResourceUtil.getString(R.string.message_bbhtpbnrj));
                            if (parameter.lessonType == eSelectLessonType.startLesson) {
                                for (int i = index; i <= parameter.targetLessonIndex; i++) {
                                    isEmpty = resp.simpleLessons.get(i) != null && resp.simpleLessons.get(i).hasPhoto;
                                    if (!isEmpty)
                                        nullLessons.add(resp.simpleLessons.get(i));
                                }
                            } else if (parameter.lessonType == eSelectLessonType.endLesson) {
                                for (int i = parameter.targetLessonIndex; i <= index; i++) {
                                    isEmpty = resp.simpleLessons.get(i) != null && resp.simpleLessons.get(i).hasPhoto;

                                    if (!isEmpty)
                                        nullLessons.add(resp.simpleLessons.get(i));
                                }
                            }
                            break;
                    }
                    // Example: start 2 and end 5 cover 4 lessons, and the dialog shows only if all
                    // 4 were collected. Up to three titles are appended, then "..." at the fourth.
                    if (nullLessons.size() > 0 && nullLessons.size() == Math.abs(parameter.targetLessonIndex - index) + 1) {
                        for (int i = 0; i < nullLessons.size(); i++) {
                            if (i < 3)
                                ex.append(new StringBuilder(nullLessons.get(i).title + "\n"));
                            if (i == 3) {
                                ex.append("...");
                                break;
                            }
                        }
                        ConfirmDialog cd = new ConfirmDialog(activity)
                                .setTitleText(ResourceUtil.getString(R.string.title_t_shi));
                        // The positive button has no handler, so on this path finishCallback is
                        // never called.
                        cd.setMessageText(getNoTaskMessage(parameter.taskSetting.taskType, ex.toString()))
                                .setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), null)
                                .show();
                    } else {
                        finishCallback.onFinish(isLessonValid(lesson));
                    }
                }
            }
        });
    }
}
