/*
 * Shows a paged list of a group's members, or of its admins and teachers, with filterable column
 * headers, a menu for each row and, for member lists, a batch-management bar at the bottom. The
 * paging adapter calls loadPage, which stashes the current selection in cachedUsers and queries
 * the social service; the load callbacks put selections back through restoreSelection before
 * handing the rows to the adapter, and bindItem draws each row from selectedUsers and manageMode.
 * The selection is kept in selectedUsers; single-row menu actions replace it with one entry and
 * then reuse the batch paths. Deletions go through GroupManagerHelper, and after changes
 * refreshGroupInfo reloads the group, replaces groupInfo and refreshes the list. The bottom-bar
 * fields stay null until a member load reports a positive total.
 */
package com.quanevan.tyty.inst.ui.group;

import app.common.NoDataIcons;
import app.common.ToastUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import paging.PagingGridAdapter;
import paging.PageLoader;

import app.tabs.BaseGroupPage;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.app.eLan;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.order.model.eGoodsSourceType;
import com.quanevan.service.social.model.GroupsResponse;
import com.quanevan.service.social.model.RelationResponse;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.StuPeriodResponse;
import com.quanevan.service.social.model.UserListResponse;
import com.quanevan.service.social.model.course.SCourseArgu;
import com.quanevan.service.social.model.eGroupQueryType;
import com.quanevan.service.social.model.eGroupRole;
import com.quanevan.service.social.model.eQueryActiveType;
import com.quanevan.service.social.model.eSearchUserType;
import com.quanevan.service.user.model.DeleteStudentMessage;
import com.quanevan.service.user.model.GetUserResponse;
import com.quanevan.service.user.model.SUser;
import com.quanevan.service.user.model.SUserClassPeriod;
import com.quanevan.service.user.model.UsersPeriodResponse;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.BatchButton;
import com.quanevan.tyty.common.customView.LSSheetMenu;
import com.quanevan.tyty.common.customView.NicknameInputDialog;
import com.quanevan.tyty.common.customView.SheetMenuHelper;
import com.quanevan.tyty.common.model.LoadCallback;
import com.quanevan.tyty.common.model.SpeedDialog;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.Utils.ViewStateHelper;
import com.quanevan.tyty.inst.ui.common.iRightBaseViewListener;
import com.quanevan.tyty.inst.ui.course.dialog.ActionUserFailListDialog;
import com.quanevan.tyty.inst.ui.group.list.GroupListActivityNew;
import com.quanevan.tyty.inst.ui.group.list.Requseter.ExchangeGroupRequester;
import com.quanevan.tyty.inst.ui.group.list.SelectClassConfig;
import com.quanevan.tyty.inst.ui.group.list.selectGroup.ExchangeForGroup;
import com.quanevan.tyty.inst.ui.manage.ManagePermissions;
import com.quanevan.tyty.inst.ui.select.group.SelectGroupChange;
import com.quanevan.tyty.inst.ui.select.group.SelectMyClassActivity;
import com.quanevan.tyty.inst.ui.user.ShowUserInfoAction;
import com.zhy.autolayout.AutoLinearLayout;

import callback.ResultCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tracking.ClickTracker;

import dialog.ConfirmDialog;

import ui.ChangePointsDialog;

import resources.ResourceUtil;

import utils.ActivityTracker;
import util.NicknameUtils;
import utils.TextStyles;

import density.DensityUtils;

import events.GroupEventCode;

import permissions.PermissionHelper;

import threads.ThreadPools;

import uithread.MainThreadScheduler;

import loading.DataSubscription;

/**
 * Passes itself twice to the PagingGridAdapter built in onInitViews. It supplies loadPage for data
 * and getCellClass, createView and bindItem for the row views.
 */
public class GroupUserListPage extends BaseGroupPage implements UserSelectable<SUser>, PageLoader<SUser> {
    /**
     * Holds five role labels in the order the role sheet shows them. roleIndex and onRoleSelected
     * translate between a position in this array and an eGroupRole through CommonUtils, so
     * reordering it changes which item is preselected and which role is chosen.
     */
    private final String[] roleNames;
    protected eGroupQueryType queryType;
    /**
     * A null value means no keyword. It is sent with every load, set from the search dialog and
     * cleared by onSearchSwitch(true).
     */
    protected String searchKeyword;
    protected SGroupInfo groupInfo;
    /**
     * Holds the current selection. A row is drawn as checked when its getID() is a key here. The
     * batch actions, the delete flow and the class pickers all read their users from this map.
     */
    protected Map<String, SUser> selectedUsers = new ArrayMap<>();
    // selection stashed while the first page is reloaded
    protected Map<String, SUser> cachedUsers;
    protected PagingGridAdapter<SUser, ListView> listHelper;
    /**
     * Both filters are sent with every load and start at all. Each popup handler replaces one of
     * them and then reloads the list from the first page.
     */
    protected eQueryActiveType activeFilter;
    protected eSearchUserType searchType;
    /**
     * Only onManageToggle flips this flag, and only on member lists. While it is true, a row click
     * toggles that row's selection instead of opening the user's info.
     */
    protected boolean manageMode;
    Button removeButton;
    Button exportButton;
    Button transferClassButton;
    Button enterDateButton;
    Button pointsButton;
    LinearLayout bottomLayout;
    LinearLayout countLayout;
    TextView inUseText;
    TextView inTryText;
    TextView inActiveText;
    CheckBox selectAllCheck;
    TextView selectAllText;
    BatchButton batchButton;
    ImageView closeButton;
    Button classTimeButton;
    /**
     * Makes sure the bottom stub is inflated only once. Later loads only show or hide
     * bottomParent.
     */
    private boolean bottomBarShown;
    private TextView periodText;
    private TextView cellText;
    private GroupManagerHelper managerHelper;
    private DataSubscription subscription;
    private AutoLinearLayout bottomParent;
    private eGroupRole roleFilter;
    /**
     * Counts the rows from the last member load that are not sample students or teachers. The
     * select-all box is checked only when this count is nonzero and the selection has exactly that
     * many users; for example, 5 rows with 1 sample give 4, and selecting those 4 checks the box.
     */
    private int memberCount;
    private PopupHelper popupHelper;
    /**
     * The constructor sets only state. No views exist until onInitViews runs, and no role filter
     * is active until one is picked from the role sheet.
     */
    public GroupUserListPage(BaseActivity activity, SGroupInfo groupInfo, eGroupQueryType queryType) {
        super(activity);
        this.activeFilter = eQueryActiveType.all;
        this.searchType = eSearchUserType.all;
        this.manageMode = false;
        this.roleNames = new String[]{
                ResourceUtil.getString(R.string.button_q_bu), ResourceUtil.getString(R.string.button_gly), ResourceUtil.getString(R.string.button_role_jiaowu),
                ResourceUtil.getString(R.string.button_fgly), ResourceUtil.getString(R.string.button_l_shi)
        };
        this.roleFilter = null;
        this.memberCount = 0;
        this.cachedUsers = new ArrayMap<>();
        this.groupInfo = groupInfo;
        this.queryType = queryType;
        this.popupHelper = new PopupHelper(activity);
    }

    /**
     * Runs when the group-changed event arrives. It passes a no-op callback, so this handler does
     * not post groupChanged again, which would bring it straight back here; refreshGroupInfo still
     * refreshes the list.
     */
    private void onGroupUpdated(int code, Object data) {
        AppContext.state.eventBus.post(182, null);
        refreshGroupInfo(info -> ignoreGroupInfo(info));
    }

    /**
     * On success it shows a toast, copies the display name from the returned user into
     * nicknameNote and asks the adapter to redraw, without reloading from the server. On failure
     * it only shows a toast.
     */
    private void onRemarkUpdated(SUser user, GetUserResponse resp, Exception ex) {
        if (ResponseChecker.check(this.getActivity(), resp, ex, ResourceUtil.getString(R.string.description_xgxybz))) {
            ToastUtils.makeText(this.activity, String.format(ResourceUtil.getString(R.string.message_tst_modify_user_role_successfully_enq_2s), NicknameUtils.getDisplayName(user), ResourceUtil.getString(R.string.message_alt_remarks_nickname)), 0).show();
            user.nicknameNote = NicknameUtils.getDisplayName(resp.user);
            listHelper.notifyDataChanged();
        } else {
            ToastUtils.makeText(this.activity, String.format(ResourceUtil.getString(R.string.message_tst_message_tst_modify_user_role_fail_enq_2s), NicknameUtils.getDisplayName(user), ResourceUtil.getString(R.string.message_alt_remarks_nickname)), 0).show();
        }
    }

