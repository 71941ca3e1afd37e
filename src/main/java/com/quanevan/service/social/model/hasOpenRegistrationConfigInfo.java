/*
 * One institution setting, whether registration is open, passed to the constructor.
 */
package com.quanevan.service.social.model;

/**
 * 机构扩展设置：是否开放报名
 */
public class hasOpenRegistrationConfigInfo implements iConfigInfo {
    public boolean hasOpenRegistration;

    public hasOpenRegistrationConfigInfo(boolean hasOpenRegistration) {
        this.hasOpenRegistration = hasOpenRegistration;
    }
}
