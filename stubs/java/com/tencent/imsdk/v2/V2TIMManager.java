// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): only the members this app calls.
package com.tencent.imsdk.v2;

/** The IM SDK entry point; the SDK itself is not part of this build. */
public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    /** Version of the IM SDK in this build: a stand-in. */
    public String getVersion() {
        return "stand-in";
    }
}
