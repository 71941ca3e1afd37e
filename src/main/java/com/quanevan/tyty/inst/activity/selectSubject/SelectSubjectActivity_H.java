/*
 * Lists the subjects passed in the "courses" extra by title. A tap hands the auth response and
 * that subject's instId to SessionManager.chooseSubject. The two start methods build the intent,
 * and start() is startWithAction with no action.
 */
package com.quanevan.tyty.inst.activity.selectSubject;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.user.model.AuthResponse;
import com.quanevan.service.user.model.SSubject;
import com.quanevan.tyty.inst.activity.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录后选择科目。Extras: "authResponse", "courses", "username", "action" (passed on to the main
 * screen), "autoClose", "canBack". Lists the subjects by name; a tap switches to that subject and
 * goes on with the login as after a switch (SessionManager.chooseSubject).
 */
public class SelectSubjectActivity_H extends BaseActivity {
    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthResponse authResponse = (AuthResponse) getIntent().getSerializableExtra("authResponse");
        List<SSubject> extra = (List<SSubject>) getIntent().getSerializableExtra("courses");
        // A missing extra gives an empty list, so the screen shows an empty list and nothing can
        // be tapped.
        List<SSubject> courses = extra != null ? extra : new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // titles is built in the same order as courses, so a list position indexes straight into
        // courses.
        for (SSubject subject : courses) {
            titles.add(subject.title);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) ->
                new SessionManager(this).chooseSubject(authResponse, courses.get(position).instId));
        setContentView(list);
    }

    public static void start(BaseActivity activity, AuthResponse authResponse, List<SSubject> courses, String username,
                             boolean autoClose, boolean canBack) {
        startWithAction(activity, authResponse, courses, username, null, autoClose, canBack);
    }

    public static void startWithAction(BaseActivity activity, AuthResponse authResponse, List<SSubject> courses,
                                       String username, String action, boolean autoClose, boolean canBack) {
        Intent intent = new Intent(activity, SelectSubjectActivity_H.class);
        intent.putExtra("authResponse", authResponse);
        // The list is copied into an ArrayList because putExtra needs a Serializable value and a
        // plain List is not one. A null list stays null, and onCreate treats it as empty.
        intent.putExtra("courses", courses != null ? new ArrayList<>(courses) : null);
        intent.putExtra("username", username);
        // The "action" extra is only put when given, so an intent from start() has no "action" key
        // at all.
        if (action != null) {
            intent.putExtra("action", action);
        }
        intent.putExtra("autoClose", autoClose);
        intent.putExtra("canBack", canBack);
        activity.startActivity(intent);
    }
}
