/*
 * Response that holds the checked but unconfirmed assignment records from one check-in. Each
 * Record covers one student for one day.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.user.model.SUser;

import java.io.Serializable;
import java.util.List;

/**
 * 一次打卡里检查过、还没确认评分的作业记录（一个学员的一天）
 */
public class CheckRecordsResponse extends ServiceResponse {
    public List<Record> records;

    /**
     * One student's day: taskCount and doneCount give progress, such as 3 of 5 tasks done. The
     * student is in user.
     */
    public static class Record implements Serializable {
        public String id;
        public String date;
        public int taskCount;
        public int doneCount;
        /**
         * This is a boxed Integer, so it can be null when no score has been given yet, unlike the
         * int counts beside it.
         */
        public Integer score;
        public SUser user;
    }
}
