/*
 * Shows the remark screen for one lecture: a left panel with the lecture's type, title, teacher,
 * assistant and group, and a LectureRemarkDetailSubview that does the remark work. Callers go
 * through startBatch, start or startLiveSingle, which put a RemarkParameter into the intent under
 * KRemarkParameter. onCreate reads it back, sets the title, fills the left panel and hands the
 * same object to the subview. Event code 181 feeds selected templates into the subview until
 * onLeaveCleanup releases it and unsubscribes. When liveSingleJump is set, leaving by back or by a
 * jump reopens RemarkActivity for the lecture.
 */
package com.quanevan.tyty.inst.ui.course.remark;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.course.LectureRemarkContent;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.course.SRemarkTemplate;
import com.quanevan.service.social.model.course.eDataOper;
import com.quanevan.service.social.model.course.eLectureType;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.ui.base.SubviewSplitActivity;
import com.quanevan.tyty.inst.R;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;

import orientation.LayoutPicker;

import events.Subscription;

import format.LectureTypeFormatter;

import resources.ResourceUtil;

import util.NicknameUtils;

public class LectureRemarkDetailActivity extends SubviewSplitActivity {
    /**
     * Created in onCreate and given the same RemarkParameter; the event callback and cleanup both
     * null-check it before use.
     */
    private LectureRemarkDetailSubview subview;
    /**
     * Read from the launching intent and kept so back and jump handling can test liveSingleJump
     * after onCreate.
     */
    private RemarkParameter remarkParameter;
    private TextView lectureTypeLabel, lectureTypeText;
    private TextView lectureTitleLabel, lectureTitleText;
    private TextView teacherLabel, teacherText;
    private TextView assistantLabel, assistantText;
    private TextView groupLabel, groupText;
    private AutoLinearLayout classroomContainer;
    private TextView classroomLabel, classroomText;
    /**
     * Subscription to event 181 made at the end of onCreate; onLeaveCleanup cancels it so
     * templates stop reaching the subview.
     */
    private Subscription dataLoader;


    /**
     * Launch arguments carried through the intent as a serializable extra. Which fields are filled
     * depends on the constructor: the batch one sets isAll, dataOper and userIdList and leaves
     * userId and userName null, while the single-student ones set userId and userName and leave
     * batchAdd, isAll, dataOper and userIdList at their defaults.
     */
    public static class RemarkParameter implements Serializable {
        public SLecture lecture;

        // 是否是批量设置课堂表现
        public boolean batchAdd;
        // 是否是添加课堂程度
        public boolean singleAdd;
        // 是否是所有学员
        public boolean isAll;
        public eRemarkFromType remarkFromType;

        public eDataOper dataOper;
        public ArrayList<String> userIdList;

        public String userId;
        public String userName;

        // 直播单人点评跳进来的情况
        public boolean quickSingleJump;
        // 直播课堂进入单人点评的情况
        public boolean liveSingleJump;

        /**
         * Batch constructor; startBatch passes true for both batchAdd and singleAdd.
         */
        public RemarkParameter(SLecture lecture, boolean batchAdd, boolean isAll, eDataOper dataOper, ArrayList<String> userIdList, boolean singleAdd, eRemarkFromType remarkFromType) {
            this.lecture = lecture;
            this.batchAdd = batchAdd;
            this.isAll = isAll;
            this.dataOper = dataOper;
            this.userIdList = userIdList;
            this.singleAdd = singleAdd;
            this.remarkFromType = remarkFromType;
        }

        /**
         * Copies the student selection into a LectureRemarkContent. Both the batch fields and the
         * single-student fields are written, so whichever ones the constructor left unset go over
         * as null or false. lecture must be non-null, since its id is turned into the string
         * lectureId.
         */
        public void fillArgu(LectureRemarkContent content) {
            content.isHasAllRemark = isAll;
            content.attendType = dataOper;
            content.studentIds = userIdList;

            content.studentId = userId;
            content.studentName = userName;

            content.lectureId = String.valueOf(lecture.id);
        }

        /**
         * Single-student constructor used by start; the two live-jump flags stay false.
         */
        public RemarkParameter(SLecture lecture, String userId, String userName, boolean singleAdd, eRemarkFromType remarkFromType) {
            this.lecture = lecture;
            this.userId = userId;
            this.userName = userName;
            this.singleAdd = singleAdd;
            this.remarkFromType = remarkFromType;
        }

        /**
         * Same as the single-student form plus the two live-jump flags; startLiveSingle always
         * passes quickSingleJump as true.
         */
        public RemarkParameter(SLecture lecture, String userId, String userName, boolean singleAdd, eRemarkFromType remarkFromType, boolean quickSingleJump, boolean liveSingleJump) {
            this.lecture = lecture;
            this.userId = userId;
            this.userName = userName;
            this.singleAdd = singleAdd;
            this.remarkFromType = remarkFromType;
            this.quickSingleJump = quickSingleJump;
            this.liveSingleJump = liveSingleJump;
        }

