/*
 * Shows a clock-in ranking poster in one of two modes: a single day's ranking (reportType 0) or
 * the ranking over a start–end range (reportType 1). A companion starter packs the extras,
 * onCreate reads the mode, initViews sets up every view for that mode, and loadRankingData fetches
 * the report and fills the matching adapter. The mode lives in a companion field, so every
 * instance shares it, and initViews must run before loadRankingData. Scrolling fades in the title
 * bar. The save button renders the scroll view to a JPEG off the main thread and adds it to the
 * gallery, and in range mode the share button feeds the loaded rows to ShareRankDialog.
 */
package com.quanevan.tyty.inst.ui.homework

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanevan.common.UI.activity.BaseActivity
import com.quanevan.service.common.ResponseChecker
import com.quanevan.service.common.ServiceHub
import com.quanevan.service.social.eAssignmentReportType
import com.quanevan.service.social.model.AssignmentReportResponse
import com.quanevan.service.social.model.SGroupInfo
import com.quanevan.service.social.model.SUserStats
import com.quanevan.service.user.model.SUser
import com.quanevan.tyty.common.app.AppContext
import com.quanevan.tyty.common.model.cache.bitmap.BitmapUtils
import com.quanevan.tyty.common.tools.ImageLoadUtils
import com.quanevan.tyty.inst.R
import com.quanevan.tyty.inst.ui.homework.adapter.ClockInAllDayRankingAdapter
import com.quanevan.tyty.inst.ui.homework.adapter.ClockInNotToListAdapter
import com.quanevan.tyty.inst.ui.homework.adapter.ClockInSingleDayRankingAdapter
import com.zhy.autolayout.AutoFrameLayout
import resources.ResourceUtil
import share.rank.ShareRankDialog
import app.common.ToastUtils
import tracking.ClickTracker
import time.TimeFormatter
import utils.ViewStyleUtils
import java.io.File
import java.util.ArrayList
import java.util.UUID

class ClockInRankingPosterActivity : BaseActivity() {

    companion object {
        // 0：单日排行，1：活动总排行
        private var reportType = 0

        /**
         * Starts the poster in range mode (reportType 1). If activity is null, startActivity is
         * skipped but the shared reportType is still set to 1.
         */
        fun startReportPoster(
            activity: Activity?, shareId: String?, activityName: String?, currentIndex: Int?
            , currentDate: String?, totalDay: String?, startDay: String?, endDay: String?
        ) {
            val intent = Intent(activity, ClockInRankingPosterActivity::class.java)
            intent.putExtra("shareId", shareId)
            intent.putExtra("activityName", activityName)
            intent.putExtra("currentIndex", currentIndex)
            intent.putExtra("currentDate", currentDate)
            intent.putExtra("totalDay", totalDay)
            intent.putExtra("startDay", startDay)
            intent.putExtra("endDay", endDay)
            intent.putExtra("reportType", 1)
            activity?.startActivity(intent)
            reportType = 1
        }

        @JvmStatic
        fun startDailyPoster(
            activity: Activity?, shareId: String?, activityName: String?, currentIndex: Int?
            , currentDate: String?, totalDay: String?, startDay: String?, endDay: String?
        ) {
            val intent = Intent(activity, ClockInRankingPosterActivity::class.java)
            intent.putExtra("shareId", shareId)
            intent.putExtra("activityName", activityName)
            intent.putExtra("currentIndex", currentIndex)
            intent.putExtra("currentDate", currentDate)
            intent.putExtra("totalDay", totalDay)
            intent.putExtra("startDay", startDay)
            intent.putExtra("endDay", endDay)
            intent.putExtra("reportType", 0)
            activity?.startActivity(intent)
            reportType = 0
        }
    }

    /**
     * Each extra is read once, on first access; a missing String extra becomes "" and a missing
     * currentIndex becomes 0.
     */
    private val shareId by lazy { intent.getStringExtra("shareId") ?: "" }
    private val activityName by lazy { intent.getStringExtra("activityName") ?: "" }
    private val currentIndex by lazy { intent.getIntExtra("currentIndex", 0) }
    private val currentDate by lazy { intent.getStringExtra("currentDate") ?: "" }
    private val totalDay by lazy { intent.getStringExtra("totalDay") ?: "" }
    private val startDay by lazy { intent.getStringExtra("startDay") ?: "" }
    private val endDay by lazy { intent.getStringExtra("endDay") ?: "" }

    private val singleDayAdapter by lazy { ClockInSingleDayRankingAdapter() }
    private val allDayAdapter by lazy { ClockInAllDayRankingAdapter() }
    private val notToListAdapter by lazy { ClockInNotToListAdapter() }

