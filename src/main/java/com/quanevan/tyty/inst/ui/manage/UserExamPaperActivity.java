/*
 * Lists, by title, the papers owned by one user. start passes the user as an intent extra, and
 * onCreate parses it back from JSON. onCreate then shows the name and asks the paper service once.
 * Each title becomes a plain row under the name, inside a scroll view, in the order the response
 * gives.
 */
package com.quanevan.tyty.inst.ui.manage;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import app.common.JsonUtils;
import util.NicknameUtils;

/**
 * 一位用户做过的试卷：他名下的试卷（getPapers 按 ownerId）。
 */
public class UserExamPaperActivity extends BaseActivity {

    public static void start(Context context, SUser user) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, UserExamPaperActivity.class, "user", user));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SUser user = JsonUtils.fromJson(getIntent().getStringExtra("user"), SUser.class);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(NicknameUtils.getName(user));
        list.addView(name);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
        // One call, with the user's id in the owner position; no further pages are requested after
        // it.
        ServiceHub.serviceApi.getPapers(null, 0, 100, null, user.userId, (response, e) -> {
            // On a failed check nothing is added, so only the name shows.
            if (!ResponseChecker.check(this, response, e)) return;
            for (Paper paper : response.papers) {
                TextView row = new TextView(this);
                row.setText(paper.title);
                list.addView(row);
            }
            // Checked after the loop, so with no papers the placeholder row sits directly under
            // the name.
            if (response.papers.isEmpty()) {
                TextView empty = new TextView(this);
                empty.setText(R.string.user_papers_none);
                list.addView(empty);
            }
        });
    }
}
