/*
 * One share target: personalType tells whether it is a whole team, given by teamId and teamName,
 * or a single user.
 */
package com.quanevan.service.user.model;

import com.quanevan.service.social.model.ePersonalType;

import java.io.Serializable;

/**
 * 作业布置到的一个对象：整个班级，或班级中的一个学员（personal）。
 */
public class DorreDexShareUsers implements Serializable {
    public ePersonalType personalType;
    public String teamId;
    public String teamName;
    public SUser user;
}
