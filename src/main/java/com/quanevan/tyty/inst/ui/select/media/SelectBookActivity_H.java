/*
 * The book picker. It loads the user's books 20 at a time as the list scrolls. When a book is
 * tapped, one of three things happens. It can open the lecture-book editor, hand the book to a
 * serializable picking strategy passed in the Intent, or return the book as JSON. It also holds
 * static state that the other content-picking screens share, such as the source screen's name and
 * a result-callback map that several fields point to.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ApiRequests;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.media.model.SMedia;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;
import com.quanevan.tyty.inst.ui.course.courselist.editLecturebook.EditLecturebook;
import com.quanevan.tyty.inst.ui.course.courselist.editLecturebook.ShowBooksParameter;
import com.quanevan.tyty.inst.ui.opw.ui.SelectBookToOPW;
import com.quanevan.tyty.inst.ui.opw.ui.TeachEntries;
import com.quanevan.tyty.inst.ui.select.media.iListener.eShowSelectType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.JsonUtils;
import app.listloader.MediaListLoader;
import app.ui.header.HeaderTitleBar;
import callback.ResultCallback;
import lessoncell.LessonCellHolder;
import selection.MediaShareSelectListener;
import selection.SelectionListener;

/**
 * 选书界面，以及选课流程各界面之间共用的状态：从直播等入口进来时，来源界面的结果回调按来源
 * 类名放在一张表里（几个名字是同一张表），选完由 SelectContentActivity_H.finishToSource 交回。
 */
public class SelectBookActivity_H extends ViewBaseActivity {
    /** 没有选课策略时，选中的书（JSON）放在结果的这个 extra 里。 */
    public static final String EXTRA_MEDIA = "media";

    /** 来源界面类名 → 它的结果回调。 */
    public static final Map<String, ActivityHost.ActivityResultCallback> finishListeners = new HashMap<>();
    /**
     * These three fields and finishListeners refer to the same HashMap. An entry put through any
     * one name can be read through all the others.
     */
    public static final Map<String, ActivityHost.ActivityResultCallback> resultListeners = finishListeners;
    public static final Map<String, ActivityHost.ActivityResultCallback> pendingResultCallbacks = finishListeners;
    public static final Map<String, ActivityHost.ActivityResultCallback> callbackMap = finishListeners;

    /** 打开选课界面的来源界面类名。 */
    public static String sourceActivityName;
    public static String className = "";
    public static String CLASS_NAME = "";
    /** 选完是否还要把结果交回来源界面。 */
    public static boolean needResult;
    /** 还有结果没交出去。 */
    public static boolean resultPending;
    /** 选课界面被新的 Intent 带回前台过。 */
    public static boolean newIntentReceived;
    /** 回到选课界面时是否恢复之前的选择。 */
    public static boolean restoreSelection;

    /** 普通选课时，课文格子标题突出显示。 */
    public static boolean showsPrimaryInfo(eShowSelectType showSelectType, int styleFlag) {
        // Primary styling needs no select type and a style other than portrait. Because of that,
        // this and showsSecondaryInfo are never both true.
        return showSelectType == null && styleFlag != LessonCellHolder.STYLE_PORTRAIT;
    }

    /** 选试卷、视频时，课文标题作次要信息显示。 */
    public static boolean showsSecondaryInfo(eShowSelectType showSelectType, int styleFlag) {
        // The result depends only on whether a select type is given, whatever the style flag.
        return showSelectType != null;
    }

    /** 按选课策略（creator）选书：选中的书交给策略，策略选完后本界面带着它填的结果关闭。 */
    public static void launch(BaseActivity activity, eBookType bookType, iActivityListenerCreator creator, ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(activity, SelectBookActivity_H.class);
        // The type is stored by enum name, and onCreate turns it back with valueOf. A missing
        // extra means no book type filter.
        if (bookType != null) {
            intent.putExtra("bookType", bookType.name());
        }
        // The creator goes through the Intent as a Serializable. It is rebuilt into a listener in
        // onCreate.
        intent.putExtra("kActivityLisstenerCreator", creator);
        activity.startForResult(intent, callback);
    }

