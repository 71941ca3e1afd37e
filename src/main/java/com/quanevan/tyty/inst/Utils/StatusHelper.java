/*
 * Passes its arguments straight to TaskStatusHelper.getStatus and returns its {text, status} pair
 * unchanged.
 */
package com.quanevan.tyty.inst.Utils;

import com.quanevan.service.media.model.SElement;

/**
 * 任务在某天的状态，同 TaskStatusHelper.getStatus。
 */
public class StatusHelper {
    public static String[] getTaskStatus(SElement element, String date, boolean checkExpired) {
        return TaskStatusHelper.getStatus(element, date, checkExpired);
    }
}
