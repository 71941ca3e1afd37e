/*
 * Response with a list of SDorredex workcells and an int total sent alongside it.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 作业（模板）列表
 */
public class WorkcellsResponse extends ServiceResponse {
    public int total;
    public List<SDorredex> workcells;
}
