/*
 * The outer class only wraps the nested argument. The same four fields serve both insert and
 * update, told apart by dorredexCollectorId.
 */
package com.quanevan.service.social.model.task;

import java.io.Serializable;

/**
 * 新建或修改打卡集时提交的内容（新建时没有 dorredexCollectorId）
 */
public class gson_DorredexCollectorInsUpdArgu {

    public static class DorredexCollectorInsUpdArgu implements Serializable {
        public String dorredexCollectorId;
        public String title;
        public String snapshotUrl;
        public String description;
    }
}
