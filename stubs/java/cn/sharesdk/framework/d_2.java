// Stand-in for the ShareSDK (cn.sharesdk.framework, minified d_2): only the members this app calls.
package cn.sharesdk.framework;

public class d_2 {
    /** Business init hook; nothing to set up here. */
    public static void a() {
    }
}
