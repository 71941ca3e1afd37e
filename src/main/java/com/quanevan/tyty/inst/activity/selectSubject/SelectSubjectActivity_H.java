package com.quanevan.tyty.inst.activity.selectSubject;

import android.content.Intent;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.user.model.AuthResponse;
import com.quanevan.service.user.model.SSubject;
import com.quanevan.tyty.common.activity.ExtrasActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录后选择科目。Extras: "authResponse", "courses", "username", "action" (passed on to the main
 * screen), "autoClose", "canBack". The first commit only opens it: plain form that shows what it
 * was opened with.
 */
public class SelectSubjectActivity_H extends ExtrasActivity {
    public static void start(BaseActivity activity, AuthResponse authResponse, List<SSubject> courses, String username,
                             boolean autoClose, boolean canBack) {
        startWithAction(activity, authResponse, courses, username, null, autoClose, canBack);
    }

    public static void startWithAction(BaseActivity activity, AuthResponse authResponse, List<SSubject> courses,
                                       String username, String action, boolean autoClose, boolean canBack) {
        Intent intent = new Intent(activity, SelectSubjectActivity_H.class);
        intent.putExtra("authResponse", authResponse);
        intent.putExtra("courses", courses != null ? new ArrayList<>(courses) : null);
        intent.putExtra("username", username);
        if (action != null) {
            intent.putExtra("action", action);
        }
        intent.putExtra("autoClose", autoClose);
        intent.putExtra("canBack", canBack);
        activity.startActivity(intent);
    }
}
