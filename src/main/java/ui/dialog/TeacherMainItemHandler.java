/*
 * Handles taps on home-screen items for the teacher side, on top of MainItemHandler. onItemAction
 * is the entry point: it stops on a null action type or when the network is down, and opens native
 * screens or dialogs for the teacher-only types. It passes every other type to the superclass and
 * records a tracking event only for the types it handled itself. Web features share one path:
 * buildUrl joins the GlobalConfig WeworkBaseUrl, a hash-route sub-path and a trailing question
 * mark, WebUrlBuilder appends the query options chosen per page, and WebViewActivityPort opens the
 * result. Some overrides only show a placeholder toast, and the remaining-live-time query ends in
 * a ConfirmDialog.
 */
package ui.dialog;

import app.common.ToastUtils;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.quanevan.common.app.AppGlobals;
import com.quanevan.service.apppages.model.eMainItemActionType;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.service.social.model.course.SurplusCourseLessonResponse;
import com.quanevan.tyty.common.app.AccessChecker;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.common.ui.webview.main.ActionParameter;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainItemHandler;
import com.quanevan.tyty.inst.ui.course.StuCourse.StuCourseLessonActivity;
import com.quanevan.tyty.inst.ui.course.liveNowDialog.LiveNowDialog;
import com.quanevan.tyty.inst.ui.homework.HomeworkModelLibActivity_V;
import com.quanevan.tyty.inst.ui.homework.MemberTodayCompletionRankActivity;
import com.quanevan.tyty.qpinst.activity.TaskStatisticsActivity;
import com.quanevan.tyty.qpinst.ui.msgcenter.NoticeActivity;
import com.quanevan.tyty.qpinst.ui.opw.ui.WebViewActivityPort;
import com.quanevan.tyty.qpinst.ui.task.AssignTaskMainActivity;
import com.quanevan.tyty.qpinst.ui.task.dialog.SelectAssignTaskDialog;

import dialog.ConfirmDialog;

import course.CourseEntry;

import java.lang.ref.WeakReference;

import live.LiveCourseService;

import resources.ResourceUtil;

import util.NicknameUtils;
import util.WebUrlBuilder;

/**
 * 老师点击了首页的某个按钮了
 */
public class TeacherMainItemHandler extends MainItemHandler {

    /**
     * Held weakly so this handler does not keep a shown dialog, and through it the host activity,
     * from being collected.
     */
    WeakReference<SelectAssignTaskDialog> assignTaskDialogRef;

    protected TeacherMainItemHandler() {
        super(null);
    }

    private String getBaseUrl() {
        return GlobalConfig.instance.WeworkBaseUrl;
    }

    private String buildUrl(String subUrl) {
        if (TextUtils.isEmpty(subUrl)) {
            // An empty sub-path throws only in debug mode; otherwise the user sees a toast and the
            // method still returns the bare base URL plus a question mark.
            if (AppContext.settings.debugMode) {
                throw new IllegalArgumentException("diffUrl can't be null");
            } else {
                getHostActivity().showToast("diffUrl can't be null");
            }
        }
        // For example, base B and sub-path /#/course give B/#/course?, to which WebUrlBuilder then
        // appends its parameters.
        return getBaseUrl() + subUrl + "?";
    }

    @Override
    public void openWebPage(String title, String diffUrl, boolean clearOldActivity) {

        // Generic pages carry only the startup server and a timestamp, unlike the fixed pages
        // below, which add token, user, institution and language.
        WebUrlBuilder.Options options = new WebUrlBuilder.Options()
                .server(GlobalConfig.instance.getStartUpServer())
                .withTimestamp(true);
        String path = WebUrlBuilder.build(buildUrl(diffUrl), options);
        // The last flag is the inverse of clearOldActivity, so asking to clear the old page passes
        // false.
        WebViewActivityPort.openPage(getHostActivity(), path, title, !clearOldActivity);
    }

    @Override
    public void openCourseTable() {
        openCourse(ResourceUtil.getString(R.string.title_kcb));
    }

