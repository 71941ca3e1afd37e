/*
 * Shows a paged table of courses for a group, where each row can be bound to or unbound from the
 * group and an admin can open its charge mode settings. The fragment is both the adapter's cell
 * provider and its page loader. loadPage queries the course service with the current lecture type,
 * keyword and bind filter. The courses list holds the courses bound to the group; it decides each
 * row's bound state and is changed by bind and unbind. In local mode, binding edits only that
 * list, and the "bound" filter is built from it in memory rather than fetched from the server.
 */
package com.quanevan.tyty.inst.ui.group;

import app.common.ToastUtils;
import toolkit.AppIcons;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import paging.PagingGridAdapter;
import paging.PageLoader;

import app.tabs.BaseGroupPage;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.apppages.model.eMainItemActionType;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.course.CourseArgResponse;
import com.quanevan.service.social.model.course.CourseListResponse;
import com.quanevan.service.social.model.course.SCourseArgu;
import com.quanevan.service.social.model.course.eBindStatus;
import com.quanevan.service.social.model.course.eLectureType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.LSSheetMenu;
import com.quanevan.tyty.common.customView.SheetMenuHelper;
import com.quanevan.tyty.common.customView.SongLibraryManager;
import com.quanevan.tyty.common.model.SpeedDialog;
import com.quanevan.tyty.common.model.ListCallback;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.common.tools.ActionLabels;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.Utils.MenuArrows;
import com.quanevan.tyty.inst.ui.common.iRightBaseViewListener.eContentStyle;
import com.quanevan.tyty.inst.ui.course.courselist.ChargeModeSettingActivity;

import java.util.ArrayList;
import java.util.List;

import tracking.ClickTracker;

import dialog.ConfirmDialog;

import wrappers.ListWrapper;

import resources.ResourceUtil;

public class GroupCourseFragment extends BaseGroupPage implements UserSelectable<SCourseArgu>, PageLoader<SCourseArgu> {
    /**
     * Column weights in header order: name, creator, lecture type, pricing, bind status,
     * operation. The same array is handed to every GroupCourseCell so that row cells line up with
     * the headers.
     */
    private static final float[] columnWidths = new float[]{19, 11, 13, 21, 10, 10};
    /**
     * Lecture type sent with every query and used by the in-memory filters; eLectureType.all
     * disables type filtering.
     */
    private eLectureType lectureType = eLectureType.all;
    private String keyword;
    private boolean searching;
    /**
     * Courses currently bound to the group, matched by id. Seeded from groupInfo, then changed by
     * addCourse and removeCourse after each bind or unbind.
     */
    private ArrayList<SCourseArgu> courses;
    private ColorFiltButton searchButton;
    private SGroupInfo groupInfo;
    private PullToRefreshListView listView;
    private PagingGridAdapter<SCourseArgu, ListView> courseList;
    /**
     * Read only in onInit, where it forces localMode on.
     */
    private boolean forceOnline;
    /**
     * Bind-status filter chosen from the status column menu; filterIndex keeps its menu position
     * (0 all, 1 unbind, 2 bind).
     */
    private eBindStatus bindFilter = eBindStatus.all;
    private String[] filterNames;
    private eLectureType[] lectureTypes;
    private int filterIndex = 0;
    /**
     * When true, bind and unbind change only the courses list and never call the server, and the
     * "bound" filter is served from memory.
     */
    private boolean localMode;
    /**
     * Set after each bind or unbind so the host can ask isCourseChanged whether the group's course
     * set needs saving or reloading.
     */
    private boolean courseChanged;

    /**
     * courses is seeded from the group here so that isBound and the unbound filter in loadPage see
     * the group's current courses.
     */
    public GroupCourseFragment(BaseActivity activity, ColorFiltButton searchButton, SGroupInfo info, boolean forceOnline) {
        super(activity);

        this.searchButton = searchButton;
        this.groupInfo = info;
        this.forceOnline = forceOnline;
        reloadCourses();
    }

