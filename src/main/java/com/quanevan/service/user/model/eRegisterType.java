/*
 * Declares one registration type constant, Guest, and nothing else.
 */
package com.quanevan.service.user.model;

/**
 * 账号的注册方式。
 */
public enum eRegisterType {
    Guest
}
