/*
 * Keeps a list of correctness signs and draws them all on each onDraw. Each sign has a tick range,
 * a sign id, a centre point and a width. addImage appends a sign, clearImagesInRange drops the
 * signs wholly inside a tick range, and clearImages and clear empty the list. Every change calls
 * invalidate so the view redraws.
 */
package com.quanevan.music.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.quanevan.music.controller.MusicResource;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 音准评测图层：在乐谱坐标上画 perfect/good/miss 图标（图片取自 MusicResource.getImageInfo）。
 * 缩放由 MusicView 通过 setScaleX/Y 设置。
 */
public class CheckView extends View {
    private final ArrayList<SignInfo> m_listSign = new ArrayList<SignInfo>();
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF m_rect = new RectF();

    private static class SignInfo {
        int startTick;
        int endTick;
        int sign;
        float x;
        float y;
        float size;
    }

    public CheckView(Context context) {
        super(context);
    }

    /**
     * 添加一个评测图标，(x, y) 为图标中心，size 为图标宽度（高度按图片比例）。
     */
    public void addImage(int startTick, int endTick, int sign, float x, float y, float size) {
        SignInfo info = new SignInfo();
        info.startTick = startTick;
        info.endTick = endTick;
        info.sign = sign;
        info.x = x;
        info.y = y;
        info.size = size;
        m_listSign.add(info);
        invalidate();
    }

    public void clearImages() {
        m_listSign.clear();
        invalidate();
    }

    /**
     * 删除落在 [startTick, endTick] 区间内的图标（clearFlag 由引擎给出，这里不区分）。
     */
    public void clearImagesInRange(int startTick, int endTick, int clearFlag) {
        Iterator<SignInfo> it = m_listSign.iterator();
        while (it.hasNext()) {
            SignInfo info = it.next();
            // The range is inclusive and must contain the whole sign. For range 0–20, a sign at
            // 10–20 is removed but one at 10–25 is kept.
            if (info.startTick >= startTick && info.endTick <= endTick) {
                // Removing through the iterator avoids ConcurrentModificationException.
                it.remove();
            }
        }
        invalidate();
    }

    public void clear() {
        clearImages();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (SignInfo info : m_listSign) {
            CorrectImageInfo image = MusicResource.getImageInfo(info.sign);
            // Signs without a usable image are skipped. The width check also guards the height
            // division below against zero.
            if (image == null || image.m_bitmap == null || image.m_width <= 0) {
                continue;
            }
            float w = info.size > 0 ? info.size : image.m_width;
            // Height keeps the image's aspect ratio. A 60×30 image at size 40 gives h 20, so
            // around centre (100, 200) the rect runs from 80,190 to 120,210.
            float h = w * image.m_height / image.m_width;
            m_rect.set(info.x - w / 2, info.y - h / 2, info.x + w / 2, info.y + h / 2);
            canvas.drawBitmap(image.m_bitmap, null, m_rect, m_paint);
        }
    }
}