    /**
     * Both getAssignmentReport calls pass page 0 with a page size of Int.MAX_VALUE, and neither
     * value changes anywhere in this class.
     */
    private var pageIndex: Int = 0
    private var pageSize: Int = Int.MAX_VALUE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clock_in_ranking_poster)
        // This must run before initViews and loadRankingData, since both branch on reportType to
        // pick the adapter, the texts, the background and the request.
        reportType = intent.getIntExtra("reportType", reportType)
        initViews()
        loadRankingData()
    }

    private fun initViews() {
        findViewById<AppCompatImageView>(R.id.iv_back)?.let {
            it.setOnClickListener { view ->
                ClickTracker.onClick(view)
                finish()
            }
        }
        findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.layoutManager = LinearLayoutManager(this)
            // The adapter is chosen once here, and loadRankingData fills only the adapter that
            // matches the same reportType, so the two must stay in step.
            if (reportType == 0) {
                it.setAdapter(singleDayAdapter)
            } else {
                it.setAdapter(allDayAdapter)
            }
            // The list gets a white background, with two radii of 20 scaled for the screen and two
            // radii of 0.
            ViewStyleUtils.setRoundBackground(
                it,
                ResourceUtil.getColor(R.color.ls_color_white),
                AppContext.instance.screenAdapter.sizeScaler().scale(20),
                AppContext.instance.screenAdapter.sizeScaler().scale(20),
                0,
                0
            )
        }
        findViewById<RecyclerView>(R.id.mUnListRecyclerView)?.let {
            // A two-column grid for the checked-in users that overflow the first 30 on the daily
            // poster; loadRankingData fills it through notToListAdapter.
            it.layoutManager = GridLayoutManager(this, 2)
            it.setAdapter(notToListAdapter)
            ViewStyleUtils.setGradientRoundBackground(
                it,
                ResourceUtil.getColor(R.color.ls_color_white),
                ResourceUtil.getColor(R.color.ls_color_white),
                AppContext.instance.screenAdapter.sizeScaler().scale(20)
            )
            it.setPadding(
                AppContext.instance.screenAdapter.spacingScaler().scaleSpacing(45),
                AppContext.instance.screenAdapter.spacingScaler().scaleSpacing(72),
                AppContext.instance.screenAdapter.spacingScaler().scaleSpacing(45),
                AppContext.instance.screenAdapter.spacingScaler().scaleSpacing(20)
            )
        }
        findViewById<TextView>(R.id.mTvDates)?.let {
            it.text = TimeFormatter.formatDateRange(startDay, endDay)
        }
        findViewById<TextView>(R.id.mTvActivityName)?.let {
            it.text = activityName
        }
        findViewById<TextView>(R.id.mTvTopTitle)?.let {
            it.text = activityName
        }
        findViewById<TextView>(R.id.mTvTopTips)?.let {
            // For example, currentIndex 3 and totalDay "10" give the date label followed by
            // "（3/10天）".
            it.text = "${dateLabel()}（${currentIndex}/${totalDay}天）"
        }
        // The !! means the layout must contain mTvTopTips. INVISIBLE, not GONE, keeps its space in
        // range mode, so the layout does not shift.
        findViewById<TextView>(R.id.mTvTopTips)!!.let {
            it.visibility = when (reportType) {
                0 -> View.VISIBLE
                else -> View.INVISIBLE
            }
        }
        findViewById<TextView>(R.id.mTvSavePhoto)?.let {
            it.setOnClickListener { view ->
                ClickTracker.onClick(view)
                savePosterImage()
            }
        }
        findViewById<TextView>(R.id.mTvShare)?.let {
            // The whole range's ranking, shared as a picture (ShareRankDialog).
            it.visibility = if (reportType == 1) View.VISIBLE else View.GONE
            it.setOnClickListener { view ->
                ClickTracker.onClick(view)
                // Rows with type 1 are dropped, which include the header row that loadRankingData
                // puts at the top of allDayAdapter. Each remaining row becomes an SUserStats whose
                // user carries the id, nickname and avatar, with subTaskDoneCount as its count.
                val stats = allDayAdapter.data.filter { r -> r.type != 1 }.map { r ->
                    SUserStats().apply {
                        user = SUser().apply { userId = r.userId; nickname = r.nickname; photourl = r.avatarUrl }
                        count = r.subTaskDoneCount
                    }
                }
                val dialog = ShareRankDialog(this, stats, SGroupInfo().apply { title = activityName }, null)
                // The lookup comes after show() because a Dialog builds its content view on first
                // show. The cast expects tv_filter_period to be a TextView in the dialog's layout,
                // and it is overwritten with the bracketed date range.
                dialog.show()
                (dialog.findViewById<View>(R.id.tv_filter_period) as TextView).text = "(${TimeFormatter.formatDateRange(startDay, endDay)})"
            }
        }
        findViewById<TextView>(R.id.mTvUnListTitle)?.let {
            val stringTitle30 = if (reportType == 0) R.string.title_mrsb_out_30
            else R.string.title_hdsb_out_30
            // The 30 passed here matches the cut-off in loadRankingData, where checked-in users
            // beyond the first 30 go to the grid that sits under this title.
            it.text = String.format(ResourceUtil.getString(stringTitle30), 30)
        }
        // The listener is added to the view tree observer, so it fires on scroll changes anywhere
        // in the tree and always passes this NestedScrollView to onSrollChange.
        findViewById<NestedScrollView>(R.id.sc)!!.let {
            // 监听滚动事件
            it.viewTreeObserver.addOnScrollChangedListener {
                onSrollChange(it)
            }
        }
        // Daily and range mode each get their own top background image.
        findViewById<ImageView>(R.id.iv_bg).let {
            val resImage = when (reportType) {
                0 -> R.drawable.iv_clock_in_ranking_top_bg2
                else -> R.drawable.iv_clock_in_ranking_top_bg3
            }
            ResourceUtil.setImageResource(it, resImage)
        }
    }

    /**
     * The scroll distance in pixels over which the title bar fades from transparent to opaque.
     */
    private val mAlphaDistance by lazy {
        ResourceUtil.getDimensionPixelSize(R.dimen.len_330_s)
    }

    /**
     * NestedScrollView 滚动时，按 scrollY 调整标题栏的透明度。
     */
    private fun onSrollChange(scrollView: NestedScrollView) {
        val scrollY = scrollView.scrollY
        // alpha is scrollY / mAlphaDistance, capped at 1. If mAlphaDistance were 400, a scrollY of
        // 200 gives 0.5, and a scrollY of 800 gives 2.0, which is capped to 1.0.
        val alpha = if (scrollY / mAlphaDistance.toDouble() >= 1) 1.0 else scrollY / mAlphaDistance.toDouble()
        findViewById<View>(R.id.mTitleBg)?.let {
            it.setAlpha(alpha.toFloat())
        }
        findViewById<TextView>(R.id.mTvTopTitle)?.let {
            it.setAlpha(alpha.toFloat())
        }
    }

    /**
     * The bottom margin passed to captureScrollView along with the empty view's height when the
     * poster bitmap is rendered.
     */
    private val mMarginBottom by lazy {
        ResourceUtil.getDimensionPixelSize(R.dimen.len_350_s)
    }

    private fun savePosterImage() {
        // The height is read here on the UI thread, before the background work starts; the !!
        // requires mBottomEmptyView to exist in the layout.
        val emptyViewHeight = findViewById<View>(R.id.mBottomEmptyView)!!.height
        showProgress()
        // The random UUID gives each save its own file name in saveImageDir, so earlier posters
        // are not overwritten.
        val output = File(AppContext.instance.saveImageDir, "${UUID.randomUUID()}.jpg")
        if (output.exists()) {
            output.delete()
        }
        // Rendering and compressing run on the shared executor, so they don't block the main
        // thread; the progress shown above is dismissed only in the finally block.
        AppContext.instance.executor.execute {
            var saved = false
            try {
                val view = findViewById<NestedScrollView>(R.id.sc)
                val bitmap = ImageLoadUtils.captureScrollView(view, emptyViewHeight, mMarginBottom)
                ImageLoadUtils.saveBitmapToFile(
                    output,
                    bitmap, Bitmap.CompressFormat.JPEG
                )
                // saved becomes true only when both the capture and the file write finish without
                // throwing.
                saved = true
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // This runs whether or not capture and save succeeded. The gallery save only runs
                // after a successful write, and the toast only appears when saveImageToGallery
                // returns a bitmap for output.path; a failed write shows the save failure.
                runOnUiThread {
                    dismissProgress()
                    val bitmap = if (saved) BitmapUtils.saveImageToGallery(currentActivity(), output.path) else null
                    if (null != bitmap) {
                        ToastUtils.makeText(
                            this@ClockInRankingPosterActivity,
                            ResourceUtil.getString(R.string.messgae_tst_already_save_image),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (!saved) {
                        ToastUtils.makeText(
                            this@ClockInRankingPosterActivity,
                            ResourceUtil.getString(R.string.message_tst_save_failed),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }

    /**
     * Fetches the report for the current mode and turns it into the section rows the adapters
     * expect. On a failed check or an empty result, it falls back to placeholder rows with "0"
     * counts and empty lists, so the poster still draws its frame.
     */
    private fun loadRankingData() {
        if (reportType == 0) {
            showProgress()
            ServiceHub.socialService.getAssignmentReport(
                shareId,
                eAssignmentReportType.daily, pageIndex, pageSize, currentDate, currentDate
            ) { assignmentReportResponse, ex ->
                dismissProgress()
                // The last argument, false, is passed to ResponseChecker.checkResponse. When the
                // check fails, the else branch further down shows the same placeholder rows as an
                // empty result.
                if (ResponseChecker.checkResponse(
                        currentActivity(),
                        assignmentReportResponse, ex, ResourceUtil.getString(R.string.tst_q_qiu), false
                    )
                ) {
                    // Only the first DailyAssignmentStatusDTO is used, because the request asks
                    // for the single day currentDate to currentDate.
                    if (assignmentReportResponse.dailyAssignmentStatus.isNotEmpty()) {
                        val dailyAssignmentStatusDTO =
                            assignmentReportResponse.dailyAssignmentStatus[0]
                        val data =
                            ArrayList<AssignmentReportResponse.DailyAssignmentStatusDTO>()
                        val unData =
                            ArrayList<AssignmentReportResponse.UserAssignmentReportsDTO>()

                        // Sections are added in a fixed order: the unchecked count tagged 2, the
                        // unchecked users tagged 3, the checked count tagged 1, then the checked
                        // users tagged 0. singleDayAdapter receives the rows in this order.
                        data.add(
                            AssignmentReportResponse.DailyAssignmentStatusDTO(
                                dailyAssignmentStatusDTO.uncheckInUserSize,
                                2
                            )
                        )
                        data.add(
                            AssignmentReportResponse.DailyAssignmentStatusDTO(
                                dailyAssignmentStatusDTO.uncheckInUsers,
                                3
                            )
                        )
                        data.add(
                            AssignmentReportResponse.DailyAssignmentStatusDTO(
                                dailyAssignmentStatusDTO.checkInUserSize,
                                1
                            )
                        )
                        // A null checkInUsers counts as 0. With 45 users, the first 30 go into the
                        // main list as the tag-0 section, and users 31 to 45 go into the grid.
                        // With exactly 30, the else branch keeps all of them in the main list.
                        if (dailyAssignmentStatusDTO.checkInUsers?.size ?: 0 > 30) {
                            data.add(
                                AssignmentReportResponse.DailyAssignmentStatusDTO(
                                    dailyAssignmentStatusDTO.checkInUsers.subList(
                                        0,
                                        30
                                    ), 0
                                )
                            )
                            // subList gives a view of the same list; addUsersToReports copies each
                            // user into a new UserAssignmentReportsDTO in unData.
                            addUsersToReports(
                                unData, dailyAssignmentStatusDTO.checkInUsers.subList(
                                    30, dailyAssignmentStatusDTO.checkInUsers.size
                                )
                            )
                            // When the grid is shown, the main list's background is replaced with
                            // a gradient background of 20 scaled radius in place of the one set in
                            // initViews, and mBgView is hidden.
                            findViewById<RecyclerView>(R.id.mRecyclerView).let {
                                ViewStyleUtils.setGradientRoundBackground(
                                    it,
                                    ResourceUtil.getColor(R.color.ls_color_white),
                                    ResourceUtil.getColor(R.color.ls_color_white),
                                    AppContext.instance.screenAdapter.sizeScaler().scale(20)
                                )
                            }
                            findViewById<View>(R.id.mBgView)!!.visibility = View.INVISIBLE
                            findViewById<AutoFrameLayout>(R.id.mUnListRoot)!!.visibility =
                                View.VISIBLE
                        } else {
                            // With 30 or fewer users, the grid root is hidden. unData stays empty
                            // and is still passed to notToListAdapter below, which clears any
                            // earlier grid rows.
                            data.add(
                                AssignmentReportResponse.DailyAssignmentStatusDTO(
                                    dailyAssignmentStatusDTO.checkInUsers,
                                    0
                                )
                            )
                            findViewById<View>(R.id.mBgView)!!.visibility = View.VISIBLE
                            findViewById<AutoFrameLayout>(R.id.mUnListRoot)!!.visibility = View.GONE
                        }
                        singleDayAdapter.setNewData(data)
                        notToListAdapter.setNewData(unData)
                    } else {
                        // With no daily status, the rows are the two "0" counts and an empty user
                        // list, with no tag-3 section. notToListAdapter and the view visibilities
                        // are left as they were.
                        val data =
                            ArrayList<AssignmentReportResponse.DailyAssignmentStatusDTO>()
                        data.add(
                            AssignmentReportResponse.DailyAssignmentStatusDTO(
                                "0",
                                2
                            )
                        )
                        data.add(
                            AssignmentReportResponse.DailyAssignmentStatusDTO(
                                "0",
                                1
                            )
                        )
                        data.add(
                            AssignmentReportResponse.DailyAssignmentStatusDTO(
                                arrayListOf(),
                                0
                            )
                        )
                        singleDayAdapter.setNewData(data)
                    }
                } else {
                    // A failed response shows the same three placeholder rows as an empty daily
                    // result.
                    val data = ArrayList<AssignmentReportResponse.DailyAssignmentStatusDTO>()
                    data.add(
                        AssignmentReportResponse.DailyAssignmentStatusDTO(
                            "0",
                            2
                        )
                    )
                    data.add(
                        AssignmentReportResponse.DailyAssignmentStatusDTO(
                            "0",
                            1
                        )
                    )
                    data.add(AssignmentReportResponse.DailyAssignmentStatusDTO(arrayListOf(), 0))
                    singleDayAdapter.setNewData(data)
                }
            }
        } else {
            showProgress()
            // Range mode asks for the report type eAssignmentReportType.report over startDay to
            // endDay, not over currentDate.
            ServiceHub.socialService.getAssignmentReport(
                shareId,
                eAssignmentReportType.report, pageIndex, pageSize, startDay, endDay
            ) { assignmentReportResponse, ex ->
                dismissProgress()
                if (ResponseChecker.checkResponse(
                        currentActivity(),
                        assignmentReportResponse, ex, ResourceUtil.getString(R.string.tst_q_qiu), false
                    )
                ) {
                    if (assignmentReportResponse.userAssignmentReports.isNotEmpty()) {
                        val data =
                            ArrayList<AssignmentReportResponse.UserAssignmentReportsDTO>()
                        // A header row with type 1 goes first, followed by the users. Because the
                        // list was just checked to be non-empty, the flag passed here is always
                        // false in this branch.
                        data.add(
                            AssignmentReportResponse.UserAssignmentReportsDTO(
                                1,
                                assignmentReportResponse.userAssignmentReports == null || assignmentReportResponse.userAssignmentReports.size == 0
                            )
                        )
                        data.addAll(assignmentReportResponse.userAssignmentReports)
                        allDayAdapter.setNewData(data)
                        findViewById<View>(R.id.mBgView)!!.visibility = View.VISIBLE
                        findViewById<AutoFrameLayout>(R.id.mUnListRoot)!!.visibility = View.GONE
                    } else {
                        val data =
                            ArrayList<AssignmentReportResponse.UserAssignmentReportsDTO>()
                        // With no user reports, only the header row is shown, with its flag set to
                        // true.
                        data.add(
                            AssignmentReportResponse.UserAssignmentReportsDTO(
                                1,
                                true
                            )
                        )
                        allDayAdapter.setNewData(data)
                    }
                } else {
                    val data = ArrayList<AssignmentReportResponse.UserAssignmentReportsDTO>()
                    data.add(
                        AssignmentReportResponse.UserAssignmentReportsDTO(
                            1,
                            true
                        )
                    )
                    allDayAdapter.setNewData(data)
                }
            }
        }
    }

    /**
     * Wraps each UsersDTO in a UserAssignmentReportsDTO and appends it to unData; a null or empty
     * users list leaves unData unchanged.
     */
    private fun addUsersToReports(
        unData: ArrayList<AssignmentReportResponse.UserAssignmentReportsDTO>,
        users: List<AssignmentReportResponse.UsersDTO>?
    ) {
        if (!users.isNullOrEmpty()) {
            users?.forEach {
                unData.add(AssignmentReportResponse.UserAssignmentReportsDTO(it))
            }
        }
    }

    /**
     * If currentDate falls in the current year, the label uses "MM月dd日" with zero-padded month and
     * day. Otherwise it uses "yy年M月d日", with a two-digit year and unpadded month and day.
     */
    private fun dateLabel(): String {
        if (TimeFormatter.isThisYear(currentDate)) {
            return TimeFormatter.formatTimeByFormat(currentDate, "MM月dd日")
        } else {
            return TimeFormatter.formatTimeByFormat(currentDate, "yy年M月d日")
        }
    }
}
