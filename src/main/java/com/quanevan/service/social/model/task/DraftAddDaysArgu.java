/*
 * Request argument that names a draft by id and lists the days to add, each a DaysAndIndexBean
 * pairing a day index with a day count. Both fields start null until set.
 */
package com.quanevan.service.social.model.task;

import java.util.List;

public class DraftAddDaysArgu {
    private List<DaysAndIndexBean> addDaysArguList;
    private String draftId;

    public List<DaysAndIndexBean> getAddDaysArguList() {
        return addDaysArguList;
    }

    public String getDraftId() {
        return draftId;
    }

    public void setAddDaysArguList(List<DaysAndIndexBean> addDaysArguList) {
        this.addDaysArguList = addDaysArguList;
    }

    public void setDraftId(String draftId) {
        this.draftId = draftId;
    }


}
