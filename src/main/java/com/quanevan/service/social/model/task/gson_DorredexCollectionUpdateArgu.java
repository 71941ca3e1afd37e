/*
 * The outer class only wraps the nested argument. Unlike the add argument, it names the collection
 * by collectionId and carries no source or type.
 */
package com.quanevan.service.social.model.task;

import java.io.Serializable;

/**
 * 修改作业模板合集时提交的内容
 */
public class gson_DorredexCollectionUpdateArgu {

    public static class DorredexCollectionUpdateArgu implements Serializable {
        public String collectionId;
        public String title;
        public String snapshotUrl;
        public String remark;
    }
}