    @Override
    public void showNoStaffTip() {
        // Placeholder toasts like this one use the inherited activity field, while the other paths
        // use getHostActivity().
        ToastUtils.showLong(activity, "还没得员工管理h5");
    }

    private void requestEnquire() {
        // Asks the live course service to check enquiries for the host activity; the outcome
        // arrives in onEnquireResult.
        LiveCourseService.getInstance().checkEnquire(getHostActivity(), false, this::onEnquireResult);
    }

    private void onEnquireResult(boolean success) {
        if (success) {
            // The dialog is shown only on success and only while the host is in the foreground, so
            // a late reply to a backgrounded screen is dropped.
            if (getHostActivity().isForeground()) {
                // The message is filled with the user's display name and the current time text in
                // parentheses.
                LiveNowDialog.show(getHostActivity(), String.format(ResourceUtil.getString(R.string.description_tea_live_course_enq_s), NicknameUtils.getDisplayName(AppContext.account.user.toSUser()), "(" + DateUtils.getNowText() + ")"), null);
            }
        }
    }

    @Override
    public void openEvaluationCenter() {
        openAssessment(ResourceUtil.getString(R.string.title_evaluation_center));
    }

    @Override
    public void openStudentManagePage() {
        openStudentManage(ResourceUtil.getString(R.string.title_xygl));
    }

    @Override
    public void openCluesManage() {
        openClueManagement(ResourceUtil.getString(R.string.title_common_use_func_cluesManage));
    }

    @Override
    public void showNoCourseSetupTip() {
        ToastUtils.showLong(activity, "还没得课程设置h5");
    }

    @Override
    public void showNoCourseManageTip() {
        ToastUtils.showLong(activity, "还没得课程管理h5");
    }

    @Override
    public void showNoTodayFollowTip() {
        ToastUtils.showLong(activity, "还没得今日待跟进h5");
    }

    @Override
    public void showNoFollowUpTip() {
        ToastUtils.showLong(activity, "还没得跟进管理h5");
    }

    @Override
    public void showNoRenewalWarnTip() {
        ToastUtils.showLong(activity, "还没得续费预警h5");
    }

    @Override
    public void onPlaceholderAction() {
        openPlaceholder();
    }

    @Override
    public void onNoop() {

    }

    @Override
    public void onEnquireRefresh() {
        startEnquire();
    }

    @Override
    public void onTitleChanged(String title) {

    }

    @Override
    public void onBack() {
        super.onBack();
    }

    @Override
    public void onDetached() {
        super.onDetached();
    }

    @Override
    public void onItemAction(eMainItemActionType actionType, ActionParameter actionParameter) {
        //主动拦截，不继续跳转了
        if (actionType == null) {
            // With no action type, the toast uses actionParameter's title, so callers must pass a
            // non-null parameter in this case even though the tracking step below allows null.
            getHostActivity().showToast(actionParameter.getTitle() + " 没有定义对应的跳转意图");
            return;
        }
        //离线模式检测网络
        if (!AppContext.network.isConnected()) {
            // In offline mode, every action, including those the superclass would handle, stops
            // here after the toast.
            getHostActivity().showToast(ResourceUtil.getString(R.string.message_tst_current_offine_mode_confirm_network_restart));
            return;
        }

        // Stays true for each case handled here; the default branch clears it so actions delegated
        // to the superclass are not tracked by this method.
        boolean clickActionSuccess = true;

        switch (actionType) {
            // 老师端
            case organizationStructure:
                openOrganizationStructure();
                break;
            case notice:
                NoticeActivity.start(getHostActivity());
                break;
            case mineCourses:
                openMineCourses();
                break;
            case member_period:
                openMemberPeriod();
                break;
            case leaveOverLiveTime:
                openLiveTimeDialog();
                break;
            //作业教程
            case task_example:
                openTaskExample();
                break;
            //任务统计
            case task_statistics:
                openTaskStatistics();
                break;
            //在线布置
            case create_task:
                showAssignTaskDialog();
                break;
            //作业榜单
            case task_ranking:
                MemberTodayCompletionRankActivity.start(getHostActivity());
                break;
            default:
                super.onItemAction(actionType, actionParameter);
                clickActionSuccess = false;
                break;
        }
        if (clickActionSuccess) {
            // The event name is the action type's string form, and the page name falls back to an
            // empty string when no parameter is given.
            AppGlobals.app.tracker.trackAction(activity, actionType.toString(), actionParameter != null ? actionParameter.getPageName() : "");
        }
    }

