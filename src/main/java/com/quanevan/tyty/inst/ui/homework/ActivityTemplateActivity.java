/*
 * Both entry points forward to CollectionHomeworkActivity. One opens it at its start, and the
 * other opens a single collector, passing only collectorId and null for the four other arguments.
 */
package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.BaseActivity;

/**
 * 打卡活动的模板：从模板新建一个打卡活动，或看一个模板集里的模板。模板在公共作业库里
 * （CollectionHomeworkActivity），一个模板集是它的一个打卡合集。
 */
public class ActivityTemplateActivity {

    /** preview：只看模板。 */
    public static void start(BaseActivity activity, boolean preview) {
        CollectionHomeworkActivity.start(activity);
    }

    /** 一个系统模板集里的模板。 */
    public static void start(BaseActivity activity, String collectorId, String title) {
        CollectionHomeworkActivity.startCollector(activity, null, null, null, null, collectorId);
    }
}
