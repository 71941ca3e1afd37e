/*
 * Pairs a userId with the message that explains why it failed.
 */
package com.quanevan.service.user.model;

import java.io.Serializable;

/**
 * 一条处理失败的记录：对象和失败原因。
 */
public class FailItem implements Serializable {
    public String userId;
    public String failMessage;
}
