/*
 * Homework types: plan, serial or custom.
 */
package com.quanevan.service.social.model;

/**
 * 作业类型：计划作业、连续作业或自定义作业
 */
public enum eDorredexType {
    plan,
    serial,
    custom
}
