/*
 * Response that holds one page of organization notices. Each notice is an SNotice with title,
 * content and creation time.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 机构的通知公告（一页）
 */
public class NoticesResponse extends ServiceResponse {
    public List<SNotice> notices;

    /**
     * One notice; createdAt is kept as the string the server sent.
     */
    public static class SNotice implements Serializable {
        public String id;
        public String title;
        public String content;
        public String createdAt;
    }
}