        /**
         * True for batch launches and for single launches that add a remark; false only for a
         * single-student view, which decides the title branch in showTitle.
         */
        public boolean isAdd() {
            return batchAdd || singleAdd;
        }

    }

    /**
     * Picks one of three titles; with no valid session it returns and leaves the title untouched.
     * Example: a batch launch has batchAdd true and gets the batch title whatever userName is. A
     * single launch with singleAdd true formats userName into the add title, and singleAdd false
     * formats it into the view title.
     */
    private void showTitle(RemarkParameter remarkParameter) {
        if (!AppContext.isSessionValid()) {
            return;
        }
        String title;
        if (remarkParameter.isAdd()) {
            title = remarkParameter.batchAdd ? ResourceUtil.getString(R.string.title_batch_comment_stu)
                    : String.format(ResourceUtil.getString(R.string.title_comment_stu_name), remarkParameter.userName);
        } else {
            title = String.format(ResourceUtil.getString(R.string.title_view_comment_stu_name), remarkParameter.userName);
        }

        setTitleText(title);
    }

    /**
     * One-to-one live lectures always hide the assistant row. When the app setting reports hidden,
     * a lecture with no assistant is hidden as well; otherwise that row shows the fallback text
     * set in initLeftViews.
     */
    private boolean isAssistantHidden(SLecture lecture) {
        if (AppContext.settings.isHidden()) {
            return lecture.lectureType == eLectureType.one_to_one_live || lecture.assistant == null;
        } else {
            return lecture.lectureType == eLectureType.one_to_one_live;
        }
    }

    /**
     * Inflates the left-panel stub and fills it from the lecture. A ViewStub can be inflated only
     * once, so this must run a single time per activity, as it does from onCreate.
     */
    private void initLeftViews(SLecture lecture) {
        ViewStub viewStub = (ViewStub) findView(R.id.snapShot_auto);
        viewStub.setLayoutResource(LayoutPicker.pick(R.layout.view_left_course_detail_view, R.layout.view_left_course_detail_view_port));
        View inflated = viewStub.inflate();

        lectureTypeLabel = inflated.findViewById(R.id.view_left_one_title);
        lectureTypeText = inflated.findViewById(R.id.view_left_one);

        lectureTitleLabel = inflated.findViewById(R.id.view_left_two_title);
        lectureTitleText = inflated.findViewById(R.id.view_left_two);

        teacherLabel = inflated.findViewById(R.id.view_left_three_title);
        teacherText = inflated.findViewById(R.id.view_left_three);

        assistantLabel = inflated.findViewById(R.id.view_left_four_title);
        assistantText = inflated.findViewById(R.id.view_left_four);

        groupLabel = inflated.findViewById(R.id.view_left_five_title);
        groupText = inflated.findViewById(R.id.view_left_five);

        classroomContainer = inflated.findViewById(R.id.view_left_six_container);
        // The classroom row is always hidden here, although its label text is still set below.
        classroomContainer.setVisibility(View.GONE);
        classroomLabel = inflated.findViewById(R.id.view_left_six_title);
        classroomText = inflated.findViewById(R.id.view_left_six);

        // 调课时隐藏助教、分组信息
        if (lecture.isReservationForTimeTable()) {
            // Only the label and text views are hidden; the visibility of the whole assistant row
            // is set separately at the end from isAssistantHidden.
            assistantLabel.setVisibility(View.GONE);
            assistantText.setVisibility(View.GONE);

            groupLabel.setVisibility(View.GONE);
            groupText.setVisibility(View.GONE);
        }

        applyText(lectureTypeLabel, R.string.description_kclx_sub);
        applyText(lectureTitleLabel, R.string.description_kcmc_sub);
        applyText(teacherLabel, R.string.description_zjls_sub);
        applyText(assistantLabel, R.string.description_assistteacher_sub);
        applyText(groupLabel, R.string.description_kcbj);

        applyText(classroomLabel, R.string.description_title_classroom);

        lectureTitleText.setText(lecture.title);
        // A null teacher shows as an empty string rather than being passed to NicknameUtils.
        teacherText.setText(lecture.teacher == null ? "" : NicknameUtils.getDisplayName(lecture.teacher));
        lectureTypeText.setText(LectureTypeFormatter.format(lecture.lectureType));
        groupText.setText(lecture.groupName);
        // A missing assistant shows the description_wu string instead of a name.
        assistantText.setText(lecture.assistant == null ? ResourceUtil.getString(R.string.description_wu) : NicknameUtils.getDisplayName(lecture.assistant));

        AutoLinearLayout left_five_container = inflated.findViewById(R.id.view_left_five_container);

        AutoLinearLayout left_four_container = inflated.findViewById(R.id.view_left_four_container);
        // This covers the whole assistant row, including the label and text already hidden above
        // for reservations.
        left_four_container.setVisibility(isAssistantHidden(lecture) ? View.GONE : View.VISIBLE);
    }

