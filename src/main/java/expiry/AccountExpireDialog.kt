/*
 * Shows a dialog stating the account end date of the AppContext user, with that date highlighted
 * in red inside a formatted description, and closes when the acknowledge card is tapped.
 */
package expiry

import android.os.Bundle
import android.widget.TextView
import app.schedule.DialogActivityBase
import com.quanevan.common.UI.activity.BaseActivity
import com.quanevan.common.UI.activity.ActivityHost
import com.quanevan.common.UI.base.BasePresenter
import com.quanevan.tyty.common.app.AppContext
import com.quanevan.tyty.inst.R
import com.zhy.autolayout.AutoCardView
import resources.ResourceUtil
import tracking.ClickTracker
import utils.ActivityTracker
import utils.SpanHelper

class AccountExpireDialog(activity: BaseActivity) : DialogActivityBase<ActivityHost?, BasePresenter<ActivityHost?>?>(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_account_expire)
        ActivityTracker.track(this)
        val expireDate = AppContext.instance.user.getEndDate(true)
        (findCachedViewById(R.id.txt_accountExpireDialog_date) as TextView).apply {
            try {
                // The date fills the format string and is also passed to SpanHelper.highlight with
                // the red color; if formatting or highlighting throws, the stack trace is printed
                // and the label keeps its layout text.
                val descStr = String.format(ResourceUtil.getString(R.string.description_expire_date), expireDate)
                val spanText = SpanHelper.highlight(descStr, ResourceUtil.getColor(com.quanevan.tyty.common.R.color.ls_new_color_red), null, expireDate)
                text = spanText
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        (findCachedViewById(R.id.btn_accountExpireDialog_know) as AutoCardView).setOnClickListener {
            // The click is recorded before the dialog is dismissed.
            ClickTracker.onClick(it)
            dismiss()
        }
    }
}
