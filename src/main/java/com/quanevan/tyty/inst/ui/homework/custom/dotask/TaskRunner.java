package com.quanevan.tyty.inst.ui.homework.custom.dotask;

import android.app.Dialog;
import android.net.Uri;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.eFileType;
import com.quanevan.service.social.model.SAgcContent;
import com.quanevan.service.social.model.eAgcType;

import callback.BiCallback;

/**
 * 同 DoTaskDialog，方法换了名字：setParam = addMedia，setAudioParam = addFile，start = showWithCallbacks。
 */
public class TaskRunner extends DoTaskDialog {

    private TaskRunner(SAgcContent content, eContentType contentType, BaseActivity activity) {
        super(content, contentType, activity);
    }

    public static TaskRunner create(boolean readonly, SAgcContent content, eContentType contentType, BaseActivity activity) {
        TaskRunner runner = new TaskRunner(content, contentType, activity);
        runner.readonly = readonly;
        return runner;
    }

    public void setParam(int index, Uri uri) {
        addMedia(index, uri);
    }

    public void setAudioParam(int index, eFileType fileType, String path) {
        addFile(index, fileType, path);
    }

    public void start(boolean autoSave, eAgcType agcType, Dialog loadingDialog, BaseActivity host, String title,
                      BiCallback<Boolean, String> onSaved, Runnable onRetry) {
        showWithCallbacks(autoSave, agcType, loadingDialog, host, title, onSaved, onRetry);
    }
}
