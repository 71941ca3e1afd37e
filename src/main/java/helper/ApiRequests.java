/*
 * Offers two paper pickers and two static time helpers. selectPaper builds a dialog whose
 * CategorySharePresenter calls back into this object as both its view and share listener.
 * showCategory fills the list, reload restores ticks, and onShareChanged mirrors each tick into
 * picked. On OK, every picked paper becomes one task setting. editPaper loads the institution's
 * exam papers and rewrites one setting in place. The time helpers parse the booking-screen format.
 */
package helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.quanevan.common.UI.activity.BaseActivity;

import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.LSCategory;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.eCategoryType;
import com.quanevan.tyty.inst.ui.select.media.BookCategoryPopup;
import com.quanevan.tyty.inst.ui.select.media.CategorySharePresenter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import callback.FinishCallback;
import callback.ResultCallback;
import categoryview.CategoryListView;
import selectlistener.ShareSelectListener;

/**
 * Picks exam papers for paper tasks: the papers shared into the institution's exam categories,
 * ticked across them, or one of the institution's exam papers. Also reads the reservation times
 * of the booking screen ("yyyy-MM-dd HH:mm:ss").
 */
public class ApiRequests implements CategoryListView, ShareSelectListener {
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * One page of up to 200 entries, for both category shares and institution papers.
     */
    private static final int MAX_PAPERS = 200;

    private final Activity activity;
    private CategorySharePresenter presenter;
    private Button categoryButton;
    private ListView paperList;
    /**
     * Remembered so the category popup reopens on the category currently shown.
     */
    private int categoryIndex;
    private List<SShare> shown = new ArrayList<>();
    /**
     * Keyed by shareId, so ticking the same paper twice yields one task, and in insertion order,
     * so tasks come out in the order the papers were first ticked.
     */
    private final Map<String, SShare> picked = new LinkedHashMap<>();

    /** owner is the presenter the picked tasks go to; the picker itself only needs the activity. */
    public ApiRequests(Activity activity, Object owner) {
        this.activity = activity;
    }

    /**
     * Lets the teacher tick papers across the exam categories (CategorySharePresenter; the category
     * button opens BookCategoryPopup); each paper ticked becomes one task of type.
     */
    public void selectPaper(eTaskType type, ResultCallback<List<STaskSetting>> callback) {
        // Clearing first stops picks from an earlier dialog leaking into this one.
        picked.clear();
        FrameLayout root = new FrameLayout(activity);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        categoryButton = new Button(activity);
        paperList = new ListView(activity);
        paperList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        paperList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_multiple_choice));
        box.addView(categoryButton);
        box.addView(paperList);
        root.addView(box);
        // The cast requires the activity passed in to be a BaseActivity.
        BookCategoryPopup popup = new BookCategoryPopup((BaseActivity) activity, root, 0);
        presenter = new CategorySharePresenter(this, this);
        // The assignment stores the chosen position before asking the presenter to switch
        // category.
        popup.setItemListener((holder, position, item) -> presenter.selectCategory(categoryIndex = position));
        categoryButton.setOnClickListener(v -> popup.show(categoryIndex));
        // The click only asks the presenter to toggle; picked itself changes in onShareChanged.
        paperList.setOnItemClickListener((parent, view, position, id) -> presenter.toggleShare(shown.get(position)));
        presenter.loadCategories(ok -> popup.setCategories(Arrays.asList(presenter.getCategoryTitles())));
        new AlertDialog.Builder(activity)
                .setTitle("选择试卷")
                .setView(root)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    List<STaskSetting> settings = new ArrayList<>();
                    for (SShare share : picked.values()) {
                        STaskSetting setting = STaskSetting.initTaskSetting(type);
                        fill(setting, share);
                        settings.add(setting);
                    }
                    // With nothing picked the callback is skipped and the dialog simply closes.
                    if (!settings.isEmpty()) {
                        callback.onResult(settings);
                    }
                })
                .setOnDismissListener(dialog -> presenter.detach())
                .show();
    }

    /** The papers shared into the category, ticked where picked. */
    @Override
    public void showCategory(LSCategory category) {
        categoryButton.setText(category.title);
        ServiceHub.socialService.getCategoryShares(category.id, 0, MAX_PAPERS, (response, e) -> {
            // On failure the previously shown list stays as it was.
            if (ResponseChecker.check(activity, response, e, "获取试卷") && response.shares != null) {
                shown = response.shares;
                reload();
            }
        });
    }

    @Override
    public void reload() {
        // The cast relies on the adapter set in selectPaper, so this works only after selectPaper
        // has run.
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) paperList.getAdapter();
        adapter.clear();
        for (int i = 0; i < shown.size(); i++) {
            adapter.add(shown.get(i).title);
            // Ticks come from the presenter, so papers picked earlier stay ticked after switching
            // back to their category.
            paperList.setItemChecked(i, presenter.isShareSelected(shown.get(i)));
        }
    }

    @Override
    public void onShareChanged(SShare share, FinishCallback finishCallback) {
        // The presenter's state is read after the toggle, so picked stays its mirror.
        if (presenter.isShareSelected(share)) {
            picked.put(share.shareId, share);
        } else {
            picked.remove(share.shareId);
        }
    }

    @Override
    public boolean checkPermission() {
        return true;
    }

    /** Lets the teacher put another paper into the task. */
    public void editPaper(STaskSetting setting, ResultCallback<STaskSetting> callback) {
        // The dialog opens only when papers loaded; on an empty list a toast shows instead.
        loadPapers(papers -> new AlertDialog.Builder(activity)
                .setTitle("选择试卷")
                .setItems(titlesOf(papers), (dialog, which) -> {
                    // The same setting object is changed in place and handed back.
                    fill(setting, papers.get(which).toShare());
                    callback.onResult(setting);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show());
    }

    /** Whether the time is still to come; an unreadable time is not. */
    public static boolean isFuture(String time) {
        // An unreadable time parses to -1 and so is never in the future.
        return parse(time) > System.currentTimeMillis();
    }

    /** When the slot opens for booking (its start), in milliseconds; 0 when unreadable. */
    public static long getOpenTime(String startTime) {
        // The -1 of an unreadable time is clamped to 0.
        return Math.max(parse(startTime), 0);
    }

    private static long parse(String time) {
        if (time == null) {
            return -1;
        }
        try {
            // A new formatter per call, since SimpleDateFormat can't be shared between threads;
            // text that doesn't match the pattern ends in -1.
            return new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    private void loadPapers(ResultCallback<List<Paper>> onLoaded) {
        ServiceHub.paperService.listSchoolPapers(0, MAX_PAPERS, "", eCategoryType.exam_inst, (response, e) -> {
            if (!ResponseChecker.check(activity, response, e, "获取试卷")) {
                return;
            }
            if (response.papers == null || response.papers.isEmpty()) {
                Toast.makeText(activity, "还没有试卷", Toast.LENGTH_SHORT).show();
                return;
            }
            onLoaded.onResult(response.papers);
        });
    }

    private static String[] titlesOf(List<Paper> papers) {
        String[] titles = new String[papers.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = papers.get(i).title;
        }
        return titles;
    }

    private static void fill(STaskSetting setting, SShare paper) {
        // The paper's title fills all three title fields, and isEmpty is cleared to mark the
        // setting as filled.
        setting.contentId = paper.contentId;
        setting.contentType = paper.contentType;
        setting.title = paper.title;
        setting.taskTitle = paper.title;
        setting.lessonTitle = paper.title;
        setting.isEmpty = false;
    }
}
