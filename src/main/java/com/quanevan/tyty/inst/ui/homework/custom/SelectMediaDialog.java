/*
 * Lets the user pick a media form for a work: each clickable view found in the
 * area_g1_select_media layout is bound to a fixed index, and a click goes through
 * dispatchItemSelected to the OnItemSelectedListener. Params answers which indices an add panel
 * shows, and emptyParams, localParams and musicScoreParams build presets. Titles set before
 * onCreate are stored and applied once the views exist, and Options sets gravity and cancelability
 * at creation.
 */
package com.quanevan.tyty.inst.ui.homework.custom;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.inst.R;

import tracking.ClickTracker;

/**
 * 选择作品形式（图片、拍照、画板、附件、录音、拍摄、视频、手写、录屏、本地音频）的对话框。
 * 点了哪一项就把它的编号交给 OnItemSelectedListener（编号见 eSelectMediaMode 的注释），是否关闭由调用方决定。
 */
public class SelectMediaDialog extends Dialog {

    /**
     * 作品形式。对话框的编号：photo 0、capture_photo 1、pallete 2、attach 3、audio 4、capture_video 5、
     * video 6、write 7、luzhi_video 9、local_audio 10。
     */
    public enum eSelectMediaMode {
        /**
         * The declaration order differs from the dialog indices, so ordinal() is not the index;
         * e.g. photo is index 0 but ordinal 3.
         */
        audio,
        local_audio,
        write,
        photo,
        capture_photo,
        capture_video,
        video,
        pallete,
        attach,
        luzhi_video
    }

    /** 点了某一项 */
    public interface OnItemSelectedListener {
        /**
         * index is the fixed number given in bindItem; the dialog stays open unless the listener
         * dismisses it.
         */
        void onItemSelected(int index);
    }

    /**
     * 作品编辑页“添加”面板上显示哪些形式。
     */
    public static class Params {
        /** 图片、拍照 */
        public boolean image;
        /** 画板 */
        public boolean palette;
        /** 附件 */
        public boolean attachment;
        /** 手写（文字） */
        public boolean inputText;
        /** 录音、本地音频 */
        public boolean audio;
        /** 已经是视频作品：只能再加视频 */
        public boolean videoWork;
        /** 正在手写：只能再加手写页 */
        public boolean writing;
        /** 已经加了图片等内容：不能再换成音频或视频作品 */
        public boolean contentAdded;
        /** 录屏 */
        public boolean screenRecord;
        /** 拍摄、视频 */
        public boolean video;

        public Params(boolean image, boolean palette, boolean attachment, boolean inputText, boolean audio,
                      boolean videoWork, boolean writing, boolean contentAdded, boolean screenRecord) {
            this.image = image;
            this.palette = palette;
            this.attachment = attachment;
            this.inputText = inputText;
            this.audio = audio;
            this.videoWork = videoWork;
            this.writing = writing;
            this.contentAdded = contentAdded;
            this.screenRecord = screenRecord;
            // video starts as the opposite of contentAdded, so even an all-false Params shows
            // indices 5 and 6 until video is cleared.
            this.video = !contentAdded;
        }

        /** 拍照和拍摄（图片、视频） */
        public void setCapture(boolean capture) {
            // Sets both image and video, so photo, capture photo, capture video and video are
            // shown or hidden together.
            image = capture;
            video = capture;
        }

        /** 老师教程里的音频 */
        public void setShowCourse(boolean showCourse) {
            audio = showCourse;
        }

        public void setInputText(boolean inputText) {
            this.inputText = inputText;
        }

        public void setAttachment(boolean attachment) {
            this.attachment = attachment;
        }

        /** 编号为 index 的形式是否显示 */
        public boolean isShown(int index) {
            // writing wins over everything, then videoWork; e.g. with both true only index 7 is
            // shown.
            if (writing) return index == 7;
            if (videoWork) return index == 5 || index == 6;
            switch (index) {
                case 0:
                case 1:
                    return image;
                case 2:
                    return palette;
                case 3:
                    return attachment;
                case 4:
                case 10:
                    // Audio forms hide once content is added: audio true with contentAdded true
                    // hides 4 and 10.
                    return audio && !contentAdded;
                case 5:
                case 6:
                    return video && !contentAdded;
                case 7:
                    return inputText;
                case 9:
                    return screenRecord;
                // Index 8 and any unknown index are never shown.
                default:
                    return false;
            }
        }
    }

