/*
 * Lists what a score playback screen must handle. initBpmCallback gives the BPM with its bounds,
 * and changeBpmCallback says whether it can still rise or fall. The A/B measure calls give a
 * result or a switch state. Play end, loop end and refresh point also report the view type and
 * usage they came from.
 */
package com.quanevan.music.listener;

import com.quanevan.music.api.MusicScoreAPI;

/**
 * 曲谱播放界面的回调，MusicController 在 UI 线程上调用。
 */
public interface UICallbackListener {
    void clearUICallback();

    void clearViewCallback();

    void quitUICallback();

    void initBpmCallback(int bpm, int minBpm, int maxBpm);

    void changeBpmCallback(int bpm, boolean canAdd, boolean canSub);

    void changeAMeasureCallback(int result);

    void changeBMeasureCallback(int result);

    void uiSwitchAMeasureCallback(boolean status);

    void uiSwitchBMeasureCallback(boolean status);

    void uiSwitchLoopCallback(boolean status);

    void playStatusChangeCallback(int playStatus);

    void playEndCallback(MusicScoreAPI.ScoreViewType viewType, int viewUsageType);

    void loopEndCallback(MusicScoreAPI.ScoreViewType viewType, int viewUsageType);

    void refreshPointCallback(int[] screenPoints, int pointUnit, int lostCount, MusicScoreAPI.ScoreViewType viewType, int viewUsageType);

    void uiShowErrorMessageCallback(String errorMessage);
}
