package com.quanevan.tyty.inst.ui.opw.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.app.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lesson.CourseLessonInfo;
import lesson.PageData;
import page.PageEvents;
import page.PageItem;
import page.PageListener;
import page.PicAudioStep;
import page.PicturePage;
import teachflow.FlowItem;
import teachflow.FlowStep;
import ui.base.SubviewBase;

/**
 * The teaching-flow pages shown inside a screen (such as the lesson preparation screen). The pages
 * are those of the lesson's steps, one step after another; the page shown is told to the host's
 * page listener (onPageSelected, onPageIndexChanged), and turning pages goes across steps.
 */
public class SpeedDialog extends SubviewBase {

    /**
     * The screen that hosts the pages: told which page is shown, and asked to turn pages and to
     * switch the animation and reading tools.
     */
    public interface Callback extends PageListener, PageEvents {
    }

    /** "index/size", as shown under the pages (index is 1-based). */
    public static String formatPageIndex(int index, int size) {
        return index + "/" + size;
    }

    private TeachFlowView host;
    private CourseLessonInfo lessonInfo;
    private List<CourseLessonInfo.Page> courseware = new ArrayList<>();
    private final Map<String, PicAudioStep> picAudioSteps = new HashMap<>();
    /** Every page of the lesson, step by step. */
    private final List<PageData> pages = new ArrayList<>();
    private FrameLayout frame;
    private PageItem currentItem;
    private int stepIndex;
    private int pageIndex;
    private boolean animationEnabled = true;
    private boolean fullScreen;
    private boolean animatePageTurns = true;

    /**
     * lessonInfo: the lesson to show, or null to give it later with setCourseLessonInfo; host: the
     * screen whose listeners hear the pages.
     */
    public SpeedDialog(BaseActivity activity, CourseLessonInfo lessonInfo, TeachFlowView host) {
        super(activity);
        this.host = host;
        if (lessonInfo != null) {
            setCourseLessonInfo(lessonInfo);
        }
    }

    /** Shows the pages in parent (a frame the pages fill). */
    public void attachTo(ViewGroup parent) {
        attach(parent);
    }

