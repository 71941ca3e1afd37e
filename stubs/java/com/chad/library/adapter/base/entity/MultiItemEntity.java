// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base.entity): only the members this app calls.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
