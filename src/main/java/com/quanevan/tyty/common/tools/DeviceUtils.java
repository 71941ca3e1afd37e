package com.quanevan.tyty.common.tools;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Facts about the device.
 */
public class DeviceUtils {
    /** A tablet: the screen is of the large size class or bigger. */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPadDevice(Context context) {
        return isPad(context);
    }
}
