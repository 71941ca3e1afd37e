/*
 * Response that lists the days, counted from 1, on which an assignment or draft has tasks.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.ArrayList;

/**
 * 作业（或草稿）中有任务的天（从 1 开始）
 */
public class DorreDexDayResponse extends ServiceResponse {
    public ArrayList<Integer> days;
}
