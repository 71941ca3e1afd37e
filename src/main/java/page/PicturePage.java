package page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A teaching-flow page that shows one picture. Laid out full screen it fills the screen; otherwise
 * it fits inside its frame. With animation on, a new layout fades in.
 */
public class PicturePage extends AppCompatImageView implements PageItem {
    private boolean animationEnabled = true;

    public PicturePage(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public PicturePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    @Override
    public void updateLayout(boolean fullScreen, boolean animate) {
        setScaleType(fullScreen ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
        }
        if (animate && animationEnabled) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(250).start();
        } else {
            animate().cancel();
            setAlpha(1f);
        }
    }
}
