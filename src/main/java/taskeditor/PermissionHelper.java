package taskeditor;

import android.text.TextUtils;

import com.quanevan.service.social.model.SDorredex;

/**
 * Title helpers of the task editor.
 */
public class PermissionHelper {
    /** The task's own title; empty when it has none (or there is no task). */
    public static String getTitle(SDorredex dorredex) {
        if (dorredex == null || TextUtils.isEmpty(dorredex.title)) {
            return "";
        }
        return dorredex.title;
    }
}
