/*
 * Source of a homework template: the institution (inst) or mine.
 */
package com.quanevan.service.social.model;

/**
 * 作业模板来源：机构或我的
 */
public enum eDorredexSource {
    inst,
    mine
}
