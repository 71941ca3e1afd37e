/*
 * Acts as the share-selection listener that sends a chosen exam paper to one group. Parameter
 * holds the target group's id and name and creates the listener for a host activity. shareToGroup
 * starts an asynchronous shareService request and reports the outcome only through the
 * FinishCallback. On success it also shows a toast and posts a notification through AppContext.
 */
package com.quanevan.tyty.inst.ui.select.media;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.media.model.ShareOption;
import com.quanevan.service.social.model.SShare;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.select.media.iListener.eShowSelectType;

import app.common.ToastUtils;

import listener.ShareSelectListener;

import callback.FinishCallback;

import resources.ResourceUtil;

public class SelectExamPaperShareToGroup implements ShareSelectListener {
    BaseActivity activity;
    Parameter parameter;

    public SelectExamPaperShareToGroup(BaseActivity activity, Parameter parameter) {
        this.activity = activity;
        this.parameter = parameter;
    }

    @Override
    public boolean hasSelectAll() {
        return false;
    }

    @Override
    public eShowSelectType getShowSelectType() {
        return null;
    }

    @Override
    public boolean skipShare(SShare sShare, FinishCallback finishCallback) {
        return false;
    }

    /**
     * The request runs asynchronously. ResponseChecker.check turns the response or exception into
     * a boolean, which is passed to finishCallback, and the toast and notifier are triggered only
     * on success.
     */
    @Override
    public boolean shareToGroup(SShare sShare, FinishCallback finishCallback) {

        ServiceHub.shareService.shareMediaToGroup(sShare.mediaId, ShareOption.eShareType.group, parameter.groupId, sShare.contentType, new ResponseCallback<ServiceResponse>() {
            @Override
            public void onResponse(ServiceResponse response, Exception exception) {
                boolean isSuccess = ResponseChecker.check(activity, response, exception, ResourceUtil.getString(R.string.title_share_exampaper), false, true);
                finishCallback.onFinish(isSuccess);
                if (isSuccess) {
                    ToastUtils.show(activity, com.quanevan.tyty.common.R.string.message_tst_add_success);
                    AppContext.handles.notifier.notify(66, null);
                }
            }
        });
        // Returns before the request completes, so the caller must rely on finishCallback for the
        // outcome.
        return false;
    }

    /**
     * Serializable creator; the group id it carries is what shareToGroup sends to.
     */
    public static class Parameter implements iActivityListenerCreator<ShareSelectListener> {

        public String groupId;
        public String groupName;

        public Parameter(String groupId, String groupName) {
            this.groupId = groupId;
            this.groupName = groupName;
        }

        @Override
        public ShareSelectListener create(ActivityHost host) {
            // Assumes the host's activity is a BaseActivity.
            return new SelectExamPaperShareToGroup((BaseActivity) host.getActivity(), this);
        }
    }
}
