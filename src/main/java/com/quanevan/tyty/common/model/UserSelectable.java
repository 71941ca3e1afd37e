/*
 * Defines a list data source whose default load methods form one chain from load down to
 * loadGrades. Each default passes start, count and callback to the next, so overriding any one of
 * them intercepts every load. isMultiSelect defaults to single selection.
 */
package com.quanevan.tyty.common.model;

/**
 * 列表的数据源：按位置分页载入数据，结果交给回调。
 * 实现类覆盖下面任一个载入方法即可（各页面用的名字和回调类型不同）；列表调用 {@link #load}，
 * 请求沿着各个默认方法传到实现类覆盖的那一个。
 */
public interface UserSelectable<T> {

    /** 同时是各种载入回调的回调；列表用它接收结果。 */
    interface Callback<T> extends DataCallback<T>, DataLoadCallback<T>, DataPageCallback<T>, ListCallback<T>,
            LoadCallback<T>, PageCallback<T>, PageLoadCallback<T>, PageLoadHandler<T>, PageResultCallback<T>,
            PagedDataCallback<T>, ResultListCallback<T> {
    }

    /** 用户能否同时选中多条；默认只能选一条。列表据此设定选择方式。 */
    default boolean isMultiSelect() {
        return false;
    }

    /** 载入从 start 起的 count 条。 */
    default void load(int start, int count, Callback<T> callback) {
        // The cast only picks which overload runs next. It holds here because the object is a
        // Callback, which implements every callback interface in the chain.
        loadPage(start, count, (DataCallback<T>) callback);
    }

    default void loadPage(int start, int count, DataCallback<T> callback) {
        // loadData and fetchData sit between the first two loadPage overloads, and each only
        // forwards.
        loadData(start, count, callback);
    }

    default void loadData(int start, int count, DataCallback<T> callback) {
        fetchData(start, count, callback);
    }

    default void fetchData(int start, int count, DataCallback<T> callback) {
        // From here, each cast to another callback type moves to the next overload in turn:
        // PageCallback, ListCallback, LoadCallback, ResultListCallback, PageResultCallback,
        // PagedDataCallback, then PageLoadCallback. requestPage, loadTasks and loadLessons sit
        // between some of these steps.
        loadPage(start, count, (PageCallback<T>) callback);
    }

    default void loadPage(int start, int count, PageCallback<T> callback) {
        requestPage(start, count, callback);
    }

    default void requestPage(int start, int count, PageCallback<T> callback) {
        loadPage(start, count, (ListCallback<T>) callback);
    }

    default void loadPage(int start, int count, ListCallback<T> callback) {
        loadTasks(start, count, callback);
    }

    default void loadTasks(int start, int count, ListCallback<T> callback) {
        loadLessons(start, count, callback);
    }

    default void loadLessons(int start, int count, ListCallback<T> callback) {
        loadPage(start, count, (LoadCallback<T>) callback);
    }

    default void loadPage(int start, int count, LoadCallback<T> callback) {
        loadPage(start, count, (ResultListCallback<T>) callback);
    }

    default void loadPage(int start, int count, ResultListCallback<T> callback) {
        loadPage(start, count, (PageResultCallback<T>) callback);
    }

    default void loadPage(int start, int count, PageResultCallback<T> callback) {
        loadPage(start, count, (PagedDataCallback<T>) callback);
    }

    default void loadPage(int start, int count, PagedDataCallback<T> callback) {
        loadPage(start, count, (PageLoadCallback<T>) callback);
    }

    default void loadPage(int start, int count, PageLoadCallback<T> callback) {
        loadGrades(start, count, (DataLoadCallback<T>) callback);
    }

    /** 最后一个：实现类一个载入方法都没有覆盖时，报告不能载入。 */
    default void loadGrades(int start, int count, DataLoadCallback<T> callback) {
        // Reached when no earlier method in the chain is overridden. The list then gets null items
        // and an UnsupportedOperationException that names the implementing class.
        callback.onLoaded(null, new UnsupportedOperationException(getClass().getName() + " loads no data"));
    }
}
