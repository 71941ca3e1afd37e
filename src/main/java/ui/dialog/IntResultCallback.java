/*
 * Callback reporting one int, named as the id of a checked button.
 */
package ui.dialog;

/**
 * 返回int的回调
 */
public interface IntResultCallback {
    void onResult(int checkedBtnId);
}