    /**
     * Wired only to the status column of member lists. It marks the header as expanded and opens
     * the popup with the current filter; the choice arrives in onStatusTypeSelected, which
     * collapses the header again.
     */
    private void onStatusFilterClick(View v) {
        ClickTracker.onClick(v);
        ViewStateHelper.setExpanded(true, v);
        popupHelper.o(v, activeFilter.toString(),
                (String value) -> GroupUserListPage.this.onStatusTypeSelected(v, value));
    }

    /**
     * Called with the text from the search dialog. The reload restarts paging, so the keyword
     * applies from the first page.
     */
    private void setSearchKeyword(String inputValue) {
        searchKeyword = inputValue;
        listHelper.reload();
    }

    /**
     * Emits true when any valid course has a non-empty residue list. A null response, a failed
     * call or empty lists emit false. It always emits exactly one value and completes, which the
     * zip in checkAndDelete needs before it can fire.
     */
    private static void queryCourseCardResult(ObservableEmitter<Boolean> emitter, StuPeriodResponse resp, Exception ex) {
        boolean has = false;
        if (resp != null && resp.studentPeriod != null
                && resp.studentPeriod.vaildCourseList != null
                && !resp.studentPeriod.vaildCourseList.isEmpty()) {
            for (SCourseArgu sCourseArgu : resp.studentPeriod.vaildCourseList) {
                if (sCourseArgu.residueNumberList != null && !sCourseArgu.residueNumberList.isEmpty()) {
                    has = true;
                    break;
                }
            }
        }
        emitter.onNext(has);
        emitter.onComplete();
    }

    /**
     * Handles a tap on a row's checkbox, which shares the row-click toggle logic.
     */
    private void onSelectToggle(final SUser user, final View v) {
        ClickTracker.onClick(v);
        this.toggleSelect(user);
    }

    /**
     * Wired to the role column of the teacher view, and only for admins.
     */
    private void onJobClick(final View v) {
        ClickTracker.onClick(v);
        ViewStateHelper.setExpanded(true, v);
        this.showRoleSheet(v);
    }

    private void onMoreClick(final SUser t, final int position, final GroupUserViewHolder holder, final View imageView) {
        ClickTracker.onClick(imageView);
        this.showItemMenu(t, position, holder);
    }

    /**
     * Handles a member-list load. It resets memberCount, collects the rows, restores stashed
     * selections, shows or hides the bottom bar and updates the status counts, then passes the
     * list or an error to the adapter. The select-all box is synced afterwards on both the success
     * and the failure path.
     */
    private void onPeriodUsersLoaded(final LoadCallback<SUser> callback, final UsersPeriodResponse response, final Exception ex) {
        this.memberCount = 0;
        if (ResponseChecker.check(this.getActivity(), response, ex, ResourceUtil.getString(R.string.description_hqcy))) {
            final ArrayList<SUser> list = new ArrayList<SUser>();
            if (response.userClassPeriods != null) {
                for (final SUserClassPeriod item : response.userClassPeriods) {
                    // Sample students and teachers are left out of the count because toggleSelect
                    // and select-all never put them in selectedUsers, and the count is compared
                    // with the selection size.
                    if (!item.isSampleStudentOrTeacher()) {
                        ++this.memberCount;
                    }
                    list.add(item);
                    AppContext.state.userCache.addUsers(list);
                }
                // Selections are restored before callback.onLoaded, so the rows are bound with
                // their checkboxes already set.
                this.restoreSelection(list);
                AppContext.state.eventBus.post(108, response.total);
            }
            // The first positive total inflates the bar, and later positive totals only make it
            // visible again. A total of zero hides it, and it stays untouched while it has never
            // been inflated.
            if (response.total > 0) {
                if (!this.bottomBarShown) {
                    this.initManageBar();
                } else if (this.bottomParent != null) {
                    this.bottomParent.setVisibility(View.VISIBLE);
                }
            } else if (this.bottomParent != null) {
                this.bottomParent.setVisibility(View.GONE);
            }
            this.updateCounts(response.activated, response.auditioned, response.unactivated);
            callback.onLoaded(list, null);
        } else {
            // A failed check passes a null list together with the response and the exception, so
            // the adapter can show the error state.
            callback.onLoaded(null, new SpeedDialog(response, ex));
        }
        if (this.selectAllCheck != null) {
            this.selectAllCheck.setChecked(this.memberCount != 0 && this.selectedUsers.size() == this.memberCount);
        }
    }

    /**
     * The popup returns an enum constant name. Any other string makes valueOf throw
     * IllegalArgumentException.
     */
    private void onActiveFilterSelected(View v, String str) {
        this.activeFilter = eQueryActiveType.valueOf(str);
        this.listHelper.reload();
        ViewStateHelper.setExpanded(false, v);
    }

    /**
     * Maps a role to its display label, with an empty string for a null or unlisted role. Admins
     * are tested as super, campus and then subject admin, so a user who matches several gets the
     * first label that applies.
     */
    private String roleLabel(SUser user) {
        if (user.role == null) {
            return "";
        }
        switch (user.role) {
            case groupTrial:
                return ResourceUtil.getString(R.string.description_syyh);
            case groupTeacher:
                return ResourceUtil.getString(R.string.description_l_shi);
            case groupHeadTeacher:
                return ResourceUtil.getString(R.string.description_fgly);
            case groupUGC:
                return ResourceUtil.getString(R.string.description_tsgly);
            case groupMember:
                return ResourceUtil.getString(R.string.description_x_yuan);
            case groupAdmin:
                if (user.isSuperAdmin()) {
                    return ResourceUtil.getString(R.string.title_cjgly);
                } else if (user.isCampusAdmin()) {
                    return ResourceUtil.getString(R.string.title_xqgly);
                } else if (user.isSubjectAdmin()) {
                    return ResourceUtil.getString(R.string.title_xkgly);
                }
                return ResourceUtil.getString(R.string.description_gly);
            case saler:
                return ResourceUtil.getString(R.string.description_x_shou);
            case groupEducator:
                return ResourceUtil.getString(R.string.description_role_jiaowu);
            default:
                return "";
        }
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // Member lists get five columns: member, type filter, status filter, period and operation.
        // Only the period and operation headers are kept, because onManageToggle switches them
        // between manage mode and normal mode.
        if (this.queryType == eGroupQueryType.groupMember) {
            final String[] charInfo = GroupUserViewHolder.r(true);
            this.addColumn(ResourceUtil.getString(R.string.title_x_yuan), charInfo[0]);
            this.addClickableColumn(ResourceUtil.getString(R.string.description_l_xing), charInfo[1], view -> GroupUserListPage.this.onSearchTypeClick(view));
            this.addClickableColumn(ResourceUtil.getString(R.string.description_z_tai), charInfo[2], view -> GroupUserListPage.this.onStatusFilterClick(view));
            this.periodText = this.addColumn(ResourceUtil.getString(R.string.description_jzrq), charInfo[4]);
            this.cellText = this.addColumn(ResourceUtil.getString(R.string.description_c_zuo_cao), charInfo[5]);
        } else if (this.groupInfo.amITeacher()) {
            final String[] charInfo2 = GroupUserViewHolder.r(false);
            this.addColumn(ResourceUtil.getString(R.string.title_l_shi), charInfo2[0]);
            if (AppContext.roles.isAdmin()) {
                this.addClickableColumn(ResourceUtil.getString(R.string.description_j_se), charInfo2[1], view -> GroupUserListPage.this.onJobClick(view));
            } else {
                this.addColumn(ResourceUtil.getString(R.string.description_j_se), charInfo2[1]);
            }
            this.addClickableColumn(ResourceUtil.getString(R.string.description_z_tai), charInfo2[2], view -> GroupUserListPage.this.onActiveFilterClick(view));
            this.periodText = this.addColumn(ResourceUtil.getString(R.string.description_yxq), charInfo2[3]);
        } else {
            final String[] charInfo3 = GroupUserViewHolder.r(false);
            this.addColumn(ResourceUtil.getString(R.string.title_l_shi), charInfo3[0]);
            if (AppContext.roles.isAdmin()) {
                this.addClickableColumn(ResourceUtil.getString(R.string.description_j_se), charInfo3[1], view -> GroupUserListPage.this.onRoleFilterClick(view));
            } else {
                this.addColumn(ResourceUtil.getString(R.string.description_j_se), charInfo3[1]);
            }
            this.addClickableColumn(ResourceUtil.getString(R.string.description_z_tai), charInfo3[2], view -> GroupUserListPage.this.onStatusTypeClick(view));
            this.periodText = this.addColumn(ResourceUtil.getString(R.string.description_yxq), charInfo3[3]);
            this.addColumn(ResourceUtil.getString(R.string.description_c_zuo_cao), charInfo3[5]);
        }
        this.getColumnHeader().setHeaderBackground(R.drawable.top_rec_half_circle_head);
        final PullToRefreshListView pullToRefreshListView = (com.quanevan.tyty.inst.customView.PullToRefreshListView) this.createContentView(iRightBaseViewListener.eContentStyle.ePullToRefreshList);
        pullToRefreshListView.setDividerHeight(0);
        pullToRefreshListView.setDivider(DensityUtils.dpToPx(1), ResourceUtil.getColor(R.color.ls_color_grayish));
        this.getContainer().setBackgroundColor(ResourceUtil.getColor(R.color.white));
        // Built after the headers so that each cell lines up with columns that already exist. The
        // adapter gets this page both as its loader and as its cell source.
        this.listHelper = new PagingGridAdapter<SUser, ListView>(this.getActivity(), this, this, pullToRefreshListView,
                -1);
        // Sets a default empty view. The role-specific block below replaces it for member and
        // staff lists.
        this.listHelper.setEmptyViewRes(R.drawable.ls_default_teaching_material_icon, (this.queryType == eGroupQueryType.groupMember)
                ? R.string.nodata_message_header_no_member_yet : R.string.nodata_message_header_no_teacher_yet);
        this.listHelper.start();
        this.listHelper.setOnItemClickListener((position, user) -> GroupUserListPage.this.onItemClick(position, user));
        this.managerHelper = new GroupManagerHelper(this.activity, groupInfo, this.listHelper,
                this.queryType == eGroupQueryType.adminAndTeacher);
        // Event 37 and group-changed events both lead to refreshGroupInfo. Only the event 37 path
        // posts groupChanged again once the reload is done.
        this.registerEventListener(37, (eventId, data) -> GroupUserListPage.this.onRefreshEvent(eventId, data));
        this.registerEventListener(GroupEventCode.groupChanged, (eventId, data) -> GroupUserListPage.this.onGroupUpdated(eventId, data));

        // Sales users get the empty view with a header only. Other users also get the content and
        // action strings.
        if (AppContext.roles.isSales()) {
            if (this.queryType == eGroupQueryType.groupMember) {
                listHelper.setEmptyViewRes(NoDataIcons.iconOf(101), R.string.nodata_message_header_no_member_yet);
            } else if (this.queryType == eGroupQueryType.adminAndTeacher) {
                listHelper.setEmptyViewRes(NoDataIcons.iconOf(101), R.string.nodata_message_header_no_teacher_yet);
            }
        } else {
            if (this.queryType == eGroupQueryType.groupMember) {
                this.listHelper.setEmptyViewRes(NoDataIcons.iconOf(101), R.string.nodata_message_header_no_member_yet, R.string.nodata_message_content_no_member_yet, R.string.nodata_message_content_add_stx);
            } else if (this.queryType == eGroupQueryType.adminAndTeacher) {
                this.listHelper.setEmptyViewRes(NoDataIcons.iconOf(101), R.string.nodata_message_header_no_teacher_yet, R.string.nodata_message_content_no_teacher_yet, R.string.nodata_message_content_add_stx);
            }
        }
        // The period header starts hidden. onManageToggle shows it only while manage mode is on.
        if (periodText != null) {
            periodText.setVisibility(View.GONE);
        }
    }

