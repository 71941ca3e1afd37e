/*
 * Pages one teacher's point entries from the social API as a UserSelectable source; loadPage
 * requests them by teacher id, index and size, and extractItems takes the userPoints list from
 * each response's point detail.
 */
package app.listloader;

import android.content.Context;

import com.quanevan.service.social.model.STeacherPoint;
import com.quanevan.service.social.model.STeacherPointsResponse;
import com.quanevan.tyty.common.model.DataCallback;
import com.quanevan.tyty.common.model.UserSelectable;

import java.util.List;

import com.quanevan.service.common.ServiceHub;

public class TeacherPointListLoader extends PagedLoaderBase<STeacherPointsResponse, STeacherPoint> implements UserSelectable<STeacherPoint> {

    /**
     * Public and read on each loadPage, so reassigning it switches the teacher for later pages.
     */
    public String teacherId;
    public TeacherPointListLoader(Context context, String tipMessage, String teacherId) {
        super(context, tipMessage);
        this.teacherId = teacherId;
    }

    @Override
    protected List<STeacherPoint> extractItems(STeacherPointsResponse response) {
        return response.pointDetail.userPoints;
    }

    @Override
    public void loadPage(int pageIndex, int pageSize, DataCallback<STeacherPoint> callback) {
        ServiceHub.socialApi.getTeacherPoints(teacherId,pageIndex,pageSize,wrapCallback(callback));
    }
}
