/*
 * Lists the students of one lecture with their attendance status. Tapping a student fetches that
 * student's consumption detail and opens RollCallDetailActivity with it. The users list and the
 * adapter's strings are filled in the same loop, so position n in the list view is users.get(n),
 * and the click listener depends on that pairing.
 */
package com.quanevan.tyty.inst.ui.course.progress;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.course.SUserLecture;
import com.quanevan.service.social.model.course.eAssignType;
import com.quanevan.service.social.model.course.eLectureType;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.course.LectureStatusHelper;

import java.util.ArrayList;
import java.util.List;

import util.NicknameUtils;

/**
 * 一节课的详情（上课学员、课消）：学员和出勤状态，点一位学员看他的点名课消详情。
 */
public class LectureDetailActivity extends BaseActivity {
    private final List<SUserLecture> users = new ArrayList<>();

    public static void start(Context context, String groupId, long lectureId, eLectureType lectureType, eAssignType assignType,
                             String startDate, String endDate) {
        // Extras go to ScreenLauncher.intent as key/value pairs; lectureId is a long and is read
        // back with getLongExtra.
        ScreenLauncher.open(context, ScreenLauncher.intent(context, LectureDetailActivity.class, "groupId", groupId,
                "lectureId", lectureId, "lectureType", lectureType, "assignType", assignType,
                "startDate", startDate, "endDate", endDate));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        setContentView(list);
        // A missing extra reads as 0, so the request then goes out for lecture id "0".
        String lectureId = String.valueOf(getIntent().getLongExtra("lectureId", 0));
        list.setOnItemClickListener((parent, view, position, id) -> openRollCall(lectureId, users.get(position)));
        ServiceHub.courseService.getLectureUsers("", lectureId, 0, 100, (response, e) -> {
            if (ResponseChecker.check(this, response, e) && response.lectureUsers != null) {
                for (SUserLecture u : response.lectureUsers) {
                    // Added before the adapter string, so both lists keep the same length and
                    // order.
                    users.add(u);
                    adapter.add(NicknameUtils.getDisplayName(u.getUser()) + "  " + LectureStatusHelper.getStatusText(u.getLectureStatus()));
                }
            }
        });
    }

    private void openRollCall(String lectureId, SUserLecture user) {
        // Uses the tapped student's userId; the detail screen opens only when the reply passes
        // ResponseChecker and carries a detail.
        ServiceHub.courseService.getConsumptionDetail(lectureId, user.getUser().userId, (response, e) -> {
            if (ResponseChecker.check(this, response, e) && response.detail != null) {
                // The student's auto-consume flag is passed on so the detail rows can be marked as
                // consumed automatically.
                RollCallDetailActivity.start(this, response.detail, user.isAutoConsume());
            }
        });
    }
}
