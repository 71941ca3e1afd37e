/*
 * Loads one score file into a music engine controller and binds the screen's buttons and switches
 * to controller calls. State changes come back through the UICallbackListener methods, which
 * update labels, enable or disable the bpm buttons, and reset the A/B switches. Closing is
 * two-step: back or destroy calls release once, and the screen only finishes when the engine calls
 * quitUICallback.
 */
package com.quanevan.tyty.inst.ui.score;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.music.api.MusicScoreAPI;
import com.quanevan.music.controller.MusicController;
import com.quanevan.music.controller.MusicManager;
import com.quanevan.music.controller.MusicResource;
import com.quanevan.music.listener.UICallbackListener;
import com.quanevan.music.view.MusicView;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import java.io.File;

import app.common.ToastUtils;

/**
 * A lesson's music score: the score view and its controls (play, restart, loop, metronome, A-B
 * repeat, speed, step mode, numbered or staff view, mute, tapping along to be judged). The engine's
 * results come back through UICallbackListener on the UI thread. Leaving releases the score; the
 * screen closes when the engine has let it go (quitUICallback).
 */
public class MusicScoreActivity extends BaseActivity implements UICallbackListener {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SCORE = "scoreFile";
    /**
     * Pixel height given to both addScore and addView, together with the display width. The score
     * and its view therefore share one size.
     */
    private static final int SCORE_HEIGHT = 400;

    private MusicController controller;
    private MusicView scoreView;
    private TextView statusText;
    private TextView bpmText;
    private Button playButton;
    private Button bpmAdd;
    private Button bpmSub;
    private CheckBox loopBox;
    private CheckBox aBox;
    private CheckBox bBox;
    private boolean released;

