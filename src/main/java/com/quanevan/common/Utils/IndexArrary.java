/*
 * Gives list access by index without bounds errors on reads or on writes past the end.
 */
package com.quanevan.common.Utils;

import java.util.ArrayList;

/**
 * 按下标存取、会自动变长的列表：ensureSet 超出长度时先补 null，ensureGet 越界时返回 null。
 */
public class IndexArrary<T> extends ArrayList<T> {
    public void ensureSet(int index, T value) {
        // ensureSet(3, v) on an empty list adds four nulls, then sets index 3. A negative index
        // throws from set.
        while (size() <= index) {
            add(null);
        }
        set(index, value);
    }

    public T ensureGet(int index) {
        return index >= 0 && index < size() ? get(index) : null;
    }
}
