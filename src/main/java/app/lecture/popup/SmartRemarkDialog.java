/*
 * Shows a dialog that edits one student's remark for a lecture and then submits it. After the
 * layout is set, onCreate calls initViews, which wires the views and asks for the saved remark. If
 * a saved record comes back, bindRemarkData shows it. Otherwise loadDefaultTemplate builds new
 * content from a template and then calls bindRemarkData. The user can rate template items, type up
 * to 1000 characters, record and play one audio clip, and mark media items to leave out.
 * remarkHolder holds the shared state, and fetching decides whether submitting creates a remark or
 * updates one.
 */
package app.lecture.popup;

import app.common.ToastUtils;
import app.common.CacheFiles;
import app.schedule.DialogActivityBase;
import schedule.EditTextLimiter;
import density.DensityUtils;
import adapter.SelectionAdapter;
import download.DownloadResult;
import library.MediaEntry;
import library.SongLibraryManager;
import callback.FinishCallback;
import callback.ValueCallback;
import download.DownloadCallback;
import tracking.ClickTracker;
import resources.ResourceUtil;
import listener.RemarkViewListener;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.downloader.eDownloadQuene;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.course.DefaultTemplateResponse;
import com.quanevan.service.social.model.course.LectureRemarkContent;
import com.quanevan.service.social.model.course.LectureRemarkDetailResponse;
import com.quanevan.service.social.model.course.MediaItem;
import com.quanevan.service.social.model.course.SLectureRemarkArgu;
import com.quanevan.service.social.model.course.SLectureRemarkContentArgu;
import com.quanevan.service.social.model.course.SLectureRemarkSubmitResponse;
import com.quanevan.service.social.model.course.SRemarkTemplate;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.customView.CustomRatingBar;
import com.quanevan.tyty.common.model.DataCallback;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.common.ui.base.RecyclerAdapterBase;
import com.quanevan.tyty.common.ui.base.RecyclerViewBinder;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.review.PauseablePageRecorder;
import com.quanevan.tyty.inst.ui.course.remark.VdoItemHolder;
import com.quanevan.tyty.inst.ui.course.remark.RemarkData;
import com.quanevan.tyty.inst.ui.homework.custom.AudioPlayHelper;
import com.quanevan.tyty.inst.ui.homework.custom.AudioPlayListener;
import com.quanevan.tyty.inst.ui.homework.custom.ePlayAudioActionType;
import com.quanevan.tyty.inst.ui.opw.items.SmartRemarkContentImageCell;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Passes itself to the recorder as its RemarkViewListener (see startRecording). Its recorder
 * callbacks are empty, so the click handlers alone drive the recording UI.
 */
public class SmartRemarkDialog extends DialogActivityBase implements RemarkViewListener {
    private RecyclerView recycleVdoings;//任务列表

    /**
     * True while the recorder is capturing. isRatingEnabled reads it so the rating bars stop
     * taking taps. showRecordingState sets it and showPausedState clears it.
     */
    private boolean recording;

    private RecyclerViewBinder<SRemarkTemplate.VdoingsBean, VdoItemHolder> vdoingBinder;
    private EditText remarkEdit;
    private TextView countView;//点评个数显示
    private AutoRelativeLayout contentContainer;
    private AutoLinearLayout preRecordContainer;
    private AutoLinearLayout recordButtonContainer;
    private ImageView recordImage;
    private TextView recordStateText;
    private TextView saveButton;
    private TextView cancelButton;

    //播放区域
    private AutoLinearLayout playContainer;//播放语音容器view
    private ColorFiltButton playButton;//暂停按钮
    private SeekBar playSeekBar;//播放进度条
    private TextView playTimeText; //已播放的时间
    private TextView totalTimeText;//播放总时间
    private ColorFiltButton deleteButton;
    private RecyclerViewBinder imageBinder;

    private AnimationDrawable recordAnimation;
    /**
     * Reused on every media load, filled with videos first and then images.
     */
    private List<MediaItem> mediaList = new ArrayList<>();
    private CommentPopup popupWindow;

