/*
 * Declares the callbacks a score engine makes into its host. The first group are drawing calls for
 * text, music glyphs, lines, dashed lines, polygons and BPM text areas. Each of them carries the
 * viewId of the target view, and some also carry a scoreId and clefId. The second group reports
 * view state: BPM UI, cursor, A/B measure marks, correctness signs, refresh points, switching
 * scores, play status, loop end and play end.
 */
package com.quanevan.music.listener;

/**
 * 曲谱引擎的绘制和视图回调：画笔操作在 onPrepareDraw 与 onEndDraw 之间进行，其余为状态通知。
 */
public interface DrawCallbackListener {
    // 画笔
    void onPrepareDraw(int viewId, int scoreId, int clefId, int key, float unitSize, int bottomMargin, int measure, int clearMeasure);

    /**
     * Matched to onPrepareDraw through the same viewId.
     */
    void onEndDraw(int viewId);

    void createLineArea(int scoreId, int viewId, float x, float y, float w, float len);

    void drawMusicText(int ch, int color, int fontSize, float x, float y, int scoreId, int clefId, int viewId);

    void drawTitleText(String path, int fontId, int fontSize, float x, float y, int align, int color, int viewId);

    void drawText(String path, int fontId, int fontSize, int color, float x, float y, int align, int style, int viewId);

    void drawMusicTextScaled(int ch, int color, int fontSize, float x, float y, float width, float height, int scoreId, int clefId, int viewId);

    void drawTextScaled(String path, int fontId, int fontSize, int color, float x, float y, float scaleX, float scaleY, int align, int style, int viewId);

    void drawLine(float x1, float y1, float x2, float y2, int width, int style, int clr, int viewId);

    void drawDashedLine(float ox, float oy, float tx, float ty, float dashLen, float gapLen, int width, int style, int clr, int viewId);

    void drawPolygon(float[] points, int area, boolean bClose, int width, int style, int clr, int viewId);

    void setCustomPolygon(String name, float[] points, int num, int viewId);

    void drawCustomPolygon(String name, int fontId, float portionX, float portionY, float adjustX, float adjustY, int w, int h, int viewId);

    void createBpmText(float x, float y, int width, int height, int scoreId, int viewId);

    void updateBpmText(String path, int viewId);

    // 视图
    void initBpmUI(int iScore, int iBpmUIEnable, int iNoteInfoIndex);

    void updateBpmUI(int iScore, boolean bBpmUIEnable, boolean bUpdateBpmText);

    void updateCursor(int scoreId, float x, float y, float w, float h, int viewId);

    void showASign(int measure, float x, float y, int viewId, int scoreId);

    void showBSign(int measure, float x, float y, int viewId, int scoreId);

    void drawCorrectSign(int melodyId, int scoreId, int sentenceId, float x, float y, float width, int viewId, int score);

    void clearCorrectSignInRange(int melodyId, int scoreId, int sentenceId, int viewId);

    /**
     * Unlike clearCorrectSignInRange, which also names a melody, score and sentence, this takes
     * only the view.
     */
    void clearCorrectSign(int viewId);

    void onRefreshPoint(int[] points, int addPngScore, int addPngMelody, int addPngPoint);

    void onLoopEnd(int pnt);

    void onSwitchScore(int viewId);

    void onPlayStatusChange(int nPlayStatus);

    void onDrawView();

    void onClearAll(int viewId);

    void onPlayEnd(int nId);
}
