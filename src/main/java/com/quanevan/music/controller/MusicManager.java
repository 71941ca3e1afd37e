/*
 * Reference-counted singleton that connects the native score engine in MusicScoreAPI to Android
 * views, score controllers and the MIDI accompaniment player. The first init registers this object
 * as the engine's drawing, view and accompaniment callback handler and starts the engine loop
 * thread; the matching last release unregisters the callbacks and tears everything down. Drawing
 * callbacks that arrive between onPrepareDraw and onEndDraw go to the view chosen in onPrepareDraw
 * from m_mapView. Other view callbacks look up m_mapView by viewId, and score-level events go to
 * m_curController. Accompaniment MIDI requests are passed to MidiPlayer, and the end of playback
 * is reported back to the engine through acmpEnd.
 */
package com.quanevan.music.controller;

import android.content.Context;

import com.quanevan.music.MidiPlayer;
import com.quanevan.music.api.MusicScoreAPI;
import com.quanevan.music.listener.DrawCallbackListener;
import com.quanevan.music.listener.SoundCallbackListener;
import com.quanevan.music.view.MusicView;
import com.un4seen.bass.BASS;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One object implements both listener interfaces, so the same instance is handed to every
 * drawSetFunc, viewSetFunc and acmpSetFunc registration below.
 */
public class MusicManager implements DrawCallbackListener, SoundCallbackListener{
    static {
        // Java runs static initializers in source order, so both native libraries are loaded
        // before m_instance is constructed, and in any case before getInstance can return it.
        System.loadLibrary("music_score");
        System.loadLibrary("openal");
    }
    public void loadLibrary() {}
    // 初始化MidiPlayer库
    private void initMidiPlayer() {
        // init calls this only after MusicResource.init(context), because the sound font path is
        // built from MusicResource.getResourceDir().
        MidiPlayer.init();
        MidiPlayer.loadSoundFont(MusicResource.getResourceDir() + "Midi/TimGM6mb.sf2");
    }

    /**
     * Created eagerly during class initialization; getInstance returns this shared instance.
     */
    private static MusicManager m_instance = new MusicManager();
    /**
     * Number of init calls not yet matched by release. Native setup runs only on the 0 to 1 step
     * and teardown only on the 1 to 0 step.
     */
    private int m_controllerCount;
    /**
     * Maps a viewId to its view. It is kept up to date by setViewId and removeViewId, and
     * callbacks use it to find their target view.
     */
    private Map<Integer, MusicView> m_mapView;
    /**
     * Set in onPrepareDraw and cleared in onEndDraw. The drawing callbacks dereference it without
     * a check, so they depend on arriving between those two calls.
     */
    private MusicView m_curDrawView;
    private ArrayList<MusicController> m_listController;
    /**
     * Receives the controller-level callbacks, such as BPM UI, A/B measures, play status and
     * refresh points. It is set only through setCurController.
     */
    private MusicController m_curController;
    private boolean m_isInQuit;
    /**
     * Holds only the most recent controller whose load was deferred while m_isInQuit was true. A
     * newer tryLoad replaces an older one.
     */
    private MusicController m_waitLoadController;
    /**
     * The beat sound paths are read only by initFuncAcmp, so they must be set before the first
     * init to take effect.
     */
    private String m_strongBeatPath;
    private String m_weakBeatPath;
    // 评测SDK的客户指定客户端id设置
    private Map<Integer, ArrayList<Integer>> m_mapCheckClientId;
    public MusicManager() {
        m_controllerCount = 0;
        m_mapView = new HashMap<Integer, MusicView>();
        m_curDrawView = null;
        m_listController = new ArrayList<MusicController>();
        m_isInQuit = false;
        m_waitLoadController = null;
        m_mapCheckClientId = new HashMap<Integer, ArrayList<Integer>>();
    }

    public static MusicManager getInstance() {
        return m_instance;
    }

