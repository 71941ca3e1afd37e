/*
 * Minimal view of a playlist task: its id and the default way to open it.
 */
package com.quanevan.tyty.common.model.bookview;

/**
 * 播放列表中显示的一项任务。
 */
public interface TaskDisplayItem {
    String getID();

    eBVShowType defaultShowType();
}
