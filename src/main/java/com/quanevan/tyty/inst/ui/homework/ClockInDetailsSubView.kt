/*
 * Shows the clock-in report for one shared assignment as two lists side by side, a left list and a
 * right list that both receive the same paged report rows, plus comment-rate and completion-rate
 * summary lines. loadReports drives all of it. A refresh resets the paging window, and every
 * successful response moves offset and endIndex forward by pageSize. On a refresh, each list gets
 * a header row of type 1 placed first, and the right header also carries the dates taken from the
 * first row's histories. The urge, check and comment buttons each call a service; success of check
 * or comment reloads the first page with the last stored date range.
 */
package com.quanevan.tyty.inst.ui.homework

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanevan.common.UI.ListEmptyView
import com.quanevan.common.UI.activity.BaseActivity
import com.quanevan.common.UI.base.BasePresenter
import com.quanevan.common.UI.base.BaseView
import com.quanevan.service.common.ResponseChecker
import com.quanevan.service.common.ServiceHub
import com.quanevan.service.common.ServiceResponse
import com.quanevan.service.social.eAssignmentReportType
import com.quanevan.service.social.model.AssignmentReportResponse
import com.quanevan.service.social.model.CheckDorredexResponse
import com.quanevan.service.social.model.SShareAssignment
import com.quanevan.service.social.model.eReviewType
import com.quanevan.tyty.common.app.AppContext
import com.quanevan.tyty.common.tools.DateUtils
import com.quanevan.tyty.inst.R
import com.quanevan.tyty.inst.ui.group.homework.OnKeyCheckDorredexListActivity
import com.quanevan.tyty.inst.ui.homework.adapter.ClockInDetailsLeftAdapter
import com.quanevan.tyty.inst.ui.homework.adapter.ClockInDetailsRightAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import ui.base.BaseSubview
import resources.ResourceUtil
import time.TimeFormatter
import tracking.ClickTracker
import com.quanevan.tyty.common.tools.NumberUtils
import java.math.RoundingMode

/**
 * sShareAssignment supplies the id, start and end times and the late-task flag used below, and
 * finalEndDay is the end of the range sent by the comment action.
 */
