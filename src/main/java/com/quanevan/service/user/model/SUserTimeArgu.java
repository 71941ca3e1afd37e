/*
 * Collects user ids and one time setting for all of them: either an active-day duration or a fixed
 * end date. setActiveDay and setEndDate each clear the other mode's fields, so only the last one
 * called stays in effect.
 */
package com.quanevan.service.user.model;

import java.util.ArrayList;
import java.util.List;

public class SUserTimeArgu {
    public List<String> userIds;

    public eTimeType timeType;  // 使用时间方式
    public eTimeDurType timeDurType;
    public int duration;
    public String endDate;

    public SUserTimeArgu() {
    }

    /**
     * Keeps the given list itself rather than a new one, so later addUserId calls also change the
     * caller's list.
     */
    public SUserTimeArgu(List<String> userIds) {
        this.userIds = userIds;
    }

    public SUserTimeArgu(String userId) {
        List<String> ids = new ArrayList<>();
        ids.add(userId);
        this.userIds = ids;
    }

    /**
     * Creates the list on first use and skips an id already present, compared with equals.
     */
    public void addUserId(String userId) {
        if (this.userIds == null) {
            this.userIds = new ArrayList<>();
        }
        if (!this.userIds.contains(userId)) {
            this.userIds.add(userId);
        }
    }

    public void setActiveDay(eTimeDurType dur_type, int dur) {
        this.timeType = eTimeType.active_day;
        this.timeDurType = dur_type;
        this.duration = dur;

        this.endDate = null;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
        this.timeType = eTimeType.end;

        this.timeDurType = null;
        this.duration = 0;
    }
}
