package course;

import android.app.Activity;

import com.quanevan.service.apppages.model.eMainItemActionType;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.MenuItemHelper;
import com.quanevan.tyty.qpinst.ui.opw.ui.WebViewActivityPort;

import util.WebUrlBuilder;

/**
 * Ways into the course pages of the institution's web app.
 */
public class CourseEntry {

    /** The teacher's own courses (the web page "/#/course/mine"), over the screen in front. */
    public static void openMineCourses() {
        Activity activity = AppContext.app.router.getCurrentActivity();
        if (activity == null) {
            return;
        }
        WebUrlBuilder.Options options = new WebUrlBuilder.Options()
                .withToken(true)
                .withUserId(true)
                .withInstId(true)
                .withLanguage(true);
        String url = WebUrlBuilder.build(GlobalConfig.instance.WeworkBaseUrl + "/#/course/mine?", options);
        WebViewActivityPort.open(activity, url, MenuItemHelper.getTitle(eMainItemActionType.mineCourses));
    }
}
