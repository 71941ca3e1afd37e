/*
 * Fetches one owner's papers from the service API page by page and supplies them as a
 * UserSelectable source of Paper. The single factory builds the loader. loadPage combines the
 * current book type, the optional label filter and the owner id. extractItems takes the papers
 * list from each response.
 */
package app.listloader;

import android.content.Context;

import app.chat.LabelProvider;

import com.quanevan.service.media.model.eMyMediaQueryType;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.PapersResponse;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.model.DataCallback;
import com.quanevan.tyty.common.model.OwnerProvider;
import com.quanevan.tyty.common.model.UserSelectable;

import java.util.List;

import com.quanevan.service.common.ServiceHub;
import resources.ResourceUtil;

public class PaperListLoader extends PagedLoaderBase<PapersResponse, Paper> implements UserSelectable<Paper> {

    private eMyMediaQueryType queryType;
    /**
     * Queried on every loadPage for the owner id; unlike filter it is not null-checked, so it must
     * be supplied.
     */
    private final OwnerProvider owner;
    private eBookType bookType;
    public LabelProvider filter;

    private PaperListLoader(Context context, eBookType bookType, eMyMediaQueryType queryType, LabelProvider filter, OwnerProvider owner) {
        super(context, ResourceUtil.getString(R.string.message_tst_get_book));
        this.queryType = queryType;
        this.bookType = bookType;
        this.filter = filter;
        this.owner = owner;
    }

    @Override
    public void loadPage(int pageIndex, int pageSize, DataCallback<Paper> callback) {
        // The owner id and the filter label are read on each request, so the same loader follows
        // later changes to either.
        ServiceHub.serviceApi.getPapers(bookType, pageIndex, pageSize, filter == null ? null : filter.getLabel(), owner.getOwnerId(), wrapCallback(callback));
    }

    public static UserSelectable<Paper> create(Context context, eBookType bookType, LabelProvider filter, OwnerProvider owner) {
        return new PaperListLoader(context, bookType, eMyMediaQueryType.ugc, filter, owner);
    }

    @Override
    protected List<Paper> extractItems(PapersResponse response) {
        return response.papers;
    }

    public void setBookType(eBookType bookType) {
        this.bookType = bookType;
    }
}
