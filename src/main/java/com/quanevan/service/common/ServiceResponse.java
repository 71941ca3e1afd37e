package com.quanevan.service.common;

import java.io.Serializable;

/**
 * The common part of every server answer: code 0 is success, anything else comes with a message.
 */
public class ServiceResponse implements Serializable {
    public int code;
    public String message;

    public boolean isSucceeded() {
        return code == 0;
    }

    /** 同 isSucceeded()，旧代码里的拼写。 */
    public boolean isSucess() {
        return isSucceeded();
    }
}
