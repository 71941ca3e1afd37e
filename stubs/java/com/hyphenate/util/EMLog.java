// Stand-in for the Easemob IM SDK (com.hyphenate.util): only the members this app calls.
package com.hyphenate.util;

import android.util.Log;

/** The SDK's log: goes to logcat. */
public class EMLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