    @Override
    protected void onInit() {
        super.onInit();

        // The lecture type options depend on the group's student count and must exist before the
        // type column's menu can open.
        initFilterOptions();

        // Without a saved group, binding changes are only kept in the local list
        localMode = forceOnline || groupInfo == null || groupInfo.id == null;

        // 课程列表标题
        addColumn(ResourceUtil.getString(R.string.description_kcmc), columnWidths[0]);
        addColumn(ResourceUtil.getString(R.string.title_financial_creatuser), columnWidths[1]);
        // The lecture type header opens the type menu, and the bind status header below opens the
        // bind filter menu; both set the header's arrow to expanded first.
        addClickableColumn(ResourceUtil.getString(R.string.description_kclx), columnWidths[2], v -> onLectureTypeClick(v));
        addColumn(ResourceUtil.getString(R.string.title_financial_coursepricing), columnWidths[3]);
        addClickableColumn(ResourceUtil.getString(R.string.description_z_tai), columnWidths[4], new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);

                MenuArrows.setExpanded(true, v);
                showFilterMenu(v);
            }
        });
        addColumn(ResourceUtil.getString(R.string.description_c_zuo_cao), columnWidths[5]);

        // The adapter needs the list view, so the content view must be created before courseList
        // is built, and the empty view is set before the first load starts.
        listView = (PullToRefreshListView) createContentView(eContentStyle.ePullToRefreshList);
        // The fragment is passed twice, as the cell provider (createCell, bindCell, getCellClass)
        // and as the page loader (loadPage).
        courseList = new PagingGridAdapter<>(activity, this, this, listView, 20);
        updateEmptyView(false);
        courseList.startLoad();

        // The search button toggles between opening the search dialog and clearing the active
        // search; see showSearchDialog.
        searchButton.setOnClickListener(v -> onSearchClick(v));
    }

    /**
     * Builds a new row view, passing the shared column weights to GroupCourseCell.
     */
    @Override
    public View createCell(ViewGroup parent) {
        GroupCourseCell avatarCell = new GroupCourseCell();
        avatarCell.setColumnWeights(columnWidths);
        return avatarCell.createView(getHostContext(), parent);
    }

    /**
     * Fills a row from the holder stored in the view's tag; views whose tag is not a
     * GroupCourseCell are left untouched.
     */
    @Override
    public void bindCell(int position, View cell, SCourseArgu course) {
        Object tag = cell.getTag();
        if (tag instanceof GroupCourseCell) {
            GroupCourseCell holder = (GroupCourseCell) tag;
            holder.bind(position, course, isBound(course));
            // The listener is replaced on every bind so that its callbacks use this row's course
            // and position, not those of a course the view showed earlier.
            holder.setActionListener(new GroupCourseCell.ActionListener() {
                @Override
                public void onUnbindClick() {
                    openUnbindConfirm(GroupCourseFragment.this, groupInfo, course);
                }

                @Override
                public void onBindClick() {
                    openBindConfirm(GroupCourseFragment.this, groupInfo, course);
                }

                @Override
                public void onChargeModeClick() {
                    // Only users with admin rights may change a course's charge mode; everyone
                    // else gets a toast.
                    boolean canPurchase = AppContext.user.hasAdminRight();
                    if (canPurchase) {
                        openChargeMode(course, position);
                    } else {
                        ToastUtils.show(getHostActivity(), ResourceUtil.getString(R.string.message_gkkcwszdjqlxgly));
                    }
                }
            });
        }
    }

    @Override
    public void setCellVisible(View convertView, boolean visible) {

    }

    @Override
    public Class<?> getCellClass() {
        return GroupCourseCell.class;
    }

    /**
     * Loads one page of courses and passes it to the adapter callback. On a failed check, the
     * callback gets null items and a SpeedDialog built from the exception.
     */
    @Override
    public void loadPage(int skip, int limit, ListCallback<SCourseArgu> callback) {
        ResponseCallback<CourseListResponse> myCallback = new ResponseCallback<CourseListResponse>() {
            @Override
            public void onResponse(CourseListResponse response, Exception e) {
                if (ResponseChecker.checkWithMessage(getHostActivity(), response, e, ResourceUtil.getString(R.string.description_hqkc))) {
                    // Local mode always fetches every course (bind status all), so the bind filter
                    // is applied here on the client.
                    if (localMode) {
                        List<SCourseArgu> resultCourses = new ArrayList<>();

                        if (response.courses != null && response.courses.size() > 0) {
                            // For bindFilter all, the server page is used as is, e.g. 20 fetched
                            // courses give 20 rows.
                            if (bindFilter == eBindStatus.all) {
                                resultCourses = response.courses;
                            }
                            // Keeps only courses not in the bound list that match the lecture
                            // type. With bindFilter bind, resultCourses stays empty, because that
                            // filter is served by applyLocalFilter instead of paging.
                            if (bindFilter == eBindStatus.unbind) {
                                for (SCourseArgu courseArgu : response.courses) {
                                    if (!containsCourseId(courseArgu.id) && matchesLectureType(courseArgu)) {
                                        resultCourses.add(courseArgu);
                                    }
                                }
                            }
                        }
                        callback.onResult(ListWrapper.wrap(resultCourses), null);
                    } else {
                        // Online mode hands the server's page through unchanged; the server has
                        // already applied bindFilter.
                        callback.onResult(ListWrapper.wrap(response.courses), null);
                    }
                } else {
                    callback.onResult(null, new SpeedDialog(e));
                }
            }
        };

        if (localMode) {
            // With no saved group id there are no group courses to query, so the general course
            // list is searched.
            if (groupInfo == null || groupInfo.id == null) {
                ServiceHub.courseService.queryCourses(lectureType, skip, limit, keyword, myCallback);
            } else {
                ServiceHub.courseService.queryGroupCourses(lectureType, skip, limit, keyword, groupInfo.getID(), eBindStatus.all, myCallback);
            }
        } else {
            // Online mode needs groupInfo with an id, because localMode is set whenever groupInfo
            // or its id is missing.
            ServiceHub.courseService.queryGroupCourses(lectureType, skip, limit, keyword, groupInfo.getID(), bindFilter, myCallback);
        }
    }

    /**
     * Releases the adapter and nulls it; the server callbacks below check courseList for null
     * because they can arrive after this.
     */
    @Override
    public void onRelease() {
        super.onRelease();

        if (courseList != null) {
            courseList.release();
            courseList = null;
        }
    }

    /**
     * Reloads from the first page using the current keyword, type and filter; a no-op once the
     * adapter has been released.
     */
    @Override
    public void refresh() {
        super.refresh();
        if(courseList != null) {
            courseList.reload();
        }
    }

    /**
     * Opens the charge mode settings for one course; the result callback keeps the course and row
     * position.
     */
    public void openChargeMode(final SCourseArgu course, final int position) {
        ChargeModeSettingActivity.start(
                getHostActivity(),
                course,
                result -> onChargeModeResult(course, position, result)
        );
    }

    /**
     * A false result means nothing was saved, so no detail request is made.
     */
    private void onChargeModeResult(SCourseArgu course, int position, boolean result) {
        if (result) {
            ServiceHub.courseService.getCourseDetail(
                    course.id,
                    (response, e) -> onPriceLoaded(course, response, e)
            );
        }
    }

    /**
     * Fetches the saved prices by course id and writes them into the same object the list holds,
     * so a data-changed notice is enough to redraw the row.
     */
    private void onPriceLoaded(SCourseArgu course, CourseArgResponse response, Exception e) {
        if (ResponseChecker.checkResponse(getHostActivity(), response, e)) {
            // The course that the charge mode screen edited receives the new prices, and only
            // coursePrices is replaced.
            course.coursePrices = response.courseDetail.coursePrices;
            courseList.notifyDataChanged();
        }
    }

    private void onLectureTypeClick(View sender) {
        ClickTracker.onClick(sender);

        MenuArrows.setExpanded(true, sender);
        showLectureTypeMenu(sender);
    }

    private void onSearchClick(View sender) {
        ClickTracker.onClick(sender);

        showSearchDialog();
    }

    /**
     * Builds the type menu from the parallel filterNames and lectureTypes arrays, and hides the
     * smartClassroom entry when series courses are off.
     */
    private void showLectureTypeMenu(final View a) {
        SheetMenuHelper.SheetMenuBuilder builder = new SheetMenuHelper.SheetMenuBuilder();
        // The series course label sits last in each list, paired with smartClassroom.
        for (int i = 0; i < filterNames.length; i++) {
            // 系列课过滤
            if (lectureTypes[i] == eLectureType.smartClassroom && !AppContext.features.hasSeriesCourses()) {
                continue;
            }
            final int position = i;
            builder.addItem(filterNames[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracker.onClick(v);

                    // The chosen type comes from lectureTypes at the array index captured for this
                    // item, so a skipped entry does not shift the mapping.
                    lectureType = lectureTypes[position];
                    updateEmptyView(false);
                    // The bound list lives only in memory in local mode, so it is filtered there
                    // instead of reloading, which would return an empty page.
                    if (localMode && bindFilter == eBindStatus.bind) {
                        applyLocalFilter();
                    } else {
                        // Pull-to-refresh is turned back on, because applyLocalFilter may have
                        // disabled it.
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        courseList.reload();
                    }
                    MenuArrows.setExpanded(false, v);
                }
            });
        }

        builder.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MenuArrows.setExpanded(false, a);
            }
        });
        builder.setStyle(LSSheetMenu.Style.itemStyle);
        builder.setWidth(220);
        builder.showAt(getHostActivity(), a);
        // Menu positions match array indices because the one entry that can be skipped is the
        // last. A type not found maps to index 0.
        builder.setSelectedIndex(indexOfLectureType(lectureType));
    }

    /**
     * Builds the three-item bind filter menu. Item order must match the filterIndex values set in
     * each handler, because setSelectedIndex uses them.
     */
    private void showFilterMenu(final View a) {
        SheetMenuHelper.SheetMenuBuilder builder = new SheetMenuHelper.SheetMenuBuilder();
        builder.addItem(ResourceUtil.getString(R.string.description_q_bu), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);

                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                // Choosing "all" or "unbound" always reloads from the server, in local mode too,
                // because loadPage filters those cases itself.
                filterIndex = 0;
                bindFilter = eBindStatus.all;
                courseList.reload();
                MenuArrows.setExpanded(false, v);
            }
        });
        builder.addItem(ResourceUtil.getString(R.string.description_wgl), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);

                filterIndex = 1;
                bindFilter = eBindStatus.unbind;
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                courseList.reload();
                MenuArrows.setExpanded(false, v);
            }
        });
        builder.addItem(ResourceUtil.getString(R.string.description_ygl), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);

                filterIndex = 2;
                bindFilter = eBindStatus.bind;
                // As in the type menu, the bound filter in local mode is built from courses
                // without any request.
                if (localMode) {
                    applyLocalFilter();
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    courseList.reload();
                }
                MenuArrows.setExpanded(false, v);
            }
        });
        builder.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MenuArrows.setExpanded(false, a);
            }
        });
        builder.setStyle(LSSheetMenu.Style.itemStyle);
        builder.setWidth(220);
        builder.showAt(getHostActivity(), a);

        // Marks the current filter, e.g. filterIndex 2 highlights the third (bound) item.
        builder.setSelectedIndex(filterIndex);
    }


    /**
     * Acts as a toggle: while a search is active, the button clears it; otherwise it opens the
     * input dialog.
     */
    private void showSearchDialog() {
        if (searching) {
            searching = false;
            clearSearch();
        } else {
            SongLibraryManager dlg = new SongLibraryManager(getHostActivity(), ResourceUtil.getString(R.string.button_s_suo),
                    "", ResourceUtil.getString(R.string.description_qsrkcmcjxss), new SongLibraryManager.OnInputListener() {
                @Override
                public void onInput(String input) {
                    // Empty input is ignored, so the search state and button text stay as they
                    // were.
                    if (!TextUtils.isEmpty(input)) {
                        searching = true;
                        ResourceUtil.setText(searchButton, R.string.button_q_xiao);
                        keyword = input;

                        // For the in-memory bound list, search is a case-sensitive substring match
                        // on title over all bound courses, e.g. "Math" matches "Math II" but not
                        // "math". The current lecture type is not applied here.
                        if (localMode && bindFilter == eBindStatus.bind) {
                            List<SCourseArgu> list = new ArrayList<>();
                            for (SCourseArgu courseArgu : courses) {
                                if (courseArgu.title.contains(input)) {
                                    list.add(courseArgu);
                                }
                            }
                            courseList.setItems(list);
                            courseList.setHasContent(list.size() > 0);
                        } else {
                            // Other modes reload through the adapter, and loadPage sends the new
                            // keyword to the server.
                            refresh();
                        }
                    }
                }
            });
            dlg.setAutoDismiss(false);
            dlg.show();
        }
    }

    /**
     * Resets the button text and keyword, then restores the list the same way the active mode
     * built it.
     */
    private void clearSearch() {
        ResourceUtil.setText(searchButton, R.string.button_s_suo);
        keyword = null;
        if (localMode && bindFilter == eBindStatus.bind) {
            applyLocalFilter();
        } else {
            refresh();
        }
    }

    /**
     * Linear search by id; TextUtils.equals treats two null ids as equal. A null course or an
     * empty list returns false.
     */
    private boolean isBound(SCourseArgu argu) {
        if (argu != null) {
            if (courses != null && courses.size() > 0) {
                for (SCourseArgu courseArgu : courses) {
                    if (TextUtils.equals(argu.id, courseArgu.id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void openBindConfirm(GroupCourseFragment f, final SGroupInfo groupInfo, final SCourseArgu course) {
        f.showBindConfirm(groupInfo, course);
    }

    private void showBindConfirm(final SGroupInfo groupInfo, final SCourseArgu course) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getHostActivity());
        confirmDialog.setTitleText(ResourceUtil.getString(R.string.title_t_shi));
        confirmDialog.setMessageText(String.format(ResourceUtil.getString(R.string.description_budingclasscourse), course.title));
        confirmDialog.setCancelText(ResourceUtil.getString(R.string.button_q_xiao));
        confirmDialog.setConfirmButton(ResourceUtil.getString(R.string.button_q_ding),
                view -> onBindConfirmed(groupInfo, course, view)
        );
        confirmDialog.show();
    }

    private void onBindConfirmed(final SGroupInfo groupInfo, final SCourseArgu course, View view) {
        bindCourse(groupInfo, course);
    }

    /**
     * Local mode updates the list at once with no request. courseChanged then reports whether any
     * course remains bound, e.g. true after the first bind.
     */
    private void bindCourse(final SGroupInfo groupInfo, final SCourseArgu course) {
        if (localMode) {
            addCourse(course);
            courseList.notifyItemsChanged();
            courseChanged = courses.size() > 0;
        } else {
            // In online mode the list changes only after the server confirms, in onBindResult.
            ServiceHub.groupService.bindCourse(groupInfo.id, course.id, (response, e) -> onBindResult(course, response, e));
        }
    }

    /**
     * Runs on a confirmed bind: it shows a toast, posts bus event 141 with no payload, records the
     * course and redraws the rows.
     */
    private void onBindResult(final SCourseArgu course, ServiceResponse response, Exception e) {
        if (ResponseChecker.checkResult(response, e, ResourceUtil.getString(R.string.description_b_ding), false, true)) {
            ToastUtils.show(getHostActivity(), ResourceUtil.getString(R.string.description_bundlingsuccess));
            AppContext.services.eventBus.post(141, null);
            addCourse(course);
            // The fragment may have been released while the request was pending.
            if (courseList != null) {
                courseList.notifyItemsChanged();
            }
            courseChanged = true;
        }
    }

    private static void openUnbindConfirm(GroupCourseFragment f, final SGroupInfo groupInfo, final SCourseArgu course) {
        f.showUnbindConfirm(groupInfo, course);
    }

    private void showUnbindConfirm(final SGroupInfo groupInfo, final SCourseArgu course) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getHostActivity());
        confirmDialog.setTitleText(ResourceUtil.getString(R.string.title_t_shi));
        confirmDialog.setMessageText(String.format(ResourceUtil.getString(R.string.description_unbudingclasscourse), course.title));
        confirmDialog.setCancelText(ResourceUtil.getString(R.string.button_q_xiao));
        confirmDialog.setConfirmButton(ResourceUtil.getString(R.string.button_q_ding), new ConfirmDialog.OnConfirmClickListener() {
            @Override
            public void onClick(View v) {
                openUnbindCourse(GroupCourseFragment.this, groupInfo, course);
            }
        });
        confirmDialog.show();
    }

    private static void openUnbindCourse(GroupCourseFragment f, final SGroupInfo groupInfo, final SCourseArgu course) {
        f.unbindCourse(groupInfo, course);
    }

    /**
     * Mirrors bindCourse for removal. In local mode, unbinding the last course leaves courses
     * empty, so courseChanged becomes false.
     */
    private void unbindCourse(final SGroupInfo groupInfo, final SCourseArgu course) {
        if (localMode) {
            removeCourse(course);
            courseList.notifyItemsChanged();
            courseChanged = courses.size() > 0;
        } else {
            // Unbinding goes through courseService, while binding goes through groupService. A
            // success removes the course locally and posts the same event 141 as a bind.
            ServiceHub.courseService.unbindCourse(groupInfo.id, course.id, new ResponseCallback<ServiceResponse>() {
                @Override
                public void onResponse(ServiceResponse response, Exception e) {
                    if (ResponseChecker.checkResult(response, e, ResourceUtil.getString(R.string.tst_x_gai), false, true)) {
                        ToastUtils.show(getHostActivity(), ResourceUtil.getString(R.string.description_unbundlingsuccess));
                        removeCourse(course);
                        AppContext.services.eventBus.post(141, null);
                        if (courseList != null) {
                            courseList.notifyItemsChanged();
                        }
                        courseChanged = true;
                    }
                }
            });
        }
    }

    /**
     * Builds the lecture type options once; the null check keeps repeated onInit calls from
     * rebuilding them.
     */
    private void initFilterOptions() {
        if (filterNames == null) {
            int liveStudentUpperLimit = AppContext.user.settings.liveStudentUpperLimit;        // 一对多 多对多判断
            int count = 0;
            // studentCount is a string parsed with Integer.parseInt, which throws
            // NumberFormatException if it is not numeric. A missing group or empty count gives 0.
            if (groupInfo != null && !TextUtils.isEmpty(groupInfo.studentCount)) {
                count = Integer.parseInt(groupInfo.studentCount);
            }

            // Groups with more than one student never offer one-to-one live. Above the live
            // student limit they also lose one-to-many live, e.g. 30 students with a limit of 20
            // leaves all, offline, public course and smartClassroom.
            if (count > 1) { // 一对多/多对多
                if(count > liveStudentUpperLimit) {
                    filterNames = new String[]{ResourceUtil.getString(R.string.description_q_bu), ResourceUtil.getString(R.string.description_x_xia),
                            ResourceUtil.getString(R.string.description_x_shang), ActionLabels.labelOf(eMainItemActionType.seriesCourses)};
                    lectureTypes = new eLectureType[]{eLectureType.all, eLectureType.offline,
                            eLectureType.public_course, eLectureType.smartClassroom};
                } else {
                    filterNames = new String[]{ResourceUtil.getString(R.string.description_q_bu), ResourceUtil.getString(R.string.description_x_xia),
                            ResourceUtil.getString(R.string.title_online_one_to_many), ResourceUtil.getString(R.string.description_x_shang), ActionLabels.labelOf(eMainItemActionType.seriesCourses)};
                    lectureTypes = new eLectureType[]{eLectureType.all, eLectureType.offline, eLectureType.one_to_many_live,
                            eLectureType.public_course, eLectureType.smartClassroom};
                }
            } else {
                filterNames = new String[]{ResourceUtil.getString(R.string.description_q_bu), ResourceUtil.getString(R.string.description_x_xia),
                        ResourceUtil.getString(R.string.title_online_one_to_one), ResourceUtil.getString(R.string.title_online_one_to_many),
                        ResourceUtil.getString(R.string.description_x_shang), ActionLabels.labelOf(eMainItemActionType.seriesCourses)};
                lectureTypes = new eLectureType[]{eLectureType.all, eLectureType.offline, eLectureType.one_to_one_live,
                        eLectureType.one_to_many_live,
                        eLectureType.public_course, eLectureType.smartClassroom};
            }
        }
    }

    public ArrayList<SCourseArgu> getCourses() {
        return courses;
    }

    /**
     * Maps a type to its index in lectureTypes for menu highlighting; an unknown type falls back
     * to 0, the "all" entry.
     */
    private int indexOfLectureType(eLectureType lectureType) {
        for (int i = 0; i < lectureTypes.length; i++) {
            if (lectureTypes[i] == lectureType) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Rebuilds courses in place from the group's list; addAll copies the elements, so later add
     * and remove calls do not change the list groupInfo returned.
     */
    private void reloadCourses() {
        if (courses == null) {
            courses = new ArrayList<>();
        }
        courses.clear();

        // Without a group the bound list simply stays empty.
        if (groupInfo == null) {
            return;
        }
        List<SCourseArgu> serverCourses = groupInfo.getCourses();
        if (serverCourses != null) {
            courses.addAll(serverCourses);
        }
    }

    /**
     * Appends without checking for an existing id, so the list may hold the same course twice.
     */
    private void addCourse(SCourseArgu courseArgu) {
        if (courseArgu == null) return;
        courses.add(courseArgu);
    }

    /**
     * Removes only the first course whose id matches.
     */
    private void removeCourse(SCourseArgu courseArgu) {
        if (courseArgu != null) {
            if (courses != null && courses.size() > 0) {
                for (SCourseArgu courseArgu1 : courses) {
                    if (TextUtils.equals(courseArgu1.id, courseArgu.id)) {
                        courses.remove(courseArgu1);
                        // The loop must stop right after remove, because going on with the
                        // for-each iterator after changing the list would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Used by the unbound filter in loadPage. It calls equals on each stored course's id, so every
     * bound course needs a non-null id.
     */
    private boolean containsCourseId(String courseId) {
        if (courses != null && courses.size() > 0) {
            for (SCourseArgu courseArgu : courses) {
                if (courseArgu.id.equals(courseId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * eLectureType.all matches every course; any other type must equal the course's
     * getLoadLectureType value.
     */
    private boolean matchesLectureType(SCourseArgu argu) {
        if (lectureType == eLectureType.all) {
            return true;
        }
        if (argu.getLoadLectureType() != lectureType) {
            return false;
        }

        return true;
    }

    /**
     * Shows the bound list from memory, filtered by lecture type, and tells the adapter whether
     * anything is left to show.
     */
    private void applyLocalFilter() {
        // Pull-to-refresh is disabled because a server reload in this state would return an empty
        // page; the paged handlers turn it back on.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        List<SCourseArgu> list = new ArrayList<>();
        for (SCourseArgu courseArgu : courses) {
            if (matchesLectureType(courseArgu)) {
                list.add(courseArgu);
            }
        }
        courseList.setItems(list);
        courseList.setHasContent(list.size() > 0);
    }

    /**
     * Lets the host know whether a bind or unbind happened; see bindCourse and unbindCourse for
     * how the local-mode value is set.
     */
    public boolean isCourseChanged() {
        return courseChanged;
    }

    private static void onEmptyAction(Integer integer) {
    }

    /**
     * With true, the empty view adds the create-course text and a click handler; with false, it
     * shows only the "no course" message.
     */
    private void updateEmptyView(boolean searchingBound) {
        if (searchingBound) {
            courseList.setEmptyView(AppIcons.iconOf(101), "",
                    ResourceUtil.getString(R.string.description_zwkglkc) + ResourceUtil.getString(R.string.description_tocreat),
                    ResourceUtil.getColor(R.color.ls_color_theme),
                    true,
                    GroupCourseFragment::onCreateCourseClick);
        } else {
            courseList.setEmptyView(AppIcons.iconOf(101), "",
                    ResourceUtil.getString(R.string.description_zwkglkc),
                    ResourceUtil.getColor(R.color.ls_color_theme),
                    true,
                    integer -> onEmptyAction(integer),
                    "");   // 没有点击 没有标题
        }
    }

    private static void onCreateCourseClick(final Integer dataIndex) {
        String desc = ResourceUtil.getString(R.string.description_tocreat);
    }
}
