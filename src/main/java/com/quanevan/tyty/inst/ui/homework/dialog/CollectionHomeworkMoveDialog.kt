/*
 * Dialog for moving the tasks listed in dorredexIds into a chosen collector. On creation it
 * queries every collector in one request covering positions 0 to Int.MAX_VALUE. When
 * allowRootFolder is true, a synthetic root entry is put in front of the results, and the list is
 * shown in a four-column staggered grid. Tapping an item marks it as the only checked entry and
 * stores its collector id. Confirm sends the move request, then on success notifies the listener,
 * closes the dialog, and posts event 155 on the global event bus when the target was the root
 * entry.
 */
package com.quanevan.tyty.inst.ui.homework.dialog

import tracking.ClickTracker
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.schedule.DialogActivityBase
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quanevan.common.UI.activity.BaseActivity
import com.quanevan.common.UI.base.BasePresenter
import com.quanevan.common.UI.base.BaseView
import com.quanevan.service.common.ResponseChecker
import com.quanevan.service.common.ServiceHub
import com.quanevan.service.common.ServiceResponse
import com.quanevan.service.social.model.SDorredex
import com.quanevan.service.social.model.WorkcellsResponse
import com.quanevan.service.social.model.ePubTempTypeEnum
import com.quanevan.service.social.model.ePubDorredexTypeEnum
import com.quanevan.service.social.model.eQueryProjectType
import com.quanevan.service.social.model.task.gson_PubDorreDexSearchArgu
import com.quanevan.tyty.common.app.AppContext
import com.quanevan.tyty.inst.R
import com.quanevan.tyty.inst.ui.homework.adapter.CollectionMoveDialogAdapter
import app.common.ToastUtils
import resources.ResourceUtil

/**
 * 常用任务移动到
 */
class CollectionHomeworkMoveDialog(
    private val host: BaseActivity,
    private val allowRootFolder: Boolean,
    private val dorredexIds: List<String>?
) : DialogActivityBase<BaseView, BasePresenter<BaseView>>(host) {

    /**
     * The adapter is created on first use through getAdapter, so initViews and the data callback
     * share one instance.
     */
    private val adapterLazy = lazy { CollectionMoveDialogAdapter() }
    private var successListener: OnMoveSuccessListener? = null
    /**
     * Written by onItemChecked and read by moveWorkcells and moveWorkCellsDone; it stays null
     * until an item is tapped.
     */
    private var selectedCollectorId: String? = null

    interface OnMoveSuccessListener { fun onSuccess() }
    fun setSuccessListener(listener: OnMoveSuccessListener?) { this.successListener = listener }

    private fun searchArgu(): gson_PubDorreDexSearchArgu.PubDorreDexSearchArgu {
        val argu = gson_PubDorreDexSearchArgu.PubDorreDexSearchArgu()
        argu.startPos = 0
        argu.endPos = Int.MAX_VALUE
        argu.projectType = eQueryProjectType.all
        argu.tempType = ePubTempTypeEnum.pubEditor
        argu.title = ""
        argu.pubDorredexType = ePubDorredexTypeEnum.dorredexCollector
        return argu
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setNoTitle(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_collection_homework_move)
        initViews()
        getWorkcellsData()
    }

    /**
     * Scans all items and returns the last checked index, or -1 when none is checked; with -1,
     * confirm does nothing.
     */
    private fun checkedPosition(): Int {
        var position = -1
        getAdapter().data.forEachIndexed { index, any ->
            val dorredex = any as SDorredex
            if (dorredex.checked) position = index
        }
        return position
    }

    private fun getWorkcellsData() {
        host.showLoadingDialog()
        ServiceHub.dorredexService
            .queryPubDorreDexV2(searchArgu()) { result, ex -> workcellsDataLoaded(result, ex) }
    }

    private fun getAdapter(): CollectionMoveDialogAdapter = adapterLazy.value

    private fun workcellsDataLoaded(result: WorkcellsResponse?, ex: Exception?) {
        host.hideLoadingDialog()
        // A failed query returns before setNewData, which leaves the grid empty.
        if (!ResponseChecker.check(currentActivity(), result, ex, ResourceUtil.getString(R.string.descrip_q_qiu))) return

        val list = arrayListOf<SDorredex>()
        // A synthetic root entry with collector id "0" is put at the head of the list only when
        // allowRootFolder is true.
        if (allowRootFolder) {
            val rootDir = SDorredex()
            rootDir.pubDorredexType = ePubDorredexTypeEnum.dorredexGroupMove
            rootDir.dorredexCollectorId = "0"
            list.add(rootDir)
        }

        list.addAll(result!!.workcells)
        getAdapter().setNewData(list)
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener { v: View -> onCancelClick(v) }
        findViewById<TextView>(R.id.tv_que_ding)?.setOnClickListener { v: View -> onConfirmClick(v) }

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView?.apply {
            // Four columns laid out vertically; for example, nine collectors fill rows of 4, 4 and
            // 1.
            layoutManager = StaggeredGridLayoutManager(4, RecyclerView.VERTICAL)
            adapter = this@CollectionHomeworkMoveDialog.getAdapter()
        }

        getAdapter().setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            onItemChecked(adapter, view, position)
        }
    }

    private fun onCancelClick(v: View) {
        ClickTracker.onClick(v)
        AppContext.soundPlayer.playClickSound()
        dismissDialog()
    }

    private fun onConfirmClick(v: View) {
        ClickTracker.onClick(v)
        AppContext.soundPlayer.playClickSound()
        if (checkedPosition() >= 0) moveWorkcells()
    }

    private fun onItemChecked(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Single selection: every item's checked flag is rewritten. Tapping position 2 sets only
        // item 2 to true and clears any earlier choice.
        getAdapter().data.forEachIndexed { index, any ->
            val dorredex = any as SDorredex
            val value = position == index
            dorredex.checked = value
            if (value) selectedCollectorId = dorredex.dorredexCollectorId
        }
        // A full refresh redraws every cell, because any item's checked state may have changed.
        getAdapter().notifyDataSetChanged()
    }

    private fun moveWorkcells() {
        // An item with a null or empty collector id is ignored; the root entry uses "0", which
        // passes this check.
        if (TextUtils.isEmpty(selectedCollectorId)) return
        host.showLoadingDialog()
        ServiceHub.dorredexService
            .movePubDorreDex(selectedCollectorId, dorredexIds) { response, ex ->
                moveWorkCellsDone(response, ex)
            }
    }

    private fun moveWorkCellsDone(response: ServiceResponse?, ex: Exception?) {
        host.hideLoadingDialog()
        if (!ResponseChecker.check(currentActivity(), response, ex, ResourceUtil.getString(R.string.descrip_q_qiu))) return

        ToastUtils.show(currentActivity(), ResourceUtil.getString(R.string.message_tst_move_success))
        successListener?.onSuccess()
        dismissDialog()
        // The root-target check runs after the dialog is dismissed and after the success listener
        // has been called.
        if (TextUtils.equals(selectedCollectorId, "0")) AppContext.global.eventBus.post(155)
    }

    init { setOwnerActivity(host) }
}
