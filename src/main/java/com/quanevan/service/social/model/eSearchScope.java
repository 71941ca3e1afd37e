/*
 * Template search scope: templates only, or collections only.
 */
package com.quanevan.service.social.model;

/**
 * 作业模板搜索范围
 */
public enum eSearchScope {
    onlyTemplate,
    onlyCollection
}
