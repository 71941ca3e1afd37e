/*
 * Enum with a single constant, evaluate, that names the kind of comment.
 */
package com.quanevan.service.social.model.remark;

/**
 * 评语类型
 */
public enum eCommentType {
    evaluate
}
