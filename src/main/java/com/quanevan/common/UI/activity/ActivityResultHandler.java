package com.quanevan.common.UI.activity;

/**
 * 打开的页面返回结果时的处理。
 */
public class ActivityResultHandler {

    /** 收到页面返回的结果。 */
    public interface Listener extends ActivityHost.ActivityResultCallback {
    }
}