    private void showAssignTaskDialog() {
        // Returns without showing the dialog when AccessChecker refuses the host activity.
        if (!AccessChecker.isAllowed(getHostActivity())) {
            return;
        }

        SelectAssignTaskDialog dialog = new SelectAssignTaskDialog(getHostActivity());
        assignTaskDialogRef = new WeakReference<>(dialog);

        // The dialog reports the user's choice back through onAssignTaskChoice.
        dialog.setOnChoiceListener(this::onAssignTaskChoice);
        dialog.show();
    }

    private void onAssignTaskChoice(int which) {
        // Choice 0 opens task assignment with a result callback that does nothing; any other
        // choice opens the homework example library, the same screen as openTaskExample.
        if (which == 0) {
            AssignTaskMainActivity.start(getHostActivity(), (requestCode, intent) -> onTaskPicked(requestCode, intent));

        } else {
            HomeworkModelLibActivity_V.start(getHostActivity());//作业样例
        }
    }

    private static void onTaskPicked(int requestCode, Intent intent) {

    }

    private void openPlaceholder() {
    }

    public void openCallNames(String title, String classId) {
        // Built by WebUrlBuilder's dedicated call-names method with the startup server and class
        // id, then opened the way openWebPage does when clearOldActivity is false.
        String path = WebUrlBuilder.buildCallNamesUrl(buildUrl("/#/course/callNames"), GlobalConfig.instance.getStartUpServer(), classId);
        WebViewActivityPort.openPage(getHostActivity(), path, title, true);
    }

    private void startEnquire() {
        requestEnquire();
    }

    private void openCourse(String title) {
        WebUrlBuilder.Options options = new WebUrlBuilder.Options()
                .withToken(true)
                .withUserId(true)
                .withInstId(true)
                .withLanguage(true);

        String path = WebUrlBuilder.build(buildUrl("/#/course"), options);
        // Fixed pages go through open rather than openPage, so no clear-old flag is passed.
        WebViewActivityPort.open(getHostActivity(), path, title);
    }

    private void openAssessment(String title) {
        WebUrlBuilder.Options options = new WebUrlBuilder.Options()
                .withToken(true)
                .withUserId(true)
                .withInstId(true)
                .withLanguage(true);

        String path = WebUrlBuilder.build(buildUrl("/#/assessment"), options);
        WebViewActivityPort.open(getHostActivity(), path, title);
    }

    private void openStudentManage(String title) {
        WebUrlBuilder.Options options = new WebUrlBuilder.Options()
                .withToken(true)
                .withUserId(true)
                .withInstId(true)
                .withLanguage(true);

        String path = WebUrlBuilder.build(buildUrl("/#/studentManage/index"), options);
        WebViewActivityPort.open(getHostActivity(), path, title);
    }

    private void openClueManagement(String title) {
        // Also sets withRole, which the other fixed pages leave out.
        WebUrlBuilder.Options options = new WebUrlBuilder.Options()
                .withToken(true)
                .withUserId(true)
                .withInstId(true)
                .withRole(true)
                .withLanguage(true);

        String path = WebUrlBuilder.build(buildUrl("/#/clueManagement"), options);
        WebViewActivityPort.open(getHostActivity(), path, title);
    }

    public void openLiveTimeDialog() {
        // 直播时长查询
        fetchSurplusLiveTime();
    }

    public void openMineCourses() {
        CourseEntry.openMineCourses();
    }

