/*
 * A custom Android view that records drawing commands and replays them when it paints, used here
 * to render music notation. Callers first call onPrepareDraw to empty every buffer and size the
 * view, then queue text, lines, dashed lines and polygons through the draw methods, and finally
 * call onEndDraw so the system runs onDraw. The two Paint objects are shared by all primitives, so
 * each drawing helper sets the paint state it relies on. A tap, meaning a press and release less
 * than 8 pixels apart, is passed to the MusicView given through setMusicView.
 */
package com.quanevan.music.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.quanevan.music.api.MusicScoreAPI;
import com.quanevan.music.controller.MusicResource;
import com.quanevan.music.view.MusicView;

import java.util.ArrayList;

public class DrawingView extends View {
    // 绘图信息
    private ArrayList<TextInfo> m_listText;
    /**
     * Scaled text is painted last in onDraw, so it appears above every other primitive.
     */
    private ArrayList<TextInfo> m_listTextScaled;
    private ArrayList<LineInfo> m_listLine;
    private ArrayList<DashedLineInfo> m_listDashedLine;
    private ArrayList<PolygonInfo> m_listPolygon;

    private Paint m_paint;
    /**
     * A separate paint keeps the dash path effect off the paint used for text, solid lines and
     * polygons.
     */
    private Paint m_paintDashed;

    // 点击事件
    private MusicView m_musicView;
    /**
     * Press position saved on ACTION_DOWN and compared with the release position on ACTION_UP.
     */
    private float m_clickX;
    private float m_clickY;

    //----------------------------------------------------------------------------------------------
    // 绘制内容
    private class TextInfo {
        public String txt;
        public int fontType;
        public int fontSize;
        public int alignType;
        public float posX;
        public float posY;
        /**
         * Unscaled text queued by drawText stores 1 for both factors.
         */
        public float scaleX;
        public float scaleY;
        // 构造函数
        public TextInfo(String s, int nFontType, int nFontSize, int nAlignType, float x, float y, float scalex, float scaley) {
            this.txt = s;
            this.fontType = nFontType;
            this.fontSize = nFontSize;
            this.alignType = nAlignType;
            this.posX = x;
            this.posY = y;
            this.scaleX = scalex;
            this.scaleY = scaley;
        }
    }

    private class LineInfo {
        public float startX;
        public float startY;
        public float endX;
        public float endY;
        public int width;
        // 构造函数
        public LineInfo( float sX, float sY, float eX, float eY, int width) {
            this.startX = sX;
            this.startY = sY;
            this.endX = eX;
            this.endY = eY;
            this.width = width;
        }
    }

    private class DashedLineInfo {
        public float startX;
        public float startY;
        public float endX;
        public float endY;

        public float dashLength;
        public float gapLength;

        public int width;
        // 构造函数
        public DashedLineInfo(float sX, float sY, float eX, float eY, float dashLength, float gapLength, int width) {
            this.startX = sX;
            this.startY = sY;
            this.endX = eX;
            this.endY = eY;

            this.dashLength = dashLength;
            this.gapLength = gapLength;

            this.width = width;
        }
    }

    private class PolygonInfo {
        /**
         * Flattened coordinate pairs x0, y0, x1, y1 and so on; it needs at least 2 * pointCount
         * entries.
         */
        public float[] arrValue;
        public int pointCount;
        public boolean isClosed;
        public int strokeWidth; // 线条宽度
        // 构造函数
        public PolygonInfo(float[] arrValue, int pointCount, boolean isClosed, int strokeWidth) {
            this.arrValue = arrValue;
            this.pointCount = pointCount;
            this.isClosed = isClosed;

            this.strokeWidth = strokeWidth;
        }
    }

    //----------------------------------------------------------------------------------------------
    // 重载构造函数
    public DrawingView(Context context) {
        super(context);

        // 初始化
        init();
    }

