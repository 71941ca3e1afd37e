// Stand-in for the native music-score engine (libmusic_score's MusicScoreAPI): a plain Java stand-in that lets the app's code run; it lays out and draws no score.
package com.quanevan.music.api;

import com.quanevan.music.listener.DrawCallbackListener;
import com.quanevan.music.listener.SoundCallbackListener;

import java.util.HashSet;
import java.util.Set;

/**
 * 曲谱引擎接口。原引擎是原生库（不在本项目中）；这里是让 app 代码能运行的 Java 替身：
 * 记录已创建的曲谱、当前曲谱、速度、循环/节拍器和播放状态，并按原引擎的约定回调
 * DrawCallbackListener / SoundCallbackListener。它不排版、不绘制乐谱。
 */
public class MusicScoreAPI {

    public enum HAlignType {
        H_ALIGN_LEFT,
        H_ALIGN_CENTER,
        H_ALIGN_RIGHT
    }

    public enum VAlignType {
        V_ALIGN_TOP,
        V_ALIGN_CENTER,
        V_ALIGN_BOTTOM,
        V_ALIGN_LYRIC
    }

    public enum FontType {
        FONT_TYPE_NORMAL,
        FONT_TYPE_TITLE,
        FONT_TYPE_SYMBOL,
        FONT_TYPE_NUMBERED
    }

    public enum ScorePlayerType {
        DYNAMIC_SCORE_PLAYER,
        STEP_SCORE_PLAYER
    }

    public enum MusicScoreType {
        NORMAL,
        DRUMS
    }

    public enum DrawPlatform {
        DRAW_PLATFORM_ANDROID
    }

    public enum SoundType {
        SOUND_TYPE_STRONG_BEAT,
        SOUND_TYPE_WEAK_BEAT
    }

    public enum ErrorMassageType {
        SET_AB_RESULT_INVALID,
        SET_AB_RESULT_SEQ_ERROR
    }

    public enum DrawOption {
        DRAW_OPTION_ALL(0xFFFF);

        private final int value;

