/*
 * One department of an institution, with its id and name.
 */
package com.quanevan.service.social.model.department;

import java.io.Serializable;

/**
 * 机构中的一个部门
 */
public class Department implements Serializable {
    public String id;
    public String name;
}
