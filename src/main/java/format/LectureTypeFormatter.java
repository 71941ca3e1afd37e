/*
 * Maps each lecture type to its display label, mostly through string resources, with the
 * smart-classroom label borrowed from the action labels.
 */
package format;

import com.quanevan.service.apppages.model.eMainItemActionType;
import com.quanevan.service.social.model.course.eLectureType;
import com.quanevan.tyty.common.tools.ActionLabels;
import com.quanevan.tyty.inst.R;

import resources.ResourceUtil;

/**
 * The name shown for a lecture type, as in the course filters.
 */
public class LectureTypeFormatter {
    public static String format(eLectureType type) {
        // Null and any unlisted type both give an empty string rather than failing.
        if (type == null) {
            return "";
        }
        switch (type) {
            case all:
                return ResourceUtil.getString(R.string.description_q_bu);
            case offline:
                return ResourceUtil.getString(R.string.description_x_xia);
            case one_to_one_live:
                return ResourceUtil.getString(R.string.title_online_one_to_one);
            case one_to_many_live:
                return ResourceUtil.getString(R.string.title_online_one_to_many);
            case public_course:
                return ResourceUtil.getString(R.string.description_x_shang);
            case smartClassroom:
                // This label comes from the series-courses action label rather than a string
                // resource.
                return ActionLabels.labelOf(eMainItemActionType.seriesCourses);
            default:
                return "";
        }
    }
}
