/*
 * Callback that reports three int results in a single call.
 */
package ui.dialog;

/**
 * 返回int的回调
 */
public interface IntTripleCallback {
    void onResult(int result1, int result2, int result3);
}
