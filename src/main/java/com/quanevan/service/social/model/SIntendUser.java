/*
 * Plain serializable holder for one prospective student record; the class has no behaviour beyond
 * its public fields.
 */
package com.quanevan.service.social.model;

import java.io.Serializable;

/**
 * 意向学员（或已转为正式学员的用户）
 */
public class SIntendUser implements Serializable {
    public String id;
    public String traceType;
    public String tracerId;
    /** 大于 0 表示在回收站中 */
    public int isCycleBin;
    /** 转为正式学员后的学员 id */
    public String formastudentId;
}
