/*
 * Lets the user tick which of the courses returned by the course service belong to a group. The
 * group arrives as JSON under "group_info", and its current course ids decide the ticks once the
 * async course query returns. courses and the list adapter are filled in the same loop, so a list
 * position is also an index into courses. The confirm button reads the ticks by that index to
 * build the result list.
 */
package com.quanevan.tyty.inst.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.course.SCourseArgu;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import java.util.ArrayList;
import java.util.List;

import app.common.JsonUtils;

/**
 * 班级关联的课程：学校的课程里勾选，已关联的先勾上；返回时 "related_courses" 是选好的课程列表（ArrayList&lt;SCourseArgu&gt;）。
 */
public class RelatedCoursesActivity extends BaseActivity {
    /**
     * Parallel to the adapter rows: entry i is the course shown at position i.
     */
    private final List<SCourseArgu> courses = new ArrayList<>();

    /** isEdit：班级已经建好（改关联）。 */
    public static void start(ActivityHost host, SGroupInfo groupInfo, boolean isEdit, ActivityHost.ActivityResultCallback callback) {
        // Extras are passed to ScreenLauncher.intent as key/value pairs, and the result is
        // delivered to callback.
        host.startForResult(ScreenLauncher.intent(host.getContext(), RelatedCoursesActivity.class, "group_info", groupInfo, "isEdit", isEdit), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SGroupInfo group = JsonUtils.fromJson(getIntent().getStringExtra("group_info"), SGroupInfo.class);
        List<String> related = new ArrayList<>();
        // A group with no courses yields an empty id list, so nothing starts ticked.
        if (group.getCourses() != null) {
            for (SCourseArgu c : group.getCourses()) {
                related.add(c.id);
            }
        }
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<>());
        list.setAdapter(adapter);
        // Height 0 with weight 1 lets the list take all the space left above the confirm button.
        page.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(this);
        confirm.setText(R.string.button_q_ding);
        confirm.setOnClickListener(v -> {
            ArrayList<SCourseArgu> picked = new ArrayList<>();
            // If the button is pressed before the query returns, courses is empty and the result
            // is an empty list.
            for (int i = 0; i < courses.size(); i++) {
                if (list.isItemChecked(i)) {
                    picked.add(courses.get(i));
                }
            }
            setResult(RESULT_OK, new Intent().putExtra("related_courses", picked));
            finish();
        });
        page.addView(confirm);
        setContentView(page);
        ServiceHub.courseService.queryCourses(null, 0, 0, null, (response, e) -> {
            if (ResponseChecker.check(this, response, e) && response.courses != null) {
                for (SCourseArgu c : response.courses) {
                    courses.add(c);
                    adapter.add(c.title);
                    // The course is appended first, so size()-1 is the position of the row just
                    // added. For example, the third course is row 2, and it is ticked only if its
                    // id was already among the related ones.
                    list.setItemChecked(courses.size() - 1, related.contains(c.id));
                }
            }
        });
    }
}
