/*
 * Lists the institution's offline courses in a pull-to-refresh list and closes the picking screen
 * once one of them is taken. onViewReady builds the paging adapter over the list and starts it.
 * The adapter asks loadPage for each range of rows. loadPage queries the course service and turns
 * every returned SCourseArgu into a CourseResponse.Course through a JSON round trip. A tapped
 * course goes to the listener, and when the listener reports success the activity finishes with
 * RESULT_OK and an Intent the listener filled.
 */
package coursetab;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.course.SCourseArgu;
import com.quanevan.service.social.model.course.eLectureType;
import com.quanevan.service.social.model.offlineCourse.CourseResponse;
import com.quanevan.tyty.common.model.ListCallback;
import com.quanevan.tyty.common.model.ServiceException;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.iRightBaseViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.JsonUtils;
import app.tabs.BaseGroupPage;
import paging.PageLoader;
import paging.PagingGridAdapter;
import selection.CourseSelectListener;

/**
 * The page of a picking screen's course tab: the institution's textbook (offline) courses, page by
 * page; a tapped course goes to the screen's course listener.
 */
public class CourseTabListener extends BaseGroupPage implements UserSelectable<CourseResponse.Course>, PageLoader<CourseResponse.Course> {
    /**
     * May be null; taps then do nothing, and onCourseFinished, which dereferences it, is only ever
     * reached from the listener's own callback.
     */
    private final CourseSelectListener listener;
    /**
     * Null until onViewReady runs, which is why onRelease checks it first.
     */
    private PagingGridAdapter<CourseResponse.Course, ListView> courseList;

    public CourseTabListener(BaseActivity activity, CourseSelectListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewReady() {
        super.onViewReady();
        // Unchecked cast: the content view found for the ePullToRefreshList style must be a
        // PullToRefreshAdapterViewBase of ListView, or this throws ClassCastException.
        PullToRefreshAdapterViewBase<ListView> list = (PullToRefreshAdapterViewBase<ListView>)
                findContentView(iRightBaseViewListener.eContentStyle.ePullToRefreshList);
        courseList = new PagingGridAdapter<>(getContext(), this, this, list, 20);
        courseList.setEmptyViewRes(R.drawable.ls_default_teaching_material_icon, R.string.nodata_message_header_no_course);
        courseList.setOnItemClickListener((index, course) -> {
            if (listener != null) {
                // The listener decides whether the course was taken and reports it through this
                // callback, possibly later.
                listener.onCourseSelected(course, success -> onCourseFinished(success));
            }
            return true;
        });
        courseList.start();
    }

    /** A course taken (its lessons picked) closes the picker with what the listener puts in its result. */
    private void onCourseFinished(boolean success) {
        // On false the picker stays open, so another course can be tapped.
        if (success) {
            Intent data = new Intent();
            // The listener fills the Intent before setResult hands it to the activity, so whatever
            // it adds goes back to the caller.
            listener.fillResultIntent(data);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void loadPage(int skip, int limit, ListCallback<CourseResponse.Course> callback) {
        // skip and limit come straight from the adapter; only offline-type courses are requested.
        ServiceHub.courseService.queryCourses(eLectureType.offline, skip, limit, "", (response, e) -> {
            if (!ResponseChecker.check(getContext(), response, e)) {
                // A failed check reports a null list with a ServiceException built from the
                // response when there is one, otherwise from the thrown error.
                callback.onLoaded(null, response != null ? new ServiceException(response) : new ServiceException(e));
                return;
            }
            List<CourseResponse.Course> courses = new ArrayList<>();
            // A null course array gives an empty page rather than a failure; for example, three
            // records give three courses in the same order.
            if (response.courses != null) {
                for (SCourseArgu argu : response.courses) {
                    courses.add(toCourse(argu));
                }
            }
            callback.onLoaded(courses, null);
        });
    }

    /** The same course as the course list names it. */
    private static CourseResponse.Course toCourse(SCourseArgu argu) {
        // The Course is made by serialising a map with courseId and courseTitle keys and parsing
        // it back, so these keys must match the Course's JSON field names. bindCell reads the
        // title through getCourseTitle.
        Map<String, String> fields = new HashMap<>();
        fields.put("courseId", argu.id);
        fields.put("courseTitle", argu.title);
        return JsonUtils.fromJson(JsonUtils.toJson(fields), CourseResponse.Course.class);
    }

    @Override
    public Class<?> getCellClass() {
        // Matches what createView builds and what bindCell casts to.
        return TextView.class;
    }

    @Override
    public View createView(ViewGroup parent) {
        TextView cell = new TextView(parent.getContext());
        // 16dp of padding in pixels: at density 2.0 this is 32 px on each side.
        int pad = (int) (16 * parent.getResources().getDisplayMetrics().density);
        cell.setPadding(pad, pad, pad, pad);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        // The single-argument setTextSize takes sp, so this is 16sp.
        cell.setTextSize(16);
        return cell;
    }

    @Override
    public void bindCell(int index, View cellView, CourseResponse.Course course) {
        ((TextView) cellView).setText(course.getCourseTitle());
    }

    /**
     * Left empty, so visibility changes from the adapter leave cells unchanged.
     */
    @Override
    public void setCellVisible(View cellView, boolean visible) {
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // The view may never have become ready, so the adapter can still be null here.
        if (courseList != null) {
            courseList.release();
        }
    }
}
