/*
 * One subject given as institution id, title, domain and server id; SCampus.getSubject matches
 * subjects on instId.
 */
package com.quanevan.service.user.model;

import java.io.Serializable;

/**
 * 用户可以进入的一个科目（每个科目是一个机构，在自己的服务器上）。
 */
public class SSubject implements Serializable {
    public String instId;
    public String title;
    public String domain;
    public String serverId;
}
