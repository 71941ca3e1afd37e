/*
 * Homework query scope: only the user's own, or the same class.
 */
package com.quanevan.service.social.model;

/**
 * 作业查询范围
 */
public enum eQueryScope {
    onlyMyself,
    sameClass
}
