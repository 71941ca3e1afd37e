/*
 * Service response whose single field holds the share's content as an SDorredex object.
 */
package com.quanevan.service.social.model.task;

import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.social.model.SDorredex;

/**
 * 已布置作业（或它的草稿）的内容
 */
public class DorredexShareContentResponse extends ServiceResponse {
    public SDorredex dorredexShare;
}
