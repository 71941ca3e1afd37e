/*
 * Serializable pair of a server id and its domain.
 */
package com.quanevan.service.user.model;

import java.io.Serializable;

/**
 * 账号所在的服务器。
 */
public class SServer implements Serializable {
    public String serverId;
    public String domain;
}
