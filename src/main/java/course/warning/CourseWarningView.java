/*
 * Shows a paged list of course warning rows, fetched with the period and day warning values, the
 * chosen lecture type and any filter, and lets staff act on one row or on a batch selection. Every
 * page goes through requestWarningPage, whose response is handed back to the page handler by
 * onWarningLoaded. Row menus and the exceed icon branch into a dialer, renewal reminders, lesson
 * records, a renewal deal screen (user and course fetched together first) or a drop-course chain
 * that loads the course and any deduction before picking a dialog. Batch mode swaps the bottom
 * bars and host buttons, and selectedPushUsers, allSelected, each row's isSelected flag and the
 * select-all icon are kept in step by the toggle and selection methods. Most actions that change
 * data finish with refreshList.
 */
package course.warning;

import tracking.ClickTracker;
import app.common.ToastUtils;
import app.common.TraceStatusPopup;
import dialog.ConfirmDialog;
import app.schedule.PlanEditDialog;
import callback.ResultCallback;
import cells.VisibilityAwareCell;
import density.DensityUtils;
import resources.ResourceUtil;
import threading.WorkerSchedulers;
import uithread.UiSchedulers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.app.eLan;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.order.model.eGoodsSourceType;
import com.quanevan.service.social.model.SWarningFilter;
import com.quanevan.service.social.model.SWarningInfo;
import com.quanevan.service.social.model.UserInfoResponse;
import com.quanevan.service.social.model.UserPeriodArgu;
import com.quanevan.service.social.model.WarningResponse;
import com.quanevan.service.social.model.course.CourseArgResponse;
import com.quanevan.service.social.model.course.SCourseArgu;
import com.quanevan.service.social.model.course.SCourseDeductionArgu;
import com.quanevan.service.social.model.course.SCourseDeductionResponse;
import com.quanevan.service.social.model.course.SPeriodSearchParam;
import com.quanevan.service.social.model.course.eDeductionType;
import com.quanevan.service.social.model.course.eExceedPeriodStatus;
import com.quanevan.service.social.model.course.eLectureType;
import com.quanevan.service.social.model.gson_WarnPushArgu;
import com.quanevan.service.user.model.SUser;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.LSSheetMenu;
import com.quanevan.tyty.common.customView.SheetMenuHelper;
import com.quanevan.tyty.common.model.PageLoadHandler;
import com.quanevan.tyty.common.tools.LectureTypeNames;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.course.deal.way.CourseDealActivity;
import com.quanevan.tyty.inst.ui.course.deal.way.finish.FinishCourseActivity;
import com.quanevan.tyty.inst.ui.course.deal.way.PeriodConverter;
import com.quanevan.tyty.inst.ui.homework.CustomPullDownButton;
import com.quanevan.tyty.inst.ui.intention.IntentionDetailActivity;
import com.quanevan.tyty.inst.ui.manage.LessonRecordActivity;
import com.quanevan.tyty.inst.ui.manage.LessonRecordParams;
import com.quanevan.tyty.inst.ui.manage.PagedListSubview;
import com.quanevan.tyty.inst.ui.user.info.ShowUserInfoActivity;
import com.zhy.autolayout.AutoRelativeLayout;

import io.reactivex.Observable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 课程预警页
 */
public class CourseWarningView extends PagedListSubview<SWarningInfo> {

    /**
     * Warning values sent with every page request, shown in the threshold text and passed to each
     * cell when it is bound. The constructor sets them, falling back to "7", and onFilterConfirmed
     * replaces them.
     */
    private String periodWarnValue, dayWarnValue;

    private TextView thresholdText;
    private ImageView editThresholdIcon;
    private AutoRelativeLayout bottomParent, bottomParent2;
    private Button renewButton, lendButton;

    /**
     * Optional extra criteria. When non-null, requestWarningPage writes the group, period value
     * and page positions back into it and copies its non-empty fields into the request; setFilter
     * stores it and reloads.
     */
    private SWarningFilter filter;
    /**
     * Set true by onSearch and false by onSearchCancel; it is public and nothing in this class
     * reads it.
     */
    public boolean pendingRefresh;

    private View bottomView;
    private  TextView settingView;
    /**
     * batchMode is flipped by toggleBatchMode, which then copies it into batchVisible. bindCell
     * uses batchVisible for the row select icon and batchMode for the menu and action views, so
     * both should stay equal when set from outside.
     */
    public boolean batchMode;
    public boolean batchVisible = false;
    private ImageView selectIcon;
    private ImageView tipIcon; //说明
    /**
     * Host-owned buttons: in batch mode left and middle are hidden and right is shown, the reverse
     * outside batch mode.
     */
    private ColorFiltButton leftButton,middleButton, rightButton;


    /**
     * Sent by its enum name as the "lectureType" request parameter; changed only through the
     * course type sheet menu.
     */
    private eLectureType lectureType = eLectureType.all; //默认为全部
    private CustomPullDownButton courseTypeButton; //课程类型

    /**
     * Order matters: sheet menu item i selects lectureTypes[i], and indexOfLectureType finds the
     * highlighted item by position in this same array.
     */
    private static final eLectureType[] lectureTypes = new eLectureType[]{eLectureType.all, eLectureType.offline, eLectureType.one_to_one_live, eLectureType.one_to_many_live, eLectureType.public_course, eLectureType.smartClassroom};

    /**
     * One push entry per selected row, keyed by user id, course id and buy course type together;
     * the batch renew button hands this list to RenewRemindDialog.
     */
    private ArrayList<gson_WarnPushArgu.SWarnPushUser> selectedPushUsers; //选择用户
    /**
     * Drives the select-all icon: set by the select-all click or when the selection size reaches
     * the loaded row count, cleared when any row is deselected, on lecture type change and on
     * leaving batch mode.
     */
    private boolean allSelected = false; //是否全选了标记

