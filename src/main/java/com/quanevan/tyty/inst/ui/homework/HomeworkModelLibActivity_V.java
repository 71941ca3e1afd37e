/*
 * Opens the public homework collection page by forwarding to CollectionHomeworkActivity.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.content.Context;

/**
 * 作业样例库（竖屏）：公共作业库（CollectionHomeworkActivity）。
 */
public class HomeworkModelLibActivity_V {

    public static void start(Context context) {
        CollectionHomeworkActivity.start(context);
    }
}
