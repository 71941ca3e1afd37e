package moment;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.community.model.eMomentType;
import com.quanevan.service.community.model.eTargetType;
import com.quanevan.tyty.common.app.AppContext;

/**
 * The moments of the user's classes in the institution, shown as the moments page does (see
 * SpeedDialog).
 */
public class ViewVisibilityHelper extends SpeedDialog {
    public ViewVisibilityHelper(BaseActivity activity) {
        super(activity, AppContext.userInfo.institution.id, eMomentType.inst_moment, eTargetType.institution);
    }
}