    public void init(Context context) {
        // Example: two screens each call init. The first call does the full setup and leaves the
        // count at 1; the second only raises it to 2.
        if (m_controllerCount == 0) {
            MusicScoreAPI.drawSetPlatform(MusicScoreAPI.DrawPlatform.DRAW_PLATFORM_ANDROID.ordinal());
            MusicResource.init(context);
            initMidiPlayer();
            initFuncDraw();
            initFuncAcmp();
            // The loop thread is started last, after the platform, resources, MIDI player and
            // every callback are in place.
            MusicScoreAPI.musicLoopStartThread();
        }
        m_controllerCount++;
    }
    public void release() {
        // Calls must pair with init. An extra release moves the count from 0 to -1 and skips
        // teardown. The next init then finds the count nonzero, skips setup and only brings the
        // count back to 0.
        m_controllerCount--;
        if (m_controllerCount == 0) {
            MusicResource.release();
            releaseFuncDraw();
            releaseFuncAcmp();
            releaseMidiPlayer();
            // The engine is released and its loop thread is suspended only after the callbacks
            // have been set to null.
            MusicScoreAPI.release();
            MusicScoreAPI.musicLoopSuspendThread();
        }
    }
    // 是否处于结束界面，处于结束界面延迟加载曲谱
    public void setIsInQuit(boolean flag) {
        // A pending load runs only on the true to false transition. Setting false while already
        // false, or setting true, never triggers a load.
        if (m_isInQuit && !flag) {
            if (m_waitLoadController != null) {
                m_waitLoadController.doLoad();
                // The pending controller is cleared after it loads, so it loads only once.
                m_waitLoadController = null;
            }
        }
        m_isInQuit = flag;
    }
    // 尝试加载曲谱
    public void tryLoad(MusicController controller) {
        if (m_isInQuit) {
            // While the quit state is active, this controller replaces any earlier pending one. It
            // is loaded when setIsInQuit(false) ends the quit state.
            m_waitLoadController = controller;
        }
        else {
            controller.doLoad();
        }
    }

    public MusicController addController(Context context, boolean bSetCurController) {
        MusicController controller = new MusicController(context);
        // New controllers are appended, so the last element is the most recently added one still
        // present.
        m_listController.add(controller);
        controller = m_listController.get(m_listController.size() - 1);
        if (bSetCurController) {
            setCurController(controller);
        }
        return controller;
    }
    public void removeController(MusicController controller, boolean bActive) {
        // Removal uses ArrayList.remove(Object), which removes the first element equal to the
        // controller.
        m_listController.remove(controller);
        // Only when bActive is true and at least one controller remains does the last one in the
        // list become current and reactivate its score. Otherwise m_curController is left
        // unchanged, even if it pointed at the removed controller.
        if (bActive && m_listController.size() > 0) {
            controller = m_listController.get(m_listController.size() - 1);
            setCurController(controller);
            controller.activateCurScore();
        }
    }

    public void setCurController(MusicController controller) {
        m_curController = controller;
    }



    // ===================================================================================
    // 回调函数
    // ===================================================================================
    public void initFuncDraw() {
        // Each hook registered here has a matching null registration in releaseFuncDraw. Keep the
        // two lists in step when a hook is added or removed.
        MusicScoreAPI.drawSetFuncPrepareDraw(this);                 // 获取画笔，在完成draw操作后，调用endDraw
        MusicScoreAPI.drawSetFuncEndDraw(this);
        MusicScoreAPI.drawSetFuncCreateLineArea(this);              // 创建乐谱线空间的坐标系
        MusicScoreAPI.drawSetFuncDrawMusicText(this);               // 绘制音乐字体信息
        MusicScoreAPI.drawSetFuncDrawTitleText(this);
        MusicScoreAPI.drawSetFuncDrawText(this);
        MusicScoreAPI.drawSetFuncDrawMusicTextScaled(this);         // 绘制缩放后的音乐字体信息
        MusicScoreAPI.drawSetFuncDrawTextScaled(this);              // 绘制缩放后的字体信息
        MusicScoreAPI.drawSetFuncDrawLine(this);                    // 绘制直线
        MusicScoreAPI.drawSetFuncDrawDashedLine(this);              // 绘制虚线
        MusicScoreAPI.drawSetFuncDrawPolygon(this);                 // 绘制有填充的带边框多边形
        MusicScoreAPI.drawSetFuncSetCustomPolygon(this);            // 设置自定义多边形
        MusicScoreAPI.drawSetFuncDrawCustomPolygon(this);           // 绘制自定义多边形

        MusicScoreAPI.drawSetFuncCreateBpmText(this);               // 创建Bpm
        MusicScoreAPI.drawSetFuncUpdateBpmText(this);               // 刷新Bpm
        MusicScoreAPI.viewSetFuncInitBpmUI(this);                   // 初始化Bpm特征UI
        MusicScoreAPI.viewSetFuncUpdateBpmUI(this);                 // 更新Bpm特征UI

        MusicScoreAPI.viewSetFuncUpdateCursor(this);                // 更新光标
        MusicScoreAPI.viewSetFuncShowASign(this);                   // 显示A-B复读的A点
        MusicScoreAPI.viewSetFuncShowBSign(this);                   // 显示A-B复读的B点
        MusicScoreAPI.viewSetFuncDrawCorrectSign(this);             // 绘制音准偏差图标
        MusicScoreAPI.viewSetFuncClearCorrectSignInRange(this);     // 删除指定范围内的音准偏差图标
        MusicScoreAPI.viewSetFuncClearCorrectSign(this);            // 删除指定id的音准偏差图标

        MusicScoreAPI.viewSetFuncOnPlayStatusChange(this);          // 播放状态回调
        MusicScoreAPI.viewSetFuncOnPlayEnd(this);                   // 播放结束回调
        MusicScoreAPI.viewSetFuncOnLoopEnd(this);
        MusicScoreAPI.viewSetFuncOnRefreshPoint(this);              // 刷新小节位置回调
        MusicScoreAPI.viewSetFuncOnSwitchScore(this);               // 切换谱表回调
        MusicScoreAPI.viewSetFuncOnDrawView(this);                  // 完成绘制操作
        MusicScoreAPI.viewSetFuncOnClearAll(this);                  // 清除绘制
    }

