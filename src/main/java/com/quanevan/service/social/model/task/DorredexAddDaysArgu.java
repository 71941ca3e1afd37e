package com.quanevan.service.social.model.task;

import java.util.List;

/**
 * Dorredex counterpart of DraftAddDaysArgu; each entry pairs a day index with a day count.
 */
public class DorredexAddDaysArgu {
    private List<DaysAndIndexBean> addDaysArguList;
    private String dorredexId;

    public List<DaysAndIndexBean> getAddDaysArguList() {
        return addDaysArguList;
    }

    public String getDorredexId() {
        return dorredexId;
    }

    public void setAddDaysArguList(List<DaysAndIndexBean> addDaysArguList) {
        this.addDaysArguList = addDaysArguList;
    }

    public void setDorredexId(String dorredexId) {
        this.dorredexId = dorredexId;
    }
}
