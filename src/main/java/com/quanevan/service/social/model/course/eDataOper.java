/*
 * Data operation on hours: append adds them and reduce deducts them.
 */
package com.quanevan.service.social.model.course;

/**
 * 课时数据操作：增加或扣减
 */
public enum eDataOper {
    append,
    reduce
}
