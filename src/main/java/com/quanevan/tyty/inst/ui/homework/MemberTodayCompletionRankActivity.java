/*
 * A screen that lists the ranking of members by homework tasks finished today. It builds a plain
 * scrolling column of text rows and fills it once the social service answers. Each row shows the
 * rank, the member's name and the count.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SUserStats;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import util.NicknameUtils;

/**
 * 学员今日作业完成排行：名次、学员、今天完成的任务数。
 */
public class MemberTodayCompletionRankActivity extends BaseActivity {

    public static void start(Context context) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, MemberTodayCompletionRankActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built in code. The vertical list sits inside a ScrollView so that a long
        // ranking can scroll.
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
        // The rows are added only in this callback and only after ResponseChecker.check passes. On
        // an error the screen stays an empty scroll view.
        ServiceHub.social.getTodayCompletionRank(0, 100, (response, e) -> {
            if (!ResponseChecker.check(this, response, e)) return;
            // Rows follow the order of response.stats exactly as returned. No sorting is done
            // here.
            for (int i = 0; i < response.stats.size(); i++) {
                SUserStats stats = response.stats.get(i);
                TextView row = new TextView(this);
                // The rank comes from the list position, so the first entry reads "1", the second
                // "2". NicknameUtils.getName supplies the display name.
                row.setText((i + 1) + "  " + NicknameUtils.getName(stats.user) + "  " + stats.count);
                list.addView(row);
            }
        });
    }
}
