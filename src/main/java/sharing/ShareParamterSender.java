package sharing;

import android.widget.Toast;

import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SCoursewares;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.share.ShareParamter;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends chosen contents into a category (an area of the library) on the server.
 */
public class ShareParamterSender {
    private final List<ShareParamter> contents;

    public ShareParamterSender(List<ShareParamter> contents) {
        this.contents = contents == null ? new ArrayList<>() : contents;
    }

    /** Adds the contents to the category; says whether it worked. */
    public void send(String categoryId) {
        List<SCoursewares> coursewares = new ArrayList<>();
        for (ShareParamter content : contents) {
            SCoursewares courseware = new SCoursewares();
            courseware.contentId = content.contentId;
            courseware.title = content.title;
            courseware.contentType = content.contentType;
            coursewares.add(courseware);
        }
        ServiceHub.coursewareService.add(categoryId, coursewares, (status, e) -> {
            if (ResponseChecker.check(AppContext.context, status, e, AppContext.context.getString(R.string.message_tst_add_success))) {
                Toast.makeText(AppContext.context, R.string.message_tst_add_success, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
