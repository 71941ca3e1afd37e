/*
 * Response that holds a list of groups (classes), each an SGroupInfo.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 小组（班级）列表
 */
public class GroupsResponse extends ServiceResponse {
    public List<SGroupInfo> groups;
}
