/*
 * Holds a user's level and experience values, all kept as strings rather than numbers.
 */
package com.quanevan.service.social.model;

import java.io.Serializable;

/**
 * 用户的等级和经验值
 */
public class UserLevel implements Serializable {
    public String level;
    public String levelName;
    /** 当前经验值 */
    public String currentExp;
    /** 升到下一级需要的经验值 */
    public String endExp;
}
