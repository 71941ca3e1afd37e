package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 绑定书（课程）到机构的结果
 */
public class BindBookResponse extends ServiceResponse {
    /** The bound book (getBindBook), null when none is bound. */
    public String contentId;
}
