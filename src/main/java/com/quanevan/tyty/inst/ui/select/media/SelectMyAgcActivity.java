/*
 * Lists the user's coursewares in one content group and returns the selection with result code
 * 1001. The selection logic lives in a CoursewareSelectListener rebuilt from the JSON string extra
 * "parameter". That listener decides between multi-choice and single-choice, receives toggles or
 * picks, and writes the result intent. One request loads up to 100 items. Items and adapter rows
 * are appended together, so a row position is also an index into items.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SCoursewares;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.common.JsonUtils;
import app.ui.header.HeaderTitleBar;
import selection.CoursewareSelectListener;

/**
 * 在一个课件组里选我的作品（结果码 1001 带回选中的）：多选时点一项勾上或取消，按确定带回；单选时点一项即带回。
 */
public class SelectMyAgcActivity extends ViewBaseActivity {
    /**
     * Parallel to the adapter's titles; a clicked row's position indexes this list.
     */
    private final List<SCoursewares> items = new ArrayList<>();
    private CoursewareSelectListener listener;

    public static void launch(ActivityHost host, String contentId, String title, SelectAgcCourseware.Parameter parameter,
                              ActivityHost.ActivityResultCallback callback) {
        // A null type lists coursewares of every type.
        launchWithType(host, contentId, null, title, parameter, callback);
    }

    /** 只列 agcType 这一种作品 */
    public static void launchWithType(ActivityHost host, String contentId, eAgcType agcType, String title,
                                      SelectAgcCourseware.Parameter parameter, ActivityHost.ActivityResultCallback callback) {
        // The extra keys must match the ones onCreate reads: "title", "parameter", "agcType" and
        // "contentId".
        host.startForResult(ScreenLauncher.intent(host.getContext(), SelectMyAgcActivity.class, "contentId", contentId,
                "agcType", agcType, "title", title, "parameter", parameter), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HeaderTitleBar header = new HeaderTitleBar(getIntent().getStringExtra("title"));
        setHeaderBar(header);
        // The parameter arrives as JSON; decoding it and calling create yields the listener, which
        // is cast to CoursewareSelectListener.
        listener = (CoursewareSelectListener) JsonUtils.fromJson(getIntent().getStringExtra("parameter"), SelectAgcCourseware.Parameter.class)
                .create(getActivityHost());
        // Only multi-choice gets a confirm button; single choice finishes on the pick itself.
        if (listener.isMultiChoose()) {
            header.addTextButton(R.string.button_q_ding).setOnClickListener(v -> finishWithPick());
        }
        ListView list = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        list.setAdapter(adapter);
        // The rows use a multiple-choice layout in both modes, but with CHOICE_MODE_NONE
        // single-choice rows never show a tick.
        list.setChoiceMode(listener.isMultiChoose() ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener.isMultiChoose()) {
                listener.onToggleCourseware(items.get(position));
            } else {
                // The screen closes only after the listener calls back.
                listener.onPickCourseware(items.get(position), ok -> finishWithPick());
            }
        });
        getContentContainer().addView(list);
        String agcTypeName = getIntent().getStringExtra("agcType");
        // The type travels as its enum name; a missing name means every type.
        eAgcType agcType = agcTypeName == null ? null : eAgcType.valueOf(agcTypeName);
        // Fetches offset 0, up to 100 items; nothing beyond that first page is requested.
        ServiceHub.courseware.fetchMyCoursewarePage(getIntent().getStringExtra("contentId"), agcType, 0, 100, (response, e) -> {
            // On failure, or when the list is null, the screen stays empty.
            if (ResponseChecker.check(this, response, e, getString(R.string.e3_get_coursewares)) && response.coursewares != null) {
                for (SCoursewares item : response.coursewares) {
                    items.add(item);
                    adapter.add(item.title);
                }
            }
        });
    }

    private void finishWithPick() {
        Intent data = new Intent();
        listener.fillResult(data);
        // Callers receive 1001 along with whatever the listener wrote into data.
        setResult(1001, data);
        finish();
    }
}
