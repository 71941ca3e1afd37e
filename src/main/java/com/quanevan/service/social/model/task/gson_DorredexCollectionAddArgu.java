/*
 * The outer class only wraps the nested serializable argument that is sent when a collection is
 * created.
 */
package com.quanevan.service.social.model.task;

import com.quanevan.service.social.model.eDorredexSource;
import com.quanevan.service.social.model.eDorredexType;

import java.io.Serializable;

/**
 * 新建作业模板合集时提交的内容
 */
public class gson_DorredexCollectionAddArgu {

    public static class DorredexCollectionAddArgu implements Serializable {
        public String title;
        public String snapshotUrl;
        public String remark;
        /**
         * These field names match their enum types, so a bare name inside this class means the
         * field, not the type.
         */
        public eDorredexSource eDorredexSource;
        public eDorredexType eDorredexType;
    }
}
