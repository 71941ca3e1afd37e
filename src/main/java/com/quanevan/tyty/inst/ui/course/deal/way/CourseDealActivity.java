/*
 * Renewal screen for one student. It builds its views in code, then hands the shared order to a
 * BuyCoursePresenter subclass started by prepareOrder(), and receives results through the
 * BuyCourseView methods it implements. showStudentPeriod lists each course's remaining periods
 * with a renew button, and pressing one puts a courseCard line into the order through the
 * presenter and asks it to refresh. The presenter's onReset and onPricesLoaded redraw the order
 * text, and showTotalPrice passes the total back to the presenter's setPrices. The belonger row
 * hands its views to the presenter for picking the performance owner.
 */
package com.quanevan.tyty.inst.ui.course.deal.way;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.service.order.model.SOrderInfo;
import com.quanevan.service.order.model.eGoodsSourceType;
import com.quanevan.service.social.CourseService;
import com.quanevan.service.social.model.StuPeriodResponse;
import com.quanevan.service.social.model.course.SCourseArgu;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import java.util.List;

import app.ui.header.HeaderTitleBar;
import callback.FinishCallback;
import purchase.BuyCoursePresenter;
import purchase.BuyCourseView;

/**
 * 给学员续费（购课）：学员已有的课时与课时卡、累计金额，按课时卡续费的课与其系统价，业绩归属人。
 * 办完以 RESULT_OK 返回，callback 得到 true（需要刷新）。
 */
public class CourseDealActivity extends ViewBaseActivity implements BuyCourseView<Object, Object> {
    /**
     * Static holder, so callers write CourseDealActivity.Companion.start(...).
     */
    public static final Companion Companion = new Companion();
    /** 按课时卡续费时的课时类型。 */
    static final String PERIOD_TYPE = "month";

    public static class Companion {
        public void start(Context context, SUser user, List<SCourseArgu> courses, FinishCallback callback) {
            // user and courses go in as extras; the callback gets true only for RESULT_OK and
            // false for any other result code.
            ScreenLauncher.openForResult(context, ScreenLauncher.intent(context, CourseDealActivity.class, "user", user, "courses", courses),
                    (resultCode, data) -> {
                        if (callback != null) {
                            callback.onFinish(resultCode == Activity.RESULT_OK);
                        }
                    });
        }
    }

    /**
     * The one order shared with the presenter through getBuyCourseImpl(), so both work on the same
     * lines.
     */
    private final BuyCourseImpl order = new BuyCourseImpl();
    private BuyCoursePresenter<CourseDealActivity> buyPresenter;
    private TextView periodText;
    private TextView cardText;
    private TextView totalText;
    private LinearLayout renewButtons;
    private TextView orderText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SUser user = app.common.JsonUtils.fromJson(getIntent().getStringExtra("user"), SUser.class);
        setHeaderBar(new HeaderTitleBar(getString(R.string.deal_title, user.nickname)));
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        getContentContainer().addView(page);
        // The order of addView calls sets the on-screen order: periods, cards, total, renew
        // buttons, order lines, then the belonger row.
        periodText = text(page);
        cardText = text(page);
        totalText = text(page);
        renewButtons = new LinearLayout(this);
        renewButtons.setOrientation(LinearLayout.VERTICAL);
        page.addView(renewButtons);
        orderText = text(page);

        LinearLayout belongerRow = new LinearLayout(this);
        TextView belongerLabel = new TextView(this);
        belongerLabel.setText(R.string.deal_belonger);
        belongerRow.addView(belongerLabel);
        TextView belonger = new TextView(this);
        belongerRow.addView(belonger);
        Button pick = new Button(this);
        pick.setText(R.string.deal_pick);
        belongerRow.addView(pick);
        Button clear = new Button(this);
        clear.setText(R.string.button_s_chu);
        // clear starts hidden and is handed to selectBelonger together with the belonger text
        // view.
        clear.setVisibility(View.GONE);
        belongerRow.addView(clear);
        page.addView(belongerRow);

