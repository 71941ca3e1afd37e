package com.quanevan.service.user.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * The server's startup configuration.
 */
public class StartupResponse extends ServiceResponse {
    /** The institution's own splash picture (CustomSplashActivity), and how many seconds it shows. */
    public String splashUrl;
    public int splashSeconds;
}
