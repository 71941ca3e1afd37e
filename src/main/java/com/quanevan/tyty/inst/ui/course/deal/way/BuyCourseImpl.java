/*
 * Holds one course purchase as it is built. orderArgu.orderInfos is the list of course lines,
 * changed through editOrderInfo, addOrder and updateOrder, and the other fields are plain values
 * set by the screen. Two lines count as the same course when they are the same object, or when
 * they share a non-empty courseId and an equal courseGoodsType.
 */
package com.quanevan.tyty.inst.ui.course.deal.way;

import android.text.TextUtils;

import com.quanevan.service.order.model.SOrderArgu;
import com.quanevan.service.order.model.SOrderInfo;
import com.quanevan.service.social.model.course.SCourseArgu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 一次购课的单子：所购的课（每门课一条，按课程 id 区分）、学员、经办日期、价格与优惠。
 */
public class BuyCourseImpl {
    public final SOrderArgu orderArgu = new SOrderArgu();
    /** 服务器给的订单 id，下单前为 null。 */
    public String orderId;
    /** 学员还能续的课。 */
    public final List<SCourseArgu> validCourses = new ArrayList<>();

    public String studentId;
    public String handlingDate;
    public boolean priceFetching;
    public double price;
    public double discount;

    public void setPriceFetching(boolean priceFetching) {
        this.priceFetching = priceFetching;
    }

    /** 用改过的一条替换同一门课原来的那条。 */
    public void editOrderInfo(MyOrderInfo orderInfo) {
        // Replaces only the first matching line and returns; with no match the line is appended,
        // so this acts as an upsert.
        List<SOrderInfo> infos = orderArgu.orderInfos;
        for (int i = 0; i < infos.size(); i++) {
            if (sameCourse(infos.get(i), orderInfo)) {
                infos.set(i, orderInfo);
                return;
            }
        }
        infos.add(orderInfo);
    }

    public void addOrder(MyOrderInfo orderInfo) {
        // Appends with no match check, so the same course can end up twice; editOrderInfo is the
        // path that avoids that.
        orderArgu.orderInfos.add(orderInfo);
    }

    /** select 为 true 时加入（已在单里则替换），否则从单里去掉这门课。 */
    public void updateOrder(MyOrderInfo orderInfo, boolean select) {
        if (select) {
            editOrderInfo(orderInfo);
            return;
        }
        // The iterator removes every matching line during the loop, which a for-each over the list
        // could not do without a ConcurrentModificationException.
        Iterator<SOrderInfo> it = orderArgu.orderInfos.iterator();
        while (it.hasNext()) {
            if (sameCourse(it.next(), orderInfo)) {
                it.remove();
            }
        }
    }

    private static boolean sameCourse(SOrderInfo a, SOrderInfo b) {
        // Lines with an empty or null courseId match only when they are the same object. Example:
        // course "A" as courseCard and course "A" with another goods type stay separate lines.
        return a == b || (!TextUtils.isEmpty(a.courseId) && TextUtils.equals(a.courseId, b.courseId) && a.courseGoodsType == b.courseGoodsType);
    }

    public void setHandlingDate(String handlingDate) {
        this.handlingDate = handlingDate;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void updatePrices(double price, double discount) {
        this.price = price;
        this.discount = discount;
    }
}
