/*
 * Holds the work being edited and changes it on view actions: adding photo, drawing, video and
 * text pages, recording page or whole-work audio, playback, deleting, and saving through
 * AgcUploader. Structural changes go through pagesChanged, which rebuilds the view and selects a
 * page. Smaller edits only call notifyPagesChanged or updatePageMenu. The recording fields are
 * shared by beginRecord, its listener and stopRecord; a non-null recorder makes the record toggles
 * stop instead of start. Every save method sets fields on the content and then calls save, whose
 * result may afterwards be bound to a courseware or a task.
 */
package com.quanevan.tyty.inst.ui.homework.custom.dotask;

import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.UI.base.BasePresenter;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.eFileType;
import com.quanevan.service.social.model.SAgcAttach;
import com.quanevan.service.social.model.SAgcAudio;
import com.quanevan.service.social.model.SAgcContent;
import com.quanevan.service.social.model.SAgcVideo;
import com.quanevan.service.social.model.SContentPage;
import com.quanevan.service.social.model.SCoursewares;
import com.quanevan.service.social.model.SPageItem;
import com.quanevan.service.social.model.agc.eCoursewareContentType;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.service.social.model.eCreateAgcArouterType;
import com.quanevan.service.social.model.eWayCreationType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.InputDialog;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.MedialSelector.CameraActivity;
import com.quanevan.tyty.inst.customView.MedialSelector.MediaPicker;
import com.quanevan.tyty.inst.customView.review.PauseablePageRecorder;
import com.quanevan.tyty.inst.ui.brushes.DrawingBoardActivity;
import com.quanevan.tyty.inst.ui.common.tools.solvent.Question;
import com.quanevan.tyty.inst.ui.homework.custom.AudioPlayHelper;
import com.quanevan.tyty.inst.ui.homework.custom.AudioPlayListener;
import com.quanevan.tyty.inst.ui.homework.custom.ContentHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.common.CacheFiles;
import app.common.ToastUtils;
import callback.BiCallback;
import callback.FinishCallback;
import callback.ResultCallback;
import contract.ICreateWorksView;
import drawing.DrawingResult;
import listener.RemarkViewListener;
import resources.ResourceUtil;

/**
 * 作品编辑页（CreateWorksView）的 presenter：持有正在编辑的作品（页面、整段音频、视频），
 * 负责加图片/视频/文字/画板页、录音和播放、删页，以及上传保存。
 * 页面变化后让 view 重建页面（reloadPages/refreshPages）。
 */
public class CreateWorksPresenter extends BasePresenter<ICreateWorksView> {
    /** 录的是什么：整个音频作品，还是当前页的配音 */
    private static final int RECORD_AUDIO_WORK = 0;
    private static final int RECORD_PAGE = 1;

    /**
     * The constructor guarantees that this object has a pages list and a content type, so the rest
     * of the class indexes pages without null checks.
     */
    private final SAgcContent content;
    /**
     * Comes from showCourseButton in create and is read only by allowAttachment.
     */
    private final boolean localMode;
    private final boolean readonly;
    /**
     * Content linked to the work; a non-empty list forbids attachments.
     */
    private final List<SAgcAttach> attaches;
    /**
     * When set, getWorkType returns this instead of deriving the type from the content.
     */
    private final eCoursewareContentType coursewareType;
    private final AudioPlayHelper audioPlayer = new AudioPlayHelper();
    /**
     * Backup made by clearAudio for restoreAudio; removeAudio drops it as well.
     */
    private SAgcAudio savedAudio;
    /**
     * Set by startWriting and cleared when the pages become empty; isWriteMode also returns true
     * when any page has a WritingText item.
     */
    private boolean writeMode;

    /**
     * Assigned only in the start callback after recording has really begun, and cleared first
     * thing in stopRecord, so it works as the "is recording" flag.
     */
    private PauseablePageRecorder recorder;
    /**
     * stopRecord branches on this. The whole-work kind replaces all pages with one audio page; the
     * page kind stores the file in that page's PageAudio item.
     */
    private int recordKind;
    /**
     * The page index captured at start, or -1 for a whole-work recording; stopRecord looks the
     * page up again by this index.
     */
    private int recordPageIndex;
    /**
     * Receives the running time. It is either the caller's touch text or the dialog label, and the
     * dialog label replaces it when the dialog is shown.
     */
    private TextView recordTimeView;
    private Dialog recordDialog;

    private CreateWorksPresenter(SAgcContent content, boolean localMode, boolean readonly,
                                 List<SAgcAttach> attaches, eCoursewareContentType coursewareType) {
        // A null content becomes a fresh one, and a missing pages list or content type is filled
        // with a default.
        this.content = content != null ? content : new SAgcContent();
        if (this.content.pages == null) {
            this.content.pages = new ArrayList<>();
        }
        if (this.content.contentType == null) {
            this.content.contentType = eContentType.Agc;
        }
        this.localMode = localMode;
        this.readonly = readonly;
        this.attaches = attaches;
        this.coursewareType = coursewareType;
    }

