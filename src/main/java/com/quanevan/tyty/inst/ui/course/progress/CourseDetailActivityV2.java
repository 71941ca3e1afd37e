/*
 * Shows one arranged course: a header with its type tag, teachers, classes, dates and lecture
 * counts, above a paged list of its lectures. The paging adapter calls loadPage, and
 * onArrangedCourseLoaded replaces arrangedCourse with the server copy and recomputes each
 * lecture's status. On the first page it also rebuilds the header and statistics. Edit mode,
 * toggled from the delete area, shows row checkboxes backed by selectedLectures and leads to
 * single or batch deletion. The row menu's edit entry goes through LectureClickListener and
 * CourseFetchCallback, which need courseArgu, fetched lazily from a lecture's detail. Successful
 * creates and deletes reload the list and post a delayed event on the shared bus.
 */
package com.quanevan.tyty.inst.ui.course.progress;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import paging.PagingAdapterDelegate;
import paging.PagingGridAdapter;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.app.eLan;
import com.quanevan.service.common.ApiRequests;
import com.quanevan.service.common.ApiResponseStatus;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ResultHandler;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.bookclass.eArrangeCourseSourseType;
import com.quanevan.service.social.model.course.ArrangeTime;
import com.quanevan.service.social.model.course.ArrangedCourseResponse;
import com.quanevan.service.social.model.course.CourseDetailV3;
import com.quanevan.service.social.model.course.LectureDetailParams;
import com.quanevan.service.social.model.course.SArrangedCourse;
import com.quanevan.service.social.model.course.SCourseArgu;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.course.SLectureArgu;
import com.quanevan.service.social.model.course.eArrangeTimeType;
import com.quanevan.service.social.model.course.eAssignType;
import com.quanevan.service.social.model.course.eCourseOpenType;
import com.quanevan.service.social.model.course.eLectureStatus;
import com.quanevan.service.social.model.course.eLectureType;
import com.quanevan.service.social.model.course.eScheduleCourseType;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.LSSheetMenu;
import com.quanevan.tyty.common.customView.SheetMenuHelper;
import com.quanevan.tyty.common.model.LoadCallback;
import com.quanevan.tyty.common.model.LoadError;
import com.quanevan.tyty.common.tools.DateFormatter;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.EndTextView;
import com.quanevan.tyty.inst.customView.PullToRefreshListView;
import com.quanevan.tyty.inst.customView.TagTextView;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;
import com.quanevan.tyty.inst.ui.course.CourseLessonDetailActivity_H;
import com.quanevan.tyty.inst.ui.course.ScheduleToCourseV2Activity;
import com.quanevan.tyty.inst.ui.course.ScheduleUtils;
import com.quanevan.tyty.inst.ui.course.courseDetail.CourseDetailV3Activity;
import com.quanevan.tyty.inst.ui.course.courseDetail.CourseDetailV3Presenter;
import com.quanevan.tyty.inst.ui.course.courseDetail.CourseDetailView;
import com.quanevan.tyty.inst.ui.course.courseDetail.LectureActionDialog;
import com.quanevan.tyty.inst.ui.course.courseDetail.LessonActionDialog;
import com.quanevan.tyty.inst.ui.course.courselist.editLecturebook.ShowBooksParameter;
import com.quanevan.tyty.inst.ui.course.model.ScheduleCourseParam;
import com.quanevan.tyty.inst.ui.course.remark.RemarkActivity;
import com.quanevan.tyty.inst.ui.opw.items.LectureDataManager;
import com.quanevan.tyty.inst.ui.opw.ui.TeachFlowActivity;
import com.ruffian.library.widget.RCheckBox;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.custom.RAutoLinearLayout;

import app.ui.header.HeaderTitleBar;

import app.ui.dialog.SelectTimeCourseDialog;

import cell.LectureCellHolder;

import flow.FlowResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import functions.CallbackResult;

import resources.ResourceUtil;

import format.LectureTypeFormatter;

import callback.FinishCallback;

import tracking.ClickTracker;

import roles.RoleUtils;

import util.GroupUtils;
import util.NicknameUtils;

import picker.TeacherPicker;

/**
 * Acts as its own paging delegate: the PagingGridAdapter calls createView and bindView for rows
 * and loadPage for data, so the row binding and the network paging both live in this class.
 */
