package com.quanevan.service.user.model;

/**
 * 班级中的一个学员及其课时情况。
 */
public class SUserClassPeriod extends SUser {
    /** 剩余课时 */
    public int availableClassPeriod;
    /** 剩余天数 */
    public int availableClassDuration;
}