    /**
     * Wired to the status column of the teacher view. The chosen value replaces activeFilter and
     * reloads the list.
     */
    private void onActiveFilterClick(View v) {
        ClickTracker.onClick(v);
        ViewStateHelper.setExpanded(true, v);
        popupHelper.p(v, activeFilter.toString(),
                (String value) -> GroupUserListPage.this.onActiveFilterSelected(v, value));
    }

    /**
     * Wired to the status column of the remaining staff view. It behaves the same as
     * onActiveFilterClick but completes through onStatusSelected.
     */
    private void onStatusTypeClick(View v) {
        ClickTracker.onClick(v);
        ViewStateHelper.setExpanded(true, v);
        popupHelper.p(v, activeFilter.toString(),
                (String value) -> GroupUserListPage.this.onStatusSelected(v, value));
    }

    private void onRoleFilterClick(View v) {
        ClickTracker.onClick(v);
        ViewStateHelper.setExpanded(true, v);
        showRoleSheet(v);
    }

    /**
     * In manage mode a row tap toggles that row's selection; otherwise it opens the user's info.
     * It always returns false.
     */
    private boolean onItemClick(int position, SUser user) {
        if (this.manageMode) {
            this.toggleSelect(user);
        } else {
            ShowUserInfoAction.a(this.getActivity(), user).g();
        }
        return false;
    }

    /**
     * Sample users cannot be selected. Otherwise the call flips the user's entry, syncs the
     * select-all box and redraws. It reads selectAllCheck directly, so the call relies on
     * initManageBar having run.
     */
    protected void toggleSelect(final SUser user) {
        if (user.isSampleStudentOrTeacher()) {
            return;
        }
        if (!this.selectedUsers.containsKey(user.getID())) {
            this.selectedUsers.put(user.getID(), user);
        } else {
            this.selectedUsers.remove(user.getID());
        }
        this.selectAllCheck.setChecked(this.memberCount != 0 && this.selectedUsers.size() == this.memberCount);
        this.listHelper.notifyDataChanged();
    }

    /**
     * Does nothing until the bar has been inflated, which is checked through inUseText. The trial
     * count is hidden on adminAndTeacher lists.
     */
    private void updateCounts(final int in, final int tryStatus, final int out) {
        if (this.inUseText != null) {
            this.inUseText.setText(String.valueOf(in));
            this.inTryText.setText(String.valueOf(tryStatus));
            this.inTryText.setVisibility((this.queryType != eGroupQueryType.adminAndTeacher) ? View.VISIBLE : View.GONE);
            this.inActiveText.setText(String.valueOf(out));
        }
    }

    /**
     * With true, it clears the keyword and reloads. With false, it opens the input dialog, and
     * whatever the user submits goes to setSearchKeyword.
     */
    public void onSearchSwitch(boolean show) {
        if (show) {
            searchKeyword = null;
            listHelper.reload();
        } else {
            NicknameInputDialog dialog = new NicknameInputDialog(this.getActivity(), ResourceUtil.getString(R.string.button_s_suo), "", ResourceUtil.getString(R.string.description_qsryhnchsj),
                    GroupUserListPage.this :: setSearchKeyword);
            dialog.show();
        }
    }

    /**
     * Only affects member lists. Each toggle empties the selection, so manage mode always starts
     * and ends with nothing selected. It then swaps the batch button and count row for the action
     * bar and rebinds all five action listeners.
     */
    private void onManageToggle(View v) {
        ClickTracker.onClick(v);
        if (this.queryType == eGroupQueryType.groupMember) {
            this.selectedUsers.clear();
            this.selectAllCheck.setChecked(false);
            this.manageMode = !this.manageMode;
            this.listHelper.notifyDataChanged();
            this.bottomLayout.setVisibility(this.manageMode ? View.VISIBLE : View.GONE);
            this.batchButton.setVisibility(this.manageMode ? View.GONE : View.VISIBLE);
            this.countLayout.setVisibility(this.manageMode ? View.GONE : View.VISIBLE);
            // The date button stays hidden for sales users. The class-time button is hidden on
            // every toggle.
            this.enterDateButton.setVisibility(AppContext.roles.isSales() ? View.GONE : View.VISIBLE);
            this.classTimeButton.setVisibility(View.GONE);
            if (this.periodText != null) {
                this.periodText.setVisibility(this.manageMode ? View.VISIBLE : View.GONE);
            }
            if (this.cellText != null) {
                this.cellText.setVisibility(this.manageMode ? View.GONE : View.VISIBLE);
            }
            // exportButton opens the delete check through onPointsBatchClick, removeButton opens
            // the removal dialog, transferClassButton changes class, enterDateButton goes to
            // onEnterDateClick and pointsButton goes to onExportClick.
            this.exportButton.setOnClickListener(view -> GroupUserListPage.this.onPointsBatchClick(view));
            this.removeButton.setOnClickListener(view -> GroupUserListPage.this.onRemoveBatchClick(view));
            this.transferClassButton.setOnClickListener(this.batchListener());
            this.enterDateButton.setOnClickListener(this.enterDateListener());
            this.pointsButton.setOnClickListener(this.exportListener());
        }
    }

