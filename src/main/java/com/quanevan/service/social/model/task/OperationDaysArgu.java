package com.quanevan.service.social.model.task;

import java.util.List;

/**
 * Same shape as DraftDelDaysArgu, but keyed by dorredex id instead of draft id.
 */
public class OperationDaysArgu {
    List<Integer> dayIndexes;
    String dorredexId;

    public List<Integer> getDayIndexes() {
        return dayIndexes;
    }

    public String getDorredexId() {
        return dorredexId;
    }

    public void setDayIndexes(List<Integer> dayIndexes) {
        this.dayIndexes = dayIndexes;
    }

    public void setDorredexId(String dorredexId) {
        this.dorredexId = dorredexId;
    }
}
