/*
 * Drives a course-purchase screen for one student, keeping the student, the view and two fetched
 * period responses, and handing all order state to a BuyCourseImpl that subclasses must supply.
 * prepareOrder fills the student and handling-user ids and then calls loadPrices, which starts
 * three independent service requests whose results go straight to the view. refreshNoPrices looks
 * up missing course price ids for each order entry and calls onPricesLoaded once every lookup it
 * started has reported through a FinishTracker. BelongerCallback writes the chosen performance
 * user into the order arguments and lets the user clear it again.
 */
package purchase

import android.view.View
import android.widget.TextView
import app.common.FinishTracker
import callback.ResultCallback
import com.quanevan.common.UI.activity.BaseActivity
import com.quanevan.service.common.ResponseChecker
import com.quanevan.service.common.ServiceHub
import com.quanevan.service.order.model.SOrderArgu
import com.quanevan.service.order.model.SOrderInfo
import com.quanevan.service.order.model.eGoodsSourceType
import com.quanevan.service.order.model.eOrderSourceType
import com.quanevan.service.social.model.StuPeriodResponse
import com.quanevan.service.social.model.course.IClassHourCommodity
import com.quanevan.service.social.model.course.IClassHourCommodityPrice
import com.quanevan.service.social.model.course.SCourseArgu
import com.quanevan.service.user.model.SUser
import com.quanevan.tyty.inst.ui.course.deal.SelectUserDelegate
import com.quanevan.tyty.inst.ui.course.deal.way.BuyCourseImpl
import com.quanevan.tyty.inst.ui.course.deal.way.MyOrderInfo
import com.quanevan.tyty.inst.ui.course.deal.way.view.BuyCourseItem
import com.quanevan.tyty.inst.ui.course.deal.way.view.BuyCourseSingleItem
import com.quanevan.tyty.common.app.AppContext
import tracking.ClickTracker
import utils.UserNames
import java.util.LinkedHashMap

open class BuyCoursePresenter<T : BuyCourseView<*, *>> {
    /**
     * Starts at 0.0 and changes only through setDiscount; no shown method reads it except
     * getDiscount.
     */
    private var discount = 0.0
    /**
     * Stays null until the course-type period request in loadPrices calls back.
     */
    private var studentPeriod: StuPeriodResponse? = null
    /**
     * Stays null until the course-card period request in loadPrices calls back.
     */
    private var cardPeriod: StuPeriodResponse? = null
    private var context: BaseActivity
    private var user: SUser
    private var view: T

    constructor(context: BaseActivity, user: SUser, view: T) {
        this.context = context
        this.user = user
        this.view = view
    }

    fun getActivity(): BaseActivity {
        return context
    }

    fun getHostActivity(): BaseActivity {
        return context
    }

    fun getStudentPeriod(): StuPeriodResponse? {
        return studentPeriod
    }

    fun getCardPeriod(): StuPeriodResponse? {
        return cardPeriod
    }

    open fun getDiscount(): Double {
        return discount
    }

    open fun setDiscount(d: Double) {
        discount = d
    }

    fun getUser(): SUser {
        return user
    }

    fun getView(): T {
        return view
    }

    // Subclasses provide the implementation.
    open fun showLoading(bShow: Boolean) {
        throw NullPointerException()
    }

    // Subclasses provide the implementation.
    open val buyCourseImpl: BuyCourseImpl
        get() = throw NullPointerException()

    /**
     * Only hides loading through showLoading, so it works only when a subclass overrides
     * showLoading.
     */
    fun reload() {
        showLoading(false)
    }

    /**
     * Read through buyCourseImpl on every access, so this and every delegating member below need
     * the subclass override of buyCourseImpl.
     */
    val orderArgu: SOrderArgu
        get() = buyCourseImpl.orderArgu

    fun getOrderId(): String? {
        return buyCourseImpl.orderId
    }

    fun setUser(user: SUser) {
        this.user = user
    }

    val hasOrders: Boolean
        get() = !buyCourseImpl.orderArgu.orderInfos.isEmpty()

    fun setPriceFetching(isFetching: Boolean) {
        buyCourseImpl.setPriceFetching(isFetching)
    }

    /**
     * The base versions of these hooks do nothing, so a subclass only overrides the ones it needs.
     */
    open fun onCoursesLoaded(courseArgus: LinkedHashMap<String, IClassHourCommodity>) {

    }

    open fun fetchClassHourPrice(itemData: MyOrderInfo, callback: ResultCallback<IClassHourCommodityPrice>) {

    }

    open fun onItemSelected(orderItem: BuyCourseItem) {

    }

    open fun onItemBind(singleItem: BuyCourseSingleItem, itemData: MyOrderInfo) {

    }

    open fun onPricesLoaded() {

    }

    // Subclasses provide the implementation.
    open fun onReset() {
        throw NullPointerException()
    }

    open fun onCourseSelected(course: SCourseArgu, eGoodsSourceType: eGoodsSourceType) {

    }

    fun editOrderInfo(orderInfo: MyOrderInfo) {
        buyCourseImpl.editOrderInfo(orderInfo)
    }

    fun addOrder(orderInfo: MyOrderInfo) {
        buyCourseImpl.addOrder(orderInfo)
    }

    fun updateOrder(orderInfo: MyOrderInfo, select: Boolean) {
        buyCourseImpl.updateOrder(orderInfo, select)
    }