    /**
     * Null when no recording session is open. startRecording creates it, and saveRecording and
     * releaseRecorder set it back to null.
     */
    private PauseablePageRecorder recorder;
    private AudioPlayHelper audioPlayer;
    /**
     * Local file the player reads, taken from a finished recording or a downloaded clip.
     * deleteRecording empties it.
     */
    private String audioPath;
    private String lectureId;
    private String templateId;
    /**
     * Supplies studentId, studentName and mediaList to the bound content. It is set to null on
     * dismiss.
     */
    private SongLibraryManager student;
    /**
     * Set to null on dismiss. The async callbacks check it for null so that late responses are
     * ignored once the dialog is gone.
     */
    private RemarkData remarkHolder;
    /**
     * Stays true when no saved record was found and set false when one was loaded. It is passed to
     * submitRemark as isNew, so true creates a remark and false updates it.
     */
    private boolean fetching;


    /**
     * Only stores the ids and the student here. The views do not exist until onCreate runs
     * initViews.
     */
    public SmartRemarkDialog(BaseActivity activity, String lectureId, String templateId, SongLibraryManager student) {
        super(activity);
        this.lectureId = lectureId;
        this.templateId = templateId;
        this.student = student;
        remarkHolder = new RemarkData();
    }

    /**
     * Builds the phrase popup once and reuses it afterwards. A picked phrase goes through
     * appendText, so the 1000-character limit still applies.
     */
    private void showPopupMenu(View container) {
        //垂直间距
        int yOffset = DensityUtils.dpToPx(10);

        if (popupWindow == null) {
            popupWindow =new CommentPopup(getActivity(), selectedText -> appendText(selectedText));
        }

        //水平间距
        int xOffset = -(popupWindow.popupWidth - container.getWidth());

        PopupWindowCompat.showAsDropDown(popupWindow, container, xOffset, yOffset, Gravity.START);
    }

    private void loadDefaultTemplate(BaseActivity activity) {
        // Marks that no saved record exists, so a later submit takes the create path.
        fetching = true;

        ServiceHub.courseService.getDefaultTemplate(templateId, (response, ex) -> onDefaultTemplateLoaded(activity, response, ex));
    }

    private void appendText(String selectedText) {
        String combinedText = remarkEdit.getText().toString() + selectedText;
        // Uses the same 1000 limit as the EditTextLimiter. For example, 990 existing characters
        // plus a 15-character phrase gives 1005, so the toast is shown and the text stays as it
        // was.
        if (combinedText.length() > 1000) {
            ToastUtils.makeText(getActivity(), ResourceUtil.getString(R.string.descrip_zscgxz), Toast.LENGTH_SHORT).show();
        } else {
            // Content is null until one of the two loads finishes, so before that only the edit
            // field changes.
            if (remarkHolder.getContent() != null) {
                remarkHolder.getContent().content = combinedText;
            }
            remarkEdit.setText(combinedText);
        }
    }

    /**
     * Shows the loading indicator for the detail request and hides it on any response. On failure
     * or a missing record, control moves on to the default template.
     */
    private void loadRemarkDetail(BaseActivity activity) {
        activity.showLoading();
        ServiceHub.courseService.getLectureRemark(lectureId, student.studentId, new ResponseCallback<LectureRemarkDetailResponse>() {
            @Override
            public void onResponse(LectureRemarkDetailResponse response, Exception e) {
                activity.hideLoading();
                // A null holder means dismiss already ran, so the response is dropped and no
                // released view is touched.
                if (remarkHolder == null) {
                    return;
                }
                boolean result = ResponseChecker.check(activity, response, e, "", false, true);
                // The saved record is used only when the check passes and the record is present.
                // Any other outcome, failure or an empty record, falls back to the default
                // template.
                if (result && response.record != null) {
                    fetching = false;
                    remarkHolder.setContent(response.record);
                    bindRemarkData();
                } else {
                    loadDefaultTemplate(activity);
                }
            }
        });
    }

