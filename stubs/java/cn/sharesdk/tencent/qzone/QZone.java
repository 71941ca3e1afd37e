// Stand-in for the ShareSDK (cn.sharesdk.tencent.qzone): only the members this app calls.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

/** QQ / QZone sign-in. */
public class QZone extends Platform {
    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }
}
