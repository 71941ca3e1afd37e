/*
 * Base landscape picker screen that lets a user choose media, shared content, courseware or
 * lessons and reports the choice back. onCreate reads the intent extras, builds a listener from a
 * serialized creator, keeps it in each listener role it implements, and then lets the subclass add
 * its tabs through setupContent. Each select call goes to the matching listener with a wrapped
 * callback. The wrapper uses the listener's multi-select flag and the item to decide whether
 * finishWithResult runs before the caller's callback. finishWithResult fills a result intent and
 * hands off to finishToSource, which notifies a registered finish listener and then either reopens
 * teaching-flow editing or brings the source activity to the front.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.UI.base.BasePresenter;
import com.quanevan.common.UI.base.BaseView;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.SMedia;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.gson.eActiveOrigin;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.customView.SpeedDialog;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.ui.base.SubviewSplitActivity;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.opw.items.LectureDataManager;
import com.quanevan.tyty.inst.ui.opw.ui.SelectBookToOPW;
import com.quanevan.tyty.inst.ui.opw.ui.TeachFlowActivity;
import com.quanevan.tyty.inst.ui.select.media.iListener.eShowSelectType;
import com.quanevan.tyty.inst.ui.select.media.iPresenter.SelectBookPresenter;
import com.quanevan.tyty.inst.ui.course.courselist.editLecturebook.EditLecturebook;
import resources.ResourceUtil;
import app.common.ToastUtils;
import report.EventReporter;
import lecture.LectureDataCallback;

import selection.LessonSelectListener;
import selection.MediaShareSelectListener;
import selection.ShareListener;

import callback.FinishCallback;

import java.util.HashMap;

public abstract class SelectContentActivity_H<V extends BaseView, P extends BasePresenter<V>> extends SubviewSplitActivity<V, P> implements MediaShareSelectListener, ShareListener {
    /**
     * Read from the "MultiSelectKey" extra in onCreate and false when absent. Only isMultiSelect
     * returns it; the result wrappers consult the listeners' own flags instead.
     */
    private boolean multiSelect;
    /**
     * The three listener fields are filled from the one object made by the intent's creator, so a
     * single listener can hold any of the three roles. Each field stays null when there is no
     * creator or the object lacks that interface.
     */
    private LessonSelectListener activityListener;
    private MediaShareSelectListener selectListener;
    private ShareListener shareListener;
    /**
     * Defaults to eActiveOrigin.other when the intent carries no "ActiveOriginKey" extra.
     */
    eActiveOrigin activeOrigin;
    /**
     * Found by R.id.scrollview in rootView during onCreate, after super.onCreate, so the layout
     * must exist by then. It is null until onCreate runs.
     */
    protected SpeedDialog scrollView;
    /**
     * Checked after setupContent, so a subclass can set it there to skip selecting page 0 and
     * registering the close listener.
     */
    protected boolean deferInit;

    /**
     * Returns control to the screen that opened the picker. With an empty className it only
     * finishes the activity. Otherwise, the listener registered under fromActivity in
     * SelectBookActivity_H.finishListeners, if there is one, first gets RESULT_OK and data.
     */
    public static void finishToSource(BaseActivity activity, String className, String fromActivity, Intent data) {
        if (!TextUtils.isEmpty(className)) {
            try {
                ActivityHost.ActivityResultCallback finishListener = SelectBookActivity_H.finishListeners.get(fromActivity);
                if (finishListener != null) {
                    finishListener.onActivityResult(RESULT_OK, data);
                    LSLogUtils.d("finish listener = " + finishListener.toString());
                }
                LSLogUtils.d("finish fromActivity = " + fromActivity);
                LSLogUtils.d("finish className = " + className);
                // When the source was the teaching flow, the choice carried in data reopens
                // editing instead of starting className. The lesson wins over the share, which
                // wins over the course lesson, and the empty lecture id leaves lecture.id unset.
                // If data carries no Parameter, nothing opens.
                if (TextUtils.equals(fromActivity, TeachFlowActivity.class.getName())) {
                    LSLogUtils.d(activity.getClass().getName(), "重启TeachFlowActivity");
                    SelectBookToOPW.Parameter p = CommonUtils.getExtra(data, SelectBookToOPW.Parameter.class);
                    if (p != null) {
                        if (p.lesson != null) {
                            openEditLectureFromLesson(activity, p.lesson, "");
                        } else if (p.share != null) {
                            openEditLecture(activity, p.share, "");
                        } else if (p.courseLesson != null) {
                            // Course lessons are loaded first, and openTeachFlow starts the
                            // teaching flow only when the load callback gives a non-null result.
                            LectureDataManager.getInstance().loadCourseLesson(activity, p.courseLesson.getId(), true, true, result -> {
                                SelectContentActivity_H.openTeachFlow(activity, p, result);
                            });
                        }
                    }
                    // On this path it neither starts className nor finishes the activity.
                    return;
                }
                // className must be a fully qualified class name. REORDER_TO_FRONT brings an
                // existing instance of that activity forward instead of stacking a new one. Any
                // exception here, such as an unknown class, ends in activity.finish().
                Class clazz = Class.forName(className);
                Intent intent = new Intent(activity, clazz);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                activity.finish();
            }
        } else {
            activity.finish();
        }
    }

    /**
     * Called from onCreate after the listeners are assigned and scrollView is found; subclasses
     * add their tabs here.
     */
    public abstract void setupContent();

    private static void openTeachFlow(BaseActivity activity, SelectBookToOPW.Parameter p, LectureDataCallback result) {
        if (result == null) {
            return;
        }
        TeachFlowActivity.start(activity, p.courseLesson.getId());
    }

    /**
     * Result wrapper for selectMedia. In single-select mode, as reported by shareListener, a
     * success runs finishWithResult first. The caller's callback then runs exactly once on every
     * path. For example, single-select outside limited mode returns after the inner call, while
     * limited mode or multi-select reaches the final call.
     */
    private void onSelectResult(FinishCallback callback, boolean success) {
        if (!shareListener.isMultiSelect()) {
            if (success) {
                finishWithResult();
            }
            if (callback != null && !AppContext.isLimitedMode()) {
                callback.onFinish(success);
                return;
            }
        }

        if (callback != null) {
            callback.onFinish(success);
        }
    }

    /**
     * Reports the chosen series-course content with its lecture id, opens its lecture and closes
     * the picker. Nothing is reported or opened when loading returned null.
     */
    private void submitLectureContent(SShare s, SelectBookPresenter.Parameter parameter, LectureDataCallback result) {
        if (result == null) {
            return;
        }
        SLecture lecture = new SLecture();
        // Uses lessonId as the course id directly, with no fallback to mediaId.
        lecture.courseId = s.lessonId;
        if (!TextUtils.isEmpty(parameter.lectureId)) {
            lecture.id = Long.parseLong(parameter.lectureId);
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("content_id", s.lessonId);
        map.put("content_type", s.contentType);
        map.put("lecture_id", parameter.lectureId);
        // Reported before the editor opens, with lecture_id as the unparsed string from parameter.
        EventReporter.report(context, map);
        new EditLecturebook().open(this.context, s.toPaper(), lecture);
        // Closes with finish() rather than finishWithResult, so no result intent is set here.
        finish();
    }

    /**
     * Result wrapper for selectCourseware. A null activityListener counts as single-select. A
     * success closes the picker only when the item is not a courseware menu, so choosing a menu
     * entry keeps the picker open. The callback runs once either way.
     */
    private void onCoursewareResult(SShare s, FinishCallback callback, boolean success) {
        if ((activityListener == null || !activityListener.isMultiSelect())) {
            if (success && !s.isCoursewareMenu) {
                finishWithResult();
            }
            if (callback != null && !AppContext.isLimitedMode()) {
                callback.onFinish(success);
                return;
            }
        }

        if (callback != null) {
            callback.onFinish(success);
        }
    }

    /**
     * Result wrapper for dispatchShare. It follows the same finish and callback rules as
     * onCoursewareResult, but reads the multi-select flag from activityListener directly.
     */
    private void onPresenterResult(SShare s, FinishCallback callback, boolean success) {
        if ((!activityListener.isMultiSelect())) {
            if (success && !s.isCoursewareMenu) {
                finishWithResult();
            }
            if (callback != null && !AppContext.isLimitedMode()) {
                callback.onFinish(success);
                return;
            }
        }

        if (callback != null) {
            callback.onFinish(success);
        }
    }

    /**
     * Opens the lecture editor for a share. The course id falls back to mediaId when lessonId is
     * empty, and the lecture id is set only for a non-empty lectureId.
     */
    private static void openEditLecture(BaseActivity activity, SShare s, @Nullable String lectureId) {
        EditLecturebook instance = new EditLecturebook();
        SLecture lecture = new SLecture();
        lecture.courseId = TextUtils.isEmpty(s.lessonId) ? s.mediaId : s.lessonId;
        if (!TextUtils.isEmpty(lectureId)) {
            lecture.id = Long.parseLong(lectureId);
        }
        instance.open(activity, s.toPaper(), lecture);
    }

    /**
     * Builds the Paper field by field from the lesson, using the resolved course id as contentId.
     * A lectureId of "0" is treated like an empty one and leaves lecture.id unset.
     */
    private static void openEditLectureFromLesson(BaseActivity activity, SSimpleLesson s, @Nullable String lectureId) {
        EditLecturebook instance = new EditLecturebook();
        SLecture lecture = new SLecture();
        lecture.courseId = TextUtils.isEmpty(s.lessonId) ? s.mediaId : s.lessonId;
        if (!TextUtils.isEmpty(lectureId) && !TextUtils.equals(lectureId, "0")) {
            lecture.id = Long.parseLong(lectureId);
        }
        Paper mPaper = new Paper();
        mPaper.contentId = lecture.courseId;
        mPaper.contentType = s.getContentType();
        mPaper.title = s.title;
        mPaper.snapshotUrl = s.snapshotUrl;
        mPaper.sourceContentId = s.sourceContentId;
        mPaper.sourceContentType = s.sourceContentType;
        mPaper.paidBookType = s.paidBookType;
        mPaper.openType = s.openType;
        mPaper.bookType = s.bookType;
        mPaper.hasRelated = s.hasRelated;
        mPaper.hasPhoto = s.hasPhoto;
        mPaper.hasAudio = s.hasAudio;
        mPaper.hasVideo = s.hasVideo;
        mPaper.hasDubbing = s.hasDubbing;
        mPaper.hasExam = s.hasExam;
        instance.open(activity, mPaper, lecture);
    }

    @Override
    public eShowSelectType getSelectType() {
        // Null when no listener holds the ShareListener role.
        return shareListener != null ? shareListener.getSelectType() : null;
    }

    @Override
    public boolean selectMedia(SMedia m, FinishCallback callback) {
        // Routes the result through onSelectResult. With no media listener it returns false
        // without calling callback.
        if (selectListener != null) {
            return selectListener.selectMedia(m, (success) -> onSelectResult(callback, success));
        }
        return false;
    }

    @Override
    public boolean selectShare(SShare s, FinishCallback callback) {
        // A null share returns false without calling callback.
        if (s != null) {
            if (presenter instanceof SelectBookPresenter) {
                SelectBookPresenter.Parameter parameter = ((SelectBookPresenter) presenter).parameter;
                // Teaching-flow shortcut: a lecture book that is not series-course content opens
                // the lecture editor straight away and returns true, without calling callback or
                // closing the picker.
                if (parameter != null && parameter.fromTeachFlow && s.isLectureBook && s.contentType != eContentType.SeriesCourseLecture && s.contentType != eContentType.SeriesCourseContent) {
                    EditLecturebook instance = new EditLecturebook();
                    SLecture lecture = new SLecture();
                    lecture.courseId = TextUtils.isEmpty(s.lessonId) ? s.mediaId : s.lessonId;
                    if (!TextUtils.isEmpty(parameter.lectureId)) {
                        lecture.id = Long.parseLong(parameter.lectureId);
                    }
                    instance.open(this.context, s.toPaper(), lecture);
                    return true;
                }
            }
            // Book-like types return the courseware selection's own outcome. EduLesson and
            // series-course content return true once dispatched.
            switch (s.contentType) {
                // 电子书/故事
                case EduBook:
                case EduBookURL:
                case EduShow:
                case EduStory:
                case AgcShow:
                case Agc:
                case TEACH_MATERIAL:
                    return selectCourseware(s, callback);
                case EduLesson:
                    dispatchShare(s, callback);
                    return true;
                case SeriesCourseLecture:
                case SeriesCourseContent:
                    if (presenter instanceof SelectBookPresenter) {
                        SelectBookPresenter.Parameter parameter = ((SelectBookPresenter) presenter).parameter;
                        if (parameter != null && parameter.fromTeachFlow) {
                            // Loads asynchronously, so true is returned before the load ends. The
                            // callback then gets true only for a non-null result, and
                            // submitLectureContent does nothing for a null one.
                            LectureDataManager.getInstance().loadLesson(this.context, s.lessonId, s.contentType, true, true, result -> {
                                SelectContentActivity_H.this.submitLectureContent(s, parameter, result);
                                if (callback != null) {
                                    callback.onFinish(result != null);
                                }
                            });
                        } else {
                            dispatchShare(s, callback);
                        }
                    } else {
                        dispatchShare(s, callback);
                    }
                    return true;

                // Dispatched like EduLesson, but then falls through to return false.
                default:
                    dispatchShare(s, callback);
                    break;

            }
        }
        return false;
    }

    /**
     * Forwards to activityListener with onPresenterResult as the wrapper. When activityListener is
     * null, nothing happens and callback is never called.
     */
    public void dispatchShare(SShare s, FinishCallback callback) {
        if (this.activityListener != null) {
            this.activityListener.selectShare(s, (success) -> onPresenterResult(s, callback, success));
        }
    }

    @Override
    public boolean selectCourseware(SShare s, FinishCallback callback) {
        // An item with openWith 1 is refused with a toast when the session's isInstToZhiHui is
        // set, returning false without calling callback.
        if (s.openWith == 1 && AppContext.session.info.isInstToZhiHui()) {
            ToastUtils.show(this, ResourceUtil.getString(R.string.description_fcbq_gzyjyyxzzysy), 1);
            return false;
        }
        if (shareListener != null) {
            // Returns the listener's answer; onCoursewareResult later decides whether to close the
            // picker.
            return shareListener.selectCourseware(s, (success) -> onCoursewareResult(s, callback, success));
        }
        return false;
    }

    public void finishWithResult() {
        // Cleared first, even when the rest of the method is skipped.
        SelectBookActivity_H.resultPending = false;

        // needRefresh is a one-shot flag. While it is set, it is cleared and the method returns
        // with no result set and the picker left open.
        if (SelectLessonsActivity.needRefresh) {
            SelectLessonsActivity.needRefresh = false;
            return;
        }

        Intent data = new Intent();

        if (activityListener != null) {
            activityListener.fillResultIntent(data);
        }

        setResult(RESULT_OK, data);

        // The source activity name and the class to return to come from the "from_activity_name"
        // and "from_live_type" extras. A null or empty class name makes finishToSource only
        // finish.
        String fromActivity = getIntent().getStringExtra("from_activity_name");
        String className = getIntent().getStringExtra("from_live_type");
        finishToSource(this, className, fromActivity, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be built before scrollView is looked up in rootView.
        initViews();

        scrollView = rootView.findViewById(R.id.scrollview);

        Intent intent = getIntent();
        multiSelect = intent.getBooleanExtra("MultiSelectKey", false);
        activeOrigin = (eActiveOrigin) intent.getSerializableExtra("ActiveOriginKey");
        if (activeOrigin == null) {
            activeOrigin = eActiveOrigin.other;
        }

        // The creator is a serialized factory, and the object it makes is tested against each
        // interface separately, so one object may fill several fields.
        iActivityListenerCreator creator = (iActivityListenerCreator) intent.getSerializableExtra("kActivityLisstenerCreator");
        if (creator != null) {
            Object listener = creator.create(baseContext);
            if (listener instanceof LessonSelectListener) {
                activityListener = (LessonSelectListener) listener;
            }
            if (listener instanceof MediaShareSelectListener) {
                selectListener = (MediaShareSelectListener) listener;
            }
            if (listener instanceof ShareListener) {
                shareListener = (ShareListener) listener;
            }
        }
        // Runs before the limited-mode tip and page selection, with the listeners already
        // assigned.
        setupContent();

        if (AppContext.isLimitedMode()) {
            showTip(ResourceUtil.getString(R.string.description_xzjc));
        }

        if (deferInit) {
            return;
        }
        setPageIndex(0);

        // 监听 请求关闭页面
        registerCloseListener();
    }

    /**
     * Ignores the message type and payload and only finishes.
     */
    private void onCloseRequest(int messageType, Object message) {
        finish();
    }

    private void registerCloseListener() {
        // Registers onCloseRequest for message type 139.
        registerCallback(139, this::onCloseRequest);
    }

    @Override
    public boolean isMultiSelect() {
        return multiSelect;
    }
}
