// Stand-in for the Tencent TRTC SDK (com.tencent.trtc): only the members this app calls.
package com.tencent.trtc;

/** The real-time audio/video engine; the SDK itself is not part of this build. */
public class TRTCCloud {
    private static final TRTCCloud INSTANCE = new TRTCCloud();
    private TRTCCloudListener listener;

    public static TRTCCloud sharedInstance(android.content.Context context) {
        return INSTANCE;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /** Stand-in only: the listener set, through which a test plays the engine's room events. */
    public TRTCCloudListener getListener() {
        return listener;
    }

    /** Version of the TRTC SDK in this build: a stand-in. */
    public static String getSDKVersion() {
        return "stand-in";
    }
}
