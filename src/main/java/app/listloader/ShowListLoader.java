/*
 * Pages SShow items from the service API for one content type and supplies them through
 * UserSelectable; loadPage sends the content type, page index and size with a wrapped callback,
 * and extractItems returns the shows list of each response.
 */
package app.listloader;

import android.content.Context;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.SShow;
import com.quanevan.service.media.model.ShowListResponse;
import com.quanevan.tyty.common.model.DataCallback;
import com.quanevan.tyty.common.model.UserSelectable;

import java.util.List;

import com.quanevan.service.common.ServiceHub;

public class ShowListLoader extends PagedLoaderBase<ShowListResponse,SShow> implements UserSelectable<SShow> {

    /**
     * Set once in the constructor and sent unchanged with each page request.
     */
    eContentType contentType;
    public ShowListLoader(Context context, String tipMessage, eContentType contentType) {
        super(context, tipMessage);
        this.contentType = contentType;
    }

    @Override
    protected List<SShow> extractItems(ShowListResponse response) {
        return response.shows;
    }

    @Override
    public void loadPage(int pageIndex, int pageSize, DataCallback<SShow> callback) {
        ServiceHub.serviceApi.getShows(contentType,pageIndex,pageSize,wrapCallback(callback));
    }
}
