// Stand-in for the Easemob IM SDK (com.hyphenate): only the members this app calls.
package com.hyphenate;

/** Result of an operation that returns a value. */
public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
