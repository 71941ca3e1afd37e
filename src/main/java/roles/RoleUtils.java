package roles;

import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.app.AppContext;

/**
 * What the signed-in user is to a course: its teacher, its assistant, an admin, or someone who
 * may operate its lessons.
 */
public class RoleUtils {

    public static boolean isAdmin() {
        return AppContext.roles.isAdmin();
    }

    /** The signed-in user is the course's teacher. */
    public static boolean isTeacherOf(String teacherId) {
        return teacherId != null && AppContext.roles.isCurrentUser(teacherId);
    }

    /** The signed-in user manages the course: an admin, or its teacher. */
    public static boolean isAdminOf(String teacherId) {
        return isAdmin() || isTeacherOf(teacherId);
    }

    /** The signed-in user teaches the course or assists in it. */
    public static boolean isTeacherOrAssistant(String teacherId, SUser assistant) {
        return isTeacherOf(teacherId) || (assistant != null && AppContext.roles.isCurrentUser(assistant.userId));
    }

    /** The signed-in user may open and change lessons: admins and teachers. */
    public static boolean isOperator() {
        return isAdmin() || AppContext.roles.isTeacher();
    }
}
