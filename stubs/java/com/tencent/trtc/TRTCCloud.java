// Stand-in for the Tencent TRTC SDK (com.tencent.trtc): only the members this app calls.
package com.tencent.trtc;

/** The real-time audio/video engine; the SDK itself is not part of this build. */
public class TRTCCloud {

    /** Version of the TRTC SDK in this build: a stand-in. */
    public static String getSDKVersion() {
        return "stand-in";
    }
}
