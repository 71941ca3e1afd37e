/*
 * Wraps the static MusicScoreAPI engine for one Activity: it creates scores, binds MusicView
 * instances to engine view ids, drives playback, loop, metronome and tempo, and relays engine
 * events to a UICallbackListener. Setup runs load(), then MusicManager.tryLoad(this), then
 * doLoad(), which calls init() and, on the UI thread, the load listener and switchScore(0). Scores
 * are expected to be added with addScore before that first switch. The fields shared across these
 * calls are the engine score indices, the current view type, the play/loop/metronome flags and the
 * view sizes per usage type. Teardown runs release(), which asks the engine to clear its list;
 * onClearAll(0) then runs releaseImp.
 */
package com.quanevan.music.controller;

import android.app.Activity;
import android.content.Context;

import com.quanevan.music.api.MusicDeviceAPI;
import com.quanevan.music.api.MusicScoreAPI;
import com.quanevan.music.listener.LoadCallbackListener;
import com.quanevan.music.listener.UICallbackListener;
import com.quanevan.music.view.MusicView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MusicController {
    private Context m_context;
    private Activity m_activity;
    /**
     * Engine indices returned by createMusicScore, in the order the scores were added; m_curIndex
     * is a position in this list, while m_curMusicScoreIndex holds the engine index reported back
     * through onSwitchScore.
     */
    private ArrayList<Integer> m_listMusicScoreIndex = new ArrayList<Integer>();
    private int m_curIndex                                   = 0;
    private int m_curMusicScoreIndex                         = 0;

    private MusicScoreAPI.ScorePlayerType m_playerType       = MusicScoreAPI.ScorePlayerType.DYNAMIC_SCORE_PLAYER;
    /**
     * Base score view type from the engine. View ids and scenes add ViewUsageType times
     * VIEW_TYPE_COUNT to it.
     */
    private int m_viewType                                   = 0;
    private boolean m_isPlaying                              = false;
    private boolean m_isLoop                                 = false;
    private boolean m_isMetro                                = false;

    private MusicView m_mainView                           = null;
    /**
     * Keyed by ViewUsageType value, holding {width, height}; the PLAY entry is reused when scenes
     * are rebuilt in switchToNumbered and resetViewOnSwitch.
     */
    private Map<Integer, int[]> m_mapSize                    = new HashMap<Integer, int[]>();
    private float m_viewScale                                = 1.0F;
    private UICallbackListener m_uiCallbackListener;
    private LoadCallbackListener m_loadCallbackListener;

    /**
     * Set by release(boolean) and handed to MusicManager.removeController during releaseImp.
     */
    private boolean m_isQuitPop                                     = false;


    public MusicController(Context context) {
        m_context = context;
        // The context must be an Activity, because the cast throws ClassCastException otherwise;
        // the Activity is used for every runOnUiThread hand-off.
        m_activity = (Activity) context;
    }

    private void clearUI() {
        if (m_uiCallbackListener != null) {
            m_uiCallbackListener.clearUICallback();
        }
    }

    private void clearView() {
        if (m_mainView != null) {
            m_mainView.clearView();
        }
        if (m_uiCallbackListener != null) {
            m_uiCallbackListener.clearViewCallback();
        }
    }

    /**
     * Runs near the end of teardown and ends the quit state that release(boolean) turned on.
     */
    private void quitUI() {
        if (m_uiCallbackListener != null) {
            m_uiCallbackListener.quitUICallback();
        }

        MusicManager.getInstance().setIsInQuit(false);
    }

    /**
     * Full teardown. The view and UI are cleared before the view id and controller are
     * unregistered, and only then is the manager released. Context and activity are nulled last,
     * so any later call that posts to the UI thread throws NullPointerException.
     */
    private void releaseImp() {
        clearView();
        clearUI();

        MusicManager.getInstance().removeViewId(m_mainView);
        MusicManager.getInstance().removeController(this, m_isQuitPop);

        quitUI();

        MusicManager.getInstance().release();

        m_context = null;
        m_activity = null;
    }

    public void addScore(String scoreFolderPath, int width, int height) {
        // Uses client id 4 and an empty postPath.
        addScore(scoreFolderPath, width, height, 4, "");
    }

    /**
     * Records the size as the PLAY size and creates the score with every draw option. It then
     * switches the device instrument to drums or piano by the score's type. Each call overwrites
     * the instrument and m_viewType, so the last score added wins until switchScore refreshes the
     * view type.
     */
    public void addScore(String scoreFolderPath, int width, int height, int clientId, String postPath) {
        int drawOption = MusicScoreAPI.DrawOption.DRAW_OPTION_ALL.value();
        int[] size = new int[]{width, height};
        m_mapSize.put(MusicScoreAPI.ViewUsageType.PLAY.value(), size);

        int musicScoreIndex = MusicScoreAPI.createMusicScore(postPath, scoreFolderPath, size, 1, clientId, drawOption);
        m_listMusicScoreIndex.add(musicScoreIndex);

        boolean isDrums = MusicScoreAPI.getType(musicScoreIndex) == MusicScoreAPI.MusicScoreType.DRUMS.ordinal();
        MusicDeviceAPI.InstrumentType instrumentType = (isDrums ? MusicDeviceAPI.InstrumentType.INSTR_DRUMS : MusicDeviceAPI.InstrumentType.INSTR_PIANO);
        MusicDeviceAPI.changeInstrumentType(instrumentType.ordinal());

        m_viewType = MusicScoreAPI.getInitScoreViewType(musicScoreIndex);
    }

    public void addView(MusicView musicView, MusicScoreAPI.ViewUsageType viewUsageType, int width, int height) {
        // Combined code is base type plus usage times VIEW_TYPE_COUNT; for example, base 1, usage
        // 2 and a count of 3 give 7, which onPlayEnd later splits back as 7 % 3 = 1 and 7 / 3 = 2.
        int viewType = m_viewType + viewUsageType.value() * MusicScoreAPI.ScoreViewType.VIEW_TYPE_COUNT.value();
        int viewId = MusicScoreAPI.calcViewId(m_curMusicScoreIndex, viewType, 0);
        // The view is bound to the id before the scene exists, then the scene is added at the
        // given size and made current.
        MusicManager.getInstance().setViewId(musicView, viewId);

        int[] size = new int[]{width, height};
        m_mapSize.put(viewUsageType.value(), size);
        MusicScoreAPI.addScene(m_curMusicScoreIndex, viewType, m_viewType, size);
        MusicScoreAPI.setCurScene(m_curMusicScoreIndex, viewType, true, false);
    }

    public void activateCurScore() {
        // Re-applies the score at the remembered list position, which also pushes the current
        // player type to the engine.
        switchScore(m_curIndex);
    }

    public void addBpm() {
        MusicScoreAPI.addBpm();
    }

    //最终的清除资源操作
    public void release() {
        release(true);
    }

    /**
     * @param isQuitPop 是否是退出Pop
     */
    public void release(boolean isQuitPop) {
        m_isQuitPop = isQuitPop;

        MusicManager.getInstance().setIsInQuit(true);
        int size = m_listMusicScoreIndex.size();

        // Copies the boxed list into a plain int array for the engine; with no scores this is an
        // empty array and size 0.
        int[] arrIndex = new int[size];
        for (int i = 0; i < size; i++) {
            arrIndex[i] = m_listMusicScoreIndex.get(i);
        }

        MusicScoreAPI.clearList(arrIndex, size);
    }

    public void backToPlayView(MusicView musicView) {
        // Returns to the base view type without a usage offset, that is the main play scene, and
        // unbinds the given secondary view.
        MusicScoreAPI.setCurScene(m_curMusicScoreIndex, m_viewType, false, false);
        MusicManager.getInstance().removeViewId(musicView);
    }

    public void CheckHit(long eventTime, int pointerId, int wx, int wy, int type) {
        MusicScoreAPI.checkHit(eventTime, pointerId, wx, wy, type);
    }

    public void exitReplay() {
        MusicScoreAPI.exitReplay();
    }

    public void forward() {
        MusicScoreAPI.forward();
    }

    public void home() {
        MusicScoreAPI.home();
    }

    public boolean isPlaying() {
        return m_isPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        // Manual touch on the main view is disabled while playing and re-enabled when play stops,
        // including at play end.
        m_isPlaying = isPlaying;
        if (m_mainView != null) {
            m_mainView.EnableManualTouch(!isPlaying);
        }
    }

    /**
     * Stores the flag without calling the engine, so a following loop() with the same value
     * returns early; onSwitchScore pushes the stored flag to the engine.
     */
    public void setIsLoop(boolean isLoop) {
        m_isLoop = isLoop;
    }

    public void setIsMetro(boolean isMetro) {
        m_isMetro = isMetro;
    }

    public void loadReplay(String replayFileName) {
        MusicScoreAPI.loadReplay(replayFileName);
    }

    public void loop(boolean isLoop) {
        // Skips the engine call when the state is unchanged.
        if (m_isLoop == isLoop) {
            return;
        }
        m_isLoop = isLoop;
        MusicScoreAPI.loop(isLoop);
    }

    public void metro(boolean isMetro) {
        if (m_isMetro == isMetro) {
            return;
        }
        m_isMetro = isMetro;
        MusicScoreAPI.metro(isMetro);
    }

    public void pause() {
        // Does nothing when not playing, so pause() never flips the flag to true.
        if (!m_isPlaying) {
            return;
        }

        MusicScoreAPI.pause();
        setIsPlaying(false);
    }

    /**
     * Acts as a toggle: when already playing this pauses, and the restart argument is ignored.
     */
    public void play(boolean restart) {
        if (!m_isPlaying) {
            MusicScoreAPI.play(restart);
            setIsPlaying(true);
        } else {
            MusicScoreAPI.pause();
            setIsPlaying(false);
        }
    }

    public void replay() {
        MusicScoreAPI.replay();
    }

    public void resetAMeasure() {
        MusicScoreAPI.resetAMeasure();
    }

    public void resetBMeasure() {
        MusicScoreAPI.resetBMeasure();
    }

    public void restart() {
        MusicScoreAPI.restart();
    }

    //恢复资源
    public void revert() {
        MusicScoreAPI.revert();
    }

    //保存回放
    public void saveReplay() {
        MusicScoreAPI.saveReplay();
    }

    public void setAMeasure() {
        MusicScoreAPI.setAMeasure(-1);
    }

    public void setBMeasure() {
        MusicScoreAPI.setBMeasure(-1);
    }

    public void setBpm(int bpm) {
        MusicScoreAPI.setBpm(bpm);
    }

    public void setPlayerType(MusicScoreAPI.ScorePlayerType playerType) {
        // Only stored; the engine receives it at the next switchScore, while switchMode applies it
        // at once.
        m_playerType = playerType;
    }


    //切换播放模式
    public void switchMode(boolean isSwitcher) {
        // True selects the step player and false the dynamic player; the enum ordinal is what the
        // engine receives.
        m_playerType = isSwitcher ? MusicScoreAPI.ScorePlayerType.STEP_SCORE_PLAYER : MusicScoreAPI.ScorePlayerType.DYNAMIC_SCORE_PLAYER;
        MusicScoreAPI.setCurPlayer(m_curMusicScoreIndex, m_playerType.ordinal());
    }

    public void setWatchClientId(int[] watchClientIds, int count) {
        MusicScoreAPI.setWatchClientId(watchClientIds, count);
    }

    public void subBpm() {
        MusicScoreAPI.subBpm();
    }

    //切换乐谱
    public void switchScore(int curIndex) {
        // curIndex is a list position, not an engine index; a position outside the list, such as 0
        // with no scores added, makes get throw IndexOutOfBoundsException.
        m_curIndex = curIndex;
        int musicScoreIndex = m_listMusicScoreIndex.get(curIndex);

        MusicScoreAPI.switchMusicScore(musicScoreIndex, m_playerType.ordinal());

        // The view type is refreshed from the engine for the newly chosen score.
        m_viewType = MusicScoreAPI.getInitScoreViewType(musicScoreIndex);
    }

    //切换到数字谱
    public void switchToNumbered(MusicView musicView) {
        MusicScoreAPI.ScoreViewType scoreViewType  = MusicScoreAPI.ScoreViewType.NUMBERED_VIEW;
        m_viewType = scoreViewType.value();

        // The numbered scene is built at the PLAY size stored by addScore or addView.
        int[] size = m_mapSize.get(MusicScoreAPI.ViewUsageType.PLAY.value());
        MusicScoreAPI.addScene(m_curMusicScoreIndex, scoreViewType.value(), scoreViewType.value(), size);

        int viewId = MusicScoreAPI.calcViewId(m_curMusicScoreIndex, scoreViewType.value(), 0);
        MusicManager.getInstance().setViewId(musicView, viewId);
        MusicScoreAPI.setCurScene(m_curMusicScoreIndex, scoreViewType.value(), true, true);
    }

    //切换到五线谱
    public void switchToStaff(MusicView musicView) {
        MusicScoreAPI.ScoreViewType scoreViewType  = MusicScoreAPI.ScoreViewType.STAFF_VIEW;
        m_viewType = scoreViewType.value();

        // Unlike switchToNumbered, no scene is added here; the view is bound and the staff scene
        // made current.
        int viewId = MusicScoreAPI.calcViewId(m_curMusicScoreIndex, scoreViewType.value(), 0);
        MusicManager.getInstance().setViewId(musicView, viewId);

        MusicScoreAPI.setCurScene(m_curMusicScoreIndex, scoreViewType.value(), true, true);
    }

    public void setMainView(MusicView mainView) {
        m_mainView = mainView;
        // mainView must be non-null. m_viewScale stays at 1.0 in this class.
        m_mainView.setScale(m_viewScale);
    }

    //重新为main view申请一块区域
    public void resetViewOnSwitch(int curMusicScoreIndex) {
        int playViewId = MusicScoreAPI.calcViewId(curMusicScoreIndex, m_viewType, 0);
        MusicManager.getInstance().setViewId(m_mainView, playViewId);
        MusicScoreAPI.addScene(curMusicScoreIndex, m_viewType, m_viewType, m_mapSize.get(MusicScoreAPI.ViewUsageType.PLAY.value()));
        MusicScoreAPI.setCurScene(curMusicScoreIndex, m_viewType, true, true);

        m_mainView.resetScroll();

        MusicManager.getInstance().doSetCheckClientId();
    }


    //For UI
    public void initBpmUI(final int bpm, final int minBpm, final int maxBpm) {
        if (m_uiCallbackListener != null) {
            // Every UI callback here follows the same pattern: skip when no listener is set,
            // otherwise post the call to the Activity's UI thread, since engine callbacks may
            // arrive on other threads.
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_uiCallbackListener.initBpmCallback(bpm, minBpm, maxBpm);
                }
            });
        }
    }

    public void updateBpmUI(final int bpm, final boolean canAdd, final boolean canSub) {
        if (m_uiCallbackListener != null) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_uiCallbackListener.changeBpmCallback(bpm, canAdd, canSub);
                }
            });
        }
    }

    public void changeAMeasureCallback(final int result) {
        // Before forwarding the raw result, each SetABResult case is mapped to UI switch updates.
        // INVALID and SEQ_ERROR turn the A switch off and show an error. OK_RUN turns looping on
        // and RESET_OK turns it off. RESET_FAILED turns the A switch back on. Any other result is
        // only forwarded.
        if (m_uiCallbackListener == null) {
            return;
        }
        if (result == MusicScoreAPI.SetABResult.INVALID.value()) {
            onUISwitchAMeasureCallback(false);
            uiShowErrorMessage(MusicScoreAPI.ErrorMassageType.SET_AB_RESULT_INVALID);
        } else if (result == MusicScoreAPI.SetABResult.SEQ_ERROR.value()) {
            onUISwitchAMeasureCallback(false);
            uiShowErrorMessage(MusicScoreAPI.ErrorMassageType.SET_AB_RESULT_SEQ_ERROR);
        } else if (result == MusicScoreAPI.SetABResult.OK_RUN.value()) {
            onUISwitchLoopCallback(true);
        } else if (result == MusicScoreAPI.SetABResult.RESET_OK.value()) {
            onUISwitchLoopCallback(false);
        } else if (result == MusicScoreAPI.SetABResult.RESET_FAILED.value()) {
            onUISwitchAMeasureCallback(true);
        }
        if (m_uiCallbackListener != null) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_uiCallbackListener.changeAMeasureCallback(result);
                }
            });
        }
    }

    public void changeBMeasureCallback(final int result) {
        // Same mapping as changeAMeasureCallback, but applied to the B switch.
        if (m_uiCallbackListener == null) {
            return;
        }
        if (result == MusicScoreAPI.SetABResult.INVALID.value()) {
            onUISwitchBMeasureCallback(false);
            uiShowErrorMessage(MusicScoreAPI.ErrorMassageType.SET_AB_RESULT_INVALID);
        } else if (result == MusicScoreAPI.SetABResult.SEQ_ERROR.value()) {
            onUISwitchBMeasureCallback(false);
            uiShowErrorMessage(MusicScoreAPI.ErrorMassageType.SET_AB_RESULT_SEQ_ERROR);
        } else if (result == MusicScoreAPI.SetABResult.OK_RUN.value()) {
            onUISwitchLoopCallback(true);
        } else if (result == MusicScoreAPI.SetABResult.RESET_OK.value()) {
            onUISwitchLoopCallback(false);
        } else if (result == MusicScoreAPI.SetABResult.RESET_FAILED.value()) {
            onUISwitchBMeasureCallback(true);
        }
        if (m_uiCallbackListener != null) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_uiCallbackListener.changeBMeasureCallback(result);
                }
            });
        }
    }

    //UI 切换AMeasure
    public void onUISwitchAMeasureCallback(final boolean status) {
        if (m_uiCallbackListener != null) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_uiCallbackListener.uiSwitchAMeasureCallback(status);
                }
            });
        }
    }

    //UI 切换BMeasure
    public void onUISwitchBMeasureCallback(final boolean status) {
        if (m_uiCallbackListener != null) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_uiCallbackListener.uiSwitchBMeasureCallback(status);
                }
            });
        }
    }

    //UI 切换是否循环播放
    public void onUISwitchLoopCallback(final boolean status) {
        if (m_uiCallbackListener != null) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_uiCallbackListener.uiSwitchLoopCallback(status);
                }
            });
        }
    }

    public void onPlayStatusChange(final int playStatus) {
        if (m_uiCallbackListener != null) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_uiCallbackListener.playStatusChangeCallback(playStatus);
                }
            });
        }
    }

    //播放结束回调，viewFlagCode = 视图类型 + 用途类型 * VIEW_TYPE_COUNT
    public void onPlayEnd(final int viewFlagCode) {
        // Playback has ended, so the flag is cleared and manual touch is re-enabled before the UI
        // is told.
        setIsPlaying(false);
        //刷新一下UI
        final MusicScoreAPI.ScoreViewType viewType = MusicScoreAPI.ScoreViewType.valueOf(viewFlagCode % MusicScoreAPI.ScoreViewType.VIEW_TYPE_COUNT.value());
        final int viewUsageType = viewFlagCode / MusicScoreAPI.ScoreViewType.VIEW_TYPE_COUNT.value();

        if (m_uiCallbackListener != null) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_uiCallbackListener.playEndCallback(viewType, viewUsageType);
                }
            });
        }
    }

    public void onLoopEnd(final int viewFlagCode) {
        //刷新一下UI
        final MusicScoreAPI.ScoreViewType viewType = MusicScoreAPI.ScoreViewType.valueOf(viewFlagCode % MusicScoreAPI.ScoreViewType.VIEW_TYPE_COUNT.value());
        final int viewUsageType = viewFlagCode / MusicScoreAPI.ScoreViewType.VIEW_TYPE_COUNT.value();

        if (m_uiCallbackListener != null) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_uiCallbackListener.loopEndCallback(viewType, viewUsageType);
                }
            });
        }
    }

    //刷新点
    public void onRefreshPoint(final int[] screenPoints, final int pointUnit, final int lostCount, int viewFlagCode) {
        // Same decoding; the points array is passed to the UI thread as is.
        final MusicScoreAPI.ScoreViewType viewType = MusicScoreAPI.ScoreViewType.valueOf(viewFlagCode % MusicScoreAPI.ScoreViewType.VIEW_TYPE_COUNT.value());
        final int viewUsageType = viewFlagCode / MusicScoreAPI.ScoreViewType.VIEW_TYPE_COUNT.value();

        if (m_uiCallbackListener != null) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_uiCallbackListener.refreshPointCallback(screenPoints, pointUnit, lostCount, viewType, viewUsageType);
                }
            });
        }
    }

    public void setUICallbackListener(UICallbackListener listener) {
        m_uiCallbackListener = listener;
    }

    /**
     * Engine callback after clearList, run on the UI thread. A non-zero flag means a reset: view
     * and UI are cleared, and a pending load listener fires once, is dropped, and the first score
     * is selected. Zero means the final teardown through releaseImp.
     */
    public void onClearAll(final int isReset) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isReset != 0) {
                    clearView();
                    clearUI();

                    if (m_loadCallbackListener != null) {
                        m_loadCallbackListener.loadCallback();
                        // Nulled before switchScore so a later reset does not fire the same load
                        // listener again.
                        m_loadCallbackListener = null;

                        switchScore(0);
                    }
                } else {
                    releaseImp();
                }
            }
        });
    }

    public void onDrawView() {
        // Drawing is done on the UI thread.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MusicScoreAPI.drawView();
            }
        });
    }

    public void onSwitchScore(final int curMusicScoreIndex) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stored before resetViewOnSwitch so later calls that use m_curMusicScoreIndex
                // address the new score.
                m_curMusicScoreIndex = curMusicScoreIndex;
                clearUI();

                resetViewOnSwitch(curMusicScoreIndex);

                // Pushes the controller's stored loop and metronome flags to the engine after each
                // switch, including values set only through setIsLoop and setIsMetro.
                MusicScoreAPI.loop(m_isLoop);
                MusicScoreAPI.metro(m_isMetro);
            }
        });
    }

    public void onUIShowErrorMessage(final String errorMessage) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the other UI relays, this one does not check for a listener first.
                m_uiCallbackListener.uiShowErrorMessageCallback(errorMessage);
            }
        });
    }

    /**
     * The listener must be set before MusicManager.tryLoad, because doLoad calls it without a null
     * check.
     */
    public void load(LoadCallbackListener loadCallbackListener) {
        m_loadCallbackListener = loadCallbackListener;
        MusicManager.getInstance().tryLoad(this);
    }

    public void doLoad() {
        // init registers this controller with MusicManager before the UI-thread step selects the
        // first score.
        init();

        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_loadCallbackListener.loadCallback();
                switchScore(0);
            }
        });
    }

    public void init() {
        // The manager is initialised with this controller's context, then this controller becomes
        // the current one.
        MusicManager.getInstance().init(m_context);
        MusicManager.getInstance().setCurController(this);
    }

    public void uiShowErrorMessage(MusicScoreAPI.ErrorMassageType errorMassageType) {
        // Turns the error type into display text through MusicResource, then posts it to the UI.
        String errorMessage = MusicResource.getErrorMassage(errorMassageType);
        onUIShowErrorMessage(errorMessage);
    }


    public void mute(boolean isMute) {
        // Muting sets the engine volume through acmpSetVolume to 0.0, and unmuting restores it to
        // 1.0, not to any earlier level.
        if (isMute) {
            MusicScoreAPI.acmpSetVolume(0.0F);
        } else {
            MusicScoreAPI.acmpSetVolume(1.0F);
        }
    }
}
