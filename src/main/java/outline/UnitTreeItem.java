/*
 * A two-level outline tree. A unit node shows its title and an arrow that reflects whether it is
 * expanded, and builds one lesson child for each course lesson when its children are asked for.
 * Each lesson node shows its index and title. Null data and null titles are shown as empty text
 * instead of failing.
 */
package outline;

import android.view.View;
import android.widget.TextView;

import com.quanevan.service.social.model.offlineCourse.CourseBookListResponse;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.List;

import treenode.TreeNode;
import treenode.TreeNodeGroup;

/**
 * A unit of a course's outline: its title, folding its lessons (numbered through the course,
 * with their titles) under it.
 */
public class UnitTreeItem extends TreeNodeGroup<CourseBookListResponse.Units> {

    @Override
    public int getLayoutId() {
        return R.layout.area_e4_tools_outline_unit;
    }

    @Override
    public void onBindView(View itemView) {
        CourseBookListResponse.Units unit = getData();
        TextView title = itemView.findViewById(R.id.e4_outline_unit_title);
        // A null unit or a null title leaves the text empty instead of failing.
        title.setText(unit == null || unit.getTitle() == null ? "" : unit.getTitle());
        TextView arrow = itemView.findViewById(R.id.e4_outline_unit_arrow);
        // The arrow is read from isExpanded only when the view is bound, so it shows the state as
        // of the last bind.
        arrow.setText(isExpanded() ? "▲" : "▼");
    }

    @Override
    protected List<TreeNode<?>> onCreateChildren(CourseBookListResponse.Units unit) {
        List<TreeNode<?>> lessons = new ArrayList<>();
        // A unit whose lesson list is null gets no children, so expanding it shows nothing under
        // it.
        if (unit.getCourseLessons() != null) {
            for (CourseBookListResponse.Units.CourseLesson lesson : unit.getCourseLessons()) {
                LessonItem item = new LessonItem();
                item.setData(lesson);
                lessons.add(item);
            }
        }
        return lessons;
    }

    /** A lesson under the unit. */
    public static class LessonItem extends TreeNode<CourseBookListResponse.Units.CourseLesson> {
        @Override
        public int getLayoutId() {
            return R.layout.area_e4_tools_outline_lesson;
        }

        @Override
        public void onBindView(View itemView) {
            CourseBookListResponse.Units.CourseLesson lesson = getData();
            TextView index = itemView.findViewById(R.id.e4_outline_lesson_index);
            TextView title = itemView.findViewById(R.id.e4_outline_lesson_title);
            // The lesson's index is shown as a plain number, so 3 shows as "3". A null lesson
            // leaves both texts empty.
            index.setText(lesson == null ? "" : String.valueOf(lesson.getLessonIndex()));
            title.setText(lesson == null || lesson.getTitle() == null ? "" : lesson.getTitle());
        }
    }
}
