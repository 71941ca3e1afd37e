package com.quanevan.service.user.model;

import com.quanevan.service.common.ServiceResponse;
import com.quanevan.tyty.common.model.user.MyInstitution;

public class GetInstitutionResponse extends ServiceResponse {
    /** The full institution, so that its own settings (payment, mini program...) reach the session. */
    public MyInstitution institution;
}
