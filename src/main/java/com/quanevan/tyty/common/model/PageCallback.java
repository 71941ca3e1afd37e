package com.quanevan.tyty.common.model;

/**
 * 分页载入的结果，见 {@link ListCallback}。
 */
public interface PageCallback<T> extends ListCallback<T> {
}