public class CourseDetailActivityV2 extends ViewBaseActivity<CourseDetailView, CourseDetailV3Presenter>
        implements PagingAdapterDelegate<SLecture> {

    /**
     * Starts as the object passed through the intent and is replaced by each successful page load,
     * so the header, role checks and lecture creation use the latest server copy.
     */
    private SArrangedCourse arrangedCourse;

    private TextView teacherView;
    private TextView assistantView;
    private TagTextView courseNameView;
    private EndTextView classNameView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView attendanceView;
    private ColorFiltButton addButton;
    private TextView timeView;
    private PullToRefreshListView lectureList;
    private AutoLinearLayout statisticsLayout;
    private RCheckBox selectAllBox;
    private AutoLinearLayout endLectureLayout;
    private AutoLinearLayout duringLectureLayout;
    private AutoLinearLayout waitLectureLayout;
    private TextView endCountView;
    private TextView duringCountView;
    private TextView waitCountView;
    private TextView deleteTextView;
    private RAutoLinearLayout deleteLayout;
    private ImageView deleteIconView;
    private AutoFrameLayout expandLayout;
    private View endDivider;
    private View duringDivider;

    /**
     * Created in initLectureLoader with a page size of 20; every reload path in this class goes
     * through its load(), and bindView only sees items it holds.
     */
    private PagingGridAdapter<SLecture, ListView> lectureLoader;
    /**
     * bindView reads this flag, so any change must be followed by a rebind of the rows;
     * updateEditMode does that through notifyChanged.
     */
    private boolean editMode;
    /**
     * Ids of the loaded lectures in list order: cleared on page 0, appended after each page, and
     * handed to the book editor together with a row position.
     */
    private final List<String> lectureIds = new ArrayList<>();
    private SCourseArgu courseArgu;
    private HeaderTitleBar titleBar;
    /**
     * Keyed by lecture id, so checking the same row twice or selecting all over an existing
     * selection cannot count a lecture twice. Its size drives the selection label, the delete
     * button state and the choice between single and batch delete.
     */
    private final HashMap<Long, SLecture> selectedLectures = new HashMap<>();
    /**
     * Guards onSelectAllChanged. When updateSelectionUi unchecks the select-all box because one
     * row was deselected, it sets this to false first, so the resulting callback keeps the other
     * selected rows instead of clearing them. The callback then sets it back to true, so a real
     * user uncheck clears everything.
     */
    private boolean skipSelectAll = true;

    /**
     * The course travels in the intent through CommonUtils.putObject; onCreate reads it back with
     * getObject and closes the screen if that yields null.
     */
    public static void launch(Context context, SArrangedCourse course) {
        Intent intent = new Intent(context, CourseDetailActivityV2.class);
        CommonUtils.putObject(intent, course);
        context.startActivity(intent);
    }

    /**
     * The null check comes before setContentLayout, so a missing course finishes the activity
     * without building any views. Request handler 110 reloads the list whenever that request is
     * raised.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        arrangedCourse = CommonUtils.getObject(getIntent(), SArrangedCourse.class);
        if (arrangedCourse == null) {
            finish();
            return;
        }

        setContentLayout(R.layout.activity_lecture_list_v2);
        setTitleBar(titleBar = new HeaderTitleBar(ResourceUtil.getString(R.string.title_kjlb)));
        initViews();
        addRequestHandler(110, (action, args) -> onReloadRequest(action, args));
    }

    @Override
    public Class<?> getCellClass() {
        return LectureCellHolder.class;
    }

    @Override
    public View createView(ViewGroup parent) {
        return LectureCellHolder.create(parent);
    }

    /**
     * Rows are never selectable through the adapter; selection happens only through the row
     * checkbox wired in bindView.
     */
    @Override
    public boolean isItemSelectable(int index, SLecture item) {
        return false;
    }

    @Override
    public void setCellVisible(View cell, boolean visible) {
    }

    /**
     * Rows are recycled, so the old checked-change listener is removed before setChecked.
     * Otherwise restoring this lecture's checked state would fire the previous lecture's listener
     * and add or remove the wrong id in selectedLectures.
     */
    @Override
    public void bindView(int index, View view, SLecture lecture) {
        if (!(view.getTag() instanceof LectureCellHolder)) {
            return;
        }

        LectureCellHolder holder = (LectureCellHolder) view.getTag();
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectedLectures.get(lecture.id) != null);
        holder.contentView.setOnClickListener(v -> onCellClick(holder, lecture, v));

        // The listener is attached only in edit mode, after the state is set. The more button
        // becomes INVISIBLE rather than GONE, so it keeps its space and the row layout does not
        // shift.
        if (editMode) {
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onItemCheckChanged(lecture, buttonView, isChecked);
            });
            holder.moreButton.setVisibility(View.INVISIBLE);
        } else {
            holder.moreButton.setVisibility(View.VISIBLE);
        }

        // Shows a 1-based position, e.g. index 0 shows "1".
        holder.indexText.setText("" + (index + 1));

        // Series lectures show a separate title, falling back to courseTitle when their own title
        // is empty, and their layout takes weight 5.5 through applyLayoutWeight. The time then
        // sits at the bottom left.
        if (lecture.isSeriesCourses()) {
            holder.seriesTitle.setVisibility(View.VISIBLE);
            applyLayoutWeight(holder.seriesLayout);
            boolean titleEmpty = TextUtils.isEmpty(lecture.title);
            String timeText = DateUtils.formatTimeRange(lecture.startTime, lecture.endTime, false, true);
            String titleText = titleEmpty ? lecture.courseTitle : lecture.title;
            holder.timeText.setText(timeText);
            holder.timeText.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            holder.seriesTitle.setText(titleText);
        } else {
            holder.timeText.setText(DateUtils.formatTimeRange(lecture.startTime, lecture.endTime, true, true));
        }

        // A lecture that has not started and has no attendance shows "-" for both period and
        // attendance. Any other lecture, including a not-started one with attendance, shows its
        // figures.
        holder.statusText.setText(lecture.lectureStatus.getStatusString());
        if (lecture.lectureStatus == eLectureStatus.not_start && lecture.attendanceNumber == 0) {
            holder.periodText.setText("-");
        } else {
            holder.periodText.setText(lecture.getTotalClassPeriodWithoutZero());
        }

        // The "-" branch removes the click listener and clickability because a recycled row may
        // still carry the listener of a lecture that had attendance. Otherwise the cell shows
        // attended/students in the theme color, e.g. 3 and 10 give "3/10", and opens the consume
        // list.
        if (lecture.lectureStatus == eLectureStatus.not_start && lecture.attendanceNumber == 0) {
            holder.attendanceText.setText("-");
            ResourceUtil.setTextColor(holder.attendanceText, R.color.ls_color_black);
            holder.attendanceText.setOnClickListener(null);
            holder.attendanceText.setClickable(false);
        } else {
            holder.attendanceText.setText(lecture.attendanceNumber + "/" + lecture.sdutentNumber);
            ResourceUtil.setTextColor(holder.attendanceText, R.color.ls_color_theme);
            holder.attendanceText.setOnClickListener(view1 -> openLectureDetailPage(lecture, view1));
        }

        holder.moreButton.setOnClickListener(view1 -> onMoreClick(lecture, index, holder, view1));
    }

    /**
     * Page 0 clears lectureIds, the selection and edit mode before the request is sent, so a full
     * reload starts clean while later pages only append. The course id goes to the service as a
     * string.
     */
    @Override
    public void loadPage(int pageIndex, int pageSize, LoadCallback<SLecture> callback) {
        if (pageIndex == 0) {
            lectureIds.clear();
            selectedLectures.clear();
            editMode = false;
            deleteIconView.setVisibility(View.VISIBLE);
        }

        ApiRequests.courseService.getArrangedCourse(String.valueOf(arrangedCourse.id), pageIndex, pageSize,
                (response, error) -> onArrangedCourseLoaded(callback, pageIndex, response, error));
    }

    /**
     * Every header, statistics and edit-bar view is looked up before initLectureLoader, because
     * creating the loader starts the first load and loadPage touches deleteIconView.
     */
    private void initViews() {
        courseNameView = (TagTextView) findView(R.id.tv_course_name);
        classNameView = (EndTextView) findView(R.id.tv_class);
        classNameView.setMaxLines(2);
        classNameView.setFocus(false);
        classNameView.setTextAttrs(R.color.ls_color_gray, R.color.ls_color_gray, R.dimen.font_text_t6);
        teacherView = (TextView) findView(R.id.tv_teacher);
        assistantView = (TextView) findView(R.id.tv_assistant);
        classNameView = (EndTextView) findView(R.id.tv_class);
        startTimeView = (TextView) findView(R.id.tv_start_time);
        endTimeView = (TextView) findView(R.id.tv_end_time);
        attendanceView = (TextView) findView(R.id.tvAttendance);
        timeView = (TextView) findView(R.id.tv_time);
        lectureList = (PullToRefreshListView) findView(R.id.list);
        statisticsLayout = (AutoLinearLayout) findView(R.id.ll_lecture_statistics);
        selectAllBox = (RCheckBox) findView(R.id.checkbox);
        endLectureLayout = (AutoLinearLayout) findView(R.id.ll_end_lecture);
        duringLectureLayout = (AutoLinearLayout) findView(R.id.ll_during_lecture);
        waitLectureLayout = (AutoLinearLayout) findView(R.id.ll_wait_lecture);
        endCountView = (TextView) findView(R.id.tv_end_count);
        duringCountView = (TextView) findView(R.id.tv_during_count);
        waitCountView = (TextView) findView(R.id.tv_wait_count);
        deleteTextView = (TextView) findView(R.id.tv_del);
        deleteLayout = (RAutoLinearLayout) findView(R.id.ll_del);
        deleteIconView = (ImageView) findView(R.id.iv_del);
        expandLayout = (AutoFrameLayout) findView(R.id.fl_expand);
        endDivider = findView(R.id.v_end);
        duringDivider = findView(R.id.v_during);

        initLectureLoader();
    }

    /**
     * A class is preselected in the time dialog only when the course has no groupNameList, has a
     * single group and is not a public course; otherwise the class id stays null. The chosen times
     * and assigner then go to chooseCreateTarget with the live flag captured here.
     */
    public View.OnClickListener createAddClickListener(boolean live) {
        return view -> {
            ClickTracker.onClick(view);
            String classId = null;
            List<String> groupNameList = arrangedCourse.groupNameList;
            if (groupNameList == null || groupNameList.isEmpty()) {
                if (arrangedCourse.group != null && arrangedCourse.lectureType != eLectureType.public_course) {
                    classId = arrangedCourse.group.id;
                }
            }

            SelectTimeCourseDialog dialog = new SelectTimeCourseDialog(
                    getActivity(),
                    ResourceUtil.getString(R.string.title_new_lecture),
                    classId,
                    arrangedCourse.teacher);
            dialog.setTimesListener((selectedTimes, assigner) -> chooseCreateTarget(live, selectedTimes, assigner));
            dialog.show();
        };
    }

    /**
     * load() runs right away, so the first page request is sent during onCreate.
     */
    private void initLectureLoader() {
        lectureLoader = new PagingGridAdapter<>(getContext(), this, this, lectureList, 20);
        lectureLoader.load();
    }

    /**
     * Runs only for page 0, after arrangedCourse has been replaced by the loaded copy.
     */
    private void refreshHeader() {
        bindHeader();
        updateAddButton();
    }

    /**
     * The tag color is decided by comparing the formatted type text with the string resource
     * description_x_xia: a match gets the theme color, anything else yellow.
     */
    private void bindHeader() {
        List<String> tags = new ArrayList<>();
        String lectureTypeText = LectureTypeFormatter.format(arrangedCourse.lectureType);
        tags.add(lectureTypeText);

        List<Integer> tagColors = new ArrayList<>();
        if (ResourceUtil.getString(R.string.description_x_xia).equals(lectureTypeText)) {
            tagColors.add(R.color.ls_color_theme_80);
        } else {
            tagColors.add(R.color.ls_color_yellow_new);
        }
        courseNameView.setContentAndTag(arrangedCourse.title, tags, tagColors);

        teacherView.setText(formatLabel(R.string.description_host_speaker, NicknameUtils.getName(arrangedCourse.teacher)));
        assistantView.setText(formatLabel(R.string.description_ass_speake, NicknameUtils.getName(arrangedCourse.assistant)));
        assistantView.setVisibility(isReadOnly() ? View.GONE : View.VISIBLE);

        // The class label is the prefix and a full-width colon followed by the group names joined
        // with "、". For example, groups A and B give "prefix：A、B" with a count suffix of 2. The
        // builder already holds the prefix, so only first decides whether a separator is added.
        // Without groupNameList, the single group's title is shown with no suffix.
        StringBuilder className = new StringBuilder();
        className.append(ResourceUtil.getString(R.string.description_b_ji_ban)).append("：");
        if (arrangedCourse.groupNameList != null) {
            boolean first = true;
            for (String groupName : arrangedCourse.groupNameList) {
                if (!TextUtils.isEmpty(className.toString()) && !first) {
                    className.append("、");
                } else {
                    first = false;
                }
                className.append(groupName);
            }
            classNameView.setText(className.toString(),
                    "(" + String.format(ResourceUtil.getString(R.string.description_class_count_android), String.valueOf(arrangedCourse.groupNameList.size())) + ")");
        } else {
            if (arrangedCourse.group != null) {
                className.append(arrangedCourse.group.title);
            }
            classNameView.setText(className.toString(), "");
        }

        // The open date is the startTime of the course's first lecture, the end date comes from
        // lastCourseDate, and each shows "-" when it is missing.
        DateFormatter formatter = new DateFormatter(false);
        if (arrangedCourse.lectures != null && !arrangedCourse.lectures.isEmpty()) {
            startTimeView.setText(ResourceUtil.getString(R.string.button_open_class) + "：" + formatter.format(
                    DateUtils.DATE_FORMAT, arrangedCourse.lectures.get(0).startTime, true));
        } else {
            startTimeView.setText(ResourceUtil.getString(R.string.button_open_class) + "：-");
        }

        if (!TextUtils.isEmpty(arrangedCourse.lastCourseDate)) {
            endTimeView.setText(ResourceUtil.getString(R.string.button_course_jk) + "：" + formatter.format(
                    DateUtils.DATE_FORMAT, arrangedCourse.lastCourseDate, true));
        } else {
            endTimeView.setText(ResourceUtil.getString(R.string.button_course_jk) + "：-");
        }

        // The attendance table entry is shown only when RoleUtils.isTeacherOf accepts the course
        // teacher's user id.
        if (RoleUtils.isTeacherOf(arrangedCourse.teacher.userId)) {
            attendanceView.setVisibility(View.VISIBLE);
            attendanceView.setOnClickListener(v -> openAttendance(v));
        } else {
            attendanceView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true for one-to-one live courses. For teacher-role users it also returns true when
     * no assistant is set. It is used only to hide the assistant line.
     */
    private boolean isReadOnly() {
        if (AppContext.user.isTeacherRole()) {
            return arrangedCourse.lectureType == eLectureType.one_to_one_live || arrangedCourse.assistant == null;
        }
        return arrangedCourse.lectureType == eLectureType.one_to_one_live;
    }

    private boolean isTeacher() {
        return RoleUtils.isAdminOf(arrangedCourse.teacher.userId);
    }

    /**
     * The title-bar button is created once and then only shown or hidden, so repeated page-0 loads
     * never add a second button. Its click listener keeps the live flag taken from the course type
     * when the button was created.
     */
    private void updateAddButton() {
        if (canAddLecture(arrangedCourse)) {
            if (addButton == null) {
                addButton = titleBar.addRightButton(R.string.button_x_zeng);
                addButton.setOnClickListener(createAddClickListener(arrangedCourse.lectureType.isLive()));
            }
            addButton.setVisibility(View.VISIBLE);
        } else if (addButton != null) {
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * Adding is refused for series courses and for users whom RoleUtils does not treat as the
     * course's teacher or assistant.
     */
    private boolean canAddLecture(SArrangedCourse course) {
        return course.openType != eCourseOpenType.seriesCourses
                && RoleUtils.isTeacherOrAssistant(arrangedCourse.teacher.userId, arrangedCourse.assistant);
    }

    /**
     * The first press enters edit mode. In edit mode the same press acts on the selection: exactly
     * one selected lecture opens the same action dialog as the row's delete item, and any other
     * count asks for batch-delete confirmation with that count.
     */
    private void toggleEditMode() {
        if (editMode) {
            Iterator<Map.Entry<Long, SLecture>> iterator = new HashMap<Long, SLecture>(selectedLectures).entrySet().iterator();
            if (selectedLectures.size() == 1) {
                if (iterator.hasNext()) {
                    showLectureActions(iterator.next().getValue());
                }
            } else {
                new BatchDeleteDialog(this, selectedLectures.size(), () -> {
                    // The iterator was created before the dialog opened. It walks a copy of the
                    // selection taken at that time when the user confirms.
                    confirmDelete(iterator);
                }).show();
            }
            return;
        }

        editMode = true;
        updateEditMode();
    }

    /**
     * Each selected id is sent as its decimal string, e.g. 42 becomes "42", all in a single
     * deleteLectures request.
     */
    private void confirmDelete(Iterator<Map.Entry<Long, SLecture>> iterator) {
        List<String> ids = new ArrayList<>();
        while (iterator.hasNext()) {
            ids.add(iterator.next().getKey() + "");
        }
        deleteLectures(ids);
    }

    /**
     * The adapter is notified first, so every visible row rebinds with the new checkbox
     * visibility. Leaving edit mode restores the delete area's enabled colors but keeps
     * selectedLectures; the selection is cleared only by a page-0 load.
     */
    private void updateEditMode() {
        lectureLoader.notifyChanged();
        if (editMode) {
            deleteIconView.setVisibility(View.GONE);
            expandLayout.setVisibility(View.VISIBLE);
            updateSelectionUi();
            selectAllBox.setVisibility(View.VISIBLE);
        } else {
            deleteIconView.setVisibility(View.VISIBLE);
            expandLayout.setVisibility(View.GONE);
            deleteLayout.setClickable(true);
            selectAllBox.setVisibility(View.GONE);
            deleteTextView.setTextColor(ResourceUtil.getColor(R.color.ls_color_theme));
            deleteLayout.getHelper().setBackgroundColorNormal(ResourceUtil.getColor(R.color.ls_color_theme_1));
        }
    }

    /**
     * The select-all box is checked only when every loaded item is selected and at least one item
     * exists. For example, 5 of 5 checks it, while 4 of 5 and 0 of 0 leave it unchecked.
     */
    private void updateSelectionUi() {
        updateDeleteButton();
        selectAllBox.setText(String.format(
                ResourceUtil.getString(R.string.description_course_selected_count),
                selectedLectures.size()));

        if (selectedLectures.size() == lectureLoader.getItems().size() && selectedLectures.size() != 0) {
            selectAllBox.setChecked(true);
        } else {
            skipSelectAll = false;
            selectAllBox.setChecked(false);
        }
    }

    /**
     * With nothing selected in edit mode, the delete area becomes unclickable and greyed. Outside
     * edit mode it stays clickable, because a press there enters edit mode.
     */
    private void updateDeleteButton() {
        if (selectedLectures.size() == 0 && editMode) {
            deleteLayout.setClickable(false);
            deleteTextView.setTextColor(ResourceUtil.getColor(R.color.ls_color_course_place_text));
            deleteLayout.getHelper().setBackgroundColorNormal(Color.parseColor("#33C9CDD4"));
        } else {
            deleteLayout.setClickable(true);
            deleteTextView.setTextColor(ResourceUtil.getColor(R.color.ls_color_theme));
            deleteLayout.getHelper().setBackgroundColorNormal(ResourceUtil.getColor(R.color.ls_color_theme_1));
        }
    }

    /**
     * The counts come from the course totals, not from the loaded pages. The in-class block hides
     * when its count is 0, and the divider next to it hides when the waiting count is 0.
     */
    private void bindStatistics() {
        endCountView.setText("" + arrangedCourse.classOver);
        endLectureLayout.setVisibility(View.VISIBLE);
        waitCountView.setText("" + arrangedCourse.waitingClass);
        waitLectureLayout.setVisibility(View.VISIBLE);
        duringCountView.setText("" + arrangedCourse.inClass);
        duringLectureLayout.setVisibility(arrangedCourse.inClass == 0 ? View.GONE : View.VISIBLE);
        duringDivider.setVisibility(arrangedCourse.waitingClass == 0 ? View.GONE : View.VISIBLE);
        updateSelectionUi();

        expandLayout.setVisibility(View.GONE);
        // Only the course's teacher or assistant sees the delete area, so only they can enter edit
        // mode.
        if (RoleUtils.isTeacherOrAssistant(arrangedCourse.teacher.userId, arrangedCourse.assistant)) {
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }

        // The listeners are set again on every page-0 load; each setter replaces the previous
        // listener, so they never stack.
        deleteLayout.setOnClickListener(this::onDeleteClick);
        expandLayout.setOnClickListener(this::onExpandClick);
        selectAllBox.setVisibility(View.GONE);
        selectAllBox.setOnCheckedChangeListener(this::onSelectAllChanged);
    }

    /**
     * Menu items in order: detail always, books when isTeacher is true, remark when isTeacher is
     * true and the lecture is done, edit always, and delete for the teacher or assistant.
     */
    private void showLectureMenu(SLecture lecture, int index, LectureCellHolder holder) {
        SheetMenuHelper.SheetMenuBuilder menuBuilder = new SheetMenuHelper.SheetMenuBuilder();
        menuBuilder.addItem(ResourceUtil.getString(R.string.button_d_ming), view -> openLectureDetail(lecture, view));
        if (isTeacher()) {
            menuBuilder.addItem(ResourceUtil.getString(R.string.description_add_lecturebooks_desc),
                    view -> onBooksClick(lecture, index, view));
        }
        if (isTeacher() && lecture.lectureStatus == eLectureStatus.done) {
            menuBuilder.addItem(ResourceUtil.getString(R.string.description_khdp), view -> openRemark(lecture, view));
        }

        SCourseArgu rootArgu = new SCourseArgu();
        rootArgu.arrangeTimeType = arrangedCourse.arrangeTimeType;
        // The edit entry goes through LectureClickListener, which fetches courseArgu first when
        // this screen has not loaded it yet.
        menuBuilder.addItem(ResourceUtil.getString(R.string.button_b_ji_bian), new LectureClickListener(this, lecture));
        if (RoleUtils.isTeacherOrAssistant(arrangedCourse.teacher.userId, arrangedCourse.assistant)) {
            menuBuilder.addItem(ResourceUtil.getString(R.string.button_s_chu), view -> deleteLecture(lecture, view));
        }

        menuBuilder.setStyle(LSSheetMenu.Style.itemStyle);
        // The menu is 280 wide for English and 180 for any other language.
        menuBuilder.setWidth(AppContext.settings.language == eLan.en ? 280 : 180);
        menuBuilder.showAt(getContext(), holder.moreButton);
        menuBuilder.show();
    }

    /**
     * Action 0 deletes only this lecture; any other value calls deleteLectureAndFollowing. In both
     * cases the list reloads even after a failure, while the delayed bus event is sent only on
     * success. Returns null because the dialog's callback expects a CallbackResult.
     */
    private CallbackResult onLectureAction(SLecture lecture, Integer action) {
        if (action == 0) {
            ApiRequests.courseService.deleteLecture(String.valueOf(lecture.id), new ResponseCallback<ApiResponseStatus>() {
                @Override
                public void onResponse(ApiResponseStatus result, Exception error) {
                    if (ResponseChecker.checkWithOptions(getContext(), result, error, ResourceUtil.getString(R.string.message_sckj), false, true)) {
                        AppContext.managers.eventBus.sendDelayed(40, null, 1000);
                    }
                    getLectureLoader(CourseDetailActivityV2.this).load();
                }
            });
        } else {
            ApiRequests.courseService.deleteLectureAndFollowing(String.valueOf(lecture.id), new ResponseCallback<ApiResponseStatus>() {
                @Override
                public void onResponse(ApiResponseStatus result, Exception error) {
                    if (ResponseChecker.checkWithOptions(getContext(), result, error, ResourceUtil.getString(R.string.message_sckj), false, true)) {
                        AppContext.managers.eventBus.sendDelayed(40, null, 1000);
                    }
                    getLectureLoader(CourseDetailActivityV2.this).load();
                }
            });
        }
        return null;
    }

    /**
     * Appends the value to the label, or the description_wu string when the value is null or
     * empty.
     */
    private String formatLabel(int resId, String value) {
        return ResourceUtil.getString(resId) + (TextUtils.isEmpty(value) ? ResourceUtil.getString(R.string.description_wu) : value);
    }

    /**
     * In edit mode this press acts on the selection instead of toggling the mode off; see
     * toggleEditMode.
     */
    private void onDeleteClick(View view) {
        ClickTracker.onClick(view);
        toggleEditMode();
    }

    /**
     * Leaves edit mode but keeps the selection, so re-entering edit mode shows the same rows
     * checked.
     */
    private void onExpandClick(View view) {
        ClickTracker.onClick(view);
        editMode = false;
        updateEditMode();
    }

    /**
     * A user uncheck clears the whole selection. Checking puts every loaded item by id,
     * overwriting entries already present, and only the pages loaded so far are included.
     */
    private void onSelectAllChanged(CompoundButton buttonView, boolean isChecked) {
        ClickTracker.onCheckedChange(buttonView, isChecked);
        if (skipSelectAll && !isChecked) {
            selectedLectures.clear();
        }
        skipSelectAll = true;
        if (isChecked) {
            for (int i = 0; i < lectureLoader.getItems().size(); i++) {
                selectedLectures.put(lectureLoader.getItem(i).id, lectureLoader.getItem(i));
            }
        }
        updateEditMode();
    }

    /**
     * courseArgu is stored before the callback reports success, so the callback can read it
     * through getCourseArgu. A quiet failure leaves courseArgu unchanged and reports false.
     */
    private void loadCourseArgu(String lectureId, FinishCallback callback) {
        ApiRequests.courseService.getCourseDetail(lectureId, new ResponseCallback<CourseDetailV3>() {
            @Override
            public void onResponse(CourseDetailV3 response, Exception error) {
                if (ResponseChecker.checkQuietly(getContext(), response, error)) {
                    courseArgu = response.getCourseDetail();
                    callback.onFinish(true);
                } else {
                    callback.onFinish(false);
                }
            }
        });
    }

    /**
     * Does nothing for teacher-role users. isOpen needs both an open status and an operator. An
     * operator gets a view-or-reschedule dialog for a lecture that is not a reservation, not on a
     * calendar course, and neither in progress nor done. Every other case opens the lesson detail
     * directly and reloads the list when it returns.
     */
    private void openLessonDetail(SLecture lecture, SCourseArgu courseArgu) {
        if (AppContext.user.isTeacherRole()) {
            return;
        }

        eLectureStatus status = ScheduleUtils.getLectureStatus(lecture);
        boolean isOpen = ScheduleUtils.isOpenStatus(status)
                && RoleUtils.isOperator();

        if (lecture.arrangeCourseSourseType != eArrangeCourseSourseType.reservation
                && courseArgu.arrangeTimeType != eArrangeTimeType.calendar
                && status != eLectureStatus.doing
                && status != eLectureStatus.done
                && RoleUtils.isOperator()) {
            new LessonActionDialog(getContext(), action -> onLessonAction(lecture, isOpen, courseArgu, action)).show();
        } else {
            CourseLessonDetailActivity_H.start(getActivity(), lecture, isOpen, courseArgu,
                    new ActivityHost.ActivityResultCallback() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            setResult(RESULT_OK, data);
                            getLectureLoader(CourseDetailActivityV2.this).load();
                        }
                    });
        }
    }

    /**
     * Action 0 opens the lesson detail and passes its result back without reloading. Any other
     * action opens rescheduling with the courseArgu field and the course's single group. The list
     * reloads only when that screen returns code 171 with data.
     */
    private CallbackResult onLessonAction(SLecture lecture, boolean isOpen, SCourseArgu courseArgu, Integer action) {
        if (action == 0) {
            CourseLessonDetailActivity_H.start(getActivity(), lecture, isOpen, courseArgu,
                    new ActivityHost.ActivityResultCallback() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            setResult(RESULT_OK, data);
                        }
                    });
            return null;
        }

        List<SGroupInfo> groupInfos = new ArrayList<>();
        groupInfos.add(arrangedCourse.group);
        ScheduleCourseParam scheduleCourseParam = buildScheduleParam(lecture, this.courseArgu, groupInfos);
        ScheduleToCourseV2Activity.start(getContext(), scheduleCourseParam, this.courseArgu, lecture,
                new ActivityHost.ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (data == null || resultCode != 171) {
                            return;
                        }
                        getLectureLoader(CourseDetailActivityV2.this).reload();
                    }
                });
        return null;
    }

    private void openAttendance(View view) {
        ClickTracker.onClick(view);
        AttendanceTableActivity.start(this, arrangedCourse);
    }

    /**
     * The detail dialog reloads the list through its callback when it reports a change.
     */
    private void openLectureDetail(SLecture lecture, View view) {
        ClickTracker.onClick(view);
        LectureDetailParams params = new LectureDetailParams(lecture.groupId, lecture.id, lecture.lectureType,
                lecture.assignType, lecture.startTime, lecture.endTime);
        new LectureDetailDialog(getContext(), params, () -> reloadLectures()).open();
    }

    /**
     * In edit mode a tap flips the checkbox, and the listener attached in bindView then updates
     * selectedLectures. Outside edit mode the tap opens the lecture's course detail.
     */
    private void onCellClick(LectureCellHolder holder, SLecture lecture, View view) {
        ClickTracker.onClick(view);
        if (editMode) {
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            return;
        }
        CourseDetailV3Activity.launcher.open(this, lecture.id);
    }

    /**
     * Adds or removes the lecture by id and refreshes the selection label, the delete button and
     * the select-all state.
     */
    private void onItemCheckChanged(SLecture lecture, CompoundButton buttonView, boolean isChecked) {
        ClickTracker.onCheckedChange(buttonView, isChecked);
        if (isChecked) {
            selectedLectures.put(lecture.id, lecture);
        } else {
            selectedLectures.remove(lecture.id);
        }
        updateSelectionUi();
    }

    /**
     * Opened from the attendance figure; the helper loads the lecture's users and reloads the list
     * through its callback.
     */
    private void openLectureDetailPage(SLecture lecture, View view) {
        ClickTracker.onClick(view);
        LectureDetailParams params = new LectureDetailParams(lecture.groupId, lecture.id, lecture.lectureType,
                lecture.assignType, lecture.startTime, lecture.endTime);
        new LectureConsumeHelper(this, params, () -> reloadLectures()).loadLectureUsers();
    }

    private void onMoreClick(SLecture lecture, int index, LectureCellHolder holder, View view) {
        ClickTracker.onClick(view);
        showLectureMenu(lecture, index, holder);
    }

    /**
     * A null flow result means nothing was loaded, and the teach flow is not opened.
     */
    private void openTeachFlow(SLecture lecture, FlowResult flowResult) {
        if (flowResult == null) {
            return;
        }
        TeachFlowActivity.start(getContext(), String.valueOf(lecture.id), lecture.courseId, lecture.sourceCourseId, true);
    }

    private void onBooksClick(SLecture lecture, int index, View view) {
        ClickTracker.onClick(view);
        editLectureBooks(lecture, index);
    }

    /**
     * Series lectures open the lesson flow loaded by course id and lesson index. Admins and the
     * course teacher get the book editor with the course id, the row position and all loaded
     * lecture ids. Everyone else gets the variant whose first flag comes from GroupUtils.check on
     * the lecture's group.
     */
    private void editLectureBooks(SLecture lecture, int index) {
        if (lecture.getOpenType() == eCourseOpenType.seriesCourses) {
            LectureDataManager.getInstance().loadLessonFlow(getContext(), String.valueOf(lecture.courseId), String.valueOf(lecture.lessonIndex),
                    flowResult -> openTeachFlow(lecture, flowResult));
            return;
        }

        if (canManageCourse(arrangedCourse.teacher.userId)) {
            ShowBooksParameter.edit(getContext(), lecture, String.valueOf(arrangedCourse.id), index, lectureIds, lecture.teacher.userId);
        } else {
            ShowBooksParameter.edit(getContext(), lecture, !GroupUtils.check(lecture.groupId), false);
        }
    }

    private void openRemark(SLecture lecture, View view) {
        ClickTracker.onClick(view);
        RemarkActivity.startSingle(getActivity(), lecture);
    }

    private void deleteLecture(SLecture lecture, View view) {
        ClickTracker.onClick(view);
        showLectureActions(lecture);
    }

    /**
     * The dialog's hint is hidden for calendar courses, for courses without arrange times, and for
     * series lectures whose course has no time type. It is shown otherwise.
     */
    private void showLectureActions(SLecture lecture) {
        String title = DateUtils.formatDateRange(lecture.startTime, lecture.endTime, false, true);
        boolean hideHint = (lecture.isSeriesCourses() && arrangedCourse.arrangeTimeType == null)
                || arrangedCourse.arrangeTimeType == eArrangeTimeType.calendar
                || arrangedCourse.arrangeTimes == null
                || arrangedCourse.arrangeTimes.size() == 0;

        new LectureActionDialog(getContext(), action -> onLectureAction(lecture, action), title, !hideHint, null).show();
    }

    /**
     * Missing params are created with width 0 and full height before weight 5.5 is set. Existing
     * params are cast to AutoLinearLayout.LayoutParams, so the view must sit in that layout.
     */
    private void applyLayoutWeight(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new AutoLinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        AutoLinearLayout.LayoutParams params = (AutoLinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = 5.5f;
        view.setLayoutParams(params);
    }

    /**
     * True for admins or when the current user is the given teacher.
     */
    private boolean canManageCourse(String teacherId) {
        return RoleUtils.isAdmin() || AppContext.user.isCurrentUser(teacherId);
    }

    /**
     * The picker's boolean result reaches createLectures as enterDetail, and false stops the
     * creation there.
     */
    private void chooseCreateTarget(boolean enterDetail, List list, SUser assigner) {
        TeacherPicker.getInstance().showPicker(getContext(), true, true, enterDetail, result -> {
            createLectures(list, assigner, result);
        });
    }

    /**
     * The request takes the chosen times, the assigner as teacher, and the title and recording
     * flag of the course. Loading stays visible until onRefreshResult hides it.
     */
    private void createLectures(List list, SUser assigner, boolean enterDetail) {
        if (!enterDetail) {
            return;
        }

        SLectureArgu lectureArgu = new SLectureArgu();
        lectureArgu.arrangeTimes = (ArrangeTime[]) list.toArray(new ArrangeTime[0]);
        lectureArgu.arrangeCourseId = arrangedCourse.id;
        lectureArgu.teacherId = assigner.getID();
        lectureArgu.title = arrangedCourse.title;
        lectureArgu.needRecord = arrangedCourse.needRecord;
        showLoading();
        submitLectures(lectureArgu, result -> onRefreshResult(result));
    }

    /**
     * Maps ResponseChecker's verdict to the callback's boolean, with message_tst_add passed to the
     * check.
     */
    private void submitLectures(SLectureArgu argu, FinishCallback callback) {
        ApiRequests.courseService.addLectures(argu, (result, error) -> {
            if (ResponseChecker.checkWithoutContext(result, error, ResourceUtil.getString(R.string.message_tst_add))) {
                callback.onFinish(true);
            } else {
                callback.onFinish(false);
            }
        });
    }

    /**
     * hideLoading runs after both outcomes, so a failed add never leaves the loading indicator on
     * screen.
     */
    private void onRefreshResult(boolean success) {
        if (success) {
            lectureLoader.load();
            AppContext.managers.eventBus.sendDelayed(40, null, 1000);
        }
        hideLoading();
    }

    /**
     * On success this leaves edit mode and reloads the list; on failure the selection and edit
     * mode stay as they were.
     */
    private void onDeleteResult(ApiResponseStatus result, Exception error) {
        if (ResultHandler.handle(this, result, error, ResourceUtil.getString(R.string.button_s_chu), true)) {
            AppContext.managers.eventBus.sendDelayed(40, null, 1000);
            editMode = false;
            lectureLoader.load();
        }
    }

    private void deleteLectures(List<String> ids) {
        ApiRequests.courseService.deleteLectures(ids, (result, error) -> {
            onDeleteResult(result, error);
        });
    }

    /**
     * A failed response or a missing lecture list reports a LoadError and keeps the previous
     * arrangedCourse. On success the course is replaced before the adapter receives the lectures,
     * so row binding and the header see the same data.
     */
    private void onArrangedCourseLoaded(LoadCallback<SLecture> callback, int pageIndex, ArrangedCourseResponse response, Exception error) {
        if (!ResponseChecker.check(
                getContext(),
                response,
                error,
                ResourceUtil.getString(R.string.message_tst_get_arranged_lectured_info))) {
            callback.onLoaded(null, new LoadError(error));
            return;
        }

        SArrangedCourse course = response.course;
        if (course == null || course.lectures == null) {
            callback.onLoaded(null, new LoadError(error));
            return;
        }

        arrangedCourse = course;
        // Set to false so a select-all uncheck caused by the page change keeps the selection
        // instead of clearing it.
        skipSelectAll = false;
        callback.onLoaded(applyLectureStatuses(course.lectures), null);
        // Page 0 rebuilds the header and statistics. Later pages only refresh the selection state,
        // since a new page can turn an all-selected list into a partial one.
        if (pageIndex == 0) {
            refreshHeader();
            // The header's time column takes the series weight when the first lecture of page 0 is
            // a series lecture.
            if (!response.course.lectures.isEmpty() && response.course.lectures.get(0).isSeriesCourses()) {
                applyLayoutWeight(timeView);
            }
            bindStatistics();
        } else {
            updateSelectionUi();
        }

        // The title shows the server's total lecture count, not the number of rows loaded so far.
        titleBar.setTitle(ResourceUtil.getString(R.string.title_kjlb) + "（" +
                String.format(ResourceUtil.getString(R.string.title_course_count), response.total) + "）");

        for (SLecture lecture : response.course.lectures) {
            lectureIds.add(String.valueOf(lecture.id));
        }

        // courseArgu is fetched once, from the first lecture of the first page that has one; later
        // pages skip the fetch once it is set.
        if (courseArgu == null && !response.course.lectures.isEmpty()) {
            loadCourseArgu(String.valueOf(response.course.lectures.get(0).id), success -> {
                ignoreResult(success);
            });
        }
    }

    /**
     * Overwrites each lecture's server status in place with ScheduleUtils.getLectureStatus and
     * returns the same list; null or empty lists pass through unchanged.
     */
    private List<SLecture> applyLectureStatuses(List<SLecture> lectures) {
        if (lectures != null && lectures.size() > 0) {
            for (SLecture lecture : lectures) {
                lecture.lectureStatus = ScheduleUtils.getLectureStatus(lecture);
            }
        }
        return lectures;
    }

    /**
     * A public course with groups allows batch selection over the given groups. Otherwise,
     * institution assignment schedules to the whole school, and anything else uses the first given
     * group.
     */
    private ScheduleCourseParam buildScheduleParam(SLecture lecture, SCourseArgu courseArgu, List<SGroupInfo> groupInfos) {
        ScheduleCourseParam param = new ScheduleCourseParam();
        param.mCourseName = courseArgu.title;
        param.mCourseId = courseArgu.id;
        if (lecture.lectureType == eLectureType.public_course && lecture.groupIds.size() != 0 && lecture.groupIds.size() > 0) {
            param.mCanBatchSelect = true;
            param.mGroupInfoLists = groupInfos;
        } else if (lecture.assignType == eAssignType.inst) {
            param.mIsSchedule2AllSchool = true;
        } else if (groupInfos != null) {
            param.groupInfo = groupInfos.get(0);
        }

        // lessonIndex is 1-based. For example, a course number of 10 and a lessonIndex of "3" give
        // 10 - 2 = 8. An unparsable index keeps 0, so mNumber equals the course number.
        int parseInt = 0;
        try {
            parseInt = Integer.parseInt(lecture.lessonIndex) - 1;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        param.mNumber = courseArgu.number - parseInt;
        param.mScheduleToPerson = lecture.assignType == eAssignType.person;
        param.mIsPublic = lecture.lectureType == eLectureType.public_course;
        param.mLectureType = lecture.lectureType;
        if (courseArgu.arrangeTimeType == eArrangeTimeType.calendar) {
            param.mScheduleCourseType = eScheduleCourseType.Calendar;
        } else {
            param.mScheduleCourseType = eScheduleCourseType.Regular;
        }

        param.isSmartClassroom = lecture.getOpenType() == eCourseOpenType.seriesCourses;
        param.hasGratis = lecture.hasGratis;
        param.fromEntrance = ScheduleCourseParam.eEntrance.fromEditFollowCourse;
        // If the start date cannot be parsed, defaultStartDate keeps its initial value.
        try {
            param.defaultStartDate = DateUtils.parser.parse(lecture.startDateTime).getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Discards the fetch result, because loadCourseArgu already stores courseArgu on success.
     */
    private static void ignoreResult(boolean success) {
    }

    /**
     * Static accessors that let anonymous callbacks and the helper classes in this package reach
     * private state and methods.
     */
    static PagingGridAdapter getLectureLoader(CourseDetailActivityV2 activity) {
        return activity.lectureLoader;
    }

    /**
     * Skips the reload when the loader has not been created yet.
     */
    private void reloadLectures() {
        if (lectureLoader != null) {
            lectureLoader.load();
        }
    }

    /**
     * Handler for request 110; it ignores the action and its arguments and only reloads the list
     * once the loader exists.
     */
    private void onReloadRequest(int action, Object args) {
        if (lectureLoader != null) {
            lectureLoader.load();
        }
    }

    static SCourseArgu getCourseArgu(CourseDetailActivityV2 activity) {
        return activity.courseArgu;
    }

    static void fetchCourseArgu(CourseDetailActivityV2 activity, String lectureId, FinishCallback callback) {
        activity.loadCourseArgu(lectureId, callback);
    }

    static void openLessonFor(CourseDetailActivityV2 activity, SLecture lecture, SCourseArgu courseArgu) {
        activity.openLessonDetail(lecture, courseArgu);
    }
}
