/*
 * Lists the current institution's notices a page at a time. The first page loads in onCreate, and
 * each later page loads when scrolling reaches the last row. loadMore uses the adapter's count as
 * the offset and appends each notice as one text line. The loading and hasMore flags stop
 * overlapping requests and any request after a short page.
 */
package com.quanevan.tyty.qpinst.ui.msgcenter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.NoticesResponse;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import app.ui.header.HeaderTitleBar;

/**
 * 通知公告：当前机构的通知，一页一页地加载（滑到底部时加载下一页）。
 */
public class NoticeActivity extends ViewBaseActivity {
    private static final int PAGE_SIZE = 20;

    private ArrayAdapter<String> adapter;
    /**
     * This flag is true while a request is in flight, so repeated scroll events near the end send
     * only one request.
     */
    private boolean loading;
    /**
     * This flag becomes false after a page shorter than PAGE_SIZE, and from then on loadMore does
     * nothing.
     */
    private boolean hasMore = true;

    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, NoticeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderBar(new HeaderTitleBar(getString(R.string.main_notice)));
        setContentLayout(R.layout.activity_notice);
        ListView list = findViewById(R.id.notice_list);
        list.setEmptyView(findViewById(R.id.notice_empty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // The check passes when the last visible row is the last row. For example, first
                // 12 with 8 visible and 20 total gives 20 >= 20. total > 0 keeps an empty list
                // from asking again on its own.
                if (total > 0 && first + visible >= total) {
                    loadMore();
                }
            }
        });
        loadMore();
    }

    private void loadMore() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // The offset is the number of notices already shown: 0 at first, then 20 after one full
        // page.
        ServiceHub.social.getNotices(AppContext.session.institution.id, adapter.getCount(), PAGE_SIZE, (response, e) -> {
            // The flag is cleared before the response check, so a failed request can be retried by
            // the next scroll.
            loading = false;
            if (!ResponseChecker.check(this, response, e)) {
                return;
            }
            // A full page of 20 suggests more may follow. A page of 7 ends the loading, and a page
            // of exactly 20 at the true end costs one more request that returns none.
            hasMore = response.notices.size() == PAGE_SIZE;
            for (NoticesResponse.SNotice notice : response.notices) {
                adapter.add(notice.title + "  " + notice.createdAt + "\n" + notice.content);
            }
        });
    }
}
