package contract;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.quanevan.tyty.common.app.AppContext;

/**
 * Shows a homework list's status message (an error such as "no network") to the user.
 */
public class ApiResponseStatus {
    /** page is the list page (or its view); the message is a string resource. */
    public static void handle(Object page, int messageResId) {
        Context context = AppContext.context;
        if (page instanceof Context) {
            context = (Context) page;
        } else if (page instanceof View) {
            context = ((View) page).getContext();
        }
        if (context != null) {
            Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
        }
    }
}
