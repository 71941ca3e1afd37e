package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.ArrayList;

/**
 * 系列作业（按天布置的作业）的天数
 */
public class SerialDaysResponse extends ServiceResponse {
    public Integer days;

    /** The days 1..days, with this answer's code and message; no days when the count is missing. */
    public DorreDexDayResponse toDayResponse() {
        DorreDexDayResponse response = new DorreDexDayResponse();
        response.code = code;
        response.message = message;
        response.days = new ArrayList<>();
        int count = days == null ? 0 : days;
        for (int day = 1; day <= count; day++) {
            response.days.add(day);
        }
        return response;
    }
}
