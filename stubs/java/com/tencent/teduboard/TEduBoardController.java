// Stand-in for the Tencent interactive whiteboard SDK (com.tencent.teduboard): only the members this app calls.
package com.tencent.teduboard;

/** The whiteboard controller; the SDK itself is not part of this build. */
public class TEduBoardController {

    /** Version of the whiteboard SDK in this build: a stand-in. */
    public static String getVersion() {
        return "stand-in";
    }
}
