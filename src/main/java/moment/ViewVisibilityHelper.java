package moment;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.community.model.eMomentType;
import com.quanevan.service.community.model.eTargetType;

/**
 * The moments of the user's classes in the institution, shown as the moments page does (see
 * SpeedDialog).
 */
public class ViewVisibilityHelper extends SpeedDialog {
    public ViewVisibilityHelper(BaseActivity activity) {
        super(activity, null, eMomentType.class_moment, eTargetType.group);
    }
}
