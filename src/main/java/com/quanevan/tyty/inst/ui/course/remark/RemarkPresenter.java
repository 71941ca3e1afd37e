/*
 * Builds the class-remark screen in code: a tab row ("pending", "done", "remark all") above a list
 * of student names. load fetches students into students, and refreshList copies into shown those
 * whose hasRemark matches the current tab. A list position therefore indexes shown. Tapping a
 * pending student opens SmartRemarkDialog, and dismissing it reloads the list. Tapping a done
 * student opens LectureRemarkDetailActivity for that student.
 */
package com.quanevan.tyty.inst.ui.course.remark;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.course.LectureUserAchieve;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.course.eReadType;
import com.quanevan.service.social.model.course.eRemarkType;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.List;

import app.lecture.popup.SmartRemarkDialog;
import library.SongLibraryManager;
import resources.ResourceUtil;
import util.NicknameUtils;

/**
 * 一节课的课堂点评：学员分“待点评”“已点评”两页（都点评过时只有“已点评”，即界面的
 * kShowRemarkType 为 1），点一位待点评的学员在智能点评弹框里写他的点评，点已点评的学员看他的点评，
 * “全部点评”给所有学员写同一条。
 */
public class RemarkPresenter {
    /**
     * Size argument of the single listRemarks request that each load makes.
     */
    private static final int PAGE_SIZE = 200;

    private final BaseActivity activity;
    private final SLecture lecture;
    /**
     * A missing kShowRemarkType extra reads as -1 and gives two tabs.
     */
    private final int tabCount;
    /**
     * Starts true when there is one tab, since then only the done tab exists.
     */
    private boolean showingDone;
    /**
     * Everything the last load returned; shown holds the subset for the current tab.
     */
    private final List<LectureUserAchieve> students = new ArrayList<>();
    private final List<LectureUserAchieve> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pendingTab;
    private TextView doneTab;

    public RemarkPresenter(BaseActivity activity, SLecture lecture) {
        this.activity = activity;
        this.lecture = lecture;
        this.tabCount = activity.getIntent().getIntExtra("kShowRemarkType", -1) == 1 ? 1 : 2;
        this.showingDone = tabCount == 1;
    }

    public int getTabCount() {
        return tabCount;
    }

    /** 建好界面放进 container，再载入学员。 */
    public void attachTo(ViewGroup container) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout tabs = new LinearLayout(activity);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        // The pending tab is created only with two tabs; otherwise pendingTab stays null, which
        // selectTab checks.
        if (tabCount > 1) {
            pendingTab = tab(tabs, R.string.g1_remark_tab_pending);
            pendingTab.setOnClickListener(v -> selectTab(false));
        }
        doneTab = tab(tabs, R.string.g1_remark_tab_done);
        doneTab.setOnClickListener(v -> selectTab(true));
        TextView allButton = tab(tabs, R.string.g1_remark_all);
        // Holds no tab state; it opens a batch remark for the whole lecture.
        allButton.setOnClickListener(v -> LectureRemarkDetailActivity.startBatch(activity, lecture, true, null, null, eRemarkFromType.fromClass));
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes shown, which refreshList fills in the same order as the
            // adapter's names.
            LectureUserAchieve item = shown.get(position);
            if (!showingDone) {
                openSmartRemark(item);
                return;
            }
            LectureRemarkDetailActivity.start(activity, lecture, item.user.userId, NicknameUtils.getDisplayName(item.user), true, eRemarkFromType.fromClass);
        });
        // Height 0 with weight 1 lets the list take all the space left below the tabs.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Applies the starting tab's colors; the refreshList inside it shows nothing yet because
        // students is still empty.
        selectTab(showingDone);
        load();
    }

    /** 待点评的学员：智能点评弹框（打星、常用语、语音），关掉后刷新名单。 */
    private void openSmartRemark(LectureUserAchieve item) {
        SongLibraryManager student = new SongLibraryManager();
        student.studentId = item.user.userId;
        student.studentName = NicknameUtils.getDisplayName(item.user);
        SmartRemarkDialog dialog = new SmartRemarkDialog(activity, String.valueOf(lecture.id), null, student);
        // Reloads on every dismissal, whether or not a remark was saved.
        dialog.setOnDismissListener(d -> load());
        dialog.show();
    }

    private TextView tab(LinearLayout tabs, int textRes) {
        TextView tab = new TextView(activity);
        tab.setText(ResourceUtil.getString(textRes));
        tab.setGravity(Gravity.CENTER);
        // Padding values are in pixels, not dp.
        tab.setPadding(0, 24, 0, 24);
        tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return tab;
    }

    private void selectTab(boolean done) {
        showingDone = done;
        if (pendingTab != null) {
            pendingTab.setSelected(!done);
            // 0xFF1565C0 marks the selected tab and 0xFF888888 the other one.
            pendingTab.setTextColor(done ? 0xFF888888 : 0xFF1565C0);
        }
        doneTab.setSelected(done);
        doneTab.setTextColor(done ? 0xFF1565C0 : 0xFF888888);
        refreshList();
    }

    private void load() {
        activity.showLoading();
        ServiceHub.requests.listRemarks(String.valueOf(lecture.id), eRemarkType.all, null, eReadType.all, 0, PAGE_SIZE, (response, e) -> {
            activity.hideLoading();
            // Cleared even when the request fails, so a failed reload shows an empty list.
            students.clear();
            if (ResponseChecker.check(activity, response, e) && response.lectureUserAchieves != null) {
                students.addAll(response.lectureUserAchieves);
            }
            refreshList();
        });
    }

    private void refreshList() {
        // Before attachTo there is no adapter, and the call does nothing.
        if (adapter == null) {
            return;
        }
        shown.clear();
        List<String> names = new ArrayList<>();
        for (LectureUserAchieve item : students) {
            // Students without a user are skipped. On the pending tab showingDone is false, so
            // only items with hasRemark false are kept.
            if (item.user != null && item.hasRemark == showingDone) {
                shown.add(item);
                names.add(NicknameUtils.getDisplayName(item.user));
            }
        }
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
    }
}
