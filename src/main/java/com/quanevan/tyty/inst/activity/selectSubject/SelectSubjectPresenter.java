package com.quanevan.tyty.inst.activity.selectSubject;

import com.google.gson.Gson;
import com.quanevan.service.user.model.SSubject;
import com.quanevan.tyty.common.app.AppContext;

import callback.FinishCallback;

/**
 * 科目选择：每个账号记住自己上次选中的科目。
 */
public class SelectSubjectPresenter {
    private static final String KEY_SELECTED_SUBJECT = "_selectedSubject";

    /**
     * Stores subject as the account's selected one (JSON in the settings, keyed by account name).
     * callback, if any, hears true once it is saved.
     */
    public static void saveSelectedSubject(String accountName, SSubject subject, FinishCallback callback) {
        String key = (accountName == null ? "" : accountName) + KEY_SELECTED_SUBJECT;
        AppContext.settings.setStringValueByKey(key, subject == null ? "" : new Gson().toJson(subject));
        if (callback != null) {
            callback.onFinish(true);
        }
    }
}
