package com.quanevan.service.community.model;

import java.io.Serializable;

/** One moment: its text, who posted it and when (ms). */
public class SMoment implements Serializable {
    public String id;
    public String targetId;
    public String content;
    public String userId;
    public String userName;
    public long createTime;
}
