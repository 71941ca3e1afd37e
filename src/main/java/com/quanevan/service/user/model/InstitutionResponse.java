/*
 * Service response carrying one SInstitution together with its extended configuration.
 */
package com.quanevan.service.user.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 返回一个机构。
 */
public class InstitutionResponse extends ServiceResponse {
    public SInstitution institution;
}
