/*
 * Body sent to change one extended organization setting. The outer object wraps an inner one
 * naming the organization, the setting code and the new value.
 */
package com.quanevan.service.social.model;

/**
 * 修改机构扩展设置时提交的内容
 */
public class Gson_ExtendInstConfigInfo {
    public ExtendInstConfigInfo ExtendInstConfigInfo;

    /**
     * 哪个机构，改哪一项设置
     */
    public static class ExtendInstConfigInfo {
        /**
         * instId names the organization and code names the setting. instExtendConfig carries the
         * value as one of the iConfigInfo classes, such as EnableLeaveAuditConfigInfo.
         */
        public String instId;
        public String code;
        public iConfigInfo instExtendConfig;
    }
}
