package com.quanevan.service.social.model.course;

/**
 * 课节点评状态
 */
public enum eRemarkType {
    unevaluate
}
