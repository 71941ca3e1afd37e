/*
 * Shows a dialog that creates a clock-in set, or edits an existing one when the five-argument
 * constructor is used. The user enters a name and can optionally pick a cropped cover image. On
 * confirm, the name is checked first, then any picked image is uploaded, and the resulting URL
 * goes through saveSet. saveSet sends either the create or the update request depending on the
 * mode. The picked file path lives in the cover view's tag, and whether a cover is shown is read
 * from the visibility of the delete button.
 */
package com.quanevan.tyty.inst.ui.homework.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.schedule.DialogActivityBase
import com.quanevan.common.UI.activity.BaseActivity
import com.quanevan.common.UI.base.BasePresenter
import com.quanevan.common.UI.base.BaseView
import com.quanevan.service.common.ResponseChecker
import com.quanevan.service.common.ServiceHub
import com.quanevan.service.common.ServiceResponse
import com.quanevan.service.social.model.task.gson_DorredexCollectorInsUpdArgu
import com.quanevan.tyty.common.app.AppContext
import com.quanevan.tyty.common.customView.LoadingDialog.ShowPercentProgress
import com.quanevan.tyty.common.customView.RoundImageView
import com.quanevan.tyty.common.tools.ImageLoadUtils
import com.quanevan.tyty.inst.R
import com.quanevan.tyty.inst.customView.MedialSelector.MediaPicker
import resources.ResourceUtil
import tracking.ClickTracker
import app.common.FastClickGuard
import app.common.ToastUtils
import viewutil.ActivityTracker

/**
 * The primary constructor opens the dialog in create mode with no initial values.
 */
