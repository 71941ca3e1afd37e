/*
 * Loads the user's media list from the service API one page at a time and supplies it as a
 * UserSelectable source of SMedia. Each of the three factories fixes the query type (all,
 * favorites or ugc) when the loader is built. Book type and the label filter can still change, and
 * loadPage reads both again on every call. loadPage sends the request with the caller's callback
 * passed through wrapCallback, and extractItems takes the medias list from each response.
 */
package app.listloader;

import android.content.Context;

import app.chat.LabelProvider;

import com.quanevan.service.media.model.MediasResponse;
import com.quanevan.service.media.model.SMedia;
import com.quanevan.service.media.model.eMyMediaQueryType;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.model.DataCallback;
import com.quanevan.tyty.common.model.UserSelectable;

import java.util.List;

import com.quanevan.service.common.ServiceHub;
import resources.ResourceUtil;

public class MediaListLoader extends PagedLoaderBase<MediasResponse, SMedia> implements UserSelectable<SMedia> {

    private eMyMediaQueryType queryType;
    private eBookType bookType;
    public LabelProvider filter;
    
    /**
     * Private, so instances come only from the factories; the base class gets a localized tip
     * string for this loader.
     */
    private MediaListLoader(Context context, eBookType bookType, eMyMediaQueryType queryType, LabelProvider filter) {
        super(context, ResourceUtil.getString(R.string.message_tst_get_book));
        this.queryType = queryType;
        this.bookType = bookType;
        this.filter = filter;
    }
    
    public static UserSelectable<SMedia> createAll(Context context, eBookType bookType, LabelProvider filter) {
        return new MediaListLoader(context, bookType, eMyMediaQueryType.all, filter);
    }
    
    public static UserSelectable<SMedia> createFavorites(Context context, eBookType bookType, LabelProvider filter) {
        return new MediaListLoader(context, bookType, eMyMediaQueryType.favorites, filter);
    }
    
    public static UserSelectable<SMedia> createUgc(Context context, eBookType bookType, LabelProvider filter) {
        return new MediaListLoader(context, bookType, eMyMediaQueryType.ugc, filter);
    }

    @Override
    public void loadPage(int pageIndex, int pageSize, DataCallback<SMedia> callback) {
        // A null filter sends a null label; otherwise the label is read at request time, so a
        // changed label affects the next page fetched.
        ServiceHub.serviceApi.getMedias(bookType, queryType, pageIndex, pageSize, filter == null ? null : filter.getLabel(), wrapCallback(callback));
    }
    
    @Override
    protected List<SMedia> extractItems(MediasResponse response) {
        return response.medias;
    }

    public void setBookType(eBookType bookType) {
        this.bookType = bookType;
    }
}
