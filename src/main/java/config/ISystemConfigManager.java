package config;

/**
 * Scales sizes given in design pixels to the device's screen.
 */
public interface ISystemConfigManager {
    /** A width in design pixels, in device pixels. */
    int scaleWidth(int designPx);
}