    void releaseFuncDraw() {
        // Passing null unregisters each hook that initFuncDraw set.
        MusicScoreAPI.drawSetFuncPrepareDraw(null);
        MusicScoreAPI.drawSetFuncEndDraw(null);
        MusicScoreAPI.drawSetFuncCreateLineArea(null);
        MusicScoreAPI.drawSetFuncDrawMusicText(null);
        MusicScoreAPI.drawSetFuncDrawTitleText(null);
        MusicScoreAPI.drawSetFuncDrawText(null);
        MusicScoreAPI.drawSetFuncDrawMusicTextScaled(null);
        MusicScoreAPI.drawSetFuncDrawTextScaled(null);
        MusicScoreAPI.drawSetFuncDrawLine(null);
        MusicScoreAPI.drawSetFuncDrawDashedLine(null);
        MusicScoreAPI.drawSetFuncDrawPolygon(null);
        MusicScoreAPI.drawSetFuncSetCustomPolygon(null);
        MusicScoreAPI.drawSetFuncDrawCustomPolygon(null);

        MusicScoreAPI.drawSetFuncCreateBpmText(null);
        MusicScoreAPI.drawSetFuncUpdateBpmText(null);
        MusicScoreAPI.viewSetFuncInitBpmUI(null);
        MusicScoreAPI.viewSetFuncUpdateBpmUI(null);

        MusicScoreAPI.viewSetFuncUpdateCursor(null);
        MusicScoreAPI.viewSetFuncShowASign(null);
        MusicScoreAPI.viewSetFuncShowBSign(null);
        MusicScoreAPI.viewSetFuncDrawCorrectSign(null);
        MusicScoreAPI.viewSetFuncClearCorrectSignInRange(null);
        MusicScoreAPI.viewSetFuncClearCorrectSign(null);

        MusicScoreAPI.viewSetFuncOnPlayStatusChange(null);
        MusicScoreAPI.viewSetFuncOnPlayEnd(null);
        MusicScoreAPI.viewSetFuncOnLoopEnd(null);
        MusicScoreAPI.viewSetFuncOnRefreshPoint(null);
        MusicScoreAPI.viewSetFuncOnSwitchScore(null);
        MusicScoreAPI.viewSetFuncOnDrawView(null);
        MusicScoreAPI.viewSetFuncOnClearAll(null);
    }

    // 设置节拍器音频文件路径(strongBeatPath,weakBeatPath为全路径)
    public void setBeatSoundPath(String strongBeatPath, String weakBeatPath) {
        // These values are only used on the next first init. Changing them while init is active
        // has no effect until the count drops to 0 and init runs again.
        m_strongBeatPath = strongBeatPath;
        m_weakBeatPath = weakBeatPath;
    }

