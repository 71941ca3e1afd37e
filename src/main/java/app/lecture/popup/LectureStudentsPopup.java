/*
 * Shows a lecture's students in a grid popup, with attendance totals and an attend-all button.
 * PagingGridAdapter pulls pages through loadPage, which stores the lecture, updates the totals,
 * hands the rows over and reports each result to loadCallback. The attend-all flow goes
 * fetchExceedUsers, then an optional confirmation that lists nicknames, then checkExceedUsers and
 * startRefresh. startRefresh polls attendance once a second on a single-thread executor until a
 * response is verified or fails, then reloads the list. The refreshing flag is shared by the
 * poller, the button and the dismiss listener. Tapping a cell opens a consume dialog, and leave
 * results reload the grid.
 */
package app.lecture.popup;

import app.common.ToastUtils;
import app.common.TraceStatusPopup;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import paging.PagingGridAdapter;
import paging.PageLoader;

import student.LectureStudentCell;
import student.PermissionHelper;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.social.model.course.ExceedUsersResponse;
import com.quanevan.service.social.model.course.LectureUsersResponse;
import com.quanevan.service.social.model.course.SConsumePeriod;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.course.SLectureLeaveArgu;
import com.quanevan.service.social.model.course.SUserLecture;
import com.quanevan.service.social.model.course.eAssignType;
import com.quanevan.service.social.model.course.eLectureStatus;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.model.DataCallback;
import com.quanevan.tyty.common.model.ResponseException;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.course.LectureStatusHelper;
import com.quanevan.tyty.inst.ui.course.ScheduleUtils;

import callback.FinishCallback;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.ui.dialog.AskForLeaveDialog;
import dialog.ConfirmDialog;

import resources.ResourceUtil;

import util.ActivityTracker;
import display.SpanUtils;

import density.DensityUtils;

import theme.DrawableIds;

import tracking.ClickTracker;

