/*
 * Describes a paged data provider: display titles, page size and count, section and item names,
 * and an asynchronous loadPage that delivers one page of DATATYPE to a PageCallback.
 */
package com.quanevan.tyty.inst.ui.select.media;

public interface PagedSource<DATATYPE> {

    boolean hasMore();

    String getTitle();

    String getSubtitle();

    int getPageSize();

    int getPageCount();

    String getSectionName(int section);

    String getItemName(int index);

    void loadPage(int pageIndex, int pageSize, MediaSelectInfo mediaSelectInfo, com.quanevan.tyty.common.model.PageCallback<DATATYPE> callback);
}