    /**
     * 初始化音频播放器并刷新播放控制器
     */
    private void initAudioPlayer() {
        // Creates the player once. Later calls keep the same player and only swap its source to
        // the current audioPath.
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayHelper(new AudioPlayListener() {
                @Override
                public void onProgress(String progressStr) {
                    // The listener can fire while the helper is being reassigned, so it re-checks
                    // the field before reading the position.
                    if (audioPlayer != null) {
                        String time = formatDuration(audioPlayer.getCurrentPosition());
                        updatePlayProgress(time, audioPlayer.getProgress());
                    }
                }

                @Override
                public void onPlay(ePlayAudioActionType type) {
                    playButton.setBackground(ResourceUtil.getDrawable(R.drawable.ls_comment_audio_pause));
                }

                @Override
                public void onPause() {
                    playButton.setBackground(ResourceUtil.getDrawable(R.drawable.ls_comment_audio_play));
                }

                @Override
                public void onComplete() {

                }
            }, audioPath);
        } else {
            audioPlayer.setSource(audioPath);
        }

        // After a create or a source swap, refreshes the total time, the played time and the seek
        // bar in one step.
        updateTimeDisplay(formatDuration(audioPlayer.getDuration()), formatDuration(audioPlayer.getCurrentPosition()), audioPlayer.getProgress());
    }

    private void initViews() {
        //关闭点评
        ColorFiltImageView closeButtonView = (ColorFiltImageView) findView(R.id.smart_remark_close_btn);
        closeButtonView.setOnClickListener(v -> onCloseClicked(v));

        //选择视频或图片
        ColorFiltButton selectButton = (ColorFiltButton) findView(R.id.remark_video_add_img1);
        selectButton.setOnClickListener(v -> onAddImageClicked(v));

        //Vdoing
        recycleVdoings = (RecyclerView) findView(R.id.remark_detail_vdoing_recycle);
        vdoingBinder = new RecyclerViewBinder<SRemarkTemplate.VdoingsBean, VdoItemHolder>(getActivity(), recycleVdoings,
                null, 2, 2);
        vdoingBinder.bind(new UserSelectable<SRemarkTemplate.VdoingsBean>() {
            @Override
            public void loadData(int start, int count, DataCallback<SRemarkTemplate.VdoingsBean> callback) {
                // Ignores start and count and hands back the whole vdoings list of the current
                // content. Content must not be null when this runs; bindRemarkData refreshes the
                // list only after content is set.
                callback.onLoaded(remarkHolder.getContent().vdoings, null);
            }
        }, new SelectionAdapter<SRemarkTemplate.VdoingsBean, VdoItemHolder>() {
            @Override
            public void bindViewHolder(VdoItemHolder vdoItemHolder, int position, SRemarkTemplate.VdoingsBean item) {
                vdoItemHolder.ratingBar.setStar(item.score, false);//设置星星
                vdoItemHolder.titleText.setText(item.vdoingTitle);//选项文字
                // Rating bars are clickable only while not recording. showRecordingState and
                // showPausedState notify the adapter so every bar rebinds with the new state.
                vdoItemHolder.ratingBar.setClickable(isRatingEnabled());//星星有没有操作权限
                vdoItemHolder.ratingBar.setOnRatingListener(new CustomRatingBar.OnRatingListener() {
                    @Override
                    public void onRatingChanged(Object view, int rating) {
                        // Writes the tapped star count into the bound item, which submitRemark
                        // later sends as part of the content.
                        item.score= rating;
                    }
                });//给星星点击后操作
            }


            @Override
            public VdoItemHolder createViewHolder(ViewGroup parent, int viewType) {
                return new VdoItemHolder(R.layout.item_vdoing_cell_smart, parent, viewType);
            }
        }, -1);

        //本次点评编辑

        remarkEdit = (EditText) findView(R.id.remark_text_edit);
        countView = (TextView) findView(R.id.remark_text_edit_count);


        // Caps input at 1000 characters and shows the count as "after/max", for example "12/1000".
        // It also copies the text into content on every change, so the model keeps up with typing.
        EditTextLimiter.with(remarkEdit).limit(1000, new EditTextLimiter.OnCountChangeListener() {
            @Override
            public void onCountChanged(int max, int after) {
                countView.setText(String.format("%d/%d", after, max));

                if (remarkHolder.getContent() != null) {
                    remarkHolder.getContent().content = remarkEdit.getText().toString();//引用回去，这里比较好理解
                }
            }
        });


        contentContainer = (AutoRelativeLayout) findView(R.id.comment_content_container);

        // Tapping the text area opens the phrase popup below it.
        contentContainer.setOnClickListener(v -> onContentContainerClicked(v));


        //语音点评开始录音容器view
        preRecordContainer = (AutoLinearLayout) findView(R.id.remark_record_pre_container);

        recordButtonContainer = (AutoLinearLayout) findView(R.id.remark_record_btn_parent);

        recordImage = (ImageView) findView(R.id.remark_record_img);

        recordStateText = (TextView) findView(R.id.remark_record_state_tv);

        saveButton = (TextView) findView(R.id.remark_record_save);

        cancelButton = (TextView) findView(R.id.remark_record_cancel);

        recordButtonContainer.setOnClickListener(v -> onRecordClicked(v));

        saveButton.setOnClickListener(v -> onSaveRecordClicked(v));

        cancelButton.setOnClickListener(v -> onCancelRecordClicked(v));

        // One animation is shared by all record states. It starts in showRecordingState and stops
        // in showPausedState and dismiss.
        recordAnimation = (AnimationDrawable) ResourceUtil.getDrawable(R.drawable.animation_dub_recordbar_record);

        playContainer =(AutoLinearLayout) findView(R.id.remark_record_play_container);

        //播放暂停按钮
        playButton = (ColorFiltButton) findView(R.id.remark_record_play_btn);

        playSeekBar = (SeekBar) findView(R.id.remark_record_play_seek_bar);

        // The seek bar runs from 0 to 100 as a percentage. onSeekTo turns that percentage into
        // milliseconds.
        playSeekBar.setEnabled(true);

        playSeekBar.setProgress(0);

        playSeekBar.setMax(100);

        playSeekBar.setThumb(ResourceUtil.getDrawable(R.drawable.ls_listen_thumb));

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The seek is applied only when the finger lifts, not on every progress change while
            // dragging.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ClickTracker.onStopTrackingTouch(seekBar);
                int progress = seekBar.getProgress();
                onSeekTo(seekBar, progress);
            }

        });

        playTimeText = (TextView) findView(R.id.remark_record_play_time_tv);

        totalTimeText = (TextView) findView(R.id.remark_record_total_time_tv);

        deleteButton = (ColorFiltButton) findView(R.id.remark_record_del_btn);

        playButton.setOnClickListener(v -> onPlayClicked(v));

        deleteButton.setOnClickListener(v -> onDeleteRecordClicked(v));

        //图片或视频
        RecyclerView recyclerView = (RecyclerView) findView(R.id.remark_img_recycle);
        imageBinder = new RecyclerViewBinder<MediaItem, SmartRemarkContentImageCell>(getActivity(), recyclerView,
                null, 2, 5);
        imageBinder.bind(new UserSelectable<MediaItem>() {
            @Override
            public void loadData(int callbackid, int sum, DataCallback<MediaItem> callback) {
                // Clears the list first so repeated reloads do not stack duplicates, then adds
                // videos before images so videos show first.
                mediaList.clear();
                mediaList.addAll(remarkHolder.getVideos());//视频
                mediaList.addAll(remarkHolder.getImages());//图片
                callback.onLoaded(mediaList, null);
            }
        }, new SelectionAdapter<MediaItem, SmartRemarkContentImageCell>() {
            @Override
            public void bindViewHolder(SmartRemarkContentImageCell viewHolder, int position, MediaItem data) {
                String uri = data.mediaUrl;
                // Videos show their thumbnail with the video icon; images load from their own
                // media URL.
                if (data.fileType.equals("video")) {
                    uri = data.thumbnailUrl;
                    viewHolder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.videoIcon.setVisibility(View.GONE);
                }
                // cancelUpload switches between the selected and unselected marks. Tapping an item
                // flips the flag (see the item click listener below).
                viewHolder.selectedMark.setVisibility(data.cancelUpload ? View.GONE : View.VISIBLE);
                viewHolder.unselectedMark.setVisibility(data.cancelUpload ? View.VISIBLE : View.GONE);

                // Local paths go through displayLocal, and any other URI is loaded as a remote
                // image.
                if (CacheFiles.isLocalFile(uri))//本地文件
                {
                    AppContext.imageLoader.displayLocal(uri, viewHolder.imageView, false, false);
                } else {
                    AppContext.imageLoader.display(uri, viewHolder.imageView);
                }

            }

            @Override
            public SmartRemarkContentImageCell createViewHolder(ViewGroup parent, int viewType) {
                return new SmartRemarkContentImageCell(parent, viewType);
            }
        }, -1);
        imageBinder.setOnItemClickListener(new RecyclerAdapterBase.OnItemClickListener<MediaItem, SmartRemarkContentImageCell>() {
            @Override
            public void onItemClick(SmartRemarkContentImageCell itemView, int position, MediaItem itemData) {
                // Flips the item's cancelUpload flag in place and redraws the whole grid to update
                // the marks.
                itemData.cancelUpload=!itemData.cancelUpload;
                imageBinder.notifyDataSetChanged();
            }
        });

        // Starts the load only after every view is found, because the response handlers write into
        // these views.
        loadRemarkDetail(getActivity());
    }

    /**
     * 加载通用模板完成后操作
     */
    private void onDefaultTemplateLoaded(BaseActivity activity, DefaultTemplateResponse response, Exception e) {
        // Ignores the response if the dialog was dismissed while the request was pending.
        if (remarkHolder == null) {
            return;
        }
        boolean result = ResponseChecker.check(activity, response, e, "", false, true);
        if (result) {
            // Builds fresh content whose vdoings come from the template. bindRemarkData then adds
            // the student and lecture ids.
            LectureRemarkContent remarkContent = new LectureRemarkContent();
            remarkContent.setVdoings(response.template);
            remarkHolder.setContent(remarkContent);
            bindRemarkData();
        } else {
            // On failure this only logs and content stays null, so the add button later shows a
            // toast instead of submitting.
            LSLogUtils.d("获取默认模板失败" + e);
        }
    }

    private void onCloseClicked(View v) {
        ClickTracker.onClick(v);
        dismiss();
    }

    /**
     * Needs content with vdoings; if content is null or emptyVdoing() is true, it shows a toast
     * and stops. Otherwise it uploads the media, copies the current text into the holder, submits
     * with fetching as the create flag, and closes the dialog only when the submit succeeds.
     */
    private void onAddImageClicked(View v) {
        ClickTracker.onClick(v);
        if (remarkHolder.getContent() == null || remarkHolder.getContent().emptyVdoing()) {
            ToastUtils.makeText(getActivity(), ResourceUtil.getString(R.string.message_tst_set_score_first), Toast.LENGTH_SHORT).show();
            return;
        }
        remarkHolder.uploadMedia(getActivity(),new FinishCallback() {
            @Override
            public void onFinish(boolean result) {
                if (result) {
                    remarkHolder.setRemarkText(remarkEdit.getText().toString());

                    submitRemark(remarkHolder.getContent(), fetching, new FinishCallback() {
                        @Override
                        public void onFinish(boolean result) {
                            if (result) {
                                dismiss();
                            }

                        }
                    });

                }
            }
        });
    }

    private void onContentContainerClicked(View v) {
        ClickTracker.onClick(v);
        showPopupMenu(v);
    }

    private void onRecordClicked(View v) {
        ClickTracker.onClick(v);
        startRecording();
    }

    private void onSaveRecordClicked(View v) {
        ClickTracker.onClick(v);
        // Pauses an active capture before finishing, so the finish step always works on a stopped
        // recorder.
        if (recorder.isRecording()){//正在录制则先停止
            recorder.pauseRecord();
        }
        saveRecording();
    }

    private void onCancelRecordClicked(View v) {
        ClickTracker.onClick(v);
        releaseRecorder();
        showInitialState();

    }

    private void onPlayClicked(View v) {
        ClickTracker.onClick(v);
        togglePlayback(getActivity());
    }

    private void onDeleteRecordClicked(View v) {
        ClickTracker.onClick(v);
        deleteRecording();
    }

    /**
     * Clears the field before the async finish so that the next record tap opens a new session,
     * and keeps a local copy for the callback. The view switches to the player at once. The path,
     * the audio entry and the player are set only when finishing succeeds.
     */
    private void saveRecording() {
        if (recorder != null) {
            PauseablePageRecorder finishedRecorder = recorder;
            recorder = null;
            finishedRecorder.finishRecord(new FinishCallback() {
                @Override
                public void onFinish(boolean result) {
                    if (result) {
                        audioPath = finishedRecorder.getRecordPath();
                        remarkHolder.addAudio(audioPath);
                        initAudioPlayer();
                    }
                }
            });
        }

        preRecordContainer.setVisibility(View.GONE);
        playContainer.setVisibility(View.VISIBLE);

        showInitialState();
    }

    /**
     * Cancels the recorder only while it is capturing; a paused recorder is simply dropped. Both
     * the cancel button and dismiss call this.
     */
    public void releaseRecorder() {
        if (recorder != null) {
            if (recorder.isRecording()) {
                recorder.cancelRecord();
            }
        }

        recorder = null;
    }


    /**
     * Hides save and cancel while capturing and rebinds the rating list so the bars are not
     * clickable.
     */
    public void showRecordingState() {
        recordStateText.setText(ResourceUtil.getString(R.string.description_zzly));

        recordImage.setBackground(recordAnimation);
        recordAnimation.start();

        saveButton.setVisibility(View.GONE);

        cancelButton.setVisibility(View.GONE);

        recording = true;

        vdoingBinder.notifyDataSetChanged();
    }

    /**
     * The create path builds the argument from the student ids, attend type and remark flag and
     * uses addFromContent. The update path uses only hasUpdTemplate and updateFromContent. The
     * callback gets true only when the response is non-null and isSuccess passes.
     */
    public void submitRemark(LectureRemarkContent remark, boolean isNew, FinishCallback callback) {


        SLectureRemarkContentArgu remarkArgu = new SLectureRemarkContentArgu();
        SLectureRemarkArgu lectureRemarkArgu;
        if (isNew) {
            lectureRemarkArgu = new SLectureRemarkArgu(remark.studentIds, remark.studentId, remark.attendType, remark.isHasAllRemark);
            remarkArgu.addFromContent(remark);
        } else {
            lectureRemarkArgu = new SLectureRemarkArgu(remark.hasUpdTemplate);
            remarkArgu.updateFromContent(remark);
        }
        lectureRemarkArgu.setRecord(remarkArgu);

        ServiceHub.courseService.submitLectureRemark(lectureRemarkArgu, isNew, new ResponseCallback<SLectureRemarkSubmitResponse>() {
            @Override
            public void onResponse(SLectureRemarkSubmitResponse response, Exception e) {
                if (response != null && ResponseChecker.isSuccess(response, e, "")) {
                    callback.onFinish(true);
                } else {
                    callback.onFinish(false);
                }
            }
        });


    }

    public void updatePlayProgress(String playTime, int progress) {
        playTimeText.setText(playTime);
        playSeekBar.setProgress(progress);
    }

    /**
     * A null player means no clip is ready yet, either because the download failed or the
     * recording is still finishing, so it shows a toast.
     */
    public void togglePlayback(BaseActivity activity) {
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
            } else {
                audioPlayer.play();
            }
        } else {
            ToastUtils.makeText(activity, ResourceUtil.getString(R.string.message_tst_download_record_fail), Toast.LENGTH_SHORT).show();
            LSLogUtils.d("mPlayHelper == null");
        }
    }

    /**
     * Handles three cases. With no recorder, it opens a session writing to a UUID-named file under
     * recordPath. While capturing, it pauses. While paused, it resumes on the same recorder and
     * file.
     */
    public void startRecording() {
        if (recorder == null) {
            showRecordingState();
            String path = AppContext.pathConfig.recordPath + "audio_" + UUID.randomUUID().toString() + PauseablePageRecorder.AUDIO_SUFFIX;
            recorder = new PauseablePageRecorder(getActivity(), path, this,false,1);
            recorder.startRecord(0, null);
        } else {
            if (recorder.isRecording()) {
                recorder.pauseRecord();
                showPausedState();
            } else {
                showRecordingState();
                recorder.startRecord(0, null);
            }
        }
    }

    /**
     * Stops playback and clears the holder's audio list and path, then shows the record controls
     * again. The player object stays, and the next initAudioPlayer sets a new source on it.
     */
    public void deleteRecording() {
        if (audioPlayer != null && audioPlayer.isPlaying())
            audioPlayer.stop();

        remarkHolder.getAudios().clear();
        audioPath = "";
        preRecordContainer.setVisibility(View.VISIBLE);

        playContainer.setVisibility(View.GONE);
    }

    /**
     * Rounds to the nearest second, so 5400 ms gives "00:05" and 59600 ms gives "01:00". Minutes
     * are not wrapped into hours: 3725 s gives "62:05". A value that rounds below zero, such as
     * -600 ms, returns an empty string.
     */
    public String formatDuration(int milliseconds) {
        int seconds = Math.round(milliseconds / 1000f);
        if (seconds < 0){
            return "";
        }
        if (seconds < 60) {
            return String.format("00:%s", twoDigits(seconds));
        }
        int min = seconds / 60;
        int sec = seconds % 60;
        return String.format("%s:%s", twoDigits(min), twoDigits(sec));
    }

    /**
     * Pads only values below 10, so 7 becomes "07" and 123 stays "123".
     */
    public String twoDigits(int number) {
        String text = String.valueOf(number);
        if (number < 10) {
            text = "0" + text;
        }
        return text;
    }

    /**
     * Runs after content is set from either source. It stamps the student and lecture ids, redraws
     * the ratings and fills the text. It fetches only the first audio entry, if there is one. It
     * then rebuilds the media lists from the student's mediaList.
     */
    public void bindRemarkData() {

        LectureRemarkContent remarkContent = remarkHolder.getContent();
        remarkContent.studentId = student.studentId;
        remarkContent.studentName=student.studentName;
        remarkContent.lectureId = lectureId;

        vdoingBinder.refresh();

        String content = remarkHolder.getContent().content;
        remarkEdit.setText(content);

        List<MediaItem> audios = remarkHolder.getAudios();
        if (audios.size() > 0) {
            downloadAudio(audios.get(0).mediaUrl, new ValueCallback<Boolean, String>() {
                @Override
                public void onValue(Boolean success, String path) {
                    // Drops the result if the dialog was dismissed while the download was running.
                    if (success && remarkHolder != null) {
                        audioPath = path;
                        initAudioPlayer();
                        preRecordContainer.setVisibility(View.GONE);
                        playContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        List<MediaItem> videos = remarkHolder.getVideos();
        List<MediaItem> images = remarkHolder.getImages();
        // Empties the holder's lists first, so the grid shows only entries built from the
        // student's mediaList.
        videos.clear();
        images.clear();
        List<MediaEntry> list=student.mediaList;//显示系统视频或者图片
        if (list != null && list.size() > 0) {
            for (MediaEntry media : student.mediaList) {
                if (media.fileType.equals("video"))
                {
                    videos.add(new MediaItem("", media.videoUrl, media.thumbnailUrl, "video"));
                } else {
                    images.add(new MediaItem("", media.getImageUrl(), "image"));
                }
            }
        }
        imageBinder.reload();

    }

    private void downloadAudio(String audioUri, ValueCallback<Boolean, String> downloadCallback) {
        // Queues the download at priority and passes the success flag and local path straight to
        // the caller.
        AppContext.downloader.download(audioUri, eDownloadQuene.priority, null, null, new DownloadCallback<DownloadResult>() {
            @Override
            public void onResult(boolean result, DownloadResult downloadResult) {
                downloadCallback.onValue(result, downloadResult.localPath);
            }
        });
    }

    /**
     * 更新播放时间
     *
     * @param totalTime 总时间
     * @param playTime  播放时间
     * @param progress  进度
     */
    public void updateTimeDisplay(String totalTime, String playTime, int progress) {
        totalTimeText.setText(totalTime);
        playTimeText.setText(playTime);
        playSeekBar.setProgress(progress);
    }

    //释放资源
    @Override
    public void dismiss() {
        // Stops playback and the recorder before setting the references to null. The null holder
        // then makes any callback still pending return early.
        super.dismiss();

        //stop audio
        stopAudioPlayback();
        //stop record
        releaseRecorder();

        //help gc
        remarkHolder = null;
        student = null;
        recordAnimation.stop();
        recordAnimation = null;
        popupWindow = null;

    }

    /**
     * Read by each rating bar as it binds; it is the inverse of the recording flag.
     */
    public boolean isRatingEnabled() {
        return !recording;
    }

    /**
     * Recorder time and end events are ignored; the UI changes only in response to clicks.
     */
    @Override
    public void onRecordTimeChanged(int longTime) {

    }

    @Override
    public void onRecordDurationChanged(int longTime) {

    }

    @Override
    public void onPlayTimeChanged(int playTime) {

    }

    @Override
    public void onRecordEnded(boolean end) {

    }

    @Override
    public void onPlayEnded(boolean end) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findView call looks in it.
        setContentView(R.layout.dialog_smart_course_remark_layout);

        initViews();

    }

    public void onSeekTo(SeekBar seekBar, int progress) {
        // Multiplies before dividing so integer division keeps precision. For example, an 80000 ms
        // clip at progress 25 seeks to 20000 ms.
        int playTime = audioPlayer.getDuration() * progress / 100;
        audioPlayer.seekTo(playTime, audioPlayer.getDuration(),false);
        // Chooses the icon from the player's real state after the seek rather than from the
        // previous icon.
        playButton.setBackground(ResourceUtil.getDrawable(audioPlayer.isPlaying() ? R.drawable.ls_comment_audio_pause : R.drawable.ls_comment_audio_play));
    }

    //暂停状态
    public void showPausedState() {
        // Shows save and cancel while paused and clears the recording flag so the rating bars are
        // clickable again.
        recordStateText.setText(ResourceUtil.getString(R.string.button_jxly));
        recordImage.setBackground(ResourceUtil.getDrawable(R.drawable.alivc_playstate_play));

        recordAnimation.stop();
        saveButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        recording = false;
        vdoingBinder.notifyDataSetChanged();
    }

    public void stopAudioPlayback() {
        // Stops only a clip that is playing; an idle or missing player is left alone.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
    }

    //不播放关闭状态
    public void showInitialState() {
        // Resets only the label, the icon and the save and cancel buttons. Callers choose whether
        // the record or the play container is visible.
        recordStateText.setText(ResourceUtil.getString(R.string.button_l_yin));
        recordImage.setBackground(ResourceUtil.getDrawable(R.drawable.work_icon_record));
        saveButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

}
