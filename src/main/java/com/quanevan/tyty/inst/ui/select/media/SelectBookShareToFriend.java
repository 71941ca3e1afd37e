/*
 * Selection listener for lesson, media and share lists that, instead of returning a choice, offers
 * to share the chosen item with the user stored in its Parameter. Lesson clicks and selections,
 * and media and share selections, all funnel into showShareConfirm with a content id, title and
 * content type. Confirming builds a friend ShareOption and sends it through
 * ServiceHub.socialService.share, with a toast on success. createPresenterParameter supplies the
 * matching SelectBookPresenter settings, and the listener runs in single-choice mode with
 * select-all, preview and search returning false.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.LessonAssets;
import com.quanevan.service.media.model.SMedia;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.ShareOption;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.select.media.iListener.SelectType;
import com.quanevan.tyty.inst.ui.select.media.iListener.eShowSelectType;
import com.quanevan.tyty.inst.ui.select.media.iPresenter.SelectBookPresenter;

import app.common.ToastUtils;

import dialog.ConfirmDialog;

import selection.LessonSelectListener;
import selection.MediaShareSelectListener;
import selection.SelectArgs;
import selection.SelectionListener;

import callback.FinishCallback;

import java.util.List;
import java.util.Map;

import resources.ResourceUtil;

import util.NicknameUtils;

public class SelectBookShareToFriend implements LessonSelectListener, MediaShareSelectListener , SelectionListener {

    private BaseActivity activity;
    private Parameter parameter;

    public SelectBookShareToFriend(BaseActivity activity, Parameter parameter) {
        this.activity = activity;
        this.parameter = parameter;
    }

    /**
     * The Parameter type is private, so callers get it only as an iActivityListenerCreator that
     * builds this listener.
     */
    @NonNull
    public static iActivityListenerCreator<LessonSelectListener> createParameter(SUser user) {
        return new Parameter(user);
    }

    public static SelectBookPresenter.Parameter createPresenterParameter() {
        SelectBookPresenter.Parameter parameter = new SelectBookPresenter.Parameter();
        parameter.hasSelfmade = AppContext.user.hasSelfmade();
        parameter.hasClassLesson = false;
        // Self-dubbing shows only when both the user's hasDubbing setting and the hasDubbing
        // feature are on; either being off keeps it false.
        boolean repeatDubbing = false;
        // 配音收入口
        if (AppContext.user.settings.hasDubbing) {
            if (AppContext.features.hasDubbing()) {
                repeatDubbing = true;
            }
        }
        parameter.hasSelfDubbing = repeatDubbing;
        // From here on, each listed entry is turned off.
        parameter.removeSchoolBookItem = true;

        parameter.hasNGbook = false;
        parameter.hasAmuseLearnBook = false;

        parameter.hasLoveWithWord = false;
        parameter.hasBigCat = false;
        parameter.HaiMaKnight = false;
        parameter.hasAttainment = false;
        return parameter;
    }

    @Override
    public boolean isMultiChoose() {
        return false;
    }

    @Override
    public void fillResult(Intent data) {
        CommonUtils.putParameter(data, parameter);
    }

    /**
     * Returns null for the select type, and the three overrides below return false.
     */
    @Override
    public eShowSelectType getShowSelectType() {
        return null;
    }

    @Override
    public boolean isSelectAllEnabled() {
        return false;
    }

    @Override
    public boolean isPreviewEnabled() {
        return false;
    }

    @Override
    public boolean isSearchEnabled() {
        return false;
    }

    @Override
    public void onLessonClick(SSimpleLesson lesson, int index) {
        // Uses mediaId as the id to share, together with the lesson's own content type.
        showShareConfirm(lesson.mediaId, lesson.title, lesson.getContentType());
    }

    @Override
    public void onLessonPick(SSimpleLesson lesson, int index, FinishCallback callback) {
        // Picking only reports success; sharing starts from onLessonClick or onLessonSelect
        // instead.
        callback.onFinish(true);
    }

    @Override
    public void onLessonSelect(SSimpleLesson lesson, SelectType selectType, int courseIndex, int unitIndex, FinishCallback callback) {
        showShareConfirm(lesson.mediaId, lesson.title, lesson.getContentType());
    }

    @Override
    public boolean onSelectMedia(SMedia share, FinishCallback callback) {
        return shareFromArgs(SelectArgs.fromMedia(share), callback);
    }

    @Override
    public boolean onSelectShare(SShare share, FinishCallback finishCallback) {
        return shareFromArgs(SelectArgs.fromShare(share), finishCallback);
    }

    @Override
    public boolean onSelectCollectionShare(SShare share, FinishCallback finishCallback) {
        eContentType contentType = share.contentType;
        // EduShow and AgcShow items from a collection are refused with a toast and return false
        // before any dialog opens.
        if (contentType == eContentType.EduShow || contentType == eContentType.AgcShow) {
            ToastUtils.showToast(activity, R.string.message_tst_explain_not_support_add);
            return false;
        }
        return shareFromArgs(SelectArgs.fromShare(share), finishCallback);
    }

    public boolean shareFromArgs(SelectArgs sender, FinishCallback finishCallback) {
        // Always returns false after showing the dialog; finishCallback is not called, so the
        // outcome surfaces only through the toast.
        showShareConfirm(sender.contentId, sender.title, sender.contentType);
        return false;
    }

    private void showShareConfirm(String shareId, String defaultTitle, eContentType eContentType) {
        ConfirmDialog confirmDialog = ConfirmDialog.build(activity);
        confirmDialog.setTitleText(ResourceUtil.getString(R.string.message_tst_share_content));
        // The format receives the title first and the recipient's nickname second.
        confirmDialog.setMessageText(String.format(ResourceUtil.getString(R.string.message_alt_share_userInfo_selected_content_to_collection_enq), defaultTitle, NicknameUtils.getNickname(parameter.mUser)));
        confirmDialog.setCancelText(ResourceUtil.getString(R.string.button_q_xiao));
        confirmDialog.setConfirmButton(ResourceUtil.getString(R.string.button_q_ding), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick(View view) {
                // Built with the recipient's ID from mUser, so mUser must be non-null by the time
                // the dialog is confirmed.
                ShareOption shareOption = ShareOption.createShareOptionNotToReadingArea(shareId, ShareOption.eShareType.friend, eContentType, parameter.mUser.getID());
                ServiceHub.socialService.share(shareOption, new ResponseCallback<ServiceResponse>() {
                    @Override
                    public void onResponse(ServiceResponse t, Exception e) {
                        // ResponseChecker.isSuccess takes the response, the exception and a
                        // message label; the success toast appears only when it returns true.
                        if (ResponseChecker.isSuccess(t, e, ResourceUtil.getString(R.string.message_tst_share))) {
                            ToastUtils.makeText(activity, ResourceUtil.getString(R.string.message_tst_share_success), 1).show();
                        }
                    }
                });
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onLessonAssetsLoaded(Map<String, List<LessonAssets>> map) {

    }

    @Override
    public void onLessonCheck(SSimpleLesson lesson, int index) {

    }

    private static class Parameter implements iActivityListenerCreator<LessonSelectListener> {
        /**
         * The recipient of every share; fillResult also writes it into the result Intent.
         */
        public SUser mUser;

        public Parameter(SUser user) {
            mUser = user;
        }

        @Override
        public LessonSelectListener create(ActivityHost host) {
            return new SelectBookShareToFriend((BaseActivity) host.getActivity(), this);
        }
    }
}