    /**
     * Returns at once unless the list is a member list. It sets bottomBarShown first, inflates the
     * stub, finds every bar view and starts the bar collapsed, with the batch button and count row
     * showing and bottomLayout gone.
     */
    private void initManageBar() {
        if (this.queryType != eGroupQueryType.groupMember) {
            return;
        }
        this.bottomBarShown = true;
        this.inflateStub(R.layout.bottom_class_user_manager_subview);
        this.bottomParent = (AutoLinearLayout) this.findView(R.id.al_bottom_parent);
        this.batchButton = (BatchButton) this.findView(R.id.class_user_manager_btn);
        this.closeButton = (ImageView) this.findView(R.id.class_user_manager_close_btn);
        this.removeButton = (Button) this.findView(R.id.class_user_manager_btn1);
        this.exportButton = (Button) this.findView(R.id.class_user_manager_btn2);
        this.selectAllCheck = (CheckBox) this.findView(R.id.cb_all);
        this.selectAllText = (TextView) this.findView(R.id.tv_select_all);
        // Teachers of this group cannot remove, and the delete entry on exportButton needs
        // canManageGroup.
        this.removeButton.setVisibility(this.groupInfo.amITeacher() ? View.GONE : View.VISIBLE);
        this.exportButton.setVisibility((this.canManageGroup() ? View.VISIBLE : View.GONE));
        this.setBackgroundSkin(this.exportButton, R.drawable.ls_bottom_button_bg);
        this.setBackgroundSkin(this.transferClassButton = (Button) this.findView(R.id.class_user_manager_btn4), R.drawable.ls_bottom_button_bg);
        this.setBackgroundSkin(this.enterDateButton = (Button) this.findView(R.id.class_user_manager_btn3), R.drawable.ls_bottom_button_bg);
        this.setBackgroundSkin(this.classTimeButton = (Button) this.findView(R.id.class_user_manager_btn5), R.drawable.ls_bottom_button_bg);
        this.setBackgroundSkin(this.pointsButton = (Button) this.findView(R.id.class_user_manager_btn6), R.drawable.ls_bottom_button_bg);
        this.applyButtonTextSize(this.exportButton, this.transferClassButton, this.enterDateButton, this.classTimeButton, this.pointsButton, this.removeButton);
        (this.bottomLayout = (LinearLayout) this.findView(R.id.class_user_manager_layout)).setBackgroundColor(ResourceUtil.getColor(R.color.white));
        this.setTextRes(this.exportButton, R.string.button_s_chu);
        this.setTextRes(this.removeButton, R.string.button_yi_chu);
        this.setTextRes(this.transferClassButton, R.string.button_h_ban);
        this.setTextRes(this.enterDateButton, R.string.description_jzrq);
        this.setTextRes(this.classTimeButton, R.string.button_bjkss);
        this.setTextRes(this.pointsButton, R.string.button_jljf);
        this.batchButton.setText(ResourceUtil.getString(R.string.button_plcz));
        this.batchButton.setVisibility(View.VISIBLE);
        this.bottomLayout.setVisibility(View.GONE);
        this.countLayout = (LinearLayout) this.findView(R.id.class_user_count_layout);
        this.inUseText = (TextView) this.findView(R.id.class_user_in_use);
        this.inTryText = (TextView) this.findView(R.id.class_user_in_try);
        this.inActiveText = (TextView) this.findView(R.id.class_user_in_active);
        this.countLayout.setVisibility(View.VISIBLE);
        this.batchButton.setOnClickListener(this.manageToggleListener());
        this.closeButton.setOnClickListener(this.manageToggleListener());
        ActivityTracker.register(this.activity, this.closeButton, this.batchButton, this.exportButton, this.transferClassButton, this.enterDateButton, this.removeButton);
        // Sales users never see the transfer or date actions. onManageToggle keeps hiding the date
        // button for them on every toggle.
        if (AppContext.roles.isSales()) {
            this.transferClassButton.setVisibility(View.GONE);
            this.enterDateButton.setVisibility(View.GONE);
        }
        this.selectAllCheck.setOnClickListener(view -> GroupUserListPage.this.onSelectAllClick(view));
        this.selectAllText.setOnClickListener(view -> GroupUserListPage.this.onSelectAllText(view));
    }

    /**
     * Wired to the type column of member lists. The chosen search type replaces searchType,
     * reloads the list and collapses the header.
     */
    private void onSearchTypeClick(final View v) {
        ClickTracker.onClick(v);
        ViewStateHelper.setExpanded(true, v);
        this.popupHelper.q(v, this.searchType, new ResultCallback<eSearchUserType>() {
            @Override
            public void onResult(final eSearchUserType value) {
                GroupUserListPage.this.searchType = value;
                GroupUserListPage.this.listHelper.reload();
                ViewStateHelper.setExpanded(false, v);
            }
        });
    }

    /**
     * After a successful relation check, points may be given when the user is the caller's own
     * student or when the caller is an admin or owner; otherwise a toast explains the limit. On a
     * failed check, only ResponseChecker acts.
     */
    private void onPointsChecked(final SUser user, final RelationResponse resp, final Exception ex) {
        if (ResponseChecker.check(this.getActivity(), resp, ex, ResourceUtil.getString(R.string.message_tst_send_integration))) {
            if (resp.isMyStudent || AppContext.roles.isAdmin() || AppContext.roles.isOwner()) {
                this.showPointsDialog(user);
            } else {
                ToastUtils.makeText(this.getActivity(), ResourceUtil.getString(R.string.message_tst_can_only_give_their_students_to_send_points), 0).show();
            }
        }
    }

    /**
     * Status handler for the remaining staff view. Its body matches onActiveFilterSelected and
     * onStatusTypeSelected; only the column that triggers it differs.
     */
    private void onStatusSelected(View v, String str) {
        this.activeFilter = eQueryActiveType.valueOf(str);
        this.listHelper.reload();
        ViewStateHelper.setExpanded(false, v);
    }

    private void onStatusTypeSelected(View v, String str) {
        this.activeFilter = eQueryActiveType.valueOf(str);
        this.listHelper.reload();
        ViewStateHelper.setExpanded(false, v);
    }

    /**
     * Runs when the staff class picker returns. Both arguments are ignored; the selection is
     * emptied and the list refreshed, so moved users drop out.
     */
    private void onClassSelected(int requestCode, final Intent data) {
        this.selectedUsers.clear();
        this.listHelper.refresh();
    }

    /**
     * Passes a user id only when exactly one user is selected, and null otherwise. The requester
     * and listener creators each receive their own ArrayList copy of the selected users. The
     * activity is started without a result, so the selection is not cleared here.
     */
    private void openClassPicker() {
        final Intent intent = new Intent(this.getActivity(), GroupListActivityNew.class);
        boolean isGoChange = false;
        String userId = null;
        if ((selectedUsers.size() == 1)) {
            Iterator<SUser> iterator = this.selectedUsers.values().iterator();
            if (iterator.hasNext()) {
                SUser next = iterator.next();
                userId = next.userId;
            }

        }
        final SelectClassConfig config = new SelectClassConfig
                (false, false, true, userId, isGoChange, false);

        config.setNoDataMessage(ResourceUtil.getString(R.string.description_classlistnotdata));
        config.setPageDataRequesterCreator(ExchangeGroupRequester.creator(groupInfo,
                new ArrayList<SUser>(this.selectedUsers.values())));
        config.setSelectGroupListenerCreator(ExchangeForGroup.creator(groupInfo.id,
                new ArrayList<SUser>(this.selectedUsers.values())));
        config.setmCanCreateClass(false);
        intent.putExtra("kSelectClassConfig", config);
        this.getActivity().startActivity(intent);
    }