    @Override
    protected void onLoadData() {
        if (containerView == null) {
            if (frame != null && frame.getParent() instanceof ViewGroup) {
                ((ViewGroup) frame.getParent()).removeView(frame);
            }
            return;
        }
        if (frame == null) {
            frame = new FrameLayout(activity);
            setRootView(frame);
        }
        if (frame.getParent() != containerView) {
            if (frame.getParent() instanceof ViewGroup) {
                ((ViewGroup) frame.getParent()).removeView(frame);
            }
            containerView.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        showCurrentPage();
    }

    /** The screen whose listeners hear the pages from now on. */
    public void attachHost(TeachFlowView host) {
        this.host = host;
    }

    /**
     * The listen-and-read step of a procedure, kept by the procedure's id; null when the procedure
     * has no id. Safe to call off the main thread.
     */
    public PicAudioStep createPicAudioStep(CourseLessonInfo.Procedure procedure, Context context) {
        if (procedure == null || procedure.id == null || procedure.id.isEmpty()) {
            return null;
        }
        return new PicAudioStep(procedure.id);
    }

    /** The listen-and-read step kept for the procedure id, or null. */
    public PicAudioStep getPicAudioStep(String procedureId) {
        return picAudioSteps.get(procedureId);
    }

    /**
     * The courseware pages (shown as one step when the lesson has no steps) and the listen-and-read
     * steps by procedure id. fitFrame: pages fit inside the frame rather than fill it; animate:
     * page turns fade in; restart: back to the first page.
     */
    public void setupPages(List<CourseLessonInfo.Page> courseware, Map<String, PicAudioStep> picAudioSteps,
                           boolean fitFrame, boolean animate, boolean restart) {
        this.courseware = courseware == null ? new ArrayList<>() : new ArrayList<>(courseware);
        this.picAudioSteps.clear();
        if (picAudioSteps != null) {
            this.picAudioSteps.putAll(picAudioSteps);
        }
        this.fullScreen = !fitFrame;
        this.animatePageTurns = animate;
        buildPages();
        if (restart) {
            stepIndex = 0;
            pageIndex = 0;
        }
        showCurrentPage();
    }

    /** The lesson whose steps' pages are shown; starts again at its first page. */
    public void setCourseLessonInfo(CourseLessonInfo lessonInfo) {
        this.lessonInfo = lessonInfo;
        buildPages();
        stepIndex = 0;
        pageIndex = 0;
        showCurrentPage();
    }

    private void buildPages() {
        pages.clear();
        List<List<CourseLessonInfo.Page>> steps = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        if (lessonInfo != null && lessonInfo.stepList != null) {
            for (CourseLessonInfo.Step step : lessonInfo.stepList) {
                steps.add(step == null || step.pageList == null ? Collections.emptyList() : step.pageList);
                titles.add(step == null ? null : step.title);
            }
        }
        if (steps.isEmpty() && !courseware.isEmpty()) {
            steps.add(courseware);
            titles.add(lessonInfo == null ? null : lessonInfo.title);
        }
        for (int s = 0; s < steps.size(); s++) {
            List<CourseLessonInfo.Page> stepPages = steps.get(s);
            FlowStep flowStep = new FlowStep(s, titles.get(s), s);
            for (int p = 0; p < stepPages.size(); p++) {
                pages.add(new PageData(flowStep, stepPages.get(p), new PageData.Position(s, p, stepPages.size())));
            }
        }
    }

    /** The page after the one shown, going on to the next step's first page; none after the last. */
    public void nextPage() {
        int at = currentPosition();
        if (at >= 0 && at + 1 < pages.size()) {
            moveTo(pages.get(at + 1).getPosition());
        }
    }

    /** The page before the one shown, going back to the previous step's last page; none before the first. */
    public void previousPage() {
        int at = currentPosition();
        if (at > 0) {
            moveTo(pages.get(at - 1).getPosition());
        }
    }

    /** The first page of step index (0-based); a step without pages is skipped to the next one. */
    public void selectStep(int index) {
        for (PageData page : pages) {
            if (page.getPosition().getStepIndex() >= index) {
                moveTo(page.getPosition());
                return;
            }
        }
    }

    private void moveTo(PageData.Position position) {
        stepIndex = position.getStepIndex();
        pageIndex = position.getPageIndex();
        showCurrentPage();
    }

    private int currentPosition() {
        for (int i = 0; i < pages.size(); i++) {
            PageData.Position position = pages.get(i).getPosition();
            if (position.getStepIndex() == stepIndex && position.getPageIndex() == pageIndex) {
                return i;
            }
        }
        return pages.isEmpty() ? -1 : 0;
    }

    private void showCurrentPage() {
        if (frame == null || activity == null || pages.isEmpty()) {
            return;
        }
        PageData data = getCurrentPageData();
        PicturePage page = new PicturePage(activity);
        page.setAnimationEnabled(animationEnabled && animatePageTurns);
        frame.removeAllViews();
        frame.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        AppContext.imageLoader.display(data.getSnapshotUrl(), page);
        page.updateLayout(fullScreen, true);
        currentItem = page;
        if (host != null && host.getPageListener() != null) {
            PageListener listener = host.getPageListener();
            listener.onPageIndexChanged(data.getPosition().getPageIndex() + 1, data.getPosition().getPageCount());
            listener.onPageSelected(data, page);
        }
    }

    /** The page shown; before any page, an empty one at step 0. */
    public PageData getCurrentPageData() {
        int at = currentPosition();
        if (at < 0) {
            return new PageData(null, null, new PageData.Position(0, 0, 0));
        }
        return pages.get(at);
    }

    /** Every page of the lesson (each a PageData), step by step, as the teaching flow's items. */
    public List<FlowItem> getPageDataList() {
        return new ArrayList<>(pages);
    }

    /** The number of pages of the whole lesson. */
    public int getPageTotal() {
        return pages.size();
    }

    /** The step of the page shown (0-based). */
    public int getStepIndex() {
        return stepIndex;
    }

    /** Whether pages shown from now on animate. */
    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    /** Applies the animation switch to the page shown now. */
    public void applyAnimationEnabled(boolean enabled) {
        if (currentItem != null) {
            currentItem.setAnimationEnabled(enabled && animatePageTurns);
        }
    }

    /** Stops what the page shown is doing (its fade-in). */
    public void pause() {
        onPause();
        if (currentItem instanceof android.view.View) {
            ((android.view.View) currentItem).animate().cancel();
            ((android.view.View) currentItem).setAlpha(1f);
        }
    }

    /** Takes the pages away for good. */
    public void release() {
        pause();
        if (frame != null) {
            frame.removeAllViews();
        }
        detach();
        currentItem = null;
        pages.clear();
        host = null;
        onDestroyView();
    }
}
