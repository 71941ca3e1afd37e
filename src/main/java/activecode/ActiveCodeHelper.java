package activecode;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.tyty.inst.ui.user.mine.WebNoTitleActivity;

/**
 * Opens the page where a paid book's activation code is entered, for one content.
 */
public class ActiveCodeHelper {

    /** url is the exchange page of the book type; the content and source code go along as query. */
    public static void open(Activity activity, String contentId, eContentType contentType, String paidBookType, String url, String srcCode) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (contentId != null) builder.appendQueryParameter("contentId", contentId);
        if (contentType != null) builder.appendQueryParameter("contentType", contentType.name());
        if (paidBookType != null) builder.appendQueryParameter("paidBookType", paidBookType);
        if (srcCode != null) builder.appendQueryParameter("srcCode", srcCode);
        WebNoTitleActivity.start(activity, builder.build().toString());
    }
}