        // Anonymous subclass that ties the presenter to this screen: it returns the shared order
        // and maps loading, reset and price events onto this activity.
        buyPresenter = new BuyCoursePresenter<CourseDealActivity>(this, user, this) {
            @Override
            public BuyCourseImpl getBuyCourseImpl() {
                return order;
            }

            @Override
            public void showLoading(boolean bShow) {
                if (bShow) {
                    CourseDealActivity.this.showLoading();
                } else {
                    CourseDealActivity.this.hideLoading();
                }
            }

            @Override
            public void onReset() {
                // Reset empties the order lines before redrawing, so the text no longer lists
                // earlier courses.
                order.orderArgu.orderInfos.clear();
                showOrder();
            }

            @Override
            public void onPricesLoaded() {
                showOrder();
            }
        };
        pick.setOnClickListener(v -> buyPresenter.selectBelonger(clear, belonger));
        // Called last, after every view field is assigned, since the view callbacks write into
        // those fields.
        buyPresenter.prepareOrder();
    }

    private TextView text(LinearLayout page) {
        TextView view = new TextView(this);
        page.addView(view);
        return view;
    }

    /** The order's courses, each with the course card price found for it. */
    private void showOrder() {
        StringBuilder text = new StringBuilder();
        for (SOrderInfo info : order.orderArgu.orderInfos) {
            // A line with no coursePriceId uses deal_no_card; both strings get the same arguments.
            // Example: courseId "c1" titled "Piano" with price id "p9" formats deal_card with
            // "Piano" and "p9".
            text.append(getString(info.coursePriceId == null ? R.string.deal_no_card : R.string.deal_card,
                    courseName(info.courseId), info.coursePriceId)).append('\n');
        }
        // trim() drops the final newline; an empty order gives empty text.
        orderText.setText(text.toString().trim());
    }

    private String courseName(String courseId) {
        // Looks the title up in validCourses, which renew() fills; an unknown id shows the raw id
        // instead.
        for (SCourseArgu course : order.validCourses) {
            if (course.id.equals(courseId)) {
                return course.title;
            }
        }
        return courseId;
    }

    @Override
    public void showMoney(String money, boolean highlight) {
        totalText.setText(money);
    }

    @Override
    public void showFee(String fee, boolean highlight) {
    }

    @Override
    public void showStudentPeriod(StuPeriodResponse period) {
        StringBuilder text = new StringBuilder();
        // Old renew buttons are removed first, so repeated calls do not stack them.
        renewButtons.removeAllViews();
        // A null at any level of the response gives no rows and the deal_no_period text.
        if (period != null && period.studentPeriod != null && period.studentPeriod.userPeriodInfoList != null) {
            for (StuPeriodResponse.UserPeriodInfo info : period.studentPeriod.userPeriodInfoList) {
                text.append(getString(R.string.deal_period, info.courseName, info.residueNumber)).append('\n');
                Button renew = new Button(this);
                renew.setText(getString(R.string.deal_renew, info.courseName));
                // Each button captures its own info, so it renews the course of its own row.
                renew.setOnClickListener(v -> renew(info));
                renewButtons.addView(renew);
            }
        }
        periodText.setText(text.length() == 0 ? getString(R.string.deal_no_period) : text.toString().trim());
    }

    /** The course goes into the order as a course card, and its system price is looked up. */
    private void renew(StuPeriodResponse.UserPeriodInfo info) {
        MyOrderInfo item = new MyOrderInfo();
        item.courseId = info.courseId;
        // Renewals are always courseCard lines with period type "month", so renewing the same
        // course again replaces its line instead of adding a second one.
        item.courseGoodsType = eGoodsSourceType.courseCard;
        item.periodType = PERIOD_TYPE;
        // Adds the course to validCourses at most once, so courseName can show its title.
        if (order.validCourses.stream().noneMatch(c -> c.id.equals(info.courseId))) {
            SCourseArgu course = new SCourseArgu();
            course.id = info.courseId;
            course.title = info.courseName;
            order.validCourses.add(course);
        }
        buyPresenter.updateOrder(item, true);
        buyPresenter.refreshNoPrices();
    }

    @Override
    public void showCardPeriod(StuPeriodResponse period) {
        int cards = 0;
        if (period != null && period.studentPeriod != null && period.studentPeriod.vaildCourseList != null) {
            // Counts the entries of the valid course list; a null at any level gives 0.
            cards = period.studentPeriod.vaildCourseList.size();
        }
        cardText.setText(getString(R.string.deal_cards, cards));
    }

    @Override
    public void showTotalPrice(CourseService.TotalPriceResponse totalPrice) {
        // A null total is passed on as an empty string.
        buyPresenter.setPrices(totalPrice == null ? "" : String.valueOf(totalPrice.totalPrice), false, "", false);
    }
}
