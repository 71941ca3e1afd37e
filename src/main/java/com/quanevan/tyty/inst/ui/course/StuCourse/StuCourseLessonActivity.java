/*
 * Lists the members of each group that the groups query returns, with their remaining class
 * periods. Tapping a member shows that member's remaining periods per course in a dialog. onCreate
 * asks for the groups and calls loadStudents for each one; each member answer appends to two lists
 * kept in step, students for the objects and the adapter for the row text. showCourses reads the
 * tapped object back by the same position.
 */
package com.quanevan.tyty.inst.ui.course.StuCourse;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.order.model.eGoodsSourceType;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.StuPeriodResponse;
import com.quanevan.service.social.model.eGroupQueryType;
import com.quanevan.service.user.model.SUserClassPeriod;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import java.util.ArrayList;
import java.util.List;

import util.NicknameUtils;

/**
 * 学员的课程与课节：自己各班的学员和剩余课时，点一位学员看他每门课的剩余课时。
 */
public class StuCourseLessonActivity extends BaseActivity {
    /**
     * Index i here matches row i in the adapter. Both are only ever appended to together, which
     * lets a click position pick the right student.
     */
    private final List<SUserClassPeriod> students = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void start(Context context) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, StuCourseLessonActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> showCourses(students.get(position)));
        setContentView(list);
        // One member request is made per group, and rows are appended in whatever order the
        // answers arrive. A student in two groups gets two rows, each tagged with its own group
        // title.
        ServiceHub.socialService.getGroups(null, 0, 100, (response, e) -> {
            if (ResponseChecker.check(this, response, e) && response.groups != null) {
                for (SGroupInfo group : response.groups) {
                    loadStudents(group);
                }
            }
        });
    }

    private void loadStudents(SGroupInfo group) {
        ServiceHub.socialService.getGroupUsersPeriod(group.id, eGroupQueryType.groupMember, null, null, false, null, null, 0, 0,
                (response, e) -> {
                    if (ResponseChecker.check(this, response, e) && response.userClassPeriods != null) {
                        for (SUserClassPeriod u : response.userClassPeriods) {
                            students.add(u);
                            adapter.add(group.title + "  " + NicknameUtils.getDisplayName(u) + "  " + getString(R.string.i32_periods_left, u.availableClassPeriod));
                        }
                    }
                });
    }

    private void showCourses(SUserClassPeriod student) {
        // Periods are asked for course goods only. A failed check shows nothing, and an answer
        // without a period list still opens the dialog, just empty.
        ServiceHub.socialService.getStudentPeriod(student.userId, eGoodsSourceType.course, (response, e) -> {
            if (!ResponseChecker.check(this, response, e)) {
                return;
            }
            List<String> rows = new ArrayList<>();
            if (response.studentPeriod != null && response.studentPeriod.userPeriodInfoList != null) {
                for (StuPeriodResponse.UserPeriodInfo p : response.studentPeriod.userPeriodInfoList) {
                    rows.add(p.courseName + "  " + getString(R.string.i32_periods_left, p.residueNumber));
                }
            }
            // The rows have no click handler; the dialog only shows the numbers.
            new AlertDialog.Builder(this).setTitle(NicknameUtils.getDisplayName(student))
                    .setItems(rows.toArray(new String[0]), null).show();
        });
    }
}
