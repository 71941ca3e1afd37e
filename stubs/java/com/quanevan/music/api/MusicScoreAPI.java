// Stand-in for the native music-score engine (libmusic_score's MusicScoreAPI): a plain Java stand-in that lets the app's code run; it lays a score out as one line of equal measures and draws it through the host's callbacks.
package com.quanevan.music.api;

import com.quanevan.music.listener.DrawCallbackListener;
import com.quanevan.music.listener.SoundCallbackListener;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 曲谱引擎接口。原引擎是原生库（不在本项目中）；这里是让 app 代码能运行的 Java 替身：
 * 记录已创建的曲谱、当前曲谱、速度、循环/节拍器、A/B 点和播放状态，并按原引擎的约定回调
 * DrawCallbackListener / SoundCallbackListener（参数的位置按 MusicView 的各个方法）。
 * 曲谱文件是文本：第一行标题，下一行是用 "|" 分开的小节，每个数字一个音（简谱）；
 * 给的是目录时读其中的 score.txt，伴奏为其中的 accompaniment.mid。
 * 排版只是一行等宽的小节，播放按速度计时（主线程 Handler），每小节 4 拍；单步播放时每次敲击走一拍。
 * 节拍器的节拍音（原引擎经 OpenAL 播放）只记下放过的文件。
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

    /** 字体序号：资源目录 Font/FontList.json 的 file_list 按这个顺序；标题字体没有自己的文件。 */
    public enum FontType {
        FONT_TYPE_SYMBOL,
        FONT_TYPE_NORMAL,
        FONT_TYPE_NUMBERED,
        FONT_TYPE_TITLE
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
    public static final int PLAY_STATUS_STOP = 0;
    public static final int PLAY_STATUS_PLAYING = 1;
    public static final int PLAY_STATUS_PAUSE = 2;

    private static final int MIN_BPM = 30;
    private static final int MAX_BPM = 240;
    private static final int DEFAULT_BPM = 90;
    private static final int BEAT = 4;

    // 排版（乐谱坐标）：标题在上，一行小节在下
    private static final int MARGIN = 20;
    private static final int TITLE_Y = 30;
    private static final int LINE_TOP = 80;
    private static final int LINE_HEIGHT = 40;
    private static final int BAR_WIDTH = 60;
    private static final int FONT_SIZE = 24;
    private static final int AREA_ID = 1;
    private static final int NOTE_GLYPH = 1;
    private static final int COLOR_BLACK = 0xFF000000;
    /** 与标准拍点相差不超过这些毫秒算 perfect / good，其余 miss（评测图标 0 / 1 / 2）。 */
    private static final int PERFECT_MS = 50;
    private static final int GOOD_MS = 120;

    /** 一个曲谱：标题、小节（每小节的音）、伴奏文件和已加的场景（视图类型 -> 尺寸）。 */
    private static class Score {
        String title = "";
        List<String> measures = new ArrayList<String>();
        String midiPath;
        Map<Integer, int[]> scenes = new HashMap<Integer, int[]>();
    }

    private static final Map<Integer, Score> scores = new HashMap<Integer, Score>();
    private static int nextScoreIndex = 1;
    private static int curScoreIndex = 0;
    private static int curViewType = 0;
    private static int curViewFlag = 0;
    private static int bpm = DEFAULT_BPM;
    private static boolean loop;
    private static boolean metro;
    private static int playStatus = PLAY_STATUS_STOP;
    private static int playerType = ScorePlayerType.DYNAMIC_SCORE_PLAYER.ordinal();
    private static float acmpVolume = 1.0F;
    private static int cursorMeasure = -1;
    private static int aMeasure = -1;
    private static int bMeasure = -1;
    private static long playStartTime;
    private static long playedMs;
    private static int stepBeat;

    private static DrawCallbackListener drawListener;
    private static DrawCallbackListener viewListener;
    private static SoundCallbackListener midiListener;

    private static Handler handler;
    /** 节拍音（OpenAL 的替身）：强拍、弱拍的文件，和按拍放过的文件（测试由此听到节拍器）。 */
    private static final String[] beatSounds = new String[2];
    private static final List<String> soundsPlayed = new ArrayList<String>();
    private static long beatBase;
    private static int beatIndex;
    private static final Runnable ON_BEAT = new Runnable() {
        @Override
        public void run() {
            String sound = beatSounds[beatIndex % BEAT == 0 ? 0 : 1];
            if (metro && sound != null) {
                soundsPlayed.add(sound);
            }
            beatIndex++;
            handler.postAtTime(this, beatBase + beatIndex * 60000L / bpm);
        }
    };
    private static final Runnable END_OF_PLAY = new Runnable() {
        @Override
        public void run() {
            acmpEnd();
        }
    };

    public static String getVersion() {
        return "java-stand-in";
    }

    // ------------------------------------------------------------------------------------------
    // 引擎生命周期
    // ------------------------------------------------------------------------------------------
    /** 替身只在 Android 上用，不区分平台。 */
    public static void drawSetPlatform(int platformType) {
    }

    /** 替身的回调都在主线程上进行：播放计时用主线程的 Handler。 */
    public static void musicLoopStartThread() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static void musicLoopSuspendThread() {
        if (handler != null) {
            handler.removeCallbacks(END_OF_PLAY);
        }
    }

    public static void release() {
        scores.clear();
        curScoreIndex = 0;
        playStatus = PLAY_STATUS_STOP;
        cursorMeasure = aMeasure = bMeasure = -1;
        loop = false;
        bpm = DEFAULT_BPM;
        beatSounds[0] = beatSounds[1] = null;
        soundsPlayed.clear();
    }

    // ------------------------------------------------------------------------------------------
    // 曲谱与场景
    // ------------------------------------------------------------------------------------------
    /** 创建曲谱，返回引擎中的曲谱序号；文件读不到时是一个空曲谱。 */
    public static int createMusicScore(String postPath, String scoreFolderPath, int[] size, int scale, int clientId, int drawOption) {
        Score score = new Score();
        File file = new File(scoreFolderPath == null ? "" : scoreFolderPath);
        if (file.isDirectory()) {
            File midi = new File(file, "accompaniment.mid");
            score.midiPath = midi.exists() ? midi.getPath() : null;
            file = new File(file, "score.txt");
        }
        try {
            String[] lines = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n");
            score.title = lines[0].trim();
            for (int i = 1; i < lines.length; i++) {
                for (String measure : lines[i].split("\\|")) {
                    if (!measure.trim().isEmpty()) {
                        score.measures.add(measure.trim());
                    }
                }
            }
        } catch (Exception e) {
            score.title = file.getName();
        }
        int index = nextScoreIndex++;
        scores.put(index, score);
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
        Score score = scores.get(musicScoreIndex);
        if (score != null && size != null) {
            score.scenes.put(viewType, size);
        }
    }

    /** 设当前场景；draw 为 true 时重画它。 */
    public static void setCurScene(int musicScoreIndex, int viewType, boolean draw, boolean resetScroll) {
        curViewFlag = viewType;
        curViewType = viewType % ScoreViewType.VIEW_TYPE_COUNT.value();
        if (draw) {
            drawScene(musicScoreIndex, viewType);
        }
    }

    /** 切换当前曲谱，并以 onSwitchScore 通知宿主。 */
    public static void switchMusicScore(int musicScoreIndex, int type) {
        if (!scores.containsKey(musicScoreIndex)) {
            return;
        }
        stopTimer();
        curScoreIndex = musicScoreIndex;
        playerType = type;
        playStatus = PLAY_STATUS_STOP;
        cursorMeasure = aMeasure = bMeasure = -1;
        if (viewListener != null) {
            viewListener.onSwitchScore(musicScoreIndex);
            viewListener.initBpmUI(bpm, MIN_BPM, MAX_BPM);
        }
    }

    /** 动态（按时钟走）或单步（每敲一下走一拍）播放。 */
    public static void setCurPlayer(int musicScoreIndex, int type) {
        if (scores.containsKey(musicScoreIndex)) {
            playerType = type;
        }
    }

    /** 释放一组曲谱，完成后以 onClearAll(0) 通知宿主。 */
    public static void clearList(int[] indexes, int size) {
        stopTimer();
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
        drawScene(curScoreIndex, curViewFlag);
    }

    /** 点在一个小节上：光标移到这个小节（乐谱坐标）。 */
    public static void clickPosition(int viewId, int x, int y, float scrollY) {
        Score score = scores.get(curScoreIndex);
        if (score == null || score.measures.isEmpty() || y < LINE_TOP || y > LINE_TOP + LINE_HEIGHT) {
            return;
        }
        int measure = (int) ((x - MARGIN) / measureWidth(score));
        if (measure < 0 || measure >= score.measures.size()) {
            return;
        }
        cursorMeasure = measure;
        if (drawListener != null) {
            drawListener.updateCursor(ShowCursorFlag.SHOW_CURSOR_ON.value, measureX(score, measure), LINE_TOP + LINE_HEIGHT / 2f, LINE_TOP, scrollY, viewId);
        }
    }

    /** 评测一次敲击：按离最近拍点的毫秒数给 perfect / good / miss，画在那一拍的小节上。 */
    public static void checkHit(long eventTime, int pointerId, int wx, int wy, int type) {
        Score score = scores.get(curScoreIndex);
        if (score == null || playStatus != PLAY_STATUS_PLAYING || drawListener == null) {
            return;
        }
        if (playerType == ScorePlayerType.STEP_SCORE_PLAYER.ordinal()) {
            // 单步：光标走到下一拍；敲完最后一拍播放结束。
            if (++stepBeat >= score.measures.size() * BEAT) {
                stepBeat = 0;
                acmpEnd();
                return;
            }
            float x = measureX(score, stepBeat / BEAT) + measureWidth(score) * (stepBeat % BEAT) / BEAT;
            drawListener.updateCursor(ShowCursorFlag.SHOW_CURSOR_ON.value, x, LINE_TOP + LINE_HEIGHT / 2f, LINE_TOP, 0, viewIdOf(curScoreIndex));
            return;
        }
        long beatMs = 60000L / bpm;
        long elapsed = eventTime - playStartTime + playedMs;
        long beat = Math.round((double) elapsed / beatMs);
        long off = Math.abs(elapsed - beat * beatMs);
        int sign = off <= PERFECT_MS ? 0 : (off <= GOOD_MS ? 1 : 2);
        int measure = (int) Math.min(score.measures.size() - 1, Math.max(0, beat / BEAT));
        float x = measureX(score, measure) + measureWidth(score) * (beat % BEAT + 0.5f) / BEAT;
        drawListener.drawCorrectSign((int) beat, (int) beat, sign, x, -10, 16, viewIdOf(curScoreIndex), AREA_ID);
    }

    public static void setWatchClientId(int[] watchClientIds, int count) {
    }

    public static void setCheckClientId(int viewId, int[] checkClientIds, int size) {
    }

    // ------------------------------------------------------------------------------------------
    // 播放控制
    // ------------------------------------------------------------------------------------------
    public static void play(boolean restart) {
        Score score = scores.get(curScoreIndex);
        if (score == null) {
            return;
        }
        boolean resume = playStatus == PLAY_STATUS_PAUSE && !restart;
        if (!resume) {
            playedMs = 0;
            stepBeat = 0;
            if (midiListener != null && score.midiPath != null) {
                midiListener.acmpMidiPlay(score.midiPath, acmpVolume, bpm / (float) DEFAULT_BPM, 0);
            }
        } else if (midiListener != null) {
            midiListener.acmpMidiResume();
        }
        startTimer(score);
        setPlayStatus(PLAY_STATUS_PLAYING);
    }

    public static void pause() {
        if (playStatus != PLAY_STATUS_PLAYING) {
            return;
        }
        stopTimer();
        playedMs += SystemClock.uptimeMillis() - playStartTime;
        if (midiListener != null) {
            midiListener.acmpMidiPause();
        }
        setPlayStatus(PLAY_STATUS_PAUSE);
    }

    public static void restart() {
        home();
        play(true);
    }

    public static void home() {
        stopTimer();
        playedMs = 0;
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

    /** 节拍器开着时，播放中每拍放一次节拍音（每小节第一拍为强拍）。 */
    public static void metro(boolean isMetro) {
        metro = isMetro;
    }

    /** A 点设在光标所在的小节（measure 为 -1 时）；没有光标时无效。 */
    public static void setAMeasure(int measure) {
        int m = measure >= 0 ? measure : cursorMeasure;
        int result;
        if (m < 0) {
            result = SetABResult.INVALID.value();
        } else if (bMeasure >= 0 && m > bMeasure) {
            result = SetABResult.SEQ_ERROR.value();
        } else {
            aMeasure = m;
            result = bMeasure >= 0 ? SetABResult.OK_RUN.value() : SetABResult.OK.value();
            loop = loop || bMeasure >= 0;
        }
        showSign(true, result, aMeasure);
    }

    /** B 点设在光标所在的小节；要先有 A 点，且不在 A 点之前。 */
    public static void setBMeasure(int measure) {
        int m = measure >= 0 ? measure : cursorMeasure;
        int result;
        if (m < 0 || aMeasure < 0) {
            result = SetABResult.INVALID.value();
        } else if (m < aMeasure) {
            result = SetABResult.SEQ_ERROR.value();
        } else {
            bMeasure = m;
            result = SetABResult.OK_RUN.value();
            loop = true;
        }
        showSign(false, result, bMeasure);
    }

    /** 去掉 A 点（B 点随之去掉），A-B 循环停止。 */
    public static void resetAMeasure() {
        loop = false;
        aMeasure = -1;
        bMeasure = -1;
        showSign(false, SetABResult.CLEAR_OK.value(), -1);
        showSign(true, SetABResult.RESET_OK.value(), -1);
    }

    public static void resetBMeasure() {
        loop = false;
        bMeasure = -1;
        showSign(false, SetABResult.RESET_OK.value(), -1);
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
        if (drawListener != null) {
            drawListener.updateBpmText("♩=" + bpm, viewIdOf(curScoreIndex));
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

    /** 从头（或 A 点）到尾（或 B 点）的时长，减去已播的部分后计时。 */
    private static void startTimer(Score score) {
        if (handler == null || playerType == ScorePlayerType.STEP_SCORE_PLAYER.ordinal()) {
            return;
        }
        int first = aMeasure >= 0 && bMeasure >= 0 ? aMeasure : 0;
        int last = aMeasure >= 0 && bMeasure >= 0 ? bMeasure : score.measures.size() - 1;
        long total = (last - first + 1) * BEAT * 60000L / bpm;
        playStartTime = SystemClock.uptimeMillis();
        handler.removeCallbacks(END_OF_PLAY);
        handler.postDelayed(END_OF_PLAY, Math.max(0, total - playedMs));
        beatBase = playStartTime - playedMs;
        beatIndex = (int) ((playedMs * bpm + 59999) / 60000);
        handler.removeCallbacks(ON_BEAT);
        handler.postAtTime(ON_BEAT, beatBase + beatIndex * 60000L / bpm);
    }

    private static void stopTimer() {
        if (handler != null) {
            handler.removeCallbacks(END_OF_PLAY);
            handler.removeCallbacks(ON_BEAT);
        }
    }

    // ------------------------------------------------------------------------------------------
    // 排版与绘制（按 MusicView 的参数位置）
    // ------------------------------------------------------------------------------------------
    private static int viewIdOf(int musicScoreIndex) {
        return calcViewId(musicScoreIndex, curViewFlag, 0);
    }

    private static float measureWidth(Score score) {
        int[] size = score.scenes.get(curViewFlag);
        float width = (size != null ? size[0] : 600) - 2 * MARGIN;
        return width / Math.max(1, score.measures.size());
    }

    private static float measureX(Score score, int measure) {
        return MARGIN + measure * measureWidth(score);
    }

    private static void showSign(boolean isA, int result, int measure) {
        Score score = scores.get(curScoreIndex);
        if (drawListener == null || score == null) {
            return;
        }
        float x = measure >= 0 ? measureX(score, measure) - MARGIN : 0;
        if (isA) {
            drawListener.showASign(result, x, -10, viewIdOf(curScoreIndex), AREA_ID);
        } else {
            drawListener.showBSign(result, x + measureWidth(score), -10, viewIdOf(curScoreIndex), AREA_ID);
        }
    }

    /** 一遍绘制：标题居中，一行小节；五线谱画五条线和音符，简谱画数字。 */
    private static void drawScene(int musicScoreIndex, int viewType) {
        Score score = scores.get(musicScoreIndex);
        if (drawListener == null || score == null) {
            return;
        }
        int[] size = score.scenes.get(viewType);
        int width = size != null ? size[0] : 600;
        int viewId = calcViewId(musicScoreIndex, viewType, 0);
        int center = (HAlignType.H_ALIGN_CENTER.ordinal()) | (VAlignType.V_ALIGN_CENTER.ordinal() << 16);
        boolean numbered = viewType % ScoreViewType.VIEW_TYPE_COUNT.value() == ScoreViewType.NUMBERED_VIEW.value();
        float left = MARGIN;
        float lineWidth = width - 2 * MARGIN;

        drawListener.onPrepareDraw(viewId, width, LINE_TOP + LINE_HEIGHT + MARGIN, BAR_WIDTH, 0.5f, 0, 20, 2);
        drawListener.createLineArea(0, 0, 0, 0, width, LINE_TOP);
        drawListener.createLineArea(0, AREA_ID, left, LINE_TOP, lineWidth, LINE_HEIGHT);
        drawListener.drawTitleText(score.title, FONT_SIZE, COLOR_BLACK, width / 2f, TITLE_Y, center, 0, 0);
        if (!numbered) {
            for (int i = 0; i < 5; i++) {
                drawListener.drawLine(0, i * 10, lineWidth, i * 10, 1, 1, AREA_ID, 0);
            }
        }
        int count = score.measures.size();
        for (int m = 0; m <= count; m++) {
            float x = count == 0 ? 0 : m * lineWidth / count;
            drawListener.drawLine(x, 0, x, LINE_HEIGHT, 1, 1, AREA_ID, 0);
        }
        for (int m = 0; m < count; m++) {
            String notes = score.measures.get(m);
            float mw = lineWidth / count;
            for (int n = 0; n < notes.length(); n++) {
                float x = m * mw + mw * (n + 0.5f) / notes.length();
                if (numbered) {
                    drawListener.drawText(String.valueOf(notes.charAt(n)), FontType.FONT_TYPE_NUMBERED.ordinal(), FONT_SIZE, COLOR_BLACK, x, LINE_HEIGHT / 2f, center, AREA_ID, 0);
                } else {
                    float y = LINE_HEIGHT - (Character.digit(notes.charAt(n), 10)) * 5;
                    drawListener.drawMusicText(NOTE_GLYPH, FONT_SIZE, COLOR_BLACK, x, y, center, AREA_ID, 0);
                }
            }
        }
        drawListener.createBpmText(0, -25, FontType.FONT_TYPE_NORMAL.ordinal(), FONT_SIZE, 0, AREA_ID);
        drawListener.onEndDraw(viewId);
        drawListener.updateBpmText("♩=" + bpm, viewId);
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

    /** 节拍音（强拍、弱拍）的文件。 */
    public static void acmpSetSoundById(int soundType, String path) {
        beatSounds[soundType] = path;
    }

    /** 节拍器放过的节拍音文件（依次）。 */
    public static List<String> acmpSoundsPlayed() {
        return soundsPlayed;
    }

    public static void acmpSetVolume(float volume) {
        acmpVolume = volume;
        if (midiListener != null) {
            midiListener.acmpMidiSetVolume(volume);
        }
    }

    /** 伴奏播放结束：循环时以 onLoopEnd 通知并重播，否则停下并以 onPlayEnd 通知（参数为当前 viewFlagCode）。 */
    public static void acmpEnd() {
        if (playStatus != PLAY_STATUS_PLAYING) {
            return;
        }
        if (loop && viewListener != null) {
            viewListener.onLoopEnd(curViewFlag);
            playedMs = 0;
            startTimer(scores.get(curScoreIndex));
            return;
        }
        stopTimer();
        setPlayStatus(PLAY_STATUS_STOP);
        if (viewListener != null) {
            viewListener.onPlayEnd(curViewFlag);
        }
    }

    /** 伴奏音量（静音为 0）。 */
    public static float acmpGetVolume() {
        return acmpVolume;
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
    // 回调注册：宿主把同一个对象登记为所有绘制和视图回调。
    // ------------------------------------------------------------------------------------------
    public static void drawSetFuncPrepareDraw(DrawCallbackListener listener) {
        drawListener = listener;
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
