package story;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import com.quanevan.service.social.model.SShare;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.model.bookview.book.LessonDB;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.score.MusicScoreActivity;

import app.common.JsonUtils;

/**
 * The screen that plays or edits a story (a lesson's content) once StoryLoader has loaded it:
 * opened with the share (JSON), how it is loaded, shown and opened, and the mode (play, edit,
 * preview). A lesson with a music score offers its score screen.
 */
public class StoryActivity extends ExtrasActivity {
    public static final String EXTRA_SHARE = "share";
    public static final String EXTRA_LOAD_TYPE = "loadType";
    public static final String EXTRA_SHOW_TYPE = "showType";
    public static final String EXTRA_OPEN_TYPE = "openType";
    public static final String EXTRA_MODE = "mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SShare share = JsonUtils.fromJson(getIntent().getStringExtra(EXTRA_SHARE), SShare.class);
        com.quanevan.tyty.common.model.bookview.book.Lesson lesson = share == null ? null
                : AppContext.lessonManager.getLessonById(share.contentId != null ? share.contentId : share.mediaId);
        LessonDB db = lesson == null ? null : lesson.getLessonDb();
        if (db != null && db.musicScore != null && !TextUtils.isEmpty(db.musicScore.scoreFile)) {
            Button score = new Button(this);
            score.setId(R.id.story_music_score);
            score.setText(R.string.score_open);
            score.setOnClickListener(v -> MusicScoreActivity.start(this, db.title, db.musicScore.scoreFile));
            addContentView(score, new android.widget.FrameLayout.LayoutParams(-2, -2, android.view.Gravity.BOTTOM));
        }
    }
}