    /** 新建作品：material 素材作品，showCourseButton 本地（课件）模式，attaches 作品关联的内容 */
    public static CreateWorksPresenter create(boolean material, boolean allowRecord, boolean showCourseButton,
                                             List<SAgcAttach> attaches, SAgcContent offlineAgc, boolean readonly) {
        // showCourseButton becomes local mode. No courseware type is passed, so getWorkType
        // derives the type from the content.
        return new CreateWorksPresenter(offlineAgc, showCourseButton, readonly, attaches, null);
    }

    /** 修改已有的作品 */
    public static CreateWorksPresenter createForEdit(boolean readonly, SAgcContent offlineAgc, eContentType contentType,
                                                    eCoursewareContentType coursewareType) {
        // Local mode is off and there are no attaches, so only readonly decides allowAttachment.
        // contentType overrides the content's own type only when it is given.
        CreateWorksPresenter presenter = new CreateWorksPresenter(offlineAgc, false, readonly, null, coursewareType);
        if (contentType != null) presenter.content.contentType = contentType;
        return presenter;
    }

    // ---------- 内容 ----------

    public List<SContentPage> getPages() {
        return content.pages;
    }

    public int getPageCount() {
        return content.pages.size();
    }

    /** 越界时为 null */
    public SContentPage getPage(int index) {
        return index >= 0 && index < content.pages.size() ? content.pages.get(index) : null;
    }

    /** 作品里有几项：视频算一项，只有整段音频时算一项，否则是页数 */
    public int getItemCount() {
        // Video wins: a work with a whole video counts as one item whatever its pages. With no
        // pages, whole audio with a URL counts as one; with no pages and no audio the count is 0.
        if (content.agcVideo != null) return 1;
        if (content.pages.isEmpty() && content.agcAudio != null && !TextUtils.isEmpty(content.agcAudio.audioUrl)) return 1;
        return content.pages.size();
    }

    public SAgcVideo getVideo() {
        return content.agcVideo;
    }

    public SAgcAudio getAudio() {
        return content.agcAudio;
    }

    public void setAudio(SAgcAudio audio) {
        content.agcAudio = audio;
    }

    public String getContentId() {
        return content.id;
    }

    public String getTitle() {
        return content.title;
    }

