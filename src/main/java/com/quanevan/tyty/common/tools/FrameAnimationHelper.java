package com.quanevan.tyty.common.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Plays drawables one after another in an ImageView (a frame animation built in code), looping
 * until stopped.
 */
public class FrameAnimationHelper {
    private final int startFrame;
    private final int fps;

    private FrameAnimationHelper(int startFrame, int fps) {
        this.startFrame = startFrame;
        this.fps = fps;
    }

    /** Animations that start at frame startFrame and show fps frames a second. */
    public static FrameAnimationHelper create(Context context, int startFrame, int fps) {
        return new FrameAnimationHelper(startFrame, fps);
    }

    /** An animation of frames (drawable ids) in view at fps frames a second; it waits for start(). */
    public FrameAnimation animate(ImageView view, int[] frames, int fps) {
        return new FrameAnimation(view, frames, fps > 0 ? fps : this.fps, startFrame);
    }

    /** One running (or stopped) frame animation. */
    public static class FrameAnimation {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final ImageView view;
        private final int[] frames;
        private final long frameMillis;
        private int index;
        private boolean running;

        private final Runnable step = new Runnable() {
            @Override
            public void run() {
                if (!running || frames.length == 0) {
                    return;
                }
                view.setImageResource(frames[index]);
                index = (index + 1) % frames.length;
                handler.postDelayed(this, frameMillis);
            }
        };

        FrameAnimation(ImageView view, int[] frames, int fps, int startFrame) {
            this.view = view;
            this.frames = frames == null ? new int[0] : frames;
            this.frameMillis = 1000L / Math.max(fps, 1);
            this.index = this.frames.length == 0 ? 0 : Math.max(startFrame, 0) % this.frames.length;
        }

        public void start() {
            if (running || view == null) {
                return;
            }
            running = true;
            handler.post(step);
        }

        public void stop() {
            running = false;
            handler.removeCallbacks(step);
        }
    }
}
