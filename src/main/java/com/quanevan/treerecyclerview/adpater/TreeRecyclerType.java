package com.quanevan.treerecyclerview.adpater;

/**
 * 树形列表显示哪些行。
 */
public enum TreeRecyclerType {
    /** 顶层的行，以及展开的组下面的行。 */
    SHOW_EXPAND
}