    public void initFuncAcmp() {
        // Both beat sounds are set only when both paths are non-null and both files exist. If
        // either check fails, neither path is passed to the engine.
        if (m_strongBeatPath != null && m_weakBeatPath != null) {
            File fileStrong = new File(m_strongBeatPath);
            File fileWeak = new File(m_weakBeatPath);
            if (fileStrong.exists() && fileWeak.exists()) {
                MusicScoreAPI.acmpSetSoundById(MusicScoreAPI.SoundType.SOUND_TYPE_STRONG_BEAT.ordinal(), m_strongBeatPath);
                MusicScoreAPI.acmpSetSoundById(MusicScoreAPI.SoundType.SOUND_TYPE_WEAK_BEAT.ordinal(), m_weakBeatPath);
            }
        }

        // The accompaniment function table is initialized before the MIDI callbacks are registered
        // into it. releaseFuncAcmp releases the table first and then clears the callbacks.
        MusicScoreAPI.acmpInitFunc();
        MusicScoreAPI.acmpSetFuncMidiPlay(this);                // 使用MidiPlayer动态库
        MusicScoreAPI.acmpSetFuncMidiSetVolume(this);           // 使用MidiPlayer动态库
        MusicScoreAPI.acmpSetFuncMidiSetSpeed(this);            // 使用MidiPlayer动态库
        MusicScoreAPI.acmpSetFuncMidiPause(this);               // 使用MidiPlayer动态库
        MusicScoreAPI.acmpSetFuncMidiResume(this);              // 使用MidiPlayer动态库
        MusicScoreAPI.acmpSetFuncMidiStop(this);                // 使用MidiPlayer动态库
        MusicScoreAPI.acmpSetFuncMidiSetBpm(this);              // 使用MidiPlayer动态库
        MusicScoreAPI.acmpSetFuncMidiReleaseAcmp(this);         // 使用MidiPlayer动态库
    }
    void releaseFuncAcmp() {
        MusicScoreAPI.acmpReleaseFunc();
        MusicScoreAPI.acmpSetFuncMidiPlay(null);
        MusicScoreAPI.acmpSetFuncMidiSetVolume(null);
        MusicScoreAPI.acmpSetFuncMidiSetSpeed(null);
        MusicScoreAPI.acmpSetFuncMidiPause(null);
        MusicScoreAPI.acmpSetFuncMidiResume(null);
        MusicScoreAPI.acmpSetFuncMidiStop(null);
        MusicScoreAPI.acmpSetFuncMidiSetBpm(null);
        MusicScoreAPI.acmpSetFuncMidiReleaseAcmp(null);
    }
    public String getVersion() {
        return MusicScoreAPI.getVersion();
    }

    @Override
    public void onPrepareDraw(int viewId, int scoreId, int clefId, int key, float unitSize, int bottomMargin,
                              int measure, int clearMeasure) {
        // The viewId must already be registered through setViewId, because the looked-up view is
        // used without a null check.
        m_curDrawView = m_mapView.get(viewId);
        m_curDrawView.onPrepareDraw(viewId, scoreId, clefId, key, unitSize, bottomMargin, measure, clearMeasure);
    }

    @Override
    public void onEndDraw(int viewId) {
        // The viewId argument is passed along but not used for routing; the view chosen in
        // onPrepareDraw receives the call.
        m_curDrawView.onEndDraw(viewId);
        m_curDrawView = null;
    }

    @Override
    public void createLineArea(int scoreId, int viewId, float x, float y, float w, float len) {
        // This and the following drawing forwards all route through m_curDrawView, not through
        // their viewId argument.
        m_curDrawView.createLineArea(scoreId, viewId, x, y, w, len);
    }

    @Override
    public void drawMusicText(int ch, int color, int fontSize, float x, float y, int scoreId, int clefId, int viewId) {
        m_curDrawView.drawMusicText(ch, color, fontSize, x, y, scoreId, clefId, viewId);
    }

    @Override
    public void drawTitleText(String path, int fontId, int fontSize, float x, float y, int align, int color, int viewId) {
        m_curDrawView.drawTitleText(path, fontId, fontSize, x, y, align, color, viewId);
    }

    @Override
    public void drawText(String path, int fontId, int fontSize, int color, float x, float y, int align, int style, int viewId) {
        m_curDrawView.drawText(path, fontId, fontSize, color, x, y, align, style, viewId);
    }

    @Override
    public void drawMusicTextScaled(int ch, int color, int fontSize, float x, float y, float width, float height, int scoreId, int clefId, int viewId) {
        m_curDrawView.drawMusicTextScaled(ch, color, fontSize, x, y, width, height, scoreId, clefId, viewId);
    }

    @Override
    public void drawTextScaled(String path, int fontId, int fontSize, int color, float x, float y, float scaleX, float scaleY, int align, int style, int viewId) {
        m_curDrawView.drawTextScaled(path, fontId, fontSize, color, x, y, scaleX, scaleY, align, style, viewId);
    }

