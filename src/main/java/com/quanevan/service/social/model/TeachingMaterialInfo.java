/*
 * Plain serializable id and name for one chapter of teaching material.
 */
package com.quanevan.service.social.model;

import java.io.Serializable;

/**
 * 教材的一章（按章选练习时用）
 */
public class TeachingMaterialInfo implements Serializable {
    public String id;
    public String name;
}