    /** 本地（课件）模式：录音和本地音频 */
    public static Params localParams() {
        // Shows 4 and 10, plus 5 and 6 because emptyParams leaves video true.
        Params params = emptyParams();
        params.audio = true;
        return params;
    }

    /** 曲谱：图片、拍照、画板；withAudio 时还可以录音 */
    public static Params musicScoreParams(boolean withAudio) {
        Params params = emptyParams();
        params.image = true;
        params.palette = true;
        // withAudio false shows indices 0, 1, 2, 5 and 6.
        params.audio = withAudio;
        return params;
    }

    public static Params emptyParams() {
        // Every argument false; the constructor still sets video true because contentAdded is
        // false.
        return new Params(false, false, false, false, false, false, false, false, false);
    }

    public static Options defaultOptions() {
        return new Options();
    }

    private final BaseActivity activity;
    private final Options options;
    private OnItemSelectedListener itemSelectedListener;
    private String subject;
    private String imageTitle;
    private String audioTitle;
    private String videoTitle;
    /**
     * Guards applyTitles until onCreate has set the content view.
     */
    private boolean created;

    public SelectMediaDialog(BaseActivity activity, Options options) {
        super(activity);
        this.activity = activity;
        // Null options fall back to a new Options: bottom gravity, cancelable.
        this.options = options != null ? options : defaultOptions();
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    /** 标题和三组（画板、音频、视频）的小标题；null 保留默认 */
    public void setTitles(String subject, String imageTitle, String audioTitle, String videoTitle) {
        this.subject = subject;
        this.imageTitle = imageTitle;
        this.audioTitle = audioTitle;
        this.videoTitle = videoTitle;
        // Before creation the titles are only stored, and onCreate applies them.
        if (created) applyTitles();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.area_g1_select_media);
        setCancelable(options.cancelable);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(options.gravity);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // bindItem skips ids missing from the layout, so the same calls work for layouts with
        // different sets of items.
        bindItem(R.id.g1_media_photo, 0);
        bindItem(R.id.g1_media_capture_photo, 1);
        bindItem(R.id.g1_media_palette, 2);
        bindItem(R.id.g1_media_attach, 3);
        bindItem(R.id.g1_media_record, 4);
        bindItem(R.id.g1_media_capture_video, 5);
        bindItem(R.id.g1_media_video, 6);
        bindItem(R.id.g1_media_write, 7);
        bindItem(R.id.g1_media_local_audio, 10);
        // 布局里没有单独的项时，整组就是一项
        if (findViewById(R.id.g1_media_photo) == null) {
            bindItem(R.id.select_media_image_container, 1);
            bindItem(R.id.select_media_audio_container, 4);
            bindItem(R.id.select_media_video_mode_container, 6);
            bindItem(R.id.select_media_write_container, 7);
        }
        View cancel = findViewById(R.id.g1_media_cancel);
        if (cancel != null) {
            // Cancel only dismisses; the listener is not told.
            cancel.setOnClickListener(v -> {
                ClickTracker.onClick(v);
                dismiss();
            });
        }
        created = true;
        applyTitles();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /** 把编号交给监听者 */
    protected void dispatchItemSelected(int index) {
        // With no listener the click is dropped.
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(index);
        }
    }

    private void bindItem(int viewId, int index) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(v -> {
                ClickTracker.onClick(v);
                dispatchItemSelected(index);
            });
        }
    }

    private void applyTitles() {
        setText(R.id.g1_media_subject, subject);
        setText(R.id.g1_media_image_title, imageTitle);
        setText(R.id.g1_media_audio_title, audioTitle);
        setText(R.id.g1_media_video_title, videoTitle);
    }

    private void setText(int id, String text) {
        View view = findViewById(id);
        // Null or empty text keeps the layout's own text; a missing id or a view that is not a
        // TextView is ignored.
        if (view instanceof TextView && !TextUtils.isEmpty(text)) {
            ((TextView) view).setText(text);
        }
    }
}
