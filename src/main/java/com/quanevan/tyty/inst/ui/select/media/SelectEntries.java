package com.quanevan.tyty.inst.ui.select.media;

import android.app.AlertDialog;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.service.social.model.eDorredexType;

import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.inst.R;

import java.util.function.Function;

import callback.ResultCallback;
import resources.ResourceUtil;

/**
 * Where the main screen starts the picks of this package: a book is chosen from the user's books
 * in the book picker (SelectBookActivity_H), then the pick goes on as the strategy (creator) leads it.
 */
public class SelectEntries {

    /** Lessons of a book for a plan homework task of reading: the book picker with the lesson picker's creator. */
    public static void homeworkLessons(BaseActivity activity) {
        STaskSetting setting = new STaskSetting();
        setting.taskType = eTaskType.read;
        SelectBookActivity_H.launch(activity, eBookType.book, SelectBookCreateHomework.createParameter(eDorredexType.plan, setting, eTaskType.read, true),
                (resultCode, data) -> {
                });
    }

    /**
     * Sends to one of the user's classes: the class, then the book (of any kind); a book of lessons opens the
     * lesson picker, where the lesson tapped is sent (SelectLessonShareToGroup).
     */
    public static void sendToClass(BaseActivity activity) {
        pickGroup(activity, R.string.main_send_to_class, group -> SelectBookActivity_H.launch(activity, null,
                SelectLessonShareToGroup.creatorFor(group.id, group.title), (resultCode, data) -> {
                }));
    }

    /** One of the user's classes. */
    private static void pickGroup(BaseActivity activity, int titleRes, ResultCallback<SGroupInfo> callback) {
        ServiceHub.socialService.getGroups(null, 0, 100, (response, e) -> {
            if (!ResponseChecker.check(activity, response, e, ResourceUtil.getString(titleRes))
                    || response.groups == null || response.groups.isEmpty()) {
                return;
            }
            String[] titles = new String[response.groups.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = response.groups.get(i).title;
            }
            new AlertDialog.Builder(activity)
                    .setItems(titles, (dialog, which) -> callback.onResult(response.groups.get(which)))
                    .setNegativeButton(R.string.button_q_xiao, null)
                    .show();
        });
    }

    /** The user's papers; the one tapped is shared to one of the user's classes (SelectExamPaperShareToGroup). */
    public static void sharePaper(BaseActivity activity, UserSelectable<Paper> papers) {
        showList(activity, R.string.main_my_papers, papers, p -> p.title, paper -> pickGroup(activity, R.string.title_share_exampaper, group ->
                new SelectExamPaperShareToGroup.Parameter(group.id, group.title).create(activity).shareToGroup(paper.toShare(), ok -> {
                })));
    }

    /** The school's common coursewares, several ticked and confirmed (SelectAgcToSchoolCommon). */
    public static void schoolCoursewares(BaseActivity activity) {
        SelectAgcGroupsActivity.launchWithOptions(activity, SelectAgcToSchoolCommon.createParameter(eAgcType.tutorial, false, false),
                (resultCode, data) -> {
                }, eAgcType.tutorial, false, false);
    }

    /** One of the user's music scores (or of a score group) for background music (SelectAgcToBgm). */
    public static void backgroundMusic(BaseActivity activity) {
        SelectAgcGroupsActivity.launchWithType(activity, SelectAgcToBgm.createParameter(eAgcType.music_score), (resultCode, data) -> {
        }, eAgcType.music_score, true);
    }

    /** The user's coursewares of a group, with any ticked, shared to the school's courseware store (SelectAgc2CoursewareStore). */
    public static void coursewareStore(BaseActivity activity) {
        SelectAgcGroupsActivity.launchWithType(activity, SelectAgc2CoursewareStore.createParameter(), (resultCode, data) -> {
        }, eAgcType.tutorial, true);
    }

    /**
     * A book of the user's for a live class (SelectBookToOnlineLive): an exam book lists its papers by teaching material;
     * or a course of the school's, then a lesson of its units (SelectOpwCourseActivity_H).
     */
    public static void liveBookLessons(BaseActivity activity) {
        SelectBookActivity_H.launch(activity, null, SelectBookToOnlineLive.create(false), (resultCode, data) -> {
        });
    }

    /** A paged list, by name, in a dialog: the next page loads as the list reaches its end; an empty list says so. */
    public static <T> void showList(BaseActivity activity, int titleRes, UserSelectable<T> source, Function<T, String> nameOf) {
        showList(activity, titleRes, source, nameOf, null);
    }

    private static final int PAGE_SIZE = 20;

    /** The same, and the item tapped goes to onPick. */
    public static <T> void showList(BaseActivity activity, int titleRes, UserSelectable<T> source, Function<T, String> nameOf, ResultCallback<T> onPick) {
        source.load(0, PAGE_SIZE, (first, e) -> {
            if (first == null) {
                return;
            }
            java.util.List<T> items = new java.util.ArrayList<>();
            android.widget.ArrayAdapter<String> names = new android.widget.ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
            boolean[] more = {addPage(items, names, first, nameOf)};
            AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(titleRes).setMessage(items.isEmpty() ? activity.getString(R.string.description_no_data) : null)
                    .setAdapter(names, onPick == null ? null : (d, which) -> onPick.onResult(items.get(which))).setNegativeButton(R.string.button_q_xiao, null).show();
            dialog.getListView().setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(android.widget.AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                    if (more[0] && visibleCount > 0 && firstVisible + visibleCount >= totalCount) {
                        more[0] = false;
                        source.load(items.size(), PAGE_SIZE, (page, error) -> more[0] = page != null && addPage(items, names, page, nameOf));
                    }
                }
            });
        });
    }

    /** Adds a page's items and names; true while the page was full (another may follow). */
    private static <T> boolean addPage(java.util.List<T> items, android.widget.ArrayAdapter<String> names, java.util.List<? extends T> page, Function<T, String> nameOf) {
        for (T item : page) {
            items.add(item);
            names.add(nameOf.apply(item));
        }
        return page.size() == PAGE_SIZE;
    }
}
