/*
 * A grid sub-view for CollectionHomeworkActivity that lists dorredex items and clock-in sets and
 * lets the user publish, edit, delete, sort and select them. loadData pages through results with
 * createSearchArgu, which reads the activity's current filters, and handleWorkcellsResponse either
 * replaces or appends the adapter rows and moves the paging window forward. After any change,
 * refreshData reloads every row loaded so far in one call. Publishing goes from checkPubDorredex
 * to a tips dialog, then to checkPubDorredexState, which polls on a Timer until it reaches
 * pushPubDorredex. The network callbacks and the timer thread share viewDestroyed and
 * refreshTimer, and the activity's isNewVersion chooses between the V2 query and sort calls and
 * the collector-scoped ones.
 */
package com.quanevan.tyty.inst.ui.course.remark

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.FastClickGuard
import app.common.ToastUtils
import dialog.ConfirmDialog
import ranking.RankingDialog
import com.quanevan.common.UI.ListEmptyView
import com.quanevan.common.UI.activity.BaseActivity
import com.quanevan.common.UI.base.BasePresenter
import com.quanevan.common.UI.base.BaseView
import com.quanevan.service.common.ResponseChecker
import com.quanevan.service.common.ServiceHub
import com.quanevan.service.social.model.STaskSetting
import com.quanevan.service.social.model.SDorredex
import com.quanevan.service.social.model.WorkcellsResponse
import com.quanevan.service.social.model.ePubTempStatus
import com.quanevan.service.social.model.ePubTempTypeEnum
import com.quanevan.service.social.model.ePubDorredexTypeEnum
import com.quanevan.service.social.model.eQueryProjectType
import com.quanevan.service.social.model.task.eRecordStatus
import com.quanevan.service.social.model.task.gson_PubDorreDexSearchArgu
import com.quanevan.service.utils.LSLogUtils
import com.quanevan.tyty.common.app.AppContext
import com.quanevan.tyty.common.customView.LSSheetMenu
import com.quanevan.tyty.common.customView.SheetMenuHelper
import com.quanevan.tyty.inst.R
import com.quanevan.tyty.inst.ui.homework.CollectionHomeworkActivity
import com.quanevan.tyty.inst.ui.homework.CreateCardPracticeSettingActivity
import com.quanevan.tyty.inst.ui.homework.EditTaskModelSmartActivity_H
import com.quanevan.tyty.inst.ui.homework.GroupContext
import com.quanevan.tyty.inst.ui.homework.WorksChecker
import com.quanevan.tyty.inst.ui.homework.adapter.CollectionHomeworkAdapter
import com.quanevan.tyty.inst.ui.homework.dialog.ClockInSetDialog
import com.quanevan.tyty.inst.ui.homework.dialog.CollectionDeleteDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import tracking.ClickTracker
import ui.base.BaseSubview
import task.PagedLoader
import task.TaskEditDelegate
import resources.ResourceUtil
import java.util.Timer
import java.util.TimerTask

