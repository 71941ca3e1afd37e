/*
 * Serializable holder for one category name and its list of remark beans. Each bean exposes its
 * content only through a getter; there is no setter, so code here only ever reads it.
 */
package com.quanevan.service.social.model.remark;

import java.io.Serializable;
import java.util.List;

/**
 * 一类推荐评语
 */
public class SRecommendRemark implements Serializable {
    public String categoryName;
    public List<RemarkBean> remarkList;

    /**
     * 一条推荐评语
     */
    public static class RemarkBean implements Serializable {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
