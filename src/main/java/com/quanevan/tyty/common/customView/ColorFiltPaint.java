/*
 * Paints shared by the ColorFilt controls: begin opens a filtered layer when the view is disabled
 * or pressed, and end closes it. Callers must pass begin's result to end after drawing.
 */
package com.quanevan.tyty.common.customView;

import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.view.View;

/**
 * 按下变暗、禁用变淡：ColorFilt* 控件在 draw() 里用它把自身画进一个带滤镜的图层。
 */
final class ColorFiltPaint {

    private static final Paint PRESSED = new Paint();
    private static final Paint DISABLED = new Paint();

    static {
        // Each colour channel is multiplied by the matching channel of the mul colour, and zero is
        // added, so pressed views come out darker.
        PRESSED.setColorFilter(new LightingColorFilter(0xFFB3B3B3, 0));
        // Alpha 0x66 is 102 of 255, so a disabled view's layer is drawn at about 40% opacity.
        DISABLED.setAlpha(0x66);
    }

    private ColorFiltPaint() {
    }

    /** 正常状态返回 null，此时直接绘制即可 */
    private static Paint paintFor(View view) {
        // Disabled is checked first, so a view that is both disabled and pressed is faded, not
        // darkened.
        if (!view.isEnabled()) {
            return DISABLED;
        }
        if (view.isPressed()) {
            return PRESSED;
        }
        return null;
    }

    /** 需要滤镜时开一个图层并返回其 save count，否则返回 -1 */
    static int begin(View view, Canvas canvas) {
        Paint paint = paintFor(view);
        if (paint == null) {
            return -1;
        }
        // The layer starts at the scroll offset because draw() runs in scrolled coordinates; that
        // way it covers exactly the visible area.
        float left = view.getScrollX();
        float top = view.getScrollY();
        return canvas.saveLayer(left, top, left + view.getWidth(), top + view.getHeight(), paint);
    }

    static void end(Canvas canvas, int saveCount) {
        if (saveCount >= 0) {
            canvas.restoreToCount(saveCount);
        }
    }
}
