/*
 * Whether homework is assigned per person: nonPersonal or personal.
 */
package com.quanevan.service.social.model;

/**
 * 作业是否按个人布置
 */
public enum ePersonalType {
    nonPersonal,
    personal
}