    @Override
    public void drawLine(float x1, float y1, float x2, float y2, int width, int style, int clr, int viewId) {
        m_curDrawView.drawLine(x1, y1, x2, y2, width, style, clr, viewId);
    }

    @Override
    public void drawDashedLine(float ox, float oy, float tx, float ty, float dashLen, float gapLen, int width, int style, int clr, int viewId) {
        m_curDrawView.drawDashedLine(ox, oy, tx, ty, dashLen, gapLen, width, style, clr, viewId);
    }

    @Override
    public void drawPolygon(float[] points, int area, boolean bClose, int width, int style, int clr, int viewId) {
        m_curDrawView.drawPolygon(points, area, bClose, width, style, clr, viewId);
    }

    @Override
    public void setCustomPolygon(String name, float[] points, int num, int viewId) {

    }

    @Override
    public void drawCustomPolygon(String name, int fontId, float portionX, float portionY, float adjustX, float adjustY, int w, int h, int viewId) {

    }

    @Override
    public void createBpmText(float x, float y, int width, int height, int scoreId, int viewId) {
        m_curDrawView.createBpmText(x, y, width, height, scoreId, viewId);
    }

    @Override
    public void updateBpmText(String path, int viewId) {
        // Unlike the drawing forwards, this routes by viewId and silently drops the update for an
        // unregistered id, so it does not depend on an open prepare/end pair.
        if (m_mapView.containsKey(viewId)) {
            m_mapView.get(viewId).updateBpmText(path, viewId);
        }
    }


    // ===================================================================================
    // 回调函数
    // ===================================================================================
    @Override
    public void initBpmUI(int iScore, int iBpmUIEnable, int iNoteInfoIndex) {
        // This and the other controller forwards require setCurController to have run, either
        // through addController(context, true) or through removeController with bActive.
        m_curController.initBpmUI(iScore, iBpmUIEnable, iNoteInfoIndex);
    }
    @Override
    public void updateBpmUI(int iScore, boolean bBpmUIEnable, boolean bUpdateBpmText) {
        m_curController.updateBpmUI(iScore, bBpmUIEnable, bUpdateBpmText);
    }
    @Override
    public void updateCursor(int scoreId, float x, float y, float w, float h, int viewId) {
        if (m_mapView.containsKey(viewId)) {
            m_mapView.get(viewId).updateCursor(scoreId, x, y, w, h, viewId);
        }
    }
    @Override
    public void showASign(int measure, float x, float y, int viewId, int scoreId) {
        if (m_mapView.containsKey(viewId)) {
            m_mapView.get(viewId).showASign(measure, x, y, viewId, scoreId);
        }
        // The controller is told the new A measure even when the view is not registered and no
        // sign is drawn.
        m_curController.changeAMeasureCallback(measure);
    }
    @Override
    public void showBSign(int measure, float x, float y, int viewId, int scoreId) {
        if (m_mapView.containsKey(viewId)) {
            m_mapView.get(viewId).showBSign(measure, x, y, viewId, scoreId);
        }
        // As with showASign, the B measure reaches the controller regardless of whether the view
        // exists.
        m_curController.changeBMeasureCallback(measure);
    }
    @Override
    public void drawCorrectSign(int melodyId, int scoreId, int sentenceId, float x, float y,float width, int viewId, int score) {
        if (m_mapView.containsKey(viewId)) {
            m_mapView.get(viewId).drawCorrectSign(melodyId, scoreId, sentenceId, x, y, width, viewId, score);
        }
    }

    @Override
    public void clearCorrectSignInRange(int melodyId, int scoreId, int sentenceId, int viewId) {
        if (m_mapView.containsKey(viewId)) {
            m_mapView.get(viewId).clearCorrectSignInRange(melodyId, scoreId, sentenceId, viewId);
        }
    }

    @Override
    public void clearCorrectSign(int viewId) {
        if (m_mapView.containsKey(viewId)) {
            m_mapView.get(viewId).clearCorrectSign(viewId);
        }
    }

    @Override
    public void onRefreshPoint(int[] points, int addPngScore, int addPngMelody, int addPngPoint) {  // 刷新到小节
        // The points array and the addPng values are passed unchanged to the current controller.
        m_curController.onRefreshPoint(points, addPngScore, addPngMelody, addPngPoint);
    }

    @Override
    public void onLoopEnd(int pnt) {
        m_curController.onLoopEnd(pnt);
    }

    @Override
    public void onSwitchScore(int viewId) {  // 切换谱表
        m_curController.onSwitchScore(viewId);
    }

