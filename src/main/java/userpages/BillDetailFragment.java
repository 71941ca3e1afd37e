/*
 * Shows the signed-in user's bills in a pull-to-refresh list, one row per bill, under column
 * headings. onLoadData adds the headings, then builds a PagingGridAdapter and passes this page in
 * both roles it implements. The adapter then calls back here for createView, bindCell and
 * loadPage. loadPage ignores skip and limit and fetches the whole bill list for the current
 * profile id in one request. handleBillResponse turns that response into either a list or a
 * ServiceException.
 */
package userpages;

import android.view.View;
import android.view.ViewGroup;

import app.tabs.BaseGroupPage;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.BillResponse;
import com.quanevan.service.social.model.SBillDetailItem;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.model.DataCallback;
import com.quanevan.tyty.common.model.ServiceException;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.PullToRefreshListView;
import com.quanevan.tyty.inst.ui.common.iRightBaseViewListener.eContentStyle;

import java.util.List;

import cells.BillCell;

import paging.PageLoader;
import paging.PagingGridAdapter;

import resources.ResourceUtil;

public class BillDetailFragment extends BaseGroupPage implements UserSelectable<SBillDetailItem>, PageLoader<SBillDetailItem> {

    public BillDetailFragment(BaseActivity activity) {
        super(activity, R.layout.fragment_right_base);
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();

        setupLabels();

        PullToRefreshListView listView = (PullToRefreshListView) findViewByKey(eContentStyle.ePullToRefreshList);

        // Because loadPage ignores skip and limit, every load returns the full list whatever page
        // size is passed here.
        PagingGridAdapter adapter = new PagingGridAdapter<>(getActivity(), this, this, listView, -1);
        adapter.refresh();

        adapter.setEmptyView(R.drawable.ls_default_teaching_material_icon, ResourceUtil.getString(R.string.nodata_message_header_no_bill), "");
    }

    private void setupLabels() {
        // Each heading pairs a string resource with element i of BillCell.getLabels(). Indices 0
        // to 4 follow the order bindCell fills: start date, end date, amount, status, pay date.
        addDescription(R.string.description_ksrq, BillCell.getLabels()[0]);
        addDescription(R.string.description_jsrq, BillCell.getLabels()[1]);
        addDescription(R.string.description_zdje, BillCell.getLabels()[2]);
        addDescription(R.string.description_z_tai, BillCell.getLabels()[3]);
        addDescription(R.string.description_fkrq, BillCell.getLabels()[4]);

        refreshDescriptions();
    }

    @Override
    public void bindCell(int index, View cell, SBillDetailItem data) {
        // A view whose tag is not a BillCell is left as it is, so no cast is attempted on it.
        if (cell.getTag() instanceof BillCell) {
            BillCell holder = (BillCell) cell.getTag();
            holder.startDate.setText(data.start_date);
            holder.endDate.setText(data.end_date);
            // For example, a money value of 120.5 is shown as "￥ 120.5".
            holder.money.setText(String.format("￥ %s", data.money));
            // Only status 0 takes the first string and the stress colour. Every other value,
            // including unexpected codes, takes the second string and green.
            holder.statusText.setText(ResourceUtil.getString(data.status == 0 ? R.string.description_wzf : R.string.description_yzf));
            holder.statusText.setTextColor(ResourceUtil.getColor(data.status == 0 ? R.color.text_stress_color : R.color.ls_color_green));
            holder.payDate.setText(data.pay_date);
        }
    }

    @Override
    public void setCellVisible(View cell, boolean isVisible) {

    }

    @Override
    public boolean isMultiSelect() {
        return false;
    }

    @Override
    public Class<?> getCellClass() {
        return BillCell.class;
    }

    @Override
    public View createView(ViewGroup parent) {
        return BillCell.createView(getLayoutInflater(), parent);
    }

    @Override
    public void loadPage(int skip, int limit, DataCallback<SBillDetailItem> dataCallback) {
        // Each call requests the full bill detail list for AppContext.currentUser.profile.id and
        // forwards the reply, with the callback, to handleBillResponse.
        ServiceHub.bills.getBillDetail(AppContext.currentUser.profile.id, (response, exp) -> handleBillResponse(dataCallback, response, exp));
    }

    /**
     * Static, so it reads nothing from the page; the lambda above captures only dataCallback.
     */
    private static void handleBillResponse(DataCallback dataCallback, BillResponse response, Exception exp) {
        // When the check fails, dataCallback is called with an error.
        if (ResponseChecker.check(response, exp, "")) {
            List<SBillDetailItem> billDetail = response.billDetail;
            // A passing check with a null billDetail is reported as an error, not as an empty
            // list, so the adapter sees a failure.
            if (billDetail != null) {
                dataCallback.onResult(billDetail, null);
            } else {
                dataCallback.onResult(null, new ServiceException(exp));
            }
        } else {
            dataCallback.onResult(null, new ServiceException(exp));
        }
    }
}
