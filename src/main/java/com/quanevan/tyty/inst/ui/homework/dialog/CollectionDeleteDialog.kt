/*
 * Confirmation dialog showing a title and optional content text. Cancel records the click and
 * dismisses the dialog itself. Confirm only records the click and forwards it to the listener
 * given to setOnConfirmListener. Closing the dialog after a confirm is therefore up to that
 * listener.
 */
package com.quanevan.tyty.inst.ui.homework.dialog

import tracking.ClickTracker
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.schedule.DialogActivityBase
import com.quanevan.common.UI.activity.BaseActivity
import com.quanevan.common.UI.base.BasePresenter
import com.quanevan.common.UI.base.BaseView
import com.quanevan.tyty.inst.R

/**
 * 删除弹窗
 */
class CollectionDeleteDialog(
    private val host: BaseActivity,
    private val title: String?,
    private val content: String?
) : DialogActivityBase<BaseView, BasePresenter<BaseView>>(host) {
    private var confirmListener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setNoTitle(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_collection_homework_delete)

        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener { v: View -> onCancelClick(v) }
        findViewById<TextView>(R.id.tv_que_ding)?.setOnClickListener { v: View -> onConfirmClick(v) }

        findViewById<TextView>(R.id.tv_title)?.text =title;
        // Null or empty content hides the content view with GONE, so a title-only prompt leaves no
        // blank space under the title.
        findViewById<TextView>(R.id.tv_content)?.visibility = if(TextUtils.isEmpty(content)) View.GONE else View.VISIBLE;
        findViewById<TextView>(R.id.tv_content)?.text =content;

    }

    private fun onCancelClick(v: View) {
        ClickTracker.onClick(v)
        dismissDialog()
    }

    private fun onConfirmClick(v: View) {
        ClickTracker.onClick(v)

        // When no listener has been set, confirm does nothing and the dialog stays open.
        confirmListener?.onClick(v)
    }

    fun setOnConfirmListener(listener: View.OnClickListener?) {
        this.confirmListener = listener
    }

    init {
        setOwnerActivity(host)
    }
}
