package com.quanevan.tyty.common.app;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * The screen's scaling from the design size (750 x 1334 px, turned with the screen) to device
 * pixels. Callers ask for it under the use a value is for (size, spacing, text, top bar, content,
 * margins...): every such getter gives this one scaler.
 */
public class ScreenScaler implements config.ISystemConfigManager {
    /** The design's short and long sides, in design px. */
    private static final float DESIGN_SHORT = 750f;
    private static final float DESIGN_LONG = 1334f;

    private final Context context;

    public ScreenScaler(Context context) {
        this.context = context;
    }

    private DisplayMetrics metricsOfDevice() {
        return context.getResources().getDisplayMetrics();
    }

    private boolean isLandscape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private float factorX() {
        return metricsOfDevice().widthPixels / (isLandscape() ? DESIGN_LONG : DESIGN_SHORT);
    }

    private float factorY() {
        return metricsOfDevice().heightPixels / (isLandscape() ? DESIGN_SHORT : DESIGN_LONG);
    }

    private static int round(float v) {
        return v == 0 ? 0 : Math.max(1, Math.round(Math.abs(v))) * (v < 0 ? -1 : 1);
    }

    // ---- the same scaler under the names of its uses ----

    public ScreenScaler get() {
        return this;
    }

    public ScreenScaler getSize() {
        return this;
    }

    public ScreenScaler scaler() {
        return this;
    }

    public ScreenScaler layout() {
        return this;
    }

    public ScreenScaler current() {
        return this;
    }

    public ScreenScaler base() {
        return this;
    }

    public ScreenScaler getAdapter() {
        return this;
    }

    public ScreenScaler getScaler() {
        return this;
    }

    public ScreenScaler sizeScaler() {
        return this;
    }

    public ScreenScaler spacingScaler() {
        return this;
    }

    public ScreenScaler textScaler() {
        return this;
    }

    public ScreenScaler getTopBar() {
        return this;
    }

    public ScreenScaler getContent() {
        return this;
    }

    public ScreenScaler getSheetMenu() {
        return this;
    }

    public ScreenScaler metrics() {
        return this;
    }

    public ScreenScaler fixedScale() {
        return this;
    }

    public ScreenScaler layoutScale() {
        return this;
    }

    public ScreenScaler marginScale() {
        return this;
    }

    public ScreenScaler getCurrent() {
        return this;
    }

    public ScreenScaler getHeightScaler() {
        return this;
    }

    public ScreenScaler getSmallSize() {
        return this;
    }

    public ScreenScaler getLargeSize() {
        return this;
    }

    public ScreenScaler config() {
        return this;
    }

    // ---- scaling ----

    /** A size: by the smaller of the two factors, so it fits both ways. */
    public int scale(int designPx) {
        return round(designPx * Math.min(factorX(), factorY()));
    }

    /** The first value in landscape, the second in portrait. */
    public int scale(int landscapePx, int portraitPx) {
        return scaleByOrientation(landscapePx, portraitPx);
    }

    public int scaleByOrientation(int landscapePx, int portraitPx) {
        return scale(isLandscape() ? landscapePx : portraitPx);
    }

    /** The first value on a pad, the second on a phone. */
    public int byDevice(int padPx, int phonePx) {
        return scale(AppContext.isPad() ? padPx : phonePx);
    }

    @Override
    public int scaleWidth(int designPx) {
        return round(designPx * factorX());
    }

    public int scaleHeight(int designPx) {
        return round(designPx * factorY());
    }

    public int scaleX(int designPx) {
        return scaleWidth(designPx);
    }

    public int scaleY(int designPx) {
        return scaleHeight(designPx);
    }

    public int scaleXY(int designX, int designY) {
        return Math.min(scaleWidth(designX), scaleHeight(designY));
    }

    public int scaleSize(int designPx) {
        return scale(designPx);
    }

    public int scaleSpacing(int designPx) {
        return scale(designPx);
    }

    public int px(int designPx) {
        return scale(designPx);
    }

    public int toPx(int designPx) {
        return scale(designPx);
    }

    /** dp to device pixels, by the screen density. */
    public int dpToPx(int dp) {
        return round(dp * metricsOfDevice().density);
    }

    public int dpToPx(int landscapeDp, int portraitDp) {
        return dpToPx(isLandscape() ? landscapeDp : portraitDp);
    }

    public int heightPixels() {
        return metricsOfDevice().heightPixels;
    }
}
