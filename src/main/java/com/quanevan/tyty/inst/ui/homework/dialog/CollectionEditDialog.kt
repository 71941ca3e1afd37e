/*
 * Dialog for creating a new template collection or editing an existing one, where the secondary
 * constructor switches it into edit mode and prefills it. On confirm the name is checked first. If
 * a local cover image was picked, it is uploaded with a percent-progress dialog, and the resulting
 * URL is passed to saveCollection. saveCollection calls createCollection or updateCollection
 * depending on isEdit. A successful create calls the dismiss listener, a successful update calls
 * the save listener with the update arguments, and both then close the dialog. The remark is kept
 * in a field that the note box's text limiter updates on each change.
 */
package com.quanevan.tyty.inst.ui.homework.dialog

import tracking.ClickTracker
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import app.schedule.DialogActivityBase
import base.TextLimiter
import com.quanevan.common.UI.activity.BaseActivity
import com.quanevan.common.UI.base.BasePresenter
import com.quanevan.common.UI.base.BaseView
import com.quanevan.service.common.ResponseChecker
import com.quanevan.service.common.ServiceHub
import com.quanevan.service.common.ServiceResponse
import com.quanevan.service.social.model.eDorredexSource
import com.quanevan.service.social.model.eDorredexType
import com.quanevan.service.social.model.task.gson_DorredexCollectionAddArgu
import com.quanevan.service.social.model.task.gson_DorredexCollectionUpdateArgu
import com.quanevan.tyty.common.app.AppContext
import com.quanevan.tyty.common.customView.LoadingDialog.ShowPercentProgress
import com.quanevan.tyty.common.customView.RoundImageView
import com.quanevan.tyty.common.tools.DrawableUtils
import com.quanevan.tyty.common.tools.ImageLoadUtils
import com.quanevan.tyty.inst.R
import com.quanevan.tyty.inst.customView.MedialSelector.MediaPicker
import com.zhy.autolayout.AutoLinearLayout
import com.zhy.autolayout.AutoRelativeLayout
import app.common.FastClickGuard
import app.common.ToastUtils
import resources.ResourceUtil
import tracker.ActivityTracker

/**
 * 创建或编辑模板集的弹窗
 */