class ClockInSetDialog(context: BaseActivity) :
    DialogActivityBase<BaseView, BasePresenter<BaseView>>(context) {

    private val activity: BaseActivity = context
    /**
     * Called by hand only after a successful create or update, so cancelling never triggers it.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * Set only by the secondary constructor; it picks the title string and whether saveSet updates
     * or creates.
     */
    private var isUpdateMode: Boolean = false
    private var initialName: String? = null
    private var coverUrl: String? = null
    private var dorredexCollectorId: String? = null
    private var description: String? = null

    init {
        setOwnerActivity(context)
    }

    /**
     * Edit mode: prefills the name and cover, and keeps the id and description to send back
     * unchanged in the update request.
     */
    constructor(
        context: BaseActivity,
        name: String?,
        cover: String?,
        collectorId: String?,
        desc: String?
    ) : this(context) {
        isUpdateMode = true
        this.initialName = name
        this.coverUrl = cover
        this.dorredexCollectorId = collectorId
        this.description = desc
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Dialog mode is set before super.onCreate so the base class sees it while it initializes.
        setDialogMode(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_create_clock_inset)

        // 设置封面iv stroke 边框
        styleCoverView()

        // title
        ResourceUtil.setText(
            findViewById<TextView>(R.id.mdialog_title_tv),
            if (isUpdateMode) R.string.update_clock_in_set else R.string.menu_create_clock_in_set
        )

        findViewById<EditText>(R.id.et_name)!!.hint =
            String.format(ResourceUtil.getString(R.string.tips_input_clock_in_set_name), 12)

        // 填充初始值
        if (!initialName.isNullOrEmpty()) {
            findViewById<EditText>(R.id.et_name)?.setText(initialName)
        }
        // An existing cover is shown from its URL with no tag set, so confirming without picking a
        // new image uploads nothing.
        if (!coverUrl.isNullOrEmpty()) {
            ImageLoadUtils.displayImage(coverUrl, 0, R.drawable.ls_check_in_activity_cover, findViewById<RoundImageView>(R.id.iv_cover), findViewById<RoundImageView>(R.id.iv_cover)!!.context)
            findViewById<RoundImageView>(R.id.iv_cover)?.background = null
            findViewById<View>(R.id.cover_delete)?.visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener { v -> onCancelClick(v) }
        findViewById<RoundImageView>(R.id.iv_cover)?.setOnClickListener { v -> onCoverClick(v) }
        findViewById<TextView>(R.id.tv_que_ding)?.setOnClickListener { v -> onConfirmClick(v) }
        findViewById<View>(R.id.cover_delete)?.setOnClickListener { v -> onCoverDeleteClick(v) }
    }

    private fun onCancelClick(v: View) {
        ClickTracker.onClick(v)
        closeDialog()
    }

    /**
     * While the delete button is visible (visibility 0 is View.VISIBLE), tapping the cover does
     * nothing, so the user has to delete the current cover before picking another.
     */
    private fun onCoverClick(v: View) {
        ClickTracker.onClick(v)
        // 如果 cover_delete 可见，直接返回
        if (null != findViewById<View>(R.id.cover_delete)?.visibility && 0 == findViewById<View>(R.id.cover_delete)?.visibility) return
        if (FastClickGuard.isFastClick(v)) {
            return
        }
        MediaPicker.getInstance().enableCrop()
            .setAspectRatios(*MediaPicker.defaultAspectRatios())
            .pickImage(hostActivity()) { filePath ->
                onCoverPicked(filePath)
            }
    }

    /**
     * Stores the local path in the tag so onConfirmClick can find it, then shows the image and
     * reveals the delete button.
     */
    private fun onCoverPicked(filePath: String?) {
        findViewById<RoundImageView>(R.id.iv_cover)?.tag = filePath
        AppContext.imageLoader.display(filePath, findViewById<RoundImageView>(R.id.iv_cover), false)
        findViewById<RoundImageView>(R.id.iv_cover)?.background = null
        findViewById<View>(R.id.cover_delete)?.visibility = View.VISIBLE
    }

    /**
     * An empty trimmed name stops here with a toast. With no picked path, the set is saved
     * straight away; otherwise the image is uploaded first.
     */
    private fun onConfirmClick(v: View) {
        ClickTracker.onClick(v)
        val cover = findViewById<EditText>(R.id.et_name)
        val name = cover?.text.toString().trim()
        val filePath = findViewById<RoundImageView>(R.id.iv_cover)?.tag as String?

        if (name.isNullOrEmpty()) {
            ToastUtils.show(context, ResourceUtil.getString(R.string.message_tst_input_name))
            return
        }

        if (filePath.isNullOrEmpty()) {
            saveSet(name, null)
            return
        }

        uploadCoverAndSave(name, filePath)
    }

    /**
     * Setting coverUrl to "" means a later update sends an empty snapshot URL instead of the
     * original cover.
     */
    private fun onCoverDeleteClick(v: View) {
        ClickTracker.onClick(v)
        findViewById<RoundImageView>(R.id.iv_cover)?.tag = null
        coverUrl = ""
        // 再次设置封面iv stroke 边框
        styleCoverView()
        findViewById<RoundImageView>(R.id.iv_cover)?.setImageDrawable(null)
        findViewById<View>(R.id.cover_delete)?.visibility = View.GONE
    }

    private fun styleCoverView() {
        ActivityTracker.setStrokeBorder(
            context,
            findViewById<RoundImageView>(R.id.iv_cover),
            ActivityTracker.dip2px(context, 22f),
            ActivityTracker.dip2px(context, 39f),
            ActivityTracker.dip2px(context, 1f),
            ActivityTracker.dip2px(context, 5f),
            ResourceUtil.getColor(R.color.ls_new_color_theme)
        )
    }

    /**
     * The cover is chosen in this order: the newly uploaded URL, then the original cover, then "".
     * For example, with original "a" and no new pick it sends "a", but after a delete it sends "".
     */
    private fun updateSet(name: String, coverUrl: String?) {
        showLoading()
        val model =
            gson_DorredexCollectorInsUpdArgu.DorredexCollectorInsUpdArgu()
        // The id and description come from the edit constructor and cannot be changed in this
        // dialog.
        model.dorredexCollectorId = dorredexCollectorId
        model.title = name

        // 处理封面URL
        if (!coverUrl.isNullOrEmpty()) {
            model.snapshotUrl = coverUrl
        } else if (!this.coverUrl.isNullOrEmpty()) {
            model.snapshotUrl = this.coverUrl
        } else {
            model.snapshotUrl = ""
        }

        model.description = description

        ServiceHub.socialService.updateClockInSet(model) { p1, p2 ->
            onUpdateSetResult(p1, p2)
        }
    }

    /**
     * On failure the dialog stays open so the user can retry.
     */
    private fun onUpdateSetResult(rsp: ServiceResponse?, error: Exception?) {
        hideLoading()
        if (ResponseChecker.isSuccess(hostActivity(), rsp, error, ResourceUtil.getString(R.string.descrip_q_qiu))) {
            ToastUtils.show(activity, ResourceUtil.getString(R.string.message_tst_successfully_modified))
            // The listener is notified with this dialog before it closes, so the caller can
            // refresh.
            dismissListener?.onDismiss(this)
            closeDialog()
        }
    }

    /**
     * A percent progress dialog follows the upload; the callback's string is passed on as the
     * cover URL.
     */
    private fun uploadCoverAndSave(name: String, filePath: String?) {
        val percentProgress = ShowPercentProgress(hostActivity())
        percentProgress.show()
        ServiceHub.uploadService.upload(
            filePath,
            percentProgress.uploadListener
        ) { success, s ->
            onCoverUploaded(percentProgress, name, success, s)
        }
    }

    /**
     * The progress dialog is dismissed in both outcomes. After a failed upload nothing is saved
     * and the dialog stays open.
     */
    private fun onCoverUploaded(
        percentProgress: ShowPercentProgress,
        name: String,
        success: Boolean,
        s: String?
    ) {
        percentProgress.dismiss()
        if (success) {
            saveSet(name, s)
        } else {
            ToastUtils.show(context, ResourceUtil.getString(R.string.message_tst_pic_upload_fail_try_later))
        }
    }

    /**
     * Unlike updateSet, snapshotUrl is left unset when no cover URL was uploaded.
     */
    private fun createSet(name: String, coverUrl: String?) {
        showLoading()
        val model =
            gson_DorredexCollectorInsUpdArgu.DorredexCollectorInsUpdArgu()
        model.title = name
        if (!TextUtils.isEmpty(coverUrl)) {
            model.snapshotUrl = coverUrl
        }

        ServiceHub.socialService.createClockInSet(model) { p1, p2 ->
            onCreateSetResult(p1, p2)
        }
    }

    /**
     * Works like onUpdateSetResult but shows the create-success message.
     */
    private fun onCreateSetResult(rsp: ServiceResponse?, error: Exception?) {
        hideLoading()
        if (ResponseChecker.isSuccess(hostActivity(), rsp, error, ResourceUtil.getString(R.string.descrip_q_qiu))) {
            ToastUtils.show(activity, ResourceUtil.getString(R.string.message_tst_creat_success))
            // 创建成功后回调并关闭
            dismissListener?.onDismiss(this)
            closeDialog()
        }
    }

    /**
     * Called with either an uploaded URL or null; isUpdateMode decides which request is sent.
     */
    private fun saveSet(name: String, coverUrl: String?) {
        Log.d("TAG", "isUpload = $isUpdateMode")
        if (isUpdateMode) {
            updateSet(name, coverUrl)
        } else {
            createSet(name, coverUrl)
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the success notification.
     */
    fun setDismissListener(listener: DialogInterface.OnDismissListener?) {
        dismissListener = listener
    }
}
