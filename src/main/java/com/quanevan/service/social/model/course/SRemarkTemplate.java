/*
 * Remark template made of a title and a list of scoring items; each item pairs a title with an
 * integer star score.
 */
package com.quanevan.service.social.model.course;

import java.io.Serializable;
import java.util.List;

/**
 * 课后点评模板：若干评分项
 */
public class SRemarkTemplate implements Serializable {
    public String id;
    public String title;
    public List<VdoingsBean> vdoings;

    /**
     * 一个评分项和它的星级
     */
    public static class VdoingsBean implements Serializable {
        public String id;
        public String vdoingTitle;
        public int score;
    }
}
