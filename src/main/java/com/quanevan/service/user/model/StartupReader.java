/*
 * Holds a final reference to one StartupResponse, fixed at construction.
 */
package com.quanevan.service.user.model;

/**
 * 读取启动配置：包着服务器返回的启动配置。
 */
public class StartupReader {
    public final StartupResponse response;

    public StartupReader(StartupResponse response) {
        this.response = response;
    }
}
