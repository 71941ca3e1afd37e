/*
 * A page in the teaching flow that holds a single VideoView. The view starts at wrap size and
 * centered. updateLayout switches it between filling the frame and wrap size, and can fade the
 * page in afterwards.
 */
package com.quanevan.tyty.inst.ui.opw.ui.step;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import page.PageItem;

/**
 * 上课流程里放一段视频的页：铺满屏幕时视频撑满，否则居中放在框里；有动画时新布局淡入。
 */
public class VideoPage extends FrameLayout implements PageItem {
    private final VideoView videoView;
    /**
     * Set through setAnimationEnabled. When it is false, updateLayout never fades, even if the
     * caller asks for animation.
     */
    private boolean animationEnabled = true;

    public VideoPage(Context context) {
        this(context, null);
    }

    public VideoPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    @Override
    public void updateLayout(boolean fullScreen, boolean animate) {
        // The existing params are reused so the CENTER gravity set in the constructor is kept.
        // Both dimensions always change together.
        LayoutParams params = (LayoutParams) videoView.getLayoutParams();
        params.width = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        videoView.setLayoutParams(params);
        // A fade starts from fully transparent and reaches opaque in 250 ms.
        if (animate && animationEnabled) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(250).start();
        } else {
            // Any running fade is cancelled first. Otherwise it would keep changing alpha after
            // this line forces the page to opaque.
            animate().cancel();
            setAlpha(1f);
        }
    }
}
