/*
 * Wraps a single value in a list built from a one-element array.
 */
package com.quanevan.tyty.inst.ui.homework;

import collections.ArrayUtils;

import java.util.List;

public final class ObjectListUtil {
    public static List wrapAsList(Object value) {
        return ArrayUtils.toList(new Object[]{value});
    }
}
