/*
 * Renders a music score as a RelativeLayout. A DrawingView holds lines, polygons and text, a
 * CheckView holds correctness marks, and a TextView and image views show the BPM, a cursor, a ball
 * and A/B markers. initView must run first to create the children. onPrepareDraw then sizes them
 * and resets the area map, and createLineArea fills it with rectangles keyed by area id. Each draw
 * call shifts its area-local coordinates by that rectangle's top-left corner before forwarding.
 * One scale factor is applied as a view transform to the drawing and check views, and is
 * multiplied into the positions of the unscaled overlay views.
 */
package com.quanevan.music.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quanevan.music.api.MusicScoreAPI;
import com.quanevan.music.component.CheckView;
import com.quanevan.music.component.DrawingView;
import com.quanevan.music.controller.MusicResource;

import java.util.HashMap;
import java.util.Map;

public class MusicView extends RelativeLayout {
    private Context m_context;
    private Activity m_activity;
    /**
     * Stays -1 until setViewId is called; onTouch passes it to MusicScoreAPI.clickPosition to
     * identify this view.
     */
    private int m_viewId = -1; // user give
    private int m_drawHeight;
    private int m_staffWidth;

    /**
     * Maps area id to its rectangle in unscaled score coordinates. It is null until onPrepareDraw,
     * so any draw call made earlier throws NullPointerException, and so does an area id never
     * registered through createLineArea.
     */
    private Map<Integer, Rect> m_mapRect = null; // location

    private DrawingView m_drawingView;
    private CheckView m_checkView;
    private ScrollView m_scrollView;

    /**
     * Set on the drawing and check views as scaleX/scaleY. The overlay views are not scaled this
     * way, so their coordinates are multiplied by this value instead.
     */
    private float m_scale = 1.0f; // display scale factor

    /**
     * Bar width that corresponds to a cursor scale of 1; onPrepareDraw divides bar_width by it.
     */
    private final float m_normalFontSize = 60;
    /**
     * Product of the bar-width ratio and m_scale, recomputed only in createCursorAndBall; the
     * cursor, ball and A/B images are scaled by it.
     */
    private float m_cursorScale = 1.0f;
    /**
     * Cursor height in on-screen pixels, i.e. already multiplied by m_scale.
     */
    private int m_cursorHeight;
    private ImageView m_cursorView;
    private ImageView m_ballView;
    private ImageView m_imageAView;
    private ImageView m_imageBView;
    private TextView m_textBpmView;

    private boolean m_isManualTouchEnabled = true; // when false, touches on the scroll view are consumed

    public MusicView(@NonNull Context context) {
        super(context);
        m_context = context;
        // The cast requires the context to be an Activity, otherwise a ClassCastException is
        // thrown. The activity is needed for runOnUiThread in the posting methods.
        m_activity = (Activity) m_context;
    }