    public static void start(Context context, String title, String scoreFile) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, MusicScoreActivity.class,
                EXTRA_TITLE, title, EXTRA_SCORE, scoreFile));
    }

    /**
     * The engine's resource package (fonts, texts, images): "musiclibres" under the app's files,
     * copied there from the app's assets of that name.
     */
    public static File resourceRoot(Context context) {
        // The directory is named by the engine's resource module name. It lives under the
        // app-specific external files directory.
        return new File(context.getExternalFilesDir(null), MusicResource.getResourcePackageModuleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_score);
        ((TextView) findViewById(R.id.score_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        statusText = findViewById(R.id.score_status);
        bpmText = findViewById(R.id.score_bpm);
        playButton = findViewById(R.id.score_play);
        bpmAdd = findViewById(R.id.score_bpm_add);
        bpmSub = findViewById(R.id.score_bpm_sub);
        loopBox = findViewById(R.id.score_loop);
        aBox = findViewById(R.id.score_a);
        bBox = findViewById(R.id.score_b);

        // The assets are copied and the asset directory is set before the controller is created or
        // loaded. The engine then finds its fonts, texts and images at that path.
        MusicResource.copyAssets(this, MusicResource.getResourcePackageModuleName(), resourceRoot(this).getPath(), false);
        MusicResource.setAssetDir(resourceRoot(this).getPath());
        scoreView = findViewById(R.id.score_view);
        scoreView.initView((ScrollView) findViewById(R.id.score_scroll));

        int width = getResources().getDisplayMetrics().widthPixels;
        controller = MusicManager.getInstance().addController(this, true);
        // The listener is registered before addScore and load, so that callbacks sent while the
        // score loads reach this screen.
        controller.setUICallbackListener(this);
        controller.addScore(getIntent().getStringExtra(EXTRA_SCORE), width, SCORE_HEIGHT);
        controller.addView(scoreView, MusicScoreAPI.ViewUsageType.PLAY, width, SCORE_HEIGHT);
        controller.setMainView(scoreView);
        // The status text shows the loaded message only after the load callback runs.
        controller.load(() -> statusText.setText(R.string.score_loaded));

        playButton.setOnClickListener(v -> controller.play(false));
        findViewById(R.id.score_restart).setOnClickListener(v -> controller.restart());
        bpmAdd.setOnClickListener(v -> controller.addBpm());
        bpmSub.setOnClickListener(v -> controller.subBpm());
        loopBox.setOnClickListener(v -> controller.loop(loopBox.isChecked()));
        CheckBox metroBox = findViewById(R.id.score_metro);
        metroBox.setOnClickListener(v -> controller.metro(metroBox.isChecked()));
        aBox.setOnClickListener(v -> {
            if (aBox.isChecked()) controller.setAMeasure(); else controller.resetAMeasure();
        });
        bBox.setOnClickListener(v -> {
            if (bBox.isChecked()) controller.setBMeasure(); else controller.resetBMeasure();
        });
        CheckBox stepBox = findViewById(R.id.score_step);
        stepBox.setOnClickListener(v -> controller.switchMode(stepBox.isChecked()));
        CheckBox numberedBox = findViewById(R.id.score_numbered);
        numberedBox.setOnClickListener(v -> {
            if (numberedBox.isChecked()) controller.switchToNumbered(scoreView); else controller.switchToStaff(scoreView);
        });
        CheckBox muteBox = findViewById(R.id.score_mute);
        muteBox.setOnClickListener(v -> controller.mute(muteBox.isChecked()));
        // A hit is sent only on ACTION_DOWN. It carries the event time, the first pointer's id and
        // the touch point truncated to ints. Returning false lets the view handle the touch as it
        // normally would.
        findViewById(R.id.score_tap).setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                controller.CheckHit(event.getEventTime(), event.getPointerId(0), (int) event.getX(), (int) event.getY(), 0);
            }
            return false;
        });
    }

    /**
     * super is not called, so back does not close the screen. It releases the score, and finish
     * happens in quitUICallback.
     */
    @Override
    public void onBackPressed() {
        releaseScore();
    }

    @Override
    protected void onDestroy() {
        releaseScore();
        super.onDestroy();
    }

    /**
     * The released flag makes release run at most once. Back followed by destroy would otherwise
     * release the controller twice.
     */
    private void releaseScore() {
        if (!released) {
            released = true;
            controller.release();
        }
    }

    @Override
    public void clearUICallback() {
    }

    @Override
    public void clearViewCallback() {
    }

    @Override
    public void quitUICallback() {
        finish();
    }

    @Override
    public void initBpmCallback(int bpm, int minBpm, int maxBpm) {
        // The button states come from the limits. For example, with bpm 120, min 40 and max 120,
        // add is disabled (120 < 120 is false) and sub is enabled (120 > 40).
        changeBpmCallback(bpm, bpm < maxBpm, bpm > minBpm);
    }

    @Override
    public void changeBpmCallback(int bpm, boolean canAdd, boolean canSub) {
        bpmText.setText(getString(R.string.score_bpm, bpm));
        bpmAdd.setEnabled(canAdd);
        bpmSub.setEnabled(canSub);
    }

    /** A point cleared by the engine: its switch goes off. */
    @Override
    public void changeAMeasureCallback(int result) {
        // Only a RESET_OK or CLEAR_OK result unchecks the switch. Any other result leaves it as
        // the user set it.
        if (cleared(result)) aBox.setChecked(false);
    }

    @Override
    public void changeBMeasureCallback(int result) {
        if (cleared(result)) bBox.setChecked(false);
    }

    private static boolean cleared(int result) {
        return result == MusicScoreAPI.SetABResult.RESET_OK.value() || result == MusicScoreAPI.SetABResult.CLEAR_OK.value();
    }

    @Override
    public void uiSwitchAMeasureCallback(boolean status) {
        aBox.setChecked(status);
    }

    @Override
    public void uiSwitchBMeasureCallback(boolean status) {
        bBox.setChecked(status);
    }

    @Override
    public void uiSwitchLoopCallback(boolean status) {
        // The loop state is both shown on the switch and written back to the controller.
        loopBox.setChecked(status);
        controller.setIsLoop(status);
    }

    @Override
    public void playStatusChangeCallback(int playStatus) {
        // The playing status is written back to the controller. Any status other than playing or
        // pause is shown as stopped.
        boolean playing = playStatus == MusicScoreAPI.PLAY_STATUS_PLAYING;
        controller.setIsPlaying(playing);
        playButton.setText(playing ? R.string.score_pause : R.string.score_play);
        statusText.setText(playing ? R.string.score_playing
                : playStatus == MusicScoreAPI.PLAY_STATUS_PAUSE ? R.string.score_paused : R.string.score_stopped);
    }

    @Override
    public void playEndCallback(MusicScoreAPI.ScoreViewType viewType, int viewUsageType) {
        playButton.setText(R.string.score_play);
        statusText.setText(R.string.score_play_end);
    }

    @Override
    public void loopEndCallback(MusicScoreAPI.ScoreViewType viewType, int viewUsageType) {
        statusText.setText(R.string.score_loop_end);
    }

    @Override
    public void refreshPointCallback(int[] screenPoints, int pointUnit, int lostCount, MusicScoreAPI.ScoreViewType viewType, int viewUsageType) {
    }

    @Override
    public void uiShowErrorMessageCallback(String errorMessage) {
        // An engine error replaces the status line and also appears as a toast.
        statusText.setText(errorMessage);
        ToastUtils.show(this, errorMessage);
    }
}
