// Stand-in for the Tencent TRTC SDK (com.tencent.trtc): only the members this app calls.
package com.tencent.trtc;

/** Hears the engine's room events; only the members this app overrides. */
public abstract class TRTCCloudListener {
    /** A remote user turned his microphone on or off. */
    public void onUserAudioAvailable(String userId, boolean available) {
    }
}
