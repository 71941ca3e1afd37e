/*
 * Service response that carries the list of an institution's departments.
 */
package com.quanevan.service.social.model.department;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 部门列表
 */
public class DepartmentsResponse extends ServiceResponse {
    public List<Department> departments;
}