class CollectionHomeworkSubView(private val collectionHomeworkActivity: CollectionHomeworkActivity) :
    BaseSubview<BaseView?, BasePresenter<BaseView>?>(collectionHomeworkActivity, R.layout.collection_homework_layout),
    CollectionHomeworkAdapter.OnSortListener, PagedLoader, DorreDexMoveHelper.Listener {
    /**
     * startPos and endPos form an inclusive window of row positions, so 0..19 covers 20 rows.
     * After each successful load both move up by pageSize: 0..19 becomes 20..39.
     */
    private var startPos = 0
    private var endPos = 19
    private val pageSize = 20

    private val recyclerView by lazy { findView<RecyclerView>(R.id.recycler_view) }
    /**
     * Created with no data. It reads assignTaskUtils, which is also lazy, so the order of these
     * declarations does not matter.
     */
    private val adapter by lazy { CollectionHomeworkAdapter(null, assignTaskUtils) }
    private val assignTaskUtils: GroupContext by lazy { GroupContext.getInstance() }
    private val taskEditDelegate by lazy { TaskEditDelegate(activity, this) }
    private val smartRefreshLayout by lazy { findView<SmartRefreshLayout>(R.id.swipe_refresh_layout) }
    private val emptyView by lazy { ListEmptyView(activity) }
    /**
     * Keys 1 and 2 are the clock-in set actions dispatched by onMenuAction. Modify opens
     * ClockInSetDialog, and delete removes the whole set.
     */
    private val modifyMenuItems = hashMapOf(
        1 to ResourceUtil.getString(R.string.button_modify),
        2 to ResourceUtil.getString(R.string.menu_text_delete)
    )
    /**
     * Keys 3 and 5 edit and delete a single dorredex. The entries appear in the menu in this
     * order.
     */
    private val deleteMenuItems = linkedMapOf(
        3 to ResourceUtil.getString(R.string.button_b_ji_bian),
        5 to ResourceUtil.getString(R.string.menu_text_delete)
    )
    private val dorreDexMoveHelper: DorreDexMoveHelper by lazy { DorreDexMoveHelper() }
    /**
     * Holds the timer of the one pending publish-state poll, if any. Both scheduleStateCheck and
     * cancelRefreshTimer touch it only inside synchronized(this).
     */
    private var refreshTimer: Timer? = null
    /**
     * Read on the Timer thread and in network callbacks, and written by onInitView and
     * onDestroyView, so it is volatile.
     */
    @Volatile
    private var viewDestroyed = false
    /**
     * The delay between publish-state polls: 1000 * 5 = 5000 ms.
     */
    private val checkDelayMillis = (1000 * 5).toLong()

    /**
     * Replaces every row with the response, and is used only by refreshData. It leaves startPos
     * and endPos alone, so load-more goes on from the old window. With a null response the list is
     * emptied, and more data is still reported.
     */
    private fun showWorkcells(response: WorkcellsResponse?) {
        var hasMoreData = true
        adapter.data.clear()
        adapter.setNewData(response?.workcells)
        onDataUpdated()
        // More data is reported as absent only when the row count equals the server total. For
        // example, total 25 with 25 rows shown gives the no-more-data footer.
        if (response != null && adapter.data.size == response.total) {
            hasMoreData = false
        }
        if (hasMoreData) {
            smartRefreshLayout.setNoMoreData(false)
            smartRefreshLayout.finishLoadMore(true)
        } else {
            smartRefreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    /**
     * Drops the timer so that the next scheduleStateCheck creates a fresh one. It is called from
     * inside the timer's own task before the next query, and from onDestroyView.
     */
    private fun cancelRefreshTimer() {
        try {
            synchronized(this) {
                refreshTimer?.cancel()
                refreshTimer = null
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Shows progress and picks the id that the state query and the push will reuse. Whatever the
     * callback receives, it hides progress and goes on to the tips dialog.
     */
    private fun checkPubDorredex(
        epwte: ePubDorredexTypeEnum,
        dorredex: SDorredex
    ) {
        activity?.showProgress()
        // A dorredex is identified by dorredexId and a clock-in set by dorredexCollectorId. Any
        // other type sends an empty id.
        var dorredexId = ""
        if (epwte == ePubDorredexTypeEnum.dorredex) {
            dorredexId = dorredex.dorredexId
        } else if (epwte == ePubDorredexTypeEnum.dorredexCollector) {
            dorredexId = dorredex.dorredexCollectorId
        }

        ServiceHub.socialService.getCheckPubDorredex(epwte, dorredexId) { _, _ ->
            activity?.hideProgress()
            showPublishTipsDialog(epwte, dorredex, dorredexId)
        }
    }

    private fun showPublishTipsDialog(
        epwte: ePubDorredexTypeEnum,
        dorredex: SDorredex,
        dorredexId: String
    ) {
        // Only dorredex and dorredexCollector get a dialog. For any other type nothing is shown
        // and the flow stops.
        var tipsDialog: CollectionDeleteDialog? = null
        if (epwte == ePubDorredexTypeEnum.dorredex) {
            // The hint text is formatted with the current subject's name from the user session.
            val hint: String = String.format(
                ResourceUtil.getString(R.string.description_qdjmbfbxkjg),
                AppContext.userSession.currentSubject.getSubjectName()
            )
            tipsDialog = CollectionDeleteDialog(activity, hint, "")
        } else if (epwte == ePubDorredexTypeEnum.dorredexCollector) {
            tipsDialog = CollectionDeleteDialog(
                activity,
                ResourceUtil.getString(R.string.tips_fenfa_clock_in_set),
                ResourceUtil.getString(
                    R.string.tips_fenfa_clock_in_set_2
                )
            )
        }

        tipsDialog?.setOnConfirmListener { view: View? ->
            run {
                ClickTracker.onClick(view)
                // Progress stays up from here through every poll and the final push. Each terminal
                // branch of checkPubDorredexState and pushPubDorredex hides it.
                activity?.showProgress(false)
                checkPubDorredexState(activity, epwte, dorredex, dorredexId)
                // The dialog is dismissed right after polling starts. The progress shown above
                // stays visible.
                tipsDialog?.dismiss()
            }
        }
        tipsDialog?.show()
    }

    /**
     * Sets up the shared emptyView. handleWorkcellsResponse attaches it to the adapter once the
     * first response arrives.
     */
    private fun showEmptyState() {
        emptyView.setImage(R.drawable.ls_word_default_teaching_material_icon)
        emptyView.setHeader(R.string.nodata_message_header_no_data_yet)
    }

    private fun showItemMenu(view: View, dorredex: SDorredex?, pos: Int) {
        if (dorredex == null) {
            return
        }
        // Each menu entry passes its map key to onMenuAction, so the keys decide the action and
        // the values are only the labels.
        val menu = SheetMenuHelper.Builder()

        // Clock-in sets get modify and delete for the whole set. Every other item gets edit and
        // delete for that dorredex.
        if (dorredex.pubDorredexType == ePubDorredexTypeEnum.dorredexCollector) {
            modifyMenuItems.entries.forEach {
                menu.addItem(it.value) { view ->
                    ClickTracker.onClick(view)
                    onMenuAction(it.key, dorredex)
                }
            }
        } else {
            deleteMenuItems.entries.forEach {
                menu.addItem(it.value) { view ->
                    ClickTracker.onClick(view)
                    onMenuAction(it.key, dorredex)
                }
            }
        }

        menu.setStyle(LSSheetMenu.Style.itemStyle)
        menu.setHeight(180)
        menu.show(activity, view)
        menu.setWidth(-1)
    }

    /**
     * Builds the query from the current paging window and the filters read from the activity on
     * every call. Changing a filter therefore affects the next page request as well as refreshes.
     */
    private fun createSearchArgu(): gson_PubDorreDexSearchArgu.PubDorreDexSearchArgu {
        val argu = gson_PubDorreDexSearchArgu.PubDorreDexSearchArgu()
        argu.startPos = startPos
        argu.endPos = endPos
        argu.projectType = eQueryProjectType.all
        argu.tempType = ePubTempTypeEnum.pubEditor
        argu.title = collectionHomeworkActivity.getSearchTitle()
        // A status of all means no status filter. Any other status is sent as both tempStatus and
        // publisheStatus.
        if (collectionHomeworkActivity.tempStatus != ePubTempStatus.all) {
            argu.tempStatus = collectionHomeworkActivity.tempStatus
            argu.publisheStatus = collectionHomeworkActivity.tempStatus
        }
        // Duration is copied only when it is set. Difficulty, grade, course type and age step are
        // copied as they are, null included.
        if (collectionHomeworkActivity.duration != null) {
            argu.duration = collectionHomeworkActivity.duration
        }
        argu.difficultyLevel = collectionHomeworkActivity.difficultyLevel
        argu.grade = collectionHomeworkActivity.grade
        argu.courseType = collectionHomeworkActivity.courseType
        argu.ageStep = collectionHomeworkActivity.ageStep

        // pubDorredexType is set only in dorredex mode. Otherwise it is left at its default.
        if (collectionHomeworkActivity.isDorredex()) {
            argu.pubDorredexType = ePubDorredexTypeEnum.dorredex
        }
        return argu
    }

    /**
     * Handles the state area of a row. A clock-in set with zero items only shows a toast asking
     * for content first. Any other item goes through WorksChecker before the publish flow.
     */
    private fun onStateClicked(view: View, dorredex: SDorredex?) {
        if (dorredex == null) {
            return
        }

        if (dorredex.pubDorredexType == ePubDorredexTypeEnum.dorredexCollector) {
            if (dorredex.inCollectorDorredexCount <= 0) {
                val message =
                    ResourceUtil.getString(R.string.message_tst_edit_task_content_first)
                ToastUtils.makeText(activity, message, Toast.LENGTH_SHORT).show()
            } else {
                checkPubDorredex(ePubDorredexTypeEnum.dorredexCollector, dorredex)
            }
        } else {
            // Publishing a single dorredex runs only from WorksChecker's callback.
            WorksChecker.checkWorks(
                activity,
                dorredex.dorredexId,
                ResourceUtil.getString(R.string.message_alt_no_works_please_add)
            ) {
                checkPubDorredex(ePubDorredexTypeEnum.dorredex, dorredex)
            }
        }
    }

    /**
     * Shared by pull-to-refresh and load-more. ResponseChecker decides success and handles the
     * error display.
     */
    private fun handleWorkcellsResponse(
        response: WorkcellsResponse?,
        e: Exception?,
        refresh: Boolean
    ) {
        var isSuccess: Boolean = true
        var hasMoreData: Boolean = true

        // Refresh finishing and progress hiding happen on every response, success or not.
        smartRefreshLayout.finishRefresh()
        activity?.hideProgress()
        isSuccess = ResponseChecker.check(
            activity,
            response,
            e,
            ResourceUtil.getString(R.string.descrip_q_qiu)
        )

        if (isSuccess) {
            // The window moves only on success, so a failed load-more asks for the same page
            // again. For example, a successful refresh from 0..19 leaves 20..39.
            startPos += pageSize
            endPos += pageSize
            // A refresh replaces the rows. Load-more appends, and only when the page is non-empty.
            if (refresh) {
                adapter.setNewData(response?.workcells)
                onDataUpdated()
            } else {
                val workcells = response?.workcells
                workcells?.let {
                    if (it.isNotEmpty()) {
                        adapter.addData(it)
                    }
                }
            }
            if (response != null && adapter.data.size == response.total) {
                hasMoreData = false
            }
            if (hasMoreData) {
                smartRefreshLayout.setNoMoreData(false)
                smartRefreshLayout.finishLoadMore(true)
            } else {
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
            }
        } else if (!refresh) {
            smartRefreshLayout.finishLoadMore(false)
        }

        // The empty view is attached on the first response. Later calls find it set and skip this.
        if (adapter.emptyView == null) {
            adapter.setEmptyView(emptyView)
        }
    }

    private fun checkPubDorredexState(
        activity: BaseActivity?,
        epwte: ePubDorredexTypeEnum,
        dorredex: SDorredex,
        s: String
    ) {
        // The publish state runs as a small state machine. If onCheck is false, a check is started
        // and then polled. A status of wait or ing polls again after checkDelayMillis. fail shows
        // the server's errorMessage. success goes on to pushPubDorredex. Any other status just
        // hides the progress.
        ServiceHub.socialService.getCheckPubDorredexState(epwte, s) { response, excep ->
            if (viewDestroyed) return@getCheckPubDorredexState
            if (excep != null || response == null || !response.isSucess) {
                // The exception is logged only when there is no response.
                if (response == null) {
                    LSLogUtils.d("getCheckPubDorredex", excep!!.message)
                }
                var message = ""
                // Without a server message, the poor-network text is shown.
                if (response == null || TextUtils.isEmpty(response.message)) {
                    message = ResourceUtil.getString(R.string.message_poor_network)
                } else {
                    message = response.message
                }
                showErrorDialog(message, dorredex)
                activity?.hideProgress()
            } else {
                if (response.onCheck) {
                    // wait and ing mean the server is still checking, so another poll is
                    // scheduled.
                    if (eRecordStatus.wait == response.recordStatus || eRecordStatus.ing == response.recordStatus) {
                        scheduleStateCheck(activity, epwte, dorredex, s)
                    } else if (eRecordStatus.fail == response.recordStatus) {
                        var errorMsg: String = ""
                        if (TextUtils.isEmpty(
                                response.errorMessage
                            )
                        ) {
                            errorMsg = ResourceUtil.getString(R.string.message_poor_network)
                        } else {
                            errorMsg = response.errorMessage
                        }
                        showErrorDialog(errorMsg, dorredex)
                        activity?.hideProgress()
                    } else if (eRecordStatus.success == response.recordStatus) {
                        pushPubDorredex(activity, epwte, dorredex, s)
                    } else {
                        activity?.hideProgress()
                    }
                } else {
                    // The server has not started checking yet. Start the check, then poll once
                    // that call succeeds.
                    ServiceHub.socialService.getCheckPubDorredex(
                        epwte, s
                    ) { checkResponse, checkExcep ->
                        if (ResponseChecker.check(
                                activity,
                                checkResponse,
                                checkExcep,
                                ResourceUtil.getString(R.string.descrip_q_qiu)
                            )
                        ) {
                            scheduleStateCheck(
                                activity,
                                epwte,
                                dorredex,
                                s
                            )
                        } else {
                            activity?.hideProgress()
                        }
                    }
                }
            }
        }
    }

    // Queries the publish state again after a delay while the check is still running
    private fun scheduleStateCheck(
        activity: BaseActivity?,
        epwte: ePubDorredexTypeEnum,
        dorredex: SDorredex,
        s: String
    ) {
        // Schedules a single delayed run of checkPubDorredexState on the Timer's background
        // thread.
        try {
            synchronized(this) {
            // A null timer means no poll is pending. A live timer is reused. Nothing is
            // scheduled once the view is gone.
            if (viewDestroyed) {
                return
            }
            // Because the viewDestroyed check happens inside the same lock that onDestroyView's
            // cancel takes, no poll can be scheduled after the view is torn down.
            if (refreshTimer == null) {
                refreshTimer = Timer()
            }
            refreshTimer?.schedule(object : TimerTask() {
                override fun run() {
                    // The task cancels and clears its own timer before querying. The next
                    // scheduleStateCheck then finds null and builds a new Timer, since a cancelled
                    // java.util.Timer cannot take new tasks.
                    cancelRefreshTimer()
                    checkPubDorredexState(activity, epwte, dorredex, s)
                }
            }, checkDelayMillis)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * A one-button dialog that only dismisses itself.
     */
    private fun showErrorDialog(message: String, dorredex: SDorredex) {
        val dialog = ConfirmDialog(activity)
        dialog.setMessage(message)
        dialog.setConfirmButton(
            ResourceUtil.getString(R.string.button_q_ding)
        ) { v: View? -> dialog.dismiss() }
        dialog.create()
        dialog.show()
    }

    /**
     * Dispatches menu keys. 1 modifies a clock-in set, 2 deletes one, 3 edits a dorredex, 4 opens
     * card practice settings and 5 removes the dorredex from the current set.
     */
    private fun onMenuAction(i: Int, dorredex: SDorredex) {
        if (i == 1) {
            var dialog = ClockInSetDialog(
                activity,
                dorredex.title,
                dorredex.snapshotUrl,
                dorredex.dorredexCollectorId,
                dorredex.desc
            )
            // The list reloads whenever the dialog closes, whether or not anything was saved.
            dialog.setDismissListener {
                refreshData()
            }

            dialog.show()
        } else if (i == 2) {
            var dialog = CollectionDeleteDialog(
                activity,
                ResourceUtil.getString(R.string.tips_delete_clock_in_set),
                ResourceUtil.getString(
                    R.string.tips_delete_clock_in_set_2
                )
            )

            dialog.setOnConfirmListener {
                ClickTracker.onClick(it)
                // If deleteClockInSet throws before its callback runs, the catch block hides the
                // loading indicator that was shown here.
                try {
                    showLoading()

                    ServiceHub.socialService.deleteClockInSet(
                        listOf(dorredex.dorredexCollectorId)
                    ) { response, e ->
                        hideLoading()
                        if (ResponseChecker.check(
                                activity,
                                response,
                                e,
                                ResourceUtil.getString(R.string.descrip_q_qiu)
                            )
                        ) {
                            // Event 155 is posted only in old-version mode. Any subscriber,
                            // including this view through onInitView, reloads on it.
                            if (!collectionHomeworkActivity.isNewVersion) {
                                AppContext.app.eventBus.post(155)
                            }
                            refreshData()
                            // The dialog is dismissed only on success. On failure it stays open,
                            // so the user can try again.
                            dialog.dismiss()
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    hideLoading()
                }
            }
            dialog.show()
        } else if (i == 3) {
            editTask(dorredex)
        } else if (i == 4) {
            openCreateCardPractice(dorredex)
        } else if (i == 5) {
            // Deletes by resourceId inside the set opened by the activity, using the same call as
            // a bulk delete with one id.
            showDeleteWorkcellsDialog(collectionHomeworkActivity.dorredexCollectorId, listOf(dorredex.resourceId))
        }
    }

    private fun openCreateCardPractice(dorredex: SDorredex) {
        // The completion callback reloads the list once the settings screen reports back.
        CreateCardPracticeSettingActivity.start(activity, dorredex, true, true) { _, _ -> refreshData() }
    }

    private fun editTask(dorredex: SDorredex) {
        EditTaskModelSmartActivity_H.openEditor(activity, dorredex, true, null)
    }

    private fun showRankingDialog(dorredex: SDorredex?) {
        dorredex?.let {
            val rankingDialog = RankingDialog(activity, it)
            // The ranking the user picks goes straight to onSort with the row's data.
            rankingDialog.setOnRankingSelected { type: Int, selected: SDorredex? -> onSort(type, selected) }
            rankingDialog.show()
        }
    }

    /**
     * The last step of publishing. On failure it shows the server message or the poor-network
     * text. On success it shows a toast, hides the progress started at confirm time and reloads.
     */
    private fun pushPubDorredex(
        activity: BaseActivity?,
        epwte: ePubDorredexTypeEnum,
        dorredex: SDorredex,
        s: String
    ) {
        ServiceHub.socialService.pushPubDorreDex(
            epwte, s
        ) { response, e ->
            if (e != null || response == null || !response.isSucess) {
                var message = ""
                if (response == null) {
                    LSLogUtils.d("pushPubDorreDex", e!!.message)
                }
                if (response == null || TextUtils.isEmpty(response.message)) {
                    message = ResourceUtil.getString(R.string.message_poor_network)
                } else {
                    message = response.message
                }
                showErrorDialog(message, dorredex)
                activity?.hideProgress()
            } else {
                ToastUtils.makeText(
                    activity,
                    ResourceUtil.getString(R.string.message_tst_exam_share_success),
                    Toast.LENGTH_LONG
                ).show()
                activity?.hideProgress()
                refreshData()
            }
        }
    }

    /**
     * Asks for confirmation, then deletes the given resource ids within dorredexCollectorId. On
     * success it posts event 155 in old-version mode, reloads and closes the dialog. On failure
     * the dialog stays open.
     */
    fun showDeleteWorkcellsDialog(dorredexCollectorId: String?, selectedList: List<String>) {
        val dialog = CollectionDeleteDialog(
            activity,
            ResourceUtil.getString(R.string.description_qdscdkrwmbm1),
            ResourceUtil.getString(
                R.string.description_qdscdkrwmbm2
            )
        )

        dialog.setOnConfirmListener { view: View? ->
            run {
                ClickTracker.onClick(view)
                showLoading()
                ServiceHub.socialService.deletePubDorredex(dorredexCollectorId, selectedList) { response, e ->
                    hideLoading()
                    if (ResponseChecker.check(activity, response, e, ResourceUtil.getString(R.string.descrip_q_qiu))) {
                        if (!collectionHomeworkActivity.isNewVersion) {
                            AppContext.app.eventBus.post(155)
                        }
                        refreshData()
                        dialog.dismiss()
                    }
                }
            }
        }

        dialog.show()
    }

    /**
     * Collects the resourceIds of checked SDorredex rows in adapter order. If iterating throws,
     * the ids gathered so far are returned.
     */
    fun getCheckedResourceIds(): ArrayList<String> {
        val selectedTasks = ArrayList<String>()
        try {
            adapter.data.forEach {
                // Only checked SDorredex rows count. Their resourceId is what the delete call
                // takes.
                if (it is SDorredex) {
                    if (it.checked) {
                        selectedTasks.add(it.resourceId)
                    }
                }
            }
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
        return selectedTasks
    }

    /**
     * A refresh resets the window to 0..19. Load-more uses the window left by the last successful
     * load.
     */
    fun loadData(refresh: Boolean) {
        if (refresh) {
            startPos = 0
            endPos = 19
        }

        activity?.showProgress()
        // V2 queries across all sets. The old call is limited to the activity's collector.
        if (collectionHomeworkActivity.isNewVersion) {
            ServiceHub.socialService.queryPubDorreDexV2(createSearchArgu()) { response, e ->
                handleWorkcellsResponse(response, e, refresh)
            }
        } else {
            val argu = createSearchArgu()
            // The old query is scoped to one clock-in set through dorredexCollectorId. The V2
            // query sends no collector id.
            argu.dorredexCollectorId =
                collectionHomeworkActivity.dorredexCollectorId
            ServiceHub.socialService.queryResource(argu) { response, e ->
                handleWorkcellsResponse(response, e, refresh)
            }
        }
    }

    override fun onInitView() {
        super.onInitView()
        // Reset here so that polling works again when the view is initialised after a previous
        // onDestroyView.
        viewDestroyed = false

        showEmptyState()

        // Pull-to-refresh reloads from the first page, and load-more fetches the next window.
        smartRefreshLayout?.setOnRefreshListener { this.loadData(true) }
        smartRefreshLayout?.setOnLoadMoreListener { this.loadData(false) }
        // Items are checkable only in dorredex mode.
        adapter.setCheckable(collectionHomeworkActivity.isDorredex)

        // Four columns per row.
        recyclerView?.layoutManager = GridLayoutManager(activity, 4)
        recyclerView?.adapter = adapter

        // The move helper works on the same adapter and reports back to this view as its listener.
        dorreDexMoveHelper.attach(recyclerView, adapter, collectionHomeworkActivity)
        dorreDexMoveHelper.setListener(this)

        adapter.setOnItemChildClickListener { _, view, position ->
            if (!FastClickGuard.isFastClick(view)) {
                if (view.id == R.id.ll_action) showItemMenu(view, adapter.data[position] as SDorredex?, position) else if (view.id == R.id.ll_state) onStateClicked(
                    view,
                    adapter.data[position] as SDorredex?
                ) else if (view.id == R.id.fl_ranking) showRankingDialog(adapter.data[position] as SDorredex?)
            }
        }

        adapter.setOnItemClickListener { adpter, view, position ->
            if (adapter.isEditMode()) return@setOnItemClickListener
            // The cast is non-null here, unlike the child-click handler above.
            var dorredex = adapter.data[position] as SDorredex

            // A clock-in set opens a nested CollectionHomeworkActivity scoped to it, carrying the
            // current grade, difficulty, duration and status filters. A dorredex without a
            // dorredexType is ignored.
            if (dorredex.pubDorredexType == ePubDorredexTypeEnum.dorredexCollector) {
                CollectionHomeworkActivity.startCollector(
                    activity,
                    collectionHomeworkActivity.grade,
                    collectionHomeworkActivity.difficultyLevel,
                    collectionHomeworkActivity.duration,
                    collectionHomeworkActivity.tempStatus,
                    dorredex.dorredexCollectorId
                )
            } else if (dorredex.pubDorredexType == ePubDorredexTypeEnum.dorredex && dorredex.dorredexType != null) {
                WorksChecker.checkWorks(
                    activity,
                    dorredex.dorredexId,
                    ResourceUtil.getString(
                        R.string.message_alt_no_works_please_add
                    )
                ) {
                    EditTaskModelSmartActivity_H.openEditor(
                        activity,
                        dorredex,
                        false,
                        null
                    )
                }
            }
        }

        adapter.setOnSortListener(this)
        // The first page loads as soon as the view is set up.
        loadData(true)

        // Event 155, posted after deletes in old-version mode, triggers a full reload of the rows
        // shown.
        registerEvent(155) { i, value -> run { this.refreshData() } }
    }

    override fun onSort(type: Int, data: SDorredex?) {
        // A type of -1 or a null row means no ranking was picked, so nothing is sent.
        if (type == -1 || data == null) {
            return
        }

        // In new-version mode a dorredex is sorted with sortExternalDorredex and a clock-in set
        // with sortClockInSet. In old-version mode only a dorredex inside the current set is
        // sorted, so a clock-in set row sends nothing.
        if (collectionHomeworkActivity.isNewVersion) {
            if (data.pubDorredexType == ePubDorredexTypeEnum.dorredex) {
                activity.showProgress()
                ServiceHub.socialService.sortExternalDorredex(
                    data,
                    type
                ) { response, e ->
                    if (ResponseChecker.check(
                            activity,
                            response,
                            e,
                            ResourceUtil.getString(R.string.descrip_q_qiu)
                        )
                    ) {
                        // On success refreshData shows progress again and hides it when the reload
                        // returns. On failure progress is hidden here.
                        refreshData()
                    } else {
                        activity.hideProgress()
                    }
                }
            } else if (data.pubDorredexType == ePubDorredexTypeEnum.dorredexCollector) {
                activity.showProgress()
                ServiceHub.socialService.sortClockInSet(data, type) { response, e ->
                    if (ResponseChecker.check(
                            activity,
                            response,
                            e,
                            ResourceUtil.getString(R.string.descrip_q_qiu)
                        )
                    ) {
                        refreshData()
                    } else {
                        activity.hideProgress()
                    }
                }
            }
        } else if (data.pubDorredexType == ePubDorredexTypeEnum.dorredex) {
            activity.showProgress()
            ServiceHub.socialService.sortInsideDorredex(
                collectionHomeworkActivity.dorredexCollectorId,
                data,
                type
            ) { response, e ->
                if (ResponseChecker.check(
                        activity,
                        response,
                        e,
                        ResourceUtil.getString(R.string.descrip_q_qiu)
                    )
                ) {
                    refreshData()
                } else {
                    activity.hideProgress()
                }
            }
        }
    }

    /**
     * The flag is set before the cancel, so a poll that is already running sees it inside
     * scheduleStateCheck's lock and does not schedule again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewDestroyed = true
        cancelRefreshTimer()
    }

    override fun onDataUpdated() {
        // The checked count is reported only in task, private task and dorredex modes.
        if (collectionHomeworkActivity.isTaskMode || collectionHomeworkActivity.isPrivateTask || collectionHomeworkActivity.isDorredex) {
            collectionHomeworkActivity.updateCount(getCheckedCount())
        }
    }

    override fun onTaskSetting(data: STaskSetting?) {
        // The tasks edited for the page changed its items: reload them.
        refreshData()
    }

    /**
     * A full reload of the task settings also reloads the list.
     */
    override fun onTaskSettingsLoaded(data: MutableList<STaskSetting>?) {
        refreshData()
    }

    /**
     * Reloads every row loaded so far in one request, from 0 to the end of the last page shown.
     * endPos already points at the next page, so pageSize is subtracted. For example, after two
     * pages endPos is 59 and 0..39 is requested. Before any successful load, 19 - 20 = -1 is not
     * positive, so 0..19 is kept. The stored window is not changed.
     */
    fun refreshData() {
        activity?.showProgress()
        val argu = createSearchArgu()
        argu.startPos = 0
        argu.endPos = if (endPos - pageSize > 0) endPos - pageSize else endPos

        if (collectionHomeworkActivity.isNewVersion) {
            ServiceHub.socialService.queryPubDorreDexV2(argu) { response, e ->
                activity?.hideProgress()
                if (ResponseChecker.check(
                        activity,
                        response,
                        e,
                        ResourceUtil.getString(R.string.descrip_q_qiu)
                    )
                ) {
                    showWorkcells(response)
                }
            }
        } else {
            // As in loadData, the old call is limited to the activity's clock-in set.
            argu.dorredexCollectorId = collectionHomeworkActivity.dorredexCollectorId
            ServiceHub.socialService.queryResource(argu) { response, e ->
                activity?.hideProgress()
                if (ResponseChecker.check(
                        activity,
                        response,
                        e,
                        ResourceUtil.getString(R.string.descrip_q_qiu)
                    )
                ) {
                    showWorkcells(response)
                }
            }
        }
    }

    fun createNewTask() {
        // Opens the editor with no existing dorredex, so a new task is created.
        EditTaskModelSmartActivity_H.openNewEditor(activity, true, null)
    }

    fun setEditMode(editMode: Boolean) {
        // Passed to the adapter. While it is on, item taps are ignored in onInitView's click
        // listener.
        adapter.setEditMode(editMode)
    }

    /**
     * The count is the size of the freshly collected id list, so it always matches what a delete
     * would send.
     */
    fun getCheckedCount(): Int {
        return getCheckedResourceIds().size
    }

    fun setSelectAll(selectAll: Boolean) {
        // Selection is handled by the adapter. The count reaches the activity only through
        // onDataUpdated.
        adapter.setSelectAll(selectAll)
    }

    companion object
}
