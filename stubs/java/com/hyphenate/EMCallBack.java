// Stand-in for the Easemob IM SDK (com.hyphenate): only the members this app calls.
package com.hyphenate;

/** Result of an operation that returns nothing. */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
