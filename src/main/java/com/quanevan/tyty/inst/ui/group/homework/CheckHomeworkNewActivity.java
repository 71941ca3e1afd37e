/*
 * Shows an assignment report as a table with one row per student and one cell per day. Each load
 * happens at start and on every pull-to-refresh. It reads the DataItem from the intent again,
 * fetches the report for its shareId, and turns each student's daily histories into an
 * AssignmentItem whose elements carry the date and a done status. Load-more is turned off, so the
 * whole report comes in one request.
 */
package com.quanevan.tyty.inst.ui.group.homework;

import android.content.Context;
import android.os.Bundle;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.media.model.SElement;
import com.quanevan.service.media.model.eTaskStatus;
import com.quanevan.service.social.eAssignmentReportType;
import com.quanevan.service.social.model.AssignmentReportResponse;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.MultScrollView.MultDirectionView;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.adapter.CheckHomeworkRightNewAdapter;

import java.util.ArrayList;
import java.util.List;

import app.common.JsonUtils;
import assignment.AssignmentItem;
import resources.ResourceUtil;

/**
 * 检查一次布置的作业：一行一个学员，每列一天的完成情况（都交了为 done），下拉刷新重新获取。
 */
public class CheckHomeworkNewActivity extends BaseActivity {
    public static final String EXTRA_ITEM = "dataItem";

    private MultDirectionView table;

    public static void start(Context context, DataItem item) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, CheckHomeworkNewActivity.class, EXTRA_ITEM, item));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        table = new MultDirectionView(this);
        setContentView(table);
        table.setRightContentAdapter(new CheckHomeworkRightNewAdapter(new ArrayList<>()));
        table.getRefreshLayout().setEnableLoadMore(false);
        // A refresh reruns the same full load rather than fetching only changes.
        table.getRefreshLayout().setOnRefreshListener(layout -> load());
        load();
    }

    private void load() {
        DataItem item = JsonUtils.fromJson(getIntent().getStringExtra(EXTRA_ITEM), DataItem.class);
        // Start 0 with count Integer.MAX_VALUE asks for every report in one page.
        ServiceHub.socialService.getAssignmentReport(item.shareId, eAssignmentReportType.report, 0, Integer.MAX_VALUE, null, null, (response, e) -> {
            // Stopped before the check so the refresh spinner also ends on failure.
            table.getRefreshLayout().finishRefresh();
            if (!ResponseChecker.check(this, response, e, ResourceUtil.getString(R.string.description_hqsj))) return;
            List<AssignmentItem> rows = new ArrayList<>();
            // Each student report becomes one row, in the order the server returns them.
            for (AssignmentReportResponse.UserAssignmentReportsDTO report : response.userAssignmentReports) {
                AssignmentItem row = new AssignmentItem();
                row.nickname = report.nickname;
                for (AssignmentReportResponse.HistoriesDTO day : report.histories) {
                    SElement element = new SElement();
                    element.title = day.date;
                    // A cell is done only when there was work and all of it was done: 3 of 3 gives
                    // done, while 2 of 3 or 0 of 0 gives null.
                    element.taskStatus = day.totalCount > 0 && day.doneCount >= day.totalCount ? eTaskStatus.done : null;
                    row.group.elements.add(element);
                }
                rows.add(row);
            }
            if (!rows.isEmpty()) table.setAssignmentList(rows);
            table.setRightContentData(rows);
        });
    }
}
