/*
 * Wraps one object in a list through ArrayUtils.toList over a one-element array.
 */
package com.quanevan.tyty.inst.ui.homework;

import collections.ArrayUtils;

import java.util.List;

public final class ObjectListHelper {
    public static List wrapAsList(Object obj) {
        List list = ArrayUtils.toList(new Object[]{obj});
        return list;
    }
}
