/*
 * Pages through one user's shares of a single media type, ranked latest, in a pull-to-refresh list
 * under three header columns. onLoadData builds a PagingGridAdapter that calls back into this page
 * for views, binding and loadPage. Each loaded SShare is wrapped in a UserShareObj. Tapping a row
 * opens homework shares in the homework review screen, dubbing shares in the exam task screen and
 * all others in the user record screen. When the review or record screen returns result code 2576,
 * the adapter reloads.
 */
package userpages;

import listcells.ItemClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import paging.PageLoader;
import paging.PagingGridAdapter;

import app.tabs.BaseGroupPage;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.SharesResponse;
import com.quanevan.service.social.model.eQueryMeidaType;
import com.quanevan.service.social.model.eUserShareRankType;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.model.DataCallback;
import com.quanevan.tyty.common.model.ServiceException;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.ExamTaskActivity;
import com.quanevan.tyty.inst.activity.UserRecordActivity;
import com.quanevan.tyty.inst.customView.PullToRefreshListView;
import com.quanevan.tyty.inst.ui.common.iRightBaseViewListener.eContentStyle;
import com.quanevan.tyty.inst.ui.homework.CustomeHomeworkReviewActivity;
import com.quanevan.tyty.inst.ui.user.cell.UserShareObj;

import com.quanevan.tyty.inst.ui.books.ShareHelper;

import java.util.ArrayList;
import java.util.List;

import cells.UserShareCell;

import resources.ResourceUtil;

public class UserWorksFragment extends BaseGroupPage implements UserSelectable<UserShareObj>, PageLoader<UserShareObj> {
    private SUser user;
    private eQueryMeidaType mediaType;
    /**
     * Kept as a field so that the activity-result callbacks can call reload. It stays null until
     * onLoadData runs.
     */
    private PagingGridAdapter<UserShareObj, ListView> adapter;

    public UserWorksFragment(BaseActivity activity, SUser user, eQueryMeidaType mediaType) {
        super(activity);
        this.user = user;
        this.mediaType = mediaType;
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();

        initHeaderTabs();

        PullToRefreshListView listView = (PullToRefreshListView) findViewByKey(eContentStyle.ePullToRefreshList);

        // The 20 is passed as it is. loadPage forwards the adapter's skip and limit unchanged to
        // the service, unlike the bill page.
        adapter = new PagingGridAdapter<>(getActivity(), UserWorksFragment.this, UserWorksFragment.this, listView, 20);

        adapter.setEmptyView(R.drawable.ls_default_works_icon, ResourceUtil.getString(R.string.nodata_message_header_no_work_yet), "");

        adapter.refresh();

        adapter.setItemClickListener(new ItemClickListener<UserShareObj>() {
            @Override
            public boolean onItemClick(int index, UserShareObj data) {
                SShare share = data.share;
                // The homework check runs first, so a homework share of dubbing type still goes to
                // the review screen.
                if (ShareHelper.isHomeworkShare(share)) {
                    CustomeHomeworkReviewActivity.start(activity, share, false, new ActivityHost.ActivityResultCallback() {
                        @Override
                        public void onActivityResult(int resultCode, Intent intent) {
                            if (resultCode == 2576) {
                                adapter.reload();
                            }
                        }
                    });
                } else {
                    if(share.contentType == eContentType.Dubbing) {
                        // The flag is true when the share belongs to someone other than the
                        // signed-in user. The callback ignores every result, so no reload follows
                        // this screen.
                        ExamTaskActivity.start(getActivity(),share, !AppContext.currentUser.isCurrentUser(share.user), false, new ActivityHost.ActivityResultCallback() {
                            @Override
                            public void onActivityResult(int resultCode, Intent intent) {
                            }
                        });
                    } else {
                        openShare(share);
                    }
                }

                // Returns false for every click.
                return false;
            }
        });
    }

    private void initHeaderTabs() {
        addHeaderTab(ResourceUtil.getString(R.string.description_z_pin), 6.7f);
        addHeaderTab(ResourceUtil.getString(R.string.description_s_jian), 3.0f);
        addHeaderTab(ResourceUtil.getString(R.string.description_d_ping), 3.0f);
    }

    /**
     * Casts the tag without checking it, so every cell must come from createView with a
     * UserShareCell tag. Each row is bound with false as the third argument.
     */
    @Override
    public void bindCell(int index, View cell, UserShareObj data) {
        ((UserShareCell) cell.getTag()).bind(index, data, false);
    }

    @Override
    public Class<?> getCellClass() {
        return UserShareCell.class;
    }

    @Override
    public View createView(ViewGroup parent) {
        return UserShareCell.createView(getActivity().getLayoutInflater(), parent);
    }

    @Override
    public void setCellVisible(View cell, boolean isVisible) {

    }

    @Override
    public void loadPage(int skip, int limit, DataCallback<UserShareObj> dataCallback) {
        ServiceHub.shares.getUserShares(user.userId, eUserShareRankType.latest, mediaType, skip, limit, new ResponseCallback<SharesResponse>() {
            @Override
            public void onResponse(SharesResponse response, Exception exp) {
                // On success, a null shares array yields an empty list rather than an error, so an
                // empty page is told apart from a failure.
                if (ResponseChecker.checkWithToast(getActivity(), response, exp, ResourceUtil.getString(R.string.message_tst_get_product))) {
                    List<UserShareObj> dataList = new ArrayList<>();
                    if (response.shares != null) {
                        for (SShare share : response.shares) {
                            UserShareObj shareObj = new UserShareObj();
                            shareObj.setShare(share);
                            dataList.add(shareObj);
                        }
                    }
                    dataCallback.onResult(dataList, null);
                } else {
                    // The error wraps the response when there is one, and otherwise the exception.
                    if (response != null)
                        dataCallback.onResult(null, new ServiceException(response));
                    else
                        dataCallback.onResult(null, new ServiceException(exp));
                }
            }
        });
    }

    private void openShare(SShare share) {
        Intent intent = new Intent(getActivity(), UserRecordActivity.class);
        Bundle bundle = new Bundle();
        // The record screen gets this page's user under "SUser", not the share's author, and
        // "CanAddFlower" is always true.
        bundle.putBoolean("CanAddFlower", true);
        bundle.putSerializable("SUser", user);
        bundle.putSerializable("SShare", share);
        intent.putExtras(bundle);
        startActivityForResult(intent, new ActivityHost.ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent intent) {
                if (resultCode == 2576) {
                    adapter.reload();
                }
            }
        });
    }
}