class ClockInDetailsSubView(
    activity: BaseActivity,
    val sShareAssignment: SShareAssignment,
    private val finalEndDay: String
) : BaseSubview<BaseView, BasePresenter<BaseView>>(activity, R.layout.clock_in_details_layout), View.OnClickListener {

    /**
     * Both dates hold yyyy-MM-dd text stored by loadReports and stay null until it first runs;
     * pull-to-refresh, load-more and the reloads after actions pass them back in.
     */
    private var startDate: String? = null
    private var endDate: String? = null
    /**
     * offset and endIndex form the window sent to the report request, so the first page asks for 0
     * to 19 and, after one success, the next asks for 20 to 39.
     */
    private var offset = 0
    private val pageSize = 20
    private var endIndex = pageSize - 1

    private val mLeftAdapter by lazy { ClockInDetailsLeftAdapter() }
    /**
     * Starts with no data; the late-task flag of the assignment is passed to the right adapter.
     */
    private val mRightAdapter by lazy {
        ClockInDetailsRightAdapter(
            null,
            sShareAssignment.hasSupportLateTask
        )
    }
    /**
     * These casts are nullable, so if a view id is not found, the calls made through ?. on that
     * view do nothing.
     */
    private val mSmartRefreshLayout by lazy { findViewById(R.id.swipe_refresh_layout) as SmartRefreshLayout? }
    private val mRecyclerView by lazy { findViewById(R.id.recycler_view) as RecyclerView? }
    private val rvContent by lazy { findViewById(R.id.rv_content) as RecyclerView? }

    // 空数据视图
    private val mEmptyView by lazy { ListEmptyView(activity) }
    //跟踪打卡情况
    private val tvDuCu by lazy { findViewById(R.id.tv_du_cu) as TextView }

    //审核打卡情况
    private val tvCheck by lazy { findViewById(R.id.tv_check) as TextView }

    //评论打卡
    private val tvCommend by lazy { findViewById(R.id.tv_commend) as TextView }

    //评论率
    private val tvTotalCommend by lazy { findViewById(R.id.tv_total_commend) as TextView }

    //总完成率
    private val tvFinalTotalFinish by lazy { findViewById(R.id.tv_final_total_finish) as TextView }

    override fun initView() {
        super.initView()
        // Only the image and header are set here; the empty view is attached to the left adapter
        // after the first response arrives.
        showEmptyHint()

        // Both listeners reuse the stored dates, which loadReports formats again on each call.
        mSmartRefreshLayout?.setOnRefreshListener {
            loadReports(true, startDate, endDate)
        }
        mSmartRefreshLayout?.setOnLoadMoreListener {
            loadReports(false, startDate, endDate)
        }
        mRecyclerView?.layoutManager = LinearLayoutManager(getHostActivity())
        mRecyclerView?.adapter = mLeftAdapter
        rvContent?.layoutManager = LinearLayoutManager(getHostActivity())
        rvContent?.adapter = mRightAdapter
        tvDuCu.setOnClickListener(this)
        tvCheck.setOnClickListener(this)
        tvCommend.setOnClickListener(this)
    }

    /**
     * The click is recorded first, then dispatched by view id; any other id does nothing.
     */
    override fun onClick(v: View?) {
        ClickTracker.onClick(v)
        if (v?.id == R.id.tv_du_cu) {
            onDuCuClick()
        } else if (v?.id == R.id.tv_check) {
            onCheckClick()
        } else if (v?.id == R.id.tv_commend) {
            onCommendClick()
        }
    }

    private fun showEmptyHint() {
        mEmptyView.setImage(R.drawable.ls_word_default_teaching_material_icon)
        mEmptyView.setHeader(R.string.nodata_message_header_no_data_yet)
    }

    fun loadReports(toRefresh: Boolean, startDate: String?, endDate: String?) {
        // The formatted values are stored so later refreshes and page loads reuse the same range.
        this.endDate = TimeFormatter.format(endDate, "yyyy-MM-dd")
        this.startDate = TimeFormatter.format(startDate, "yyyy-MM-dd")
        // Only a refresh goes back to the first window; a load-more keeps the window advanced by
        // the last success.
        if (toRefresh) {
            offset = 0
            endIndex = pageSize - 1
        }
        showLoadingView()
        ServiceHub.socialService.getAssignmentReport(
            sShareAssignment.id,
            eAssignmentReportType.report,
            offset,
            endIndex, this.startDate, this.endDate
        ) { response, exception ->
            val success = ResponseChecker.check(
                getHostActivity(),
                response,
                exception,
                ResourceUtil.getString(R.string.descrip_q_qiu)
            )
            // The window moves forward only on success, so a failed load-more asks for the same
            // page again next time.
            if (success) {
                offset += pageSize
                endIndex += pageSize
                val data = response.userAssignmentReports as List<AssignmentReportResponse.UserAssignmentReportsDTO>?
                if (toRefresh) {
                    val leftList = arrayListOf<AssignmentReportResponse.UserAssignmentReportsDTO>()
                    val leftInfo = AssignmentReportResponse.UserAssignmentReportsDTO()
                    leftInfo.type =1
                    leftList.add(leftInfo)
                    leftList.addAll(data.orEmpty())

                    mLeftAdapter.setNewData(leftList)
                    val rightList = arrayListOf<AssignmentReportResponse.UserAssignmentReportsDTO>()
                    val rightInfo = AssignmentReportResponse.UserAssignmentReportsDTO()
                    rightInfo.type =1
                    // Column dates come from the first row only, which ties the right header to
                    // that row's history order.
                    rightInfo.dates = collectDates(data)
                    rightList.add(rightInfo)
                    rightList.addAll(data.orEmpty())
                    mRightAdapter.setNewData(rightList)
                    // Both rates are recomputed only on refresh; load-more leaves them as they
                    // were.
                    tvTotalCommend.text =
                        "${ResourceUtil.getString(R.string.description_dpl)}：${
                            commentRate(
                                response
                            )
                        }"
                    tvFinalTotalFinish.text =
                        "${ResourceUtil.getString(R.string.total_completion_rate)}：${
                            completionRate(
                                response
                            )
                        }"
                } else {
                    // Non-empty pages are appended to both adapters, keeping the two lists row for
                    // row in step.
                    mSmartRefreshLayout?.finishLoadMore(true);
                    if (data.isNullOrEmpty().not()) {
                        mLeftAdapter.addData(data!!)
                        mRightAdapter.addData(data)
                    }
                }
            } else {
                // On failure, load-more is finished as failed, and this also runs when the failed
                // call was a refresh.
                mSmartRefreshLayout?.finishLoadMore(false)
            }
            // The empty view is attached once and kept for later loads.
            if (mLeftAdapter.emptyView == null) {
                mLeftAdapter.emptyView = mEmptyView
            }
            // finishRefresh and hideLoadingView run after every response, successful or not.
            mSmartRefreshLayout?.finishRefresh()
            hideLoadingView()
        }
    }

    /**
     * Returns the date of each history entry of the first row; if an exception is thrown part way
     * through, it returns the dates gathered so far.
     */
    private fun collectDates(data: List<AssignmentReportResponse.UserAssignmentReportsDTO>?): ArrayList<String> {
        val dates = arrayListOf<String>()
        try {
            if (data.isNullOrEmpty().not()
            ) {
                val list = data!![0].histories
                list.toList().forEach {
                    dates.add(it.date)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dates
    }

    /**
     * Divides commented count by total count as doubles and passes the quotient as text, for
     * example 3 of 8 gives "0.375", with 2 digits and HALF_UP rounding. A zero total does not
     * throw here, because double division gives NaN or Infinity; "0%" comes back only for a null
     * response or a thrown exception.
     */
    private fun commentRate(response: AssignmentReportResponse?): String {
        try {
            if (response != null) {
                return NumberUtils.getDoublePercentage(
                    response.shareTotalSubTaskCommentedCount.toDouble()
                        .div(response.shareTotalSubTaskCount.toDouble()).toString(), 2,
                    RoundingMode.HALF_UP
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "0%"
    }

    /**
     * Same computation as commentRate but with the done count, so 6 done of 8 passes "0.75".
     */
    private fun completionRate(response: AssignmentReportResponse?): String {
        try {
            if (response != null) {
                return NumberUtils.getDoublePercentage(
                    response.shareTotalSubTaskDoneCount.toDouble()
                        .div(response.shareTotalSubTaskCount.toDouble()).toString(), 2,
                    RoundingMode.HALF_UP
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "0%"
    }

    private fun onCheckClick() {
        AppContext.instance.canForwardWithoutBind()
        if (sShareAssignment == null) return
        getHostActivity().showLoadingDialog()

        // A count of -7 or lower stops before the request and closes the loading dialog; -6 goes
        // on to the check call.
        val count = DateUtils.instance.daysUntil(this.sShareAssignment.endDateTime)
        if (count <= -7) {
            showToast(ResourceUtil.getString(R.string.message_tst_seven_day_of_homework_overdue))
            getHostActivity().dismissLoadingDialog()
            return
        }

        ServiceHub.socialService.checkDorredex(this.sShareAssignment.id, null) { response, exception ->
            onCheckDorredexLoaded(response, exception)
        }
    }

    /**
     * The loading dialog shown by onCheckClick is closed before the response is examined.
     */
    private fun onCheckDorredexLoaded(response: CheckDorredexResponse?, exception: Exception?) {
        getHostActivity().dismissLoadingDialog()
        val success = ResponseChecker.checkWithOptions(getHostActivity(), response, exception, "", false, false)
        if (success) {
            // A record count of zero or less means there is nothing to score, so the report
            // reloads; otherwise the list screen opens and its result reloads the report.
            if (response!!.recordCount.toInt() <= 0) {
                loadReports(true, startDate, endDate)
                showToast(ResourceUtil.getString(R.string.message_new_job_has_been_check))
            } else {
                showToast(ResourceUtil.getString(R.string.message_finish_check_homework_please_confirm_score))
                OnKeyCheckDorredexListActivity.startForResult(getHostActivity(), this.sShareAssignment.id, "") { i, intent ->
                    onCheckResult(
                        i,
                        intent
                    )
                }
            }
        } else {
            // On failure, the response's own message is shown if present, otherwise text built
            // from the exception; if neither exists, nothing is shown.
            if (!TextUtils.isEmpty(response?.message)) {
                showToast(response?.message)
            } else if (exception != null) {
                showToast(ResponseChecker.getErrorMessage(exception, ResourceUtil.getString(R.string.button_du_cu)))
            }
        }
    }

    /**
     * The result code and intent are ignored; every return from the list screen triggers a full
     * refresh.
     */
    private fun onCheckResult(i: Int, intent: Intent?) {
        loadReports(true, startDate, endDate)
    }

    private fun onCommendClick() {
        AppContext.instance.canForwardWithoutBind()
        if (sShareAssignment == null) return
        getHostActivity().showLoadingDialog()

        // This range comes from the assignment start and finalEndDay, not from the dates stored by
        // loadReports.
        val startDate = TimeFormatter.format(sShareAssignment.startDateTime, "yyyy-MM-dd")
        val endDate = TimeFormatter.format(finalEndDay, "yyyy-MM-dd")
        ServiceHub.reviewService.reviewAssignment(eReviewType.text, sShareAssignment.id, startDate, endDate) { response, exception ->
            onCommendResult(response, exception)
        }
    }

    private fun onCommendResult(response: ServiceResponse?, exception: Exception?) {
        getHostActivity().dismissLoadingDialog()
        val success = ResponseChecker.checkWithOptions(getHostActivity(), response, exception, "", false, false)
        if (success) {
            showToast(ResourceUtil.getString(R.string.message_course_czcg))
            // The report is reloaded after success so the comment counts and rates update.
            loadReports(true, startDate, endDate)
        } else {
            if (!TextUtils.isEmpty(response?.message)) {
                showToast(response?.message)
            } else if (exception != null) {
                showToast(ResponseChecker.getErrorMessage(exception, ResourceUtil.getString(R.string.button_du_cu)))
            }
        }
    }

    private fun onDuCuClick() {
        AppContext.instance.canForwardWithoutBind()
        if (sShareAssignment == null) return
        getHostActivity().showLoadingDialog()
        // Urging sends only the assignment id, and its result does not reload the report.
        ServiceHub.socialService.urgeAssignment(null, sShareAssignment.id, null) { response, exception ->
            onDuCuResult(response, exception)
        }
    }

    private fun onDuCuResult(response: ServiceResponse?, exception: Exception?) {
        getHostActivity().dismissLoadingDialog()
        val success = ResponseChecker.checkWithOptions(getHostActivity(), response, exception, "", false, false)
        if (success) {
            showToast(ResourceUtil.getString(R.string.message_course_czcg))
            return
        }
        // A response code of -2 shows the same success toast instead of an error message.
        if (response?.code == -2){
            showToast(ResourceUtil.getString(R.string.message_course_czcg))
            return
        }
        if (!TextUtils.isEmpty(response?.message)) {
            showToast(response?.message)
        } else if (exception != null) {
            showToast(ResponseChecker.getErrorMessage(exception, ResourceUtil.getString(R.string.button_du_cu)))
        }
    }
}
