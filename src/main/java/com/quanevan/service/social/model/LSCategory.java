/*
 * One category with its id and title.
 */
package com.quanevan.service.social.model;

import java.io.Serializable;

/**
 * 一个分类
 */
public class LSCategory implements Serializable {
    public String id;
    public String title;
}