    @Override
    public void onPlayStatusChange(int nPlayStatus) {    // 播放状态切换
        m_curController.onPlayStatusChange(nPlayStatus);
    }

    @Override
    public void onDrawView() {
        m_curController.onDrawView();
    }

    @Override
    public void onClearAll(int viewId) {
        m_curController.onClearAll(viewId);
    }

    @Override
    public void onPlayEnd(int nId) {
        m_curController.onPlayEnd(nId);  // 播放结束
    }

    // ===================================================================================
    // 发声结构
    // ===================================================================================
    private void releaseMidiPlayer(){
        MidiPlayer.release();
    }

    @Override
    public void acmpMidiPlay(String strMidiFilePath, float volume, float speed,float nEnd) {
        // When the BASS sync fires on the MIDI channel, the callback calls MusicScoreAPI.acmpEnd
        // so the engine learns that the accompaniment has finished.
        MidiPlayer.acmpPlay(strMidiFilePath, volume, speed,nEnd, new BASS.SYNCPROC() {
            @Override
            public void SYNCPROC(int handle, int channel, int data, Object user) {
                MusicScoreAPI.acmpEnd();
            }
        });
    }

    @Override
    public void acmpMidiSetVolume(float volume) {
        MidiPlayer.acmpSetVolume(volume);
    }

    @Override
    public void acmpMidiSetSpeed(float speed) {
        MidiPlayer.acmpSetSpeed(speed);
    }

    @Override
    public void acmpMidiPause() {
        MidiPlayer.acmpPause();
    }

    @Override
    public void acmpMidiResume() {
        MidiPlayer.acmpResume();
    }

    @Override
    public void playSoundById(int soundId) {
    }

    @Override
    public void acmpMidiStop() {
        MidiPlayer.acmpStop();
    }

    @Override
    public void acmpMidiSetBpm(int bpm,int beat) {
        // Tempo and beat are forwarded together, so MidiPlayer receives both in a single call.
        MidiPlayer.acmpSetBpm(bpm, beat);
    }

    @Override
    public void acmpMidiReleaseAcmp() {
        // The engine reaches this through the callback registered in initFuncAcmp, and it releases
        // the MidiPlayer accompaniment.
        MidiPlayer.acmpRelease();
    }

    @Override
    public void acmpPlay(String strMusicPath, float volume, float speed,float bpm) {

    }

    @Override
    public void acmpSetVolume(float volume) {

    }

    @Override
    public void acmpSetSpeed(float speed) {

    }

    @Override
    public void acmpPause() {

    }

    @Override
    public void acmpResume() {

    }

    @Override
    public void acmpStop() {

    }


    // ===================================================================================
    // 画笔结构
    // ===================================================================================
    // 删除view
    public void removeViewId(MusicView view) {
        // The map entry is removed under the view's current id. The view's own id is left
        // unchanged.
        m_mapView.remove(view.getViewId());
    }
    // 设置viewId
    public void setViewId(MusicView view, int viewId) {
		int oldViewId = view.getViewId();
		// An id of -1 means the view has no registered id. Otherwise the old entry is removed so
		// that the view is not reachable under two ids. Example: changing a view from 3 to 5
		// removes key 3 and adds key 5.
		if(oldViewId !=-1){
			m_mapView.remove(oldViewId);
		}
        view.setViewId(viewId);
        // If another view was already registered under viewId, it is replaced in the map but still
        // reports viewId from its own getViewId.
        m_mapView.put(viewId, view);
    }
    // 设置评测sdk自定义Id
    public void setCheckClientId(int viewId, ArrayList<Integer> listCheckClientId) {
        // Stores the list, replacing any earlier list for the same viewId. Nothing reaches the
        // engine until doSetCheckClientId runs.
        m_mapCheckClientId.put(viewId, listCheckClientId);
    }
    public void doSetCheckClientId() {
        // Each stored list is unboxed into an int array and sent with its viewId and length.
        // Entries are kept afterwards, so a later call sends all of them again.
        for (Map.Entry<Integer, ArrayList<Integer>> entry : m_mapCheckClientId.entrySet()) {
            ArrayList<Integer> listCheckClientId = entry.getValue();
            int size = listCheckClientId.size();
            int[] aCheckClientId = new int[size];
            for (int i = 0; i < size; ++i) {
                aCheckClientId[i] = listCheckClientId.get(i);
            }
            MusicScoreAPI.setCheckClientId(entry.getKey(), aCheckClientId, size);
        }
    }
}
