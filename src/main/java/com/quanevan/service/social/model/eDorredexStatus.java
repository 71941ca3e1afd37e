/*
 * Homework states, with a static lookup that gives each state its Chinese label for the filter
 * menu. The lookup takes the status as an argument, so a null status returns an empty string
 * instead of throwing. The default branch covers any value that has no case.
 */
package com.quanevan.service.social.model;

/**
 * 作业（打卡活动）的状态
 */
public enum eDorredexStatus {
    all,
    publishing,
    ongoing,
    done,
    expired,
    finished;

    /** 状态在筛选菜单里显示的名字 */
    public static String getStatusName(eDorredexStatus status) {
        if (status == null) {
            return "";
        }
        switch (status) {
            case all:
                return "全部";
            case publishing:
                return "未开始";
            case ongoing:
                return "进行中";
            case done:
                return "已完成";
            case expired:
                return "已过期";
            case finished:
                return "已结束";
            default:
                return "";
        }
    }
}