    open fun setPrices(money: String, moneyFlag: Boolean, fee: String, feeFlag: Boolean) {
        // Both amounts get a yuan sign, so a money value of "120" is shown as "¥120".
        view.showMoney("¥$money", moneyFlag)
        // An empty fee string skips showFee, so the view's fee is left as it was.
        if (fee.length > 0) {
            view.showFee("¥$fee", feeFlag)
        }
    }

    fun selectBelonger(delBtn: View, belongerTv: TextView) {
        // The picked user comes back through BelongerCallback, which updates the label, the delete
        // button and performanceUserId.
        SelectUserDelegate.selectUser(context.activityForResult, BelongerCallback(belongerTv, delBtn, this))
    }

    fun setDesc(desc: String) {
        buyCourseImpl.orderArgu.desc = desc
    }

    fun setHandlingDate(handlingDate: String) {
        buyCourseImpl.setHandlingDate(handlingDate)
    }

    /**
     * Ids must be set before loadPrices, which reads the student id from getUser() for every
     * request.
     */
    open fun prepareOrder() {
        val studentId = getUser().userId
        buyCourseImpl.setStudentId(studentId)
        buyCourseImpl.orderArgu.handlingUserId = AppContext.instance.user.userId
        loadPrices()
    }

    open fun loadPrices() {
        // Valid courses are replaced only when the response check passes, but studentPeriod and
        // the view are updated with res either way.
        ServiceHub.socialService.getStudentPeriod(getUser().userId, eGoodsSourceType.course, { res, e ->
            if (ResponseChecker.check(context, res, e)) {
                buyCourseImpl.validCourses.clear()
                buyCourseImpl.validCourses.addAll(res.studentPeriod.vaildCourseList)
            }
            studentPeriod = res
            getView().showStudentPeriod(res)
        })

        // Card periods are stored and shown without a response check.
        ServiceHub.socialService.getStudentPeriod(getUser().userId, eGoodsSourceType.courseCard, { res, e ->
            cardPeriod = res
            getView().showCardPeriod(res)
        })

        ServiceHub.orderService.getTotalPrice(getUser().userId) { res, e -> getView().showTotalPrice(res) }
    }

    fun refreshNoPrices() {
        val fTracker = FinishTracker("getNoPrice")

        // i counts every order entry, not only the waiting ones, so with entries [priced,
        // unpriced] the single waiting key is "getNoPrice1".
        var i = 0
        var anyWaiting = false
        for (sOrderInfo in buyCourseImpl.orderArgu.orderInfos) {
            // A lookup is needed when no price id is set, or when the period type recorded at the
            // last lookup differs from the current one, as when the period is changed after a
            // price was found.
            if (sOrderInfo.coursePriceId.isNullOrEmpty()
                    || (sOrderInfo.getNoPriceType() != null && sOrderInfo.getNoPriceType() != sOrderInfo.getPeriodType())
            ) {
                anyWaiting = true
                getNoPrice(sOrderInfo, i, fTracker)
            }
            i++
        }
        // With nothing pending, onPricesLoaded runs at once; otherwise it is left to the tracker
        // once the waits registered by getNoPrice finish.
        if (!anyWaiting) {
            onPricesLoaded()
        } else {
            fTracker.setPendingCallback { finishedWait -> onPricesLoaded() }
        }
    }

    private fun getNoPrice(orderInfo: SOrderInfo, i: Int, fTracker: FinishTracker) {
        // The wait is registered before the request starts, so the tracker counts it.
        val nullFinish = fTracker.newWaiting("getNoPrice$i")
        ServiceHub.courseService.getCourseCardSystemPrice(orderInfo.courseGoodsType, orderInfo.courseId) { res, e ->
            if (ResponseChecker.verify(context, res, e)) {
                // If no card matches the period type, coursePriceId becomes null and a later
                // refresh queries again.
                val cp = res.getCourseCards(orderInfo.periodType)
                orderInfo.coursePriceId = cp?.id
                // Recording the period type makes later refreshes skip this entry until its period
                // type changes.
                orderInfo.setNoPriceType(orderInfo.getPeriodType())
            }
            // Reported as finished whether or not verification passed, so the tracker is not left
            // waiting on a failed request.
            nullFinish.onFinish(true)
        }
    }

    fun hasVisibleSourceOrder(): Boolean {
        // Returns true at the first source order that is not switched off and whose source type is
        // not filtered; an empty list gives false.
        for (orderInfo in buyCourseImpl.orderArgu.sourceOrderInfos) {
            if (!orderInfo.switchOff && !eOrderSourceType.isFilter(
                            orderInfo.sourceType)) return true
        }
        return false
    }

    fun updatePrices(price: Double, discount: Double) {
        buyCourseImpl.updatePrices(price, discount)
    }

    private class BelongerCallback internal constructor(private val textView: TextView, private val delBtn: View, private val presenter: BuyCoursePresenter<*>) : ResultCallback<SUser?> {
        override fun onResult(user: SUser?) {
            // A null result leaves the label, the delete button and performanceUserId unchanged.
            if (user == null) {
                return
            }
            textView.text = UserNames.displayName(user)
            delBtn.visibility = View.VISIBLE
            presenter.orderArgu.performanceUserId = user.userId
            // The delete listener is set again on each selection and undoes all three changes made
            // above.
            delBtn.setOnClickListener { clearBelonger(textView, presenter, delBtn, it) }
        }

        private fun clearBelonger(textView: TextView, presenter: BuyCoursePresenter<*>, delBtn: View, btn: View) {
            ClickTracker.onClick(btn)
            textView.text = ""
            presenter.orderArgu.performanceUserId = null
            delBtn.visibility = View.GONE
        }
    }
}