    /**
     * Callback for event 181. type is ignored and any data that is not an SRemarkTemplate is
     * dropped. The null check covers an event that arrives while no subview exists.
     */
    private void onTemplateSelected(int type, Object data) {
        if (data instanceof SRemarkTemplate) {
            if (subview != null) {
                subview.setTemplate((SRemarkTemplate) data);
            }
        }
    }

    /**
     * @param isAll            是否是所有学员
     * @param dataOper         操作类型标记
     * @param userIdList       userIdList学员id列表
     * @param remarkFromType   点评来源
     */
    public static void startBatch(BaseActivity activity , SLecture lecture , boolean isAll,  eDataOper dataOper, ArrayList<String> userIdList, eRemarkFromType remarkFromType) {
        Intent intent = new Intent(activity, LectureRemarkDetailActivity.class);
        // With both batchAdd and singleAdd true, isAdd holds and showTitle takes the batch title.
        RemarkParameter remarkParameter = new RemarkParameter(lecture, true, isAll, dataOper, userIdList, true, remarkFromType);
        intent.putExtra("KRemarkParameter", remarkParameter);
        activity.startActivity(intent);
    }

    /**
     * @param singleAdd      是否是添加课堂程度
     * @param userId         学员id
     * @param remarkFromType 点评来源
     */
    public static void start(BaseActivity activity , SLecture lecture ,  String userId, String name, boolean singleAdd, eRemarkFromType remarkFromType) {
        Intent intent = new Intent(activity, LectureRemarkDetailActivity.class);
        // No userIdList or dataOper is set, so fillArgu sends them as null.
        RemarkParameter remarkParameter = new RemarkParameter(lecture, userId, name, singleAdd, remarkFromType);
        intent.putExtra("KRemarkParameter", remarkParameter);
        activity.startActivity(intent);
    }

    /**
     * @param singleAdd        是否是添加课堂程度
     * @param liveSingleJump   是否是直播课堂进入单人点评的情况
     * @param userId           学员id
     * @param remarkFromType   点评来源
     */
    public static void startLiveSingle(BaseActivity activity , SLecture lecture ,  String userId, String name, boolean singleAdd, eRemarkFromType remarkFromType, boolean liveSingleJump) {
        Intent intent = new Intent(activity, LectureRemarkDetailActivity.class);
        // quickSingleJump is fixed at true here; liveSingleJump alone decides whether leaving the
        // screen reopens RemarkActivity.
        RemarkParameter remarkParameter = new RemarkParameter(lecture, userId, name, singleAdd, remarkFromType, true, liveSingleJump);
        intent.putExtra("KRemarkParameter", remarkParameter);
        activity.startActivity(intent);
    }

    @Override
    protected void onLeaveCleanup() {
        super.onLeaveCleanup();

        if (subview != null) {
            subview.release();
        }

        // dataLoader is assigned only as the last step of onCreate, so this call relies on
        // onCreate having run to the end.
        dataLoader.unsubscribe();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLeftLayout(LayoutPicker.pick(R.layout.view_left_button_list_with_bg, R.layout.view_left_button_list_port));

        initSplitViews();

        // Cast back from the extra put by the start methods. showTitle and initLeftViews
        // dereference it and its lecture, so the activity has to be launched through one of those
        // methods.
        remarkParameter = (LectureRemarkDetailActivity.RemarkParameter) getIntent().getSerializableExtra("KRemarkParameter");
        showTitle(remarkParameter);

        initLeftViews(remarkParameter.lecture);

        // The subview gets the same parameter object, so it works from the same flags and ids as
        // the title and left panel.
        subview = new LectureRemarkDetailSubview(getActivity(), remarkParameter);
        addSubview(subview);

        // Registered after the subview exists, so templates from event 181 have a target.
        dataLoader = AppContext.core.eventBus.subscribe(181, this::onTemplateSelected);
    }

    @Override
    public void onBackPressed() {
        // Runs after the base back handling and opens tab 0 through startRemarkDirect, which skips
        // the remark lookup that startRemark would make.
        super.onBackPressed();

        // 直播课堂进入单人点评时，返回后打开课堂点评
        if (remarkParameter != null && remarkParameter.liveSingleJump) {
            RemarkActivity.startRemarkDirect(getActivity(), remarkParameter.lecture, 0);
        }
    }

    @Override
    public void onStartJump() {
        // Same follow-up as onBackPressed, so with liveSingleJump set both ways of leaving hand
        // back to the lecture's remark screen.
        super.onStartJump();

        // 直播课堂进入单人点评时，跳转到课堂点评
        if (remarkParameter != null && remarkParameter.liveSingleJump) {
            RemarkActivity.startRemarkDirect(getActivity(), remarkParameter.lecture, 0);
        }
    }
}
