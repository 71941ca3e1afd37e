/*
 * One abstract method, onLoaded, takes a page of items or an error. onResult, onPageLoaded and
 * onDataLoaded all forward to it, so implementing onLoaded alone answers all four names.
 */
package com.quanevan.tyty.common.model;

import java.util.List;

/**
 * 分页载入的结果：一页数据，或出错时的异常（此时 items 为 null）。
 * 其他各种载入回调都是它，onResult 等名字都交给 onLoaded。
 */
public interface ListCallback<T> {
    void onLoaded(List<? extends T> items, Exception error);

    default void onResult(List<? extends T> items, Exception error) {
        onLoaded(items, error);
    }

    default void onPageLoaded(List<? extends T> items, Exception error) {
        onLoaded(items, error);
    }

    default void onDataLoaded(List<? extends T> items, Exception error) {
        onLoaded(items, error);
    }
}
