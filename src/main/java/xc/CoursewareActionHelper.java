package xc;

import android.app.Activity;

import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.SCoursewares;
import com.quanevan.service.social.model.eCategoryType;

import java.util.List;

import callback.FinishCallback;
import courseware.CoursewareShareHelper;

/**
 * The courseware page's actions on its items: sending them to a category of the library and
 * deleting them (see CoursewareShareHelper).
 */
public class CoursewareActionHelper {
    private final CoursewareShareHelper helper = new CoursewareShareHelper();

    public void sendToCategory(Activity activity, String categoryId, List<SCoursewares> coursewares, boolean toastResult,
                               FinishCallback done, eCategoryType categoryType, boolean fromMine) {
        helper.share(activity, categoryId, coursewares, toastResult, done, categoryType, fromMine);
    }

    /** Deletes the user's own courseware. */
    public void deleteMyCourseware(Activity activity, Paper paper, FinishCallback done) {
        helper.removeFolder(activity, paper, done);
    }

    /** Takes the courseware out of the folder. */
    public void deleteFromFolder(Activity activity, Paper paper, int folderId, FinishCallback done) {
        helper.moveFolder(activity, paper, folderId, done);
    }
}