        DrawOption(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /** 视图用途，与视图类型合成 viewFlagCode = 视图类型 + 用途 * VIEW_TYPE_COUNT。 */
    public enum ViewUsageType {
        PLAY(0);

        private final int value;

        ViewUsageType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum ScoreViewType {
        STAFF_VIEW(0),
        NUMBERED_VIEW(1),
        VIEW_TYPE_COUNT(2);

        private final int value;

        ScoreViewType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static ScoreViewType valueOf(int value) {
            for (ScoreViewType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return STAFF_VIEW;
        }
    }

    /** 设置 A/B 复读点的结果。 */
    public enum SetABResult {
        OK(0),
        OK_RUN(1),
        INVALID(2),
        SEQ_ERROR(3),
        RESET_OK(4),
        RESET_FAILED(5),
        CLEAR_OK(6);

        private final int value;

        SetABResult(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /** 光标显示标志位。 */
    public enum ShowCursorFlag {
        SHOW_CURSOR_ON(1),
        SHOW_CURSOR_BALL_ON(2);

        private final int value;

        ShowCursorFlag(int value) {
            this.value = value;
        }

        public static boolean isFlagOn(int flags, ShowCursorFlag flag) {
            return (flags & flag.value) != 0;
        }
    }

    // 播放状态（onPlayStatusChange 的参数）
    private static final int PLAY_STATUS_STOP = 0;
    private static final int PLAY_STATUS_PLAYING = 1;
    private static final int PLAY_STATUS_PAUSE = 2;

    private static final int MIN_BPM = 30;
    private static final int MAX_BPM = 240;
    private static final int DEFAULT_BPM = 90;
    private static final int BEAT = 4;

    private static final Set<Integer> scores = new HashSet<Integer>();
    private static int nextScoreIndex = 1;
    private static int curScoreIndex = 0;
    private static int curViewFlag = 0;
    private static int bpm = DEFAULT_BPM;
    private static boolean loop;
    private static int playStatus = PLAY_STATUS_STOP;

    private static DrawCallbackListener viewListener;
    private static SoundCallbackListener midiListener;

    public static String getVersion() {
        return "java-stand-in";
    }

    // ------------------------------------------------------------------------------------------
    // 引擎生命周期
    // ------------------------------------------------------------------------------------------
    /** 替身只在 Android 上用，不区分平台。 */
    public static void drawSetPlatform(int platformType) {
    }

    /** 替身的回调都在调用者的线程上同步进行，没有自己的循环线程。 */
    public static void musicLoopStartThread() {
    }

    public static void musicLoopSuspendThread() {
    }

    public static void release() {
        scores.clear();
        curScoreIndex = 0;
        playStatus = PLAY_STATUS_STOP;
    }

    // ------------------------------------------------------------------------------------------
    // 曲谱与场景
    // ------------------------------------------------------------------------------------------
    /** 创建曲谱，返回引擎中的曲谱序号。 */
    public static int createMusicScore(String postPath, String scoreFolderPath, int[] size, int scale, int clientId, int drawOption) {
        int index = nextScoreIndex++;
        scores.add(index);
        return index;
    }

    public static int getType(int musicScoreIndex) {
        return MusicScoreType.NORMAL.ordinal();
    }

    public static int getInitScoreViewType(int musicScoreIndex) {
        return ScoreViewType.STAFF_VIEW.value();
    }

    /** 由曲谱序号、视图类型和序号算出视图 id。 */
    public static int calcViewId(int musicScoreIndex, int viewType, int index) {
        return (musicScoreIndex * 100 + viewType) * 10 + index;
    }

    public static void addScene(int musicScoreIndex, int viewType, int scoreViewType, int[] size) {
    }

    public static void setCurScene(int musicScoreIndex, int viewType, boolean redraw, boolean resetScroll) {
        curViewFlag = viewType;
    }

    /** 切换当前曲谱，并以 onSwitchScore 通知宿主。 */
    public static void switchMusicScore(int musicScoreIndex, int playerType) {
        if (!scores.contains(musicScoreIndex)) {
            return;
        }
        curScoreIndex = musicScoreIndex;
        playStatus = PLAY_STATUS_STOP;
        if (viewListener != null) {
            viewListener.onSwitchScore(musicScoreIndex);
            viewListener.initBpmUI(bpm, MIN_BPM, MAX_BPM);
        }
    }

    public static void setCurPlayer(int musicScoreIndex, int playerType) {
    }

    /** 释放一组曲谱，完成后以 onClearAll(0) 通知宿主。 */
    public static void clearList(int[] indexes, int size) {
        for (int i = 0; i < size && i < indexes.length; i++) {
            scores.remove(indexes[i]);
            if (indexes[i] == curScoreIndex) {
                curScoreIndex = 0;
            }
        }
        playStatus = PLAY_STATUS_STOP;
        if (viewListener != null) {
            viewListener.onClearAll(0);
        }
    }

    public static void drawView() {
    }

    public static void clickPosition(int viewId, int x, int y, float scrollY) {
    }

    public static void checkHit(long eventTime, int pointerId, int wx, int wy, int type) {
    }

    public static void setWatchClientId(int[] watchClientIds, int count) {
    }

    public static void setCheckClientId(int viewId, int[] checkClientIds, int size) {
    }

    // ------------------------------------------------------------------------------------------
    // 播放控制
    // ------------------------------------------------------------------------------------------
    public static void play(boolean restart) {
        if (curScoreIndex == 0) {
            return;
        }
        if (midiListener != null && playStatus == PLAY_STATUS_PAUSE && !restart) {
            midiListener.acmpMidiResume();
        }
        setPlayStatus(PLAY_STATUS_PLAYING);
    }

    public static void pause() {
        if (playStatus != PLAY_STATUS_PLAYING) {
            return;
        }
        if (midiListener != null) {
            midiListener.acmpMidiPause();
        }
        setPlayStatus(PLAY_STATUS_PAUSE);
    }

    public static void restart() {
        if (midiListener != null) {
            midiListener.acmpMidiStop();
        }
        setPlayStatus(PLAY_STATUS_STOP);
        play(true);
    }

    public static void home() {
        if (midiListener != null) {
            midiListener.acmpMidiStop();
        }
        setPlayStatus(PLAY_STATUS_STOP);
    }

    public static void forward() {
    }

    public static void replay() {
    }

    public static void exitReplay() {
    }

    public static void loadReplay(String replayFileName) {
    }

    public static void saveReplay() {
    }

    public static void revert() {
    }

    public static void loop(boolean isLoop) {
        loop = isLoop;
    }

    /** 替身没有节拍器声音。 */
    public static void metro(boolean isMetro) {
    }

    /** A/B 复读点需要乐谱排版信息，替身不支持，保持未设置。 */
    public static void setAMeasure(int measure) {
    }

    public static void setBMeasure(int measure) {
    }

    public static void resetAMeasure() {
    }

    public static void resetBMeasure() {
    }

    public static void addBpm() {
        setBpm(bpm + 1);
    }

    public static void subBpm() {
        setBpm(bpm - 1);
    }

    /** 设置速度（限制在 MIN_BPM..MAX_BPM），并通知界面和伴奏。 */
    public static void setBpm(int value) {
        bpm = Math.max(MIN_BPM, Math.min(MAX_BPM, value));
        if (midiListener != null) {
            midiListener.acmpMidiSetBpm(bpm, BEAT);
        }
        if (viewListener != null) {
            viewListener.updateBpmUI(bpm, bpm < MAX_BPM, bpm > MIN_BPM);
        }
    }

    private static void setPlayStatus(int status) {
        if (playStatus == status) {
            return;
        }
        playStatus = status;
        if (viewListener != null) {
            viewListener.onPlayStatusChange(status);
        }
    }

    // ------------------------------------------------------------------------------------------
    // 伴奏
    // ------------------------------------------------------------------------------------------
    public static void acmpInitFunc() {
    }

    public static void acmpReleaseFunc() {
        if (midiListener != null) {
            midiListener.acmpMidiReleaseAcmp();
        }
    }

    /** 节拍音（强拍、弱拍）的文件；替身没有节拍器，不使用。 */
    public static void acmpSetSoundById(int soundType, String path) {
    }

    public static void acmpSetVolume(float volume) {
        if (midiListener != null) {
            midiListener.acmpMidiSetVolume(volume);
        }
    }

    /** 伴奏播放结束：本次播放结束，以 onPlayEnd 通知宿主（参数为当前 viewFlagCode）。 */
    public static void acmpEnd() {
        if (playStatus == PLAY_STATUS_STOP) {
            return;
        }
        setPlayStatus(PLAY_STATUS_STOP);
        if (viewListener != null) {
            if (loop) {
                viewListener.onLoopEnd(curViewFlag);
            } else {
                viewListener.onPlayEnd(curViewFlag);
            }
        }
    }

    public static void acmpSetFuncMidiPlay(SoundCallbackListener listener) {
        midiListener = listener;
    }

    public static void acmpSetFuncMidiSetVolume(SoundCallbackListener listener) {
        midiListener = listener;
    }

    public static void acmpSetFuncMidiSetSpeed(SoundCallbackListener listener) {
        midiListener = listener;
    }

    public static void acmpSetFuncMidiPause(SoundCallbackListener listener) {
        midiListener = listener;
    }

    public static void acmpSetFuncMidiResume(SoundCallbackListener listener) {
        midiListener = listener;
    }

    public static void acmpSetFuncMidiStop(SoundCallbackListener listener) {
        midiListener = listener;
    }

    public static void acmpSetFuncMidiSetBpm(SoundCallbackListener listener) {
        midiListener = listener;
    }

    public static void acmpSetFuncMidiReleaseAcmp(SoundCallbackListener listener) {
        midiListener = listener;
    }

    // ------------------------------------------------------------------------------------------
    // 回调注册：替身不绘制，绘制回调只登记不调用；视图回调用于状态通知。
    // ------------------------------------------------------------------------------------------
    public static void drawSetFuncPrepareDraw(DrawCallbackListener listener) {
    }

    public static void drawSetFuncEndDraw(DrawCallbackListener listener) {
    }

    public static void drawSetFuncCreateLineArea(DrawCallbackListener listener) {
    }

    public static void drawSetFuncDrawMusicText(DrawCallbackListener listener) {
    }

    public static void drawSetFuncDrawTitleText(DrawCallbackListener listener) {
    }

    public static void drawSetFuncDrawText(DrawCallbackListener listener) {
    }

    public static void drawSetFuncDrawMusicTextScaled(DrawCallbackListener listener) {
    }

    public static void drawSetFuncDrawTextScaled(DrawCallbackListener listener) {
    }

    public static void drawSetFuncDrawLine(DrawCallbackListener listener) {
    }

    public static void drawSetFuncDrawDashedLine(DrawCallbackListener listener) {
    }

    public static void drawSetFuncDrawPolygon(DrawCallbackListener listener) {
    }

    public static void drawSetFuncSetCustomPolygon(DrawCallbackListener listener) {
    }

    public static void drawSetFuncDrawCustomPolygon(DrawCallbackListener listener) {
    }

    public static void drawSetFuncCreateBpmText(DrawCallbackListener listener) {
    }

    public static void drawSetFuncUpdateBpmText(DrawCallbackListener listener) {
    }

    public static void viewSetFuncInitBpmUI(DrawCallbackListener listener) {
        viewListener = listener;
    }

    public static void viewSetFuncUpdateBpmUI(DrawCallbackListener listener) {
        viewListener = listener;
    }

    public static void viewSetFuncUpdateCursor(DrawCallbackListener listener) {
    }

    public static void viewSetFuncShowASign(DrawCallbackListener listener) {
    }

    public static void viewSetFuncShowBSign(DrawCallbackListener listener) {
    }

    public static void viewSetFuncDrawCorrectSign(DrawCallbackListener listener) {
    }

    public static void viewSetFuncClearCorrectSignInRange(DrawCallbackListener listener) {
    }

    public static void viewSetFuncClearCorrectSign(DrawCallbackListener listener) {
    }

    public static void viewSetFuncOnPlayStatusChange(DrawCallbackListener listener) {
        viewListener = listener;
    }

    public static void viewSetFuncOnPlayEnd(DrawCallbackListener listener) {
        viewListener = listener;
    }

    public static void viewSetFuncOnLoopEnd(DrawCallbackListener listener) {
        viewListener = listener;
    }

    public static void viewSetFuncOnRefreshPoint(DrawCallbackListener listener) {
    }

    public static void viewSetFuncOnSwitchScore(DrawCallbackListener listener) {
        viewListener = listener;
    }

    public static void viewSetFuncOnDrawView(DrawCallbackListener listener) {
    }

    public static void viewSetFuncOnClearAll(DrawCallbackListener listener) {
        viewListener = listener;
    }
}
