/*
 * A common service response that adds a single field: the list of servers.
 */
package com.quanevan.service.user.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 一个手机号的账号所在的服务器。
 */
public class UserServerResponse extends ServiceResponse {
    public List<SServer> servers;
}
