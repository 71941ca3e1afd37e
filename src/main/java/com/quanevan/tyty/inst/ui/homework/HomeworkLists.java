/*
 * Wraps one object in a single-element raw List through ListUtils.listOf.
 */
package com.quanevan.tyty.inst.ui.homework;

import java.util.List;

import app.collection.ListUtils;

public final class HomeworkLists {
    public static List asList(Object object) {
        return ListUtils.listOf(new Object[]{object});
    }
}
