package app.listloader;

import android.content.Context;

import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.tyty.common.model.DataCallback;
import com.quanevan.tyty.common.model.LoadException;

import java.util.List;

/**
 * Base of the list loaders that page a server list: a page's response (R) is checked, failures
 * are toasted with tipMessage, and the items the subclass takes out of it go to the list.
 */
public abstract class PagedLoaderBase<R extends ServiceResponse, T> {
    protected final Context context;
    protected final String tipMessage;

    protected PagedLoaderBase(Context context, String tipMessage) {
        this.context = context;
        this.tipMessage = tipMessage;
    }

    /** The page's items in a checked response. */
    protected abstract List<T> extractItems(R response);

    /** A service callback that hands the page (or the failure) to the list's callback. */
    protected ResponseCallback<R> wrapCallback(DataCallback<T> callback) {
        return (response, e) -> {
            if (ResponseChecker.check(context, response, e, tipMessage)) {
                callback.onLoaded(extractItems(response), null);
            } else {
                callback.onLoaded(null, new LoadException(response, e));
            }
        };
    }
}
