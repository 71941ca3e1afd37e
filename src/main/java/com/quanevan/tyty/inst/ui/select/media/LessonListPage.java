/*
 * One tab of the lesson picker. It is SelectLessonsFragment with its two constructors passed
 * straight through. The only change is how the lesson listener is handed on: it goes on as the
 * share listener only if it also implements ShareListener.
 */
package com.quanevan.tyty.inst.ui.select.media;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.media.model.eVoiceAssessType;
import com.quanevan.service.media.model.gson.eActiveOrigin;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.tyty.inst.ui.select.media.iListener.eShowSelectType;

import selection.LessonListener;
import selection.SelectionListener;
import selection.ShareListener;

/**
 * 选课界面的一个标签页：一个章节（或“全部”）的课文格子。就是 SelectLessonsFragment，
 * 课文监听（LessonListener）同时也是分享监听时交给它。
 */
public class LessonListPage extends SelectLessonsFragment {

    /** 一个章节；chapterId 为 "all_category_id" 时是整本书，baseIndex 是本章第一课在全书中的序号。 */
    public LessonListPage(BaseActivity activity, eBookType bookType, String mediaId, String chapterId, String title, int baseIndex,
                          eVoiceAssessType voiceAssessType, eShowSelectType showSelectType, eActiveOrigin origin,
                          SelectionListener selector, LessonListener lessonListener, eTaskType taskType, boolean isPortrait) {
        // Every argument except the listener is passed through unchanged.
        super(activity, bookType, mediaId, chapterId, title, baseIndex, voiceAssessType, showSelectType, origin,
                selector, asShareListener(lessonListener), taskType, isPortrait);
    }

    /** 分页数据源的一页。 */
    public LessonListPage(BaseActivity activity, String sectionName, String itemName, SelectionListener selector,
                          LessonListener lessonListener, PagedSource<SSimpleLesson> lessonSource, boolean isPortrait) {
        // This paged form takes its lessons from lessonSource instead of a book and chapter.
        super(activity, sectionName, itemName, selector, asShareListener(lessonListener), lessonSource, isPortrait);
    }

    /**
     * A listener that is not a ShareListener, including null, gives null. The fragment then gets
     * no share listener.
     */
    private static ShareListener asShareListener(LessonListener listener) {
        return listener instanceof ShareListener ? (ShareListener) listener : null;
    }
}