    /** 作品名（保存前起的名字） */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) content.title = title;
    }

    /** 作品本身不带评分，为 0 */
    public int getScore() {
        return 0;
    }

    /** 作品形式（eCoursewareContentType 的序号）：视频、音频或图文 */
    public int getWorkType() {
        if (coursewareType != null) return coursewareType.ordinal();
        // Checks run in this order: courseware type, then video (whole video, or a video on the
        // first page), then audio (every page is audio, or there are no pages but whole audio),
        // and otherwise audioPPT. For example, two photo pages plus whole audio give audioPPT.
        if (content.agcVideo != null || (getPageCount() > 0 && getPage(0).hasPageVideo())) {
            return eCoursewareContentType.video.ordinal();
        }
        if (isAudioMode() || (content.pages.isEmpty() && content.agcAudio != null)) {
            return eCoursewareContentType.audio.ordinal();
        }
        return eCoursewareContentType.audioPPT.ordinal();
    }

    /** 修改已有作品且换了本地文件，保存时要重新上传 */
    public boolean isReupload() {
        // Only a work that already has an id can be a reupload. It returns at the first local path
        // found in the whole audio, the video URL, or any page item.
        if (TextUtils.isEmpty(content.id)) return false;
        if (content.agcAudio != null && CacheFiles.isLocal(content.agcAudio.audioUrl)) return true;
        if (content.agcVideo != null && CacheFiles.isLocal(content.agcVideo.getUrl())) return true;
        for (SContentPage page : content.pages) {
            if (page == null || page.items == null) continue;
            for (SPageItem item : page.items) {
                if (item != null && CacheFiles.isLocal(item.contentUrl)) return true;
            }
        }
        return false;
    }

    /** 每页都只是一段录音 */
    public boolean isAudioMode() {
        // No pages gives false even when whole audio exists.
        if (content.pages.isEmpty()) return false;
        for (SContentPage page : content.pages) {
            if (!ContentHelper.isAudioPage(page)) return false;
        }
        return true;
    }

    /** 手写（文字）作品 */
    public boolean isWriteMode() {
        if (writeMode) return true;
        for (SContentPage page : content.pages) {
            if (page != null && page.items != null) {
                for (SPageItem item : page.items) {
                    if (item != null && item.fileType == eFileType.WritingText) return true;
                }
            }
        }
        return false;
    }

    /** 关联素材的作品不能再加附件；只读和本地模式也不能 */
    public boolean allowAttachment() {
        // readonly, local mode, or any linked content each block attachments.
        return !readonly && !localMode && (attaches == null || attaches.isEmpty());
    }

    public boolean canAddAttachment() {
        // A whole-work video also blocks them, because picked attachments are added as photo
        // pages.
        return allowAttachment() && content.agcVideo == null;
    }

    /** 页面里最后一个 fileType 条目；没有时给空条目 */
    public SPageItem findItem(SContentPage page, eFileType fileType) {
        SPageItem item = ContentHelper.findItem(page, fileType);
        // The fallback item is not added to the page, so reading its null fields is harmless but
        // writing to it changes nothing in the work.
        return item != null ? item : new SPageItem();
    }

    public SPageItem getAudioItem(SContentPage page) {
        return findItem(page, eFileType.PageAudio);
    }

    /** 第 position 页有录音，或整个作品有音频 */
    public boolean hasAudio(int position) {
        // Whole-work audio with a URL makes every position report true.
        if (content.agcAudio != null && !TextUtils.isEmpty(content.agcAudio.audioUrl)) return true;
        return !TextUtils.isEmpty(getAudioItem(getPage(position)).contentUrl);
    }

    public int getCurrentIndex() {
        ICreateWorksView view = getView();
        // Returns -1 when there is no view or no pages. It also returns -1 when the view reports
        // an index outside the list, for example index 3 with three pages.
        if (view == null || content.pages.isEmpty()) return -1;
        int index = view.getCurrentPage();
        return index >= 0 && index < content.pages.size() ? index : -1;
    }

    /** 当前页；没有页面时是一个新的空页（不在作品里） */
    public SContentPage getCurrentPage() {
        // The fallback page is not added to the content, so edits made to it are not kept.
        SContentPage page = getPage(getCurrentIndex());
        if (page == null) {
            page = new SContentPage();
        }
        if (page.items == null) {
            page.items = new ArrayList<>();
        }
        return page;
    }

    public void updatePageItems(int index, List<SPageItem> items) {
        SContentPage page = getPage(index);
        if (page != null) {
            page.items = items;
        }
    }

    public void setMixedPhoto(int index, String path) {
        SContentPage page = getPage(index);
        // An out-of-range index or an empty path does nothing; otherwise the PagePhotoMix item is
        // replaced or added through putItem.
        if (page == null || TextUtils.isEmpty(path)) return;
        putItem(page, eFileType.PagePhotoMix, path);
    }

    /** view 里的内容改了（如文字），页面菜单的缩略图跟着更新 */
    public void notifyChanged() {
        ICreateWorksView view = getView();
        if (view != null) view.updatePageMenu();
    }

    public void deletePage(int index) {
        // Playback stops first. Exactly one thing is removed: the page at a valid index; otherwise
        // the whole video; otherwise the whole audio, but only when there are no pages.
        stopAudio();
        if (index >= 0 && index < content.pages.size()) {
            content.pages.remove(index);
        } else if (content.agcVideo != null) {
            content.agcVideo = null;
        } else if (content.pages.isEmpty()) {
            content.agcAudio = null;
        }
        if (content.pages.isEmpty()) {
            writeMode = false;
        }
        // Selects the nearest remaining page. Deleting index 2 of three pages selects min(2, 1) =
        // 1. Deleting the last page gives -1, which pagesChanged treats as no selection.
        pagesChanged(Math.min(index, content.pages.size() - 1));
    }

    public void clearContent() {
        // Whole audio is kept, and the view is not refreshed here.
        content.pages.clear();
        content.agcVideo = null;
        writeMode = false;
    }

    /** 去掉整段音频，先记下来以便 restoreAudio */
    public void clearAudio() {
        if (content.agcAudio != null) {
            // Only a non-null audio overwrites the backup, so clearing twice keeps the first
            // backup.
            savedAudio = content.agcAudio;
        }
        content.agcAudio = null;
    }

    public void restoreAudio() {
        // Restores only if no new audio has been set since the clear.
        if (content.agcAudio == null && savedAudio != null) {
            content.agcAudio = savedAudio;
        }
    }

    public void removeAudio() {
        content.agcAudio = null;
        savedAudio = null;
    }

    /**
     * 用手机里的一段音频。finished 为 false 时它就是作品本身（整段音频）；
     * 为 true 时替换当前的录音页（没有就加一页）。
     */
    public void setLocalAudio(String path, boolean finished) {
        if (TextUtils.isEmpty(path)) return;
        // When finished is true and the current page is an audio page, the URL of its first item
        // is replaced; otherwise a new audio page is appended. Neither branch calls pagesChanged;
        // the view is told only through onAudioChanged.
        if (finished) {
            int index = getCurrentIndex();
            SContentPage page = getPage(index);
            if (page != null && ContentHelper.isAudioPage(page)) {
                page.items.get(0).contentUrl = path;
            } else {
                content.pages.add(new SContentPage().createPage(path));
            }
        } else {
            SAgcAudio audio = new SAgcAudio();
            audio.audioUrl = path;
            // The breakpoint string holds one entry, the duration divided by 1000 and rounded. For
            // example, 62400 becomes 62.
            audio.breakpoint = CommonUtils.joinTimes(new int[]{Math.round(CommonUtils.getAudioDuration(path) / 1000f)});
            content.agcAudio = audio;
        }
        ICreateWorksView view = getView();
        if (view != null) view.onAudioChanged();
    }

    // ---------- 添加内容 ----------

    public void pickPhoto(FinishCallback callback) {
        BaseActivity activity = activity();
        if (activity == null) return;
        // The count is unlimited. The callback gets true only if at least one non-empty path
        // became a page.
        MediaPicker.create().setMediaTypes(MediaPicker.imageTypes()).setMaxCount(Integer.MAX_VALUE)
                .pickImages(activity, paths -> callback.onFinish(addPhotoPages(paths)));
    }

    public void capturePhoto(FinishCallback callback) {
        BaseActivity activity = activity();
        if (activity == null) return;
        // single drops an empty path, so a cancelled capture reports false.
        MediaPicker.getInstance().captureImage(activity, path -> callback.onFinish(addPhotoPages(single(path))));
    }

    /** 附件：从文件管理里选图片作为页面 */
    public void pickAttachment(FinishCallback callback) {
        BaseActivity activity = activity();
        if (activity == null) return;
        MediaPicker.create().setMediaTypes(MediaPicker.imageTypes()).setMaxCount(1)
                .pickImages(activity, paths -> callback.onFinish(addPhotoPages(paths)));
    }

    /** 画板：画好的图作为新的一页 */
    public void openPalette(FinishCallback callback) {
        BaseActivity activity = activity();
        if (activity == null) return;
        // Starts a new drawing with no background or earlier strokes. The page gets up to three
        // items: the data as PagePhoto, the thumbnail as PagePhotoRenderings, and the rendered
        // image as PagePhotoMix. Only the image path is required for success.
        DrawingBoardActivity.launchForResult(activity, new DrawingResult(null, null), (code, result) -> {
            boolean ok = result != null && !TextUtils.isEmpty(result.imagePath);
            if (ok) {
                SContentPage page = new SContentPage();
                page.items = new ArrayList<>();
                if (!TextUtils.isEmpty(result.data)) page.items.add(new SPageItem(eFileType.PagePhoto, result.data));
                if (!TextUtils.isEmpty(result.thumbnail)) page.items.add(new SPageItem(eFileType.PagePhotoRenderings, result.thumbnail));
                page.items.add(new SPageItem(eFileType.PagePhotoMix, result.imagePath));
                content.pages.add(page);
                pagesChanged(content.pages.size() - 1);
            }
            callback.onFinish(ok);
        });
    }

    /** 在当前页的图上继续画 */
    public void openDrawingBoard() {
        BaseActivity activity = activity();
        int index = getCurrentIndex();
        SContentPage page = getPage(index);
        if (activity == null || page == null) return;
        // The existing photo and renderings are passed back so the drawing continues; a missing
        // item gives a null URL.
        String background = findItem(page, eFileType.PagePhoto).contentUrl;
        String drawing = findItem(page, eFileType.PagePhotoRenderings).contentUrl;
        DrawingBoardActivity.launchForResult(activity, new DrawingResult(background, drawing), (code, result) -> {
            // A cancelled drawing leaves the page untouched. The thumbnail is replaced only when
            // one is returned, the mixed image always, and the PagePhoto item is not updated.
            if (result == null || TextUtils.isEmpty(result.imagePath)) return;
            if (!TextUtils.isEmpty(result.thumbnail)) putItem(page, eFileType.PagePhotoRenderings, result.thumbnail);
            putItem(page, eFileType.PagePhotoMix, result.imagePath);
            ICreateWorksView view = getView();
            if (view != null) {
                view.notifyPagesChanged();
                view.updatePageMenu();
            }
        });
    }

    /** 画框：打开或关掉作品装裱 */
    public void openPictureFrame() {
        // Flips a shared app setting rather than a field of the content, so it affects every page
        // the view draws.
        AppContext.settings.pictureFrameEnabled = !AppContext.settings.pictureFrameEnabled;
        ICreateWorksView view = getView();
        if (view != null) view.notifyPagesChanged();
    }

    /** 画框没有要另外下载的东西，直接可用 */
    public void loadPictureFrames(FinishCallback callback) {
        callback.onFinish(true);
    }

    public void captureVideo(String homeWorkId, String homeWorkTitle, boolean videoOnly) {
        BaseActivity activity = activity();
        if (activity == null) return;
        CameraActivity.startRecordWithTips(activity, CameraActivity.getMinDuration(), CameraActivity.getMaxDuration(),
                homeWorkTitle, null, path -> addVideo(path, videoOnly));
    }

    public void pickVideo(boolean videoOnly) {
        BaseActivity activity = activity();
        if (activity == null) return;
        MediaPicker.create().setMaxDuration(CameraActivity.getMaxDuration()).pickVideo(activity, path -> addVideo(path, videoOnly));
    }

    /** 录屏：没有单独的录屏器，用相机录一段视频 */
    public void recordVideo(boolean videoOnly) {
        captureVideo(null, null, videoOnly);
    }

    /** 手写：加一页空白的文字页 */
    public void startWriting(ViewPager pager) {
        // The new text page starts with a WritingText item whose content is null. The pager is
        // moved only after pagesChanged has rebuilt the pages.
        writeMode = true;
        SContentPage page = new SContentPage();
        page.items = new ArrayList<>();
        page.items.add(new SPageItem(eFileType.WritingText, null));
        content.pages.add(page);
        pagesChanged(content.pages.size() - 1);
        if (pager != null) pager.setCurrentItem(content.pages.size() - 1);
    }

    /** 在当前图片页上写一段文字 */
    public void addText() {
        editText(false, null);
    }

    /**
     * 编辑当前页的文字（newPage 为 true 时先加一页文字页）。text 是输入框里的初始文字，null 时用页面上已有的。
     */
    public void editText(boolean newPage, String text) {
        BaseActivity activity = activity();
        if (activity == null) return;
        // After a writing page is appended, getCurrentIndex is read again. This relies on
        // pagesChanged having selected the new last page.
        if (newPage || getCurrentIndex() < 0) {
            startWriting(null);
        }
        int index = getCurrentIndex();
        SContentPage page = getPage(index);
        if (page == null) return;
        // isWriteMode looks at the whole work, so once any page is a writing page, text on every
        // page goes into WritingText items instead of PageText.
        eFileType type = isWriteMode() ? eFileType.WritingText : eFileType.PageText;
        PositionText old = readText(findItem(page, type).content);
        // The initial text comes from the argument first, then the stored text, then an empty
        // string.
        String initial = text != null ? text : old != null ? old.text : "";
        new InputDialog(activity, ResourceUtil.getString(R.string.g1_text_title), initial,
                ResourceUtil.getString(R.string.g1_text_hint), input -> {
            // New text is placed 10% from the left and top in the first TextColors colour.
            // Existing text keeps its position and colour, but its scale is reset to 1.
            float x = old != null ? old.perX : 0.1f;
            float y = old != null ? old.perY : 0.1f;
            int color = old != null ? old.getColorInt() : Color.parseColor(TextColors.colors[0]);
            putText(page, type, new PositionText(input, x, y, color, 1f));
            ICreateWorksView view = getView();
            if (view != null) view.notifyPagesChanged();
        }).show();
    }

    /** 文字被拖到页面的新位置（offsetX/offsetY 是占宽高的比例） */
    public void moveText(String fromUri, String toUri, double offsetX, double offsetY, int viewWidth, float scale) {
        SContentPage page = getPage(getCurrentIndex());
        if (page == null) return;
        // Picks WritingText when this page's WritingText item has content, otherwise PageText. The
        // offsets are stored as fractions, and the view is not refreshed here.
        eFileType type = findItem(page, eFileType.WritingText).content != null ? eFileType.WritingText : eFileType.PageText;
        PositionText text = readText(findItem(page, type).content);
        if (text == null) return;
        text.perX = (float) offsetX;
        text.perY = (float) offsetY;
        text.scale = scale;
        putText(page, type, text);
    }

    // ---------- 录音 ----------

    /** 录一段音频作为作品（再点一次或点“完成”停下） */
    public void startRecord() {
        // Works as a toggle: a second call while recording stops the recording.
        if (recorder != null) {
            stopRecord();
            return;
        }
        beginRecord(RECORD_AUDIO_WORK, -1, null, true);
    }

    /** 给当前页配音；没有页面时录成音频作品 */
    public void recordAudio() {
        if (recorder != null) {
            stopRecord();
            return;
        }
        int index = getCurrentIndex();
        // With no current page, the recording becomes the whole-work audio.
        if (index < 0) {
            beginRecord(RECORD_AUDIO_WORK, -1, null, true);
        } else {
            beginRecord(RECORD_PAGE, index, null, true);
        }
    }

    /** 图片页上按住录音：时间显示在 touchText */
    public void recordPage(ImageView controlImage, TextView touchText, String videoResult) {
        // Ignored while recording or when there is no current page. No dialog is shown, and the
        // time goes to touchText.
        if (recorder != null) return;
        int index = getCurrentIndex();
        if (index < 0) return;
        beginRecord(RECORD_PAGE, index, touchText, false);
    }

    /** 页面里的一部分录音，同整页录音 */
    public void recordMix(ImageView controlImage, TextView touchText, String videoResult, int mixtureIndex,
                          int mixtureGiftIndex, boolean giftIsShowing) {
        recordPage(controlImage, touchText, videoResult);
    }

    public void stopRecord() {
        if (recorder == null) return;
        // The recorder is cleared before finishing so a second tap or the dialog button cannot
        // finish twice, and the toggles see idle immediately.
        PauseablePageRecorder finishing = recorder;
        recorder = null;
        if (recordDialog != null) {
            recordDialog.dismiss();
            recordDialog = null;
        }
        finishing.finishRecord(ok -> {
            ICreateWorksView view = getView();
            if (view != null) view.onBusyEnd();
            if (!ok) return;
            String path = finishing.getRecordPath();
            // A whole-work recording replaces every existing page with one audio page built from
            // the file; agcAudio is not changed.
            if (recordKind == RECORD_AUDIO_WORK) {
                content.pages.clear();
                content.pages.add(new SContentPage().createPage(path));
                if (view != null) {
                    view.setCanEditAudio(true);
                    view.onAudioChanged();
                }
            } else {
                // If no page is at the captured index any more, nothing is stored, but the view is
                // still notified.
                SContentPage page = getPage(recordPageIndex);
                if (page != null) {
                    putItem(page, eFileType.PageAudio, path);
                }
                if (view != null) {
                    view.setAudioSelected(true);
                    view.notifyPagesChanged();
                }
            }
        });
    }

    private void beginRecord(int kind, int pageIndex, TextView timeView, boolean withDialog) {
        BaseActivity activity = activity();
        if (activity == null) return;
        // Playback stops before recording. The file goes under recordDir, named with the current
        // milliseconds.
        stopAudio();
        String path = AppContext.app.recordDir + "agc_" + System.currentTimeMillis() + PauseablePageRecorder.AUDIO_SUFFIX;
        // These fields must be set before the recorder starts, because its listener and stopRecord
        // read them.
        recordKind = kind;
        recordPageIndex = pageIndex;
        recordTimeView = timeView;
        PauseablePageRecorder newRecorder = new PauseablePageRecorder(activity, path, new RemarkViewListener() {
            @Override
            public void onRecordTimeChanged(int recordedMillis) {
                if (recordTimeView != null) recordTimeView.setText(formatTime(recordedMillis));
            }

            @Override
            public void onRecordDurationChanged(int durationMillis) {
            }

            @Override
            public void onPlayTimeChanged(int playMillis) {
            }

            @Override
            public void onRecordEnded(boolean ended) {
            }

            @Override
            public void onPlayEnded(boolean ended) {
            }
        }, true, 1);
        // A whole-work index of -1 is passed as 0. A failed start shows a toast and leaves
        // recorder null, so the toggles stay idle.
        newRecorder.startRecord(Math.max(pageIndex, 0), ok -> {
            if (!ok) {
                ToastUtils.show(activity, R.string.g1_record_failed);
                return;
            }
            recorder = newRecorder;
            ICreateWorksView view = getView();
            if (view != null) view.onBusyStart();
            if (withDialog) showRecordDialog(activity);
        });
    }

    private void showRecordDialog(BaseActivity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);
        // Converts 24 dp to pixels; for example, at density 2.0 this is 48 px.
        int pad = Math.round(24 * activity.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        TextView time = new TextView(activity);
        time.setTextSize(20);
        time.setText(formatTime(0));
        box.addView(time);
        TextView done = new TextView(activity);
        done.setText(R.string.g1_record_finish);
        done.setTextSize(16);
        done.setPadding(pad, pad / 2, pad, 0);
        // The dialog cannot be cancelled, so this button is its only way out.
        done.setOnClickListener(v -> stopRecord());
        box.addView(done);
        dialog.setContentView(box);
        // From now on the listener's time updates go to the dialog label.
        recordTimeView = time;
        recordDialog = dialog;
        dialog.show();
    }

    private static String formatTime(int millis) {
        // Whole seconds are shown as minutes and seconds; for example, 125400 ms is 125 s, shown
        // as "02:05" inside the recording string. Locale.CHINA keeps the digit format fixed.
        int seconds = millis / 1000;
        return String.format(ResourceUtil.getString(R.string.g1_recording),
                String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60));
    }

    // ---------- 播放 ----------

    public AudioPlayHelper getAudioPlayer() {
        return audioPlayer;
    }

    public void prepareAudio(String url) {
        audioPlayer.setSource(url);
    }

    /** 播放或暂停 url */
    public void playAudio(String url) {
        // The source is reset only for a different URL, so repeated calls with the same URL toggle
        // between pause and play.
        if (!TextUtils.equals(url, audioPlayer.getSource())) {
            audioPlayer.setSource(url);
        }
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        } else {
            audioPlayer.play();
        }
    }

    public void stopAudio() {
        audioPlayer.stop();
    }

    /**
     * 播放（或暂停）一页的录音，按钮图标跟着变。url 是整个作品的音频时，从这一页的断点开始播。
     */
    public void playPage(ImageView giftImage, TextView textView, String giftUrl) {
        if (TextUtils.isEmpty(giftUrl)) return;
        // Replaces any earlier listener, so only the most recently pressed button follows the
        // player state.
        audioPlayer.setPlayListener(new AudioPlayListener() {
            @Override
            public void onStarted() {
                giftImage.setImageResource(R.drawable.ls_agc_record_pause);
            }

            @Override
            public void onPaused(com.quanevan.tyty.inst.ui.homework.custom.ePlayAudioActionType type) {
                giftImage.setImageResource(R.drawable.ls_agc_record_play);
            }

            @Override
            public void onFinished() {
                giftImage.setImageResource(R.drawable.ls_agc_record_play);
            }
        });
        boolean whole = content.agcAudio != null && TextUtils.equals(giftUrl, content.agcAudio.audioUrl);
        if (!TextUtils.equals(giftUrl, audioPlayer.getSource())) {
            audioPlayer.setSource(giftUrl);
        }
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
            return;
        }
        // Whole audio started fresh (not resumed from pause) seeks to the current page's
        // breakpoint. Breakpoints are seconds, and page i starts at times[i-1]. For example, with
        // "10,25", page 2 starts at 25000 ms, and page 0 or an index past the list starts at 0.
        if (whole && !audioPlayer.isPaused()) {
            int[] times = CommonUtils.splitTimes(content.agcAudio.breakpoint);
            int index = getCurrentIndex();
            int start = times != null && index > 0 && index - 1 < times.length ? times[index - 1] * 1000 : 0;
            audioPlayer.seekTo(start, audioPlayer.getDuration(), true);
        } else {
            audioPlayer.play();
        }
    }

    public void playMix(ImageView giftImage, TextView textView, String giftUrl, int mixtureIndex, int mixtureGiftIndex) {
        playPage(giftImage, textView, giftUrl);
    }

    public void release() {
        // A running recording is cancelled rather than finished, so no page is updated. The dialog
        // is dismissed, then the player is released.
        if (recorder != null) {
            recorder.cancelRecord();
            recorder = null;
        }
        if (recordDialog != null) {
            recordDialog.dismiss();
            recordDialog = null;
        }
        audioPlayer.release();
    }

    // ---------- 保存 ----------

    public void saveAgc(boolean autoSave, eWayCreationType wayType, ResultCallback<String> callback, eAgcType agcType) {
        // agcType is written even when it is null.
        content.agcType = agcType;
        save((ok, id) -> callback.onResult(ok, id));
    }

    /** 组合作品：另外暂存的图片加在最后作为图片页 */
    public void saveCombined(boolean autoSave, eWayCreationType wayType, ResultCallback<String> callback, eAgcType agcType,
                             eCreateAgcArouterType routerType, List<String> imagePaths) {
        // The extra images are appended to the content itself before saving and stay there
        // whatever the outcome.
        if (imagePaths != null) {
            for (String path : imagePaths) {
                if (!TextUtils.isEmpty(path)) content.pages.add(photoPage(path));
            }
        }
        content.agcType = agcType;
        save((ok, id) -> callback.onResult(ok, id));
    }

    /** 保存练习作品；有 coursewareId 时保存后放进这个课件 */
    public void savePractice(String title, String description, eAgcType agcType, String coursewareId, boolean autoSave,
                             ResultCallback<String> callback) {
        if (!TextUtils.isEmpty(title)) content.title = title;
        content.agcType = agcType;
        save((ok, id) -> bindToCourseware(ok, id, coursewareId, callback));
    }

    public void saveCourseware(String title, eContentType contentType, eAgcType agcType, String coursewareId,
                               ResultCallback<String> callback) {
        if (!TextUtils.isEmpty(title)) content.title = title;
        if (contentType != null) content.contentType = contentType;
        content.agcType = agcType;
        save((ok, id) -> bindToCourseware(ok, id, coursewareId, callback));
    }

    /** 改名等之后保存已有作品 */
    public void saveWork(boolean autoSave, eWayCreationType wayType, eAgcType agcType, String title, BiCallback<Boolean, String> callback) {
        if (!TextUtils.isEmpty(title)) content.title = title;
        if (agcType != null) content.agcType = agcType;
        save(callback);
    }

    /** 作为练习任务的作答提交：先保存作品，再交给这个任务 */
    public void submitTask(String title, String description, eAgcType agcType, String coursewareId, String taskId,
                           boolean autoSave, BiCallback<Boolean, String> callback) {
        if (!TextUtils.isEmpty(title)) content.title = title;
        // Defaults to practice when no type is given. Without a task id the plain save result is
        // reported; otherwise the answer submission result is reported, with the work id.
        content.agcType = agcType != null ? agcType : eAgcType.practice;
        save((ok, id) -> {
            if (!ok || TextUtils.isEmpty(taskId)) {
                callback.call(ok, id);
                return;
            }
            ServiceHub.socialService.submitPracticeAnswer(taskId, id, (response, e) ->
                    callback.call(ResponseChecker.checkQuietly(response, e, ""), id));
        });
    }

    /** 题目、课件、教材的关联都在作品保存以后；回调作品 id */
    public void addQuestion(Question question, ResultCallback<String> callback) {
        save((ok, id) -> callback.onResult(ok, id));
    }

    public void addCourseware(String coursewareId, ResultCallback<String> callback) {
        save((ok, id) -> bindToCourseware(ok, id, coursewareId, callback));
    }

    public void updateCourseware(String coursewareId, ResultCallback<String> callback) {
        save((ok, id) -> bindToCourseware(ok, id, coursewareId, callback));
    }

    public void updateTextbook(String textbookId, String unitId, ResultCallback<String> callback) {
        save((ok, id) -> callback.onResult(ok, id));
    }

    private void save(BiCallback<Boolean, String> callback) {
        // Order matters: stop playback, let the view write pending text into the model so the
        // upload includes it, then mark busy.
        stopAudio();
        ICreateWorksView view = getView();
        if (view != null) {
            view.saveWritingInput();
            view.onBusyStart();
        }
        AgcUploader.save(content, (ok, id) -> {
            ICreateWorksView v = getView();
            // The busy state ends whatever the outcome; a failure also shows a toast, and the
            // callback always runs.
            if (v != null) v.onOperationFinished(true);
            if (!ok && activity() != null) {
                ToastUtils.show(activity(), R.string.g1_save_failed);
            }
            callback.call(ok, id);
        });
    }

    private void bindToCourseware(boolean ok, String id, String coursewareId, ResultCallback<String> callback) {
        // Binding is skipped after a failed save or without a courseware id. Otherwise one entry
        // with the work's id, type and title is added, and the binding response decides the
        // reported result; the id is always passed along.
        if (!ok || TextUtils.isEmpty(coursewareId)) {
            callback.onResult(ok, id);
            return;
        }
        List<SCoursewares> list = new ArrayList<>();
        SCoursewares item = new SCoursewares();
        item.contentId = id;
        item.contentType = content.contentType;
        item.title = content.title;
        list.add(item);
        ServiceHub.coursewareService.add(coursewareId, list, (response, e) ->
                callback.onResult(ResponseChecker.checkQuietly(response, e, ""), id));
    }

    // ---------- 小工具 ----------

    private BaseActivity activity() {
        ICreateWorksView view = getView();
        ActivityHost host = view != null ? view.getHost() : null;
        // Null when there is no view, no host, or the host activity is not a BaseActivity; callers
        // then return early.
        return host != null && host.getActivity() instanceof BaseActivity ? (BaseActivity) host.getActivity() : null;
    }

    /** 页面变了：重建页面并选中 select 页 */
    private void pagesChanged(int select) {
        ICreateWorksView view = getView();
        if (view == null) return;
        // With no view nothing happens. Pages are reloaded and refreshed, a page is selected only
        // when select is at least 0, and the page menu is always updated.
        view.reloadPages();
        view.refreshPages();
        if (select >= 0) {
            view.setCurrentPage(select);
            view.updatePageIndicator(select);
        }
        view.updatePageMenu();
    }

    private boolean addPhotoPages(List<String> paths) {
        if (paths == null || paths.isEmpty()) return false;
        // first is the index of the first new page, which is then selected. For example, three
        // pages plus two picks select index 3. If every path is empty, nothing is added and false
        // is returned without a refresh.
        int first = content.pages.size();
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) content.pages.add(photoPage(path));
        }
        if (content.pages.size() == first) return false;
        pagesChanged(first);
        return true;
    }

    private void addVideo(String path, boolean videoOnly) {
        if (TextUtils.isEmpty(path)) return;
        // videoOnly replaces all pages with a whole-work video and selects 0. Otherwise a
        // PageVideo page is appended and selected. Whole audio is left as it is.
        if (videoOnly) {
            content.pages.clear();
            content.agcVideo = new SAgcVideo();
            content.agcVideo.localPath = path;
        } else {
            SContentPage page = new SContentPage();
            page.items = new ArrayList<>();
            page.items.add(new SPageItem(eFileType.PageVideo, path));
            content.pages.add(page);
        }
        pagesChanged(videoOnly ? 0 : content.pages.size() - 1);
    }

    private static List<String> single(String path) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(path)) list.add(path);
        return list;
    }

    private static SContentPage photoPage(String path) {
        SContentPage page = new SContentPage();
        page.items = new ArrayList<>();
        page.items.add(new SPageItem(eFileType.PagePhoto, path));
        return page;
    }

    /** 换掉页面里 fileType 条目的地址（没有就加一个） */
    private static void putItem(SContentPage page, eFileType fileType, String url) {
        // Only the first matching item found is updated, so duplicates of the same type are left
        // unchanged.
        if (page.items == null) page.items = new ArrayList<>();
        SPageItem item = ContentHelper.findItem(page, fileType);
        if (item == null) {
            page.items.add(new SPageItem(fileType, url));
        } else {
            item.contentUrl = url;
        }
    }

    private static void putText(SContentPage page, eFileType fileType, PositionText text) {
        if (page.items == null) page.items = new ArrayList<>();
        SPageItem item = ContentHelper.findItem(page, fileType);
        if (item == null) {
            item = new SPageItem(fileType, null);
            page.items.add(item);
        }
        // Position, colour and scale are kept as JSON in the item's content field.
        item.content = new Gson().toJson(text);
    }

    private static PositionText readText(String json) {
        // Content that does not start with a brace, such as plain text, or that fails to parse
        // gives null, and callers then treat the page as having no positioned text.
        if (TextUtils.isEmpty(json) || !json.trim().startsWith("{")) return null;
        try {
            return new Gson().fromJson(json, PositionText.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
