package com.quanevan.service.user.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * The server's startup configuration.
 */
public class StartupResponse extends ServiceResponse {
}
