/*
 * Has one constant, homework, so a switch over it needs no other case.
 */
package com.quanevan.service.apppages.model;

/**
 * 预设内容（模板库）的类型。
 */
public enum ePreSetType {
    homework
}
