/*
 * Service response with two flags, read through inMyInst and inOtherInst, plus a check on the
 * inherited code.
 */
package com.quanevan.service.user.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 查询一个账号能否加入本机构：它是否已在本机构或其他机构。
 */
public class ApplicantResponse extends ServiceResponse {
    public boolean isInMyInst;
    public boolean isInOtherInst;

    public boolean inMyInst() {
        return isInMyInst;
    }

    public boolean inOtherInst() {
        return isInOtherInst;
    }

    /** 服务端内部错误：错误码为正数（业务错误码为负数）。 */
    public boolean isServiceInternalError() {
        // Zero and negative codes both give false, so success does not count as an internal error.
        return code > 0;
    }
}
