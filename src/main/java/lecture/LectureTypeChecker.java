package lecture;

import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.course.eLiveLectureType;

/**
 * Questions about the kind of a lecture.
 */
public class LectureTypeChecker {
    /** The lecture is entered to patrol (watch) it, not to teach it. */
    public static boolean isPatrolLecture(SLecture lecture) {
        return lecture != null && lecture.liveLectureType == eLiveLectureType.patrolLecture;
    }
}