    public CourseWarningView(BaseActivity context, String periodWarnValue, String dayWarnValue, ColorFiltButton leftButton,
                             ColorFiltButton middleButton, ColorFiltButton rightButton, View bottomView) {
        super(context, R.layout.subview_warning_course);
        // TextUtils.isEmpty is true for both null and "", so either input gives "7"; a value such
        // as "5" is kept as is.
        this.periodWarnValue = TextUtils.isEmpty(periodWarnValue) ? "7" : periodWarnValue;
        this.dayWarnValue = TextUtils.isEmpty(dayWarnValue) ? "7" : dayWarnValue;
        this.leftButton = leftButton;
        this.middleButton = middleButton;
        this.rightButton = rightButton;
        this.bottomView = bottomView;
    }

    @Override
    protected void initView() {
        // Shown on entry; toggleBatchMode hides it while batch mode is on.
        bottomView.setVisibility(View.VISIBLE);
        courseTypeButton = (CustomPullDownButton) findView(R.id.course_type); //课程类型选择
        courseTypeButton.setButtonText(ResourceUtil.getString(R.string.description_kclx));
        courseTypeButton.setButtonMaxEms(4);
        renewButton = (Button) findView(R.id.xufei_button);
        selectIcon = (ImageView) findView(R.id.iv_warning);
        lendButton = (Button) findView(R.id.jieke_button);
        lendButton.setVisibility(View.GONE);
        thresholdText = (TextView) findView(R.id.manager_warning_threshold);
        bottomParent = (AutoRelativeLayout) findView(R.id.bottom_parent);
        bottomParent2 = (AutoRelativeLayout) findView(R.id.bottom_parent2);
        editThresholdIcon = (ImageView) findView(R.id.edit_warning_threshold);
        settingView = (TextView) findView(R.id.tv_setting);
        tipIcon = (ImageView) findView(R.id.iv_tip);

        // Must come after thresholdText is found, since it writes into that view.
        updateThresholdText(periodWarnValue, dayWarnValue);
        // Created before the first refresh so selection methods never see a null list.
        selectedPushUsers = new ArrayList<>();
        initListView(R.id.warning_students_listview, 20);
        listView.setDividerHeight(0);
        listView.setDivider(DensityUtils.scale(getContext().getResources().getDimensionPixelOffset(R.dimen.list_cell_divider_height_port)), ContextCompat.getColor(getContext(), R.color.ls_color_grayish));

        // Sets the icon and message shown when the list comes back with no rows.
        this.listController.setEmptyHint(TraceStatusPopup.getIcon(104), R.string.description_course_warn_no_stu_msg,0);
        // First load; this goes through loadPage and requestWarningPage with an empty search key.
        this.listController.refresh();
        selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                // Flips between select-all and clear. The icon and flag are set here, then
                // selectAllUsers or clearSelection updates the list and rows; it acts on the flags
                // even outside batch mode, where row select icons are hidden.
                if (!allSelected) {
                    //如果是没有全选的情况下，进入全选，把列表所有user添加到selectedUsers
                    selectIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ls_cell_theme_new_selected));
                    allSelected = true;
                    selectAllUsers();
                } else {
                    //如果是全选的情况下，则清空selectedUsers
                    selectIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ls_cell_theme_new_normal));
                    allSelected = false;
                    clearSelection();
                }
            }
        });

        tipIcon.setOnClickListener(view -> {
            ClickTracker.onClick(view);
            showTipDialog();
        });

        // One listener shared by four views, dispatched by view id.
        View.OnClickListener onClick = v -> {
            ClickTracker.onClick(v);
            switch (v.getId()) {
                case R.id.edit_warning_threshold:
                case R.id.manager_warning_threshold:
                    showThresholdDialog();
                    break;
                case R.id.xufei_button: //批量续费
                    // Does nothing with an empty selection. Once the reminder is sent, onBatchExit
                    // leaves batch mode and reloads the list.
                    if (selectedPushUsers.size() == 0) return;
                    RenewRemindDialog dlg1 = new RenewRemindDialog(getContext(), selectedPushUsers, true);
                    dlg1.setOnSentListener(() -> {
                        onBatchExit();
                    });
                    dlg1.show();
                    break;
                case R.id.jieke_button:
                    showBatchSettleDialog();
                    break;
            }
        };

        lendButton.setOnClickListener(onClick);
        renewButton.setOnClickListener(onClick);
        thresholdText.setOnClickListener(onClick);
        editThresholdIcon.setOnClickListener(onClick);
        //课程类型
        courseTypeButton.setOnClickListener(v -> {
            ClickTracker.onClick(v);
            SheetMenuHelper.Builder menuBuilder = new SheetMenuHelper.Builder();
            for (int i = 0; i < lectureTypes.length; i++) {
                final int index = i;
                menuBuilder.addItem(LectureTypeNames.nameOf(lectureTypes[i]), v1 -> {
                    ClickTracker.onClick(v1);
                    // Choosing a type replaces lectureType, drops the selection and reloads,
                    // because selected entries may belong to rows the new type no longer returns;
                    // the select-all state is reset to match.
                    lectureType = lectureTypes[index];
                    selectedPushUsers.clear();

                    this.listController.reload();

                    selectIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ls_cell_theme_new_normal));
                    allSelected = false;
                    ((CustomPullDownButton) v).setButtonStatus(false);
                });
            }
            // Dismissing without choosing also resets the button state, which is set to open after
            // the menu is shown.
            menuBuilder.setOnDismiss(() -> ((CustomPullDownButton) v).setButtonStatus(false));
            menuBuilder.setStyle(LSSheetMenu.Style.itemStyle);
            menuBuilder.setWidth(260);
            menuBuilder.attach(getContext(), v);
            // Highlights the current type; for eLectureType.offline this finds position 1.
            int prePosition = indexOfLectureType(lectureTypes, lectureType);
            menuBuilder.showSelected(prePosition, 420);
            ((CustomPullDownButton) v).setButtonStatus(true);
        });

        // Any settings change delivered under code 107 reloads the list.
        setOnSettingsChanged(107, (userLessonSettings, object) -> {
            onSettingsChanged(userLessonSettings, object);
        });

    }

    /**
     * Linear search by equals; when the type is not in the array it returns 0, which is the "all"
     * entry of lectureTypes.
     */
    private int indexOfLectureType(eLectureType[] types, eLectureType type) {
        for (int i = 0; i < types.length; i++)
            if (types[i].equals(type)) return i;
        return 0;
    }

    /**
     * Flips batch mode and swaps the two bottom bars; bottomParent uses INVISIBLE rather than GONE
     * so it keeps its layout space. Leaving batch mode also empties the selection, clears every
     * loaded row's isSelected flag and resets the select-all icon. notifyDataSetChanged runs in
     * both directions so bindCell re-applies the per-row icon and menu visibility.
     */
    public void toggleBatchMode() {
        batchMode = !batchMode;
        bottomParent.setVisibility(batchMode ? View.INVISIBLE : View.VISIBLE);
        bottomParent2.setVisibility(batchMode ? View.VISIBLE : View.INVISIBLE);
        settingView.setVisibility(batchMode ? View.GONE : View.VISIBLE);
        leftButton.setVisibility(batchMode ? View.GONE : View.VISIBLE);
        middleButton.setVisibility(batchMode ? View.GONE : View.VISIBLE);
        rightButton.setVisibility(batchMode ? View.VISIBLE : View.GONE);
        batchVisible = batchMode;
        bottomView.setVisibility(batchMode?  View.GONE : View.VISIBLE);
        if (!batchMode) {
            selectedPushUsers.clear();
            List<SWarningInfo> items = this.listController.getItems();
            for (SWarningInfo it : items) it.isSelected = false;
            selectIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ls_cell_theme_new_normal));
            allSelected = false;
        }
        this.listController.notifyDataSetChanged();
    }

    /**
     * Clears the push list and every loaded row flag but leaves allSelected and the icon to the
     * caller.
     */
    private void clearSelection() {
        selectedPushUsers.clear();
        List<SWarningInfo> items = this.listController.getItems();
        for (SWarningInfo it : items) it.isSelected = false;
        this.listController.notifyDataSetChanged();
    }

    /**
     * Only toggles when batch mode is on, so calling it outside batch mode never turns batch mode
     * on; the list is reloaded either way.
     */
    private void onBatchExit() {
        if (batchMode) toggleBatchMode();
        refreshList();
    }

    /**
     * The period value is formatted through PeriodConverter while the day value is inserted as
     * given. Only NumberFormatException is caught, in which case the text keeps its previous
     * content.
     */
    private void updateThresholdText(String periodWarnValue, String dayWarnValue) {
        try {
            thresholdText.setText(String.format(ResourceUtil.getString(R.string.description_kc_warn), PeriodConverter.Companion.formatPeriod(periodWarnValue), dayWarnValue));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both arguments are ignored; any settings change leads to a full reload.
     */
    private void onSettingsChanged(int userLessonSettings, Object object) {
        refreshList();
    }

    @Override
    public Class<?> getCellClass() {
        return WarningCell.class;
    }

    @Override
    public View createCellView(ViewGroup parent) {
        return new WarningCell().createView(getInflater(), parent);
    }

    /**
     * Forwards visibility only to cells whose tag implements VisibilityAwareCell; other cells are
     * left alone.
     */
    @Override
    public void setCellVisible(View view, boolean visible) {
        if (view.getTag() instanceof VisibilityAwareCell) {
            ((VisibilityAwareCell) view.getTag()).onVisibleChanged(visible);
        }
    }

    /**
     * Listeners are set on every bind because list views are recycled, so each lambda must capture
     * the item and position now shown.
     */
    @Override
    public void bindCell(int position, View convertView, SWarningInfo item) {
        if (convertView.getTag() instanceof WarningCell) {
            WarningCell cell = (WarningCell) convertView.getTag();
            cell.selectView.setVisibility(batchVisible ? View.VISIBLE : View.GONE);  //选择图标显示逻辑
            cell.menuButton.setVisibility(batchMode? View.GONE : View.VISIBLE);
            cell.actionView.setVisibility(batchMode ? View.GONE : View.VISIBLE); //批量操作下设为GONE
            cell.menuButton.setOnClickListener(v -> {
                ClickTracker.onClick(v);
                showItemMenu(item, position, cell);
            });
            cell.exceedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracker.onClick(v);
                    // The sign is dropped before comparing with zero, so "-2" and "2" both count
                    // as exceeded while "0" or "0.00" do not, since BigDecimal compareTo ignores
                    // scale.
                    BigDecimal exceededCoursePeriod = new BigDecimal(item.exceedClassPeriod).abs();
                    boolean isExceedPeriod = exceededCoursePeriod.compareTo(new BigDecimal("0")) > 0;
                    BigDecimal exceededCourseDay = new BigDecimal(item.exceedClassDuration).abs();
                    boolean isExceedDate = exceededCourseDay.compareTo(new BigDecimal("0")) > 0;
                    // The period flag is passed first and the day flag second; see
                    // applyWarningAction for how the pair picks a dialog.
                    applyWarningAction(item, isExceedPeriod, isExceedDate);
                }
            });
            cell.bind(item, periodWarnValue, dayWarnValue);
        }
    }

    /**
     * Builds the per-row action menu in a fixed order, anchored on the row's menu button.
     */
    private void showItemMenu(SWarningInfo warningInfo, int position, WarningCell cell) {
        SheetMenuHelper.Builder builder = new SheetMenuHelper.Builder();
        builder.addItem(ResourceUtil.getString(R.string.button_call), v -> {
            onCallClick(warningInfo, v);
        });
        builder.addItem(ResourceUtil.getString(R.string.button_renew_inform), v -> {
            onRemindClick(warningInfo, v);
        });
        builder.addItem(ResourceUtil.getString(R.string.button_renew), v -> {
            onRenewClick(warningInfo, v);
        });
        // Same absolute, sign-free comparison as the exceed icon; the extra handling item is only
        // added when at least one value is nonzero.
        BigDecimal exceededCoursePeriod = new BigDecimal(warningInfo.exceedClassPeriod).abs();
        boolean isExceedPeriod = exceededCoursePeriod.compareTo(new BigDecimal("0")) > 0;
        BigDecimal exceededCourseDay = new BigDecimal(warningInfo.exceedClassDuration).abs();
        boolean isExceedDate = exceededCourseDay.compareTo(new BigDecimal("0")) > 0;
        if (isExceedPeriod || isExceedDate) {
            builder.addItem(ResourceUtil.getString(R.string.button_course_cscl), v -> {
                onBatchActionClick(warningInfo, isExceedPeriod, isExceedDate, v);
            });
        }
        builder.addItem(ResourceUtil.getString(R.string.description_b_zhu), v -> {
            onNoteClick(warningInfo, v);
        });
        builder.addItem(ResourceUtil.getString(R.string.button_course_jk), v -> {
            onCourseInfoClick(warningInfo, v);
        });
        builder.setStyle(LSSheetMenu.Style.itemStyle);
        // The menu is made wider for languages other than Chinese, 200 instead of 180.
        int x = AppContext.config.language == eLan.ch ? 180 : 200;
        builder.setWidth(x);
        builder.attach(getContext(), cell.menuButton);
        builder.show();
    }

    private static void noopClick(View view) {
    }

    /**
     * Renewal starts by fetching the user and the course; the deal screen opens from
     * onCourseLoaded or the fallback.
     */
    private void onRenewClick(SWarningInfo warningInfo, View v) {
        ClickTracker.onClick(v);
        loadCourseAndUser(warningInfo);
    }

    private void onRemindClick(SWarningInfo warningInfo, View v) {
        ClickTracker.onClick(v);
        // A row already reminded today only gets a toast and no dialog.
        if (warningInfo.hasRemindedToday) {
            ToastUtils.makeText(getContext(), ResourceUtil.getString(R.string.description_ytx), 0).show();
            return;
        }
        gson_WarnPushArgu.SWarnPushUser user = new gson_WarnPushArgu.SWarnPushUser();
        user.userId = warningInfo.userId;
        // The note name is preferred, falling back to the nickname when the note is null or empty;
        // the same rule is used when selecting rows.
        user.userName = TextUtils.isEmpty(warningInfo.nicknameNote) ? warningInfo.nickname : warningInfo.nicknameNote;
        user.available = warningInfo.availableClassPeriod;
        user.remainDays = warningInfo.availableClassDuration;
        user.courseId = warningInfo.courseId;
        user.courseTitle = warningInfo.courseTitle;
        user.buyCourseType = warningInfo.buyCourseType;

        List<gson_WarnPushArgu.SWarnPushUser> temp = new ArrayList<>();
        temp.add(user);

        RenewRemindDialog dlg = new RenewRemindDialog(getContext(), temp, true);
        // After sending, the list reloads so the row's reminder state is fetched again.
        dlg.setOnSentListener(this::refreshList);
        dlg.show();
    }

    private void onNoteClick(SWarningInfo warningInfo, View v) {
        ClickTracker.onClick(v);
        ShowUserInfoActivity.start(getContext(), warningInfo.userId, ShowUserInfoActivity.eOpenType.NOTE);
    }

    private void onCourseInfoClick(SWarningInfo warningInfo, View v) {
        ClickTracker.onClick(v);
        // Opens the course detail screen; its result is handled by onLessonRecordResult.
        FinishCourseActivity.start(getContext(), true, warningInfo.userId, warningInfo.getShowName(), warningInfo.courseId, warningInfo.courseTitle, this::onLessonRecordResult);
    }

    private void onLessonRecordResult(int result, Intent data) {
        // Only RESULT_OK reloads; a cancelled screen leaves the list as it is.
        if (result == Activity.RESULT_OK) {
            refreshList();
        }
    }

    private void onBatchActionClick(SWarningInfo warningInfo, boolean dayExceed, boolean periodExceed, View v) {
        ClickTracker.onClick(v);
        // Passes both flags through in the order received.
        applyWarningAction(warningInfo, dayExceed, periodExceed);
    }

    /**
     * Decision table: both flags true shows the choice dialog, only the first true starts the
     * drop-course chain, only the second true opens lesson records, and neither does nothing.
     */
    private void applyWarningAction(SWarningInfo warningInfo, boolean dayExceed, boolean periodExceed) {
        if (dayExceed) {
            if (periodExceed) {
                showCourseChoiceDialog(warningInfo);
            } else {
                showDropCourse(warningInfo);
            }
        } else {
            if (periodExceed) {
                openLessonRecords(warningInfo);
            }
        }
    }

    /**
     * Confirmation dialog for batch settlement, reached from the lend button, which initView
     * hides.
     */
    private void showBatchSettleDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setTitle(ResourceUtil.getString(R.string.title_t_shi));
        dialog.setShowClose(true);
        dialog.setMessageGravity(3);
        dialog.setMessage("您正在对所选学员进行批量结课 \n 1.结课后在该课程下剩余课时/天，将自动消耗清零 \n 2.结课后学员不能参与后续上课及点名流程 \n 3.结课后相关已点名记录将被锁定，不可修改");
        dialog.setCancelText(ResourceUtil.getString(R.string.button_q_xiao));

        dialog.setConfirmButton(ResourceUtil.getString(R.string.button_q_ding), v -> {
            noopClick(v);
        });
        dialog.show();
    }

    private void openLessonRecords(SWarningInfo warningInfo) {

        // Restricts the lesson record search to this user and course, showing only records whose
        // exceed status is not yet handled.
        SPeriodSearchParam param = new SPeriodSearchParam();
        param.setUserId(warningInfo.userId);
        param.setArrangeCourseId(warningInfo.courseId);
        param.setArrangeCourseName(warningInfo.courseTitle);
        param.setExceedPeriodStatus(eExceedPeriodStatus.unHandle);
        LessonRecordParams recordParams = new LessonRecordParams();
        recordParams.setOldPage(true);

        LessonRecordActivity.start(getContext(), warningInfo.userId, param, recordParams, this::onLessonRecordChanged);

    }

    private void onLessonRecordChanged(boolean reload) {
        // A false flag changes nothing. On true the list reloads and code 109 is posted on the app
        // event bus, the same code posted after a successful drop or ignore.
        if (reload) {
            refreshList();
            AppContext.core.eventBus.post(109, null);
        }
    }

    /**
     * 拨打学员电话
     */
    private void onCallClick(SWarningInfo warningInfo, View v) {
        ClickTracker.onClick(v);
        // Numbers that fail the phone check stop here with a toast.
        if (!CommonUtils.isPhoneNumber(warningInfo.mobile)) {
            ToastUtils.makeText(getContext(), ResourceUtil.getString(com.quanevan.tyty.common.R.string.message_tst_bind_phoneNum), 0).show();
            return;
        }
        // ACTION_DIAL only fills in the dialer, so the user still places the call and no call
        // permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + warningInfo.mobile));
        startActivity(intent);
    }

    private void showTipDialog() {
        String tip = ResourceUtil.getString(R.string.description_xfyu_sysm);
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setTitle(ResourceUtil.getString(R.string.title_t_shi));
        dialog.setMessage(tip);
        // The confirm button gets no action of its own.
        dialog.setConfirmButton(ResourceUtil.getString(R.string.button_zdl), null);
        dialog.show();
    }

    /**
     * Replaces the selection with a push entry for every row and marks each row selected. The
     * caller has already set allSelected and the icon.
     */
    private void selectAllUsers() {
        selectedPushUsers.clear();
        List<SWarningInfo> items = this.listController.getItems();
        // Only rows the list controller has already loaded are selected; rows on later pages are
        // not added.
        for (SWarningInfo it : items) {
            gson_WarnPushArgu.SWarnPushUser user = new gson_WarnPushArgu.SWarnPushUser();
            user.userId = it.userId;
            user.userName = TextUtils.isEmpty(it.nicknameNote) ? it.nickname : it.nicknameNote;
            user.available = it.availableClassPeriod;
            user.remainDays = it.availableClassDuration;
            user.courseId = it.courseId;
            user.courseTitle = it.courseTitle;
            user.buyCourseType = it.buyCourseType;
            // Batch entries carry the course goods type, which the single-row reminder entry does
            // not set.
            user.courseGoodsType = eGoodsSourceType.course;
            selectedPushUsers.add(user);
            it.isSelected = true;
            this.listController.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemClick(int position, SWarningInfo item) {
        // In batch mode a row tap toggles its selection; otherwise it opens user details. false is
        // returned in both cases.
        if (batchMode) {
            toggleUserSelection(item);
            this.listController.notifyDataSetChanged();
        } else {
            openUserInfo(item.userType, item.userId);
        }

        return false;
    }

    private void openUserInfo(int type, String userId) {
        // userType 0 opens the user info screen on its course view; any other value opens the
        // intention detail screen.
        if (type == 0) {
            ShowUserInfoActivity.start(getContext(), userId, ShowUserInfoActivity.eOpenType.COURSE);
        } else {
            IntentionDetailActivity.start(getContext(), userId);
        }
    }

    private void toggleUserSelection(SWarningInfo item) {
        //是否已选择该user
        gson_WarnPushArgu.SWarnPushUser selectedItem = null;
        // An entry matches only when user id, course id and buy course type all match, so one user
        // in two courses gives two separate entries.
        for (gson_WarnPushArgu.SWarnPushUser it : selectedPushUsers) {
            if (it.userId.equals(item.userId)
                    && it.courseId.equals(item.courseId) && it.buyCourseType.equals(item.buyCourseType)) {
                selectedItem = it; //在选择队列中，找到对应用户
                break;
            }
        }
        // Deselecting any row always clears allSelected, since the list can no longer be complete.
        if (selectedItem != null) {
            selectedPushUsers.remove(selectedItem); //如果已经在队列中，则去除
            item.isSelected = false;
            allSelected = false; //去除选择后要把全选标志变成false
            selectIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ls_cell_theme_new_normal));
        } else {
            gson_WarnPushArgu.SWarnPushUser user = new gson_WarnPushArgu.SWarnPushUser();
            user.userId = item.userId;
            user.userName = TextUtils.isEmpty(item.nicknameNote) ? item.nickname : item.nicknameNote;
            user.available = item.availableClassPeriod;
            user.remainDays = item.availableClassDuration;
            user.courseId = item.courseId;
            user.courseTitle = item.courseTitle;
            user.buyCourseType = item.buyCourseType;
            user.hasRemindedToday = item.hasRemindedToday;
            user.courseGoodsType = eGoodsSourceType.course;
            selectedPushUsers.add(user); //未选择的情况下，获取选择的userId信息
            item.isSelected = true;
            // Count check: with three loaded rows and two already selected, selecting the third
            // makes the size 3 equal to 3 and turns the select-all icon on.
            if (selectedPushUsers.size() == this.listController.getItems().size()) {
                allSelected = true;
                selectIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ls_cell_theme_new_selected));
            }
        }
    }

    @Override
    public void onSearch(String key) {
        // Runs the base search first, then marks a refresh as pending.
        super.onSearch(key);
        pendingRefresh = true;
    }

    /**
     * 查询课程预警
     */
    @Override
    protected void searchPage(String key, final int startPos, int count, final PageLoadHandler<SWarningInfo> handler) {
        // Search pages pass the key; it is only added to the request when non-empty.
        requestWarningPage(key, startPos, count, handler);
    }

    @Override
    protected void loadPage(int startPos, int count, final PageLoadHandler<SWarningInfo> handler) {
        // Plain pages use an empty key, so no "search" parameter is sent.
        requestWarningPage("", startPos, count, handler);
    }

    private void requestWarningPage(String key, int startPos, final int count, final PageLoadHandler<SWarningInfo> handler) {
        HashMap<String, String> params = new HashMap<>();
        // "-1" is the default remind value, replaced by the filter's remind value when a filter is
        // set.
        params.put("remind", "-1");
        params.put("coursePeriodWarnValue", periodWarnValue);
        params.put("courseDayWarnValue", dayWarnValue);
        params.put("lectureType", lectureType.name());
        params.put("startPos", String.valueOf(startPos));
        // endPos carries the count argument as is; for the second page of 20 rows, startPos is
        // "20" and endPos is "20".
        params.put("endPos", String.valueOf(count));
        if (!TextUtils.isEmpty(key)) params.put("search", key);
        params.put("courseGoodsType", eGoodsSourceType.course.toString());
        // The filter object is updated in place with the current group, period value and
        // positions. Its remind value is always copied, even if empty, while the other ids are
        // copied only when non-empty.
        if (filter != null) {
            filter.groupId = AppContext.session.user.groupId;
            filter.classHour = periodWarnValue;
            filter.startPos = startPos;
            filter.endPos = count;
            params.put("remind", filter.remind); //筛选已提醒，未提醒
            if (!TextUtils.isEmpty(filter.classId)) params.put("classId", filter.classId);
            if (!TextUtils.isEmpty(filter.teacherId)) params.put("teacherId", filter.teacherId);
            if (!TextUtils.isEmpty(filter.courseId)) params.put("courseId", filter.courseId);
            if (!TextUtils.isEmpty(filter.exceeded)) params.put("exceeded", filter.exceeded);
            if (!TextUtils.isEmpty(filter.tracerId)) params.put("tracerId", filter.tracerId);
        }

        // The response is handled by onWarningLoaded, which hides the loading indicator and passes
        // rows to the page handler.
        ServiceHub.socialService.getCourseWarnings(params, (WarningResponse response, Exception e) -> {
            onWarningLoaded(handler, response, e);
        });
    }

    /**
     * 课程&学员详情预加载
     */
    @SuppressLint("CheckResult")
    private void loadCourseAndUser(SWarningInfo warningInfo) {

        // Shows loading, then runs the user and course requests on worker threads; zip waits for
        // both and packs them as [user, courseDetail], delivered on the main thread. The service
        // error is ignored and the response emitted; a null response is turned into an error by
        // RxJava, so any failure in either request goes to onUserLoadFailed instead.
        showLoading();
        Observable<UserInfoResponse> sUserObservable = Observable.create(emitter -> { //学员信息
            ServiceHub.userService.getUserInfo(warningInfo.userId, (response, e) -> {
                emitter.onNext(response);
                emitter.onComplete();
            });
        });

        Observable<CourseArgResponse> sCourseObservable = Observable.create(emitter -> { //加载课程信息
            ServiceHub.courseService.getCourseDetail(warningInfo.courseId, (response, e) -> {
                emitter.onNext(response);
                emitter.onComplete();
            });
        });

        //合并请求结果
        Observable.zip(sUserObservable.subscribeOn(WorkerSchedulers.worker()), sCourseObservable.subscribeOn(WorkerSchedulers.worker()), ((userResponse, courseResponse) -> {
            return new Object[]{userResponse.user, courseResponse.courseDetail};
        }))
                .observeOn(UiSchedulers.main())
                .subscribe(o -> {
                    this.onCourseLoaded(o);
                }, e -> {
                    this.onUserLoadFailed(warningInfo, e);
                });
    }

    /**
     * 学员和课程加载完成后进入续费
     */
    private void onCourseLoaded(Object[] objects) throws Exception {
        // objects[0] is the user and objects[1] the course, in the order zip built them.
        hideLoading();
        SUser _user = (SUser) objects[0];
        SCourseArgu course = (SCourseArgu) objects[1];
        // A course that is not usable stops here with a toast.
        if (!course.isCanUse()) {
            showToast(ResourceUtil.getString(R.string.description_p_o_kcwkq_wfxf));
            return;
        }
        List<SCourseArgu> courses = new ArrayList<>();
        courses.add(course);
        // Audition users only produce a log entry and no screen; everyone else gets the deal
        // screen with a one-course list.
        if (_user.isAudition()) {
            LSLogUtils.dAli("服务异常:", "试听学员提示课时预警");
        } else {
            CourseDealActivity.Companion.start(getContext(), _user, courses, this::onRefreshAfterDeal);
        }
    }

    /**
     * The flag is ignored; the list always reloads.
     */
    private void onKeepRefresh(boolean needRefresh) {
        refreshList();
    }

    /**
     * The flag is ignored; the list always reloads.
     */
    private void onRefreshAfterDeal(boolean needRefresh) {
        refreshList();
    }

    private void onWarningLoaded(PageLoadHandler<SWarningInfo> handler, WarningResponse response, Exception exception) {
        hideLoading();
        // On failure the page handler is never called; on success the rows are passed with a null
        // second argument.
        if (ResponseChecker.checkTitled(getContext(), response, exception, ResourceUtil.getString(R.string.button_title_kcyj))) {
            handler.onLoaded(response.users, null);
        }
    }

    /**
     * Fallback when either fetch failed: builds a minimal user and course from the warning row so
     * the deal screen can still open.
     */
    private void onUserLoadFailed(SWarningInfo warningInfo, Throwable e) throws Exception {
        hideLoading();
        //加载失败时用预警信息构造学员和课程
        SUser user = new SUser();
        user.userId = warningInfo.userId;
        user.username = warningInfo.username;
        user.nickname = warningInfo.nickname;
        user.nicknameNote = warningInfo.nicknameNote;

        List<SCourseArgu> courses = new ArrayList<>();
        SCourseArgu course = new SCourseArgu();
        course.id = warningInfo.courseId;
        course.title = warningInfo.courseTitle;
        courses.add(course);

        // Same audition check as onCourseLoaded, but on the fresh SUser built above.
        if (user.isAudition()) {
            LSLogUtils.dAli("服务异常:", "试听学员提示课时预警");
        } else {
            CourseDealActivity.Companion.start(getContext(), user, courses, this::onKeepRefresh);
        }
    }

    /**
     * Two-step lookup: the course is fetched first, then the deduction for the row's exceeded
     * period, converted by PeriodConverter. A null course stops the chain. A null deduction leads
     * to the buy-or-keep dialog; otherwise the deduction dialog is shown with that deduction.
     */
    private void showDropCourse(SWarningInfo warningInfo) {
        //先查询课程，再查询补扣信息
        loadCourseArgu(warningInfo.courseId, (SCourseArgu course) -> {
            if (course == null) return;
            loadDeduction(warningInfo.courseId, warningInfo.userId, PeriodConverter.Companion.toDeductPeriod(warningInfo.getExceedClassPeriod()), (SCourseDeductionArgu courseDeductionArgu) -> {
                if (courseDeductionArgu == null) {
                    showCourseDropDialog(warningInfo, course);
                } else {
                    showDeductionDialog(warningInfo, courseDeductionArgu);
                }
            });
        });

    }

    private void loadCourseArgu(String courseId, ResultCallback<SCourseArgu> handler) {
        ServiceHub.courseService.getCourseDetail(courseId, (response, e) -> {
            onCourseArguLoaded(handler, response, e);
        });
    }

    /**
     * A failed check gives the handler null. A successful response without course detail does not
     * call the handler at all, so the chain simply stops.
     */
    private void onCourseArguLoaded(ResultCallback<SCourseArgu> handler, CourseArgResponse response, Exception exception) {
        boolean success = ResponseChecker.check(getContext(), response, exception);
        if (success) {
            if (null != response.courseDetail) {
                handler.onResult(response.courseDetail);
            }
        } else {
            handler.onResult(null);
        }
    }

    private void loadDeduction(String courseId, String userId, String exceedPeriod, ResultCallback<SCourseDeductionArgu> handler) {
        ServiceHub.courseService.getDeduction(courseId, userId, exceedPeriod, (response, exception) -> {
            onDeductionResponse(handler, response, exception);
        });
    }

    private void onDeductionResponse(ResultCallback<SCourseDeductionArgu> handler, SCourseDeductionResponse response, Exception exception) {
        // With no response the checker shows the error and the handler is not called.
        if (response == null) {
            ResponseChecker.check(getContext(), response, exception);
            return;
        }
        // Code 0 delivers the deduction, -2033 is passed on as null so the caller shows the
        // buy-or-keep dialog, and any other code shows the server message and ends the chain.
        if (0 == response.code) {
            handler.onResult(response.course);
        } else if (-2033 == response.code) {
            handler.onResult(null);
        } else {
            ToastUtils.showText(getContext(), response.message);
        }
    }

    /**
     * Offers two ways on: the cancel-side button leads to the ignore-deduction confirm, and the
     * confirm-side button restarts the renewal fetch.
     */
    private void showCourseDropDialog(SWarningInfo warningInfo, SCourseArgu course) {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setTitle(ResourceUtil.getString(R.string.title_bkcskc));
        dialog.setMessage(String.format(ResourceUtil.getString(R.string.message_syksbzqwxybm), course.title));
        dialog.setCancelButton(ResourceUtil.getString(R.string.button_wxbk), v -> {
            onKeepCourseClick(warningInfo, dialog, v);
        });
        dialog.setConfirmButton(ResourceUtil.getString(R.string.button_ljgm), v -> {
            onBuyNowClick(warningInfo, dialog, v);
        });
        dialog.show();
    }

    /**
     * The follow-up confirm is shown before this dialog is dismissed.
     */
    private void onKeepCourseClick(SWarningInfo warningInfo, ConfirmDialog dialog, View v) {
        showCourseDropConfirm(warningInfo);
        dialog.dismiss();
    }

    /**
     * The dialog is shown before its title, message and buttons are set. The left button leads to
     * the ignore confirm and the right button to the deduction warning.
     */
    private void showDeductionDialog(SWarningInfo warningInfo, SCourseDeductionArgu courseDeduction) {
        PlanEditDialog dialog = new PlanEditDialog(getContext());
        dialog.show();
        dialog.setShowClose(true);
        dialog.setTitle(ResourceUtil.getString(R.string.title_t_shi));
        dialog.setMessage(ResourceUtil.getString(R.string.message_please_select_operation));
        dialog.setLeftButton(ResourceUtil.getString(R.string.button_wxbk), v -> {
            onDeductionKeepClick(warningInfo, dialog, v);
        });
        dialog.setRightButton(ResourceUtil.getString(R.string.button_bkks), v -> {
            onDeductionEndClick(warningInfo, courseDeduction, dialog, v);
        });
    }

    private void onDeductionKeepClick(SWarningInfo warningInfo, PlanEditDialog dialog, View v) {
        ClickTracker.onClick(v);
        showCourseDropConfirm(warningInfo);
        dialog.dismiss();
    }

    private void onDeductionEndClick(SWarningInfo warningInfo, SCourseDeductionArgu argu, PlanEditDialog dialog, View v) {
        ClickTracker.onClick(v);
        showDeductionWarning(warningInfo, argu);
        dialog.dismiss();
    }

    /**
     * The message is filled with the deduction's exceeded period, consumed period price and
     * available period, in that order; confirming runs doCourseDrop.
     */
    private void showDeductionWarning(SWarningInfo userPeriod, SCourseDeductionArgu argu) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
        confirmDialog.setShowClose(true);
        confirmDialog.setTitle(ResourceUtil.getString(R.string.title_bkcskc));
        confirmDialog.setMessage(String.format(ResourceUtil.getString(R.string.message_xyksczjbkcsdks)
                , argu.getExceedPeriod(), argu.getConsumePeriodPrice(), argu.getAvailablePeriod()));
        confirmDialog.setCancelText(ResourceUtil.getString(R.string.button_q_xiao));
        confirmDialog.setConfirmButton(ResourceUtil.getString(R.string.button_q_ding_confirm), v -> {
            onDeductionConfirm(userPeriod, confirmDialog, v);
        });
        confirmDialog.show();
    }

    private void onDeductionConfirm(SWarningInfo warningInfo, ConfirmDialog dialog, View v) {
        doCourseDrop(warningInfo);
        dialog.dismiss();
    }

    /**
     * Confirming here calls ignoreDeduction through confirmCourseDrop, not deductPeriod.
     */
    private void showCourseDropConfirm(SWarningInfo warningInfo) {
        String message = ResourceUtil.getString(R.string.message_qrhctjlwfzjxbk);
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setShowClose(true);
        dialog.setTitle(ResourceUtil.getString(R.string.title_t_shi));
        dialog.setMessage(message);
        dialog.setCancelText(ResourceUtil.getString(R.string.button_q_xiao));
        dialog.setConfirmButton(ResourceUtil.getString(R.string.button_q_ding_confirm), v -> {
            confirmCourseDrop(warningInfo, dialog, v);
        });
        dialog.show();
    }

    private void onBuyNowClick(SWarningInfo warningInfo, ConfirmDialog dialog, View v) {
        loadCourseAndUser(warningInfo);
        dialog.dismiss();
    }

    /**
     * Sends a course-level deduction for this user and course with an empty lecture id;
     * onCourseDropResult2 handles the reply.
     */
    private void doCourseDrop(SWarningInfo warningInfo) {
        UserPeriodArgu argu = new UserPeriodArgu();
        argu.courseId = warningInfo.courseId;
        argu.lectureId = "";
        argu.userId = warningInfo.userId;
        argu.deductionType = eDeductionType.course;
        ServiceHub.periodService.deductPeriod(argu, (n, e) -> {
            onCourseDropResult2(n, e);
        });
    }

    private void onCourseDropResult2(ServiceResponse n, Exception e) {
        // The checker reports errors. Success reloads the list, shows a toast and posts code 109.
        boolean success = ResponseChecker.check(getContext(), n, e);
        if (success) {
            refreshList();
            ToastUtils.showText(getContext(), ResourceUtil.getString(R.string.message_course_bkcg));
            AppContext.core.eventBus.post(109, null);
        }
    }

    /**
     * Builds the same argument as doCourseDrop but calls ignoreDeduction; the dialog is dismissed
     * at once without waiting for the reply.
     */
    private void confirmCourseDrop(SWarningInfo warningInfo, ConfirmDialog dialog, View v) {
        UserPeriodArgu argu = new UserPeriodArgu();
        argu.courseId = warningInfo.courseId;
        argu.lectureId = "";
        argu.userId = warningInfo.userId;
        argu.deductionType = eDeductionType.course;
        ServiceHub.periodService.ignoreDeduction(argu, (n, e) -> {
            onCourseDropResult(n, e);
        });
        dialog.dismiss();
    }

    private void onCourseDropResult(ServiceResponse n, Exception e) {
        // Errors are checked silently here, and success reloads the list and posts code 109 with
        // no toast.
        boolean success = ResponseChecker.checkSilent(getContext(), n, e);
        if (success) {
            refreshList();
            AppContext.core.eventBus.post(109, null);
        }
    }

    /**
     * The first added button leads back to the drop-course chain and the second to lesson records.
     * Button text is smaller for languages other than Chinese, and arrangeButtons runs only after
     * show.
     */
    private void showCourseChoiceDialog(SWarningInfo warningInfo) {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setTitle(ResourceUtil.getString(R.string.button_course_cscl));
        dialog.setMessage(ResourceUtil.getString(R.string.description_course_qxzcskclxclfs));
        dialog.setButtonTextSize(AppContext.config.language == eLan.ch ? R.dimen.text_button_normal_font : R.dimen.font_text_px_18);
        dialog.addButton(ResourceUtil.getString(R.string.button_course_kscsbk), v -> {
            onEndCourseClick(warningInfo, dialog, v);
        });
        dialog.addButton(ResourceUtil.getString(R.string.button_course_tscsbztx), v -> {
            onTransferClick(warningInfo, dialog, v);
        });
        dialog.show();
        dialog.arrangeButtons();
    }

    private void onEndCourseClick(SWarningInfo warningInfo, ConfirmDialog dialog, View v) {
        // Goes into the same drop-course chain as a row with only the first flag set.
        showDropCourse(warningInfo);
        dialog.dismiss();
    }

    private void onTransferClick(SWarningInfo warningInfo, ConfirmDialog dialog, View v) {
        openLessonRecords(warningInfo);
        dialog.dismiss();
    }

    private void showThresholdDialog() {
        // Starts from the current values; the confirmed values arrive in onFilterConfirmed.
        ThresholdDialog dialog = new ThresholdDialog(getContext(), ResourceUtil.getString(R.string.button_title_kcyj), periodWarnValue, dayWarnValue,
                this::onFilterConfirmed);
        dialog.show();
    }

    public void setFilter(SWarningFilter filter) {
        // Reloads right away so the next request uses the new filter.
        this.filter = filter;
        refreshList();
    }

    public SWarningFilter getFilter() {
        return filter;
    }

    private void onFilterConfirmed(boolean isModify, String daysThreshold, String periodThreshold, String messageText) {
        // The first string argument becomes periodWarnValue and the second dayWarnValue, and they
        // are passed to updateThresholdText in that same order. isModify and messageText are not
        // used.
        this.periodWarnValue = daysThreshold;
        this.dayWarnValue = periodThreshold;
        updateThresholdText(daysThreshold, periodThreshold);
        refreshList();
    }

    public void refreshList() {
        // Without a list controller yet, this does nothing instead of throwing.
        if (this.listController != null) {
            this.listController.refresh();
        }
    }

    @Override
    public void onSearchCancel() {
        // Runs the base cancel first, then clears the pending refresh flag.
        super.onSearchCancel();
        pendingRefresh = false;
    }

}
