/*
 * Shows a teacher's bookable time slots and reserved class records for the day picked on a
 * calendar, and lets the teacher book a slot for a chosen student. Calendar setup runs after
 * layout. loadRedDots then fetches two sets of marked dates for the next 14 days, moves the
 * calendar to the later first date and triggers a full reload. loadDayData runs three requests in
 * parallel and zips them, so the list redraws only once detail, records and lectures have all
 * arrived; loadPageData fetches just one page of records. The three lists are shared by reference
 * with the adapter, and pageOffset ties the paging calls together.
 */
package com.quanevan.tyty.inst.ui.course.bookclass;

import app.common.ToastUtils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.app.AppSettings;
import com.quanevan.common.app.eLan;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.bookclass.BCRedDot;
import com.quanevan.service.social.model.bookclass.ReservationDetailBean;
import com.quanevan.service.social.model.bookclass.ReservationRecordBean;
import com.quanevan.service.social.model.bookclass.ReserveCourseTime;
import com.quanevan.service.social.model.bookclass.eArrangeCourseSourseType;
import com.quanevan.service.social.model.bookclass.eReservationStatus;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.course.eLiveLectureType;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.course.bookclass.adapter.BCTeacherListAdapter;
import com.quanevan.tyty.inst.ui.course.courseDetail.CourseDetailV3Activity;
import com.quanevan.tyty.inst.ui.course.timetable.adapter.WrapContentLinearLayoutManager;
import com.ruffian.library.widget.RTextView;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import dialog.PhotoShowHost;
import dialog.StudentBookingDialog;

import helper.ApiRequests;
import helper.RedDotLoader;
import helper.SongLibraryManager;

import resources.ResourceUtil;

import time.TimeFormatter;

/**
 * Acts as its own pull-to-refresh and load-more listener; both gestures funnel into loadPage,
 * which differs only in how pageOffset moves.
 */
