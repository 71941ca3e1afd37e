package util;

import android.animation.ValueAnimator;

/**
 * Pauses and resumes a looping rotation (of a record cover) where it is, and turns it back to
 * the start. It follows the animation's frames as its update listener.
 */
public class RotationUpdater implements ValueAnimator.AnimatorUpdateListener {
    private final ValueAnimator animator;
    private long playTime;
    private boolean paused;

    public RotationUpdater(ValueAnimator animator) {
        this.animator = animator;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        playTime = animation.getCurrentPlayTime();
    }

    public boolean isPaused() {
        return paused;
    }

    /** Stops the turning where it is. */
    public void pause() {
        if (paused) {
            return;
        }
        paused = true;
        if (animator.isStarted()) {
            playTime = animator.getCurrentPlayTime();
            animator.pause();
        }
    }

    /** Goes on turning from where it stopped. */
    public void resume() {
        if (!paused) {
            return;
        }
        paused = false;
        if (animator.isPaused()) {
            animator.resume();
        } else if (!animator.isStarted()) {
            animator.start();
            animator.setCurrentPlayTime(playTime);
        }
    }

    /** Back to the start angle, stopped. */
    public void reset() {
        playTime = 0;
        if (animator.isStarted()) {
            animator.setCurrentPlayTime(0);
            animator.pause();
        }
        paused = true;
    }
}
