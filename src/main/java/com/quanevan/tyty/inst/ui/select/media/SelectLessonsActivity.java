/*
 * Shows a book's lessons as tabs of LessonListPage: either one tab per chapter after a leading
 * "all" tab, or one tab per page of a PagedSource with more data. onCreate reads every input from
 * intent extras and turns the listener creator into shareListener and lessonListener. It then
 * either builds tabs at once or fetches chapters and builds them in the reply. Chapter pages ask
 * this activity, as their SelectionGate, whether any tab has a selection. The static needRefresh
 * and the statics on SelectBookActivity_H carry state between this screen and others.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.common.ToastUtils;

import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.media.model.ChaptersResponse;
import com.quanevan.service.media.model.SChapter;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.media.model.eVoiceAssessType;
import com.quanevan.service.media.model.gson.eActiveOrigin;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.SpeedDialog;
import com.quanevan.tyty.common.ui.base.SubviewSplitActivity;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.select.media.iListener.eShowSelectType;

import java.util.ArrayList;
import java.util.List;

import tracking.ClickTracker;

import res.ResUtils;

import selection.LessonListener;
import selection.SelectionListener;

import ui.base.SubviewBase;

public class SelectLessonsActivity extends SubviewSplitActivity implements LessonListPage.SelectionGate {

    private List<LessonListPage> tabPages;
    private boolean backToSelect = false;
    private eShowSelectType showSelectType;
    private SpeedDialog scrollContainer;
    private eActiveOrigin activeOrigin;
    private eTaskType taskType;

    /**
     * Static, so it outlives this instance; it is reset on create and on destroy, and raised on
     * confirm only after a new intent arrived.
     */
    public static boolean needRefresh = false;

    public SelectionListener shareListener;
    public LessonListener lessonListener;

    public PagedSource<SSimpleLesson> lessonSource;// 分页提供的课文数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSplitLayout(R.layout.activity_split_select_lessons);
        super.onCreate(savedInstanceState);
        needRefresh = false;
        initSplitViews();
        scrollContainer = (SpeedDialog) findView(R.id.scrollview);
        // Top and bottom padding of 16 scaled units, with clipToPadding off, lets content scroll
        // through the padding area instead of being cut at it.
        scrollContainer.getScrollView().setPadding(
                0, AppContext.instance.screen.get().scale(16),
                0, AppContext.instance.screen.get().scale(16));
        scrollContainer.getScrollView().setClipToPadding(false);

        tabPages = new ArrayList<LessonListPage>();
        backToSelect = getIntent().getBooleanExtra("kBackToSelect", false);
        activeOrigin = (eActiveOrigin) getIntent().getSerializableExtra("kActiveOrigin");
        iActivityListenerCreator pageSourceCreator = (iActivityListenerCreator) getIntent().getSerializableExtra("kPageDataRequesterCreator");
        // A missing origin falls back to eActiveOrigin.other so pages always get a value.
        if (activeOrigin == null)
            activeOrigin = eActiveOrigin.other;
        setTitleText(ResUtils.getString(R.string.title_xzkw));

        // This key's spelling matches what SelectLessonShareToGroup and
        // SelectLessonsAddToPlayerlist put in the intent.
        iActivityListenerCreator listenerCreator = (iActivityListenerCreator) getIntent().getSerializableExtra("kActivityLisstenerCreator");

        Object listener = null;

        if (listenerCreator != null)
            listener = listenerCreator.create(activityHost);

        // One object may implement both interfaces and then fills both fields; an object
        // implementing neither leaves both null.
        if (listener != null) {
            if (listener instanceof SelectionListener)
                shareListener = (SelectionListener) listener;

            if (listener instanceof LessonListener)
                lessonListener = (LessonListener) listener;
        }

        if (pageSourceCreator != null) {
            Object object = pageSourceCreator.create(activityHost);
            // Any other object from the source creator is ignored, which leaves lessonSource null
            // and sends control to the chapter path below.
            if (object instanceof PagedSource) {
                lessonSource = (PagedSource<SSimpleLesson>) object;
            }
        }

        // Only a SelectBookCreateHomework creator supplies a task type; for automatic serial tasks
        // without a starting lesson id, a toast is shown.
        if (listenerCreator instanceof SelectBookCreateHomework.Parameter) {
            SelectBookCreateHomework.Parameter p = (SelectBookCreateHomework.Parameter) listenerCreator;
            taskType = p.taskSetting.taskType;

            if (p.dorreDexType == eDorredexType.serial && p.IsAuto) {
                if (TextUtils.isEmpty(p.taskSetting.lessonId))
                    ToastUtils.show(activityContext, R.string.message_tst_select_start_book);
            }
        }

        String mediaId = getIntent().getStringExtra("mediaId");
        String selectedChapterId = getIntent().getStringExtra("chapterId");
        String bookTypeName = getIntent().getStringExtra("bookType");
        eBookType bookType = null;
        // An absent or empty name leaves bookType null.
        if (bookTypeName != null && !TextUtils.isEmpty(bookTypeName))
            bookType = Enum.valueOf(eBookType.class, bookTypeName);
        String voiceAssessType = getIntent().getStringExtra("kVoiceAssessType");
        String selectType = getIntent().getStringExtra("kShowSelectTypes");
        // valueOf throws on a null or unknown name; the empty catch then leaves showSelectType at
        // null.
        try {
            showSelectType = eShowSelectType.valueOf(selectType);
        } catch (Exception e) {
        }

        // Defaults to none when no assess type is passed.
        eVoiceAssessType assessType = eVoiceAssessType.none;
        if (voiceAssessType != null)
            assessType = eVoiceAssessType.valueOf(voiceAssessType);

        // A source that still has data builds tabs at once; otherwise chapters are fetched and
        // tabs appear only when the reply arrives.
        if (lessonSource != null && lessonSource.hasMore()) {
            buildLessonTabs();
        } else {
            loadChapters(mediaId, bookType, assessType, this.taskType, selectedChapterId);
            // The tab listener is registered only on the chapter path, so paged tabs do not
            // refresh their selection on switch.
            getTabController().setOnTabSelectedListener(SelectLessonsActivity::onTabSelected);
        }
        // The back button runs onConfirmClick, which also sets result code 110 when kBackToSelect
        // was passed.
        backButton.setOnClickListener(this::onConfirmClick);

        registerFinishListener();
    }

    private void loadChapters(String mediaId, eBookType bookType, eVoiceAssessType assessType, eTaskType taskType2, String selectedChapterId) {
        // The lambda carries this screen's parameters into onChaptersLoaded, which builds the tabs
        // from the reply.
        ServiceHub.mediaService.getChapters(mediaId, 0, 100,
                (response, exception) -> onChaptersLoaded(bookType, mediaId, assessType, taskType2, selectedChapterId, response, exception));
    }

    private void onChaptersLoaded(eBookType bookType, String mediaId, eVoiceAssessType assessType, eTaskType taskType, String selectedChapterId, ChaptersResponse response, Exception exception) {
        // An invalid reply is handled by ResponseChecker with the given message and builds no
        // tabs; an empty chapter list also builds none.
        if (ResponseChecker.isValid(getBaseActivity(), response, exception, ResUtils.getString(R.string.message_tst_hqnrzjlb))) {
            if (response.chapters != null && !response.chapters.isEmpty()) {
                int size = 0;

                LessonListPage page;
                // Tab 0 is the "all" tab, so chapter i ends up at tab i + 1; when no chapter id
                // matches, the "all" tab stays selected.
                int selectedChapterIndex = 0;
                // The "all" page uses the fixed id all_category_id and a lesson offset of 0.
                page = new LessonListPage(getBaseActivity(),
                        bookType,
                        mediaId,
                        "all_category_id",
                        ResUtils.getString(R.string.button_q_bu),
                        0,
                        assessType,
                        showSelectType,
                        activeOrigin,
                        shareListener,
                        lessonListener,
                        taskType, false);
                // The gate lets the page ask isSubmittable, which looks across all tabs rather
                // than this page alone.
                page.setSelectionGate(this);
                tabPages.add(page);
                addTab(scrollContainer.createTabButton(
                        getBaseActivity(), null, com.quanevan.tyty.common.R.layout.tab_button_select_lessons),
                        ResUtils.getString(R.string.button_q_bu),
                        ResUtils.getColor(R.color.ls_color_white),
                        ResUtils.getColor(R.color.ls_color_gray),
                        R.drawable.btn_default,
                        R.drawable.left_btn_select_bg,
                        page);

                // size counts the lessons before chapter i by adding each earlier chapter's
                // lessonCount; for counts 5, 3 and 4 the offsets are 0, 5 and 8.
                for (int i = 0; i < response.chapters.size(); i++) {
                    SChapter chapter = response.chapters.get(i);
                    if (i > 0) {
                        size += response.chapters.get(i - 1).lessonCount;
                    }

                    LessonListPage page2 = new LessonListPage(getBaseActivity(),
                            bookType,
                            mediaId,
                            chapter.chapterId,
                            chapter.title,
                            size,
                            assessType,
                            showSelectType,
                            activeOrigin,
                            shareListener,
                            lessonListener, taskType, false);
                    page2.setSelectionGate(this);
                    tabPages.add(page2);
                    addTab(scrollContainer.createTabButton(
                            getBaseActivity(), null, com.quanevan.tyty.common.R.layout.tab_button_select_lessons),
                            chapter.title,
                            ResUtils.getColor(R.color.ls_color_white),
                            ResUtils.getColor(R.color.ls_color_gray),
                            R.drawable.btn_default,
                            R.drawable.left_btn_select_bg,
                            page2);

                    // A null selectedChapterId matches no chapter.
                    if (chapter.chapterId.equals(selectedChapterId)) {
                        selectedChapterIndex = i + 1;
                    }
                }

                // Selection happens after every tab exists, so the computed index is always in
                // range.
                selectTab(selectedChapterIndex);
            }
        }
    }

    /**
     * Static and tied to no instance; when the chosen tab holds a LessonListPage, that page's
     * selection is refreshed.
     */
    private static void onTabSelected(String key, SubviewBase page) {
        if (page instanceof LessonListPage) {
            LessonListPage pg = (LessonListPage) page;
            pg.refreshSelection();
        }
    }

    /**
     * Answers pages through SelectionGate: true as soon as any tab has a selection, false when
     * none do or no tabs exist yet.
     */
    @Override
    public boolean isSubmittable() {
        boolean submittable = false;

        for (LessonListPage page : this.tabPages) {
            if (page.hasSelection()) {
                submittable = true;
                break;
            }
        }

        return submittable;
    }

    private void onConfirmClick(View view) {
        ClickTracker.onClick(view);
        // The result code 110 is set only when kBackToSelect was true; otherwise the result is
        // left untouched.
        if (backToSelect) {
            setResult(110);
        }
        // needRefresh is raised only when onNewIntent ran, which it records through the static on
        // SelectBookActivity_H.
        if (SelectBookActivity_H.newIntentReceived) {
            needRefresh = true;
        }
        finish();
    }

    private void buildLessonTabs() {
        // One tab per page of the source, each titled by its item name; the first tab is selected
        // afterwards.
        for (int i = 0; i < lessonSource.getPageCount(); i++) {
            // Unlike chapter pages, these pages get no SelectionGate.
            LessonListPage page = new LessonListPage(getBaseActivity(), lessonSource.getSectionName(i), lessonSource.getItemName(i), shareListener, lessonListener, lessonSource, false);
            tabPages.add(page);
            addTab(scrollContainer.createTabButton(
                    getBaseActivity(), null, com.quanevan.tyty.common.R.layout.tab_button_select_lessons),
                    lessonSource.getItemName(i),
                    ResUtils.getColor(R.color.ls_color_white),
                    ResUtils.getColor(R.color.ls_color_gray),
                    R.drawable.btn_default,
                    R.drawable.left_btn_select_bg,
                    page);
        }
        selectTab(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared statics are reset here so they do not carry over to the next instance.
        SelectBookActivity_H.className = "";
        needRefresh = false;

        LSLogUtils.d(this.getClass().getName() + " onDestroy CLASS_NAME = null");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Recorded in a static so onConfirmClick can later raise needRefresh.
        SelectBookActivity_H.newIntentReceived = true;
    }

    private void onFinishRequested(int requestId, Object data) {
        finish();
    }

    private void registerFinishListener() {
        // Whenever action 139 is raised, the screen finishes; the request id and data passed with
        // it are ignored.
        registerAction(139, this::onFinishRequested);
    }

}
