/*
 * Base portrait picker screen that forwards media, courseware and share selections to a listener
 * built from the intent's serialized creator, and closes with a result in single-select mode.
 * onCreate reads the extras, assigns the listener to each role it implements, and calls
 * setupContent for the subclass's tabs. Each select call wraps the caller's callback, so a
 * successful single selection runs finishWithResult. finishWithResult fills the result intent
 * through activityListener, sets RESULT_OK and finishes, after which the caller's callback runs
 * exactly once.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.content.Intent;
import android.os.Bundle;

import com.quanevan.common.UI.base.BasePresenter;
import com.quanevan.common.UI.base.BaseView;
import com.quanevan.service.media.model.SMedia;
import com.quanevan.service.media.model.gson.eActiveOrigin;
import com.quanevan.service.social.model.SShare;
import com.quanevan.tyty.common.customView.SpeedDialog;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.commonqp.ui.base.SubviewSplitActivityPort;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.select.media.iListener.eShowSelectType;

import resources.ResourceUtil;

import selection.LessonSelectListener;
import selection.MediaShareSelectListener;
import selection.ShareListener;

import callback.FinishCallback;

public abstract class SelectContentActivity_V<V extends BaseView, P extends BasePresenter<V>> extends SubviewSplitActivityPort<V, P> implements MediaShareSelectListener, ShareListener {
    /**
     * Read from the "MultiSelectKey" extra and false when absent; it is returned only by
     * isMultiSelect.
     */
    private boolean multiSelect;
    /**
     * All three listener fields come from one created object and stay null for any interface it
     * lacks.
     */
    private LessonSelectListener activityListener;
    private MediaShareSelectListener selectListener;
    private ShareListener shareListener;
    eActiveOrigin activeOrigin;
    protected SpeedDialog scrollView;
    protected boolean deferInit;

    /**
     * Calls super.finish() directly after setResult, with no hand-off to a source screen.
     */
    private void finishWithResult() {
        Intent data = new Intent();

        if (activityListener != null) {
            activityListener.fillResultIntent(data);
        }
        setResult(RESULT_OK, data);
        super.finish();
    }

    /**
     * In single-select mode, as reported by shareListener, a success finishes first. The callback
     * runs once whichever branch is taken, since limited mode and multi-select fall through to the
     * final call.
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
     * A null activityListener counts as single-select, and any successful courseware pick in that
     * mode closes the picker.
     */
    private void onCoursewareResult(FinishCallback callback, boolean success) {
        if ((activityListener == null || !activityListener.isMultiSelect())) {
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
     * Same rules as onCoursewareResult, but reads activityListener's multi-select flag directly.
     */
    private void onPresenterResult(FinishCallback callback, boolean success) {
        if ((!activityListener.isMultiSelect())) {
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

    @Override
    public eShowSelectType getSelectType() {
        return shareListener != null ? shareListener.getSelectType() : null;
    }

    @Override
    public boolean selectMedia(SMedia m, FinishCallback callback) {
        if (selectListener != null) {
            return selectListener.selectMedia(m, (success) -> onSelectResult(callback, success));
        }
        return false;
    }

    @Override
    public boolean selectShare(SShare s, FinishCallback callback) {
        if (s != null) {
            // Only book-like types go to selectCourseware and return its result. TEACH_MATERIAL
            // and series-course types have no case here, so they reach default: they are
            // dispatched, yet false is returned.
            switch (s.contentType) {
                // 电子书/故事
                case EduBook:
                case EduBookURL:
                case EduShow:
                case EduStory:
                case AgcShow:
                case Agc:
                    return selectCourseware(s, callback);
                case EduLesson:
                    dispatchShare(s, callback);
                    return true;

                default:
                    dispatchShare(s, callback);
                    break;
            }
        }
        return false;
    }

    /**
     * Does nothing when activityListener is null, so callback is never called.
     */
    public void dispatchShare(SShare s, FinishCallback callback) {
        if (this.activityListener != null) {
            this.activityListener.selectShare(s, (success) -> onPresenterResult(callback, success));
        }
    }

    @Override
    public boolean selectCourseware(SShare s, FinishCallback callback) {

        // Returns false, without calling callback, when no listener holds the ShareListener role.
        if (shareListener != null) {
            return shareListener.selectCourseware(s, (success) -> onCoursewareResult(callback, success));
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be built before scrollView is looked up in rootView.
        initLayout();

        scrollView = rootView.findViewById(R.id.scrollview);

        Intent intent = getIntent();
        multiSelect = intent.getBooleanExtra("MultiSelectKey", false);
        activeOrigin = (eActiveOrigin) intent.getSerializableExtra("ActiveOriginKey");
        // Defaults to eActiveOrigin.other when the "ActiveOriginKey" extra is absent.
        if (activeOrigin == null) {
            activeOrigin = eActiveOrigin.other;
        }

        // The created object is tested against each interface separately, so it may fill several
        // listener fields.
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
        setupContent();

        if (AppContext.isLimitedMode()) {
            showTip(ResourceUtil.getString(R.string.description_xzjc));
        }

        // setupContent runs first, so a subclass can set deferInit there to skip selecting page 0.
        if (deferInit) {
            return;
        }
        setPageIndex(0);
    }

    public abstract void setupContent();

    @Override
    public boolean isMultiSelect() {
        return multiSelect;
    }
}
