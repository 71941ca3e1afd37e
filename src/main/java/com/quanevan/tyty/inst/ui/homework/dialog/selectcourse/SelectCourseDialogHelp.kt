/*
 * Holds two helpers for the course-selection dialog: a delete confirmation and a long-press sheet
 * menu. One menu builder is created lazily and reused, and its items are rebuilt on every call, so
 * the shown options depend only on the current flags.
 */
package com.quanevan.tyty.inst.ui.homework.dialog.selectcourse

import android.view.View
import dialog.ConfirmDialog
import com.quanevan.common.UI.activity.BaseActivity
import com.quanevan.tyty.common.customView.LSSheetMenu
import com.quanevan.tyty.common.customView.SheetMenuHelper
import com.quanevan.tyty.inst.R
import resources.ResourceUtil
import tracking.ClickTracker

class SelectCourseDialogHelp {

    /**
     * Built on first use and kept for this helper's lifetime.
     */
    private val longClickPop by lazy {
        SheetMenuHelper.SheetMenuBuilder().apply {
            setStyle(LSSheetMenu.Style.itemStyle)
            setWidth(185)
        }
    }

    /**
     * position is zero-based and shown one-based, so position 0 appears as 1 in the message.
     * Cancel does nothing; confirm calls sure.
     */
    fun showDeleteConfirm(activity: BaseActivity, position: Int, sure: () -> Unit) {
        ConfirmDialog.showConfirm(
            activity,
            ResourceUtil.getString(R.string.title_qxdj),
            String.format(ResourceUtil.getString(R.string.description_content_day_del), position + 1),
            ResourceUtil.getString(R.string.cancel),
            { _ -> },
            ResourceUtil.getString(R.string.button_q_ding),
            { _ -> sure() }
        )
    }

    /**
     * @param showDelete 是否显示删除选项
     * @param showInsert 是否显示插入选项
     * @param view 触发弹窗的view，比如长按的view~
     * @param action 菜单项点击回调，参数为点击的菜单项标题
     */
    fun showLongClickMenu(showDelete: Boolean, showInsert: Boolean, activity: BaseActivity, view: View, action: (String) -> Unit) {
        // Items are cleared first so repeated long presses do not pile up duplicate entries.
        this.longClickPop.clearItems()
        if (showDelete) this.longClickPop.addItem(ResourceUtil.getString(R.string.button_s_chu)) { view1 ->
            ClickTracker.onClick(view1)
            // The callback receives the item's localized title, so callers must compare it against
            // the same resource strings.
            action(ResourceUtil.getString(R.string.button_s_chu))
        }
        if (showInsert) this.longClickPop.addItem(ResourceUtil.getString(R.string.description_add_adaydown)) { view1 ->
            ClickTracker.onClick(view1)
            action(ResourceUtil.getString(R.string.description_add_adaydown))
        }
        this.longClickPop.attach(activity, view)
        this.longClickPop.show()
    }
}