    /**
     * Confirming goes to onDeleteFromGroup, which calls startDelete with removeFromInst set to
     * false.
     */
    private void showRemoveDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this.getActivity());
        confirmDialog.setTitleText(ResourceUtil.getString(R.string.title_t_shi));
        confirmDialog.setMessage(ResourceUtil.getString(R.string.description_user_will_be_removed_from_class));
        confirmDialog.setSubMessage(ResourceUtil.getString(R.string.description_after_remove_can_use_app));
        confirmDialog.setMessageGravity(16);
        confirmDialog.setSubMessageColor(R.color.ls_new_color_sub_main);
        confirmDialog.setSubMessageTextSize(ActivityTracker.getDimensionPixelSize(this.getActivity(), R.dimen.text_content_small_font));
        confirmDialog.setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), null);
        confirmDialog.setPositiveButton(ResourceUtil.getString(R.string.button_sure_remove), view -> GroupUserListPage.this.onDeleteFromGroup(view));
        confirmDialog.show();
    }

    /**
     * Lists at most three names and adds an ellipsis line when there are more, while the title
     * uses the full count. For 5 names, names 1 to 3 are appended, the fourth pass finds shown
     * equal to 3 and breaks, and the ellipsis follows because 5 is greater than 3.
     */
    private void showSurplusCourseDialog(final List<String> nameList) {
        final StringBuilder message = new StringBuilder();
        int shown = 0;
        for (final String name : nameList) {
            if (shown++ == 3) {
                break;
            }
            message.append(name);
            message.append("：");
            message.append(ResourceUtil.getString(R.string.message_dig_surplus_course_number_not_0));
            message.append("\n");
        }
        if (nameList.size() > 3) {
            message.append("......\n");
        }
        message.append(ResourceUtil.getString(R.string.message_dig_can_transfer_surplus_course_by_switch_class_or_handle_remove));
        final ConfirmDialog dialog = new ConfirmDialog(this.getActivity());
        dialog.setTitleText(String.format(ResourceUtil.getString(R.string.title_gxyycsb_enq_s), nameList.size()));
        dialog.setMessage(message.toString());
        dialog.setMessageGravity(3);
        dialog.setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), null);
        dialog.show();
        this.managerHelper.l();
    }

    /**
     * Chinese uses the bottom-button dimension and every other language uses the smaller one. Unit
     * 0 is TypedValue.COMPLEX_UNIT_PX, so the pixel size is applied as is.
     */
    private void applyButtonTextSize(final Button... buttons) {
        for (Button button : buttons) {
            if (AppContext.settings.language == eLan.ch) {
                button.setTextSize(0, (float) ActivityTracker.getDimensionPixelSize(this.getActivity(), R.dimen.text_button_bottom_font));
            } else {
                button.setTextSize(0, (float) ActivityTracker.getDimensionPixelSize(this.getActivity(), R.dimen.font_text_t5));
            }
        }
    }

    /**
     * Clears the selection, releases the adapter, nulls the helpers and cancels any subscription.
     * onGroupInfoLoaded checks listHelper and managerHelper for null, so a reply that arrives
     * after release skips those steps.
     */
    @Override
    public void onReleaseViews() {
        super.onReleaseViews();
        if (this.selectedUsers != null) {
            this.selectedUsers.clear();
        }
        if (this.listHelper != null) {
            this.listHelper.release();
            this.listHelper = null;
        }
        if (this.managerHelper != null) {
            this.managerHelper.s();
            this.managerHelper = null;
        }
        if (this.subscription != null) {
            this.subscription.cancel();
            this.subscription = null;
        }
    }

    @Override
    public Class<?> getCellClass() {
        return GroupUserViewHolder.class;
    }

    @Override
    public View createView(final ViewGroup parent) {
        return new GroupUserViewHolder().q(this.getContext(), parent,
                queryType.equals(eGroupQueryType.groupMember));
    }

    @Override
    public void setCellVisible(final View cellView, final boolean visible) {
    }

    /**
     * Redraws one row from the current state. The checkbox state and the click listeners are set
     * on every bind, so each row always reflects selectedUsers and acts on its own user.
     */
    @Override
    public void bindItem(final int position, final View cellView, final SUser user) {
        if (cellView.getTag() instanceof GroupUserViewHolder) {
            final GroupUserViewHolder holder = (GroupUserViewHolder) cellView.getTag();

            holder.g(position, user, false);
            holder.t(activeFilter.toString(), user);
            // Only members on a member list get the level icon. The second argument is false when
            // the row is the current user.
            if (this.queryType.equals(eGroupQueryType.groupMember) && user.isMember()) {
                holder.u(user);
                holder.q.setLevelIv(user.level, !AppContext.roles.currentUser.userId
                        .equalsIgnoreCase(user.userId));
            } else {
                holder.q.setLevelIv("", false);
            }
            if (holder.j != null) {
                holder.j.setVisibility((this.queryType.equals(eGroupQueryType.groupMember)) ?
                        View.VISIBLE : View.GONE);
            }
            // On staff lists, the label marks the row whose id matches groupInfo.manager. On
            // member lists, the same label marks audition users instead.
            if (this.queryType == eGroupQueryType.adminAndTeacher) {
                holder.o.setVisibility((groupInfo.manager != null
                        && groupInfo.manager.getID().equals(user.getID())) ?
                        View.VISIBLE : View.GONE);
                holder.o.setText(ResourceUtil.getString(R.string.description_class_main_teacher));
            } else {
                holder.o.setText(ResourceUtil.getString(R.string.button_s_tin));
                holder.o.setVisibility(user.isAudition() ? View.VISIBLE : View.GONE);
            }
            holder.i.setText(NicknameUtils.getDisplayName(user));
            // INVISIBLE keeps the view's space, so sample rows in manage mode stay aligned with
            // selectable rows.
            if (holder.r != null) {
                if (this.manageMode) {
                    if (user.isSampleStudentOrTeacher()) {
                        holder.r.setVisibility(View.INVISIBLE);
                    } else {
                        holder.r.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.r.setVisibility(View.GONE);
                }
            }
            holder.g.setEnabled(true);
            holder.g.setChecked(selectedUsers.containsKey(user.getID()));
            holder.g.setOnClickListener((View v) -> GroupUserListPage.this.onSelectToggle(user, v));
            // The parent of the more button is hidden in manage mode. Outside manage mode it is
            // hidden on staff lists when the current user is a teacher of this group.
            if (holder.p.getParent() != null && holder.p.getParent() instanceof RelativeLayout) {
                final RelativeLayout nicknameTextLayout = (RelativeLayout) holder.p.getParent();
                if (this.manageMode) {
                    nicknameTextLayout.setVisibility(View.GONE);
                } else {
                    if (this.queryType == eGroupQueryType.groupMember) {
                        nicknameTextLayout.setVisibility(View.VISIBLE);
                    } else {
                        nicknameTextLayout.setVisibility(groupInfo.amITeacher() ? View.GONE : View.VISIBLE);
                    }
                }
            }
            holder.p.setOnClickListener(
                    (View imageView) -> GroupUserListPage.this.onMoreClick(user, position, holder, imageView));
            // Member rows hide the role text and show the checkbox only in manage mode, and sample
            // rows only reserve its space. Staff rows always show the role text and never show the
            // checkbox.
            if (this.queryType == eGroupQueryType.groupMember) {
                holder.s.setVisibility(View.GONE);
                if (this.manageMode) {
                    if (user.isSampleStudentOrTeacher()) {
                        holder.g.setVisibility(View.INVISIBLE);
                    } else {
                        holder.g.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.g.setVisibility(View.GONE);
                }
            } else {
                holder.s.setVisibility(View.VISIBLE);
                holder.g.setVisibility(View.GONE);
            }
            holder.s.setText(this.roleLabel(user));
        }
    }

    /**
     * Adds one item per label, with each lambda capturing its own index. The width is 310 in
     * English and 230 otherwise. The sheet opens with the current role filter preselected, and
     * dismissing it collapses the header.
     */
    private void showRoleSheet(final View v) {
        final SheetMenuHelper.SheetMenuBuilder menu = new SheetMenuHelper.SheetMenuBuilder();
        for (int i = 0; i < this.roleNames.length; ++i) {
            final int idx = i;
            menu.addItem(this.roleNames[i],
                    (View view) -> GroupUserListPage.this.onRoleSelected(idx, v, view));
        }
        menu.setStyle(LSSheetMenu.Style.itemStyle);
        menu.setWidth((AppContext.settings.language == eLan.en) ? 310 : 230);
        menu.attach(this.getActivity(), v);
        menu.setOnDismissListener(() -> onSheetDismiss(v));
        menu.showWithSelection(roleIndex(roleFilter));
    }

    private static void onSheetDismiss(View v) {
        ViewStateHelper.setExpanded(false, v);
    }

    /**
     * Returns 0 when there is no filter or when no label matches, so the first label is then
     * preselected.
     */
    private int roleIndex(final eGroupRole filter) {
        if (filter == null) {
            return 0;
        }
        for (int i = 0; i < this.roleNames.length; ++i) {
            final String role = CommonUtils.getRoleName(filter);
            if (this.roleNames[i].equals(role)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * On the first page the selection is moved into cachedUsers. Entries leave that cache only
     * when restoreSelection finds them again: if A and B are selected and the reload returns only
     * A, A is reselected and B waits in the cache until it reappears.
     */
    @Override
    public void loadPage(final int page, final int limit, final LoadCallback<SUser> callback) {
        if (page == 0) {
            this.cachedUsers.putAll(this.selectedUsers);
            this.selectedUsers.clear();
        }
        if (eGroupQueryType.groupMember.equals(this.queryType)) {
            ServiceHub.socialService.getGroupUsersPeriod(groupInfo.id, this.queryType,
                    this.activeFilter, this.searchType, false, roleFilter, searchKeyword, 0, 0,
                    (resp, ex) -> this.onUsersPeriodLoaded(callback, resp, ex));
        } else {
            ServiceHub.socialService.getGroupUsers(groupInfo.id, this.queryType,
                    this.activeFilter, this.searchType, null, false, roleFilter, searchKeyword, 0, 0,
                    (resp, ex) -> this.onUsersLoaded(callback, resp, ex));
        }
    }

    /**
     * Replaces the selection with this one user before the points check.
     */
    private void onPointsMenu(SUser $u, View v) {
        ClickTracker.onClick(v);
        selectedUsers.clear();
        selectedUsers.put($u.getID(), $u);
        this.onUserPoints($u);
    }

    /**
     * Replaces the selection with this user. On member lists it runs the course check with
     * fromHome set to false; on staff lists it shows the simpler delete confirmation.
     */
    private void onExitMenu(final SUser $u, final View v) {
        ClickTracker.onClick(v);
        this.selectedUsers.clear();
        this.selectedUsers.put($u.getID(), $u);
        if (this.queryType == eGroupQueryType.groupMember) {
            checkAndDelete($u, false);
        } else {
            showDeleteCourseDialog();
        }
    }

    /**
     * Confirming calls startDelete with removeFromInst set to true.
     */
    private void showDeleteCourseDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this.getActivity());
        confirmDialog.setTitleText(ResourceUtil.getString(R.string.title_t_shi));
        confirmDialog.setShowClose(true);
        confirmDialog.setDialogWidth(580);
        confirmDialog.setMessage(ResourceUtil.getString(R.string.description_course_delete_yhjcappzcdsc));
        confirmDialog.setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), null);
        confirmDialog.setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), view -> GroupUserListPage.this.onConfirmDelete(view));
        confirmDialog.show();
    }

    /**
     * When the points change, it posts pointsChanged so that other screens can update.
     */
    private void showPointsDialog(SUser user) {
        final ChangePointsDialog dialog = new ChangePointsDialog(this.getActivity(), user.userId);
        dialog.setOwnerActivity(this.activity);
        dialog.setOnPointsChangedListener(points -> onPointsDone(points));
        dialog.show();
    }

    // checks remaining course hours and course cards in parallel before asking to delete
    private void checkAndDelete(final SUser $u, final boolean safeCheck) {
        // The progress dialog shown here is dismissed by onCancelDelete or when the delete
        // finishes. Both queries run on the io pool, zip waits for one boolean from each and pairs
        // them in an Object array, and the result is handled on the main thread.
        this.showProgressDialog();
        Observable.zip(Observable.<Boolean>create(emitter -> queryCourseStatus($u, emitter)).subscribeOn(ThreadPools.io()),
                Observable.<Boolean>create(emitter -> queryCourseCardStatus($u, emitter)).subscribeOn(ThreadPools.io()),
                (s1, s2) -> new Object[]{s1, s2})
                .observeOn(MainThreadScheduler.main())
                .subscribe(os -> onDeleteCheckResult(safeCheck, os));
    }

    /**
     * Asks for the student's course periods; the reply is reduced to one boolean in
     * queryCourseResult.
     */
    private static void queryCourseStatus(final SUser $u, final ObservableEmitter<Boolean> emitter) throws Exception {
        ServiceHub.socialService.getStudentPeriod($u.userId, eGoodsSourceType.course,
                (response, t) -> queryCourseResult(emitter, response, t));
    }

    /**
     * Emits true when the period info list is non-empty, or failing that when any valid course has
     * a non-empty residue list. Null parts emit false. It emits exactly once and completes so that
     * zip can fire.
     */
    private static void queryCourseResult(final ObservableEmitter<Boolean> emitter, final StuPeriodResponse resp, final Exception ex) {
        boolean hasCourse = false;
        if (resp != null && resp.studentPeriod != null) {
            if (resp.studentPeriod.userPeriodInfoList != null && !resp.studentPeriod.userPeriodInfoList.isEmpty()) {
                hasCourse = true;
            }
            if (!hasCourse) {
                if (resp.studentPeriod.vaildCourseList != null
                        && !resp.studentPeriod.vaildCourseList.isEmpty()) {
                    for (final SCourseArgu course : resp.studentPeriod.vaildCourseList) {
                        if (course.residueNumberList != null && !course.residueNumberList.isEmpty()) {
                            hasCourse = true;
                            break;
                        }
                    }
                }
            }
        }
        emitter.onNext(hasCourse);
        emitter.onComplete();
    }

    /**
     * Same request as queryCourseStatus but for course cards, reduced by queryCourseCardResult.
     */
    private static void queryCourseCardStatus(SUser user, ObservableEmitter<Boolean> emitter) throws Exception {
        ServiceHub.socialService.getStudentPeriod(user.userId, eGoodsSourceType.courseCard, (resp, t) -> queryCourseCardResult(emitter, resp, t));
    }

    /**
     * Shows the course warning when either query found remaining course time or a course card. The
     * fromHome value is passed along to the dialog's dismiss handling.
     */
    private void onDeleteCheckResult(final boolean fromHome, final Object[] rs) throws Exception {
        Boolean a0 = (Boolean) rs[0];
        Boolean c0 = (Boolean) rs[1];
        if (a0 || c0) {
            this.showDeleteConfirm(true, fromHome);
        } else {
            this.showDeleteConfirm(false, fromHome);
        }
    }

    /**
     * With courseWarning, the sub-message gets the quoted auto-zero text appended, and
     * TextStyles.highlight colours that text. Cancel dismisses the progress dialog, confirm
     * deletes with removeFromInst set to true, and a dismiss with fromHome false clears the
     * selection.
     */
    private void showDeleteConfirm(final boolean courseWarning, final boolean fromHome) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this.getActivity());
        confirmDialog.setTitleText(ResourceUtil.getString(R.string.title_t_shi));
        if (courseWarning) {
            confirmDialog.setMessage(ResourceUtil.getString(R.string.description_delete_student_remind_message1));
            String msg2 = ResourceUtil.getString(R.string.description_delete_student_remind_class_period_message2);
            msg2 = msg2 + "“" + ResourceUtil.getString(R.string.description_auto_zero) + "”";
            final String replaceStr = "“" + ResourceUtil.getString(R.string.description_auto_zero) + "”";
            confirmDialog.setSubMessage(TextStyles.highlight(msg2, replaceStr, ResourceUtil.getColor(R.color.ls_warning_number_color)));
            confirmDialog.setMessageGravity(Gravity.START);
        } else {
            confirmDialog.setMessage(ResourceUtil.getString(R.string.description_delete_student_remind_message1));
            confirmDialog.setSubMessage(ResourceUtil.getString(R.string.description_delete_student_remind_message2));
            confirmDialog.setMessageGravity(17);
        }
        confirmDialog.setSubMessageColor(R.color.ls_new_color_sub_main);
        confirmDialog.setSubMessageTextSize(ActivityTracker.getDimensionPixelSize(this.getActivity(), R.dimen.text_content_small_font));
        confirmDialog.setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), view -> GroupUserListPage.this.onCancelDelete(view));
        confirmDialog.setPositiveButton(ResourceUtil.getString(R.string.button_confirm_delete), view -> GroupUserListPage.this.onConfirmDeleteClick(view));
        confirmDialog.setOnDismissListener(di -> GroupUserListPage.this.onDismissDelete(fromHome, di));
        confirmDialog.show();

    }

    /**
     * Needs a selection. One user gets the course check with fromHome set to true; several users
     * go straight to the warning dialog with no check for each user.
     */
    private void onPointsBatchClick(final View v) {
        ClickTracker.onClick(v);
        if (this.selectedUsers.isEmpty()) {
            ToastUtils.show(this.getActivity(), ResourceUtil.getString(R.string.message_tst_select_user_first));
            return;
        }
        final List<SUser> users = new ArrayList<SUser>(this.selectedUsers.values());
        if (this.selectedUsers.size() == 1) {
            this.checkAndDelete(users.get(0), true);
        } else {
            this.showDeleteConfirm(true, true);
        }
    }

    /**
     * Needs a selection, then asks for confirmation before the removal with removeFromInst set to
     * false.
     */
    private void onRemoveBatchClick(final View v) {
        ClickTracker.onClick(v);
        if (this.selectedUsers.isEmpty()) {
            ToastUtils.show(this.getActivity(), ResourceUtil.getString(R.string.message_tst_select_user_first));
            return;
        }
        this.showRemoveDialog();
    }

    /**
     * Replaces the selection with this user and runs the same class-change path as the bar button.
     */
    private void onTransferMenu(SUser $u, View v) {
        ClickTracker.onClick(v);
        selectedUsers.clear();
        selectedUsers.put($u.getID(), $u);
        onBatchAction();
    }

    private void onBatchMenuClick(View v) {
        ClickTracker.onClick(v);
        this.onBatchAction();
    }

    /**
     * A null or empty selection only shows a toast. Member lists open the class picker;
     * adminAndTeacher lists open SelectMyClassActivity for a result, handled by onClassSelected.
     * Other query types do nothing.
     */
    private void onBatchAction() {
        if (this.selectedUsers == null || this.selectedUsers.isEmpty()) {
            this.showToast(R.string.message_tst_select_user_first);
            return;
        }
        if (eGroupQueryType.groupMember.equals(this.queryType)) {
            openClassPicker();
        } else if (eGroupQueryType.adminAndTeacher.equals(this.queryType)) {
            final Intent intent = new Intent(this.getActivity(), SelectMyClassActivity.class);
            final SelectClassConfig config = new SelectClassConfig();
            config.setSelectGroupListenerCreator(SelectGroupChange.creator(groupInfo, new ArrayList<SUser>(this.selectedUsers.values())));
            intent.putExtra("kSelectClassConfig", config);
            this.startActivityForResult(intent, (requestCode, data) -> onClassSelected(requestCode, data));
        }
    }

    /**
     * Both the batch button and the close button use this listener, so each of them flips manage
     * mode.
     */
    private View.OnClickListener manageToggleListener() {
        return this::onManageToggle;
    }

    private View.OnClickListener batchListener() {
        return view -> this.onBatchMenuClick(view);
    }

    private View.OnClickListener enterDateListener() {
        return this::onEnterDateClick;
    }

    private View.OnClickListener exportListener() {
        return this::onExportClick;
    }

    /**
     * CompoundButton toggles its checked state before its click listener runs, so isChecked
     * already shows the new state. Checking adds every loaded non-sample row, and unchecking
     * clears the whole selection; cachedUsers is left untouched either way.
     */
    private void onSelectAllClick(View v) {
        ClickTracker.onClick(v);
        if (this.selectAllCheck.isChecked()) {
            if (this.listHelper.getData() != null) {
                for (final SUser s : this.listHelper.getData()) {
                    if (s.isSampleStudentOrTeacher()) {
                        continue;
                    }
                    this.selectedUsers.put(s.getID(), s);
                }
            }
        } else {
            this.selectedUsers.clear();
        }
        this.listHelper.notifyDataChanged();
    }

    /**
     * The label goes through performClick, so it toggles the box and runs onSelectAllClick just as
     * a tap on the box would.
     */
    private void onSelectAllText(View v) {
        ClickTracker.onClick(v);
        this.selectAllCheck.performClick();
    }

    /**
     * Hands a copy of the selected users to the manager helper and ignores its result.
     */
    private void onEnterDateClick(View v) {
        ClickTracker.onClick(v);
        managerHelper.w(new ArrayList<>(selectedUsers.values()), result -> ignoreResult(result));
    }

    private void onExportClick(View v) {
        ClickTracker.onClick(v);
        managerHelper.v(new ArrayList<>(selectedUsers.values()));
    }

    private void onConfirmDelete(View v) {
        this.startDelete(AppContext.state.deleteAction, true);
    }

    private void onCancelDelete(View v) {
        this.dismissProgressDialog();
    }

    /**
     * Shows progress, then hands the manager helper a copy of the selection together with the
     * description, the removeFromInst flag and the query type. The outcome arrives in
     * onDeleteDone.
     */
    private void startDelete(final String deleteUserDescription, final boolean removeFromInst) {
        this.showProgressDialog();
        this.managerHelper.k(new ArrayList<SUser>(this.selectedUsers.values()),
                (success, from) -> onDeleteDone(removeFromInst, success, from),
                deleteUserDescription, removeFromInst, queryType);
    }

    /**
     * Dismisses progress first. On success, any deleted user flagged as charger clears the group's
     * manager fields and posts groupChanged. The selection is cleared for either delete source,
     * and the group is reloaded.
     */
    private void onDeleteDone(final boolean removeFromInst, final boolean success, final GroupManagerHelper.eDeleteFrom eDeleteFrom) {
        this.dismissProgressDialog();
        if (success) {
            for (final SUser user : this.selectedUsers.values()) {
                if (user.charger) {
                    this.groupInfo.manager = null;
                    this.groupInfo.managerId = null;
                    AppContext.state.eventBus.post(GroupEventCode.groupChanged, this.groupInfo);
                }
            }
            if (GroupManagerHelper.eDeleteFrom.eDeleteFromInst == eDeleteFrom) {
                this.selectedUsers.clear();
                this.showToast(R.string.message_tst_delete_user_success);
            } else if (GroupManagerHelper.eDeleteFrom.eDeleteFromClass == eDeleteFrom) {
                this.selectedUsers.clear();
            }
            AppContext.state.eventBus.post(182, null);
            this.refreshGroupInfo(groupInfo -> notifyInstGroupChanged(groupInfo));
        } else {
            // On failure the selection is still intact, so its size tells batch from single. A
            // batch shows the failure list or the surplus-course dialog depending on the source,
            // and a single user gets the first failure message.
            if (this.selectedUsers.size() > 1) {
                if (GroupManagerHelper.eDeleteFrom.eDeleteFromInst == eDeleteFrom) {
                    showFailList(managerHelper.n());
                } else if (GroupManagerHelper.eDeleteFrom.eDeleteFromClass == eDeleteFrom) {
                    showSurplusCourseDialog(managerHelper.o());
                }
            } else {
                showDeleteFailDialog(managerHelper.n(), removeFromInst);
            }
        }
        // Runs whenever the helper reports a source, whether or not the delete succeeded, so the
        // group and the list are reloaded in either case.
        if (eDeleteFrom != null) {
            AppContext.state.eventBus.post(182, null);
            this.refreshGroupInfo(groupInfo -> notifyClassGroupChanged(groupInfo));
        }
    }

    private void onConfirmDeleteClick(final View v) {
        this.startDelete(AppContext.state.deleteAction, true);
    }

    /**
     * Receives fromHome from showDeleteConfirm. The selection is cleared on dismiss only when
     * fromHome is false.
     */
    private void onDismissDelete(final boolean removeFromInst, final DialogInterface di) {
        if (!removeFromInst) {
            this.selectedUsers.clear();
        }
    }

    private void showFailList(DeleteStudentMessage dte) {
        if (dte != null) {
            new ActionUserFailListDialog(this.getActivity(), dte).show();
        }
    }

    /**
     * Uses the first failure message when one exists. Otherwise removeFromInst chooses between a
     * fixed literal and a resource string.
     */
    private void showDeleteFailDialog(final DeleteStudentMessage dte, final boolean removeFromInst) {
        final ConfirmDialog dialog = new ConfirmDialog(this.getActivity());
        dialog.setTitleText(ResourceUtil.getString(R.string.title_t_shi));
        String msg;
        if (dte != null && dte.studentMessageList != null && !dte.studentMessageList.isEmpty()) {
            msg = dte.studentMessageList.get(0).failMessage;
        } else {
            msg = removeFromInst ? "移出失败" : ResourceUtil.getString(R.string.message_tst_delete_fail);
        }
        dialog.setMessage(msg);
        dialog.setPositiveButton(R.string.button_q_ding, null);
        dialog.show();
    }

    private void onDeleteFromGroup(View v) {
        this.startDelete(AppContext.state.deleteAction, false);
    }

    /**
     * Prefills the dialog with the nickname note when one is set and with the nickname otherwise.
     * The limit hint depends on whether the user is a teacher, input is capped at 50 characters
     * and position is not used.
     */
    private void showNicknameDialog(final SUser user, final int position) {
        final String title = ResourceUtil.getString(R.string.title_t_shi);
        final String content = TextUtils.isEmpty(user.nicknameNote) ? user.nickname : (user.nicknameNote);
        final String warnMsg = ResourceUtil.getString(user.isTeacher() ? R.string.description_set_nickname_num_limit : R.string.description_set_remark_nickname_num_limit);
        final NicknameInputDialog dialog = new NicknameInputDialog(getActivity(), title, content, warnMsg,
                inputValue -> updateNickname(user, inputValue));
        dialog.setMaxLength(50).show();
    }

    /**
     * Trims the input and sends a request only when the result differs from the current display
     * name. If the display name is Ann and the input is " Ann ", the trimmed text matches and no
     * request is sent.
     */
    private void updateNickname(final SUser user, final String inputValue) {
        final String trimValue = inputValue.trim();
        if (!NicknameUtils.getDisplayName(user).equals(trimValue)) {
            this.doUpdateNickname(user, trimValue);
        }
    }

    /**
     * Only the new remark argument is filled; the other three are passed as null.
     */
    private void doUpdateNickname(final SUser user, final String newName) {
        ServiceHub.relationService.updateUserRemark(user.userId, null, newName, null,
                (resp, e) -> GroupUserListPage.this.onRemarkUpdated(user, resp, e));
    }

    private void onNicknameMenu(final SUser user, final int position, final View v) {
        ClickTracker.onClick(v);
        selectedUsers.clear();
        selectedUsers.put(user.getID(), user);
        this.showNicknameDialog(user, position);
    }

    private void onRemoveMenu(SUser $u, View v) {
        ClickTracker.onClick(v);
        selectedUsers.clear();
        selectedUsers.put($u.getID(), $u);
        this.showRemoveDialog();
    }

    /**
     * Users who are not validated only get a toast. Otherwise the relation lookup decides in
     * onPointsChecked whether points may be given.
     */
    private void onUserPoints(SUser user) {
        if (!user.isvalidate) {
            ToastUtils.makeText(this.getActivity(), ResourceUtil.getString(R.string.message_tst_student_not_activate), 0).show();
            return;
        }
        ServiceHub.userService.getUserRelation(user.userId, (resp, ex) -> GroupUserListPage.this.onPointsChecked(user, resp, ex));
    }

    /**
     * Returns when there is no activity, because refreshGroupInfo would call it at once. Otherwise
     * it posts event 182 and reloads the group, then posts groupChanged.
     */
    private void onRefreshEvent(int eventId, Object o) {
        if (this.getActivity() == null) {
            return;
        }
        AppContext.state.eventBus.post(182, null);

        refreshGroupInfo(groupInfo -> notifyGroupChanged(groupInfo));
    }

    /**
     * The three notifiers have the same body and post groupChanged only when a group was returned.
     */
    private static void notifyGroupChanged(final SGroupInfo groupInfo) {
        if (groupInfo != null) {
            AppContext.state.eventBus.post(GroupEventCode.groupChanged, groupInfo);
        }
    }

    private static void notifyInstGroupChanged(final SGroupInfo groupInfo) {
        if (groupInfo != null) {
            AppContext.state.eventBus.post(GroupEventCode.groupChanged, groupInfo);
        }
    }

    private static void notifyClassGroupChanged(final SGroupInfo groupInfo) {
        if (groupInfo != null) {
            AppContext.state.eventBus.post(GroupEventCode.groupChanged, groupInfo);
        }
    }

    /**
     * Shows the loading state before the request. onGroupInfoLoaded hides it on both paths as long
     * as the activity still exists.
     */
    private void refreshGroupInfo(final ResultCallback<SGroupInfo> callback) {
        this.getActivity().showLoading();
        ServiceHub.socialService.fetchGroups(groupInfo.id,
                (resp, e) -> GroupUserListPage.this.onGroupInfoLoaded(callback, resp, e));
    }

    private static void ignoreGroupInfo(SGroupInfo info) {
    }

    private static void ignoreResult(boolean unused) {
    }

    private static void onPointsDone(final int points) {
        AppContext.state.eventBus.post(GroupEventCode.pointsChanged, null);
    }

    /**
     * Takes the first returned group as the new groupInfo, passes it to the manager helper,
     * refreshes the list and only then calls the callback. An empty group list hides loading and
     * changes nothing else.
     */
    private void onGroupInfoLoaded(ResultCallback<SGroupInfo> callback, final GroupsResponse resp, final Exception ex) {
        if (ResponseChecker.check(this.getActivity(), resp, ex, ResourceUtil.getString(R.string.description_b_ji_ban))) {
            if (this.getActivity() == null) {
                return;
            }
            this.getActivity().hideLoading();
            if (resp.groups != null && !resp.groups.isEmpty()) {
                this.groupInfo = resp.groups.get(0);
                if (this.managerHelper != null) {
                    this.managerHelper.z(this.groupInfo);
                }
                if (this.listHelper != null) {
                    this.listHelper.refresh();
                }
                if (callback != null) {
                    callback.onResult(this.groupInfo);
                }
            }
        } else if (this.getActivity() != null) {
            this.getActivity().hideLoading();
        }
    }

    /**
     * A true result reloads the group, and with it the list, with no callback.
     */
    private void onAddResult(boolean reload) {
        if (reload) {
            this.refreshGroupInfo(null);
        }
    }

    // puts back selections stashed in loadPage for users that are still in the list
    public void restoreSelection(final ArrayList<SUser> users) {
        // A cached entry is removed when it is found, so each stashed user is restored at most
        // once. A user who is already selected keeps the existing entry.
        for (final SUser user : users) {
            if (this.cachedUsers.containsKey(user.userId)) {
                final SUser cacheUser = this.cachedUsers.remove(user.userId);
                if (!this.selectedUsers.containsKey(user.userId)) {
                    this.selectedUsers.put(user.userId, cacheUser);
                }
            }
        }
    }

    /**
     * Member-list loads go through onPeriodUsersLoaded, which also updates memberCount, the bar
     * and the counts.
     */
    private void onUsersPeriodLoaded(LoadCallback<SUser> callback, UsersPeriodResponse resp, Exception e) {
        onPeriodUsersLoaded(callback, resp, e);
    }

    /**
     * Staff-list loads cache the users and restore selections but do not touch memberCount or the
     * bottom bar. A success with null users passes a null list and no error.
     */
    private void onUsersLoaded(LoadCallback<SUser> callback, UserListResponse resp, Exception e) {
        if (ResponseChecker.check(this.getActivity(), resp, e, ResourceUtil.getString(R.string.description_hqcy))) {
            if (resp.users != null) {
                AppContext.state.userCache.addUsers(resp.users);
                restoreSelection(resp.users);
            }
            callback.onLoaded(resp.users, null);
        } else {
            callback.onLoaded(null, new SpeedDialog(resp, e));
        }
    }

    public void onAddStudentClick(View v) {
        if (groupInfo == null) {
            return;
        }

        // Empty counts parse as 0, and any non-numeric text makes parseInt throw
        // NumberFormatException. On member lists with count 30 and max 30, the add is refused;
        // when both are empty, 0 >= 0 refuses it too.
        int count = !TextUtils.isEmpty(groupInfo.studentCount) ? Integer.parseInt(groupInfo.studentCount) : 0;
        int max = !TextUtils.isEmpty(groupInfo.studentMaxCount) ? Integer.parseInt(groupInfo.studentMaxCount) : 0;
        if (queryType == eGroupQueryType.groupMember) {
            if (count >= max) {
                ToastUtils.show(activity, ResourceUtil.getString(R.string.description_classuserfull));
                return;
            }
        }

        managerHelper.x(activity, v, groupInfo.id, result -> onAddResult(result));
    }

    /**
     * Turns the chosen label back into a role, reloads the list filtered by it and collapses the
     * header.
     */
    private void onRoleSelected(int idx, View v, View anchor) {
        ClickTracker.onClick(anchor);
        this.roleFilter = CommonUtils.getRoleByName(this.roleNames[idx]);
        this.listHelper.reload();
        ViewStateHelper.setExpanded(false, v);
    }

    /**
     * True for institution managers, for the group's creator and for admins of this group. It
     * controls whether exportButton appears.
     */
    private boolean canManageGroup() {
        return PermissionHelper.canManageInst() || AppContext.roles.isCurrentUser(groupInfo.creatorId)
                || groupInfo.amIAdmin();
    }

    /**
     * Teachers looking at a non-teacher get the nickname-note and points items, and the transfer
     * item depends on ManagePermissions. Users who are neither teacher nor sales get removal. The
     * delete item needs a non-sample target, an institution manager or the group creator, a target
     * other than the caller, and either a member list or a caller who is not a teacher.
     */
    private void showItemMenu(final SUser item, final int position, final GroupUserViewHolder holder) {
        final SheetMenuHelper.SheetMenuBuilder menu = new SheetMenuHelper.SheetMenuBuilder();
        if (AppContext.roles.isTeacher() && !item.isTeacher()) {
            menu.addItem(ResourceUtil.getString(R.string.description_xgbznc),
                    (View v) -> GroupUserListPage.this.onNicknameMenu(item, position, v));
            menu.addItem(ResourceUtil.getString(R.string.button_jljf),
                    (View view) -> GroupUserListPage.this.onPointsMenu(item, view));
        }
        if (ManagePermissions.l(item)) {
            menu.addItem(ResourceUtil.getString(R.string.button_h_ban),
                    (View v) -> GroupUserListPage.this.onTransferMenu(item, v));
        }

        if (!AppContext.roles.isTeacher() && !AppContext.roles.isSales()) {
            menu.addItem(ResourceUtil.getString(R.string.button_yi_chu),
                    (View v) -> this.onRemoveMenu(item, v));
        }
        if (!item.isSampleStudentOrTeacher()) {
            if (PermissionHelper.canManageInst() || AppContext.roles.isCurrentUser(groupInfo.creatorId)) {
                boolean canRemoveStudent = this.queryType == eGroupQueryType.groupMember || !AppContext.roles.isTeacher();
                if (!AppContext.roles.isSelf(item) && canRemoveStudent) {
                    menu.addItem(ResourceUtil.getString(R.string.button_s_chu),
                            (View v) -> GroupUserListPage.this.onExitMenu(item, v));
                }
            }
        }

        menu.setStyle(LSSheetMenu.Style.itemStyle);
        menu.setWidth(220);
        menu.attach(this.getActivity(), holder.p);
        menu.show();
    }
}