public class TeacherBookClassFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    /**
     * Kept so onBackPressed can let an open booking dialog handle the back key; replaced each time
     * showBookingDialog runs.
     */
    private StudentBookingDialog bookingHelper;

    // 请求参数
    private final int pageSize = 20;
    /**
     * Zero-based index of the first record requested; requests ask for the inclusive range
     * pageOffset to pageOffset + pageSize - 1, so offset 20 asks for records 20 through 39.
     */
    private int pageOffset;

    // 预约详情
    private ReservationDetailBean reservation;

    // 课程预约记录
    private List<ReservationRecordBean> reservationRecords = new ArrayList<>();

    // 课程时间
    private List<ReserveCourseTime> reserveTimes = new ArrayList<>();

    // 教师课程表
    private List<SLecture> lectures = new ArrayList<>();

    /**
     * Created once in refreshAdapter with the same list instances declared above, so those lists
     * must be cleared and refilled in place, never reassigned, for notifyDataSetChanged to show
     * new data.
     */
    private BCTeacherListAdapter adapter;

    private RecyclerView dataRecyclerView;
    /**
     * Shown instead of the list when both the slot list and the record list are empty.
     */
    private TextView emptyView;

    public TeacherBookClassFragment(BaseActivity baseActivity) {
        super(baseActivity);
    }

    /**
     * Inflates the teacher list into the base container and binds the calendar, refresh and list
     * views that the rest of the fragment reads through inherited fields.
     */
    @Override
    protected void initView() {
        super.initView();
        getInflater().inflate(R.layout.bc_subview_teacher_list, getContainer(), true);
        calendarLayout = findView(R.id.cl_calendar);
        calendarTitle = findView(R.id.tv_calendar);
        calendarView = findView(R.id.calendar_view);
        RTextView tv_today = findView(R.id.tv_today);
        refreshLayout = findView(R.id.srl_refresh);
        dataRecyclerView = findView(R.id.rv_data);
        emptyView = findView(R.id.tv_empty);

        // 等日历完成布局后再按宽度设置
        calendarView.post(this::setupCalendar);

        dataRecyclerView.setHasFixedSize(true);
        dataRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getHostActivity()));
        // The adapter is attached before any data arrives, so it starts with empty lists and later
        // loads only notify it.
        refreshAdapter();

        calendarLayout.setOnClickListener(this);
        tv_today.setOnClickListener(this);
        // Load more starts off; it is switched on only after a page of records comes back full.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshLoadMoreListener(this);

        // When the host activity raises this registered event, the list reloads from the first
        // page.
        getHostActivity().registerEvent(180, this::onRefreshRequested);
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshEvent) {
        loadPage(true);
    }

    /**
     * Refresh resets the offset to 0; load more advances it by one page, e.g. 0 to 20 to 40.
     */
    private void loadPage(boolean refresh) {
        if (refresh) {
            pageOffset = 0;
        } else {
            pageOffset += pageSize;
        }

        // The fetchers read pageOffset from the field, so it has to be set before loadData is
        // handed the refresh flag.
        loadData(refresh);
    }


    @Override
    public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshEvent) {
        loadPage(false);
    }

    /**
     * The event code and payload are ignored; any such event triggers a first-page reload.
     */
    private void onRefreshRequested(int i, Object o) {
        loadPage(true);
    }

    /**
     * The first call builds and attaches the adapter; later calls just tell it the shared lists
     * changed.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new BCTeacherListAdapter(getHostActivity(), reserveTimes, reservationRecords, adapterListener);
            dataRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both branches end the refresh and load-more animations and hide the loading indicator; only
     * the visibility of the list versus the empty view differs.
     */
    private void refreshViews() {
        // Empty means no slots and no records; either one alone still shows the list.
        if (reserveTimes.isEmpty() && reservationRecords.isEmpty()) {
            //没有预约课程和预约记录
            refreshAdapter();
            refreshLayout.finishRefresh(true);
            refreshLayout.finishLoadMore(true);

            dataRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            hideLoading();
            return;
        }

        dataRecyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        refreshAdapter();
        refreshLayout.finishRefresh(true);
        refreshLayout.finishLoadMore(true);
        hideLoading();
    }


    /**
     * Routes taps from list rows: record details, reserved records and time slots.
     */
    private BCTeacherListAdapter.ItemActionListener adapterListener = new BCTeacherListAdapter.ItemActionListener() {
        @Override
        public void onRecordDetailClick(ReservationRecordBean reservationRecord) {
            // The first flag is true when the record's start date is not in the future, that is,
            // the class has started or passed.
            new PhotoShowHost(getHostActivity(), !ApiRequests.isFuture(reservationRecord.getStartDate()),
                    reservationRecord.getReservationRecordId()).show();
        }

        @Override
        public void onRecordClick(ReservationRecordBean reservationRecord) {
            // Only reserved records open the course page; taps on records in any other status do
            // nothing.
            if (eReservationStatus.reserved.equals(reservationRecord.getReservationStatus())) {
                // 课程已预约 点击跳转到课程
                CourseDetailV3Activity.Companion.start(getHostActivity(), reservationRecord.getLectureId());
            }
        }

        @Override
        public void onTimeClick(ReserveCourseTime reserveTime) {
            // The slot state decides the reaction; only DEFAULT and NOT_OPEN slots can lead to
            // booking, and only while their start time is still in the future.
            switch (reserveTime.getTimeType()) {
                case DEFAULT:
                    if (ApiRequests.isFuture(reserveTime.getStartTime())) {
                        // 课程可预约 点击去预约
                        pickStudent(reserveTime);
                    } else {
                        // 课程已过期，预约不可点击
                        ToastUtils.show(getHostActivity(), ResourceUtil.getString(R.string.description_bc_expired));
                    }
                    break;
                case EXPIRED:
                    // 课程已过期，预约不可点击
                    ToastUtils.show(getHostActivity(), ResourceUtil.getString(R.string.description_bc_expired));
                    break;
                case NOT_OPEN:
                    // 课程未开放，预约不可点击
                    if (ApiRequests.isFuture(reserveTime.getStartTime())) {
                        // 课程可预约 点击去预约
                        pickStudent(reserveTime);
                    } else {
                        long expire = ApiRequests.getOpenTime(reserveTime.getStartTime());
                        // For a past NOT_OPEN slot the open time is looked up and shown only when
                        // positive; Chinese settings get a pattern with month and day characters,
                        // others a numeric MM-dd pattern, and the open-time text is appended.
                        if (expire > 0) {
                            // 课程未开放，预约时间
                            String timePattern = AppContext.settings.language == eLan.ch ? "MM月dd日 HH:mm" : "MM-dd HH:mm";
                            ToastUtils.show(getHostActivity(), TimeFormatter.formatDisplay(timePattern, expire) + ResourceUtil.getString(R.string.description_bc_open));
                        }
                    }
                    break;
                case CONFLICT:
                    // 时间冲突，预约不可点击
                    ToastUtils.show(getHostActivity(), ResourceUtil.getString(R.string.description_bc_conflict_not_can));
                    break;
                case MYSELF:
                    // 您已预约了该时间点，预约不可点击
                    ToastUtils.show(getHostActivity(), ResourceUtil.getString(R.string.description_bc_you_have_time));
                    break;
                case OTHER:
                    // 该时间已被预约，预约不可点击
                    ToastUtils.show(getHostActivity(), ResourceUtil.getString(R.string.description_bc_has_booked));
                    break;
                case ERROR:
                    ToastUtils.show(getHostActivity(), "Error");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fetches detail, records and lectures for the selected day in parallel on io threads. zip
     * emits once every source has emitted; each fetcher emits a single true and completes whatever
     * its response holds, so a failed request yields empty data rather than stalling the zip.
     */
    @Override
    protected void loadDayData() {
        //获取某一天数据
        showLoading();
        // Read once so all three requests use the same day.
        String currentDate = getSelectedDate();
        Observable.zip(
                Observable.<Boolean>create(e -> fetchReservationDetail(currentDate, e)).subscribeOn(Schedulers.io()),
                Observable.<Boolean>create(e -> fetchReservationRecords(currentDate, e)).subscribeOn(Schedulers.io()),
                Observable.<Boolean>create(e -> fetchTeacherLectures(currentDate, e)).subscribeOn(Schedulers.io()),
                (aBoolean, bBoolean, lBoolean) -> new Boolean[]{aBoolean, bBoolean, lBoolean}
            ).observeOn(AndroidSchedulers.mainThread()).subscribe(baseResponse -> {
                // Slot states are recomputed from the teacher, the day's slots and the teacher's
                // lectures before the redraw, which is why all three results are needed first.
                SongLibraryManager.updateTimeTypes(reservation.getTeacher(), reserveTimes, lectures);
                refreshViews();
            }, e -> {
                // On error the lists keep whatever the fetchers left in them, and the view is
                // still redrawn so the spinners stop.
                refreshViews();
            });
    }

    // 获取预约时间段
    private void fetchReservationDetail(String currentDate, ObservableEmitter<Boolean> emitter) throws Exception
    {
        // The day is sent as its midnight time. The slot list is cleared before refilling, but
        // reservation is replaced only when the response has a course, so an empty response keeps
        // the previous detail object while emptying the slots.
        ServiceHub.bookClassService.getReservationDetail(AppContext.session.user.userId,
            currentDate + " 00:00:00",
            (reservationDetailResponse, exception) ->
            {
                reserveTimes.clear();
                if (reservationDetailResponse != null && reservationDetailResponse.getReservationCourse() != null) {
                    reservation = reservationDetailResponse.getReservationCourse();
                    if (reservationDetailResponse.getReservationCourse().getAllReserveTimes() != null) {
                        reserveTimes.addAll(reservationDetailResponse.getReservationCourse().getAllReserveTimes());
                    }
                }

                emitter.onNext(true);
                emitter.onComplete();
            });
    }

    // 获取预约记录
    private void fetchReservationRecords(String currentDate, ObservableEmitter<Boolean> emitter) throws Exception
    {
        // The same request as loadPageData: the day's full time span, the current page window and
        // reserved records only.
        ServiceHub.bookClassService.getReservationRecords(
            currentDate + " 00:00:00",
            currentDate + " 23:59:59",
            pageOffset, pageOffset + pageSize - 1,
            this.queryType,
            this.querySource,
            this.queryScope,
            "",
            eReservationStatus.reserved,
            this.queryExtra,
            (reservationRecordResponse, exception) ->
            {
                // Clearing happens only for the first page and only inside the callback, so later
                // pages append and old rows stay until new ones arrive.
                if (pageOffset == 0 && !reservationRecords.isEmpty()) {
                    reservationRecords.clear();
                }
                if (reservationRecordResponse != null && reservationRecordResponse.getReservationRecords() != null) {
                    // Load more stays on only for a full page: 20 records returned enables it,
                    // while 13 disables it, since a short page is taken as the end.
                    this.refreshLayout.setEnableLoadMore(reservationRecordResponse.getReservationRecords().size() == pageSize);
                    reservationRecords.addAll(reservationRecordResponse.getReservationRecords());
                }

                emitter.onNext(true);
                emitter.onComplete();
            });
    }

    // 教师课程表
    private void fetchTeacherLectures(String currentDate, ObservableEmitter<Boolean> emitter) throws Exception {
        // Requests the teacher's lectures for the single selected day, using the same date as
        // start and end.
        ServiceHub.courseService.getLectures(
                eArrangeCourseSourseType.all,
                AppContext.session.user.userId,
                eLiveLectureType.teacherLecture,
                null,
                currentDate,
                currentDate,
                (lecturesResponse, exception) ->
                {
                    lectures.clear();
                    // A null response or lecture list leaves lectures empty.
                    if (lecturesResponse != null && lecturesResponse.lectures != null) {
                        lectures.addAll(lecturesResponse.lectures);
                    }

                    emitter.onNext(true);
                    emitter.onComplete();
                });
    }

    //日历按天点击后触发
    private static void onCalendarItemClick(String date, int type) {

    }

    /**
     * Opens the calendar on the first useful date. The window starts at the current time, not
     * midnight, and ends 14 days later; since only the date parts are sent, with 00:00:00 and
     * 23:59:59 appended, whole days are covered, e.g. today through the same weekday two weeks on.
     */
    @Override
    protected void loadRedDots() {
        //获取红点-从今天起14天内
        showLoading();
        Calendar calendar = Calendar.getInstance();
        // The zone does not change the timestamps; it governs the day arithmetic done by add.
        calendar.setTimeZone(AppSettings.config.timeZone);
        long currentDayStartTimestamp = calendar.getTimeInMillis();
        calendar.add(Calendar.DATE, 14);
        long currentDayEndTimestamp = calendar.getTimeInMillis();

        Observable.zip(Observable.<List>create(e -> fetchAllRedDates(currentDayStartTimestamp, currentDayEndTimestamp, e)).subscribeOn(Schedulers.io()),
                Observable.<List>create(e -> fetchReservedRedDates(currentDayStartTimestamp, currentDayEndTimestamp, e)).subscribeOn(Schedulers.io()),
                (aBoolean, bBoolean) -> new List[]{aBoolean, bBoolean}).observeOn(AndroidSchedulers.mainThread()).subscribe(booleen -> {
            // Each first date defaults to now, which is used when its list is empty, has no start
            // time or fails to parse.
            long examsFirstDayTimestamp = System.currentTimeMillis();
            long allClassFirstDayTimestamp = System.currentTimeMillis();
            if (booleen[0] != null && !booleen[0].isEmpty()) {
                try {
                    // Only the first entry's start time is read from each list.
                    BCRedDot redDot = (BCRedDot) booleen[0].get(0);
                    if (!TextUtils.isEmpty(redDot.getFirstStartTime()))
                        examsFirstDayTimestamp = TimeFormatter.parse("yyyy-MM-dd HH:mm:ss", redDot.getFirstStartTime());
                } catch (Exception e) {
                    // A parse failure only hides the loading indicator; the default of now is kept
                    // and the flow continues.
                    hideLoading();
                }
            }
            if (booleen[1] != null && !booleen[1].isEmpty()) {
                try {
                    BCRedDot redDot = (BCRedDot) booleen[1].get(0);
                    if (!TextUtils.isEmpty(redDot.getFirstStartTime()))
                        allClassFirstDayTimestamp = TimeFormatter.parse("yyyy-MM-dd HH:mm:ss", redDot.getFirstStartTime());
                } catch (Exception e) {
                    hideLoading();
                }
            }

            // The later of the two first dates wins, e.g. all dots starting in three days and no
            // reserved dots, which default to now, selects the day three days out.
            long firstDayTimestamp = Math.max(examsFirstDayTimestamp, allClassFirstDayTimestamp);
            redDotLoader.setSelectedTime(firstDayTimestamp);
            // Both the success and error paths end in a full reload, so the day list loads even if
            // the dot requests fail.
            loadData(true);
        }, e -> {
            loadData(true);
        });
    }

    /*
      下面是所有的红点
   */
    private void fetchAllRedDates(long startTime, long endTime, ObservableEmitter<List> emitter) throws Exception {
        // Marked dates of any status over whole days; a null response or date list becomes an
        // empty list so the zip still fires.
        ServiceHub.bookClassService.getRedDots(TimeFormatter.format("yyyy-MM-dd", startTime) + " 00:00:00",
                TimeFormatter.format("yyyy-MM-dd", endTime) + " 23:59:59",
                this.queryType,
                this.queryScope,
                this.querySource,
                this.queryExtra,
                (reservationRecordResponse, exception) ->
                {
                    emitter.onNext(reservationRecordResponse == null || reservationRecordResponse.getDates() == null ? new ArrayList<>() : reservationRecordResponse.getDates());
                    emitter.onComplete();
                });

    }

    /*
      下面是已预约的红点
   */
    private void fetchReservedRedDates(long startTime, long endTime, ObservableEmitter<List> emitter) throws Exception {
        // Same window as fetchAllRedDates, restricted to reserved status.
        ServiceHub.bookClassService.getRedDotsByStatus(TimeFormatter.format("yyyy-MM-dd", startTime) + " 00:00:00",
                TimeFormatter.format("yyyy-MM-dd", endTime) + " 23:59:59",
                eReservationStatus.reserved,
                this.queryType,
                this.queryScope,
                this.querySource,
                this.queryExtra,
                (reservationRecordResponse, exception) ->
                {
                    emitter.onNext(reservationRecordResponse == null || reservationRecordResponse.getDates() == null ? new ArrayList<>() : reservationRecordResponse.getDates());
                    emitter.onComplete();
                });

    }

    /**
     * Booking needs the loaded detail and its teacher; without them the tap does nothing. The
     * student picker is opened for that teacher.
     */
    private void pickStudent(ReserveCourseTime reserveTime) {
        if (reservation != null && reservation.getTeacher() != null) {
            StudentListActivity.startForResult(getHostActivity(), reservation.getTeacher().getID(), (resultCode, data) -> {
                // -1 is Activity.RESULT_OK; cancelled picks or missing data are ignored.
                if (-1 == resultCode && data != null) {
                    //选择了学生
                    SUser studentUser = (SUser) data.getSerializableExtra("KEY_STUDENT");
                    if (studentUser != null) {
                        //选择学生回来，打开弹窗或进行下一步处理
                        showBookingDialog(studentUser, reserveTime);
                    }
                }
            });
        }
    }


    /**
     * A new dialog is built for each booking and kept in bookingHelper for back handling.
     */
    private void showBookingDialog(SUser user, ReserveCourseTime reserveTime) {
        bookingHelper = new StudentBookingDialog(getHostActivity(), dataRecyclerView, user, reservation, reserveTime);
        bookingHelper.setListener(bookingCallback);
        bookingHelper.show();
    }

    /**
     * After a booking the list reloads from the first page; the flag passed back is not used.
     */
    private StudentBookingDialog.Listener bookingCallback = montageBook -> {
        //刷新当天数据
        reloadData(montageBook);
    };

    /**
     * Loads one page of the selected day's reserved records without touching slots or lectures,
     * then redraws.
     */
    @Override
    protected void loadPageData() {
        //按分页加载预约记录
        String currentDate = getSelectedDate();
        ServiceHub.bookClassService.getReservationRecords(
                currentDate + " 00:00:00",
                currentDate + " 23:59:59",
                pageOffset, pageOffset + pageSize - 1,
                this.queryType,
                this.querySource,
                this.queryScope,
                "",
                eReservationStatus.reserved,
                this.queryExtra,
                (reservationRecordResponse, exception) ->
                {
                    // Same first-page reset and full-page check as fetchReservationRecords.
                    if (pageOffset == 0 && !reservationRecords.isEmpty()) {
                        reservationRecords.clear();
                    }
                    if (reservationRecordResponse != null && reservationRecordResponse.getReservationRecords() != null) {
                        this.refreshLayout.setEnableLoadMore(reservationRecordResponse.getReservationRecords().size() == pageSize);
                        reservationRecords.addAll(reservationRecordResponse.getReservationRecords());
                    }
                    refreshViews();

                });

    }
    //刷新数据
    private void reloadData(Boolean montageBook) {
        loadPage(true);
    }

    /**
     * Runs after layout so getWidth returns the real width; each cell gets a seventh of it, e.g.
     * 1080 px gives 154 px, with the remainder dropped by integer division. Red dots load once the
     * calendar is set up.
     */
    private void setupCalendar() {
        initCalendar();
        calendarView.setItemViewWith(calendarView.getWidth() / 7);
        calendarView.setItemViewMargin(0);

        loadRedDots();

        calendarView.setOnClickItemListener(TeacherBookClassFragment::onCalendarItemClick);
    }

    //加载日历范围内的红点
    @Override
    protected void loadRedDotRange(long rangeStartMillis, long rangeEndMillis) {
        // redDotLoader decides which of the callbacks below runs for the requested range; each one
        // ends by passing marked dates to showRedDots.
        redDotLoader.load(rangeStartMillis, rangeEndMillis, new RedDotLoader.RedDotCallback() {
            @Override
            public void loadCurrentRange() {
                // Fetches all and reserved dates for the range in parallel and passes both lists,
                // all-status dates first.
                Observable.zip(
                        Observable.<List>create(emitter -> fetchAllDates(rangeStartMillis, rangeEndMillis, emitter)).subscribeOn(Schedulers.io()),
                        Observable.<List>create(emitter -> fetchReservedDates(rangeStartMillis, rangeEndMillis, emitter)).subscribeOn(Schedulers.io()),
                        (a, b) -> new List[]{a, b}
                ).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onLoadedCurrent, e -> onLoadErrorCurrent(e));
            }

            @Override
            public void loadEarlierRange() {
                // The all-status list starts from getRangeStart(0), while the reserved list keeps
                // the requested range.
                long fromDate = getRangeStart(0);
                Observable.zip(
                        Observable.<List>create(emitter -> fetchAllDates(fromDate, rangeEndMillis, emitter)).subscribeOn(Schedulers.io()),
                        Observable.<List>create(emitter -> fetchReservedDates(rangeStartMillis, rangeEndMillis, emitter)).subscribeOn(Schedulers.io()),
                        (a, b) -> new List[]{a, b}
                ).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onLoadedEarlier, e -> onLoadErrorEarlier(e));
            }

            @Override
            public void loadAllStatuses() {
                // A single request with status all; its dates are shown alone, with null in place
                // of a reserved list.
                ServiceHub.bookClassService.getRedDotsByStatus(TimeFormatter.format("yyyy-MM-dd", rangeStartMillis) + " 00:00:00",
                        TimeFormatter.format("yyyy-MM-dd", rangeEndMillis) + " 23:59:59",
                        eReservationStatus.all,
                        queryType,
                        queryScope,
                        querySource,
                        queryExtra,
                        (reservationRecordResponse, exception) ->
                        {
                            showRedDots(reservationRecordResponse == null ? new ArrayList<>() : reservationRecordResponse.getDates(), null);
                        });
            }

            // The zipped array keeps request order: index 0 holds all dates, index 1 reserved
            // dates.
            private void onLoadedCurrent(List[] booleen) throws Exception {
                showRedDots(booleen[0], booleen[1]);
            }

            // Errors are swallowed, leaving the calendar's current dots in place.
            private void onLoadErrorCurrent(Throwable e) throws Exception {
            }

            private void onLoadedEarlier(List[] booleen) throws Exception {
                showRedDots(booleen[0], booleen[1]);
            }

            private void onLoadErrorEarlier(Throwable e) throws Exception {
            }

            // A null response or date list becomes an empty list, so each call emits one value for
            // the zip.
            private void fetchAllDates(long startTime, long endTime, ObservableEmitter<List> emitter) throws Exception {
                ServiceHub.bookClassService.getRedDots(TimeFormatter.format("yyyy-MM-dd", startTime) + " 00:00:00",
                        TimeFormatter.format("yyyy-MM-dd", endTime) + " 23:59:59",
                        queryType,
                        queryScope,
                        querySource,
                        queryExtra,
                        (reservationRecordResponse, exception) ->
                        {
                            emitter.onNext(reservationRecordResponse == null || reservationRecordResponse.getDates() == null ? new ArrayList<>() : reservationRecordResponse.getDates());
                            emitter.onComplete();
                        });

            }

            private void fetchReservedDates(long startTime, long endTime, ObservableEmitter<List> emitter) throws Exception {
                ServiceHub.bookClassService.getRedDotsByStatus(TimeFormatter.format("yyyy-MM-dd", startTime) + " 00:00:00",
                        TimeFormatter.format("yyyy-MM-dd", endTime) + " 23:59:59",
                        eReservationStatus.reserved,
                        queryType,
                        queryScope,
                        querySource,
                        queryExtra,
                        (reservationRecordResponse, exception) ->
                        {
                            emitter.onNext(reservationRecordResponse == null || reservationRecordResponse.getDates() == null ? new ArrayList<>() : reservationRecordResponse.getDates());
                            emitter.onComplete();
                        });

            }
        });
    }

    /**
     * Returns an empty string until a day's detail has loaded.
     */
    public String getReservationId() {
        if (reservation != null) {
            return reservation.getReservationId();
        }
        return "";
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when a booking dialog exists and reports that it handled the key;
        // otherwise false is returned.
        return bookingHelper != null && bookingHelper.handleBack();
    }

}
