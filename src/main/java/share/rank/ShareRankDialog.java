/*
 * Renders a ranking as a dialog only long enough to capture it as an image and hand that image to
 * a share popup. The constructor takes the stats, an optional group and a time scope. onCreate
 * lays out the list with a TopRankHeader bound to the whole stats list and fills the date, period
 * and group views. It then posts a capture that hides the host's loading indicator, dismisses the
 * dialog and shows an ImageSharePopup. List rows come from loadPage, since the dialog is the page
 * loader given to the adapter, and bindView fills each RankItemCell.
 */
package share.rank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cells.CellBinder;
import paging.PageLoader;
import paging.PagingGridAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.SUserStats;
import com.quanevan.service.social.model.eRankType;
import com.quanevan.service.social.model.eTimeScope;
import com.quanevan.tyty.common.app.AppConfig;
import com.quanevan.tyty.common.model.PageResultCallback;
import com.quanevan.tyty.common.model.SpeedDialog;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.common.tools.DateUtils;
import cells.PaperCellHolder;
import com.quanevan.tyty.inst.R;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.Date;
import java.util.List;

import app.schedule.DialogActivityBase;

import ranking.RankItemCell;

import share.ImageSharePopup;
import share.ShareAgcHelper;
import share.TraceStatusPopup;

/**
 * 分享榜单
 */

public class ShareRankDialog extends DialogActivityBase implements UserSelectable<SUserStats>, PageLoader<SUserStats> {

    private final BaseActivity activity;
    private final List<SUserStats> stats;
    private final SGroupInfo group;
    private final eTimeScope scope;
    private final boolean rankLoaded = false;

    public PagingGridAdapter<SUserStats, ListView> pager;


    public ShareRankDialog(BaseActivity activity, List<SUserStats> stats, SGroupInfo group, eTimeScope scope) {
        super(activity, R.style.dialog_background_style);
        this.activity = activity;
        this.stats = stats;
        this.group = group;
        this.scope = scope;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_rank_layout);
        initRankList();
    }

    private void initRankList() {
        // The indicator shown here is hidden again in shareLayout through activity.hideLoading.
        activity.getLoadingHelper().showLoading();
        PullToRefreshListView rankList = (PullToRefreshListView) findViewById(R.id.rank_list);
        rankList.getRefreshableView().setDivider(null);
        rankList.setDividerHeight(0);
        pager = new PagingGridAdapter<>(getHostActivity(), this, this, rankList, 10);
        pager.init();
        pager.setHeader(new CellBinder<TopRankHeader>() {
            @Override
            public void bindCell(int offset, Object object, TopRankHeader cell, boolean imageOnly) {
                cell.bind(getHostActivity(), stats);
            }

            @Override
            public Class<TopRankHeader> getCellClass() {
                return TopRankHeader.class;
            }

            @Override
            public View createCellView(LayoutInflater inflater, ViewGroup parent) {
                return new TopRankHeader().inflateView(inflater, parent);
            }
        }, null);
        // refresh starts loading the rows that loadPage supplies.
        pager.refresh();

        TextView tv_capture_time = (TextView) findView(R.id.tv_capture_time);
        // Shows today's date as year/month/day separated by slashes, and wraps the period label in
        // parentheses.
        tv_capture_time.setText(DateUtils.instance.format(new Date(), "yyyy/MM/dd"));
        TextView tv_filter_period = (TextView) findView(R.id.tv_filter_period);
        tv_filter_period.setText("(" + TimeScopeText.getText(scope) + ")");

        View layout_group_info = findView(R.id.layout_group_info);
        // Without a group the whole group block is hidden rather than left empty.
        if (group != null) {
            layout_group_info.setVisibility(View.VISIBLE);
            ImageView group_cover_img = (ImageView) findViewById(R.id.group_cover_img);
            TextView group_name = (TextView) findViewById(R.id.group_name);
            AppConfig.imageLoader.display(group.photoUrl, group_cover_img);
            group_name.setText(group.title);
        } else {
            layout_group_info.setVisibility(View.GONE);
        }

        AutoLinearLayout imageParent = (AutoLinearLayout) findViewById(R.id.image_parent);
        // capture once the layout has been drawn
        imageParent.post(() -> shareLayout(imageParent));
    }

    private void shareLayout(AutoLinearLayout layout) {
        // The capture happens before dismiss, while the views are still attached.
        String imgPath = PaperCellHolder.captureToFile(layout);
        activity.hideLoading();
        dismiss();
        // The popup gets the captured file path and is made uncancelable by back or an outside
        // touch.
        TraceStatusPopup popup = new ImageSharePopup(imgPath, true, false);
        popup.setCancelable(false);
        popup.setCanceledOnTouchOutside(false);
        ShareAgcHelper.showShare(activity, popup);
    }

    @Override
    public Class<?> getCellClass() {
        return RankItemCell.class;
    }

    @Override
    public View createView(ViewGroup parent) {
        return RankItemCell.newView(getHostActivity().getLayoutInflater(), parent);
    }

    @Override
    public void setCellVisible(View cellView, boolean visible) {

    }

    @Override
    public void bindView(int position, View view, SUserStats stats) {
        // A view without a RankItemCell tag is left unbound; every row is shown with the task rank
        // type.
        RankItemCell holder = (RankItemCell) view.getTag();
        if (holder == null) return;
        holder.setData(stats, position, eRankType.task, false);
    }

    @Override
    public void loadPage(int pageOffset, int pageSize, PageResultCallback<SUserStats> resultVisitor) {
        // Only the first page is answered; for any later offset the callback is never called.
        if (pageOffset > 0) return;

        // Null or empty stats report null items together with a SpeedDialog built from nulls.
        if (stats == null || stats.isEmpty()) {
            resultVisitor.onResult(null, new SpeedDialog(null, null));
        } else {
            // With fewer than three entries all of them go to the header, so no rows are sent.
            if (stats.size() < 3) {
                resultVisitor.onResult(null, null);
            } else {
                // the first three are shown in the header
                resultVisitor.onResult(stats.subList(3, Math.min(stats.size(), 10)), null);
            }
        }
    }
}
