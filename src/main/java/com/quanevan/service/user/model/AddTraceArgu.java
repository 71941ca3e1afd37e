/*
 * Serializable argument for one trace entry: its id, its text, its type code and the intended
 * student it belongs to.
 */
package com.quanevan.service.user.model;

import java.io.Serializable;

/**
 * 添加/修改一条意向学员跟进记录的参数。id 为空时是新增。
 */
public class AddTraceArgu implements Serializable {
    public String id;
    public String content;
    /** 1 跟进意向用户，2 跟进学员 */
    public int type;
    public String intendedStudentId;
}
