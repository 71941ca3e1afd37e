package story;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quanevan.service.social.model.SShare;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.model.bookview.book.LessonDB;
import com.quanevan.tyty.common.model.bookview.book.LessonDBItem;
import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.photoshow.ePhotoShowPlayMode;
import com.quanevan.tyty.common.model.photoshow.ePhotoShowRecordMode;
import com.quanevan.tyty.common.model.photoshow.ePointReadMode;
import com.quanevan.tyty.common.tools.PhotoShowHost;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.homework.custom.AudioPlayHelper;
import com.quanevan.tyty.inst.ui.homework.custom.AudioPlayListener;
import com.quanevan.tyty.inst.ui.score.MusicScoreActivity;

import app.common.JsonUtils;
import photoconfig.PhotoShowConfig;
import photoshow.PhotoShowRecordControls;
import photoshow.WeakPhotoShowHost;

/**
 * The screen that plays or edits a story (a lesson's content) once StoryLoader has loaded it:
 * opened with the share (JSON), how it is loaded, shown and opened, and the mode (play, edit,
 * preview). A lesson with a music score offers its score screen. Over the pages sit the record and
 * play controls (PhotoShowRecordControls): shown when the story is played (answer mode), hidden in
 * preview (question mode). The lesson's pages show one under another, and its audio plays from the
 * start; the controls' 原音 pauses and goes on with it.
 */
public class StoryActivity extends BaseActivity {
    public static final String EXTRA_SHARE = "share";
    public static final String EXTRA_LOAD_TYPE = "loadType";
    public static final String EXTRA_SHOW_TYPE = "showType";
    public static final String EXTRA_OPEN_TYPE = "openType";
    public static final String EXTRA_MODE = "mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        share = JsonUtils.fromJson(getIntent().getStringExtra(EXTRA_SHARE), SShare.class);
        android.view.View group = getLayoutInflater().inflate(R.layout.photoshow_record_group, null);
        addContentView(group, new android.widget.FrameLayout.LayoutParams(-1, -2, android.view.Gravity.TOP));
        PhotoShowRecordControls controls = new PhotoShowRecordControls(group, new WeakPhotoShowHost(host));
        controls.updateLayout(host.isQuestionMode(), host.getLessonId());
        com.quanevan.tyty.common.model.bookview.book.Lesson lesson = share == null ? null
                : AppContext.lessonManager.getLessonById(share.contentId != null ? share.contentId : share.mediaId);
        LessonDB db = lesson == null ? null : lesson.getLessonDb();
        if (db != null) {
            LinearLayout pages = findViewById(R.id.story_pages);
            for (LessonDBItem picture : db.pictures) {
                ImageView page = new ImageView(this);
                page.setAdjustViewBounds(true);
                page.setImageBitmap(BitmapFactory.decodeFile(AppContext.downloader.getCachedPath(picture.fileUrl)));
                pages.addView(page, new LinearLayout.LayoutParams(-1, -2));
            }
            if (db.audio != null) {
                audio.setPlayListener(new AudioPlayListener() {
                    @Override
                    public void onComplete() {
                        controls.playOriginalCheck.setChecked(false);
                    }
                });
                audio.setSource(AppContext.downloader.getCachedPath(db.audio.fileUrl));
                controls.playOriginalCheck.setOnCheckedChangeListener((v, play) -> {
                    if (play) {
                        audio.play();
                    } else {
                        audio.pause();
                    }
                });
                controls.playOriginalCheck.setChecked(true);
            }
        }
        if (db != null && db.musicScore != null && !TextUtils.isEmpty(db.musicScore.scoreFile)) {
            Button score = new Button(this);
            score.setId(R.id.story_music_score);
            score.setText(R.string.score_open);
            score.setOnClickListener(v -> MusicScoreActivity.start(this, db.title, db.musicScore.scoreFile));
            addContentView(score, new android.widget.FrameLayout.LayoutParams(-2, -2, android.view.Gravity.BOTTOM));
        }
    }

    private SShare share;
    private final AudioPlayHelper audio = new AudioPlayHelper();

    @Override
    protected void onDestroy() {
        audio.release();
        super.onDestroy();
    }

    /** What the story's pages and controls ask of this screen. */
    private final PhotoShowHost host = new PhotoShowHost() {
        @Override public boolean isAutoPlay() { return false; }
        @Override public boolean isLoopPlay() { return false; }
        @Override public boolean isVoiceBook() { return false; }
        @Override public boolean isOxBook() { return false; }
        @Override public boolean isDubbing() { return false; }
        @Override public boolean isOxStyle() { return false; }
        @Override public String getLessonId() { return share == null ? null : share.contentId != null ? share.contentId : share.mediaId; }
        @Override public boolean isFollowRead() { return false; }
        @Override public String getTitle() { return share == null ? null : share.title; }
        @Override public String getBookId() { return null; }
        @Override public eBVShowType getShowType() { return null; }
        @Override public boolean hasRecord() { return false; }
        @Override public PhotoShowConfig getPhotoConfig() { return null; }
        @Override public boolean isWholePage() { return false; }
        @Override public boolean isVideo() { return false; }
        @Override public boolean isFullScreen() { return false; }
        @Override public boolean isHomework() { return false; }
        @Override public void setPointReadMode(ePointReadMode pointReadMode, boolean isFromShow) { }
        @Override public ePhotoShowPlayMode getPlayMode() { return null; }
        @Override public ePhotoShowRecordMode getRecordMode() { return null; }
        @Override public boolean isPreview() { return "preview".equals(getIntent().getStringExtra(EXTRA_MODE)); }
        @Override public boolean isOnlineMode() { return false; }
        @Override public boolean isEditMode() { return false; }
        @Override public boolean isHideText() { return false; }
        @Override public boolean isLandscape() { return false; }
        @Override public boolean isCheckMode() { return false; }
        @Override public boolean isWaitingRecord() { return false; }
        // Played, the story is answered (recorded); edited or previewed, it is only the question.
        @Override public boolean isAnswerMode() { return "play".equals(getIntent().getStringExtra(EXTRA_MODE)); }
        @Override public boolean isQuestionMode() { return !isAnswerMode(); }
    };
}
