// Stand-in for PhotoView (chrisbanes): only the members this app calls.
package github.chrisbanes.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import photo.PhotoTapListener;

/**
 * An ImageView that zooms: pinch to scale, drag to move a zoomed picture, double-tap to zoom in
 * or back out. A single tap goes to the view-tap listener.
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 3f;

    private final Matrix zoomMatrix = new Matrix();
    private float scale = 1f;
    // Not initialised here: the super constructor may already have set it from the layout.
    private ScaleType baseScaleType;
    private PhotoTapListener viewTapListener;
    private GestureDetector gestures;
    private ScaleGestureDetector scaleGestures;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (baseScaleType == null) {
            baseScaleType = ScaleType.FIT_CENTER;
        }
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // In this stub a double tap only toggles between scale 1 and 2. PhotoView steps
                // through its minimum, medium and maximum scales, which default to 1, 1.75 and 3.
                zoomTo(scale > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    // This stub has no edge check, so a zoomed picture can be dragged fully out of
                    // view. PhotoView clamps the matrix so the picture's edges stay within the
                    // view.
                    zoomMatrix.postTranslate(-dx, -dy);
                    applyZoom();
                }
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                zoomTo(target, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setOnViewTapListener(PhotoTapListener listener) {
        this.viewTapListener = listener;
    }

    /** The fit used while not zoomed; a zoomed picture goes back to it at scale 1. */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != ScaleType.MATRIX) {
            baseScaleType = scaleType;
        }
        super.setScaleType(scaleType);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    private void resetZoom() {
        scale = 1f;
        if (zoomMatrix != null) {
            zoomMatrix.reset();
        }
        if (getScaleType() == ScaleType.MATRIX && baseScaleType != null) {
            super.setScaleType(baseScaleType);
        }
    }

    private void zoomTo(float target, float focusX, float focusY) {
        if (target <= 1f) {
            resetZoom();
            return;
        }
        if (scale <= 1f) {
            // Zooming starts from the picture as it is fitted now.
            zoomMatrix.set(getImageMatrix());
        }
        zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
        scale = target;
        applyZoom();
    }

    private void applyZoom() {
        if (getScaleType() != ScaleType.MATRIX) {
            super.setScaleType(ScaleType.MATRIX);
        }
        setImageMatrix(zoomMatrix);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }
}