    public DrawingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // 初始化
        init();
    }

    public DrawingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 初始化
        init();
    }

    public DrawingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // 初始化
        init();
    }

    //----------------------------------------------------------------------------------------------
    // 初始化
    private void init() {
        m_listText = new ArrayList<TextInfo>();
        m_listTextScaled = new ArrayList<TextInfo>();
        m_listLine = new ArrayList<LineInfo>();
        m_listDashedLine = new ArrayList<DashedLineInfo>();
        m_listPolygon = new ArrayList<PolygonInfo>();

        // 使用paint
        m_paint = new Paint();
        m_paintDashed = new Paint();
    }

    //----------------------------------------------------------------------------------------------
    public void drawText(String s, int nFontType, int nFontSize, int nAlignType, float posX, float posY) {
        // Queues only; nothing is painted until the view is invalidated and onDraw replays the
        // list.
        m_listText.add(new TextInfo(s, nFontType, nFontSize, nAlignType, posX, posY, 1, 1));
    }

    public void drawTextScaled(String s, int nFontType, int nFontSize, int nAlignType, float posX, float posY, float scalex, float scaley) {
        m_listTextScaled.add(new TextInfo(s, nFontType, nFontSize, nAlignType, posX, posY, scalex, scaley));
    }

    public void drawLine(float sX, float sY, float eX, float eY, int width) {
        m_listLine.add(new LineInfo(sX, sY, eX, eY, width));
    }

    public void drawDashedLine(float sX, float sY, float eX, float eY, float dashLength, float gapLength, int width) {
        m_listDashedLine.add(new DashedLineInfo(sX, sY, eX, eY, dashLength, gapLength, width));
    }

    public void drawPolygon(float[] arrValue, int pointCount, boolean isClosed, int strokeWidth) {
        m_listPolygon.add(new PolygonInfo(arrValue, pointCount, isClosed, strokeWidth));
    }

    // 清理缓存的绘图
    public void clearDraw() {
        m_listText.clear();
        m_listLine.clear();
        m_listPolygon.clear();

        invalidate();
    }

    //----------------------------------------------------------------------------------------------
    private void drawTextScaledImp(Canvas canvas, TextInfo tInfo) {
        Typeface typeface = MusicResource.getTypeface(tInfo.fontType, true);
        if (typeface == null) {
            return;
        }

        // 文字位置、对齐等处理
        int nHAlign = tInfo.alignType & 0x000000FF;
        int nVAlign = tInfo.alignType >> 16;
        // If no ordinal matches, the alignment left on the shared m_paint by the previous text
        // stays in effect.
        if (nHAlign == MusicScoreAPI.HAlignType.H_ALIGN_CENTER.ordinal()) {
            m_paint.setTextAlign(Paint.Align.CENTER);
        } else if (nHAlign == MusicScoreAPI.HAlignType.H_ALIGN_LEFT.ordinal()) {
            m_paint.setTextAlign(Paint.Align.LEFT);
        } else if (nHAlign == MusicScoreAPI.HAlignType.H_ALIGN_RIGHT.ordinal()) {
            m_paint.setTextAlign(Paint.Align.RIGHT);
        }

        if (nVAlign == MusicScoreAPI.VAlignType.V_ALIGN_CENTER.ordinal()) {

        } else if (nVAlign == MusicScoreAPI.VAlignType.V_ALIGN_BOTTOM.ordinal()) {

        } else if (nVAlign == MusicScoreAPI.VAlignType.V_ALIGN_TOP.ordinal()) {

        }

        m_paint.setColor(Color.BLACK);
        m_paint.setTextSize(tInfo.fontSize);
        m_paint.setTypeface(typeface);

        // Ascent is negative and descent positive, so with ascent -30 and descent 8 the midpoint
        // is -11. Its absolute value, 11, moves the baseline down so the glyphs sit roughly
        // centred on posY.
        float deltaY = (m_paint.ascent() + m_paint.descent()) / 2;
        deltaY = Math.abs(deltaY);

        float posX = tInfo.posX;
        float posY = tInfo.posY + deltaY;

        // Scaling about (posX, posY) keeps the anchor point fixed. The inverse scale afterwards
        // restores the canvas for the next scaled text.
        canvas.scale(tInfo.scaleX, tInfo.scaleY, posX, posY);

        canvas.drawText(tInfo.txt, posX, posY, m_paint);
        canvas.scale(1.0f / tInfo.scaleX, 1.0f / tInfo.scaleY, posX, posY);
    }

    private void drawTextImp(Canvas canvas, TextInfo tInfo) {
        Typeface typeface = MusicResource.getTypeface(tInfo.fontType, true);
        if (typeface == null) {
            return;
        }

        // 文字位置、对齐等处理
        int nHAlign = tInfo.alignType & 0x000000FF;
        int nVAlign = tInfo.alignType >> 16;
        if (nHAlign == MusicScoreAPI.HAlignType.H_ALIGN_CENTER.ordinal()) {
            m_paint.setTextAlign(Paint.Align.CENTER);
        } else if (nHAlign == MusicScoreAPI.HAlignType.H_ALIGN_LEFT.ordinal()) {
            m_paint.setTextAlign(Paint.Align.LEFT);
        } else if (nHAlign == MusicScoreAPI.HAlignType.H_ALIGN_RIGHT.ordinal()) {
            m_paint.setTextAlign(Paint.Align.RIGHT);
        }

        m_paint.setColor(Color.BLACK);
        m_paint.setTextSize(tInfo.fontSize);
        m_paint.setTypeface(typeface);

        float deltaY = 0;
        // Symbol glyphs are drawn with their baseline exactly at posY.
        if (tInfo.fontType != MusicScoreAPI.FontType.FONT_TYPE_SYMBOL.ordinal()) { // 符号字体不需要居中
            // 文本
            Rect rectText = new Rect();
            m_paint.getTextBounds(tInfo.txt, 0, tInfo.txt.length(), rectText);

            if (tInfo.fontType == MusicScoreAPI.FontType.FONT_TYPE_NUMBERED.ordinal()) {
                // Puts the bottom of the glyph's tight bounds on posY. Bounds are relative to the
                // baseline, so a bottom of 3 lifts the text by 3.
                deltaY = -rectText.bottom;
            } else {
                // 文字边界上沿相对基线的偏移
                float deltaTop = rectText.top;
                // 基线到下沿的距离
                float deltaBottom = m_paint.descent();

                // With a bounds top of -20 and a descent of 6, deltaY = -(-20 + 6) / 2 = 7. The
                // baseline drops 7 pixels, so the span from glyph top to descent is centred on
                // posY.
                if (nVAlign == MusicScoreAPI.VAlignType.V_ALIGN_CENTER.ordinal()) { // 居中：竖向居中
                    // 居中时要减去
                    deltaY = -(deltaTop + deltaBottom) / 2f;
                } else if (nVAlign == MusicScoreAPI.VAlignType.V_ALIGN_BOTTOM.ordinal()) {
                    deltaY = -deltaBottom;
                } else if (nVAlign == MusicScoreAPI.VAlignType.V_ALIGN_TOP.ordinal()) {
                    deltaY = -deltaTop;
                } else if (nVAlign == MusicScoreAPI.VAlignType.V_ALIGN_LYRIC.ordinal()) { // 歌词：按字体上下沿居中
                    // The font ascent replaces the tight bounds top, so every lyric line shifts by
                    // the same amount whatever its letters.
                    deltaTop = m_paint.ascent(); // 注意这里是负值
                    deltaY = -(deltaTop + deltaBottom) / 2f;
                }
            }
        }

        float posX = tInfo.posX;
        // Rounding puts the baseline on a whole pixel.
        float posY = Math.round(tInfo.posY + deltaY);
        canvas.drawText(tInfo.txt, posX, posY, m_paint);
    }

    private void drawDashedLineImp(Canvas canvas, DashedLineInfo nInfo) {
        // 画虚线
        Path mPath = new Path();
        mPath.moveTo(nInfo.startX, nInfo.startY);
        mPath.lineTo(nInfo.endX, nInfo.endY);
        // 虚线的实线长度和空白长度
        float []arrInterval = new float[]{nInfo.dashLength, nInfo.gapLength};
        // A phase of 0 starts the pattern with a dash at the start point. For example, intervals
        // {4, 2} repeat 4 pixels drawn and 2 pixels skipped.
        DashPathEffect mPathEffect = new DashPathEffect(arrInterval, 0);

        m_paintDashed.setStyle(Paint.Style.STROKE);
        m_paintDashed.setColor(Color.BLACK);
        m_paintDashed.setStrokeWidth(nInfo.width);
        m_paintDashed.setAntiAlias(true);
        m_paintDashed.setPathEffect(mPathEffect);

        canvas.drawPath(mPath, m_paintDashed);
    }

    private void drawLineImp(Canvas canvas, LineInfo nInfo) {
        // 画线
        m_paint.setColor(Color.BLACK);
        // drawLine strokes regardless of the paint style, and this width stays on the shared paint
        // for later primitives.
        m_paint.setStrokeWidth(nInfo.width);
        m_paint.setAntiAlias(true);
        canvas.drawLine(nInfo.startX, nInfo.startY, nInfo.endX, nInfo.endY, m_paint);
    }

    private void drawPolygonImp(Canvas canvas, PolygonInfo nInfo) {
        // 画多边形
        Path mPath = new Path();
        float[] arrValue = nInfo.arrValue;

        mPath.moveTo(arrValue[0], arrValue[1]);
        // Point index i reads entries 2i and 2i+1. With pointCount 3, entries 0 to 5 are used.
        for (int index = 1; index < nInfo.pointCount; index++) {
            mPath.lineTo(arrValue[index*2], arrValue[index*2+1]);
        }
        if (nInfo.isClosed) { // 封闭填充
            mPath.close();
            // A filled shape ignores strokeWidth; only open shapes use it.
            m_paint.setStyle(Paint.Style.FILL);
        } else { // 画线
            m_paint.setStyle(Paint.Style.STROKE);
            m_paint.setStrokeWidth(nInfo.strokeWidth);
        }
        canvas.drawPath(mPath, m_paint);
        // Putting the style back to FILL stops a stroke style from carrying over to the scaled
        // text drawn after polygons, which would otherwise be outlined.
        m_paint.setStyle(Paint.Style.FILL);
    }


    //----------------------------------------------------------------------------------------------
    // 准备绘制：清空缓存的绘图并设置尺寸
    public void onPrepareDraw(int nWidth, int nHeight) {
        m_listText.clear();
        m_listTextScaled.clear();
        m_listLine.clear();
        m_listDashedLine.clear();
        m_listPolygon.clear();

        // The view needs layout params before this call, which in practice means it must already
        // be placed in a parent. setLayoutParams then requests a new layout at the given size.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = nWidth;
        layoutParams.height = nHeight;
        setLayoutParams(layoutParams);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order of these loops sets the stacking: text, then solid lines, dashed lines and
        // polygons, with scaled text on top.
        super.onDraw(canvas);

        // 文本
        for (TextInfo itInfo : m_listText)
            drawTextImp(canvas, itInfo);

        // 线条
        for (LineInfo itInfo : m_listLine)
            drawLineImp(canvas, itInfo);

        for (DashedLineInfo itInfo : m_listDashedLine)
            drawDashedLineImp(canvas,itInfo);

        // 画多边形
        for (PolygonInfo itInfo : m_listPolygon)
            drawPolygonImp(canvas, itInfo);

        for (TextInfo itInfo : m_listTextScaled)
            drawTextScaledImp(canvas, itInfo);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is compared without masking, so events that carry a pointer index in the
        // action bits match neither branch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            m_clickX = event.getX();
            m_clickY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            float deltaX = x - m_clickX;
            float deltaY = y - m_clickY;
            // 64 is 8 squared, so the press counts as a tap only if the finger moved less than 8
            // pixels. For example, a move of (5, 5) gives 50 and counts as a tap, while (6, 6)
            // gives 72 and does not.
            if (deltaX*deltaX + deltaY*deltaY < 64f){
                // Coordinates are truncated to whole view pixels before they are passed on.
                // m_musicView must already be set through setMusicView.
                m_musicView.onTouch((int)x, (int)y);
            }
        }
        // Returning true for every event claims the gesture, which is what lets ACTION_UP reach
        // this view after ACTION_DOWN.
        return true;
    }

    /**
     * 绘制完毕：调用invalidate，绘图完成后会自动调用onDraw方法
     */
    public void onEndDraw() {
        invalidate();
    }

    /**
     * 事件接口
     */
    public void setMusicView(MusicView nMusicView) {
        // This receiver gets the tap coordinates from onTouchEvent.
        m_musicView = nMusicView;
    }
}