class CollectionEditDialog(private val host: BaseActivity) :
    DialogActivityBase<BaseView, BasePresenter<BaseView>>(host, R.style.common_dialog_soft_input) {

    /**
     * Called only after a successful update. It receives the same argument object that was sent to
     * the server.
     */
    private var saveListener: OnSaveListener? = null
    /**
     * Invoked by hand after a successful create only; dismissDialog alone does not route through
     * this field.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * Both must be assigned by the caller before a create is confirmed; onConfirmClick checks
     * isInitialized and shows an error toast instead of crashing when either is missing.
     */
    lateinit var dorredexType: eDorredexType
    lateinit var dorredexSource: eDorredexSource

    /**
     * Set to true only by the secondary constructor; it selects the dialog title text and whether
     * confirm creates or updates.
     */
    private var isEdit: Boolean = false
    private var collectionId: String? = null
    private var initialTitle: String? = null
    private var initialSnapshotUrl: String? = null
    /**
     * Prefilled in edit mode, then overwritten with the trimmed note text on every note change, so
     * it holds the latest note when confirm is pressed.
     */
    private var remark: String? = null

    interface OnSaveListener {
        fun onSaved(argu: gson_DorredexCollectionUpdateArgu.DorredexCollectionUpdateArgu)
    }

    //编辑
    constructor(context: BaseActivity, name: String?, snapshotUrl: String?, collectionId: String?, remark: String?) : this(context) {
        isEdit = true
        this.initialTitle = name
        this.initialSnapshotUrl = snapshotUrl
        this.collectionId = collectionId
        this.remark = remark
    }

    /**
     * coverPath为上传后的封面url，可以为空
     */
    private fun saveCollection(title: String?, coverPath: String?) {
        Log.d("TAG", "isEdit = $isEdit")
        if (isEdit) {
            updateCollection(title, coverPath)
        } else {
            createCollection(title, coverPath)
        }
    }

    private fun createCollection(title: String?, coverPath: String?) {
        showLoading()

        // 创建
        val argu = gson_DorredexCollectionAddArgu.DorredexCollectionAddArgu()
        argu.title = title
        // A blank cover leaves snapshotUrl unset on a create rather than sending an empty string.
        if (!TextUtils.isEmpty(coverPath)) {
            argu.snapshotUrl = coverPath
        }
        argu.remark = remark
        argu.eDorredexSource = dorredexSource
        argu.eDorredexType = dorredexType
        ServiceHub.collectionService.addCollection(argu, this::createCollectionDone)
    }

    private fun createCollectionDone(response: ServiceResponse?, ex: Exception?) {
        hideLoading()
        // When the response check fails, the method returns here, so the dialog stays open for
        // another try after the loading indicator is hidden.
        if (!ResponseChecker.check(currentActivity(), response, ex, ResourceUtil.getString(R.string.descrip_q_qiu))) return

        ToastUtils.show(host, ResourceUtil.getString(R.string.message_tst_creat_success))
        dismissListener?.onDismiss(this)
        dismissDialog()
    }

    private fun updateCollection(title: String?, coverPath: String?) {
        showLoading()

        // 编辑
        val argu = gson_DorredexCollectionUpdateArgu.DorredexCollectionUpdateArgu()
        argu.collectionId = collectionId
        argu.title = title
        // Cover fallback: a newly uploaded URL wins, else the original snapshot is kept, else an
        // empty string is sent. An edit with no new picture and initialSnapshotUrl "a.png"
        // therefore resends "a.png".
        if (!TextUtils.isEmpty(coverPath)) {
            argu.snapshotUrl = coverPath
        } else if (!TextUtils.isEmpty(initialSnapshotUrl)) {
            argu.snapshotUrl = initialSnapshotUrl
        } else {
            argu.snapshotUrl = ""
        }
        //备注
        argu.remark = remark
        // The lambda captures argu so that updateCollectionDone can pass the exact submitted
        // values to the save listener.
        ServiceHub.collectionService.updateCollection(argu) { response, ex -> updateCollectionDone(argu, response, ex) }
    }

    private fun updateCollectionDone(
        argu: gson_DorredexCollectionUpdateArgu.DorredexCollectionUpdateArgu,
        response: ServiceResponse?,
        ex: Exception?
    ) {
        hideLoading()
        if (!ResponseChecker.check(currentActivity(), response, ex, ResourceUtil.getString(R.string.descrip_q_qiu))) return

        ToastUtils.show(host, ResourceUtil.getString(R.string.message_tst_successfully_modified))
        saveListener?.onSaved(argu)
        dismissDialog()
    }

    private fun uploadCover(name: String, coverPath: String?) {
        val progress = ShowPercentProgress(currentActivity())
        progress.show()
        // The progress dialog is dismissed in uploadDone whether or not the upload succeeded.
        ServiceHub.fileService.uploadImage(coverPath, progress.uploadListener) { success, url ->
            uploadDone(progress, name, success, url)
        }
    }

    private fun uploadDone(progress: ShowPercentProgress, name: String, success: Boolean, remoteCover: String?) {
        progress.dismiss()

        // The collection is saved only after a successful upload. On failure a toast is shown and
        // nothing is saved, and the dialog stays open.
        if (success) saveCollection(name, remoteCover)
        else ToastUtils.show(context, ResourceUtil.getString(R.string.message_tst_pic_upload_fail_try_later))
    }

    /**
     * 选择封面
     */
    private fun onCoverClick(v: View) {
        ClickTracker.onClick(v)
        // Rapid repeated taps are dropped so that only one picker is opened.
        if (FastClickGuard.isFastClick(v)) return

        MediaPicker.getInstance()
            .configure()
            .setAspectRatios(*MediaPicker.defaultAspectRatios())
            .show(currentActivity()) { localPath -> onCoverSelected(localPath) }
    }

    private fun onCoverSelected(localPath: String?) {
        // The chosen local path is stored in the image view's tag. onConfirmClick reads it back to
        // decide whether an upload is needed.
        findViewById<RoundImageView>(R.id.iv_cover)?.tag = localPath
        AppContext.imageLoader.load(localPath, findViewById<RoundImageView>(R.id.iv_cover), false)
        // The placeholder background is cleared once a real image is shown. The same is done for a
        // prefilled cover in onCreate.
        findViewById<RoundImageView>(R.id.iv_cover)?.background = null
    }

    private fun onNameTextChanged(limit: Int, count: Int) {
    }

    private fun onNoteTextChanged(limit: Int, count: Int) {
        // The counter shows the current count against the limit, for example 37/100.
        findViewById<TextView>(R.id.tv_edit_num)?.text = String.format("%d/%d", count, limit)
        remark = findViewById<EditText>(R.id.edit_note)!!.text.toString().trim()
    }

    private fun onCancelClick(v: View) {
        ClickTracker.onClick(v)
        dismissDialog()
    }

    private fun onConfirmClick(v: View) {
        ClickTracker.onClick(v)

        val name = findViewById<AppCompatEditText>(R.id.et_name)?.text.toString().trim()
        // The tag is only set by onCoverSelected. A prefilled edit cover therefore leaves it null,
        // and confirm saves without uploading.
        val cover = findViewById<RoundImageView>(R.id.iv_cover)?.tag as String?
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(context, ResourceUtil.getString(R.string.message_tst_input_name))
        } else {
            // Type and source are only needed when creating; edit mode skips this check.
            if (!isEdit && (!this::dorredexType.isInitialized || !this::dorredexSource.isInitialized)) {
                ToastUtils.show(context, "出错了，dorredexType或workcellSource为空")
                return
            }

            // With no newly picked local image, the save goes straight to the server with a null
            // cover. Otherwise the upload runs first and the save follows in uploadDone.
            if (TextUtils.isEmpty(cover)) {
                saveCollection(name, null)
            } else {
                uploadCover(name, cover)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setNoTitle(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_create_edit_model_set)

        ActivityTracker.register(this)

        findViewById<TextView>(R.id.mdialog_title_tv)?.text = ResourceUtil.getString(if (isEdit) R.string.title_edit_template_folder else R.string.button_create_template_folder)

        //名称
        findViewById<AppCompatEditText>(R.id.et_name)!!.hint = ResourceUtil.getString(R.string.description_qsrmbjmc)

        if (!TextUtils.isEmpty(initialTitle)) {
            findViewById<AppCompatEditText>(R.id.et_name)?.setText(initialTitle)
        }
        // The name is capped at 200 characters. Its change callback does nothing, so the name is
        // read only when confirm is pressed.
        TextLimiter.attach(findViewById<AppCompatEditText>(R.id.et_name))
            .setMessage("字数不可超过200哦~")
            .setLimit(200) { limit: Int, count: Int ->
                onNameTextChanged(
                    limit,
                    count
                )
            }

        //封面
        findViewById<AutoRelativeLayout>(R.id.layout_cover)!!.background =
            DrawableUtils.roundedRect(12, ResourceUtil.getColor(R.color.ls_color_course_place_text))
        // In edit mode the existing cover URL is loaded, with the template icon as the fallback
        // drawable; otherwise the icon is shown directly.
        if (!TextUtils.isEmpty(initialSnapshotUrl)) {
            ImageLoadUtils.load(initialSnapshotUrl, 0, R.drawable.ls_task_template_set_icon, findViewById<RoundImageView>(R.id.iv_cover), findViewById<RoundImageView>(R.id.iv_cover)!!.context)
            findViewById<RoundImageView>(R.id.iv_cover)?.background = null
        } else {
            ResourceUtil.setImageResource(findViewById<RoundImageView>(R.id.iv_cover), R.drawable.ls_task_template_set_icon)
        }
        findViewById<AutoLinearLayout>(R.id.layout_edit_cover)?.background = DrawableUtils.roundedRectWithRadii(
            12,
            0,
            12,
            0,
            ResourceUtil.getColor(R.color.ls_color_white)
        )
        findViewById<AutoLinearLayout>(R.id.layout_edit_cover)?.setOnClickListener { v: View -> onCoverClick(v) }

        //备注
        findViewById<EditText>(R.id.edit_note)!!.hint = ResourceUtil.getString(R.string.description_bzxt_jlsjysjskj)
        if (!TextUtils.isEmpty(remark)) {
            findViewById<EditText>(R.id.edit_note)?.setText(remark)
        }
        // The note is capped at 100 characters, and each change goes through onNoteTextChanged,
        // which updates both the counter and remark.
        TextLimiter.attach(findViewById<EditText>(R.id.edit_note))
            .setMessage("字数不可超过100哦~")
            .setLimit(100) { limit: Int, count: Int ->
                onNoteTextChanged(
                    limit,
                    count
                )
            }

        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener { v: View -> onCancelClick(v) }
        findViewById<TextView>(R.id.tv_confirm)?.setOnClickListener { v: View -> onConfirmClick(v) }

        // Back presses and outside touches are ignored, so the dialog closes only through cancel
        // or a successful save.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }


    init {
        setOwnerActivity(host)
    }

    fun setSaveListener(listener: OnSaveListener?) {
        this.saveListener = listener
    }

    fun setDismissListener(listener: DialogInterface.OnDismissListener?) {
        this.dismissListener = listener
    }
}