    /** 只选一本书。 */
    public static void pick(BaseActivity activity, eBookType bookType, ResultCallback<SMedia> callback) {
        // With no creator, a successful pick returns the book as JSON under EXTRA_MEDIA. This
        // method parses it back into an SMedia.
        launch(activity, bookType, null, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onResult(JsonUtils.fromJson(data.getStringExtra(EXTRA_MEDIA), SMedia.class));
            }
        });
    }

    private static final int PAGE_SIZE = 20;

    /**
     * This holds whatever the creator built. onBookClick and finishWithResult test it for the
     * interfaces they use.
     */
    private Object listener;
    private UserSelectable<SMedia> books;
    private final List<SMedia> medias = new ArrayList<>();
    private ArrayAdapter<String> titles;
    private boolean loading;
    /**
     * This starts true so the first loadMore runs. It turns false after a short page.
     */
    private boolean hasMore = true;
    /** 给一节课配教材时，这节课已配的教材。 */
    private LinearLayout lectureBookList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderBar(new HeaderTitleBar(getString(R.string.description_xzjc)));
        iActivityListenerCreator creator = (iActivityListenerCreator) getIntent().getSerializableExtra("kActivityLisstenerCreator");
        if (creator != null) {
            listener = creator.create(getActivityHost());
        }
        // 课程按钮（有时）在上面一行，书的列表占其余部分。
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        getContentContainer().addView(column);
        // The course button appears only for the live and teaching-flow strategies.
        if (creator instanceof SelectBookToOnlineLive.Parameter || creator instanceof SelectBookToOPW.Parameter) {
            // 直播、上课选内容时也可以选课程的一节课（SelectOpwCourseActivity_H），选中的随结果交回。
            Button courses = new Button(this);
            courses.setText(R.string.button_course);
            // The flow goes from course list to lesson picker. A successful lesson pick ends this
            // screen with that screen's result data.
            courses.setOnClickListener(v -> TeachEntries.pickCourse(this, course -> SelectOpwCourseActivity_H.start(this, course.id, creator,
                    (resultCode, data) -> {
                        if (resultCode == RESULT_OK) {
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    })));
            column.addView(courses);
        }
        // The lecture-book panel is shown only when ShowBooksParameter is in the Intent. The same
        // extra decides what a tap does in onBookClick.
        if (getIntent().hasExtra(ShowBooksParameter.EXTRA_KEY)) {
            // 这节课已配的教材在上，可选的书在下。
            lectureBookList = new LinearLayout(this);
            lectureBookList.setOrientation(LinearLayout.VERTICAL);
            column.addView(lectureBookList);
            showLectureBooks();
        }
        String bookType = getIntent().getStringExtra("bookType");
        books = MediaListLoader.createAll(this, bookType == null ? null : eBookType.valueOf(bookType), null);
        // 书按页载入：列表滚到底时载入下一页。
        titles = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1);
        ListView list = new ListView(this);
        list.setAdapter(titles);
        // The position indexes medias. It stays in step with the adapter because loadMore appends
        // the same page to both, in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> onBookClick(medias.get(position)));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // A load is asked for when the last row is visible. The total > 0 guard skips the
                // empty list, whose first page comes from the direct call below.
                if (total > 0 && first + visible >= total) {
                    loadMore();
                }
            }
        });
        column.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        loadMore();
    }

    private void loadMore() {
        // The loading flag stops duplicate requests while onScroll keeps firing near the bottom.
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // The offset is the number of books already held. For example, after two pages it is 40.
        books.load(medias.size(), PAGE_SIZE, (page, e) -> {
            loading = false;
            // A failed page clears loading but leaves hasMore set, so the next scroll to the
            // bottom tries again. The isDestroyed check stops a late reply from touching a closed
            // screen.
            if (page == null || isDestroyed()) {
                return;
            }
            // A full page of 20 means there may be more, and a page of 13 ends loading. If the
            // last page is exactly full, one more request returns 0 items and ends it.
            hasMore = page.size() == PAGE_SIZE;
            medias.addAll(page);
            for (SMedia media : page) {
                titles.add(media.title);
            }
        });
    }

    private void showLectureBooks() {
        ShowBooksParameter p = JsonUtils.fromJson(getIntent().getStringExtra(ShowBooksParameter.EXTRA_KEY), ShowBooksParameter.class);
        // Up to 100 books are fetched for the lecture, starting at 0.
        ApiRequests.courseService.getLectureBooks(String.valueOf(p.lecture.id), 0, 100, (response, e) -> {
            if (ResponseChecker.check(this, response, e) && response.papers != null) {
                // The panel is cleared and rebuilt on every successful reply. That keeps repeat
                // calls after an edit from adding duplicate rows.
                lectureBookList.removeAllViews();
                TextView label = new TextView(this);
                label.setText(R.string.i47_lecture_books);
                lectureBookList.addView(label);
                for (Paper paper : response.papers) {
                    TextView title = new TextView(this);
                    title.setText(paper.title);
                    lectureBookList.addView(title);
                }
            }
        });
    }

    /** 给一节课配教材时打开这本书的选课；有策略时交给策略；否则带着这本书关闭。 */
    private void onBookClick(SMedia media) {
        String lectureBooks = getIntent().getStringExtra(ShowBooksParameter.EXTRA_KEY);
        if (lectureBooks != null) {
            Paper paper = new Paper();
            paper.mediaId = media.mediaId;
            paper.bookType = media.bookType;
            // showLectureBooks is passed as the callback so the panel can refresh after editing.
            new EditLecturebook().open(this, paper, JsonUtils.fromJson(lectureBooks, ShowBooksParameter.class).lecture, this::showLectureBooks);
        } else if (listener instanceof MediaShareSelectListener) {
            ((MediaShareSelectListener) listener).selectMedia(media, success -> {
                if (success) {
                    finishWithResult();
                }
            });
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_MEDIA, JsonUtils.toJson(media)));
            finish();
        }
    }

    /**
     * A SelectionListener strategy fills the result data, and then the source screen gets it
     * through finishToSource.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        if (listener instanceof SelectionListener) {
            ((SelectionListener) listener).fillResultIntent(data);
        }
        setResult(RESULT_OK, data);
        // The source is taken from the Intent extras from_live_type and from_activity_name.
        SelectContentActivity_H.finishToSource(this, getIntent().getStringExtra("from_live_type"), getIntent().getStringExtra("from_activity_name"), data);
    }
}