    private void openClassReview(String title, String subjectId, String courseId, String gradeId, String termIndex, String teacherId, String week) {
        // Each filter argument is handed on unchanged to buildClassReviewUrl, together with the
        // startup server.
        String path = WebUrlBuilder.buildClassReviewUrl(buildUrl("/#/evaluate/sectionList"), GlobalConfig.instance.getStartUpServer(), subjectId, courseId, gradeId, termIndex, teacherId, week);
        WebViewActivityPort.openPage(getHostActivity(), path, title, true);
    }

    public void openClassReviewPage(String subjectId, String courseId, String gradeId, String termIndex, String teacherId, String week) {
        openClassReview(ResourceUtil.getString(R.string.title_common_use_func_class_review), subjectId, courseId, gradeId, termIndex, teacherId, week);
    }

    public void openCourseDetail(String title) {
        // The fixed detail title becomes the page title, and the caller's title is passed as the
        // subtitle into the class-list URL.
        openClassList(ResourceUtil.getString(R.string.title_kcxq), title);
    }

    /**
     * 打开课程列表
     */
    private void openClassList(String title, String subtitle) {
        String path = WebUrlBuilder.buildClassListUrl(buildUrl("/#/course/classList"), GlobalConfig.instance.getStartUpServer(), subtitle);
        WebViewActivityPort.openPage(getHostActivity(), path, title, true);
    }

    @Override
    public void openWorkShowsList() {
        openWorkShows(ResourceUtil.getString(R.string.description_zpx));
    }

    private void openWorkShows(String title) {
        WebUrlBuilder.Options options = new WebUrlBuilder.Options()
                .withToken(true)
                .withUserId(true)
                .withInstId(true)
                .withLanguage(true);
        String path = WebUrlBuilder.build(buildUrl("/#/workShows"), options);
        WebViewActivityPort.open(getHostActivity(), path, title);
    }

    public void openMemberPeriod() {
        StuCourseLessonActivity.start(getHostActivity());
    }

    public void openTaskExample() {
        HomeworkModelLibActivity_V.start(getHostActivity());
    }

    public void openTaskStatistics() {
        TaskStatisticsActivity.start(getHostActivity());
    }

    private void fetchSurplusLiveTime() {
        // The result comes back through the anonymous callback below, which builds the dialog.
        LiveCourseService.getInstance().getSurplusCourseLesson(getHostActivity(), new ResponseCallback<SurplusCourseLessonResponse>() {
            @Override
            public void onResponse(SurplusCourseLessonResponse resp, Exception e) {
                // Only a response accepted by ResponseChecker leads to the dialog; otherwise
                // nothing more happens here.
                if (ResponseChecker.check(getHostActivity(), resp, e, ResourceUtil.getString(R.string.message_tst_get_live_time_long), false, true)) {

                    boolean isMinus = false;

                    // A negative balance is made positive in place on the response and remembered,
                    // so a minus sign can be put in front of the hours.
                    if (resp.available < 0) {
                        resp.available = -resp.available;
                        isMinus = true;
                    }
                    // The value is split by 60: available -135 becomes 135, hour gets 2 and minute
                    // gets 15, and the message reads the help text, a minus sign, then the two
                    // strings.
                    String hour = String.format(ResourceUtil.getString(R.string.description_surplus_live_hour), (resp.available / 60));
                    String minute = String.format(ResourceUtil.getString(R.string.description_surplus_live_minute), (resp.available % 60));


                    String message = ResourceUtil.getString(R.string.description_ls_live_charge_help_no) + (isMinus ? "-" : "") + hour + minute;

                    ConfirmDialog confirmDialog = new ConfirmDialog(getHostActivity());
                    confirmDialog.setTitleText(ResourceUtil.getString(R.string.title_live_time));
                    confirmDialog.setMessage(message);
                    confirmDialog.setTip(ResourceUtil.getString(R.string.message_live_tip));
                    confirmDialog.setMessageGravity(Gravity.CENTER);
                    // The confirm handler has an empty body; any closing of the dialog is left to
                    // ConfirmDialog.
                    confirmDialog.setConfirmButton(ResourceUtil.getString(R.string.button_wzdl_le), view -> onConfirmClick(view));
                    confirmDialog.show();
                }
            }

            private static void onConfirmClick(View view) {

            }
        });
    }

}
