/*
 * How a book or story is opened; play is the only value.
 */
package com.quanevan.service.social.model;

/**
 * 书（故事）的打开方式
 */
public enum eOpenType {
    play
}
