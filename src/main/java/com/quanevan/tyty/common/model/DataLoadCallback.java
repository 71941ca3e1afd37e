package com.quanevan.tyty.common.model;

/**
 * 分页载入的结果，见 {@link ListCallback}。
 */
public interface DataLoadCallback<T> extends ListCallback<T> {
}
