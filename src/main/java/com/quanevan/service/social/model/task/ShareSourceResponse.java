/*
 * Service response giving the share's source as a ShareSourceType, whose only constant is pubInst,
 * together with its duration.
 */
package com.quanevan.service.social.model.task;

import com.quanevan.service.common.ServiceResponse;

/**
 * 已布置的作业来自哪里，以及它的天数
 */
public class ShareSourceResponse extends ServiceResponse {
    public ShareSourceType strPubTempType;
    public int duration;

    /**
     * 作业的来源
     */
    public enum ShareSourceType {
        /** 机构的公共模板 */
        pubInst
    }
}
