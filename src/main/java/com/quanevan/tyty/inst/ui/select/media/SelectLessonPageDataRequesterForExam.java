/*
 * Supplies paged exam-paper lists to a selection screen: sections and item names come from a list
 * of teaching-material chapters, and pages come from shareService.loadExercises. of() builds the
 * private Parameter, which is the only way to obtain the creator. Its create builds the requester
 * with the host activity. Each loaded ExerciseInfo is converted to an SSimpleLesson before being
 * passed to the page callback.
 */
package com.quanevan.tyty.inst.ui.select.media;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.social.model.ExerciseInfo;
import com.quanevan.service.social.model.ExerciseInfoResponse;
import com.quanevan.service.social.model.TeachingMaterialInfo;
import com.quanevan.tyty.common.model.PageCallback;
import com.quanevan.tyty.common.model.PageError;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.inst.R;

import resources.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectLessonPageDataRequesterForExam<E> implements PagedSource {
    private BaseActivity activity;
    private Parameter parameter;

    /**
     * Stores the chapter list reference as given, along with the media id and the title used as
     * the alias in requests.
     */
    public static iActivityListenerCreator<SelectLessonPageDataRequesterForExam<SSimpleLesson>> of(String mediaId, List<TeachingMaterialInfo> list, String title) {
        Parameter parameter = new Parameter();
        Parameter.setChapterList(parameter, list);
        parameter.mMediaId = mediaId;
        parameter.mAlias = title;
        return parameter;
    }


    private SelectLessonPageDataRequesterForExam(BaseActivity activity, Parameter parameter) {
        this.activity = activity;
        this.parameter = parameter;
    }

    @Override
    public int getPageCount() {
        // One page per chapter; a null list counts as 0.
        return Parameter.getChapterList(parameter) == null ? 0 : Parameter.getChapterList(parameter).size();
    }

    @Override
    public int getPageSize() {
        return 20;
    }

    @Override
    public String getSectionName(int sectionIndex) {
        // Returns the chapter id as text, or "" when the index is past the end; with 3 chapters,
        // index 3 gives "".
        return Parameter.getChapterList(parameter) != null && Parameter.getChapterList(parameter).size() > sectionIndex ? String.valueOf(Parameter.getChapterList(parameter).get(sectionIndex).id) : "";
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.title_select_exampaper);

    }

    @Override
    public boolean hasMore() {
        // True whenever the chapter list is non-empty; it does not depend on how many pages have
        // been loaded.
        return Parameter.getChapterList(parameter) != null && Parameter.getChapterList(parameter).size() > 0;
    }

    @Override
    public String getSubtitle() {
        return ResourceUtil.getString(R.string.description_pls_input_exampaper_name);
    }

    @Override
    public String getItemName(int itemIndex) {
        // Indexes the chapter list, not loaded exercises, and returns the chapter name or "" past
        // the end.
        return Parameter.getChapterList(parameter) != null && Parameter.getChapterList(parameter).size() > itemIndex ? String.valueOf(Parameter.getChapterList(parameter).get(itemIndex).name) : "";
    }

    @Override
    public void loadPage(int start, int count, MediaSelectInfo searchInfo, PageCallback callback) {

        // searchInfo.index is used as the page size, and must be non-zero. For example, start 40
        // with index 20 gives page 3, since pages are numbered from 1.
        int pageIndex = start / searchInfo.index + 1;

        // The alias, media id and the search title and url are passed along with the page number
        // and size.
        ServiceHub.shareService.loadExercises(pageIndex, searchInfo.index, parameter.mAlias, parameter.mMediaId, searchInfo.title, searchInfo.url, (response, exception) -> onPageLoaded(callback, response, exception));
    }

    private void onPageLoaded(PageCallback callback, ExerciseInfoResponse response, Exception exception) {

        List<E> list = new ArrayList<>();
        // 失败？
        if (!ResponseChecker.isValid(activity, response, exception, ResourceUtil.getString(R.string.message_tst_get_examparper_list)) || response.data == null || response.data.list == null || response.data.list.size() <= 0) {
            // The error wraps the response when there is one, and the exception otherwise.
            if (response != null) {
                callback.onPageLoaded(null, new PageError(response));
            } else {
                callback.onPageLoaded(null, new PageError(exception));
            }
            return;
        }

        for (ExerciseInfo ei : response.data.list) {
            // Unchecked cast: correct because create instantiates this class with E =
            // SSimpleLesson.
            list.add((E) ei.toSimpleLesson());
        }
        callback.onPageLoaded(list, null);

    }

    /**
     * Private, so callers can get one only through of().
     */
    private static class Parameter implements iActivityListenerCreator<SelectLessonPageDataRequesterForExam<SSimpleLesson>> {

        public String mMediaId;
        private List<TeachingMaterialInfo> mTeachingMaterialChapterList;
        public String mAlias;

        @Override
        public SelectLessonPageDataRequesterForExam<SSimpleLesson> create(ActivityHost host) {
            return new SelectLessonPageDataRequesterForExam<SSimpleLesson>((BaseActivity) host.getActivity(), this);
        }

        static List<TeachingMaterialInfo> getChapterList(Parameter parameter) {
            return parameter.mTeachingMaterialChapterList;
        }

        static void setChapterList(Parameter parameter, List<TeachingMaterialInfo> list) {
            parameter.mTeachingMaterialChapterList = list;
        }
    }
}
