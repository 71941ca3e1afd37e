package purchase;

import com.quanevan.service.social.CourseService;
import com.quanevan.service.social.model.StuPeriodResponse;

/**
 * The course-buying screen as BuyCoursePresenter sees it: the prices of the order and the class
 * hours the student already has. V and P are the MVP view and presenter types the screen is
 * declared with.
 */
public interface BuyCourseView<V, P> {
    /** The order amount, e.g. "¥120"; highlight marks a changed amount. */
    void showMoney(String money, boolean highlight);

    /** The handling fee, e.g. "¥5"; highlight marks a changed fee. */
    void showFee(String fee, boolean highlight);

    /** The student's class hours on courses. */
    void showStudentPeriod(StuPeriodResponse period);

    /** The student's class hours on course cards. */
    void showCardPeriod(StuPeriodResponse period);

    void showTotalPrice(CourseService.TotalPriceResponse totalPrice);
}
