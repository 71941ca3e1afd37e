/*
 * Pages SSummaries items from the social API as a UserSelectable source: loadPage asks for one
 * page by index and size with the callback passed through wrapCallback, and extractItems hands
 * back the summaries list of each response.
 */
package app.listloader;

import android.content.Context;

import com.quanevan.service.social.model.SSummaries;
import com.quanevan.service.social.model.SumsPointsResponse;
import com.quanevan.tyty.common.model.DataCallback;
import com.quanevan.tyty.common.model.UserSelectable;

import java.util.List;

import com.quanevan.service.common.ServiceHub;

public class SummariesLoader extends PagedLoaderBase<SumsPointsResponse,SSummaries> implements UserSelectable<SSummaries> {

    public SummariesLoader(Context context, String tipMessage) {
        super(context, tipMessage);
    }

    @Override
    protected List<SSummaries> extractItems(SumsPointsResponse response) {
        return response.summaries;
    }

    @Override
    public void loadPage(int pageIndex, int pageSize, DataCallback<SSummaries> callback) {
        ServiceHub.socialApi.getSummaries(pageIndex,pageSize,wrapCallback(callback));
    }
}