public class LectureStudentsPopup
        implements UserSelectable<SUserLecture>,  PageLoader<SUserLecture> {

    private final BaseActivity activity;
    private PopupWindow popup;
    private PagingGridAdapter<SUserLecture, GridView> pagedLoader;
    private PullToRefreshGridView studentList;
    private TextView totalText, attendText, notAttendText;
    private Button attendAllButton;
    private final FinishCallback loadCallback;
    private final String lectureId;
    /**
     * Null until loadPage gets its first successful response. buildConsumePeriod reads it, so a
     * cell can only be acted on after a page has loaded.
     */
    private SLecture lecture;
    /**
     * True from startRefresh until polling ends or the popup is dismissed. Network callbacks and
     * the executor thread read it.
     */
    public boolean refreshing;
    /**
     * A new executor is created on each startRefresh, and both the dismiss listener and pollUsers
     * shut it down.
     */
    private ScheduledExecutorService refreshExecutor;

    public LectureStudentsPopup(BaseActivity activity, String lectureId, FinishCallback loadCallback) {
        this.activity = activity;
        this.lectureId = lectureId;
        this.loadCallback = loadCallback;

        // initPopup must run first, because initViews sets studentList, which the loader is built
        // on.
        initPopup();
        initLoader();
    }

    private void initLoader() {
        if (pagedLoader != null) return;

        // Pages hold 20 students, and this object is both the row binder and the page source.
        pagedLoader = new PagingGridAdapter<SUserLecture, GridView>(activity, this, this, studentList, 20);
        pagedLoader.setEmptyState(TraceStatusPopup.getStatusImage(101), R.string.description_dqbjzwxy);
        // Starts the first page request as soon as the popup object is built, before show is
        // called.
        pagedLoader.loadFirst();

    }

    private void initPopup() {
        if (popup != null) return;

        //根据视图创建popupWindow
        final View popView = LayoutInflater.from(activity).inflate(R.layout.popup_window_course_student, null);
        final int width = DensityUtils.scaleWidth(1045);
        final int height = DensityUtils.scaleHeight(648);

        popup = new PopupWindow(activity);
        popup.setContentView(popView);
        popup.setWidth(width);
        popup.setHeight(height);
        //点击外部关闭
        popup.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.dialog_bg_ls_white_sixteen));
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);

        //pop消失时改变activity透明度，并停止轮询
        popup.setOnDismissListener(() -> {
            setWindowAlpha(1);
            refreshing = false;
            if (refreshExecutor != null) {
                refreshExecutor.shutdown();
            }
        });

        //初始化界面
        initViews(popView);
    }

    /**
     * Dims or restores the activity behind the popup: 0.7 on show, 1 on dismiss. The dim flag is
     * added on every call, including the restore.
     */
    private void setWindowAlpha(float f) {
        final WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.alpha = f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(attributes);
    }

    public void initViews(View popView) {

        studentList = (PullToRefreshGridView) popView.findViewById(R.id.rv_student_list);
        studentList.setShowIndicator(false);

        ImageView back = (ImageView) popView.findViewById(R.id.iv_course_students_back);
        back.setOnClickListener(v -> {
            ClickTracker.onClick(v);
            dismissPopup();
        });

        totalText = (TextView) popView.findViewById(R.id.tv_total_value);
        attendText = (TextView) popView.findViewById(R.id.tv_student_attend);
        notAttendText = (TextView) popView.findViewById(R.id.tv_student_not_attend);

        attendAllButton = (Button) popView.findViewById(R.id.btn_attend_all);
        attendAllButton.setOnClickListener(v -> {
            ClickTracker.onClick(v);
            fetchExceedUsers();
        });
    }

    @SuppressLint("RtlHardcoded")
    public void show(View parent) {
        // A second show while visible is ignored, so the alpha is not lowered again.
        if (popup.isShowing()) {
            return;
        }
        setWindowAlpha(0.7f);
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    private void fetchExceedUsers() {

        // While a poll is running, a toast is shown instead of starting another round.
        if (refreshing) {
            ToastUtils.showToast(activity, ResourceUtil.getString(R.string.description_qsh_so));
            return;
        }

        ServiceHub.courseService.getExceedUsers(String.valueOf(lectureId), (ExceedUsersResponse response, Exception exception) -> {
            boolean success = ResponseChecker.checkResponse(response, exception, ResourceUtil.getString(R.string.description_hqsj));
            // A successful reply with at least one user leads to the reminder dialog. A failed or
            // empty reply goes straight to the permission check.
            if (success && response.exceedUsers != null && response.exceedUsers.size() > 0) {
                StringBuilder remindString = new StringBuilder();
                // Nicknames are joined with commas and no trailing comma, for example A, B and C
                // become "A,B,C".
                for (int i = 0; i < response.exceedUsers.size(); i++) {
                    remindString.append(response.exceedUsers.get(i).getUser().nickname);
                    remindString.append(i == (response.exceedUsers.size() - 1) ? "" : ",");
                }
                showExceedDialog(remindString.toString());

            } else {
                checkExceedUsers();
            }
        });
    }

    private void showExceedDialog(String nickName) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle(ResourceUtil.getString(R.string.title_chaoshang_remand));

        final String msg = ResourceUtil.getString(R.string.description_yxxybcjcsshjxwtmdm);
        // The message, a blank line, then the names, for example "msg\n\nA,B".
        String remindMsg = String.format("%1$s\n\n%2$s", msg, nickName);
        // Only the msg part is passed for highlighting, in black at the normal text size.
        CharSequence setMsg = SpanUtils.highlight(remindMsg, msg, ResourceUtil.getColor(R.color.ls_color_black), ActivityTracker.getFontSize(activity, R.dimen.text_content_normal_font));
        dialog.setMessage(setMsg);

        dialog.setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao));
        // Only the positive button continues to the permission check.
        dialog.setPositiveButton(ResourceUtil.getString(R.string.button_jxdm), v -> checkExceedUsers());
        dialog.show();
    }

    private void checkExceedUsers() {

        // startRefresh touches views, so it is posted to the UI thread. When the check fails,
        // nothing changes.
        PermissionHelper.checkRemand(lectureId, success -> {
            if (success) {
                activity.runOnUiThread(this::startRefresh);
            }
        });
    }


    private void startRefresh() {
        // Guards against a second start while a poll is already running.
        if (refreshing) return;
        // The button stays disabled until a later load passes through updateStatistics and enables
        // it again.
        setAttendAllEnabled(false);
        pagedLoader.refresh();

        // The flag is set before scheduling so that the first run, at delay 0, finds it true.
        refreshing = true;
        refreshExecutor = Executors.newSingleThreadScheduledExecutor();
        // Runs start at 0, 1000, 2000 ms and so on. Each run sends a request, so replies can
        // overlap with later runs.
        refreshExecutor.scheduleAtFixedRate(LectureStudentsPopup.this::pollUsers, 0, 1000, TimeUnit.MILLISECONDS);
    }

    private void pollUsers() {
        ServiceHub.courseService.queryAttendance(String.valueOf(lectureId), (ServiceResponse response, Exception exception) -> {

            if(!refreshing) return;   // 如果已经取消了刷新，就直接返回。

            // Code -8001 only shows its message, on the UI thread. The executor keeps running, so
            // polling continues.
            if (isAuthExpired(response)) {
                activity.runOnUiThread(() -> showError(response));
            } else if (ResponseChecker.verifyResponse(activity, response, exception, ResourceUtil.getString(R.string.message_tst_get_data), false)) {
                refreshing = false; // stop poll
                if (refreshExecutor != null) {
                    refreshExecutor.shutdown();
                }
                activity.runOnUiThread(this::refreshList);  //有数据 就刷新
            } else {
                refreshing = false;
                if (refreshExecutor != null) {
                    refreshExecutor.shutdown();
                }
                if (response != null) {
                    activity.runOnUiThread(() -> showError(response));
                }
            }
        });
    }

    private boolean isAuthExpired(ServiceResponse response) {
        // True only for a non-null response whose code equals -8001.
        return response != null && -8001 == response.code;
    }

    private void refreshList() {
        pagedLoader.refresh();
    }

    private void showError(ServiceResponse response) {
        ToastUtils.showToast(activity, response.message);
    }

    private void setAttendAllEnabled(boolean enabled) {
        // The background drawable is switched together with the enabled state so the button looks
        // disabled when it is.
        attendAllButton.setBackground(ResourceUtil.getDrawable(enabled ? R.drawable.course_blue_btn : R.drawable.course_blue_btn_unclick));

        attendAllButton.setEnabled(enabled);
    }

    @Override
    public void bindItem(int position, View cellView, SUserLecture cellData) {

        // Cells whose tag is not a LectureStudentCell are left unbound.
        if (cellView.getTag() instanceof LectureStudentCell) {
            LectureStudentCell viewBox = (LectureStudentCell) cellView.getTag();

            SUser user = cellData.getUser();
            viewBox.setAvatarUrl(user.photourl);
            viewBox.setName(user.getShowName());
            bindCell(viewBox, cellData);
            // For a finished course both listeners are null, so taps do nothing. The root view
            // opens the consume dialog in any status, while the cell view does so only for
            // not_start.
            viewBox.getRootView().setOnClickListener(cellData.hasCourseEnd ? null : (v) -> {
                ClickTracker.onClick(v);
                this.onItemClick(cellData, v);
            });

            cellView.setOnClickListener(cellData.hasCourseEnd ? null : (v) -> {
                ClickTracker.onClick(v);
                this.onNotStartedItemClick(cellData, v);
            });
        }
    }

    private void onItemClick(SUserLecture cellData, View v) {
            startConsume(cellData);
    }

    private void onNotStartedItemClick(SUserLecture cellData, View v) {
        if (cellData.getLectureStatus() == eLectureStatus.not_start) {
            startConsume(cellData);
        }
    }

    private void startConsume(SUserLecture cellData) {
        // leaveLecture is passed as the callback that the consume dialog calls with its arguments.
        ScheduleUtils.showConsumeDialog(activity, buildConsumePeriod(cellData), cellData.getUser(), this::leaveLecture);
    }

    /**
     * Requires lecture to be set by loadPage. A null exceed period is sent as "0".
     */
    private SConsumePeriod buildConsumePeriod(SUserLecture liveUser) {
        SConsumePeriod consumePeriod = new SConsumePeriod();
        consumePeriod.setAutoConsume(liveUser.isAutoConsume());
        // The flag is true only when the lecture's assignType is inst.
        consumePeriod.setScheduleCourse2School(this.lecture.assignType == eAssignType.inst);
        consumePeriod.setClassPeriod(this.lecture.getClassPeriod().toString());
        consumePeriod.setLectureId(String.valueOf(this.lecture.id));
        consumePeriod.setConsumePeriod(liveUser.getConsumedPeriod().toString());
        consumePeriod.setLectureStatus(liveUser.getLectureStatus());
        consumePeriod.setRecordMessage(liveUser.getComment());

        consumePeriod.setExceedPeriod(liveUser.getExceedPeriod() != null ? liveUser.getExceedPeriod().toString() : "0");
        consumePeriod.setExceedPeriodStatus(liveUser.getExceedPeriodStatus());
        consumePeriod.setAutoConsume(liveUser.isAutoConsume());
        return consumePeriod;
    }


    private void leaveLecture(SLectureLeaveArgu argu) {
        // A leave is sent with its reason, asked for first.
        if (argu.lectureStatus == eLectureStatus.leave) {
            AskForLeaveDialog dialog = new AskForLeaveDialog(activity);
            dialog.setReason(argu.comment);
            dialog.setLeaveListener(new AskForLeaveDialog.AskForLeaveListener() {
                @Override
                public void onSubmit(String reason) {
                    dialog.dismiss();
                    argu.comment = reason;
                    submitLeave(argu);
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }
        submitLeave(argu);
    }

    private void submitLeave(SLectureLeaveArgu argu) {
        activity.showLoading();
        // new Handler() binds to the looper of the calling thread.
        ScheduleUtils.confirmLeave(new Handler(), argu, this::onLeaveResult, this::onLeaveRefresh);
    }

    /**
     * Hides the loading indicator that submitLeave showed, and reloads the grid only on success.
     */
    private void onLeaveResult(boolean aBoolean) {
        activity.hideLoading();
        if (aBoolean) {
            pagedLoader.refresh();
        }
    }

    /**
     * Reloads the grid when told to, without touching the loading indicator.
     */
    private void onLeaveRefresh(boolean aBoolean) {
        if(aBoolean){
            pagedLoader.refresh();
        }
    }

    private void bindCell(LectureStudentCell listItemBox, SUserLecture userLecture) {
        // A finished course gets a disabled grey button with no background, no status and no
        // progress.
        if (userLecture.hasCourseEnd) {// 课程已经结束

            listItemBox.setProgressVisible(false);
            listItemBox.setStatusText("", null);
            listItemBox.setHint(ResourceUtil.getString(com.quanevan.service.R.string.description_c_qin));
            listItemBox.setFlowers(userLecture.getUser().flower,false);

            listItemBox.getActionButton().setBackground(null);
            listItemBox.getActionButton().setTextColor(ResourceUtil.getColor(R.color.ls_color_gray));

            listItemBox.getActionButton().setEnabled(false);
            //课程已结束
            listItemBox.getActionButton().setText(ResourceUtil.getString(R.string.description_course_finished));
        } else {

            listItemBox.getActionButton().setBackground(ResourceUtil.getDrawable(DrawableIds.BLUE_BUTTON));
            listItemBox.getActionButton().setTextColor(ResourceUtil.getColor(R.color.ls_color_white));

            listItemBox.getActionButton().setEnabled(true);
            // Started statuses take their text, colour and progress visibility from
            // LectureStatusHelper, and flowers are shown as active.
            if (userLecture.getLectureStatus() != eLectureStatus.not_start) {
                listItemBox.setStatusText(LectureStatusHelper.getStatusText(userLecture.getLectureStatus()), LectureStatusHelper.getStatusColor(userLecture.getLectureStatus()));
                listItemBox.setHint(ResourceUtil.getString(com.quanevan.service.R.string.button_shh));
                listItemBox.setProgressVisible(LectureStatusHelper.isProgressVisible(userLecture.getLectureStatus()));
                listItemBox.setFlowers(userLecture.getUser().flower,true);
            } else {
                listItemBox.setProgressVisible(false);
                listItemBox.setStatusText("", null);
                listItemBox.setHint(ResourceUtil.getString(com.quanevan.service.R.string.description_c_qin));
                listItemBox.setFlowers(userLecture.getUser().flower,false);
            }
        }

    }

    private void updateStatistics(SLecture lecture, List<SUserLecture> userLectures) {
        // An empty or null page leaves the totals and the button as they were.
        if (userLectures == null || userLectures.size() == 0)
            return;

        totalText.setText(String.valueOf(lecture.sdutentNumber));
        attendText.setText(String.valueOf(lecture.attendanceNumber));
        // For example, 12 students and 9 attended gives 3 not attended.
        notAttendText.setText(String.valueOf(lecture.sdutentNumber - lecture.attendanceNumber));

        boolean enabled = false;
        // The button is enabled only if some student on this page is not done and the lecture
        // itself is not done. Three done students and one pending on an open lecture gives
        // enabled.
        for (int i = 0; i < userLectures.size(); i++) {
            if (userLectures.get(i).getLectureStatus() != eLectureStatus.done) {
                enabled = true;
                break;
            }
        }
        enabled = (enabled && (eLectureStatus.done != lecture.lectureStatus)) ? true : false;

        setAttendAllEnabled(enabled);
    }

    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /***********Implemented Section************/
    @Override
    public void loadPage(int pageIndex, int pageSize, DataCallback<SUserLecture> dataCallback) {
        // The reply is handled on the UI thread. Any non-null user list counts as success, even an
        // empty one, and loadCallback hears about every page.
        PermissionHelper.fetchLectureUsers(this.lectureId, pageIndex, pageSize, (LectureUsersResponse response, Exception exception) -> activity.runOnUiThread(() ->{
            boolean success = false;
            if (response != null && response.lectureUsers != null) {
                success = true;
                this.lecture = response.lecture;
                updateStatistics(this.lecture, response.lectureUsers);
                dataCallback.onResult(response.lectureUsers, null);
            } else {
                dataCallback.onResult(null, new ResponseException(response, exception));
            }

            this.loadCallback.onFinish(success);
        }));
    }

    @Override
    public Class<?> getCellClass() {
        return LectureStudentCell.class;
    }

    /**
     * Left empty, so cells are never hidden through this hook.
     */
    @Override
    public void setCellVisible(View cellView, boolean visible) {

    }

    @Override
    public View createCellView(ViewGroup parent) {
        // A new LectureStudentCell creates each cell view from the activity's inflater.
        return new LectureStudentCell().createView(activity.getLayoutInflater(), parent);
    }

    /***********Implemented Section************/
}