    public MusicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        m_activity = (Activity) m_context;
    }

    public MusicView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_context = context;
        m_activity = (Activity) m_context;
    }

    public MusicView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        m_context = context;
        m_activity = (Activity) m_context;
    }

    /**
     * Read by the touch listener installed in initView; a change takes effect on the next touch
     * event.
     */
    public void EnableManualTouch(boolean bEnabled) {
        m_isManualTouchEnabled = bEnabled;
    }

    /**
     * clear correct sign
     * change UI in thread.
     */
    public void clearCorrectSign(int clear_flag) {
        // clear_flag is not used; the work is posted so it can be called from any thread.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearCorrectSignImp();
            }
        });
    }
    // clear implement
    public void clearCorrectSignImp() {
        // Null until initView runs, so a call made before then does nothing.
        if (m_checkView != null){
            m_checkView.clearImages();
        }
    }

    /**
     * clear correct sign in range
     * change UI in thread.
     */
    public void clearCorrectSignInRange(int start_tick, int end_tick, int clear_flag, int size) {
        // size is not forwarded; only the tick range and flag reach the check view.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearCorrectSignInRangeImp(start_tick, end_tick, clear_flag);
            }
        });
    }
    // clear in range implement
    public void clearCorrectSignInRangeImp(int start_tick, int end_tick, int clear_flag){
        if (m_checkView != null){
            m_checkView.clearImagesInRange(start_tick, end_tick, clear_flag);
        }
    }

    public void clearView(){
        // No null checks on the drawing and check views, so initView must have run. Unlike the
        // posting methods, this touches views directly and must be called on the UI thread.
        m_drawingView.clearDraw();
        m_checkView.clear();
        if (m_cursorView != null) {
            m_cursorView.setVisibility(View.INVISIBLE);
        }
        if (m_ballView != null) {
            m_ballView.setVisibility(View.INVISIBLE);
        }
        if (m_textBpmView != null){
            m_textBpmView.setVisibility(View.INVISIBLE);
        }
        if (m_imageAView != null){
            m_imageAView.setVisibility(View.INVISIBLE);
        }
        if (m_imageBView != null){
            m_imageBView.setVisibility(View.INVISIBLE);
        }
    }

    public void createBpmText(float x, float y, int text_id, int font_size, int in_point_distance, int area_id) {

        // If no typeface is found for text_id, the method returns and the BPM view keeps its
        // previous visibility and position.
        final Typeface font_name = MusicResource.getTypeface(text_id, true);

        if (font_name == null){
            return;
        }

        m_textBpmView.setVisibility(VISIBLE);
        m_textBpmView.setTextColor(Color.BLACK);
        // The TextView is not scaled by a view transform, so the font size is scaled here; e.g. 40
        // at scale 1.5 gives 60 px.
        m_textBpmView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(font_size * m_scale));
        m_textBpmView.setTypeface(font_name);
        Paint.FontMetricsInt fm = m_textBpmView.getPaint().getFontMetricsInt();
        // Half of the font's top-to-bottom span; subtracting it from y puts y at the vertical
        // middle of the text box.
        float text_height = (fm.bottom - fm.top) / 2.0f;

        Rect r = m_mapRect.get(area_id);
        // Area-local x plus the area's left, then scaled; e.g. x 10, left 100, scale 2 gives 220.
        m_textBpmView.setX((x + r.left) * m_scale);
        m_textBpmView.setY((y + r.top) * m_scale - text_height);
    }

    /**
     * draw correct sign
     * change UI in thread.
     */
    public void drawCorrectSign(int start_tick, int end_tick, int im_sign, float x, float y, float im_size, int size, int area_id) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawCorrectSignImp(start_tick, end_tick, im_sign, x, y, im_size, area_id);
            }
        });
    }
    // draw correct
    public void drawCorrectSignImp(int start_tick, int end_tick, int im_sign, float x, float y, float im_size, int area_id){
        if (m_checkView != null){
            // The check view is scaled by its view transform, so only the area offset is added
            // here, not m_scale.
            Rect r = m_mapRect.get(area_id);
            m_checkView.addImage(start_tick, end_tick, im_sign, x + r.left, y + r.top, im_size);
        }
    }

    public void drawDashedLine(float x1, float y1, float x2, float y2,  float interval_1, float interval_2, int color, int line_width, int area_id, int size) {

        Rect r = m_mapRect.get(area_id);
        // line_width is not passed on; the dash intervals and color go to the drawing view as
        // given.
        m_drawingView.drawDashedLine((float)(x1+r.left), (float)(y1+r.top), (float)(x2+r.left), (float)(y2+r.top), interval_1, interval_2, color);
    }

    // line_width is ignored
    public void drawLine(float x1, float y1, float x2, float y2, int line_color, int line_width, int area_id, int size)
    {
        Rect r = m_mapRect.get(area_id);
        m_drawingView.drawLine((float)(x1+r.left), (float)(y1+r.top), (float)(x2+r.left), (float)(y2+r.top), line_color);
    }

    public void drawMusicText(int unicode, int font_size, int color, float x, float y, int size, int area_id, int nTemp) {
        // The code point is turned into a string by MusicResource and drawn with the symbol font
        // through drawText, which does not forward color.
        drawText(MusicResource.getText(unicode), MusicScoreAPI.FontType.FONT_TYPE_SYMBOL.ordinal(), font_size,  color, x, y, size, area_id, nTemp);
    }

    public void drawMusicTextScaled(int unicode, int font_size, int color, float x, float y, float sx, float sy, int size, int area_id, int nTemp) {
        drawTextScaled(MusicResource.getText(unicode), MusicScoreAPI.FontType.FONT_TYPE_SYMBOL.ordinal(), font_size,  color, x, y, sx, sy, size, area_id, nTemp);
    }

    public void drawPolygon(float[] points, int num_point, boolean is_closed, int color, int line_width, int area_id, int size) {
        Rect r = m_mapRect.get(area_id);
        // points holds interleaved x,y pairs and must have at least num_point*2 values; e.g.
        // num_point 3 reads six floats. A shifted copy is built so the caller's array is left
        // unchanged.
        float[] points_all = new float[num_point * 2];
        for (int i = 0; i < num_point; ++i){
            int id1 = i * 2;
            int id2 = id1 + 1;
            points_all[id1] = points[id1] + r.left;
            points_all[id2] = points[id2] + r.top;
        }
        m_drawingView.drawPolygon(points_all, num_point, is_closed, color);
    }

    public void drawText(String text, int font_id, int font_size, int color, float x, float y, int size, int area_id, int nTemp)
    {
        Rect r = m_mapRect.get(area_id);
        // Offsets by the area's top-left corner; scaling comes from the drawing view's own
        // transform.
        m_drawingView.drawText(text, font_id, font_size, size, r.left + x, r.top + y);
    }

    public void drawTextScaled(String text, int font_id, int font_size, int color, float x, float y, float sx, float sy, int size, int area_id, int nTemp )
    {
        Rect r = m_mapRect.get(area_id);
        m_drawingView.drawTextScaled(text, font_id, font_size, size, r.left + x, r.top + y, sx, sy);
    }

    public void drawTitleText(String text, int font_size, int color, float x, float y, int size, int area_id, int nTemp) {
        Rect r = m_mapRect.get(area_id);
        // Same as drawText, but with the title font in place of a caller-given font id.
        m_drawingView.drawText(text, MusicScoreAPI.FontType.FONT_TYPE_TITLE.ordinal(), font_size, size, r.left + x, r.top + y);
    }

    public void initView(ScrollView scroll_view) {
        m_scrollView = scroll_view;

        // block manual scroll while manual touch is disabled
        scroll_view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the event, so the ScrollView does not scroll while
                // manual touch is disabled.
                return !m_isManualTouchEnabled;
            }
        });

        // create drawing view
        setPivotX(0);
        // A pivot of 0 makes scaling grow from the top-left corner, so scaled score coordinates
        // line up with overlay positions computed as coordinate times m_scale.
        setPivotY(0);
        m_drawingView = new DrawingView(m_context);
        m_drawingView.setPivotX(0);
        m_drawingView.setPivotY(0);
        m_drawingView.setScaleX(m_scale);
        m_drawingView.setScaleY(m_scale);
        addView(m_drawingView);

        // create check view
        m_checkView = new CheckView(m_context);
        m_checkView.setPivotX(0);
        m_checkView.setPivotY(0);
        m_checkView.setScaleX(m_scale);
        m_checkView.setScaleY(m_scale);
        addView(m_checkView);

        // create bpm text
        m_textBpmView = new TextView(m_context);
        // Added without a scale transform; createBpmText scales its font size and position
        // instead.
        addView(m_textBpmView);

        // create cursor
        String external_path = MusicResource.getResourceDir();
        // Each image view may come back null if loading fails. It is added only when created, and
        // later methods check for null before using it.
        m_cursorView = MusicResource.create9PatchImageView(m_context, external_path + "ImageGenerated/cursor_out.9.png");
        if (m_cursorView != null) {
            m_cursorView.setPivotX(0.5f);
            m_cursorView.setPivotY(0.5f);
            m_cursorView.setVisibility(INVISIBLE);
            addView(m_cursorView);
        }

        // create ball
        m_ballView = MusicResource.createImageView(m_context, external_path + "Image/ball.png", false);
        if (m_ballView != null){
            m_ballView.setPivotX(0.5f);
            m_ballView.setPivotY(0.5f);
            m_ballView.setVisibility(INVISIBLE);
            addView(m_ballView);
        }

        // create A
        m_imageAView = MusicResource.createImageView(m_context, external_path + "Image/a.png", false);
        if (m_imageAView != null){
            m_imageAView.setVisibility(INVISIBLE);
            addView(m_imageAView);
        }

        // create B
        m_imageBView = MusicResource.createImageView(m_context, external_path + "Image/b.png", false);
        if (m_imageBView != null){
            m_imageBView.setVisibility(INVISIBLE);
            addView(m_imageBView);
        }

        // Gives the drawing view a reference back to this layout.
        m_drawingView.setMusicView(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // A scale transform on the children does not change this layout's measured size, so the
        // bottom is stretched by the scale; e.g. height 1000 at scale 1.5 sets bottom to top +
        // 1500.
        setBottom(Math.round((getBottom() - getTop()) * m_scale) + getTop());
    }

    public void onPrepareDraw(int reserved, int total_width, int total_height, int bar_width, float line_buffer_width_percent, int line_buffer_height, int ctrl_buffer_height, int wave_num) {
        // A fresh map on each preparation, so every area must be registered again through
        // createLineArea before drawing.
        m_mapRect = new HashMap<Integer, Rect>();
        m_drawHeight = total_height;
        m_staffWidth = total_width;
        total_width += 10; // extra 10 to the right
        m_drawingView.onPrepareDraw(total_width, total_height);
        // Needs the check view to already be attached with layout params, i.e. initView must have
        // run.
        ViewGroup.LayoutParams params = m_checkView.getLayoutParams();
        params.width = total_width;
        params.height = total_height;
        m_checkView.setLayoutParams(params);

        // For example, bar_width 60, percent 0.5, wave_num 2 and ctrl_buffer_height 20 give
        // 60*0.5*3 + 20*1 = 110.
        float line_height = bar_width * line_buffer_width_percent * (wave_num + 1) + ctrl_buffer_height * (wave_num - 1);
        // With bar_width 60 the ratio is 1.
        float scale_value = bar_width / m_normalFontSize;
        createCursorAndBall(line_height, scale_value);
    }

    private void createCursorAndBall(float line_height, float scale){

        // Cursor sizing is skipped entirely if any one of the four images failed to load.
        if(m_cursorView == null || m_ballView == null || m_imageAView == null || m_imageBView == null ){
            return;
        }

        m_cursorHeight = Math.round(line_height * m_scale);
        m_cursorScale = scale * m_scale;
        m_cursorView.setScaleX(m_cursorScale);
        m_cursorView.setScaleY(m_cursorScale);
        ViewGroup.LayoutParams params = m_cursorView.getLayoutParams();
        // The layout height is divided by the scale so that after the view transform it equals
        // m_cursorHeight. For example, line_height 110 and m_scale 2 give 220; with a cursor scale
        // of 2 the layout height is 110, drawn as 220.
        params.height = Math.round(m_cursorHeight / m_cursorScale);
        m_cursorView.setLayoutParams(params);

        MusicResource.scaleImageView(m_ballView, m_cursorScale);
        MusicResource.scaleImageView(m_imageAView, m_cursorScale);
        MusicResource.scaleImageView(m_imageBView, m_cursorScale);
    }

    public void createLineArea(int line_id, int area_id, float x, float y, float width, float height) {
        // Coordinates are truncated to int, so 10.7 becomes 10; the rectangle stays in unscaled
        // coordinates.
        m_mapRect.put(area_id, new Rect((int) x, (int) y, (int) (x + width), (int) (y + height)));
    }

    public void onEndDraw(int rect_count) {
        // rect_count is not used.
        m_drawingView.onEndDraw();
    }

    private void scrollToY(float scroll_y){
        if (m_scrollView != null) {
            m_scrollView.scrollTo(0, (int) scroll_y);
        }
    }

    public void onTouch(int x, int y) {
        // don't need scale
        float scrollY = (float)m_scrollView.getScrollY();
        // The scroll offset is converted back to unscaled score units; e.g. 300 at scale 1.5 gives
        // 200. m_scrollView must be set by initView first.
        scrollY /= m_scale;
        MusicScoreAPI.clickPosition(m_viewId, x, y, scrollY);
    }

    public void resetScroll() {
        scrollToY(0);
    }

    public float getScale() {
        return m_scale;
    }

    public void setScale(float scale) {
        // Only the drawing and check views are rescaled here. Overlay positions change on their
        // next update, and the cursor scale only after the next onPrepareDraw.
        m_scale = scale;
        if (m_drawingView != null) {
            m_drawingView.setScaleX(m_scale);
            m_drawingView.setScaleY(m_scale);
        }
        if (m_checkView != null){
            m_checkView.setScaleX(m_scale);
            m_checkView.setScaleY(m_scale);
        }
    }

    public void setViewId(int viewID) {
        m_viewId = viewID;
    }

    public int getViewId(){ return m_viewId; }

    public void showASign(int set_result, float x, float y, int size, int area_id) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showASignImp(set_result, x, y, area_id);
            }
        });
    }
    // showA implement
    public void showASignImp(int set_result, float x, float y, int area_id){

        if ( m_imageAView == null){
            return;
        }

        // Any other result value leaves the marker as it is.
        if (set_result == MusicScoreAPI.SetABResult.OK.value() ||
                set_result == MusicScoreAPI.SetABResult.OK_RUN.value()){
            m_imageAView.setVisibility(VISIBLE);

            Rect r = m_mapRect.get(area_id);
            // Centres the marker on the scaled point; getWidth()/2 is integer division, and the
            // width is 0 before the view has been laid out.
            float x_pt = (x + r.left) * m_scale - m_imageAView.getWidth() / 2;
            float y_pt = (y + r.top) * m_scale - m_imageAView.getHeight() / 2;
            m_imageAView.setX(x_pt);
            m_imageAView.setY(y_pt);

        }else if (set_result == MusicScoreAPI.SetABResult.RESET_OK.value() ||
                set_result == MusicScoreAPI.SetABResult.CLEAR_OK.value()){
            // Hides the marker without moving it.
            m_imageAView.setVisibility(INVISIBLE);
        }
    }

    public void showBSign(int set_result, float x, float y, int size, int area_id) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBSignImp(set_result, x, y, area_id);
            }
        });
    }
    // showB implement
    public void showBSignImp(int set_result, float x, float y, int area_id){

        if ( m_imageBView == null){
            return;
        }

        if (set_result == MusicScoreAPI.SetABResult.OK.value() ||
                set_result == MusicScoreAPI.SetABResult.OK_RUN.value()){
            m_imageBView.setVisibility(VISIBLE);

            Rect r = m_mapRect.get(area_id);
            float x_pt = (x + r.left) * m_scale - m_imageBView.getWidth() / 2;
            float y_pt = (y + r.top) * m_scale - m_imageBView.getHeight() / 2;
            m_imageBView.setX(x_pt);
            m_imageBView.setY(y_pt);

        }else if (set_result == MusicScoreAPI.SetABResult.RESET_OK.value() ||
                set_result == MusicScoreAPI.SetABResult.CLEAR_OK.value()){
            m_imageBView.setVisibility(INVISIBLE);
        }
    }

    public void updateBpmText(String text, int size) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBpmTextImp(text);
            }
        });
    }
    // bpm implement
    public void updateBpmTextImp(String text) {
        // No null check, so initView must have run before the posted task executes.
        m_textBpmView.setText(text);
    }

    public void updateCursor(int show_flag, float x, float y, float height, float scroll_y, int size) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Coordinates are scaled before posting because the cursor and ball are not inside
                // a scaled view.
                updateCursorImp(show_flag, x * m_scale, y * m_scale, height * m_scale, scroll_y * m_scale);
            }
        });
    }

    // cursor implement
    public void updateCursorImp(int show_flag, float x, float y, float height, float scroll_y){

        if ( m_cursorView == null){
            return;
        }

        if (MusicScoreAPI.ShowCursorFlag.isFlagOn(show_flag, MusicScoreAPI.ShowCursorFlag.SHOW_CURSOR_ON)){
            m_cursorView.setVisibility(VISIBLE);
            // getWidth() ignores the view's scale, so multiplying by m_cursorScale gives the
            // on-screen width; half of it is subtracted to centre the cursor on x.
            m_cursorView.setX(x - m_cursorView.getWidth() * m_cursorScale / 2.0f);
            // Centres the cursor vertically on y using its on-screen height.
            m_cursorView.setY(y - m_cursorHeight / 2.0f);

        }else{
            m_cursorView.setVisibility(INVISIBLE);
        }

        if (m_ballView == null){
            // ball image not loaded, nothing to show
        }else if (MusicScoreAPI.ShowCursorFlag.isFlagOn(show_flag, MusicScoreAPI.ShowCursorFlag.SHOW_CURSOR_BALL_ON)){
            m_ballView.setVisibility(VISIBLE);
            m_ballView.setX(x - m_ballView.getWidth() * m_cursorScale / 2.0f);
            // The ball's scaled bottom is placed half a cursor height above height. For example,
            // height 500, cursor height 220 and a ball 30 px tall at cursor scale 2 give 500 - 110
            // - 60 = 330.
            m_ballView.setY(height - m_cursorHeight / 2.0f - m_ballView.getHeight() * m_cursorScale);
        }else{
            m_ballView.setVisibility(INVISIBLE);
        }

        // Runs whatever the flags are, so hiding the cursor still scrolls to scroll_y.
        scrollToY(scroll_y);
    }

}
