package mvp;

import com.quanevan.common.UI.base.BaseView;
import com.quanevan.service.user.model.AuthResponse;
import com.quanevan.tyty.common.customView.LoadingDialog.ShowPercentProgress;

/**
 * The campus check screen as its presenter sees it.
 */
public interface CampusView extends BaseView {
    /** The screen's waiting state (the campus is being created or checked) in place of the form. */
    void showLoading();

    void hideLoading();

    void showLogo(String logoUrl);

    String getCampusName();

    void onLogoUploaded(String logoUrl);

    ShowPercentProgress createProgressDialog();

    void onAuthSuccess(AuthResponse response);
}
